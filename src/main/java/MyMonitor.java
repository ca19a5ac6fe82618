/*
 * Shows one read value as centered text in an AWT Label held by a panel that can draw a one-pixel
 * frame around it. fillDataREAD takes element 0 of the DataMem and formats it through
 * dataFormatPrint. It replaces the label text only when the text differs, then refits the font and
 * recolors by value. initUpdate shows "no data" until the first read, and writes change nothing
 * and report true.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

import javax.swing.JPanel;

public class MyMonitor extends MyBase
{
    
    /**
     * Frame panel. While dataLook.printNoBorder is false, a 1-pixel inset keeps the label off the
     * outline that paint draws on the outermost pixels; otherwise both the inset and the outline
     * are dropped.
     */
    class RamovaciPanel extends Panel
    {
        private static final int OKRAJ = 1;
		@Override
		public Insets getInsets() 
		{
			int okraj = !dataLook.printNoBorder  ? OKRAJ : 0;
			return new Insets(okraj, okraj, okraj, okraj);
		}
		@Override
		public void paint(Graphics g)
		{
			if(!dataLook.printNoBorder)
			{
                Dimension d = getSize();                
                // The outline uses the label's foreground, so setColorForegroung also recolors the
                // frame on the next repaint.
                g.setColor(monitor.getForeground());
                g.drawRect(0, 0, d.width - 1, d.height - 1);
			}
		}
    }
    RamovaciPanel border;
    Label monitor;

    private static String baseName = "monitor";
    public static MyMonitor getNewObjectByName(String prvek,VisXPort visXPort)
    {
        // Creates an instance only for the exact name "monitor"; any other name gives null.
        if(prvek.equals(MyMonitor.baseName)) return new MyMonitor(visXPort);
        else  return null;
    }

	public MyMonitor(VisXPort visxport)
	{
		super(visxport);
		this.prvekEnableControl = true;
		
		monitor = new Label("",Label.CENTER);
		border = new RamovaciPanel();
	
		border.setLayout(new BorderLayout());
		border.add(monitor, BorderLayout.CENTER);
		
		colorStatic.popredi = new Color(99,130,191);
		colorStatic.pozadi =  new Color(238,238,238);
	}
	
	
    @Override
	public void AddComponentsToPanel(JPanel panel)
	{
		panel.add(this.border);	
	}

    /**
     * Null text is ignored. The label and font change only when the new text differs, so repeating
     * the same value skips the font refit.
     */
    private void SetTextAccFont(String newtext)
    {
        String text = this.monitor.getText();
        if(newtext == null) return;
        if(text == null || (newtext.compareTo(text) != 0) )
        {
            this.monitor.setText(newtext);
            updateFont();
        }
    }

    @Override
	void RegisterMyListeners()
	{
		
	}

    @Override
	void setColorBackround(Color colorBackground)
	{
        this.monitor.setBackground(colorBackground);
	}
	
    @Override
	void setColorForegroung(Color colorForeground)
	{
        this.monitor.setForeground(colorForeground);
	}

	
    @Override
	void updateFont()
	{                
        // The font is fitted to the current label text, so it has to run after setText.
        this.monitor.setFont(dataFont.GetFont(this.monitor,this.monitor.getText(),getDimension()));        

	}
        
    @Override
	void setVisible(boolean b)
	{
        this.border.setVisible(b);
	}
	
    @Override
	void setEnabled(boolean b)
	{
        this.border.setEnabled(b);
        this.monitor.setEnabled(b);
        // The disabled flag is set before UpdateColor so the color reflects the new state.
        this.prvekIsDisable = !b;
        this.UpdateColor();
	}

    @Override
	void initUpdate()
	{		
        this.monitor.setText("no data");
        this.monitor.setAlignment(this.dataFont.labelAligment);        
        this.border.validate();
	}

    @Override
	public String getNameWithID()
	{		
        return String.format("%s(%d)",MyMonitor.baseName,this.mujID);
	}


    protected void fillDataREAD(int kanal, DataMem dm)
	{
        // Only element 0 is shown; the channel argument is not used.
        double real = dm.getDataREAL(0);
        String text = dataFormatPrint.RealNaText(real);
        this.SetTextAccFont(text);
        this.UpdateColor(real);

	}

        
    @Override
    protected boolean fillDataWRITE(int kanal,DataMem dm)
    {
        return true;
    }

    @Override
    protected void fillDoEvent(int event)
    {
        
    }

}
