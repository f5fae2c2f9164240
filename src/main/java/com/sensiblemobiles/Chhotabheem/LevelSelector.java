package com.sensiblemobiles.Chhotabheem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.GameCanvas;

/**
 * The level grid: the screen split into ten rows, levels two to a row in rows 1 to 8; row 0 stands
 * for the top ad bar and row 9 for the bottom one. The number of unlocked levels is kept in a
 * record store.
 */
public final class LevelSelector {

    private static String storeName = "levels";
    /**
     * The level under the cursor, from 0.
     */
    public int selectedIndex;
    private int cursorRow = 1;
    private int screenWidth;
    private int rowHeight;
    private int rows;
    private int cols;
    private int levelCount;

    public LevelSelector(int screenWidth, int screenHeight, int rows, int cols, int levelCount) {
        this.screenWidth = screenWidth;
        rowHeight = screenHeight / 10;
        this.rows = rows;
        this.cols = cols;
        this.levelCount = levelCount;
    }

    public final void setLevelCount(int levelCount) {
        this.levelCount = levelCount;
    }

    public static int getUnlockedLevels() {
        int count = 1;
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() > 0) {
                count = Integer.parseInt(new String(store.getRecord(1)));
            }
            store.closeRecordStore();
        } catch (RecordStoreException err) {
            err.printStackTrace();
        }
        return count;
    }

    public static void setUnlockedLevels(int count) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            byte[] data = String.valueOf(count).getBytes();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException err) {
            err.printStackTrace();
        }
    }

    public final int getCursorRow() {
        return cursorRow;
    }

    /**
     * Moves the cursor to a row from 0 to 9; on a level row it picks the level in the given column.
     */
    private void moveCursor(int row, int col) {
        cursorRow = Math.max(0, Math.min(9, row));
        if (cursorRow >= 1 && cursorRow <= 8) {
            selectedIndex = Math.min((cursorRow - 1) * 2 + col, levelCount - 1);
        }
    }

    /**
     * Starts the level under the cursor if it is unlocked: loads it and shows its text.
     */
    private void start() {
        if (cursorRow >= 1 && cursorRow <= 8 && selectedIndex < getUnlockedLevels()) {
            GameCanvas.instance.loadLevel(new LevelLoader().load("/res/level/level_" + (selectedIndex + 1) + ".txt", cols, rows));
            GameCanvas.gameState = 7;
        }
    }

    public final void handleKey(int keyCode) {
        if (keyCode == -1) {
            moveCursor(cursorRow - 1, selectedIndex % 2);
        } else if (keyCode == -2) {
            moveCursor(cursorRow + 1, selectedIndex % 2);
        } else if (keyCode == -3) {
            moveCursor(cursorRow, 0);
        } else if (keyCode == -4) {
            moveCursor(cursorRow, 1);
        } else if (keyCode == -5) {
            start();
        }
    }

    public final void handlePointer(int pointerX, int pointerY) {
        int row = pointerY / rowHeight;
        int col = pointerX * 2 / screenWidth;
        if (row >= 1 && row <= 8 && (row - 1) * 2 + col < levelCount) {
            moveCursor(row, col);
            start();
        }
    }

    public final void handleDrag(int pointerY) {
        moveCursor(pointerY / rowHeight, selectedIndex % 2);
    }

    public final void paint(Graphics graphics) {
        int unlocked = getUnlockedLevels();
        int width = screenWidth / 2;
        for (int i = 0; i < levelCount; i++) {
            int x = i % 2 * width + 4;
            int y = (i / 2 + 1) * rowHeight + 2;
            graphics.setColor(i == selectedIndex && cursorRow >= 1 && cursorRow <= 8 ? 16763904 : 16777215);
            graphics.drawRect(x, y, width - 8, rowHeight - 4);
            graphics.drawString(i < unlocked ? "Level " + (i + 1) : "Locked " + (i + 1), x + width / 2 - 4, y + 1, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
