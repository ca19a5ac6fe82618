/*
 * Starts one PlcStub in ca5 mode with preset memory and one VisXPort on the twelve-element SCREEN
 * for the whole class, waits until every channel has been read, then checks layout, reads, writes
 * and a screen switch. The writes go to addresses 0020 to 0034, which no read assertion looks at,
 * so the tests pass in any order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs through the program as VisXPort joins it, against the stand-in in ca5 mode. */
public class VisXPortTest {
	static final String SCREEN = String.join("\n",
			"prvek:monitor;x:10;y:20;w:150;h:40;addr:0x0000;type:word.1;decimals:1;min:0;max:100;",
			"prvek:monitor;x:170;y:20;w:150;h:40;addr:0x0000;type:word.1;decimals:1;max:40;",
			"prvek:monitor;x:330;y:20;w:150;h:40;addr:0xFFFF;",
			"prvek:progressbar;x:10;y:70;w:200;h:30;addr:0x0002;type:unsigned word;",
			"prvek:nstate;x:220;y:70;w:40;h:40;addr:0x0004;type:byte;strings:../examples/off.png,../examples/on.png;values:0,1;default:0;",
			"prvek:monitorPOLE;x:10;y:120;w:340;h:140;addr:0x0100;type:byte;count:300;low;",
			"prvek:monitorTEST;x:360;y:120;w:110;h:140;addr:0x0010;count:3;",
			"prvek:monitorTEST;x:480;y:120;w:110;h:140;addr:0x0030;count:3;",
			"prvek:slider;x:10;y:270;w:300;h:50;addr:0x0020;min:0;max:100;",
			"prvek:radiobutton;x:10;y:330;w:300;h:40;addr:0x0022;strings:A,B,C;values:0,1,2;",
			"prvek:spin;x:320;y:270;w:100;h:40;addr:0x0024;strings:+,-;values:1,-1;min:0;max:10;",
			"prvek:textfield;x:320;y:330;w:150;h:40;addr:0x0026;strings:Zapsat;min:-100;max:100;");
	static Harness harness;
	static VisXPort vis;

	@BeforeClass
	public static void start() throws Exception {
		StringBuilder pole = new StringBuilder("0100=");
		// 300 bytes cycling through 0..49 for the monitorPOLE at 0100; the other presets give 500
		// at 0000 (50.0 as word.1), 42 at 0002, 1 at 0004, and 10, 11, 12 at 0010.
		for (int i = 0; i < 300; i++) pole.append(String.format("%02X", i % 50));
		harness = new Harness();
		harness.startPlc("ca5", "0000=01F4", "0002=002A", "0004=01", "0010=000A000B000C", "0024=000A", pole.toString());
		vis = harness.start(SCREEN);
		Harness.waitFor("all channels read", () -> {
			// Ready when no element has a channel in process and the first item of each element is
			// done.
			for (MyBase prvek : vis.listArrayMyBase) if (prvek.dataMem.channelInProcess || !prvek.dataMem.getREAL(0).done) return false;
			return true;
		});
	}

	@AfterClass
	public static void stop() throws Exception {
		harness.close(vis);
	}

	static MyBase prvek(int index) {
		return vis.listArrayMyBase.get(index);
	}

	static void click(Button button) {
		// dispatchEvent delivers the ActionEvent straight to the button's listeners, as if the
		// user had pressed it.
		button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
	}

	@Test
	public void startShowsTheElementsOfTheIniInPlace() {
		String[] kinds = { "MyMonitor", "MyMonitor", "MyMonitor", "MyProgressBar", "MyNState", "MyMonitorPOLE",
				"MyMonitorTEST", "MyMonitorTEST", "MySlider", "MyRadioButton", "MySpin", "MyTextField" };
		assertEquals(kinds.length, vis.listArrayMyBase.size());
		for (int i = 0; i < kinds.length; i++) {
			assertEquals(kinds[i], prvek(i).getClass().getName());
			assertSame(vis.screen, prvek(i).panel.getParent());
		}
		assertEquals(new Rectangle(10, 20, 150, 40), prvek(0).panel.getBounds());
		assertEquals(new Rectangle(10, 270, 300, 50), prvek(8).panel.getBounds());
		assertEquals(new Rectangle(220, 70, 40, 40), prvek(4).panel.getBounds()); // the size of on.png
	}

