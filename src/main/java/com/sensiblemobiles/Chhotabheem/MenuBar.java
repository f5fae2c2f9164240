package com.sensiblemobiles.Chhotabheem;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text box: the text word-wrapped to its width in the default font, clipped to the box.
 */
public final class MenuBar {

    private int x;
    private int y;
    private int width;
    private int height;
    private String text = "";

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void paint(Graphics graphics) {
        Font font = Font.getDefaultFont();
        graphics.setClip(x, y, width, height);
        graphics.setFont(font);
        graphics.setColor(16777215);
        int lineY = y;
        int start = 0;
        while (start < text.length()) {
            // Take words while the line fits; a word wider than the box stands on a line alone.
            int end = text.indexOf(' ', start);
            end = end < 0 ? text.length() : end;
            int next = end;
            while (next < text.length()) {
                int after = text.indexOf(' ', next + 1);
                after = after < 0 ? text.length() : after;
                if (font.substringWidth(text, start, after - start) > width) {
                    break;
                }
                next = after;
            }
            graphics.drawSubstring(text, start, next - start, x, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += font.getHeight();
            start = next + 1;
        }
    }
}
