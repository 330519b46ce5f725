package com.pelvera.control.lightspeed;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;

/**
 * A splash screen with a few details about ColorPlay.
 */

public class AboutScreen extends JDialog {

    private Image splashImage;
    private int splashWidth;
    private int splashHeight;

    private String colorplayversion;
    private String copyright;
    private String javaversion;
    private String dmxversion;
    private String fileversion;

    static class MyCanvas extends Canvas {

        private final AboutScreen about;

        public MyCanvas(AboutScreen about) {
            this.about = about;
            // The canvas size copies the image size, so it only fits once the constructor has read
            // the image dimensions.
            setSize(about.splashWidth, about.splashHeight);
            setFont(new Font("SansSerif", Font.BOLD, 10));
        }

        public void paint(Graphics g) {
            g.drawImage(about.splashImage, 0, 0, this);

            g.drawString("Version: " + about.colorplayversion
                         , 5, about.splashHeight/2 + 55);
            g.drawString("JRE Version: " + about.javaversion,
                         5, about.splashHeight/2 + 70);
            g.drawString("DMX Library: " + about.dmxversion,
                         5, about.splashHeight/2 + 85);
            g.drawString("File Library: " + about.fileversion,
                         5, about.splashHeight/2 + 100);
            g.drawString("http://www.lightmaker.example",5,about.splashHeight/2 +115);
            g.drawString(about.copyright,5, about.splashHeight/2+130);
        }
    }

    public AboutScreen(Frame owner,String colorplayversion, String copyright, String javaversion, String DMXVersion, String FileVersion) {
        super(owner, "About ColorPlay", true);

        this.colorplayversion = colorplayversion;
        this.copyright = copyright;
        this.javaversion = javaversion;
        this.dmxversion = DMXVersion;
        this.fileversion = FileVersion;

        setResizable(false);

        MediaTracker mt = new MediaTracker(this);
        splashImage = Toolkit.getDefaultToolkit().getImage("Icons/AboutScreen.gif");

        mt.addImage(splashImage, 1);

        try {
            // Blocks until the image has loaded or failed, so the getHeight and getWidth calls
            // below see real sizes rather than -1 for a still-loading image.
            mt.waitForID(1);
        } catch(InterruptedException e) {
            return;
        }

        splashHeight = splashImage.getHeight(this);
        splashWidth = splashImage.getWidth(this);

        MyCanvas mc = new MyCanvas(this);

        Dimension d = getToolkit().getScreenSize();
        
        // Centres the window on screen and pads it 5 px beyond the image; a 1280x800 screen and a
        // 400x300 image give a window at (440, 250) sized 405x305.
        setBounds((d.width - splashWidth) / 2,
                  (d.height - splashHeight) / 2,
                  splashWidth + 5, splashHeight + 5);

        // The listener is on the canvas, which fills the centre of the window, so a press on the
        // picture closes the dialog.
        mc.addMouseListener(
                            new MouseAdapter() {
                                public void mousePressed(MouseEvent event) {
                                    dispose();
                                }
                            }
                            );

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("Center", mc);

    }

}
