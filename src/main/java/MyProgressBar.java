/*
 * Shows element 0 of each read as a Swing progress bar whose range comes from dataMinMax. That
 * range is 0 to 100 unless configured otherwise, and initUpdate applies it in place of the
 * constructor's 0 to 50. The value is truncated to int. Its text from dataFormatPrint is replaced
 * only when it changes, and each change refits the font, while the value drives the color.
 * initUpdate also applies the orientation, value text and border flags from dataLook.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class MyProgressBar extends MyBase
{
	
    JProgressBar progressbar;

    private static String baseName = "progressbar";
    public static MyProgressBar getNewObjectByName(String prvek,VisXPort visXPort)
    {
        if(prvek.equals(MyProgressBar.baseName)) return new MyProgressBar(visXPort);
        else  return null;
    }
	
    public MyProgressBar(VisXPort visxport)
    {
        super(visxport);
        this.prvekEnableControl = true;
        progressbar = new JProgressBar(0,50);
        
        colorStatic.pozadi = new Color(238,238,238);
        colorStatic.popredi = new Color(163,184,204);
        dataFont.fontName = "Dialog";
        dataFont.fontSize = 12;
        dataFont.fontStyle = Font.BOLD;
        this.dataMinMax.init(0.0, 100.0);
    }
	
    @Override
    void AddComponentsToPanel(JPanel panel)
    {
        panel.add(this.progressbar);
    }


    @Override
    void RegisterMyListeners()
    {

    }

    @Override
    void initUpdate()
    {        
        // The casts truncate; for example, a minimum of 0.5 becomes 0.
        this.progressbar.setMinimum((int)this.dataMinMax.getMin());
        this.progressbar.setMaximum((int)this.dataMinMax.getMax());        
        int orientation = JProgressBar.HORIZONTAL;
        if(this.dataLook.isVertical) orientation = JProgressBar.VERTICAL;

        this.progressbar.setOrientation(orientation);
        this.progressbar.setStringPainted( ! this.dataLook.printNoValue);
        this.progressbar.setBorderPainted( ! this.dataLook.printNoBorder);
    }

    @Override
    void setColorBackround(Color colorBackground)
    {
        this.progressbar.setBackground(colorBackground);
    }

    @Override
    void setColorForegroung(Color colorForeground)
    {
        this.progressbar.setForeground(colorForeground);
    }

    @Override
    void setEnabled(boolean b)
    {
        this.progressbar.setEnabled(b);
        // The disabled flag is set before UpdateColor so the color reflects the new state.
        this.prvekIsDisable = ! b;
        this.UpdateColor();        
    }

    @Override
    void updateFont()
    {
        Dimension dim = new Dimension( this.dataPlacement.getDimension());
        // For a vertical bar, width and height are swapped, so the font is fitted as if the bar
        // lay horizontally.
        if(dataLook.isVertical)
        {
            dim.height = this.dataPlacement.getDimension().width;
            dim.width = this.dataPlacement.getDimension().height;
        }
        // getString() returns the current text, so this must run after setString for the font to
        // match the new value.
        Font font = dataFont.GetFont(progressbar,progressbar.getString(),dim);

        progressbar.setFont(font);
    }
    
    public void ReInit()
    {
        // Clearing the string makes the next non-empty value count as a change, so the font is
        // refitted.
        progressbar.setString("");
    }
    
    private void SetTextAccFont(String newtext)
    {
        String text = this.progressbar.getString();
        System.out.println("--------------------------------------------------------------------------------------");
        System.out.println(String.format("stavajici >%s<",text));
        System.out.println(String.format("novy >%s<",newtext));
        System.out.println("--------------------------------------------------------------------------------------");
        // Current and new text are printed on every call. Null is skipped, and only changed text
        // sets the string and refits the font.
        if(newtext == null) return;
        if(text == null || (newtext.compareTo(text) != 0) )
        {
            this.progressbar.setString(newtext);
            this.updateFont();
        }
    }

    @Override
    void setVisible(boolean b)
    {
        this.progressbar.setVisible(b);
    }

    @Override
    public String getNameWithID()
    {
        return String.format("%s(%d)",MyProgressBar.baseName,this.mujID);
    }


    @Override
    protected void fillDataREAD(int kanal,DataMem dm)
    {
        double value = dm.getDataREAL(0);
        // Example: 42.9 sets the bar to 42, while the text is formatted from the untruncated
        // value.
        this.progressbar.setValue((int)value);
        String string = this.dataFormatPrint.RealNaText(value);
        SetTextAccFont(string);
        UpdateColor(value);
    }

    @Override
    protected boolean fillDataWRITE(int kanal,DataMem dm){return true;}

    @Override
    protected void fillDoEvent(int event){}
}
