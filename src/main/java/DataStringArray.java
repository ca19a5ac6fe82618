//*********************************************************************
//* seznam textu (popisky nebo cesty k obrazkum) "a,b,c"
//*********************************************************************
public class DataStringArray {
	String strings = "";

	// pocet neprazdnych polozek od zacatku seznamu
	protected static int getCount(String param) {
		int n = 0;
		while (!Tool.GetStringIndex(n, param).isEmpty()) n++;
		return n;
	}

	public int getSize() {
		return getCount(strings);
	}

	public String getString(int index) {
		return Tool.GetStringIndex(index, strings);
	}
}
