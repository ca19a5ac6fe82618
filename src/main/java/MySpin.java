/*
 * Two AWT buttons step a PLC REAL value up or down. fillDataREAD keeps the last read value in
 * readvalue. A click adds that button's configured step to it, clamps the sum to the dataMinMax
 * limits and requests an asynchronous write, and fillDataWRITE copies readvalue into the DataMem.
 * Labels and steps come from entries 0 and 1 of dataStringValueArray, and initUpdate places the
 * buttons side by side or one above the other.
 */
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

public class MySpin extends MyBase {

	Panel myPanel;
	Button spinButtonPlus;
	Button spinButtonMinus;
	/**
	 * These are indices into dataStringValueArray for the plus and minus buttons' label and step.
	 * They also tell each listener which button it belongs to.
	 */
	final int INDEX_PLUS = 0;
	final int INDEX_MINUS = 1;
	/**
	 * readvalue is shared between reads and clicks: a read overwrites it and a click changes it in
	 * place. Two clicks before the next read therefore accumulate; for example, 5 with step 1
	 * gives 6 and then 7.
	 */
	double readvalue; // read value z PLC
	ButtonTimerTask buttonTimerTask;
	Timer buttonTimer;
	ButtonUdalost buttonUdalostPlus;
	ButtonUdalost buttonUdalostMinus;
	private static String baseName = "spin";


	
	/******************** statick funkce ************************/

	//----------------------------------------------------------------
	// funkce vytvori objekt podle nazvu promenne
	//----------------------------------------------------------------
	public static MySpin getNewObjectByName(String prvek, VisXPort visXPort) {
		// Only the exact name "spin" creates an instance; any other name gives null.
		if (prvek.equals(baseName))
			return new MySpin(visXPort);
		else
			return null;
	}

	
	//----------------------------------------------------------------
	// trida posluchace udalosti na Buttonu
	//----------------------------------------------------------------
	private class ButtonUdalost implements ActionListener {
		final int udalostindex;
		public ButtonUdalost(int index) {
			udalostindex = index;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			float value = getValueTlacitka(udalostindex);
			// The step is added as configured, so the minus button lowers the value only if its
			// entry holds a negative step.
			readvalue += value; // pricte krok tlacitka, pri zapisu se pouzije read
			// Clamping comes after the addition. 9.5 plus step 1 with maximum 10 gives 10.5, which
			// is stored as 10. A read value of 12 with step -1 gives 11, which is clamped to 10.
			if (readvalue < dataMinMax.getMin()) readvalue = dataMinMax.getMin();
			if (readvalue > dataMinMax.getMax()) readvalue = dataMinMax.getMax();
			DataMemWRITEasynchron(0);
		}
	}

	//----------------------------------------------------------------
	// trida posluchace po zmacknuti tlacitka spusti odecitani
	//----------------------------------------------------------------
	private class ButtonTimerTask extends TimerTask { 
		@Override
		public void run() { // je to thread vytvoreny timerem
			setEnabled(true); //tlacitko(a) dat do aktivniho stavu
			buttonTimer.purge(); // zrusene ulohy timeru smaze
		}
	}



	//////////////////////// tridni promenne a funkce


	//----------------------------------------------------------------
	// konstruktor
	//----------------------------------------------------------------
	public MySpin(VisXPort visxport) {
		super(visxport);
		spinButtonPlus = new Button();
		spinButtonMinus = new Button();
		// Each listener carries its button's index, so one listener class serves both buttons.
		buttonUdalostPlus = new ButtonUdalost(INDEX_PLUS);
		buttonUdalostMinus = new ButtonUdalost(INDEX_MINUS);
		myPanel = new Panel();
		// Both buttons are registered for font updates, and updateFont then fits each font to its
		// own button.
		updateFontRegister(spinButtonPlus);
		updateFontRegister(spinButtonMinus);
	}

	//----------------------------------------------------------------
	// prida svuj panel do behoveho
	//----------------------------------------------------------------
	public void AddComponentsToPanel(JPanel panel) {
		panel.add(myPanel);
	}

