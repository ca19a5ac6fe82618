/*
 * Base of every screen element: turns one INI line into placement, colors, font, number format,
 * limits, text lists and an optional PLC channel, then builds and shows the element's own panel.
 * SystemQueue takes the channel through GetNextChannelForRead, its elements fill the values, and
 * ProcessData hands the result to the subclass through fillDataREAD and re-enables or disables the
 * element. A user write makes a separate copy of the channel that the subclass fills in
 * fillDataWRITE before it goes to the queue. Subclasses supply the Swing components, listeners,
 * colors, font and data transfer.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

//*********************************************************************
//* spolecny predek vsech prvku obrazovky
//*********************************************************************
public abstract class MyBase {
	/**
	 * Shared counter, so each new element gets the next ID in order of creation.
	 */
	private static int pocitadloID = 0;

	VisXPort visXPort;
	int mujID;
	boolean prvekEnableControl = false; // prvek lze povolovat a zakazovat
	boolean prvekIsDisable = false; // prvek je zakazany (nema platna data)
	JPanel panel = new JPanel(new BorderLayout()); // vlastni panel prvku na obrazovce
	DataMem dataMem = null; // kanal 0, null = prvek bez kanalu

	ColorStatic colorStatic = new ColorStatic();
	DataLook dataLook = new DataLook();
	DataFont dataFont = new DataFont();
	DataFormatPrint dataFormatPrint = new DataFormatPrint();
	DataPlacement dataPlacement = new DataPlacement();
	DataMinMax dataMinMax = new DataMinMax();
	DataStringValueArray dataStringValueArray = new DataStringValueArray();
	/**
	 * Same object as dataStringValueArray, seen through its base type.
	 */
	DataStringArray dataStringArray = dataStringValueArray;

	public MyBase(VisXPort visxport) {
		visXPort = visxport;
		mujID = pocitadloID++;
	}

	abstract void AddComponentsToPanel(JPanel panel);
	abstract void RegisterMyListeners();
	abstract void initUpdate();
	abstract void setColorBackround(Color colorBackground);
	abstract void setColorForegroung(Color colorForeground);
	abstract void updateFont();
	abstract void setVisible(boolean b);
	abstract void setEnabled(boolean b);
	public abstract String getNameWithID();
	protected abstract void fillDataREAD(int kanal, DataMem dm);
	protected abstract boolean fillDataWRITE(int kanal, DataMem dm);
	protected abstract void fillDoEvent(int event);

	// udela po pridani na obrazovku
	void onAddMyBaseToPanel() {
	}

	//----------------------------------------------------------------
	// cislo z INI, kdyz klic chybi, vrati default
	//----------------------------------------------------------------
	static int getParam(ParamParser pp, String key, int def) {
		// Returns def when the key is missing, so defaults set in the fields stay unless the INI
		// line overrides them.
		return pp.isParamExists(key) ? pp.getValue(key, def) : def;
	}

	//----------------------------------------------------------------
	// naplni data prvku z jeho radku v INI
	//----------------------------------------------------------------
	void setParams(ParamParser pp) {
		dataPlacement.x = getParam(pp, "x", 0);
		dataPlacement.y = getParam(pp, "y", 0);
		dataPlacement.setDimension(getParam(pp, "w", 100), getParam(pp, "h", 30));
		if (pp.isParamExists("color")) colorStatic.popredi = new Color(getParam(pp, "color", 0));
		if (pp.isParamExists("bgcolor")) colorStatic.pozadi = new Color(getParam(pp, "bgcolor", 0));
		if (pp.isParamExists("font")) dataFont.fontName = pp.getString("font");
		dataFont.fontSize = getParam(pp, "fontsize", dataFont.fontSize);
		dataFont.fontStyle = getParam(pp, "fontstyle", dataFont.fontStyle);
		dataFont.labelAligment = getParam(pp, "align", dataFont.labelAligment);
		dataFormatPrint.decimals = getParam(pp, "decimals", dataFormatPrint.decimals);
		// Limits are switched on only if min or max is given; a missing one keeps its current
		// value, cut to int.
		if (pp.isParamExists("min") || pp.isParamExists("max"))
			dataMinMax.set(getParam(pp, "min", (int) dataMinMax.getMin()), getParam(pp, "max", (int) dataMinMax.getMax()));
		// Look flags are set by the key's presence alone, whatever value it has.
		dataLook.isVertical = pp.isParamExists("vertical");
		dataLook.printNoBorder = pp.isParamExists("noborder");
		dataLook.printNoValue = pp.isParamExists("novalue");
		dataLook.isScaleReverse = pp.isParamExists("reverse");
		dataStringValueArray.strings = pp.getString("strings");
		dataStringValueArray.values = pp.getString("values");
		dataStringValueArray.urls = pp.getString("urls");
		dataStringValueArray.defaultIndex = getParam(pp, "default", -1);
		// Without addr the element has no channel and dataMem stays null.
		if (!pp.isParamExists("addr")) return;
		String type = pp.isParamExists("type") ? pp.getString("type") : "word";
		int plc = getParam(pp, "plc", 1);
		int addr = getParam(pp, "addr", 0);
		// Items lie back to back: count 3, type word, addr 10 gives addresses 10, 12 and 14; every
		// item gets the same bit field when bit is given.
		DataMemFormat[] formats = new DataMemFormat[getParam(pp, "count", 1)];
		for (int i = 0; i < formats.length; i++) {
			formats[i] = new DataMemFormat(plc, addr, type);
			if (pp.isParamExists("bit")) formats[i].setBitsubset(getParam(pp, "bit", 0), getParam(pp, "bits", 1));
			addr += formats[i].getSize();
		}
		// The key low puts the channel into the low-priority round of the queue; otherwise it is
		// high priority.
		dataMem = new DataMem(this, 0, formats, pp.isParamExists("low") ? DataMem.PRIORITY.priorityLOW : DataMem.PRIORITY.priorityHI);
	}

	//----------------------------------------------------------------
	// prida prvek na obrazovku
	//----------------------------------------------------------------
	void AddMyBaseToPanel(JPanel screen) {
		// Subclass data is prepared before its components are built, bounds are set before the
		// panel joins the screen, and listeners come after, with colors and font applied last so
		// they hit the finished components.
		initUpdate();
		AddComponentsToPanel(panel);
		updateSize();
		screen.add(panel);
		RegisterMyListeners();
		onAddMyBaseToPanel();
		UpdateColor();
		updateFont();
	}

	Dimension getDimension() {
		return dataPlacement.getDimension();
	}

	void updateSize() {
		panel.setBounds(dataPlacement.x, dataPlacement.y, dataPlacement.w, dataPlacement.h);
		panel.validate();
	}

	// pri zmene velikosti komponenty prepocita font
	void updateFontRegister(Component component) {
		component.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				updateFont();
			}
		});
	}

	//----------------------------------------------------------------
	// barvy: zakazany sede, mimo meze cervene, jinak staticke
	//----------------------------------------------------------------
	void UpdateColor() {
		setColorForegroung(prvekIsDisable ? Color.GRAY : colorStatic.popredi);
		setColorBackround(colorStatic.pozadi);
	}

	void UpdateColor(double real) {
		// With limits 0..100, a value of 120 turns the text red; a disabled element or disabled
		// limits fall back to the static colors, with gray text when disabled.
		if (!prvekIsDisable && dataMinMax.isEnable() && (real < dataMinMax.getMin() || real > dataMinMax.getMax())) {
			setColorForegroung(Color.RED);
			setColorBackround(colorStatic.pozadi);
		} else
			UpdateColor();
	}

	void setErrorState(boolean b) {
		setEnabled(!b);
	}

	//----------------------------------------------------------------
	// kanaly pro SystemQueue
	//----------------------------------------------------------------
	int getPocetKanalu() {
		return dataMem == null ? 0 : 1;
	}

	DataMem GetNextChannelForRead(int kanal, DataMem.PRIORITY priority) {
		// Returns null when the element has no channel, the channel has another priority or it is
		// already in process; otherwise it claims the channel.
		if (dataMem == null || dataMem.priority != priority || dataMem.channelInProcess) return null;
		dataMem.channelInProcess = true;
		return dataMem;
	}

	// vyrizeny kanal (cteni nebo zapis)
	void ProcessData(DataMem dm) {
		// Write copies are throwaway objects, so only a read channel is freed for the next pass;
		// the element is enabled when at least one value is valid.
		if (dm.direction == DataMem.DIRECTION.ReadData) dm.channelInProcess = false;
		setEnabled(dm.isDataValid());
		fillDataREAD(dm.kanal, dm);
	}

	//----------------------------------------------------------------
	// zapis uzivatele: vlastni kopie kanalu, prvek ceka na odpoved
	//----------------------------------------------------------------
	void DataMemWRITEasynchron(int kanal) {
		if (dataMem == null) return;
		// A copy keeps the read channel's values and in-process state untouched while the write
		// runs.
		DataMem dm = new DataMem(dataMem);
		// The subclass may refuse to write; only then is nothing sent and the element stays
		// enabled until the write copy comes back through ProcessData.
		if (fillDataWRITE(kanal, dm)) {
			setEnabled(false);
			visXPort.queue.RefreshQueueManual(dm);
		}
	}
}
