/*
 * Main window: reads the main INI, builds the screen of elements, starts the request queue and the
 * TCP link to the PLC. The first INI line without a prvek key holds the settings (ip, port,
 * refresh, showipmode); every line with prvek becomes an element made by the first factory that
 * knows its name. The queue and TCP classes reach back here for the socket, the checksum, the
 * element list and the ODPOJENO label. A new INI can replace the whole screen at run time, with
 * relative paths resolved against the last loaded INI.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

//*********************************************************************
//* VisXPort: obrazovka prvku z hlavniho INI, spojena s PLC pres TCP
//* java VisXPort main.ini
//*********************************************************************
public class VisXPort extends JFrame {
	SystemQueue queue;
	ListArrayMyBase listArrayMyBase = new ListArrayMyBase();
	TcpIp tcpIp;
	int showipmode;
	URL mainINI; // URL nacteneho INI, vuci nemu se pocitaji relativni cesty
	JPanel screen = new JPanel(null);
	Label odpojeno = new Label("ODPOJENO");

	public static void main(String[] args) throws IOException {
		// The single argument is a file path turned into a file URL, so relative paths in the INI
		// resolve against its folder.
		new VisXPort(new File(args[0]).toURI().toURL());
	}

	public VisXPort(URL url) throws IOException {
		super("VisXPort");
		mainINI = url;
		List<ParamParser> radky = readINI(url);
		// nastaveni je prvni radek bez prvku
		ParamParser nastaveni = new ParamParser("");
		for (ParamParser pp : radky) {
			if (!pp.isParamExists("prvek")) {
				nastaveni = pp;
				break;
			}
		}
		showipmode = MyBase.getParam(nastaveni, "showipmode", 0);
		// refresh defaults to 5 when the settings line lacks it.
		queue = new SystemQueue(this, MyBase.getParam(nastaveni, "refresh", 5));
		odpojeno.setForeground(Color.RED);
		odpojeno.setFont(new Font("Dialog", Font.BOLD, 24));
		odpojeno.setBounds(0, 0, 200, 40);
		odpojeno.setVisible(false);
		// The screen uses absolute positions, since it is created with a null layout.
		getContentPane().add(screen);
		showScreen(radky);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setVisible(true);
		// The connection is made only after the window is shown and the elements exist, and the
		// queue is started before the TCP thread.
		tcpIp = new TcpIp(InetAddress.getByName(nastaveni.getString("ip")), MyBase.getParam(nastaveni, "port", 0), this);
		queue.Start();
		tcpIp.start();
	}

	//----------------------------------------------------------------
	// radky INI, prazdne se preskoci
	//----------------------------------------------------------------
	private static List<ParamParser> readINI(URL url) throws IOException {
		List<ParamParser> radky = new ArrayList<ParamParser>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
			String radek;
			while ((radek = br.readLine()) != null) {
				// Lines are trimmed before parsing, so lines of only spaces are skipped too.
				if (!radek.trim().isEmpty()) radky.add(new ParamParser(radek.trim()));
			}
		}
		return radky;
	}

	//----------------------------------------------------------------
	// prvky radku INI nahradi obrazovku a listArrayMyBase
	//----------------------------------------------------------------
	private void showScreen(List<ParamParser> radky) {
		// A new list is filled and swapped in at the end, so the queue keeps walking the old list
		// while the screen is rebuilt.
		ListArrayMyBase list = new ListArrayMyBase();
		Dimension velikost = new Dimension(200, 40);
		screen.removeAll();
		// The disconnected label is put back first on every rebuild, since removeAll also removes
		// it.
		screen.add(odpojeno);
		for (ParamParser pp : radky) {
			if (!pp.isParamExists("prvek")) continue;
			String nazev = pp.getString("prvek");
			// Factories are tried in this order and the first non-null result wins; an unknown
			// name is logged and skipped.
			MyBase prvek = MyMonitor.getNewObjectByName(nazev, this);
			if (prvek == null) prvek = MyMonitorPOLE.getNewObjectByName(nazev, this);
			if (prvek == null) prvek = MyMonitorTEST.getNewObjectByName(nazev, this);
			if (prvek == null) prvek = MyNState.getNewObjectByName(nazev, this);
			if (prvek == null) prvek = MyProgressBar.getNewObjectByName(nazev, this);
			if (prvek == null) prvek = MyRadioButton.getNewObjectByName(nazev, this);
			if (prvek == null) prvek = MySlider.getNewObjectByName(nazev, this);
			if (prvek == null) prvek = MySpin.getNewObjectByName(nazev, this);
			if (prvek == null) prvek = MyTextField.getNewObjectByName(nazev, this);
			if (prvek == null) {
				PrintERROR("neznamy prvek:" + nazev);
				continue;
			}
			prvek.setParams(pp);
			prvek.AddMyBaseToPanel(screen);
			list.add(prvek);
			// The screen grows to the furthest right and bottom edge, never below 200 x 40; an
			// element at x 300 with w 100 makes it at least 400 wide.
			velikost.width = Math.max(velikost.width, prvek.dataPlacement.x + prvek.dataPlacement.w);
			velikost.height = Math.max(velikost.height, prvek.dataPlacement.y + prvek.dataPlacement.h);
		}
		listArrayMyBase = list;
		screen.setPreferredSize(velikost);
		pack();
		screen.repaint();
	}

	public void reloadMainINI(String url) {
		URL novy = getAbsUrl(url);
		try {
			List<ParamParser> radky = readINI(novy);
			// mainINI changes only after the new INI has been read, so a failed load keeps the old
			// base and screen.
			mainINI = novy;
			showScreen(radky);
		} catch (IOException e) {
			PrintERROR("nelze nacist INI " + novy + ": " + e);
		}
	}

	public URL getAbsUrl(String path) {
		try {
			// Resolves against the current INI: base file:/a/main.ini and "sub.ini" give
			// file:/a/sub.ini.
			return new URL(mainINI, path);
		} catch (MalformedURLException e) {
			PrintERROR("chybna cesta:" + path);
			return null;
		}
	}

	//----------------------------------------------------------------
	// spojeni s PLC
	//----------------------------------------------------------------
	public TcpIp.MySock getSock() {
		return tcpIp.mySock;
	}

	public boolean isConnected() {
		return tcpIp.isConnected();
	}

	public void RestartTCP() {
		tcpIp.closeConnection(true);
	}

	public int getsumfromstring(String s) {
		return queue.checksum(s);
	}

	public String getsumstring(int sum) {
		// Checksum as "#" and two hex digits: 58 gives "#3A".
		return String.format("#%02X", sum);
	}

	public void ShowDISCONNECTED(boolean b) {
		odpojeno.setVisible(b);
	}

	//----------------------------------------------------------------
	// vypisy
	//----------------------------------------------------------------
	public static String printTime() {
		// Time of day with milliseconds, put before log lines.
		return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
	}

	public static void Print(String msg) {
		System.out.println(msg);
	}

	public static void PrintTM(String msg) {
		System.out.println(printTime() + " " + msg);
	}

	public static void PrintERROR(String msg) {
		System.err.println(printTime() + " ERROR: " + msg);
	}
}
