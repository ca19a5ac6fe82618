/*
 * Picks the font for an element's text: a fixed font from name, style and size, or, when the size
 * is zero, the largest font Tool finds that fits the text into the given place.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;

//*********************************************************************
//* font prvku, velikost 0 = nejvetsi, ktery se vejde do mista
//*********************************************************************
public class DataFont {
	String fontName = "Dialog";
	int fontSize = 0;
	int fontStyle = Font.PLAIN;
	int labelAligment = Label.CENTER;

	public Font GetFont(Component component, String text, Dimension place) {
		// Zero is the default, so an element whose INI line has no fontsize is always fitted;
		// fontSize 12 skips the fitting and gives a 12-point font.
		if (fontSize == 0)
			return Tool.GetMaxFont(fontName, fontStyle, component, text, place);
		return new Font(fontName, fontStyle, fontSize);
	}
}
