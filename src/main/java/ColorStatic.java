import java.awt.Color;

//*********************************************************************
//* staticke barvy prvku: popredi a pozadi
//*********************************************************************
public class ColorStatic {
	Color popredi = Color.BLACK;
	Color pozadi = new Color(238, 238, 238);
}
