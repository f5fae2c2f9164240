/*
 * Keeps the level grid and draws it, each non-zero cell as its tile scaled to one cell. The
 * constructor cuts the tile sheet into tileCount equal vertical slices and resizes each one.
 * setGrid copies a loaded level in and reset clears it. getCell and setCell take the column before
 * the row, although the array is indexed row first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The grid of cells, indexed [row][col], drawn from a strip of tiles: a cell holding v shows tile
 * v - 1, and 0 is empty.
 */
public final class Board {

    private int cols;
    private int rows;
    private int cellWidth;
    private int cellHeight;
    private int startY;
    private int frameCount;
    private int[][] cells;
    private Image[] tiles;

    public Board(int width, int height, int cols, int rows, int tileCount, GameCanvas canvas, Image tileSheet, int frameCount) {
        this.cols = cols;
        this.rows = rows;
        this.frameCount = frameCount;
        cellWidth = width / cols;
        // Cells fill half the board's height, starting a quarter of the way down: with a height of
        // 320 and 4 rows, each cell is 40 px high and the rows span y 80 to 240.
        cellHeight = height / (2 * rows);
        startY = height / 4;
        cells = new int[rows][cols];
        tiles = new Image[tileCount];
        // A sheet 200 px wide with 5 tiles gives 40 px slices; any remainder pixels on the right
        // are left unused.
        int tileWidth = tileSheet.getWidth() / tileCount;
        for (int i = 0; i < tileCount; i++) {
            Image tile = Image.createImage(tileSheet, i * tileWidth, 0, tileWidth, tileSheet.getHeight(), 0);
            tiles[i] = ImageUtil.resize(tile, cellWidth, cellHeight);
        }
    }

    public final Image[] getTileSet() {
        return tiles;
    }

    /**
     * Copies the grid, so the caller's grid stays as it was when cells change.
     */
    public final void setGrid(int[][] grid) {
        for (int row = 0; row < rows; row++) {
            // The grid passed in must have at least rows rows of cols entries each, or arraycopy
            // throws; later setCell calls change only this copy.
            System.arraycopy(grid[row], 0, cells[row], 0, cols);
        }
    }

    public final void reset() {
        cells = new int[rows][cols];
    }

    public final int getCell(int col, int row) {
        return cells[row][col];
    }

    public final void setCell(int col, int row, int value) {
        cells[row][col] = value;
    }

    public final void paint(Graphics graphics) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (cells[row][col] != 0) {
                    // A cell value of v draws tiles[v - 1], so every stored value must lie between
                    // 1 and tileCount.
                    graphics.drawImage(tiles[cells[row][col] - 1], getStartX() + col * cellWidth, startY + row * cellHeight, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    public final int getStartX() {
        return 0;
    }

    public final int getStartY() {
        return startY;
    }

    public final int getCellWidth() {
        return cellWidth;
    }

    public final int getCellHeight() {
        return cellHeight;
    }

    public final int getFrameCount() {
        return frameCount;
    }
}
