import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

/**
 * storage static tools 
 */
public class Tool {


/**
 * 
 * Maximum of signed, unsigned types
 */
public static long Max(int typelen)
{
if (typelen == -1) return 2;
// This is 2 to the power typelen, e.g. 256 for 8; from 63 upward the cast saturates at
// Long.MAX_VALUE.
return (long) ( Math.pow( 2, typelen ) );
}

public static int MaxSigned(int typelen)
{
                        if (typelen == -1) return 1;
                        // Typelen 8 gives 127 here and -128 in MinSigned; -1 is a special case
                        // returning 1 and 0.
                        return (int)( ( Math.pow( 2, typelen ) / 2 ) - 1 );
}

public static int MinSigned(int typelen)
{
                        if (typelen == -1) return 0;
return (int) -( Math.pow( 2, typelen ) / 2 );
}

public static int MinInt()   // integer
{ return MinSigned( 32 ); }
public static int MaxInt()
{ return MaxSigned( 32 ); }





/**
 * 
 * get number from string "0,1,2,...2,3,1,"  
 */
public static String  GetStringIndex( int num, String param )
// vrati prenesenou string z paramu s cislem poradi prvku (Od 0) param="0,1,2,...2,3,1,"
{
int lastindex = -1;
int index = -1;
String test = "";

// Element num is 0-based. "5,7,9," gives "7" for 1, "" for 3 after the trailing comma, and "" for
// any missing element.
for ( int i = 0; i <= num; i++ ) {
lastindex = index + 1;
if ((index = param.indexOf( ",",lastindex )) != -1 ) continue;
 else if ( i != num ) return test;  // prvek s pozadovanym indexem neexistuje
}
if( index == -1 ) test = param.substring ( lastindex );
 else test = param.substring ( lastindex, index );
return test;
}

/**
 * 
 *  get number from string "0,1,2,...2,3,0," -> test i=2 index of ','
 */
public static boolean  GetBooleanIndex( int num, String param )
// vrati prenesenou string z paramu s cislem poradi prvku (Od 0) param="0,1,2,...2,3,1,"
{return GetParamIndex(num, param) > 0;}

/**
 * 
 *  get number from string "0,1,2,...2,3,0," -> test i=2 index of ','
 */
public static int  GetParamIndex( int num, String param )
// vrati prenesenou string z paramu s cislem poradi prvku (Od 0) param="0,1,2,...2,3,1,"
{
String vystup;

vystup = GetStringIndex( num, param );
// A missing or empty element gives -1, so GetBooleanIndex returns false; non-numeric text throws
// NumberFormatException.
if( vystup.isEmpty( ) ) return -1;
return Integer.parseInt( vystup );
}


/**
 * 
 * Return max font size for the place in basic font
 */
public static Font GetMaxFont( String fontname, int fontstyle, Component component, String text, Dimension place ) {
int velikost = 12;  // vychozi zkusebni fontsize
Font font;
FontMetrics fm;
Dimension dimension = new Dimension( place );
// Reserves 1% of height and 8% of width, rounded down: 200x50 becomes 184x50. Sizes are tried from
// 13 upward and the last that fits is returned, never below 12.
dimension.height -= (dimension.height * 1 / 100);
dimension.width -= (dimension.width * 8 / 100);
for( ;; ) {
velikost++;
font = new Font( fontname, fontstyle, velikost );
fm = component.getFontMetrics( font );
if( (fm.stringWidth( text ) < dimension.width) &&
   (fm.getAscent() + fm.getDescent() < dimension.height) ) continue;
return new Font( fontname, fontstyle, velikost - 1 );
    }
}



public static int GetSliderMajorStep( int width, int min, int max )
  {int delka = 30;
   int ticks = (width/delka); // pocet ticku
   int range = (max - min); // pocet jednotek  16bituint = 65535
   int vzorek = 0;
  if (ticks == 0) return 0;
  // hledam nejvetsi pocet ticku, kterym je rozsah delitelny
  do { vzorek = range%ticks; ticks--; } while (vzorek != 0);
  return (range/(++ticks));
}

public static int GetSliderMinorStep( int width, int min, int max )
{
	int major = GetSliderMajorStep( width, min, max );   // hledam major a z nej usuzuji minor...
	// Scales width to the pixels of one major step, then fits 5 px ticks there: width 300 over
	// 0..100 gives major 10, 30 px and minor 2.
	width = width*major/(max - min);
	max = min + major;

	int delka = 5;
	int ticks = (width / delka); // pocet ticku
	int range = (max - min); // pocet jednotek  16bituint = 65535
	int vzorek = 0;
	if( ticks == 0 ) return 0;
	do {
		vzorek = range % ticks;
		ticks--;
	} while( vzorek != 0 );
	return (range / (++ticks));
}

}
