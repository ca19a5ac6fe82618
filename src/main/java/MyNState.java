/*
 * Shows one image out of a configured list, chosen by comparing a received number with the
 * configured values. initUpdate loads one image per entry of dataStringValueArray from a URL
 * resolved by visXPort. GIFs are read through Toolkit and checked for multiple frames; other files
 * are read through ImageIO. fillDataREAD keeps element 0 and shows the image at the index of the
 * first equal value, falling back to the default entry. The canvas sizes dataPlacement to the
 * image and repaints only when the image object changes, and double buffering is turned off when
 * any GIF is animated.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class MyNState extends MyBase
{
    class MyImage
    {
        /**
         * Set only for GIFs with more than one frame.
         */
        public Image img = null;
        public boolean isanim = false;
        
    }

    MyImage[] images;
    /**
     * Last received value, which setEnabled(true) reuses; it is 0.0 until the first read.
     */
    double aktualniobrazek;
    
    public boolean IsAnimatedGif( String fname ) 
    {
        File f = new File(fname);
        // Takes the first registered GIF reader; next() throws NoSuchElementException if there is
        // none.
        ImageReader is = ImageIO.getImageReadersBySuffix( "GIF" ).next();
        int nimages = 0;
        try 
        {
            ImageInputStream iis = ImageIO.createImageInputStream( f );
            is.setInput(iis);
            // Counts every frame, with allowSearch set to true. On IOException the count stays 0,
            // so the result is false.
            nimages = is.getNumImages(true);
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        if(nimages > 1)return true; else return false;
    }
    
    class Platno extends JPanel
    {
        MyImage image = null;
        public Platno()
        {
            this.setOpaque(true);
        }
        
        public void VykresliObrazek(MyImage img,double real)
        {
            // The size and updateSize are applied on every call, but repaint happens only when a
            // different image object arrives.
            setNewDimension(img);			
            MyNState.this.updateSize();
            
            if(image == img) return;
            image = img;
            
            this.repaint();
        }
        
        @Override
        public void paint(Graphics g)
        {	
            // With no image set, nothing is painted, not even the background.
            if(image != null)
            {
                super.paint(g);
                g.drawImage(image.img,0,0,this);        	
            }
        }
    }
    

    private static String baseName = "nstate";
    Platno platno = new Platno();

    public static MyNState getNewObjectByName(String prvek,VisXPort visXPort) 
    {
        if(prvek.equals(MyNState.baseName)) return new MyNState(visXPort);
        else  return null;
    }	

	public MyNState(VisXPort visxport)
	{		
            super(visxport);            
            this.images = null;
	}
	

    @Override
	void AddComponentsToPanel(JPanel panel)
	{
            panel.add(this.platno);
	}

    @Override
	void RegisterMyListeners()
	{
            
	}

    @Override
	void initUpdate()
	{
            //prochazi nastaveny pole obrazku
            int nim = this.dataStringValueArray.getSize();
            this.images = new MyImage[nim];  
            URL url;
            boolean someanim = false;
            for(int i = 0;i < nim;i++)
            {
                MyImage obj = new MyImage();
                this.images[i] = obj;
                String cesta = this.dataStringValueArray.getString(i);
                url = this.visXPort.getAbsUrl(cesta);
                try
                {
                    String test = url.getFile().toLowerCase();
                    int slen = test.length();
                    // Suffix test on the lowercased path. Example: "a/B.GIF" becomes "a/b.gif",
                    // length 7, with the last ".gif" at index 3 = 7-4.
                    if(test.lastIndexOf(".gif") == slen-4 && slen >= 4)
                    {
                        obj.img  =Toolkit.getDefaultToolkit().getImage(url);
                        obj.isanim = IsAnimatedGif(url.getFile());
                        if(obj.isanim)obj.img.setAccelerationPriority(1.0f);
                        if(someanim == false) someanim = obj.isanim;
                    }                    
                    else obj.img =  ImageIO.read(url);
                }
                catch (IOException e)
                {
                    System.out.println(e.getLocalizedMessage()+" "+url.getPath());
                    // A failed read leaves a null slot, which later lookups treat like having no
                    // image.
                    images[i] = null;
                }
            }
            // Animated GIFs turn double buffering off for the whole canvas.
            this.platno.setDoubleBuffered( ! someanim);
            int indexDef = this.dataStringValueArray.getDefaultIndex();
            // An index of -1 means there is no default; drawing null clears the canvas and sets
            // the size to 0x0.
            if(indexDef != -1) 
            {
                this.platno.VykresliObrazek(this.images[indexDef] ,indexDef);
            }
            else this.platno.VykresliObrazek(null,0.0);
	}


    @Override
	void setColorBackround(Color colorBackgroung)
	{
	}

    @Override
	void setColorForegroung(Color colorForegroung)
	{
	}

    @Override
    void setEnabled(boolean b)
    {
        this.platno.setEnabled(b);
        if(b)
        {
            // Enabling redisplays the image for the last value, or the default when that fails;
            // disabling always shows the default.
            if(this.VykresliObrazekPodleCisla(this.aktualniobrazek) == false)
            {
                this.VykresliObrazekDefault();
            }
        }
        else this.VykresliObrazekDefault();        
    }

    @Override
    void updateFont()
    {
        
    }

    @Override
	void setVisible(boolean b){this.platno.setVisible(b);}
	
	private void setNewDimension(MyImage img)
	{	
            if(img == null || img.img == null)
            {
                this.dataPlacement.setDimension(0, 0);
                return;
            }
            ImageIcon icon = new ImageIcon(img.img);
            int h = icon.getIconHeight();
            int w = icon.getIconWidth();
            // ImageIcon loads the image before it is measured. A width or height of -1 means the
            // size is unknown, so the previous dimension stays in place.
            if(w != -1 && h != -1) this.dataPlacement.setDimension(w, h);
	}


    @Override
	public String getNameWithID()
	{
            return String.format("%s(%d)",MyNState.baseName,this.mujID);
	}


    protected void fillDataREAD(int kanal,DataMem dm)
	{
            this.aktualniobrazek = dm.getDataREAL(0);
            if(VykresliObrazekPodleCisla(this.aktualniobrazek) == false)
            {
                this.VykresliObrazekDefault();
            }            
	}

    private boolean VykresliObrazekPodleCisla(double real)
    {
        //prochazi nastaveny pole obrazku
        MyImage img = null;
        int hh = dataStringValueArray.getSizeValue();
        for(int i=0 ; i < hh; i++)
        {
            double isreal = this.dataStringValueArray.getValue(i);
            // Uses exact double equality. Value index i picks images[i], so the value and image
            // lists share their order. Example: with values 0, 1, 2, a real of 1.0 gives
            // images[1].
            if(isreal == real)
            {
                img = images[i];
                break;
            }
        }
        // Returns false only when no image was found and a default exists. Otherwise a null image
        // is drawn, which clears the canvas.
        if(img == null && this.dataStringValueArray.IsDefaultString()) return false;
        platno.VykresliObrazek(img , real);             
        return true;
    }

    private void VykresliObrazekDefault()
    {
        MyImage img = null;
        // Without a default entry, the displayed image stays unchanged.
        if(this.dataStringValueArray.IsDefaultString())
        {
            int index = this.dataStringValueArray.getDefaultIndex();
            img = images[index];
            platno.VykresliObrazek(img,index);
        }
    }

    @Override
    protected boolean fillDataWRITE(int kanal,DataMem dm){return true;}
    @Override
    protected void fillDoEvent(int event){}
}
