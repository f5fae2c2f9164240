/*
 * The player's sprite, walking left and right as Actor does, with nothing added.
 */
package unnamed;

/**
 * The player.
 */
public final class PlayerSprite extends Actor {

    public PlayerSprite(int x, int y, int row, int col, GameCanvas canvas, int screenWidth, int screenHeight) {
        super(x, y, row, col, canvas, screenWidth, screenHeight);
    }
}
