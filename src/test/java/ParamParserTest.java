/*
 * Checks how ParamParser reads hex numbers, %% escapes, bare flags, and numbers it cannot parse.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParamParserTest {
	/**
	 * 0x1F is 31 and x10 is 16; %%colon and %%semicolon become : and ;, and low is a flag with no
	 * value.
	 */
	ParamParser pp = new ParamParser("addr:0x1F;bit:x10;neg:0xFFFF;urls:a%%colonb%%semicolonc;bad:12a;low;");

	@Test
	public void hexValues() {
		assertEquals(31, pp.getValue("addr", 0));
		assertEquals(16, pp.getValue("bit", 0));
		assertEquals(-1, pp.getValue("neg", (short) 0)); // short: the hex wraps to the type
	}

	@Test
	public void saveStringsAndFlags() {
		assertEquals("a:b;c", pp.getString("urls"));
		assertTrue(pp.isParamExists("low"));
		assertEquals("", pp.getString("low"));
	}

	@Test
	public void badNumberGivesTheDefault() {
		assertEquals(7, pp.getValue("bad", 7));
	}
}
