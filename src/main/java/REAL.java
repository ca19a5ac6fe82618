//*********************************************************************
//* DATA
//* - hodnoty pro wordy patri anebo do REAL anebo do HEX (ktere ma uvozovky)
//*********************************************************************
public class REAL { // pro REAL
	double realvalue; // realna hodnota
	boolean valid = false; // zatim neplatne
	String errmessage; // jestli nedekodovalo
	boolean done = false; // bylo dekodovano
	/**
	 * This is 2^32, one above the largest unsigned 32-bit value, so no 32-bit word can equal it.
	 */
	final static long unvalidBINvalue = 0x100000000L; // invalid neplatna hodnota
	long lastReadBIN = unvalidBINvalue; // neplatna hodnota, co ma byt BIN hodnota nacteno
}
