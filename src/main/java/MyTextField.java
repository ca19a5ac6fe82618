/*
 * Lets the user type a PLC REAL value into an AWT text field and send it with the button beside it
 * or the Enter key. fillDataREAD fills the field only once, when the first valid value arrives
 * after the control is added, so later reads do not overwrite typing; readVal remembers the last
 * raw binary value read. fillDataWRITE parses the text, checks the configured limits and reports
 * problems in dialogs, and it passes the remembered binary value along with the new REAL.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MyTextField extends MyBase{

	TextField textField;
	Button textFieldButton;
	Panel myPanel;
	/**
	 * readVal holds the last raw binary value read. REAL.unvalidBINvalue, a long outside the
	 * 32-bit range, means nothing has been read since the control was added.
	 */
	private long readVal = REAL.unvalidBINvalue;
	private static String baseName = "textfield";
	ButtonTimerTask buttonTimerTask;
	Timer buttonTimer;
	ButtonUdalost buttonUdalost;



	
	/******************** statick funkce ************************/

	//----------------------------------------------------------------
	// funkce vytvori objekt podle nazvu promenne
	//----------------------------------------------------------------
	public static MyTextField getNewObjectByName(String prvek, VisXPort visXPort) {
		// Only the exact name "textfield" creates an instance; any other name gives null.
		if (prvek.equals(baseName))
			return new MyTextField(visXPort);
		else
			return null;
	}
	
	//----------------------------------------------------------------
	// trida posluchace udalosti na Buttonu
	//----------------------------------------------------------------
	private class ButtonUdalost implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			DataMemWRITEasynchron(0);
		}
	}

	//----------------------------------------------------------------
	// trida posluchace po zmacknuti tlacitka spusti odecitani
	//----------------------------------------------------------------
	private class ButtonTimerTask extends TimerTask {
		@Override
		public void run() { // je to thread vytvoreny timerem
			setEnabled(true); //textfield(y) dat do aktivniho stavu
			buttonTimer.purge(); // zrusene ulohy timeru smaze
		}
	}



	//////////////////////// tridni promenne a funkce


	//----------------------------------------------------------------
	// konstruktor
	//----------------------------------------------------------------
	public MyTextField(VisXPort visxport) {
		super(visxport);
		textField = new TextField();
		textFieldButton = new Button();
		buttonUdalost = new ButtonUdalost();
		myPanel = new Panel();
		// The field and the button split one row into two equal grid cells.
		myPanel.setLayout(new GridLayout(1, 2));
		myPanel.add(textField);
		myPanel.add(textFieldButton);
		// Only the button is registered for font updates; updateFont also copies the button's font
		// to the field.
		updateFontRegister(textFieldButton);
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
		// The same listener serves a button click and Enter in the text field, and both start an
		// asynchronous write.
		textFieldButton.addActionListener(buttonUdalost);
		textField.addActionListener(buttonUdalost);
	}

	//----------------------------------------------------------------
	// vycisti vsechno
	//----------------------------------------------------------------
	void initUpdate() {
		textFieldButton.setLabel(getPopiskaTlacitka());
	}

	//----------------------------------------------------------------
	// vrati popisku - etiketu konkretniho tlacitka
	//----------------------------------------------------------------
	private String getPopiskaTlacitka() {
		// The label comes from entry 0 of dataStringArray, not from a value list as in the other
		// button controls.
		return dataStringArray.getString(0);
	}

	//----------------------------------------------------------------
	// nastavi pozadi cele
	//----------------------------------------------------------------
	void setColorBackround(Color colorBackground) {
		textFieldButton.setBackground(colorBackground);
	}

	//----------------------------------------------------------------
	// nastavi popredi cele
	//----------------------------------------------------------------
	void setColorForegroung(Color colorForeground) {
		textFieldButton.setForeground(colorForeground);
	}

	//----------------------------------------------------------------
	// enable/disable control - ne programove rezidujici
	//----------------------------------------------------------------
	void setEnabled(boolean b) {
		textField.setEnabled(b);
		textFieldButton.setEnabled(b);
		// While disabled, the button shows a fixed waiting text instead of its label. Enabling
		// reads the label from the configuration again.
		if (b) // pokud je zapnuto
			textFieldButton.setLabel(getPopiskaTlacitka()); // vratit puvodni popisku
		else
			textFieldButton.setLabel("čekám...!");
	}

	//----------------------------------------------------------------
	// nastavi Font tlacitka
	//----------------------------------------------------------------
	void updateFont() {
		Dimension dim = textFieldButton.getSize();
		Font font = dataFont.GetFont(textFieldButton, getPopiskaTlacitka(), dim);
		textFieldButton.setFont(font);
		// The field takes the font sized for the button, so both show text at the same size.
		textField.setFont(font);
	}

	//----------------------------------------------------------------
	// nastavuje componentu jako viditelnou/neviditelnou
	//----------------------------------------------------------------
	void setVisible(boolean b) {
		textField.setVisible(b);
		textFieldButton.setVisible(b);
	}

	//----------------------------------------------------------------
	// ma jmenu ID
	//----------------------------------------------------------------
	@Override
	public String getNameWithID() {
		return String.format("%s(%d)", baseName, mujID);
	}

	//----------------------------------------------------------------
	// udela po pridani
	//----------------------------------------------------------------
	void onAddMyBaseToPanel() {
		// Resetting readVal to the marker makes the next valid read fill the text field again.
		readVal = REAL.unvalidBINvalue; // zatim nic nebylo nacteno
	}

	//----------------------------------------------------------------
	// fill data from memory to REAL, read data
	//----------------------------------------------------------------
	protected void fillDataREAD(int kanal, DataMem dm) {
		if (dm.isDataValid()) {
			// Valid data whose last binary value is the marker is not expected. With assertions
			// off, this branch leaves readVal and the field unchanged.
			if (dm.getLastReadBIN(0) == REAL.unvalidBINvalue) {
				assert(false); // nemelo by nastat 
			}
			else {
				// Only the first valid read after a reset writes into the field; later reads just
				// update readVal.
				if (readVal == REAL.unvalidBINvalue) { // pokud je v MEM byla uz platna hodnota, a TED jeste nebyla zobrazena
					double real =  dm.getDataREAL(0);
					String text = dataFormatPrint.RealNaText(real);
					textField.setText(text);
				}
				// readVal is updated on every valid read, so fillDataWRITE can hand the latest raw
				// value back with the write.
				readVal = dm.getLastReadBIN(0);
			}
		}
	}

	//----------------------------------------------------------------
	// fillData to Memory, write
	//----------------------------------------------------------------
	protected boolean fillDataWRITE(int kanal, DataMem dm) {
		DataMemFormat dmf = dm.getFormatByIndex(0);
		// For a bit-subset format, the write is refused until at least one value has been read;
		// the user is told by a dialog and false is returned.
		if (dmf.isBitsubset && (readVal==REAL.unvalidBINvalue)) {
			JOptionPane.showMessageDialog(null, "Nelze provést, zatím nedošlo k vyčtení hodnoty z automatu");
			return false;
		}
		
		String string = textField.getText();
		// TextNaReal parses the text and leaves the result for getReal. Text that cannot be parsed
		// returns false with no dialog.
		if (dataFormatPrint.TextNaReal(string, false)) {
			double real = dataFormatPrint.getReal();
			// test jestli neni out of range
			if (dataMinMax.isEnable()) {
				double realmin = dataMinMax.getMin();
				double realmax = dataMinMax.getMax();
				// The bounds are inclusive. With limits 0 and 100, a value of 100 is accepted,
				// while 150 fails because 100 < 150, and the dialog shows both limits formatted
				// the same way as the field.
				if ((realmax < real) || (realmin > real)) {
					String textmin = dataFormatPrint.RealNaText(realmin);
					String textmax = dataFormatPrint.RealNaText(realmax);
					String errormsg = String.format("Překročeny povolené meze:%n min(%s)-max(%s)", textmin, textmax);
					JOptionPane.showMessageDialog(null, errormsg);
					return false;
				}
			}
			dm.setDataREAL(0, real);
			// The new REAL goes out together with the last raw value read, which is stored as the
			// DataMem's last read binary value.
			dm.setLastReadBIN(0, readVal); // LastRead dostal puvodni READ
			return true;
		}
		return false;
	}

	protected void fillDoEvent(int event) {
	}
	
}
