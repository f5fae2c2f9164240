/*
 * Stand-in for the ad SDK's full-screen ad (smapps), which no registry serves: a plain screen that
 * a key or a tap leaves for the next screen. It shows no ads.
 */
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class FullAd extends Canvas {

    private MIDlet midlet;
    private Displayable next;

    public FullAd(MIDlet midlet, Displayable next) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.next = next;
    }

    protected void paint(Graphics graphics) {
        graphics.setColor(3355494);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(16777215);
        graphics.drawString("Ad", getWidth() / 2, getHeight() / 2 - 20, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("press any key or tap", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }

    protected void keyPressed(int keyCode) {
        handleAction(1);
    }

    protected void pointerPressed(int pointerX, int pointerY) {
        handleAction(1);
    }

    /**
     * Leaves the ad for the next screen.
     */
    public void handleAction(int action) {
        Display.getDisplay(midlet).setCurrent(next);
    }
}