	//----------------------------------------------------------------
	// zaregistruje posluchace 
	//----------------------------------------------------------------
	void RegisterMyListeners() {
		spinButtonPlus.addActionListener(buttonUdalostPlus);		
		spinButtonMinus.addActionListener(buttonUdalostMinus);
	}

	//----------------------------------------------------------------
	// vycisti vsechno
	//----------------------------------------------------------------
	void initUpdate() { // tlacitka se rozmisti v GridLayout(rows, cols)
		// The grid is 1 row by 2 columns, or 2 rows by 1 column when vertical. Plus is always
		// added first, so it sits on the left or on top.
		int rows = 1;
		int cols = 2;
		if (dataLook.isVertical) {
			rows = 2;
			cols = 1;
		}
		myPanel.setLayout(new GridLayout(rows, cols));
		// Adding a button that is already in the panel moves it rather than duplicating it, so
		// repeated initUpdate calls still leave two buttons.
		myPanel.add(spinButtonPlus);
		myPanel.add(spinButtonMinus);
		// This expects at least two entries in dataStringValueArray: index 0 for plus and index 1
		// for minus.
		spinButtonPlus.setLabel(getPopiskaTlacitka(INDEX_PLUS));
		spinButtonMinus.setLabel(getPopiskaTlacitka(INDEX_MINUS));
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
		spinButtonPlus.setBackground(colorBackgroung);
		spinButtonMinus.setBackground(colorBackgroung);
	}

	//----------------------------------------------------------------
	// nastavi popredi cele
	//----------------------------------------------------------------
	void setColorForegroung(Color colorForegroung) {
		spinButtonPlus.setForeground(colorForegroung);		
		spinButtonMinus.setForeground(colorForegroung);
	}

	//----------------------------------------------------------------
	// enable/disable control - ne programove rezidujici
	//----------------------------------------------------------------
	void setEnabled(boolean b) {
		// Only the buttons' enabled state changes; the colours and labels are left as they are.
		spinButtonPlus.setEnabled(b);
		spinButtonMinus.setEnabled(b);
	}

	//----------------------------------------------------------------
	// nastavi Font tlacitka
	//----------------------------------------------------------------
	void updateFont() {
		// Each button gets a font computed from its own current size and label, so the two may end
		// up with different font sizes.
		Dimension dim = spinButtonPlus.getSize();
		Font font = dataFont.GetFont(spinButtonPlus, getPopiskaTlacitka(INDEX_PLUS), dim);
		spinButtonPlus.setFont(font);
		dim = spinButtonMinus.getSize();
		font = dataFont.GetFont(spinButtonMinus, getPopiskaTlacitka(INDEX_MINUS), dim);
		spinButtonMinus.setFont(font);
	}

	//----------------------------------------------------------------
	// nastavuje componentu jako viditelnou/neviditelnou
	//----------------------------------------------------------------
	void setVisible(boolean b) {
		spinButtonPlus.setVisible(b);
		spinButtonMinus.setVisible(b);
	}

	//----------------------------------------------------------------
	// ma jmenu ID
	//----------------------------------------------------------------
	@Override
	public String getNameWithID() {
		return String.format("%s(%d)", baseName, mujID);
	}


	//----------------------------------------------------------------
	// nacte hodnotu z PLC
	//----------------------------------------------------------------
	protected void fillDataREAD(int kanal, DataMem dm) {
		// The value is only stored. The spin has no display of its own, and the next click steps
		// from this value.
		readvalue = dm.getDataREAL(0);
	}

	//----------------------------------------------------------------
	// fills data to Memory
	//----------------------------------------------------------------
	protected boolean fillDataWRITE(int kanal, DataMem dm) {
		// readvalue is written as the last click or read left it; a value from a click is already
		// clamped.
		dm.setDataREAL(0, readvalue);
		return true;
	}

	protected void fillDoEvent(int event) {
	}
}
