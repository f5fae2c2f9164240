/*
 * Small helpers: nearest-neighbour image scaling, which the board uses for its tiles, an integer
 * percentage, and random numbers from one shared generator.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class ImageUtil {

    private static Random random = new Random();

    /**
     * Scales the image to width by height, nearest neighbour, keeping its alpha.
     */
    public static Image resize(Image image, int width, int height) {
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int[] src = new int[srcWidth * srcHeight];
        image.getRGB(src, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int[] dst = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Source rows are picked by truncating division: scaling a 10 px high image to 4 rows
            // reads source rows 0, 2, 5 and 7. srcRow is already multiplied by srcWidth, so it is
            // an offset into src.
            int srcRow = y * srcHeight / height * srcWidth;
            for (int x = 0; x < width; x++) {
                dst[y * width + x] = src[srcRow + x * srcWidth / width];
            }
        }
        return Image.createRGBImage(dst, width, height, true);
    }

    public static int percent(int value, int percent) {
        return value * percent / 100;
    }

    /**
     * A random number from low to high - 1.
     */
    public static int randomInt(int low, int high) {
        // high must be greater than low, or nextInt throws.
        return low + random.nextInt(high - low);
    }
}
