/*
 * Checks SystemQueue's decoding of answer data by type, its splitting of a run of answers, and its
 * checksum test.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SystemQueueTest {
	SystemQueue queue = new SystemQueue(null, 1);

	@Test
	public void parseDataTypeOfEachType() {
		assertEquals(-2, queue.parseDataType("FFFE", "word"), 0);
		assertEquals(65534, queue.parseDataType("FFFE", "unsigned word"), 0);
		assertEquals(50.0, queue.parseDataType("01F4", "word.1"), 1e-9);
		assertEquals(-1, queue.parseDataType("FF", "byte"), 0);
		// FFFE7960 is 4294867296 as an unsigned number; as a signed 32-bit long it is -100000.
		assertEquals(-100000, queue.parseDataType("FFFE7960", "long"), 0);
		assertEquals(12.375, queue.parseDataType("41460000", "float"), 0);
		assertEquals(20.8, queue.parseDataType("0B7C", "temperature"), 1e-9);
		assertEquals(0, queue.parseDataType("01F4", "byte"), 0); // wrong length
	}

	@Test
	public void fillInAddressationSplitsTheAnswers() {
		assertEquals("@01*10000002002A:@1F!10FFFF02:*1601", queue.fillInAddressation("@01*10000002002A@1F!10FFFF02*1601"));
	}

	@Test
	public void validateIncomingDataChecksTheSum() {
		// The checksum is the sum of the characters before #, mod 256: for *18016400 the sum is
		// 446, and 446 & 255 = 190 = BE, so BF or a missing # gives 0.
		assertEquals(1, queue.validateIncomingData("*18016400#BE"));
		assertEquals(0, queue.validateIncomingData("*18016400#BF"));
		assertEquals(0, queue.validateIncomingData("*18016400"));
	}
}
