/*
 * Starts PlcStub in ca5 or ca4 mode, points VisXPort at it with one monitor on address 0000, and
 * checks how the line detects the controller type, notices a lost connection, and reconnects after
 * RestartTCP.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;

import org.junit.Test;

/** The line to the PLC: CA4 and CA5 detection, and a lost connection. */
public class TcpIpTest {
	static final String MONITOR = "prvek:monitor;x:10;y:10;w:100;h:30;addr:0x0000;\n";

	static MyMonitor waitForValue(VisXPort vis, String text) {
		MyMonitor monitor = (MyMonitor) vis.listArrayMyBase.get(0);
		Harness.waitFor("monitor shows " + text, () -> monitor.monitor.getText().equals(text));
		return monitor;
	}

	@Test
	public void detectsCa5AndCa4WithLogin() throws Exception {
		Harness ca5 = new Harness();
		// In ca5 mode PlcStub answers ReadNetBits (code 18) with an error; the test then expects
		// IsFw400 to be true and no login (code 03) to be sent.
		ca5.startPlc("ca5", "0000=0005");
		VisXPort vis = ca5.start(MONITOR);
		waitForValue(vis, "5");
		assertTrue(ElementEPNP.IsFw400);
		assertFalse(ca5.plcOutput.stream().anyMatch(l -> l.startsWith("login")));
		ca5.close(vis);

		Harness ca4 = new Harness();
		ca4.startPlc("ca4", "0000=0004");
		vis = ca4.start(MONITOR);
		waitForValue(vis, "4");
		assertFalse(ElementEPNP.IsFw400);
		// In ca4 mode ReadNetBits gets a normal answer, IsFw400 stays false, and the login command
		// must reach PlcStub.
		assertTrue(ca4.plcOutput.contains("login 0361646D696E64617400"));
		ca4.close(vis);
	}

	@Test
	public void lostConnectionShowsOdpojenoAndReconnects() throws Exception {
		Harness harness = new Harness();
		harness.startPlc("ca5", "0000=0001");
		VisXPort vis = harness.start(MONITOR);
		MyMonitor monitor = waitForValue(vis, "1");
		assertFalse(vis.odpojeno.isVisible());
		// Killing the PlcStub process drops the connection; the new process binds the same port,
		// which the Harness keeps, and valid data must come back.
		harness.stopPlc();
		Harness.waitFor("ODPOJENO", () -> vis.odpojeno.isVisible());
		harness.startPlc("ca5", "0000=0002");
		waitForValue(vis, "2");
		assertFalse(vis.odpojeno.isVisible());
		assertTrue(monitor.dataMem.isDataValid());
		harness.close(vis);
	}

	@Test
	public void closingWhileTheConnectedLoopReadsLeavesTheThreadAlive() throws Exception {
		Harness harness = new Harness();
		harness.startPlc("ca5", "0000=0003");
		VisXPort vis = harness.start(MONITOR);
		// A one-element array, so the println override can set the flag from inside the anonymous
		// class.
		boolean[] closed = { false };
		PrintStream out = System.out;
		System.setOut(new PrintStream(out, true) {
			@Override
			public void println(String line) {
				super.println(line);
				// as if RestartTCP ran on another thread once the connected loop has seen an answer come
				if (!closed[0] && line.endsWith(": test02")) {
					vis.RestartTCP();
					closed[0] = true;
				}
			}
		});
		try {
			Harness.waitFor("closed while reading", () -> closed[0]);
			Harness.waitFor("connected again", vis::isConnected);
		} finally {
			System.setOut(out);
		}
		harness.close(vis);
	}
}
