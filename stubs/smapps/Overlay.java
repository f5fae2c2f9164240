/*
 * Stand-in for the ad SDK's overlay (smapps), which no registry serves. It shows no ads: two plain
 * bars marked "Ad" and a plain message screen between game states. Ad clicks are not rebuilt.
 */
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class Overlay {

    public static int selectedAction;
    private static int barHeight = 20;
    private int width;
    private int height;
    private Canvas canvas;
    private OverlayListener listener;
    private boolean topHighlighted;
    private boolean bottomHighlighted;
    private boolean active;
    private boolean continued;

    public static Overlay create(MIDlet midlet, int width, int height, Canvas canvas, OverlayListener listener, boolean rfwp) {
        Overlay overlay = new Overlay();
        overlay.width = width;
        overlay.height = height;
        overlay.canvas = canvas;
        overlay.listener = listener;
        return overlay;
    }

    public int getTopHeight() {
        return barHeight;
    }

    public int getBottomHeight() {
        return barHeight;
    }

    public void draw(Graphics graphics, int x, int y) {
        drawBar(graphics, x, y, topHighlighted);
        drawBar(graphics, x, y + height - barHeight, bottomHighlighted);
    }

    private void drawBar(Graphics graphics, int x, int y, boolean highlighted) {
        graphics.setColor(highlighted ? 16763904 : 8421504);
        graphics.fillRect(x, y, width, barHeight);
        graphics.setColor(0);
        graphics.drawString("Ad", x + width / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
    }

    public void setHighlight(boolean top, boolean bottom) {
        topHighlighted = top;
        bottomHighlighted = bottom;
    }

    /**
     * Becoming active starts a new message screen.
     */
    public void setActive(boolean active) {
        if (active && !this.active) {
            continued = false;
        }
        this.active = active;
    }

    /**
     * Draws the message screen; true until the user continues it.
     */
    public boolean drawScreen(Graphics graphics) {
        if (continued) {
            return false;
        }
        graphics.setColor(3355494);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(16777215);
        graphics.drawString("Ad", width / 2, height / 2 - 20, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("press 5 or tap to continue", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
        return true;
    }

    public void handleKey(int keyCode) {
        if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
            proceed();
        }
    }

    public void handlePointer(int pointerX, int pointerY) {
        proceed();
    }

    private void proceed() {
        if (active && !continued) {
            continued = true;
            selectedAction = 1;
            listener.runNextAction(selectedAction);
            canvas.repaint();
        }
    }
}
