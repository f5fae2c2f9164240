/*
 * Base for every sprite drawn on the board. setImage must run before paint, because paint divides
 * by the frame total that setImage works out. visible starts false, so nothing is drawn until
 * setVisible(true). paint draws the current frame, chosen as frame modulo the frame total, from a
 * strip laid out as a grid. handleKey records the key in pressedKey and takes one step;
 * handleHeldKey takes a step without recording it, which lets a held key repeat its move.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite on the board: its position, the cell it stands in and a strip of equal frames. A key
 * moves it one step; what a step does is up to the subclass.
 */
public abstract class Sprite {

    /**
     * Pixels per move: Actor walks by it, and Enemy both falls by it and is pushed by it.
     */
    public int speed;
    public int pressedKey;
    protected GameCanvas canvas;
    protected int x;
    protected int y;
    protected int row;
    protected int col;
    protected int frame;
    protected int frameCount;
    protected int columnCount;
    private int rowCount;
    private int widthCells;
    private int heightCells;
    private int cellHeight;
    private Image[] tileSet;
    private Image image;
    private int framesAcross;
    private int frames;
    private int frameWidth;
    private int frameHeight;
    private boolean visible;

    public Sprite(int x, int y, int row, int col, GameCanvas canvas, int screenWidth, int screenHeight) {
        this.x = x;
        this.y = y;
        this.row = row;
        this.col = col;
        this.canvas = canvas;
    }

    public final void setTileSet(Image[] tileSet) {
        this.tileSet = tileSet;
    }

    public final void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public final void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public final void setWidthCells(int widthCells) {
        this.widthCells = widthCells;
    }

    public final int getWidthCells() {
        return widthCells;
    }

    public final void setHeightCells(int heightCells) {
        this.heightCells = heightCells;
    }

    public final int getHeightCells() {
        return heightCells;
    }

    public final void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    public final void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setImage(Image strip, int framesAcross, int framesDown) {
        image = strip;
        this.framesAcross = framesAcross;
        frames = framesAcross * framesDown;
        // Frames are equal cells of the strip: a 120x40 strip with 3 frames across and 1 down
        // gives 40x40 frames and 3 frames in all.
        frameWidth = strip.getWidth() / framesAcross;
        frameHeight = strip.getHeight() / framesDown;
    }

    public void paint(Graphics graphics) {
        if (visible) {
            // Frame 4 of a strip 3 frames across with 6 frames in total is taken from column 1,
            // row 1.
            int current = frame % frames;
            graphics.drawRegion(image, current % framesAcross * frameWidth, current / framesAcross * frameHeight, frameWidth, frameHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void handleKey(int keyCode) {
        pressedKey = keyCode;
        step(keyCode);
    }

    public final void handleHeldKey(int keyCode) {
        step(keyCode);
    }

    protected abstract void step(int keyCode);
}
