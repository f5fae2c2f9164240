/*
 * Test Graphics that forwards each overridden drawing call to the Graphics of its own mutable
 * image, so a test can check colors with pixel and drawn strings with text afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws on a mutable image and keeps the strings drawn, a space after each.
 */
final class Screen extends Graphics {

    final Image image;
    private final Graphics graphics;
    final StringBuffer text = new StringBuffer();

    Screen(int width, int height) {
        // A mutable image, which MIDP fills white; getGraphics works only on mutable images.
        image = Image.createImage(width, height);
        graphics = image.getGraphics();
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking drops the alpha byte, so opaque white 0xFFFFFFFF reads as 0xFFFFFF, the form
        // setColor takes.
        return rgb[0] & 0xFFFFFF;
    }

    public void drawString(String s, int x, int y, int anchor) {
        // Recorded even if the string is clipped or falls off the image; drawing "A" then "B"
        // leaves "A B ".
        text.append(s).append(' ');
        graphics.drawString(s, x, y, anchor);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        graphics.drawImage(img, x, y, anchor);
    }

    public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform, int x, int y, int anchor) {
        graphics.drawRegion(src, xSrc, ySrc, w, h, transform, x, y, anchor);
    }

    public void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        graphics.drawRect(x, y, w, h);
    }

    public void setColor(int rgb) {
        graphics.setColor(rgb);
    }

    public void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    public void setFont(Font font) {
        graphics.setFont(font);
    }
}
