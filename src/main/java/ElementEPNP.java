//*********************************************************************
//* EPNP dotaz na jednu polozku DataMem: cteni 10AAAANN, zapis 11AAAANN+hodnota
//*********************************************************************
public class ElementEPNP {
	enum EPNPPART { epnpAll, epnpPLC, epnpDotaz }

	/**
	 * Static, so the setting applies to every element at once.
	 */
	static boolean IsFw400 = false; // CA5: kazdy prikaz na vlastnim radku se souctem
	private DataMem dataMem;
	private int index;

	public ElementEPNP(DataMem dataMem, int index) {
		this.dataMem = dataMem;
		this.index = index;
	}

	public String GetEPNP(EPNPPART part) {
		DataMemFormat f = dataMem.getFormatByIndex(index);
		String plc = String.format("@%02X", f.plc);
		if (part == EPNPPART.epnpPLC) return plc;
		// Command, 4-digit address and byte count in hex; plc 1, addr 0x0100, word read gives
		// "@01*10010002".
		String dotaz = String.format("%02X%04X%02X", dataMem.direction == DataMem.DIRECTION.WriteData ? 0x11 : 0x10, f.addr, f.getSize());
		if (dataMem.direction == DataMem.DIRECTION.WriteData)
			dotaz += String.format("%0" + 2 * f.getSize() + "X", getWriteBIN());
		if (part == EPNPPART.epnpDotaz) return dotaz;
		return plc + '*' + dotaz;
	}

	// hodnota k zapisu v BIN tvaru typu, bitove pole se vlozi do posledni nactene hodnoty
	private long getWriteBIN() {
		DataMemFormat f = dataMem.getFormatByIndex(index);
		double real = dataMem.getDataREAL(index);
		long bin;
		// Bit field: lastReadBIN 0x00F0, bit 2, bits 2 (mask 3), real 1 clears bits 2 and 3 and
		// sets bit 2, giving 0x00F4; temperature 25.0 gives 250 + 2732 = 2982.
		if (f.isBitsubset)
			bin = (dataMem.getLastReadBIN(index) & ~(f.mask << f.bit)) | (((long) real & f.mask) << f.bit);
		else if (f.type.compareTo("temperature") == 0)
			bin = Math.round(real * 10) + 2732;
		else if (f.type.indexOf("float") > -1)
			bin = Float.floatToIntBits((float) real);
		else {
			// A type with a dot scales by ten to the power of its hex suffix: "word.2" and 1.5
			// give 150.
			if (f.type.indexOf(".") > -1)
				real *= Math.pow(10, Integer.parseInt(f.type.substring(f.type.indexOf(".") + 1), 16));
			bin = Math.round(real);
		}
		// Cuts the value to the type's width, so -1 written as a word becomes 0xFFFF.
		return bin & ((1L << 8 * f.getSize()) - 1);
	}

	// odpoved: za opakovanym dotazem je hodnota
	public void setValid(String rsp) {
		DataMemFormat f = dataMem.getFormatByIndex(index);
		REAL r = dataMem.getREAL(index);
		if (dataMem.direction == DataMem.DIRECTION.WriteData) {
			r.lastReadBIN = getWriteBIN();
		} else {
			// The value follows the echoed query after the '*': for "@01*1001000200FA" it is
			// "00FA", read as 250.
			int start = rsp.indexOf('*') + 1 + GetEPNP(EPNPPART.epnpDotaz).length();
			String hex = rsp.substring(Math.min(start, rsp.length()));
			// A short or long answer marks the item invalid but done, so the channel still
			// finishes; Math.min keeps substring from throwing when the answer is shorter than the
			// query.
			if (hex.length() != 2 * f.getSize()) {
				setUnvalid(rsp, false, true);
				return;
			}
			r.lastReadBIN = Long.parseLong(hex, 16);
			if (f.isBitsubset)
				r.realvalue = (r.lastReadBIN >> f.bit) & f.mask;
			else
				r.realvalue = dataMem.getParentBase().visXPort.queue.parseDataType(hex, f.type);
		}
		r.valid = true;
		r.errmessage = null;
		r.done = true;
		dataMem.ElementDone();
	}

	public void setUnvalid(String rsp, boolean errorSUM, boolean done) {
		REAL r = dataMem.getREAL(index);
		r.valid = false;
		// With done false the element is left unfinished and ElementDone is not called, so the
		// channel waits for another answer.
		r.errmessage = errorSUM ? "chyba hesla" : (rsp == null ? "bez odpovedi" : rsp);
		r.done = done;
		if (done) dataMem.ElementDone();
	}

	public static byte[] hexStringToByteArray(String s) {
		// Two hex digits per byte; an odd last character is ignored.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