	@Test
	public void readingShowsWhatThePlcMemoryHolds() {
		MyMonitor monitor = (MyMonitor) prvek(0);
		// 0000 holds 01F4 = 500, which word.1 with decimals:1 shows as 50.0.
		assertEquals("50.0", monitor.monitor.getText());
		assertEquals(new Color(99, 130, 191), monitor.monitor.getForeground());
		// the same command twice in one frame: both elements get the answer, outside min..max it is red
		assertEquals("50.0", ((MyMonitor) prvek(1)).monitor.getText());
		assertEquals(Color.RED, ((MyMonitor) prvek(1)).monitor.getForeground());
		// an error answer (!) leaves the item invalid and the element gray
		assertFalse(prvek(2).dataMem.isDataValid());
		assertEquals(Color.GRAY, ((MyMonitor) prvek(2)).monitor.getForeground());
		assertEquals(42, ((MyProgressBar) prvek(3)).progressbar.getValue());
		MyNState nstate = (MyNState) prvek(4);
		// 0004 holds 1, the second entry in values:0,1, so the second picture is shown.
		assertSame(nstate.images[1], nstate.platno.image);
		MyMonitorPOLE pole = (MyMonitorPOLE) prvek(5);
		for (int i = 0; i < 300; i++) assertEquals(i % 50, pole.graf.dataY[i]);
		MyMonitorTEST test = (MyMonitorTEST) prvek(6);
		assertEquals("10 11 12", test.monitor1.getText() + " " + test.monitor2.getText() + " " + test.monitor3.getText());
		assertTrue(ElementEPNP.IsFw400); // the stand-in answers ReadNetBits as a CA5
	}

	@Test
	public void writingChangesThePlcMemory() {
		// Saves the connection thread's name, to check at the end that the writes did not restart
		// the connection.
		String connection = vis.getSock().nazevVlakna;
		((MySlider) prvek(8)).slider.setValue(60);
		// 60 is 003C as a word.
		harness.waitForWrite("0020=003C");
		click(((MyRadioButton) prvek(9)).poleButton[2]);
		harness.waitForWrite("0022=0002");
		click(((MySpin) prvek(10)).spinButtonPlus); // 10 + 1, clamped to max 10
		harness.waitForWrite("0024=000A");
		MyTextField textfield = (MyTextField) prvek(11);
		textfield.textField.setText("-5");
		click(textfield.textFieldButton);
		// -5 lies inside min:-100..max:100, and as a 16-bit two's-complement word it is FFFB.
		harness.waitForWrite("0026=FFFB");
		click(((MyMonitorTEST) prvek(7)).button);
		// The monitorTEST button writes 1, 2 and 3 to its three words, which lie 2 bytes apart
		// from 0030.
		harness.waitForWrite("0030=0001");
		harness.waitForWrite("0032=0002");
		harness.waitForWrite("0034=0003");
		// the write's answer enables the element again
		Harness.waitFor("textfield enabled", () -> textfield.textFieldButton.isEnabled());
		assertEquals("Zapsat", textfield.textFieldButton.getLabel());
		assertEquals("refreshed without a restart of the connection", connection, vis.getSock().nazevVlakna);
	}

	@Test
	public void radiobuttonWithUrlSwitchesTheScreen() throws Exception {
		Harness own = new Harness();
		own.startPlc("ca5", "0040=0007");
		File page = File.createTempFile("page", ".ini", new File("target"));
		page.deleteOnExit();
		Files.writeString(page.toPath(), "prvek:monitor;x:10;y:10;w:100;h:30;addr:0x0040;\n");
		// The urls entry gives no target for Zde and the page INI's file name for Jinam; that file
		// lies in target/ next to the INI that Harness.start writes.
		VisXPort program = own.start("prvek:radiobutton;x:10;y:10;w:200;h:30;strings:Zde,Jinam;values:0,1;urls:," + page.getName() + ";\n");
		click(((MyRadioButton) program.listArrayMyBase.get(0)).poleButton[1]);
		// The click replaces the whole screen: only the page's single monitor remains, and it
		// reads 7 from 0040 through the same PlcStub.
		assertEquals(1, program.listArrayMyBase.size());
		MyMonitor monitor = (MyMonitor) program.listArrayMyBase.get(0);
		assertSame(program.screen, monitor.panel.getParent());
		Harness.waitFor("the new screen is read", () -> monitor.monitor.getText().equals("7"));
		own.close(program);
	}
}
