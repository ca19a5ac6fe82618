import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.awt.Button;

import org.junit.Test;

/** The radio button follows the PLC's value: the button it leaves looks and acts like the rest. */
public class MyRadioButtonTest {
	static MyRadioButton radio(double value) {
		MyRadioButton radio = new MyRadioButton(null);
		radio.setParams(new ParamParser("addr:0x22;strings:A,B;values:0,1;"));
		radio.initUpdate();
		radio.dataMem.setDataREAL(0, value);
		radio.ProcessData(radio.dataMem);
		return radio;
	}

	@Test
	public void theButtonLeftKeepsAReadableLabel() {
		MyRadioButton radio = radio(0);
		radio.dataMem.setDataREAL(0, 1);
		radio.ProcessData(radio.dataMem);
		// Button 0 is the one the value left when it went from 0 to 1. Its text must not take the
		// background colour.
		assertNotEquals(radio.poleButton[0].getBackground(), radio.poleButton[0].getForeground());
	}

	@Test
	public void aRefusedWriteLeavesEveryButtonDisabled() {
		MyRadioButton radio = radio(0);
		DataMem write = new DataMem(radio.dataMem);
		write.setDataREAL(0, 1);
		// The refusal is the write's own command (address 0x22, 2 bytes, value 0001) answered with
		// ! instead of *.
		write.GetNextElementEPNP().setUnvalid("@00!112200020001", false, true); // the PLC refuses B
		for (Button button : radio.poleButton) assertFalse(button.isEnabled());
	}
}
