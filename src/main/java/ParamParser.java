//***********************************************
//* Funkce Parseru
//*
//* 1. po vytvoreni se zada param jako String, ktery je cely - cely radek, musi obsahovat vsechny paramerty
//* 2. zada se co chci, ziska se to, pokud je, pokud neni, vrati default
//*
//***********************************************
public class ParamParser {
	//***************************************************************
	//** pole klicu a k nim prislusnych hodnot
	//***************************************************************
	String[] poleKey;
	String[] poleValue;
	final String prazdny = new String();

	//---------------------------------------------------------------------------
	// konstruktor, v kterem se rozdeluje Name:Value; Name:Value;
	//  ziska vse v String 
	//---------------------------------------------------------------------------
	public ParamParser(String param) {
		// Parses "Name:Value;Name:Value;" and skips empty pairs. "a:1;;b" gives keys a and b, with
		// values "1" and empty. Only the first two colon-separated parts count, so "k:v:w" gives
		// value "v". Literal colons and semicolons must come encoded.
		String[] poledvojic = param.split(";");
		// spocte neprazdne dvojice
		int len = 0;
		for (int i = 0; i< poledvojic.length; i++) {
			if (poledvojic[i].length()>0) len++;
		}

		poleKey = new String[len]; // vytvorit pole
		poleValue = new String[len];
		
		int j = 0;
		for (int i = 0; i< poledvojic.length; i++) {
			if (poledvojic[i].length() == 0) continue; // prazdne dvojice preskocit
			String dvojice[] = poledvojic[i].split(":");
			// key
			poleKey[j] = UnmakeSaveString(dvojice[0]);
			// "k:" splits into one part because split drops trailing empty strings, so its value
			// is empty too.
			if (dvojice.length > 1)
				poleValue[j] = UnmakeSaveString(dvojice[1]);
			else
				poleValue[j] = prazdny;
			j++;
		}
	}

	//----------------------------------------------------------------
	// prevede zpet ze safe tvaru
	//----------------------------------------------------------------
	private String UnmakeSaveString(String param) {
		// tady vymeni zastupne retezce za puvodni znaky
		param = param.replaceAll("%%colon", ":");
		// Decoding runs after splitting, so encoded characters never act as separators.
		param = param.replaceAll("%%semicolon", ";");
		return param;
	}

	//----------------------------------------------------------------
	// vrati hexadecimalni hodnotu, vse za prvnim "x" je hexa
	//----------------------------------------------------------------
	private long getHex(String key) {
		key = key.substring(key.indexOf("x")+1); // za prvni "x", testovano v isHex
		// The text is parsed as a long and then cast to int, so "0xFFFFFFFF" gives -1. "0x" alone
		// leaves an empty string and throws NumberFormatException, which the callers catch.
		return (int) Long.parseLong(key, 16); // prevede jako hexa long, pak na int (negativni cisla)
	}

    //---------------------------------------------------------------------------
    // vrati true, pokud hodnota zacina "0x" nebo "x"
    //---------------------------------------------------------------------------
	private boolean isHex(String key) {
		// Only lowercase counts. "0X10" is not treated as hex, is parsed as decimal and fails.
		if ((key.indexOf("0x")!=0) && (key.indexOf("x")!=0))  return false; // neni signalizovano jako hexa
		return true;
	}

	//**************************************************************************************
	// public funkce
	//**************************************************************************************

	//---------------------------------------------------------------------------
	// vrati hodnotu v short
	//---------------------------------------------------------------------------
	public short getValue(String key, short def) {
		String stringvalue = getString(key);
		try {
			// A missing key yields the empty string, which fails to parse. The error is logged and
			// def is returned.
			if (isHex(stringvalue)) return (short) getHex(stringvalue);
			return Short.parseShort(stringvalue);
		}
		catch (NumberFormatException e) {
			System.out.println("Error in HTML - nelze prevest parametr("+key+") na SHORT, value("+stringvalue+")");
			return def;
		}
	}

	//---------------------------------------------------------------------------
	// vrati hodnotu v byte
	//---------------------------------------------------------------------------
	public short getValue(String key, byte def) {
		String stringvalue = getString(key);
		try {
			// Hex is cut to a byte, so "0xFF" gives -1. Decimal is parsed as short and is not
			// limited to the byte range.
			if (isHex(stringvalue)) return (byte) getHex(stringvalue);
			return Short.parseShort(stringvalue);
		}
		catch (NumberFormatException e) {
			System.out.println("Error in HTML - nelze prevest parametr("+key+") na BYTE, value("+stringvalue+")");
			return def;
		}
	}

	//---------------------------------------------------------------------------
	// vrati hodnotu v integerech
	//---------------------------------------------------------------------------
	public int getValue(String key, int def) {
		String stringvalue = getString(key);
		try {
			if (isHex(stringvalue)) return (int) getHex(stringvalue);
			return Integer.parseInt(stringvalue);
		}
		catch (NumberFormatException e) {
			System.out.println("Error in HTML - nelze prevest parametr("+key+") na INTEGER, value("+stringvalue+")");
			return def;
		}
	}

	//---------------------------------------------------------------------------
	// vrati ano/ne pokud je Parametr uveden
	//---------------------------------------------------------------------------
	public boolean isParamExists(String key) {
		if (getIndex(key) != -1) return true;
		return false;
	}

	//---------------------------------------------------------------------------
	// vrati string z reprezentovane hodnoty
	//---------------------------------------------------------------------------
	public String getString(String key) {
		int index = getIndex(key);
		if (index != -1) {
			return poleValue[index];
		}
		return prazdny;
	}

	//---------------------------------------------------------------------------
	// vrati index v poli, jinak -1
	//---------------------------------------------------------------------------
	private int getIndex(String key) {
		for (int i = 0; i< poleKey.length; i++) {
			if (poleKey[i] == null) continue;
			// With duplicate keys, the first one wins.
			if (poleKey[i].compareTo(key) == 0) return i; // obe klice se rovnaji
		}
		return -1;
	}
}
