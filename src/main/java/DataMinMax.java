//*********************************************************************
//* meze hodnoty, zapnute jen kdyz jsou zadane v INI
//*********************************************************************
public class DataMinMax {
	private double min = Tool.MinInt();
	private double max = Tool.MaxInt();
	private boolean enable = false;

	// vychozi meze prvku, nezapina kontrolu
	public void init(double min, double max) {
		this.min = min;
		this.max = max;
	}

	// meze z INI, zapne kontrolu
	public void set(double min, double max) {
		init(min, max);
		enable = true;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public boolean isEnable() {
		return enable;
	}
}
