import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;

/**
 * A row or column of AWT buttons, one for each entry of dataStringValueArray. The button whose
 * value equals the value read from the PLC is drawn highlighted. Clicking a button writes that
 * button's value.
 */
public class MyRadioButton extends MyBase {

	Panel myPanel;
	Button[] poleButton;
	ButtonUdalost[] poleButtonUdalost;
	/**
	 * Index of the button currently drawn highlighted. It can differ from activebutton while
	 * setEnabled forces a repaint.
	 */
	int indexActiveButton; // hodnota index {0,1,...} nebo -1 = neaktivni
	double readvalue; // read value z PLC
	/**
	 * Index of the button matching the last read value. setEnabled uses it to reapply the
	 * highlight.
	 */
	int activebutton = -1; // aktivni tlacitko = vybrane podle hodnoty, -1 = zadne
	ButtonTimerTask buttonTimerTask;
	Timer buttonTimer;
	private static String baseName = "radiobutton";
	
	
	
	/******************** globalni funkce - staticke ************************/
	
	//----------------------------------------------------------------
	// funkce vytvori objekt podle nazvu promenne
	//----------------------------------------------------------------
	public static MyRadioButton getNewObjectByName(String prvek, VisXPort visXPort) {
		if (prvek.equals(baseName))
			return new MyRadioButton(visXPort);
		else
			return null;
	}
	
	//----------------------------------------------------------------
	// trida posluchace udalosti na Buttonu
	// implementace viceposluchacu - slouzi k predani indexu tlacitka do vytvorene udalosti
	//----------------------------------------------------------------
	private class ButtonUdalost implements ActionListener {
		final int udalostindex;
		public ButtonUdalost(int index) {
			udalostindex = index;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			float value = getValueTlacitka(udalostindex);
			// fillDataWRITE writes readvalue, so it must hold the clicked value before the write
			// starts. The float value is widened to double.
			readvalue = value; // nastavim hodnotu do read, protoze pri zapisu podle read
			DataMemWRITEasynchron(0);
			// Navigation runs only after the write has been requested.
			if (isURL(udalostindex))
				gotoURL(udalostindex);
		}
	}

	//----------------------------------------------------------------
	// trida posluchace po zmacknuti tlacitka spusti odecitani
	//----------------------------------------------------------------
	private class ButtonTimerTask extends TimerTask {
		@Override
		public void run() { // je to thread vytvoreny timerem
			setEnabled(true); //tlacitko(a) dat do aktivniho stavu
			// purge drops cancelled tasks from the timer queue. This runs on the timer thread, not
			// the AWT event thread.
			buttonTimer.purge(); // zrusene ulohy timeru smaze
		}
	}



	//////////////////////// tridni promenne a funkce


	//----------------------------------------------------------------
	// konstruktor
	//----------------------------------------------------------------
	public MyRadioButton(VisXPort visxport) {
		super(visxport);
		prvekEnableControl = true; // lze je povolovat  a zakazovat 
	}

	//----------------------------------------------------------------
	// spousti prechod na URL a reload MAIN INI
	//----------------------------------------------------------------
	public void gotoURL(int udalostindex) {
		String url = dataStringValueArray.getURL(udalostindex);
		visXPort.reloadMainINI(url);
	}

	//----------------------------------------------------------------
	// jestli tlacitko ma u sebe URL
	//----------------------------------------------------------------
	public boolean isURL(int udalostindex) {
		return dataStringValueArray.isURL(udalostindex);
	}

	//----------------------------------------------------------------
	// prida svuj panel do behoveho
	//----------------------------------------------------------------
	public void AddComponentsToPanel(JPanel panel) {
		panel.add(myPanel);
	}

	//----------------------------------------------------------------
	// aktivuje i-te tlacitko (zbytek vypne)
	//----------------------------------------------------------------
	private void ActivateButton(int i) {
		// For the same index nothing is repainted. A caller that needs a forced repaint must first
		// set indexActiveButton to -1.
		if (indexActiveButton == i)
			return; // uz je stejny, nic zapisovat nebo nastavovat nebudu 

		// The previously highlighted button goes back to normal colours. When the control is
		// disabled it gets grey text and is disabled.
		if (indexActiveButton!= -1) {
			poleButton[indexActiveButton].setBackground(colorStatic.pozadi);
			poleButton[indexActiveButton].setForeground(prvekIsDisable ? Color.GRAY : colorStatic.popredi);
			poleButton[indexActiveButton].setEnabled(!prvekIsDisable);
		}
		indexActiveButton = i;
		if (indexActiveButton==-1)
			return;
		// The highlight swaps the foreground and background colours.
		poleButton[indexActiveButton].setBackground(colorStatic.popredi);
		poleButton[indexActiveButton].setForeground(colorStatic.pozadi);
	}

	//----------------------------------------------------------------
	// Vrati upravenou barvu z barvy dodane (svetle ztmavi, tmave zesvetli)
	//----------------------------------------------------------------
	private Color getColorTmavsi(Color pozadi) {
		// The thresholds keep every channel inside 0..255, as the Color constructor requires. A
		// sum over 169 scales by 0.6, so 200,200,200 gives 120,120,120. A sum of 51..169 scales by
		// 1.5, which gives at most 169*1.5 = 253. A sum of 50 or less doubles and adds 80, so
		// 10,10,10 gives 100,100,100 and the largest result is 180.
		float r = pozadi.getRed();
		float g = pozadi.getGreen();
		float b = pozadi.getBlue();
		float konst = 1;
		int fix = 0;
		if (r + g + b > 169) { // svetlejsi pozadi - ztmavit
			konst = 0.6f;
		} else if (r + g + b > 50) { // tmavsi pozadi - zesvetlit o 50%
			konst = 1.5f;
		} else { // velmi tmave pozadi - zdvojnasobit a pridat pevnou hodnotu
			fix = 80;
			konst = 2;
		}
		r = r * konst + fix;
		g = g * konst + fix;
		b = b * konst + fix;
		return new Color((int) r, (int) g, (int) b);
	}

