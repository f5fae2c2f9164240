/*
 * Draws a full-screen two-item menu over the shared frame image and lets keys or taps pick an
 * item; Play hands over to the MIDlet's play and Exit to its exit. Up and down move a selection
 * clamped to the item range, fire chooses, and a tap chooses the item whose text line it lands on.
 */
package com.sensiblemobiles.Chhotabheem;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The main menu: Play and Exit.
 */
public final class MainCanvas extends Canvas {

    private String[] items = new String[]{"Play", "Exit"};
    private int selected;
    private SaveTheLadoo midlet;

    public MainCanvas(SaveTheLadoo midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
    }

    private int itemY(int index) {
        // Items sit two font heights apart around mid-screen: with two items, a 20 px font and a
        // 320 px screen, item 0 is at 160 - 40 = 120 and item 1 at 160.
        return getHeight() / 2 + (2 * index - items.length) * Font.getDefaultFont().getHeight();
    }

    protected final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.drawImage(Resources.frameImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        for (int i = 0; i < items.length; i++) {
            graphics.setColor(i == selected ? 16776960 : 16777215);
            graphics.drawString(items[i], getWidth() / 2, itemY(i), Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected final void keyPressed(int keyCode) {
        if (keyCode == -1) {
            selected = Math.max(0, selected - 1);
        } else if (keyCode == -2) {
            selected = Math.min(items.length - 1, selected + 1);
        } else if (keyCode == -5) {
            choose();
        }
        repaint();
    }

    protected final void pointerPressed(int pointerX, int pointerY) {
        for (int i = 0; i < items.length; i++) {
            // The hit band runs one font height down from the item's y, matching the TOP anchor
            // used in paint, so a tap between the items chooses nothing.
            if (pointerY >= itemY(i) && pointerY < itemY(i) + Font.getDefaultFont().getHeight()) {
                selected = i;
                choose();
            }
        }
    }

    private void choose() {
        if (selected == 0) {
            midlet.play();
        } else {
            midlet.exit();
        }
    }
}
