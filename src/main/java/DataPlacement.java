/*
 * Holds an element's position and size; MyBase fills x, y, w and h from its INI line and uses them
 * for the panel bounds and the overall screen size.
 */
import java.awt.Dimension;

//*********************************************************************
//* umisteni a velikost prvku na obrazovce
//*********************************************************************
public class DataPlacement {
	int x, y, w, h;

	public void setDimension(int w, int h) {
		this.w = w;
		this.h = h;
	}

	public Dimension getDimension() {
		// A new Dimension is built on each call, so a caller that changes it does not move or
		// resize the element.
		return new Dimension(w, h);
	}
}
