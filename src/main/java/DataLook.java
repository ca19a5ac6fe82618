//*********************************************************************
//* vzhled prvku, priznaky z INI
//*********************************************************************
public class DataLook {
	boolean isVertical = false; // svisle
	boolean printNoBorder = false; // bez ramecku
	boolean printNoValue = false; // bez hodnoty, znacek
	boolean isScaleReverse = false; // obracena stupnice
}
