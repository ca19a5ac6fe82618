/*
 * Runs PlcStub as a child Java process on a free loopback port, collects the lines it prints, and
 * starts VisXPort on a temporary INI aimed at that port; the tests start PlcStub first and use
 * waitFor to poll for the effects.
 */
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Test helper: the PLC stand-in from stubs/ on a free loopback port, and VisXPort started on an INI of the test's own. */
class Harness {
	final int port;
	Process plc;
	/**
	 * Copy-on-write because the reader thread appends while the test thread searches the list.
	 */
	final List<String> plcOutput = new CopyOnWriteArrayList<>(); // "write AAAA=HEX", "login ..."

	Harness() throws Exception {
		// Port 0 lets the system pick a free port; the socket closes at once so PlcStub can bind
		// it, and the same port is reused after stopPlc and startPlc.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
	}

	void startPlc(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "stubs/PlcStub.java", "" + port));
		cmd.addAll(Arrays.asList(args));
		plc = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(plc.getInputStream()));
		Thread reader = new Thread(() -> out.lines().forEach(plcOutput::add));
		// Daemon, so the reader never keeps the test JVM running.
		reader.setDaemon(true);
		reader.start();
		// PlcStub prints its listening line only after it has bound the port, so VisXPort can
		// connect from this point on.
		waitFor("the stand-in listens", () -> plcOutput.stream().anyMatch(l -> l.contains("listening")));
	}

	void stopPlc() throws Exception {
		plc.destroy();
		plc.waitFor();
		// Cleared so that a later waitForWrite cannot match a write made before the restart.
		plcOutput.clear();
	}

	/** the settings line points at the stand-in, then the test's element lines; the INI lies in target/ */
	VisXPort start(String elements) throws Exception {
		File ini = File.createTempFile("visxport", ".ini", new File("target"));
		ini.deleteOnExit();
		Files.writeString(ini.toPath(), "ip:127.0.0.1;port:" + port + ";refresh:1;\n" + elements);
		return new VisXPort(ini.toURI().toURL());
	}

	static void stop(VisXPort vis) {
		vis.queue.timer.cancel();
		vis.tcpIp.closeConnection(false);
		vis.dispose();
	}

	void close(VisXPort vis) throws Exception {
		stop(vis);
		if (plc != null) stopPlc();
	}

	void waitForWrite(String write) {
		waitFor(write, () -> plcOutput.contains("write " + write));
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// Polls every 50 ms for up to 30 seconds, then fails the test and names what it was
		// waiting for.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for: " + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