	//----------------------------------------------------------------
	// zaregistruje posluchace
	//----------------------------------------------------------------
	void RegisterMyListeners() {
		// initUpdate sizes both arrays from the same count, so the indices line up.
		for (int i = 0; i < dataStringValueArray.getSizeValue(); i++) {
			poleButton[i].addActionListener(poleButtonUdalost[i]);
		}
	}

	//----------------------------------------------------------------
	// vycisti vsechno
	//----------------------------------------------------------------
	void initUpdate() {
		indexActiveButton = -1; // datove promenne pocatecni
		
		int count = dataStringValueArray.getSizeValue();
		// With no values, no buttons or panel are built and the per-button loops do nothing.
		if (count == 0)
			return;
		poleButton = new Button[count];
		poleButtonUdalost = new ButtonUdalost[count];

		myPanel = new Panel();
		int rows = 1;
		int cols = count;
		// A vertical layout puts every button in one column, otherwise they share one row.
		if (dataLook.isVertical) {
			rows = count;
			cols = 1;
		}
		myPanel.setLayout(new GridLayout(rows, cols));

		for (int i = 0; i < count; i++) {
			poleButton[i] = new Button();
			poleButton[i].setLabel(getPopiskaTlacitka(i));
			updateFontRegister(poleButton[i]);
			myPanel.add(poleButton[i]);
			// Each listener carries its own index, so one class serves every button.
			poleButtonUdalost[i] = new ButtonUdalost(i);
		}
	}

	//----------------------------------------------------------------
	// vrati popisku - etiketu konkretniho tlacitka
	//----------------------------------------------------------------
	private String getPopiskaTlacitka(int index) {
		return dataStringValueArray.getString(index);
	}

	//----------------------------------------------------------------
	// vrati hodnotu konkretniho tlacitka
	//----------------------------------------------------------------
	private float getValueTlacitka (int index) {
		return dataStringValueArray.getValue(index);
	}

	//----------------------------------------------------------------
	// nastavi pozadi cele
	//----------------------------------------------------------------
	void setColorBackround(Color colorBackgroung) {
		for (int i = 0; i < dataStringValueArray.getSizeValue(); i++) {
			poleButton[i].setBackground(colorBackgroung);
		}
	}

	//----------------------------------------------------------------
	// nastavi popredi cele
	//----------------------------------------------------------------
	void setColorForegroung(Color colorForegroung) {
		for (int i = 0; i < dataStringValueArray.getSizeValue(); i++) {
			poleButton[i].setForeground(colorForegroung);
		}
	}

	//----------------------------------------------------------------
	// enable/disable control - ne programove rezidujici
	//----------------------------------------------------------------
	void setEnabled(boolean b) {
		for (int i = 0; i < dataStringValueArray.getSizeValue(); i++) {
			poleButton[i].setEnabled(b);
		}
		prvekIsDisable = !b;
		// UpdateColor may repaint every button, so the highlight has to be reapplied afterwards.
		UpdateColor(); // aby nastavilo disable barvu
		// This forces ActivateButton past its same-index shortcut.
		indexActiveButton = -1;
		ActivateButton(activebutton);
	}

	//----------------------------------------------------------------
	// nastavi Font tlacitka
	//----------------------------------------------------------------
	void updateFont() {
		for (int i = 0; i < dataStringValueArray.getSizeValue(); i++) {
			Button button = poleButton[i];
			Dimension dim = button.getSize();
			// The font is fitted to the button's current size and label.
			Font font = dataFont.GetFont(button, button.getLabel(), dim);
			button.setFont(font);
		}
	}

	//----------------------------------------------------------------
	// nastavuje componentu jako viditelnou/neviditelnou
	//----------------------------------------------------------------
	void setVisible(boolean b) {
		for (int i = 0; i < dataStringValueArray.getSizeValue(); i++) {
			poleButton[i].setVisible(b);
		}
	}

	//----------------------------------------------------------------
	// ma jmenu ID
	//----------------------------------------------------------------
	@Override
	public String getNameWithID() {
		return String.format("%s(%d)", baseName, mujID);
	}

	//----------------------------------------------------------------
	// nacte data z PLC a aktivuje odpovidajici tlacitko
	//----------------------------------------------------------------
	protected void fillDataREAD(int kanal, DataMem dm) {
		readvalue = dm.getDataREAL(0);// je to real
		for (int i = 0; i < dataStringValueArray.getSizeValue(); i++) {
			// The comparison is exact, and the float button value is widened to double. A read of
			// 0.1 therefore does not match a button value of 0.1f. With duplicate values the first
			// button wins.
			if (readvalue == getValueTlacitka(i)) {
				activebutton = i;
				ActivateButton(i);
				return;
			}
		}
		// When nothing matches, no button is highlighted.
		activebutton = -1;
		ActivateButton(-1);
	}

	//----------------------------------------------------------------
	// fills data to Memory
	//----------------------------------------------------------------
	protected boolean fillDataWRITE(int kanal, DataMem dm) {
		// This holds either the last read value or the last clicked one.
		dm.setDataREAL(0, readvalue);
		return true;
	}

	protected void fillDoEvent(int event) {
	}
}
