/*
 * Runs a full-screen MIDP catching game on a 4-row by 8-column board: the player moves a sprite
 * while one laddoo or rat sprite falls at a time toward a basket drawn at the bottom. The static
 * gameState acts as a state machine that decides what paint draws and how keys and taps are read.
 * paint also applies the per-frame rules: it scores or penalises the falling object, spawns the
 * next one and moves to the next level once the score hits a target. A Timer started by startTimer
 * drives tick, which repeats held keys and turns a caught rat into a pending action. runNextAction
 * applies whichever pending nextAction the overlay's message screen releases.
 */
package unnamed;

import com.sensiblemobiles.Chhotabheem.Config;
import com.sensiblemobiles.Chhotabheem.LevelLoader;
import com.sensiblemobiles.Chhotabheem.LevelSelector;
import com.sensiblemobiles.Chhotabheem.MenuBar;
import com.sensiblemobiles.Chhotabheem.Resources;
import com.sensiblemobiles.Chhotabheem.SaveTheLadoo;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import smapps.Overlay;
import smapps.OverlayListener;

public final class GameCanvas extends Canvas implements PlayerListener, OverlayListener, TimerListener, RepaintListener {

    /**
     * playSound plays soundFiles[soundIndex], so callers set soundIndex first: 0 for a missed
     * laddoo or a caught rat, 1 for a caught laddoo.
     */
    private String[] soundFiles = new String[]{"/res/game/irritate.wav", "/res/game/sweetsound.wav"};
    private int soundIndex;
    /**
     * These state codes are compared against the static gameState. Shown transitions: playing goes
     * to message on a pause request, a level target, three misses or a rat catch. runNextAction
     * moves message on to paused, level-up, lost or playing. Level-up goes to splash after 20
     * ticks, and splash goes to playing on any key or tap.
     */
    private int stateIntro = 0;
    private int statePlaying = 1;
    private int stateLost = 2;
    private int stateMessage = 3;
    private int stateLevelUp = 4;
    private int stateComplete = 5;
    private int statePaused = 6;
    private int stateSplash = 7;
    /**
     * Set to 1 by action 4 while the life-over picture covers the board; tick clears it after 20
     * ticks.
     */
    private int lifeLostFlag;
    private Player musicPlayer;
    /**
     * Cell codes shared by level files and the board: cells holding 4 get the laddu image, cells
     * holding 3 get the rat image, and the cell holding 5 places the player.
     */
    private int itemCell = 4;
    private int enemyCell = 3;
    private int playerCell = 5;
    private boolean showSplash;
    private MenuBar menuBar;
    private int score;
    /**
     * Counted up in paint when a rat reaches the catch position; tick turns the value 1 into a
     * lost life or a lost game.
     */
    private int ratHitCount;
    private LevelSelector levelSelector;
    /**
     * Static so the code that selects levels can read and set the state along with this canvas.
     */
    public static int gameState;
    private int rows;
    private int cols;
    private Timer timer;
    public Board board;
    private Image backgroundImage;
    private Image backImage;
    private Image pausedImage;
    private Image resumeImage;
    private static int screenWidth;
    private static int screenHeight;
    private PlayerSprite player;
    /**
     * Each spawn overwrites this field, so paint, keyPressed and keyReleased only reach the most
     * recently built falling sprite.
     */
    public static Enemy enemy;
    private Image spriteSheet;
    private Image gameOverImage;
    private Image lifeOverImage;
    private Image levelUpImage;
    private Image gameCompImage;
    private Image menuImage;
    private int lives = 3;
    private LevelLoader levelLoader;
    private String[] levelFiles = new String[]{"/res/level/level_1.txt", "/res/level/level_2.txt", "/res/level/level_3.txt", "/res/level/level_4.txt", "/res/level/level_5.txt", "/res/level/level_6.txt", "/res/level/level_7.txt", "/res/level/level_8.txt", "/res/level/level_9.txt", "/res/level/level_10.txt", "/res/level/level_11.txt", "/res/level/level_12.txt", "/res/level/level_13.txt", "/res/level/level_14.txt", "/res/level/level_15.txt"};
    /**
     * Loaded from and written back through LevelSelector's static unlock count, so it persists
     * between sessions as far as LevelSelector stores it.
     */
    private int unlockedLevels = 1;
    private int levelNumber = 1;
    private int[][] levelGrid;
    private int maxLevel = 15;
    private Overlay overlay;
    private SaveTheLadoo midlet;
    private int frameCounter;
    /**
     * Cursor on the lost, paused and complete screens, cycling 1 to 3; it starts at 0, so the
     * first -1 key gives 3 and the first -2 key gives 1.
     */
    private int menuIndex;
    private static int topBarHeight;
    private static int bottomBarHeight;
    public static GameCanvas instance;
    /**
     * The key code kept from the last press in the playing state; tick feeds it to both sprites on
     * every tick until a release clears it.
     */
    private int heldKey;
    private Image[] numberImages;
    /**
     * fallTimer counts down from fallDelay; tick takes one off every 10 ticks, so 35 lasts 350
     * ticks, and level starts, lost lives and returns to the intro restore it.
     */
    private int fallDelay = 35;
    private int fallTimer = fallDelay;
    /**
     * Pending action for the message screen: 1 pause, 2 level up, 3 game lost, 4 life lost.
     * runNextAction consumes it and sets it to -1.
     */
    private int nextAction;
    /**
     * Chooses the player placement in loadLevel; only 1 and 2 are handled, and the bottom check in
     * paint runs only for 1.
     */
    private static int difficulty = 1;
    private int hitCount;
    private Image basketImage;
    /**
     * Counts laddoos that reached the bottom edge; at 3 paint ends the game through action 3.
     */
    private int missCount;
    /**
     * Set on every paint from the level number; spawns divide the cell height by it to get the
     * falling speed.
     */
    public static int speedDivisor;
    /**
     * Period in milliseconds for the repeating RefreshTask scheduled in startTimer.
     */
    private static int tickInterval = 50;
    /**
     * Cumulative score targets indexed by levelNumber - 1; score carries over between levels, so
     * level 2 needs 100 in total, not 100 more.
     */
    private int[] levelScores = new int[]{50, 100, 150, 200, 250, 300, 350, 400, 450, 500, 550, 600, 650, 700, 800};
    private int tickCounter;
    private int totalTicks = 0;

