/*
 * Plots 300 integer samples as a red polyline over drawn X and Y axes in an AWT panel.
 * fillDataREAD accepts only a DataMem of exactly 300 elements. If its data is valid, each valid
 * element is truncated to int and stored by index, while invalid elements keep their previous
 * value. The plot area is repainted in every case. Each paint recomputes the layout from the
 * current size with 16-pixel margins, and the color, font, enable and visibility hooks do nothing.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MyMonitorPOLE extends MyBase
{

    class PanelGraph extends Panel
    {
        final int MEZERAOSY=16;
        final int PRESAHOSY=6;

        final int boduNaX=300;
        final int boduNaY=100;
        final int FONTOSY=16;


        int[] grafickaOsaX;
        int[] grafickaOsaY;
        /**
         * Holds one y value per sample index; every entry starts at 5 before any data arrives.
         */
        int[] dataY;

        int x,x1,x2,x3;// promenne pro vypocet velikosti X osy
        int y,y1,y2,y3;// promenne pro vypocet velikosti Y osy

        Font fontPopisOs;
        Insets insets = new Insets(OKRAJ, OKRAJ, OKRAJ, OKRAJ);

        private static final int OKRAJ = 1;

        public PanelGraph()
        {
            fontPopisOs = new Font("Dialog",Font.BOLD,this.FONTOSY);
            
            grafickaOsaX = new int[this.boduNaX];
            grafickaOsaY = new int[this.boduNaX];
            dataY = new int[this.boduNaX];
            for(int i = 0; i < boduNaX;i++) this.dataY[i] = 5;
        }

        @Override
        public Insets getInsets() 
	{
		return insets;
	}
	@Override
	public void paint(Graphics g)
	{
            // The layout is recomputed on every paint, so a resize needs no extra call.
            init();
            Dimension d = getSize();
            g.setColor(Color.lightGray);
            g.drawRect(0, 0, d.width - 1, d.height - 1);

            // Both axes extend PRESAHOSY pixels past the plot rectangle, and the X axis lies on
            // its bottom edge y1+y2.
            g.setColor(Color.darkGray);

            //vykresli X osu
            g.drawLine(x1-PRESAHOSY,y1+y2,x1+x2+PRESAHOSY,y1+y2);
            //vykresli Y osu
            g.drawLine(x1,y1-PRESAHOSY,x1,y1+y2+PRESAHOSY);

            //vykresli popisky os
            g.setFont(fontPopisOs);            
            g.drawString("X", x-MEZERAOSY, y-2);
            g.drawString("Y", 2,   MEZERAOSY);

            //vykresli data
            this.TransformDataForPrint();
            g.setColor(Color.RED);
            // Clipping to the plot rectangle cuts off samples whose x or y falls outside it. With
            // a width of 200, x2 is 168, so samples 168 to 299 are not drawn.
            g.setClip(x1,y1,x2,y2);
            g.drawPolyline(grafickaOsaX, grafickaOsaY, grafickaOsaX.length);            


	}

        private void TransformDataForPrint()
        {
            for(int i=0;i < this.boduNaX;i++)
            {
                grafickaOsaX[i] = x1 + i;
                // Each sample takes one pixel. Because y1+y2 equals y-y3, a value of 0 lands on
                // the X axis and larger values go up. Example: at a height of 200, the value 5 is
                // drawn at 200-16-5 = 179.
                grafickaOsaY[i] = y - y3 - dataY[i];
            }
        }
        
        public void init()
        {
            x = getWidth();

            x3 = MEZERAOSY;
            x1 = MEZERAOSY;
            // Example: a width of 400 gives a plot width x2 of 400-16-16 = 368.
            x2 = x - x1 - x3;

            y = getHeight();

            y3 = MEZERAOSY;
            y1 = MEZERAOSY;
            y2 = y - y1 - y3;            
        }

        public void repaintGraf()
        {
            // Uses the rectangle from the last init, so init must have run, through paint or
            // initUpdate, for the region to be right.
            repaint(x1,y1,x2,y2);
        }
    }

    PanelGraph graf = new PanelGraph();


    private static String baseName = "monitorPOLE";
    public static MyMonitorPOLE getNewObjectByName(String prvek,VisXPort visXPort)
    {
        if(prvek.equals(MyMonitorPOLE.baseName)) return new MyMonitorPOLE(visXPort);
        else  return null;
    }
    
    public MyMonitorPOLE(VisXPort visxport)
    {
        super(visxport);
        colorStatic.popredi = new Color(99,130,191);
        colorStatic.pozadi =  new Color(238,238,238);
    }




    void AddDrawPoint(int x,int y)
    {
        // Indexes outside 0..boduNaX-1 are ignored.
        if(x < 0 || x >= this.graf.boduNaX) return;
        graf.dataY[x] = y;
    }

    @Override
    void AddComponentsToPanel(JPanel panel)
    {
            panel.add(this.graf);
    }
    @Override
    void RegisterMyListeners(){}
    @Override
    void initUpdate()
    {
        this.graf.init();
    }
    @Override
    void setColorBackround(Color colorBackgroung){}
    @Override
    void setColorForegroung(Color colorForegroung){}
    @Override
    void setEnabled(boolean b){}
    @Override
    void setVisible(boolean b){}
    @Override
    void updateFont(){}

    @Override
    public String getNameWithID()
    {
        return String.format("%s(%d)",MyMonitorPOLE.baseName,this.mujID);
    }

    @Override
    protected void	fillDataREAD(int kanal,DataMem datamem)
    {
        if(datamem.getCount() != this.graf.boduNaX)
        {
            // On a length mismatch no data is copied, but the graph is still repainted below.
            JOptionPane.showMessageDialog(null,"neodpovida delka kanalu");
        }
        else if(datamem.isDataValid())
        {
            for(int i = 0;i < this.graf.boduNaX;i++)
            {
                if( datamem.getDataVALID(i))
                {
                    double real = datamem.getDataREAL(i);                
                    AddDrawPoint(i,(int)real);
                }
            }
        }
        this.graf.repaintGraf();
    }

    @Override
    protected boolean fillDataWRITE(int kanal,DataMem dm){return true;}
    @Override
    protected void fillDoEvent(int event){}
}
