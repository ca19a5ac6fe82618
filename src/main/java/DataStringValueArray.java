//*********************************************************************
//* texty s hodnotami, vychozi index a URL (INI, ktere tlacitko otevre)
//*********************************************************************
public class DataStringValueArray extends DataStringArray {
	String values = "";
	String urls = "";
	/**
	 * Index into strings picked as the default; stays -1 when the INI line has no default key,
	 * which IsDefaultString tests.
	 */
	int defaultIndex = -1; // -1 = zadny

	public int getSizeValue() {
		return getCount(values);
	}

	public float getValue(int index) {
		// Parses the index-th comma item of values; an item that is not a number makes
		// Float.parseFloat throw NumberFormatException.
		return Float.parseFloat(Tool.GetStringIndex(index, values));
	}

	public int getDefaultIndex() {
		return defaultIndex;
	}

	public boolean IsDefaultString() {
		return defaultIndex != -1;
	}

	public boolean isURL(int index) {
		// True when urls holds a non-empty item at this index, that is, when the button opens
		// another INI.
		return !getURL(index).isEmpty();
	}

	public String getURL(int index) {
		return Tool.GetStringIndex(index, urls);
	}
}