    public GameCanvas(SaveTheLadoo midlet) {
        setFullScreenMode(true);
        instance = this;
        // Cached in statics because loadLevel and the spawn code pass them to each sprite they
        // build.
        screenWidth = getWidth();
        screenHeight = getHeight();
        this.midlet = midlet;
        cols = 8;
        rows = 4;
        menuBar = new MenuBar();
        // The overlay must exist before the menu bar is laid out, because the bar heights come
        // from it.
        overlay = Overlay.create(this.midlet, screenWidth, screenHeight, this, this, SaveTheLadoo.isRFWP);
        topBarHeight = overlay.getTopHeight();
        bottomBarHeight = overlay.getBottomHeight();
        // This is the free height between the two overlay bars, not a y position: for a 320 px
        // screen with 30 px bars it is 260, so the menu box gets 250 px.
        int barY = screenHeight - (topBarHeight + bottomBarHeight);
        menuBar.setSize(ImageUtil.percent(screenWidth, 96), barY - 10);
        menuBar.setPosition(ImageUtil.percent(screenWidth, 2), topBarHeight + 6);
        menuBar.setText(Config.introText);
        levelSelector = new LevelSelector(screenWidth, screenHeight, rows, cols, maxLevel);
        levelSelector.setLevelCount(maxLevel);
        showSplash = true;
        // Restores how many levels were unlocked before, through LevelSelector's static store.
        unlockedLevels = LevelSelector.getUnlockedLevels();
        // Any IOException ends this block at the failing image, so the images, board, timer and
        // loader after it are not created.
        try {
            basketImage = Image.createImage("/res/game/basket.png");
            // The basket fills 83% of the width and 40% of the height; paint centres it just above
            // the bottom overlay bar.
            basketImage = ImageUtil.resize(basketImage, ImageUtil.percent(getWidth(), 83), ImageUtil.percent(getHeight(), 40));
            spriteSheet = Image.createImage("/res/game/spr1.png");
            gameOverImage = Image.createImage("/res/game/gameover.png");
            gameOverImage = ImageUtil.resize(gameOverImage, screenWidth * 60 / 100, screenHeight * 20 / 100);
            lifeOverImage = Image.createImage("/res/game/lifeOver.png");
            lifeOverImage = ImageUtil.resize(lifeOverImage, screenWidth * 60 / 100, screenHeight * 20 / 100);
            levelUpImage = Image.createImage("/res/game/levelUp.png");
            levelUpImage = ImageUtil.resize(levelUpImage, screenWidth * 60 / 100, screenHeight * 20 / 100);
            menuImage = Image.createImage("/res/menu/back.png");
            menuImage = ImageUtil.resize(menuImage, screenWidth * 20 / 100, screenHeight * 12 / 100);
            backgroundImage = Image.createImage("/res/game/background.png");
            backgroundImage = ImageUtil.resize(backgroundImage, screenWidth, screenHeight);
            backImage = Image.createImage("/res/game/back.png");
            backImage = ImageUtil.resize(backImage, screenWidth * 20 / 100, screenHeight * 12 / 100);
            pausedImage = Image.createImage("/res/game/paused.png");
            pausedImage = ImageUtil.resize(pausedImage, screenWidth * 60 / 100, screenHeight * 20 / 100);
            resumeImage = Image.createImage("/res/game/Sresume.png");
            resumeImage = ImageUtil.resize(resumeImage, screenWidth * 20 / 100, screenHeight * 12 / 100);
            gameCompImage = Image.createImage("/res/game/gamecomp.png");
            gameCompImage = ImageUtil.resize(gameCompImage, screenWidth * 60 / 100, screenHeight * 20 / 100);
            Font.getFont(32, 0, 8);
            // The board is built with the 8 columns and 4 rows set above, using the same sprite
            // sheet; cell sizes and start offsets that loadLevel and paint read come from it.
            board = new Board(getWidth(), getHeight(), cols, rows, 7, this, spriteSheet, 5);
            // The timer starts here, so ticks arrive even before a level is loaded.
            startTimer();
            levelLoader = new LevelLoader();
            numberImages = new Image[4];
            loadNumberImages();
        } catch (IOException err) {
            err.printStackTrace();
        }
    }

