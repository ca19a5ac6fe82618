import java.util.Locale;

//*********************************************************************
//* prevod hodnoty na text a zpet, s poctem desetinnych mist
//*********************************************************************
public class DataFormatPrint {
	int decimals = 0;
	private double real;

	public String RealNaText(double real) {
		return String.format(Locale.ROOT, "%." + decimals + "f", real);
	}

	// prevede text na cislo, false pokud to nejde (hlaseni chyby si dela volajici, zobrazitChybu je vzdy false)
	public boolean TextNaReal(String text, boolean zobrazitChybu) {
		try {
			real = Double.parseDouble(text.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public double getReal() {
		return real;
	}
}
