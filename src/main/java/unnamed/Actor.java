package unnamed;

/**
 * A sprite that walks: LEFT and RIGHT move it speed px within the board's columns, a frame a
 * step.
 */
public class Actor extends Sprite {

    public Actor(int x, int y, int row, int col, GameCanvas canvas, int screenWidth, int screenHeight) {
        super(x, y, row, col, canvas, screenWidth, screenHeight);
    }

    protected void step(int keyCode) {
        int left = canvas.board.getStartX();
        int right = left + (columnCount - getWidthCells()) * canvas.board.getCellWidth();
        if (keyCode == -3) {
            x = Math.max(left, x - speed);
            frame++;
        } else if (keyCode == -4) {
            x = Math.min(right, x + speed);
            frame++;
        }
    }
}
