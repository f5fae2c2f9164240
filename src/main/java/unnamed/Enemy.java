package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The falling laddu or rat. Each frame it falls speed px and, once every frameCount frames, drifts
 * one column right. UP lifts it and DOWN pushes it down by speed px, not above the top row.
 */
public final class Enemy extends Sprite {

    public Enemy(int x, int y, int row, int col, GameCanvas canvas, int screenWidth, int screenHeight) {
        super(x, y, row, col, canvas, screenWidth, screenHeight);
    }

    protected void step(int keyCode) {
        if (keyCode == -1 && y - speed >= canvas.board.getStartY()) {
            y -= speed;
        } else if (keyCode == -2) {
            y += speed;
        }
    }

    public void paint(Graphics graphics) {
        frame++;
        if (frame % frameCount == 0) {
            col++;
            x += canvas.board.getCellWidth();
        }
        y += speed;
        super.paint(graphics);
    }

    /**
     * The column the sprite is over.
     */
    public final int getGridPosition() {
        return col;
    }

    public final int getPositionY() {
        return y;
    }
}
