/*
 * Checks that MyTextField.fillDataWRITE refuses a value outside min..max, an empty field, and a
 * bit field before any read, and which message, if any, it shows for each.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

/** The textfield's refusals: nothing is written, and the user is told why. */
public class MyTextFieldTest {
	static MyTextField textfield(String line, String text) {
		MyTextField textfield = new MyTextField(null);
		textfield.setParams(new ParamParser(line));
		textfield.textField.setText(text);
		return textfield;
	}

	/** fillDataWRITE on a thread of its own; returns the message it showed (closed here), or null */
	static String refusal(MyTextField textfield) throws Exception {
		// fillDataWRITE runs on its own thread because its message dialog blocks the caller until
		// the dialog is closed, and this thread watches for that dialog.
		FutureTask<Boolean> write = new FutureTask<>(() -> textfield.fillDataWRITE(0, new DataMem(textfield.dataMem)));
		new Thread(write).start();
		String message = null;
		long end = System.currentTimeMillis() + 10000;
		while (!write.isDone() && System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					// The JOptionPane is the first component of the dialog's content pane;
					// disposing the dialog lets fillDataWRITE return.
					message = (String) ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
					w.dispose();
				}
			}
			Thread.sleep(50);
		}
		// Each case must return false, which means nothing is written.
		assertFalse(write.get(1, TimeUnit.SECONDS));
		return message;
	}

	@Test
	public void outOfRange() throws Exception {
		assertTrue(refusal(textfield("addr:0x10;min:-10;max:10;", "11")).startsWith("Překročeny povolené meze"));
	}

	@Test
	public void emptyField() throws Exception {
		// An empty field is refused without any dialog, so no message is caught.
		assertNull(refusal(textfield("addr:0x10;", "")));
	}

	@Test
	public void bitFieldBeforeTheFirstRead() throws Exception {
		assertEquals("Nelze provést, zatím nedošlo k vyčtení hodnoty z automatu", refusal(textfield("addr:0x10;bit:2;", "1")));
	}
}
