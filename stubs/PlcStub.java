// PlcStub: a plain stand-in for the PLC (a CA4 or CA5 controller), a device that is not rebuilt here.
// It serves 64 KiB of memory on loopback and answers the EPNP lines that VisXPort sends.
//   java stubs/PlcStub.java PORT [ca5|ca4] [AAAA=HEX ...]
// AAAA=HEX presets the bytes HEX at the hex address AAAA. Every write is printed as "write AAAA=HEX", a login as "login ...".
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlcStub {
	static final byte[] KEY = "VisXPort".getBytes();
	static final byte[] mem = new byte[65536];
	static boolean ca5 = true;

	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 5, InetAddress.getLoopbackAddress());
		for (int i = 1; i < args.length; i++) {
			if (args[i].equals("ca4") || args[i].equals("ca5")) ca5 = args[i].equals("ca5");
			else store(Integer.parseInt(args[i].split("=")[0], 16), args[i].split("=")[1]);
		}
		System.out.println("PlcStub " + (ca5 ? "ca5" : "ca4") + " listening on port " + args[0]);
		for (;;) {
			Socket s = server.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	static void store(int addr, String hex) {
		for (int j = 0; j < hex.length() / 2; j++) mem[addr + j] = (byte) Integer.parseInt(hex.substring(2 * j, 2 * j + 2), 16);
	}

	// one connection: CR-ended coded lines in, one coded answer line for each line with commands
	static void serve(Socket s) {
		try (s) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			StringBuilder line = new StringBuilder();
			for (int c; (c = in.read()) != -1;) {
				if (c != 13) {
					line.append((char) c);
					continue;
				}
				String answer = answer(code(line.toString(), -1));
				line.setLength(0);
				if (answer != null) {
					out.write((code(answer, 1) + '\r').getBytes());
					out.flush();
				}
			}
		} catch (IOException e) {
			System.out.println("connection closed: " + e.getMessage());
		}
	}

	// the line coding: printable bytes shifted by the key bytes modulo 95, sign 1 codes, -1 decodes
	static String code(String s, int sign) {
		StringBuilder sb = new StringBuilder();
		int k = 0;
		for (char c : s.toCharArray()) {
			if (c < 0x20 || c > 0x7E) sb.append(c);
			else sb.append((char) (0x20 + ((c - 0x20 + sign * KEY[k++ % KEY.length]) % 95 + 95) % 95));
		}
		return sb.toString();
	}

	static String sum(String s) {
		int sum = 0;
		for (char c : s.toCharArray()) sum += c;
		return String.format("#%02X", sum & 255);
	}

	static synchronized String answer(String line) {
		int h = line.lastIndexOf('#');
		if (h < 0 || !line.substring(h).equals(sum(line.substring(0, h)))) return null;
		Matcher m = Pattern.compile("(@[0-9A-F]{2})?\\*([0-9A-F]+)").matcher(line.substring(0, h));
		String out = "";
		while (m.find()) {
			String plc = m.group(1) == null ? "" : m.group(1);
			out += plc + reply(m.group(2));
		}
		return out.isEmpty() ? null : out + sum(out);
	}

	static String reply(String cmd) {
		String kod = cmd.substring(0, Math.min(2, cmd.length()));
		if (kod.equals("10") || kod.equals("11")) {
			try {
				int addr = Integer.parseInt(cmd.substring(2, 6), 16);
				int n = Integer.parseInt(cmd.substring(6, 8), 16);
				if (addr + n > mem.length) return "!" + cmd;
				if (kod.equals("11")) {
					store(addr, cmd.substring(8, 8 + 2 * n));
					System.out.println("write " + cmd.substring(2, 6) + "=" + cmd.substring(8, 8 + 2 * n));
					return "*" + cmd;
				}
				String hex = "";
				for (int j = 0; j < n; j++) hex += String.format("%02X", mem[addr + j]);
				return "*" + cmd + hex;
			} catch (RuntimeException e) {
				return "!" + cmd;
			}
		}
		if (kod.equals("18")) return ca5 ? "!1866" : "*" + cmd + "00"; // ReadNetBits
		if (kod.equals("40")) return "!" + cmd + "00"; // ReadRamByte
		if (kod.equals("03")) { // login
			System.out.println("login " + cmd);
			return "*" + cmd;
		}
		return "!" + cmd;
	}
}
