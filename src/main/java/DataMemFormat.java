//*********************************************************************
//* format jedne polozky kanalu: PLC, adresa, typ a bitove pole
//*********************************************************************
public class DataMemFormat {
	int plc; // cislo PLC, @%02X
	int addr; // adresa v pameti PLC
	String type; // typ pro SystemQueue.parseDataType
	boolean isBitsubset = false; // hodnota je bitove pole uvnitr typu
	int bit; // prvni bit pole
	long mask; // maska pole (po posunu)

	public DataMemFormat(int plc, int addr, String type) {
		this.plc = plc;
		this.addr = addr;
		this.type = type;
	}

	public void setBitsubset(int bit, int bits) {
		isBitsubset = true;
		this.bit = bit;
		this.mask = (1L << bits) - 1;
	}

	// pocet bajtu typu
	public int getSize() {
		if (type.indexOf("byte") > -1) return 1;
		if (type.indexOf("long") > -1 || type.indexOf("float") > -1) return 4;
		return 2; // word, temperature
	}
}
