package com.sensiblemobiles.Chhotabheem;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a level: rows lines of cols comma-separated numbers. Cells are 0 empty, 3 rat, 4 laddu and
 * 5 the player's start.
 */
public final class LevelLoader {

    /**
     * Returns a new grid, indexed [row][col], on every call; a file that is missing leaves it
     * empty.
     */
    public final int[][] load(String file, int cols, int rows) {
        int[][] grid = new int[rows][cols];
        InputStream in = getClass().getResourceAsStream(file);
        if (in == null) {
            return grid;
        }
        try {
            int row = 0;
            int col = 0;
            int value = 0;
            int c;
            do {
                c = in.read();
                if (c >= '0' && c <= '9') {
                    value = value * 10 + c - '0';
                } else if (c == ',' || c == '\n' || c == -1) {
                    if (row < rows && col < cols) {
                        grid[row][col] = value;
                    }
                    value = 0;
                    col++;
                    if (c == '\n') {
                        row++;
                        col = 0;
                    }
                }
            } while (c != -1);
            in.close();
        } catch (IOException err) {
            err.printStackTrace();
        }
        return grid;
    }
}
