/*
 * Checks how Tool picks one item from a comma-separated list, and its slider tick steps.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToolTest {
	@Test
	public void getStringIndex() {
		assertEquals("b", Tool.GetStringIndex(1, "a,b,c"));
		// An index past the last item gives an empty string, with or without a trailing comma.
		assertEquals("", Tool.GetStringIndex(2, "a,b"));
		assertEquals("", Tool.GetStringIndex(2, "a,b,"));
	}

	@Test
	public void sliderSteps() {
		assertEquals(10, Tool.GetSliderMajorStep(300, 0, 100));
		assertEquals(2, Tool.GetSliderMinorStep(300, 0, 100));
		assertEquals(0, Tool.GetSliderMajorStep(20, 0, 100)); // no room for a tick
	}
}
