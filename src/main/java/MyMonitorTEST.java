/*
 * Test widget with three labels and a button stacked in a 4x1 grid inside a frame panel. Pressing
 * the button prints a marker and calls DataMemWRITEasynchron(0). fillDataWRITE increments a
 * counter, shows it on the button, marks the DataMem as WriteData and fills elements 0 to 2 with
 * the counter, counter+1 and counter+2. fillDataREAD writes elements 0 to 2 as text into the
 * labels, using "---" for invalid elements. For WriteData memory it also re-enables the button and
 * stops there if the data is invalid.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class MyMonitorTEST extends MyBase
{

    /**
     * The inset and outline appear only while dataLook.printNoBorder is false; the 1-pixel inset
     * keeps the grid off the outline pixels.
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
                // The outline color follows only monitor1's foreground, not the other labels.
                g.setColor(monitor1.getForeground());
                g.drawRect(0, 0, d.width - 1, d.height - 1);
			}
		}
    }



    class ButtonUdalost implements ActionListener
    {
        
        public void actionPerformed(ActionEvent e)
        {
            System.out.println(">>>>>>>>>>>>>>>>Stisknuto tlacitko<<<<<<<<<<<<<<<<<<<<<");
            DataMemWRITEasynchron(0);
        }
    }

    RamovaciPanel border;

    Label monitor1,monitor2,monitor3;
    Button button;

    /**
     * Counter kept across writes. It starts at 0 and grows by one on each fillDataWRITE call.
     */
    int value=0;

    private static String baseName = "monitorTEST";
    public static MyMonitorTEST getNewObjectByName(String prvek,VisXPort visXPort)
    {
        if(prvek.equals(MyMonitorTEST.baseName)) return new MyMonitorTEST(visXPort);
        else  return null;
    }

    ButtonUdalost buttonUdalost;


	public MyMonitorTEST(VisXPort visxport)
	{
            super(visxport);
            
            monitor1 = new Label("",Label.CENTER);
            monitor2 = new Label("",Label.CENTER);
            monitor3 = new Label("",Label.CENTER);
            button = new Button("xxx");
            buttonUdalost = new ButtonUdalost();
            border = new RamovaciPanel();
	
            border.setLayout(new GridLayout(4, 1));
            border.add(monitor1);
            border.add(monitor2);
            border.add(monitor3);
            border.add(button);
            
            colorStatic.popredi = new Color(99,130,191);
            colorStatic.pozadi =  new Color(238,238,238);
	}
	
	
    @Override
	public void AddComponentsToPanel(JPanel panel)
	{
            panel.add(this.border);	//pridam kontener
	}


    @Override
	void RegisterMyListeners()
	{
            // AWT keeps every listener that is added, so calling this more than once makes each
            // press fire the handler repeatedly.
            button.addActionListener(this.buttonUdalost);
	}

    @Override
	void setColorBackround(Color colorBackground)
	{
            this.monitor1.setBackground(colorBackground);
            this.monitor2.setBackground(colorBackground);
            this.monitor3.setBackground(colorBackground);
	}
	
    @Override
	void setColorForegroung(Color colorForeground)
	{
            this.monitor1.setForeground(colorForeground);
            this.monitor2.setForeground(colorForeground);
            this.monitor3.setForeground(colorForeground);
	}

    @Override
	void updateFont()
	{	
            
            // Each label's font is fitted to its own text, but against the same getDimension().
            monitor1.setFont(dataFont.GetFont(this.monitor1,this.monitor1.getText(),getDimension()));
            monitor2.setFont(dataFont.GetFont(this.monitor2,this.monitor2.getText(),getDimension()));
            monitor3.setFont(dataFont.GetFont(this.monitor3,this.monitor3.getText(),getDimension()));  
            
	}

    @Override
	void setVisible(boolean b)
	{
            this.border.setVisible(b);
	}
	
    @Override
	void setEnabled(boolean b)
	{
            // Only the frame panel changes here; fillDataREAD enables the labels again on every
            // read.
            this.border.setEnabled(b);
	}

    @Override
	void initUpdate()
	{            
            monitor1.setText("init 1");
            monitor1.setAlignment(this.dataFont.labelAligment);

            monitor2.setText("init 2");
            monitor2.setAlignment(this.dataFont.labelAligment);

            monitor3.setText("init 3");
            monitor3.setAlignment(this.dataFont.labelAligment);
            
            this.border.validate();
                        
            
	}


    @Override
	public String getNameWithID()
	{
            return String.format("%s(%d)",MyMonitorTEST.baseName,this.mujID);
	}


    @Override
    protected void fillDataREAD(int kanal,DataMem datamem)
    {
        // For write memory the button is re-enabled even when the data is invalid, but the labels
        // are updated only for valid data. Read memory always updates the labels, using "---" for
        // each invalid element.
        if(datamem.direction == DataMem.DIRECTION.WriteData)
        {
            this.button.setEnabled(true);
            if(! datamem.isDataValid()) return;
        }

        String text0 = "---";
        String text1 = "---";
        String text2 = "---";
        if(datamem.getDataVALID(0))
        {
            double real = datamem.getDataREAL(0);
            text0 = dataFormatPrint.RealNaText(real);
        }
        if(datamem.getDataVALID(1))
        {
            double real = datamem.getDataREAL(1);
            text1 = dataFormatPrint.RealNaText(real);
        }
        if(datamem.getDataVALID(2))
        {
            double real = datamem.getDataREAL(2);
            text2 = dataFormatPrint.RealNaText(real);
        }

        monitor1.setText(text0);
        monitor2.setText(text1);
        monitor3.setText(text2);
        monitor1.setEnabled(true);
        monitor2.setEnabled(true);
        monitor3.setEnabled(true);
    }


    @Override
    protected boolean fillDataWRITE(int kanal,DataMem dm)
    {
        // Example: the first call sets value to 1, the button shows "1", and elements 0, 1 and 2
        // get 1, 2 and 3.
        this.value++;
        String s = String.format("%d",this.value);
        button.setLabel(s);
        dm.direction = DataMem.DIRECTION.WriteData;
        dm.setDataREAL(0, this.value + 0);
        dm.setDataREAL(1, this.value + 1);
        dm.setDataREAL(2, this.value + 2);
        return true;
    }


    @Override
    protected void fillDoEvent(int event)
    {
        
    }
}
