/*
 * Checks the EPNP command strings that a channel builds from its INI line, and how a bit field is
 * cut out of a read answer and merged back into a write.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ElementEPNPTest {
	static DataMem channel(String line) {
		MyMonitor monitor = new MyMonitor(null);
		monitor.setParams(new ParamParser(line));
		return monitor.dataMem;
	}

	static String write(DataMem channel, double value) {
		DataMem dm = new DataMem(channel);
		dm.setDataREAL(0, value);
		return dm.GetNextElementEPNP().GetEPNP(ElementEPNP.EPNPPART.epnpAll);
	}

	@Test
	public void commandStrings() {
		// A long is 4 bytes, so the first item reads 04 bytes at 0123 and the second reads at
		// 0127, since 0x0123 + 4 = 0x0127.
		DataMem dm = channel("plc:0x1F;addr:0x0123;type:long;count:2;");
		ElementEPNP first = dm.GetNextElementEPNP();
		assertEquals("@1F*10012304", first.GetEPNP(ElementEPNP.EPNPPART.epnpAll));
		assertEquals("@1F", first.GetEPNP(ElementEPNP.EPNPPART.epnpPLC));
		assertEquals("10012704", dm.GetNextElementEPNP().GetEPNP(ElementEPNP.EPNPPART.epnpDotaz));
		// -2 as a 16-bit word is FFFE; word.1 writes ten times the value, so 12.5 becomes 125 =
		// 007D; float writes the IEEE 754 single 41460000 for 12.375.
		assertEquals("@01*11001002FFFE", write(channel("addr:0x10;"), -2));
		assertEquals("@01*11001002007D", write(channel("addr:0x10;type:word.1;"), 12.5));
		assertEquals("@01*110010020B7C", write(channel("addr:0x10;type:temperature;"), 20.8));
		assertEquals("@01*1100100441460000", write(channel("addr:0x10;type:float;"), 12.375));
	}

	@Test
	public void bitFieldIsReadOutOfAndMergedIntoTheValue() {
		DataMem dm = channel("addr:0x40;type:unsigned word;bit:4;bits:4;");
		// The answer holds 00A5; bits 4..7 give (0xA5 >> 4) & 0xF = 10, and writing 3 replaces
		// only those bits, which gives 0x35.
		dm.GetNextElementEPNP().setValid("@01*1000400200A5");
		assertTrue(dm.isDataValid());
		assertEquals(10, dm.getDataREAL(0), 0);
		assertEquals("@01*110040020035", write(dm, 3));
	}
}
