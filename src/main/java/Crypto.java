//*********************************************************************
//* kodovani linky: tisknutelny znak (0x20..0x7E) + dalsi bajt klice
//* "VisXPort" modulo 95, ostatni znaky beze zmeny, CR zacina klic znovu
//*********************************************************************
public class Crypto {
	private static final byte[] KLIC = "VisXPort".getBytes();
	private static int indexOut = 0;

	public static synchronized byte CodeByte(byte b) {
		if (b == 13) indexOut = 0;
		if (b < 0x20 || b > 0x7E) return b;
		return (byte) (0x20 + (b - 0x20 + KLIC[indexOut++ % KLIC.length]) % 95);
	}

	public static synchronized void CryptOutReset() {
		indexOut = 0;
	}

	// dekoduje jeden prijaty radek
	public static String DecodeString(String s) {
		StringBuilder sb = new StringBuilder();
		int index = 0;
		for (char c : s.toCharArray()) {
			if (c == 13) index = 0;
			if (c < 0x20 || c > 0x7E) sb.append(c);
			else sb.append((char) (0x20 + (c - 0x20 - KLIC[index++ % KLIC.length] % 95 + 95) % 95));
		}
		return sb.toString();
	}
}