    /**
     * Loads the four touch arrow images 1.png to 4.png at 13% by 10% of the screen. A failed file
     * only leaves its own slot null, and the loop goes on to the next.
     */
    private void loadNumberImages() {
        for (int i = 0; i < 4; i++) {
            try {
                numberImages[i] = Image.createImage("/res/game/" + (i + 1) + ".png");
                numberImages[i] = ImageUtil.resize(numberImages[i], screenWidth * 13 / 100, screenHeight * 10 / 100);
            } catch (IOException err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Replaces the current layout: the board is reset, then one pass builds the player from the
     * cell holding playerCell and a second builds a laddoo sprite from each itemCell. Last, the
     * grid is handed to the board. The grid is read as grid[row][col], with rows from 0 to 3 and
     * cols from 0 to 7.
     */
    public final void loadLevel(int[][] grid) {
        levelGrid = grid;
        board.reset();
        GameCanvas canvas = this;
        int startX = board.getStartX();
        int posY = canvas.board.getStartY();
        int cellH = canvas.board.getCellHeight();
        int cellW = canvas.board.getCellWidth();
        // startX and posY track the pixel corner of the cell being read: x moves one cell width
        // per column and goes back to the board's left edge at each new row.
        int row = 0;
        while (row < canvas.rows) {
            int col = 0;
            while (col < canvas.cols) {
                if (canvas.levelGrid[row][col] == canvas.playerCell) {
                    try {
                        // For difficulty 1 the player stands on its own cell, lifted 5 px.
                        if (GameCanvas.difficulty == 1) {
                            canvas.player = new PlayerSprite(startX, posY - 5, row, col, canvas, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        } else if (GameCanvas.difficulty == 2) {
                            // For difficulty 2 the x position is taken from the board's start y
                            // plus ten cell heights rather than from the cell's column.
                            int altX = canvas.board.getStartY() + canvas.board.getCellHeight() * 10;
                            canvas.player = new PlayerSprite(altX, posY, row, col, canvas, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        }
                        canvas.player.setTileSet(canvas.board.getTileSet());
                        canvas.player.setColumnCount(canvas.cols);
                        canvas.player.setWidthCells(1);
                        canvas.player.setHeightCells(1);
                        canvas.player.setCellHeight(canvas.board.getCellHeight());
                        canvas.player.setRowCount(canvas.rows);
                        // The player image is scaled to two cell widths by one cell height,
                        // because it is handed to setImage as 2 by 1.
                        Image image = ImageUtil.resize(Image.createImage("/res/game/player.png"), canvas.player.getWidthCells() * canvas.board.getCellWidth() << 1, canvas.player.getHeightCells() * canvas.board.getCellHeight());
                        canvas.player.setImage(image, 2, 1);
                        canvas.player.setVisible(true);
                        Actor sprite = canvas.player;
                        // The step is the cell width divided by the board's frame count, e.g. a 40
                        // px cell with 8 frames gives 5 px per frame.
                        int speed = canvas.board.getCellWidth() / canvas.board.getFrameCount();
                        sprite.speed = speed;
                        canvas.player.setFrameCount(canvas.board.getFrameCount());
                    } catch (IOException err) {
                        err.printStackTrace();
                    }
                }
                // Columns advance x by one cell; after the row ends, y moves down one cell and x
                // returns to the start.
                startX += cellW;
                col++;
            }
            posY += cellH;
            startX = canvas.board.getStartX();
            row++;
        }
        // The second pass repeats the same cell walk, this time for laddoo cells.
        GameCanvas canvas2 = this;
        int startX2 = board.getStartX();
        int startY2 = canvas2.board.getStartY();
        int cellH2 = canvas2.board.getCellHeight();
        int cellW2 = canvas2.board.getCellWidth();
        int row2 = 0;
        while (row2 < canvas2.rows) {
            int col2 = 0;
            while (col2 < canvas2.cols) {
                if (canvas2.levelGrid[row2][col2] == canvas2.itemCell) {
                    try {
                        (GameCanvas.enemy = new Enemy(startX2, startY2 - 3, row2, col2, canvas2, GameCanvas.screenWidth, GameCanvas.screenHeight)).setTileSet(canvas2.board.getTileSet());
                        GameCanvas.enemy.setColumnCount(canvas2.cols);
                        GameCanvas.enemy.setWidthCells(1);
                        GameCanvas.enemy.setHeightCells(1);
                        GameCanvas.enemy.setCellHeight(canvas2.board.getCellHeight());
                        GameCanvas.enemy.setRowCount(canvas2.rows);
                        Image image = ImageUtil.resize(Image.createImage("/res/game/laddu.png"), GameCanvas.enemy.getWidthCells() * canvas2.board.getCellWidth(), GameCanvas.enemy.getHeightCells() * canvas2.board.getCellHeight());
                        GameCanvas.enemy.setImage(image, 1, 1);
                        GameCanvas.enemy.setVisible(true);
                        Sprite sprite = GameCanvas.enemy;
                        // Falling speed is cell height over speedDivisor, which paint sets from
                        // the level number.
                        int speed = canvas2.board.getCellHeight() / GameCanvas.speedDivisor;
                        sprite.speed = speed;
                        GameCanvas.enemy.setFrameCount(canvas2.board.getFrameCount());
                    } catch (IOException err) {
                        err.printStackTrace();
                    }
                }
                startX2 += cellW2;
                col2++;
            }
            startY2 += cellH2;
            startX2 = canvas2.board.getStartX();
            row2++;
        }
        // The grid goes to the board only after the sprites are built, following the reset at the
        // top.
        board.setGrid(grid);
    }

    /**
     * Draws the current state and, while playing, applies the game rules for the frame, so the
     * pace of play follows the rate of repaints.
     */
    protected final void paint(Graphics graphics) {
        // Worked example with 30 px cells: for levels 1 to 8 the divisor is 30/3 = 10, so objects
        // fall 30/10 = 3 px per step. From level 9 the divisor is 3, giving 10 px per step.
        if (levelNumber <= 8) {
            speedDivisor = board.getCellWidth() / 3;
        }
        if (levelNumber >= 9) {
            speedDivisor = 3;
        }
        // Set to 2 on every frame; runNextAction only hands input to the full-screen ad while this
        // holds 1.
        SaveTheLadoo.midlet.fulladSkipAction = 2;
        graphics.drawImage(backgroundImage, 0, 0, 0);
        // On the intro the first screen shows the intro text in a frame until any key or tap
        // clears showSplash; after that the level selector is drawn.
        if (gameState == stateIntro) {
            startTimer();
            levelNumber = 1;
            if (showSplash) {
                // Anchor 3 is HCENTER|VCENTER, so the frame is centred on the screen.
                graphics.drawImage(Resources.frameImage, screenWidth / 2, screenHeight / 2, 3);
                menuBar.paint(graphics);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawString("Press any key / touch", screenWidth / 2, screenHeight - overlay.getBottomHeight() - 5, 33);
            } else {
                graphics.setColor(16777215);
                levelSelector.paint(graphics);
            }
            overlay.draw(graphics, 0, 0);
            overlay.setActive(false);
            // Anchor 40 is BOTTOM|RIGHT, pinning the menu button to the lower-right corner, the
            // same rectangle pointerPressed tests.
            graphics.drawImage(menuImage, screenWidth, screenHeight, 40);
        } else if (gameState == statePlaying) {
            startTimer();
            board.paint(graphics);
            if (player != null) {
                player.paint(graphics);
            }
            // advance to the next level once the score reaches the current level's target
            GameCanvas canvas = this;
            int i = 0;
            while (true) {
                if (i < canvas.maxLevel) {
                    // Example: at level 1 with score 50 the target levelScores[0] is reached.
                    // Because both scoring rules add 5, the score passes through every multiple of
                    // 5 and the equality test can hit it.
                    if (!(canvas.levelNumber > canvas.maxLevel || canvas.score != canvas.levelScores[canvas.levelNumber - 1])) {
                        canvas.unlockedLevels = LevelSelector.getUnlockedLevels();
                        canvas.levelSelector = new LevelSelector(GameCanvas.screenWidth, GameCanvas.screenHeight, canvas.rows, canvas.cols, canvas.maxLevel);
                        // Only finishing the highest unlocked level unlocks a new one and stores
                        // the new count; replaying an earlier level just moves to the next.
                        if (canvas.unlockedLevels < canvas.maxLevel && canvas.levelNumber == canvas.unlockedLevels) {
                            canvas.unlockedLevels++;
                            canvas.levelNumber++;
                            LevelSelector.setUnlockedLevels(canvas.unlockedLevels);
                        } else {
                            // Finishing level 15 makes levelNumber 16, which leads to the complete
                            // screen without loading a file.
                            canvas.levelNumber++;
                            if (canvas.levelNumber > canvas.maxLevel) {
                                GameCanvas.gameState = canvas.stateComplete;
                                break;
                            }
                        }
                        // The next layout is read from levelFiles[levelNumber - 1] and built at
                        // once, while the level-up screens are still to come.
                        canvas.levelGrid = canvas.levelLoader.load(canvas.levelFiles[canvas.levelNumber - 1], canvas.cols, canvas.rows);
                        canvas.loadLevel(canvas.levelGrid);
                        // Action 2 makes runNextAction show the level-up picture, which tick turns
                        // into the level's splash text after 20 ticks.
                        GameCanvas.gameState = canvas.stateMessage;
                        canvas.nextAction = 2;
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
            if (GameCanvas.enemy != null) {
                GameCanvas.enemy.paint(graphics);
            }
            GameCanvas canvas2 = this;
            if (GameCanvas.enemy != null) {
                // With difficulty 1, the falling object is resolved once its grid position is 7 or
                // more or its y has passed the canvas height.
                if (GameCanvas.difficulty == 1 && (GameCanvas.enemy.getGridPosition() >= 7 || GameCanvas.enemy.getPositionY() >= canvas2.getHeight())) {
                    for (int row = 0; row < canvas2.rows; row++) {
                        for (int col = 0; col < canvas2.cols; col++) {
                            if (canvas2.board.getCell(col, row) == canvas2.itemCell || canvas2.board.getCell(col, row) == canvas2.enemyCell) {
                                // A laddoo past grid position 6 counts as caught, worth 5 points
                                // with the sweet sound. The miss test below is checked on its own,
                                // so one laddoo can count both ways.
                                if (canvas2.board.getCell(col, row) == canvas2.itemCell && GameCanvas.enemy.getGridPosition() > 6) {
                                    canvas2.hitCount++;
                                    canvas2.score += 5;
                                    canvas2.soundIndex = 1;
                                    canvas2.playSound();
                                }
                                // A laddoo within 50 px of the bottom edge counts as a miss with
                                // the irritate sound; three misses end the game below.
                                if (canvas2.board.getCell(col, row) == canvas2.itemCell && GameCanvas.enemy.getPositionY() > canvas2.getHeight() - 50) {
                                    canvas2.missCount++;
                                    canvas2.soundIndex = 0;
                                    canvas2.playSound();
                                }
                                // Catching a rat past grid position 6 sets ratHitCount, which the
                                // next tick turns into a lost life. A rat that falls within 20 px
                                // of the bottom is worth 5 points.
                                if (canvas2.board.getCell(col, row) == canvas2.enemyCell) {
                                    if (GameCanvas.enemy.getGridPosition() > 6) {
                                        canvas2.ratHitCount++;
                                        canvas2.soundIndex = 0;
                                        canvas2.playSound();
                                    }
                                    if (GameCanvas.enemy.getPositionY() > canvas2.getHeight() - 20) {
                                        canvas2.score += 5;
                                    }
                                }
                                // Every laddoo and rat cell is emptied, so after this pass the
                                // board holds none.
                                canvas2.board.setCell(col, row, 0);
                            }
                        }
                    }
                    // A new object code is placed in column 0 of a random row, then the walk below
                    // builds a sprite for it.
                    int randomRow = ImageUtil.randomInt(0, 4);
                    canvas2.board.setCell(0, randomRow, ImageUtil.randomInt(3, 5));
                    GameCanvas canvas3 = canvas2;
                    int startX = canvas2.board.getStartX();
                    int startY = canvas3.board.getStartY();
                    int cellH = canvas3.board.getCellHeight();
                    int cellW = canvas3.board.getCellWidth();
                    // Since the clearing pass left no other laddoo or rat cells, this walk builds
                    // a sprite only for the cell just set, and only when it holds 3 or 4.
                    for (int row = 0; row < canvas3.rows; row++) {
                        for (int col = 0; col < canvas3.cols; col++) {
                            if (canvas3.board.getCell(col, row) == canvas3.itemCell) {
                                try {
                                    (GameCanvas.enemy = new Enemy(startX, startY - 3, row, col, canvas3, GameCanvas.screenWidth, GameCanvas.screenHeight)).setTileSet(canvas3.board.getTileSet());
                                    GameCanvas.enemy.setColumnCount(canvas3.cols);
                                    GameCanvas.enemy.setWidthCells(1);
                                    GameCanvas.enemy.setHeightCells(1);
                                    GameCanvas.enemy.setCellHeight(canvas3.board.getCellHeight());
                                    GameCanvas.enemy.setRowCount(canvas3.rows);
                                    Image image = ImageUtil.resize(Image.createImage("/res/game/laddu.png"), GameCanvas.enemy.getWidthCells() * canvas3.board.getCellWidth(), GameCanvas.enemy.getHeightCells() * canvas3.board.getCellHeight());
                                    GameCanvas.enemy.setImage(image, 1, 1);
                                    GameCanvas.enemy.setVisible(true);
                                    Sprite sprite = GameCanvas.enemy;
                                    int speed = canvas3.board.getCellHeight() / GameCanvas.speedDivisor;
                                    sprite.speed = speed;
                                    GameCanvas.enemy.setFrameCount(canvas3.board.getFrameCount());
                                } catch (IOException err) {
                                    err.printStackTrace();
                                }
                            } else if (canvas3.board.getCell(col, row) == canvas3.enemyCell) {
                                try {
                                    (GameCanvas.enemy = new Enemy(startX, startY - 3, row, col, canvas3, GameCanvas.screenWidth, GameCanvas.screenHeight)).setTileSet(canvas3.board.getTileSet());
                                    GameCanvas.enemy.setColumnCount(canvas3.cols);
                                    GameCanvas.enemy.setWidthCells(1);
                                    GameCanvas.enemy.setHeightCells(1);
                                    GameCanvas.enemy.setCellHeight(canvas3.board.getCellHeight());
                                    GameCanvas.enemy.setRowCount(canvas3.rows);
                                    // The rat image is three cells wide and is handed to setImage
                                    // as 3 by 1, unlike the single-frame laddoo.
                                    Image image = ImageUtil.resize(Image.createImage("/res/game/rat.png"), GameCanvas.enemy.getWidthCells() * canvas3.board.getCellWidth() * 3, GameCanvas.enemy.getHeightCells() * canvas3.board.getCellHeight());
                                    GameCanvas.enemy.setImage(image, 3, 1);
                                    GameCanvas.enemy.setVisible(true);
                                    Sprite sprite = GameCanvas.enemy;
                                    int speed = canvas3.board.getCellHeight() / GameCanvas.speedDivisor;
                                    sprite.speed = speed;
                                    GameCanvas.enemy.setFrameCount(canvas3.board.getFrameCount());
                                } catch (IOException err2) {
                                    err2.printStackTrace();
                                }
                            }
                            startX += cellW;
                        }
                        startY += cellH;
                        startX = canvas3.board.getStartX();
                    }
                }
            }
            // Three misses turn into action 3, the game-lost screen; the count is reset so it
            // starts again from zero.
            if (missCount == 3) {
                nextAction = 3;
                missCount = 0;
                gameState = stateMessage;
            }
            // Anchor 3 centres the basket on a point at the top edge of the bottom overlay bar.
            graphics.drawImage(basketImage, getWidth() / 2, getHeight() - overlay.getBottomHeight(), 3);
            graphics.setColor(16777215);
            // Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT: the score sits below the top bar, with
            // the level 15 px lower on the left and the lives on the right.
            graphics.drawString("Score:" + score, 0, overlay.getTopHeight(), 20);
            graphics.drawString("Life:" + lives, GameCanvas.screenWidth, overlay.getTopHeight() + 15, 24);
            graphics.drawString("Level:" + levelNumber, 0, overlay.getTopHeight() + 15, 20);
            overlay.draw(graphics, 0, 0);
            overlay.setActive(false);
            graphics.drawImage(menuImage, GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
            // The touch pad is drawn only on touch devices: image 0 above image 1 at the centre,
            // image 2 to their left and image 3 to their right. pointerPressed tests the same
            // rectangles.
            if (Resources.touchEnabled) {
                bottomBarHeight = overlay.getBottomHeight();
                graphics.drawImage(numberImages[0], screenWidth / 2, screenHeight - bottomBarHeight - numberImages[0].getHeight(), 33);
                graphics.drawImage(numberImages[1], screenWidth / 2, screenHeight - bottomBarHeight, 33);
                graphics.drawImage(numberImages[2], screenWidth / 2 - numberImages[2].getWidth() / 2, screenHeight - (bottomBarHeight + numberImages[2].getHeight() / 2), 40);
                graphics.drawImage(numberImages[3], screenWidth / 2 + numberImages[3].getWidth() / 2, screenHeight - (bottomBarHeight + numberImages[3].getHeight() / 2), 36);
            }
            // While a life is being lost, the background and life-over picture are drawn over the
            // frame just painted, hiding the board until tick clears the flag.
            if (lifeLostFlag == 1) {
                graphics.drawImage(backgroundImage, 0, 0, 0);
                graphics.drawImage(lifeOverImage, screenWidth / 2, screenHeight / 2, 3);
                overlay.draw(graphics, 0, 0);
            }
            // This catches a level number past 15 that was set without going through the level
            // check above.
            if (levelNumber >= maxLevel + 1) {
                gameState = stateComplete;
            }
        } else if (gameState == stateMessage) {
            // The overlay shows its message screen; once drawScreen returns false, the pending
            // nextAction runs with the overlay's selected action.
            overlay.setActive(true);
            if (!overlay.drawScreen(graphics)) {
                runNextAction(Overlay.selectedAction);
            }
        } else if (gameState == stateLost) {
            graphics.drawImage(Resources.frameImage, screenWidth / 2, screenHeight / 2, 3);
            graphics.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, 3);
            // The back button is drawn right-aligned 10 px from the right edge, 5 px below the
            // lower edge of the centred game-over image. pointerPressed tests that rectangle on
            // both the lost and complete screens.
            graphics.drawImage(backImage, screenWidth - 10, screenHeight / 2 + gameOverImage.getHeight() + 5, 24);
            overlay.draw(graphics, 0, 0);
            overlay.setActive(false);
        } else if (gameState == stateLevelUp) {
            graphics.drawImage(Resources.frameImage, screenWidth / 2, screenHeight / 2, 3);
            graphics.drawImage(levelUpImage, screenWidth / 2, screenHeight / 2, 3);
            overlay.draw(graphics, 0, 0);
            overlay.setActive(false);
        } else if (gameState == stateComplete) {
            graphics.drawImage(Resources.frameImage, screenWidth / 2, screenHeight / 2, 3);
            graphics.drawImage(gameCompImage, screenWidth / 2, screenHeight / 2, 3);
            graphics.drawImage(backImage, screenWidth - 10, screenHeight / 2 + gameOverImage.getHeight() + 5, 24);
            overlay.draw(graphics, 0, 0);
            overlay.setActive(false);
        } else if (gameState == statePaused) {
            graphics.drawImage(Resources.frameImage, screenWidth / 2, screenHeight / 2, 3);
            graphics.drawImage(pausedImage, screenWidth / 2, screenHeight / 2, 3);
            overlay.draw(graphics, 0, 0);
            overlay.setActive(false);
            // Touch devices get image buttons; other devices get a black 15 px strip with text,
            // Menu on the right for code -7 and Resume on the left for code -6.
            if (Resources.touchEnabled) {
                graphics.drawImage(menuImage, screenWidth, screenHeight, 40);
                graphics.drawImage(resumeImage, 0, screenHeight, 36);
            } else {
                graphics.setColor(0);
                graphics.fillRect(0, screenHeight - 15, screenWidth, 15);
                graphics.setColor(16777215);
                graphics.drawString("Menu", screenWidth, screenHeight, 40);
                graphics.drawString("Resume", 0, screenHeight, 36);
            }
        } else if (gameState == stateSplash) {
            graphics.drawImage(Resources.frameImage, screenWidth / 2, screenHeight / 2, 3);
            overlay.draw(graphics, 0, 0);
            overlay.setActive(false);
            // The splash shows the text for the level being entered, indexed by levelNumber - 1.
            menuBar.setText(Config.levelTexts[levelNumber - 1]);
            menuBar.paint(graphics);
        }
    }

    /**
     * Each call builds a new Player from the resource and keeps it in musicPlayer. A failure to
     * open or play the sound is only printed, and the game continues without it.
     */
    private void playSound() {
        try {
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(soundFiles[soundIndex]), "audio/x-wav");
            musicPlayer.start();
            musicPlayer.addPlayerListener(this);
            musicPlayer.realize();
        } catch (IOException err) {
            err.printStackTrace();
        } catch (MediaException err) {
            err.printStackTrace();
        }
    }

    /**
     * Called for each Player that playSound has registered this canvas with.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        // The Player that ended is closed. musicPlayer is cleared only if it still holds that
        // Player, so a newer sound plays on.
        if (event == javax.microedition.media.PlayerListener.END_OF_MEDIA) {
            try {
                player.stop();
                player.close();
                if (musicPlayer == player) {
                    musicPlayer = null;
                }
            } catch (Exception e) {
                System.out.println("stop ex==> " + e);
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        // Leaving the splash first lets the same key be handled as a playing key straight away.
        if (gameState == stateSplash) {
            gameState = statePlaying;
        }
        if (gameState == statePlaying) {
            // The code is kept for tick to repeat until keyReleased, and both sprites also get it
            // once now.
            heldKey = keyCode;
            player.handleKey(keyCode);
            enemy.handleKey(keyCode);
            // Key -1 highlights the top overlay bar, -2 the bottom one, and any other key clears
            // both.
            if (keyCode == -1) {
                overlay.setHighlight(true, false);
            } else if (keyCode == -2) {
                overlay.setHighlight(false, true);
            } else {
                overlay.setHighlight(false, false);
            }
        } else if (gameState == stateIntro) {
            // On the intro the first key only dismisses the intro text; later keys move the level
            // selector and take levelNumber from its selection.
            if (showSplash) {
                showSplash = false;
            } else {
                levelSelector.handleKey(keyCode);
                levelNumber = levelSelector.selectedIndex + 1;
            }
            // The highlight follows the selector cursor: row 0 or less lights the top bar, and
            // rows above 8 light the bottom bar.
            int cursorRow = levelSelector.getCursorRow();
            if (cursorRow > 8) {
                overlay.setHighlight(false, true);
            } else if (cursorRow <= 0) {
                overlay.setHighlight(true, false);
            } else {
                overlay.setHighlight(false, false);
            }
        } else if (gameState == stateMessage) {
            // The overlay takes this key once, at the end of keyPressed.
        } else if (gameState == stateLost || gameState == statePaused || gameState == stateComplete) {
            if (keyCode == -1) {
                // -1 moves the cursor down in value and wraps 1 to 3, while -2 below moves it up
                // and wraps 3 to 1. Position 1 lights the top bar, 3 the bottom, and 2 leaves the
                // highlight as it was.
                if (menuIndex <= 1) {
                    menuIndex = 3;
                } else {
                    menuIndex--;
                }
                if (menuIndex == 1) {
                    overlay.setHighlight(true, false);
                } else if (menuIndex != 2) {
                    if (menuIndex == 3) {
                        overlay.setHighlight(false, true);
                    } else {
                        overlay.setHighlight(false, false);
                    }
                }
            } else if (keyCode == -2) {
                if (menuIndex >= 3) {
                    menuIndex = 1;
                } else {
                    menuIndex++;
                }
                if (menuIndex == 1) {
                    overlay.setHighlight(true, false);
                } else if (menuIndex != 2) {
                    if (menuIndex == 3) {
                        overlay.setHighlight(false, true);
                    } else {
                        overlay.setHighlight(false, false);
                    }
                }
            }
        }
        // Key -7 depends on the state: in play it asks for a pause through action 1, and on the
        // pause screen it returns to the intro with the level reloaded. From any other state it
        // cancels the timer, resets the counters and hands control to the midlet's main canvas.
        if (keyCode == -7) {
            if (gameState == statePlaying) {
                gameState = stateMessage;
                nextAction = 1;
            } else if (gameState == statePaused) {
                gameState = stateIntro;
                fallTimer = fallDelay;
                levelNumber = 1;
                loadLevel(levelGrid);
            } else {
                gameState = stateIntro;
                System.out.println("call logo");
                // The timer is cancelled and set to null so that the next startTimer call, made
                // from paint, schedules a new one.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                fallTimer = fallDelay;
                lifeLostFlag = 0;
                lives = 3;
                score = 0;
                ratHitCount = 0;
                hitCount = 0;
                missCount = 0;
                SaveTheLadoo.midlet.callMainCanvas();
            }
        } else if (keyCode == -6 && gameState == statePaused) {
            // Resuming calls startTimer, which does nothing while the timer still exists.
            gameState = statePlaying;
            startTimer();
        }
        // The overlay sees every key after the state handling above, including the one that just
        // moved the game into the message state.
        overlay.handleKey(keyCode);
        repaint();
    }

    /**
     * Releasing a key stops the repeats in tick by clearing heldKey and each sprite's pressed key.
     */
    protected final void keyReleased(int keyCode) {
        player.pressedKey = 0;
        enemy.pressedKey = 0;
        heldKey = 0;
    }

    protected final void pointerPressed(int pointerX, int pointerY) {
        // As with keys, a tap on the splash starts play and is then handled as a playing tap.
        if (gameState == stateSplash) {
            gameState = statePlaying;
        }
        if (gameState == stateIntro) {
            // A tap on the menu button in the lower-right corner acts as key -7, which from the
            // intro leads to the main canvas.
            if (pointerY > GameCanvas.screenHeight - menuImage.getHeight() && pointerY < GameCanvas.screenHeight && pointerX > GameCanvas.screenWidth - menuImage.getWidth() && pointerX < GameCanvas.screenWidth) {
                keyPressed(-7);
                overlay.setHighlight(false, false);
                return;
            }
            if (showSplash) {
                showSplash = false;
            } else {
                levelSelector.handlePointer(pointerX, pointerY);
                levelNumber = levelSelector.selectedIndex + 1;
            }
        }
        if (gameState == stateLost || gameState == stateComplete) {
            // This is the back button rectangle drawn by paint: right edge 10 px in from the
            // screen edge, top edge 5 px below the centred game-over image.
            if (pointerY > GameCanvas.screenHeight / 2 + gameOverImage.getHeight() + 5 && pointerY < GameCanvas.screenHeight / 2 + gameOverImage.getHeight() + 5 + backImage.getHeight() && pointerX < GameCanvas.screenWidth - 10 && pointerX > GameCanvas.screenWidth - 10 - backImage.getWidth()) {
                keyPressed(-7);
                return;
            }
        }
        if (gameState == statePaused) {
            // In the bottom strip as high as the resume image, the left end acts as -6 (resume)
            // and the right end as -7 (menu).
            if (pointerY > GameCanvas.screenHeight - resumeImage.getHeight() && pointerY < GameCanvas.screenHeight) {
                if (pointerX > 0 && pointerX < resumeImage.getWidth()) {
                    keyPressed(-6);
                    return;
                }
                if (pointerX > GameCanvas.screenWidth - menuImage.getWidth() && pointerX < GameCanvas.screenWidth) {
                    keyPressed(-7);
                    return;
                }
            }
        }
        if (gameState == stateMessage) {
            // The overlay takes this tap once, at the end of pointerPressed.
        }
        if (gameState == statePlaying) {
            // Taps on the top or bottom overlay bar, outside the menu button's width, light that
            // bar; taps elsewhere clear both highlights.
            if (pointerY > 0 && pointerY < overlay.getTopHeight()) {
                if (pointerX > 0 && pointerX < GameCanvas.screenWidth - menuImage.getWidth()) {
                    overlay.setHighlight(true, false);
                }
            } else if (pointerY > GameCanvas.screenHeight - overlay.getBottomHeight() && pointerY < GameCanvas.screenHeight) {
                if (pointerX > 0 && pointerX < GameCanvas.screenWidth - menuImage.getWidth()) {
                    overlay.setHighlight(false, true);
                }
            } else {
                overlay.setHighlight(false, false);
            }
            if (pointerY > GameCanvas.screenHeight - menuImage.getHeight() && pointerY < GameCanvas.screenHeight && pointerX > GameCanvas.screenWidth - menuImage.getWidth() && pointerX < GameCanvas.screenWidth) {
                keyPressed(-7);
                return;
            }
            // Every tap below the bars first sends -1 or -2 depending on the half of the screen it
            // lands in; the pad tests below can then send a second code.
            if (pointerY < GameCanvas.screenHeight / 2) {
                keyPressed(-1);
            } else {
                keyPressed(-2);
            }
            // on-screen arrow images map to the directional key codes
            if (pointerY < GameCanvas.screenHeight - (bottomBarHeight + numberImages[0].getHeight()) && pointerY > GameCanvas.screenHeight - (bottomBarHeight + (numberImages[0].getHeight() << 1)) && pointerX < GameCanvas.screenWidth / 2 + numberImages[0].getWidth() / 2 && pointerX > GameCanvas.screenWidth / 2 - numberImages[0].getWidth() / 2) {
                keyPressed(-1);
            } else if (pointerY < GameCanvas.screenHeight - bottomBarHeight && pointerY > GameCanvas.screenHeight - (bottomBarHeight + numberImages[0].getHeight()) && pointerX < GameCanvas.screenWidth / 2 + numberImages[0].getWidth() / 2 && pointerX > GameCanvas.screenWidth / 2 - numberImages[0].getWidth() / 2) {
                keyPressed(-2);
            } else if (pointerY < GameCanvas.screenHeight - (bottomBarHeight + numberImages[2].getHeight() / 2) && pointerY > GameCanvas.screenHeight - (bottomBarHeight + numberImages[2].getHeight() / 2 + numberImages[2].getHeight()) && pointerX < GameCanvas.screenWidth / 2 - numberImages[2].getWidth() / 2 && pointerX > GameCanvas.screenWidth / 2 - numberImages[2].getWidth() / 2 - numberImages[2].getWidth()) {
                keyPressed(-3);
            } else if (pointerY < GameCanvas.screenHeight - (bottomBarHeight + numberImages[2].getHeight() / 2) && pointerY > GameCanvas.screenHeight - (bottomBarHeight + numberImages[2].getHeight() / 2 + numberImages[2].getHeight()) && pointerX > GameCanvas.screenWidth / 2 + numberImages[3].getWidth() / 2 && pointerX < GameCanvas.screenWidth / 2 + numberImages[2].getWidth() / 2 + numberImages[3].getWidth()) {
                keyPressed(-4);
            }
        }
        // The overlay gets every tap that did not return early above.
        overlay.handlePointer(pointerX, pointerY);
        repaint();
    }

    protected final void pointerReleased(int pointerX, int pointerY) {
        super.pointerReleased(pointerX, pointerY);
        // Lifting the finger stops key repeats in play.
        if (gameState == statePlaying) heldKey = 0;
    }

    protected final void pointerDragged(int pointerX, int pointerY) {
        super.pointerDragged(pointerX, pointerY);
        // On the intro a drag scrolls the level selector by the pointer's y.
        if (gameState == stateIntro) levelSelector.handleDrag(pointerY);
    }

    /**
     * Creates a timer only when none exists, so repeated calls from paint are harmless. It
     * schedules a RefreshTask for this canvas at once, then every tickInterval milliseconds.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new RefreshTask(this), 0, tickInterval);
        }
    }

    /**
     * Called for each timer run. The frameCounter here is shared by the level-up wait and the
     * life-lost wait, which never run in the same state.
     */
    public final void tick() {
        totalTicks++;
        // After 20 ticks of the level-up picture, the splash text for the new level follows.
        if (gameState == stateLevelUp) {
            frameCounter++;
            if (frameCounter == 20) {
                gameState = stateSplash;
                frameCounter = 0;
            }
        } else if (gameState == statePlaying) {
            // A held key is repeated to both sprites on each tick, in addition to the single
            // delivery from keyPressed.
            if (heldKey != 0) {
                player.handleHeldKey(heldKey);
                enemy.handleHeldKey(heldKey);
            }
            tickCounter++;
            // Every tenth tick takes one off fallTimer, so it drops by one per ten ticks.
            if (tickCounter == 10) {
                fallTimer--;
                tickCounter = 0;
            }
            // One caught rat costs a life: with lives above 1 it is action 4, and at 1 life it is
            // action 3, game over, e.g. lives 1 leads to the lost screen.
            if (ratHitCount == 1) {
                ratHitCount = 0;
                gameState = stateMessage;
                if (lives > 1) nextAction = 4;
                else nextAction = 3;
            }
            // Keeps the life-over picture up for 20 ticks after a life is lost.
            if (lifeLostFlag == 1 && lives != 0) {
                frameCounter++;
                if (frameCounter == 20) {
                    frameCounter = 0;
                    lifeLostFlag = 0;
                }
            }
        }
    }

    /**
     * Applies the pending nextAction once the overlay's message screen is done. The action
     * argument is used only when the full-screen ad is taking input.
     */
    public final void runNextAction(int action) {
        // While the ad takes input, the pending nextAction is kept, so it runs on a later call.
        if (SaveTheLadoo.midlet.fulladSkipAction == 1) {
            Resources.fullAd.handleAction(action);
            return;
        }
        // A pause request zeroes the score before showing the pause screen.
        if (nextAction == 1) {
            score = 0;
            gameState = statePaused;
        } else if (nextAction == 2) {
            // On a level up the per-level counters restart, while score and lives carry over.
            gameState = stateLevelUp;
            fallTimer = fallDelay;
            hitCount = 0;
            ratHitCount = 0;
            missCount = 0;
        } else if (nextAction == 3) {
            gameState = stateLost;
        } else if (nextAction == 4) {
            // Because tick only asks for action 4 while lives is above 1, this decrement always
            // leaves at least one life; the reset to 3 covers a call made with none left.
            lifeLostFlag = 1;
            fallTimer = fallDelay;
            if (lives != 0) {
                lives--;
            } else {
                lives = 3;
            }
            // The current layout is rebuilt, so the level restarts with a fresh player and falling
            // sprite.
            loadLevel(levelGrid);
            gameState = statePlaying;
        }
        // Clearing the action means a second call only repaints, since -1 matches no branch.
        nextAction = -1;
        repaint();
    }

    /**
     * Callback through which other objects ask this canvas to repaint.
     */
    public final void requestRedraw() {
        repaint();
    }
}
