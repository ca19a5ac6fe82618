/*
 * Shows one PLC REAL value on a Swing JSlider and writes the knob position back. Reads arrive
 * through fillDataREAD and pass to nastavHodnotu, which moves the knob without firing the change
 * listener. A user move is written only once the knob is released, and fillDataWRITE then sends
 * the slider's whole-number position. initUpdate takes the limits, orientation, ticks and scale
 * direction from the configuration and leaves the slider disabled.
 */
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MySlider extends MyBase {

	JSlider slider; // slider
	private static String baseName = "slider";
	/**
	 * The listener is kept as one instance so nastavHodnotu can detach and reattach exactly the
	 * same object around programmatic updates.
	 */
	JSliderUdalost sliderUdalost ;

	//----------------------------------------------------------------
	// funkce vytvori objekt podle nazvu promenne
	//----------------------------------------------------------------
	public static MySlider getNewObjectByName(String prvek, VisXPort visXPort) {
		// Only the exact name "slider" creates an instance; any other name gives null.
		if (prvek.equals(baseName))
			return new MySlider(visXPort);
		else
			return null;
	}

	
	//----------------------------------------------------------------
	// trida posluchace udalost na Slideru
	//----------------------------------------------------------------
	class JSliderUdalost implements ChangeListener{
		@Override
		public void stateChanged(ChangeEvent e) {
			// getValueIsAdjusting stays true while the knob is dragged, so intermediate positions
			// are not written. A release, a keyboard step or a track click arrives with it false.
			if (!slider.getValueIsAdjusting()){ // je prestano klikat na slider, a nebo je skok
				System.out.println("SLIDER posunut a uvolnen jezdec >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				DataMemWRITEasynchron(0);
				// After the write, the value passed equals the current knob position, so setValue
				// is skipped and only the colour is refreshed for the new value.
				nastavHodnotu(slider.getValue()); // samozrejme po zapisu do PLC
			}
		}
	}

	

	//////////////////////// tridni promenne a funkce


	//----------------------------------------------------------------
	// konstruktor
	//----------------------------------------------------------------
	public MySlider(VisXPort visxport) {
		super(visxport);
		// The initial range 0..50 holds only until initUpdate replaces it with the configured
		// limits.
		slider = new JSlider(JSlider.HORIZONTAL, 0, 50, 0);
		sliderUdalost = new JSliderUdalost();
		// These default limits of 0..100 are what initUpdate applies unless the configuration
		// changes them.
		dataMinMax.init(0.0, 100.0);
		colorStatic.pozadi = new Color(0xeeeeee);
	}

	//----------------------------------------------------------------
	// nastavi Font tlacitka
	//----------------------------------------------------------------
	void updateFont() {
	}

	//----------------------------------------------------------------
	// nastavuje componentu jako viditelnou/neviditelnou
	//----------------------------------------------------------------
	public void setVisible(boolean b) {
		slider.setVisible(b);
	}

	//----------------------------------------------------------------
	// prida svuj panel do behoveho
	//----------------------------------------------------------------
	public void AddComponentsToPanel(JPanel panel) {
		panel.add(slider);
	}

	//----------------------------------------------------------------
	// filldata to Memory
	//----------------------------------------------------------------
	protected boolean fillDataWRITE(int kanal, DataMem dm) {
		int pozice = slider.getValue();
		System.out.println("SLIDER: zapisuji "+pozice);
		// The int position is stored as a REAL, so a written value never has a fractional part;
		// for example, knob 37 writes 37.0.
		dm.setDataREAL(0, pozice); // nastavuju podle slideru
		return true;
	}

	//----------------------------------------------------------------
	// filldata from memory 
	//----------------------------------------------------------------
	protected void fillDataREAD(int kanal, DataMem datamem) {
		double real =  datamem.getDataREAL(0);
		nastavHodnotu(real);
	}

	//----------------------------------------------------------------
	// nastavim hodnotu podle obsahu objektu DataMem
	//----------------------------------------------------------------
	private void nastavHodnotu(double real) {
		// A PLC value that arrives while the user drags is dropped, so the knob does not jump
		// under the mouse. The colour is not updated in that case either.
		if (slider.getValueIsAdjusting()) // kdyz clovek neco dela
			return;
		System.out.println("SLIDER: nastavuji "+(int)real);
		// The comparison uses the truncated value. A read of 12.7 with the knob at 12 changes
		// nothing but the colour, and -0.5 truncates to 0.
		if (slider.getValue() != (int) real) { // jen kdyz zmena
			// Removing the listener around setValue stops this programmatic move from looking like
			// a user change, which would write the value straight back to the PLC.
			slider.removeChangeListener(sliderUdalost);
			slider.setValue((int) real);
			slider.addChangeListener(sliderUdalost);
		}
		super.UpdateColor(real);
	}

	//----------------------------------------------------------------
	// zaregistruje posluchace 
	//----------------------------------------------------------------
	public void RegisterMyListeners() {
		slider.addChangeListener(sliderUdalost); 
	}

	//----------------------------------------------------------------
	// nastavi pozadi cele
	//----------------------------------------------------------------
	void setColorBackround(Color colorBackgroung) {
		slider.setBackground(colorBackgroung);
	}

	//----------------------------------------------------------------
	// nastavi popredi cele
	//----------------------------------------------------------------
	void setColorForegroung(Color colorForegroung) {
		slider.setForeground(colorForegroung);
	}

	//----------------------------------------------------------------
	// enable/disable control - ne programove rezidujici
	//----------------------------------------------------------------
	void setEnabled(boolean enabled) {
		// The enabled state is changed only when it differs, but the slider is repainted on every
		// call.
		if (slider.isEnabled() != enabled)
			slider.setEnabled(enabled);
		slider.repaint();
	}

	//----------------------------------------------------------------
	// vycisti vsechno
	//----------------------------------------------------------------
	void initUpdate() {
		// Limits are truncated to int because JSlider works in whole numbers; min 0.5 and max 99.9
		// become a range of 0..99.
		int min = (int)dataMinMax.getMin();
		int max = (int)dataMinMax.getMax();
		slider.setMinimum(min);
		slider.setMaximum(max);	
		int w;
		// The tick step calculation gets the length along the track: the height when vertical, the
		// width otherwise.
		if (dataLook.isVertical)
			w = getDimension().height;
		else
			w = getDimension().width;
		int minor = Tool.GetSliderMinorStep(w, min, max);
		int major = Tool.GetSliderMajorStep(w, min, max);
		slider.setMinorTickSpacing(minor);
		slider.setMajorTickSpacing(major);
		int orientation = JSlider.HORIZONTAL;
		if (dataLook.isVertical)
			orientation = JSlider.VERTICAL;
		slider.setOrientation(orientation);
		slider.setPaintTrack(true);

		// pokud je nastaveno printNoValue, tak nebudou znacky ani cisla
		slider.setPaintTicks(!dataLook.printNoValue);
		slider.setPaintLabels(!dataLook.printNoValue);
		
		slider.setInverted(dataLook.isScaleReverse);
		// This puts the knob at the minimum before any PLC value has been read, and then the
		// slider is disabled.
		nastavHodnotu(min);
		setEnabled(false);
	}

	//----------------------------------------------------------------
	// ma jmenu ID
	//----------------------------------------------------------------
	@Override
	public String getNameWithID() {
		return String.format("%s(%d)", baseName, mujID);
	}

	protected void fillDoEvent(int event) {
	}
}
