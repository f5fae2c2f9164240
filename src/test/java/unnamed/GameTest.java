/*
 * Runs the whole MIDlet headless in MicroEmulator and checks each behaviour through the canvas's
 * key, pointer and paint methods. One running MIDlet and canvas are shared through static fields,
 * and running() relaunches only when the game is no longer the current MIDlet. State such as the
 * record store and the canvas's screen therefore carries from one test to the next, so each test
 * first brings the game to a known screen through backToMenu or startLevel. paint() renders into a
 * fresh Screen whose drawn text and pixels the asserts read. gameState values are compared
 * directly, as 0 for the selector, 1 for play, 3 for the message screen and 7 for the level text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sensiblemobiles.Chhotabheem.Config;
import com.sensiblemobiles.Chhotabheem.LevelLoader;
import com.sensiblemobiles.Chhotabheem.LevelSelector;
import com.sensiblemobiles.Chhotabheem.MainCanvas;
import com.sensiblemobiles.Chhotabheem.SaveTheLadoo;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import smapps.FullAd;

/**
 * Each job of the game, run in MicroEmulator through the canvas's own key, pointer and paint
 * entry points. The canvas paints on a test screen while another screen is shown, so only the
 * test moves the falling object.
 */
public class GameTest {

    /**
     * Key codes as the game's handlers read them: MENU is the back key, and RESUME is the key that
     * resumes from pause (state 6).
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RESUME = -6, MENU = -7;
    /**
     * Cell values from the level files, and the colours the tests expect for a highlighted ad bar
     * and a plain one.
     */
    static final int LADDU = 4, RAT = 3, HIGHLIGHT = 0xFFCC00, BAR = 0x808080;
    static GameCanvas canvas;
    static Screen screen;
    static int width, height;

    static void launch() throws Exception {
        // GameCanvas.gameState and enemy are static, so a canvas left ticking from an earlier
        // launch would change the state the new canvas reads.
        if (canvas != null && MIDletBridge.getCurrentMIDlet() == SaveTheLadoo.midlet) {
            backToMenu(); // stops the old canvas's timer
        }
        final SaveTheLadoo previous = SaveTheLadoo.midlet;
        // Starts the MIDlet headless, keeps its record stores in memory and loads its classes from
        // the test's own class path.
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", SaveTheLadoo.class.getName()});
        // The launch counts only once a different MIDlet instance has stored itself and the
        // full-screen ad is showing, which startApp does last.
        waitFor(() -> SaveTheLadoo.midlet != previous && current() instanceof FullAd);
        canvas = GameCanvas.instance;
        width = canvas.getWidth();
        height = canvas.getHeight();
    }

    @Before
    public void running() throws Exception {
        // Relaunches only when the game is not the running MIDlet, as after the exit test;
        // otherwise the test carries on from the screen the test before it left.
        if (canvas == null || MIDletBridge.getCurrentMIDlet() != SaveTheLadoo.midlet) {
            launch();
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition) throws Exception {
        // Polls every 10 ms for up to 500 tries, about five seconds, and then asserts, so a
        // condition that never holds fails the test instead of hanging it.
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.holds());
    }

    static Displayable current() {
        return Display.getDisplay(SaveTheLadoo.midlet).getCurrent();
    }

    /** A key pressed on the phone, handed to whatever screen is shown. */
    static void press(int key) {
        // Goes through the emulator's display, so the key reaches whichever Displayable is
        // current, whereas frame calls the canvas directly.
        DisplayAccess display = MIDletBridge.getMIDletAccess(SaveTheLadoo.midlet).getDisplayAccess();
        display.keyPressed(key);
        display.keyReleased(key);
    }

    /** Paints the canvas once; returns the strings it drew. */
    static String paint() {
        // Screen collects every string drawn in its text; a new one on each call keeps this
        // paint's output apart from the last one.
        screen = new Screen(width, height);
        canvas.paint(screen);
        return screen.text.toString();
    }

    static String frame(int key) {
        canvas.keyPressed(key);
        // The release comes at once, because a key still held steps again on later ticks, as the
        // UP check in the play test shows.
        canvas.keyReleased(key);
        return paint();
    }

    static Object field(String name) throws Exception {
        // Reads private GameCanvas fields such as musicPlayer and soundIndex by reflection; if a
        // field is renamed, getDeclaredField throws.
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    /**
     * The back key, from any screen, to the main menu; the canvas stops its timer and then shows
     * the level selector.
     */
    static void backToMenu() {
        int state = GameCanvas.gameState;
        // In play, pause and level-text states one MENU press does not reach the menu, so a second
        // press is sent; from other states one press is enough.
        if (state == 1 || state == 6 || state == 7) {
            canvas.keyPressed(MENU);
        }
        canvas.keyPressed(MENU);
    }

    static void tapLevel(int level) {
        // Taps the centre of the level's box: the row is 1 + (level - 1) / 2 in tenths of the
        // height, and the half is (level - 1) % 2. Level 4 on a 240x320 screen lands at x 60 + 120
        // = 180 and y 64 + 16 = 80, which is row 2, column 1, index 3.
        canvas.pointerPressed(width / 4 + (level - 1) % 2 * width / 2, (1 + (level - 1) / 2) * height / 10 + height / 20);
    }

    static void startLevel(int level) {
        backToMenu();
        paint();
        tapLevel(level);
        // The tap opens the level's text screen (7), and fire then begins play (1).
        assertEquals(7, GameCanvas.gameState);
        frame(FIRE);
        assertEquals(1, GameCanvas.gameState);
    }

    /**
     * Makes the falling object a laddu or a rat and plays it to its end with the key pressed each
     * frame, once the last sound has ended, as it would have at a player's pace.
     */
    static void playObject(int cell, int key) throws Exception {
        waitFor(() -> field("musicPlayer") == null);
        // Rewrites each laddu or rat in column 0, across all 4 rows, so whichever of them the game
        // reads becomes the kind asked for.
        for (int row = 0; row < 4; row++) {
            if (canvas.board.getCell(0, row) == LADDU || canvas.board.getCell(0, row) == RAT) {
                canvas.board.setCell(0, row, cell);
            }
        }
        Enemy object = GameCanvas.enemy;
        // Stops once the game swaps in a new enemy or leaves play; the cap of 100 frames keeps an
        // object that never finishes from looping forever.
        for (int i = 0; i < 100 && GameCanvas.enemy == object && GameCanvas.gameState == 1; i++) {
            frame(key);
        }
    }

    /** The ad message screen, shown and continued with fire. */
    static void continueMessage() {
        // Fails unless the message screen (3) is up with its prompt; fire then moves on to the
        // pending screen, such as game over (2), level up (4) or pause (6) in the tests below.
        assertEquals(3, GameCanvas.gameState);
        assertTrue(paint().contains("press 5 or tap to continue"));
        canvas.keyPressed(FIRE);
    }

    @Test
    public void startShowsTheAdThenAKeyTheMainMenu() throws Exception {
        // A fresh launch puts the full-screen ad up, and fire on it must bring the main menu.
        launch();
        press(FIRE);
        waitFor(() -> current() instanceof MainCanvas);
    }

    @Test
    public void mainMenuPlaysTheGameAndExits() throws Exception {
        // Shows the menu directly; Play's first use loads level 1 only after the canvas has
        // painted, so the wait is for a new enemy and not just for the canvas.
        SaveTheLadoo.midlet.callMainCanvas();
        waitFor(() -> current() instanceof MainCanvas);
        final Enemy before = GameCanvas.enemy;
        press(FIRE);
        waitFor(() -> current() == canvas && GameCanvas.enemy != before);
        backToMenu();
        waitFor(() -> current() instanceof MainCanvas);
        backToMenu(); // stops the timer again if a last paint of the canvas restarted it
        // Down and then fire pick Exit, which ends the MIDlet, so the next test relaunches.
        press(DOWN);
        press(FIRE);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != SaveTheLadoo.midlet);
    }

    @Test
    public void introShowsItsTextThenAKeyTheLevelSelector() throws Exception {
        // A fresh launch leaves the canvas on its intro; any key then moves to the selector, whose
        // labels begin with "Level 1".
        launch();
        String text = paint();
        assertTrue(text.contains(Config.introText + " Press any key / touch"));
        canvas.keyPressed(FIRE);
        text = paint();
        assertTrue(text.contains("Level 1") && !text.contains("Press any key"));
    }

    @Test
    public void withNothingStoredOneLevelIsUnlockedAndLockedLevelsDoNotStart() throws Exception {
        try {
            // A missing store makes getUnlockedLevels fall back to 1, so the exception is expected
            // here and ignored.
            RecordStore.deleteRecordStore("levels");
        } catch (RecordStoreNotFoundException nothingStored) {
        }
        assertEquals(1, LevelSelector.getUnlockedLevels());
        backToMenu();
        tapLevel(2);
        // Tapping a locked level leaves the selector (0) as it was.
        assertEquals(0, GameCanvas.gameState);
        assertTrue(paint().contains("Locked 2"));
        // Nine UPs clamp the cursor at row 0 wherever it starts; DOWN then lands on row 1, RIGHT
        // picks the still-locked level 2, and LEFT picks level 1, which starts.
        for (int i = 0; i < 9; i++) {
            canvas.keyPressed(UP);
        }
        canvas.keyPressed(DOWN);
        canvas.keyPressed(RIGHT);
        canvas.keyPressed(FIRE);
        assertEquals(0, GameCanvas.gameState);
        canvas.keyPressed(LEFT);
        canvas.keyPressed(FIRE);
        assertEquals(7, GameCanvas.gameState);
        assertTrue(paint().contains(Config.levelTexts[0]));
        canvas.keyPressed(FIRE);
        assertEquals(1, GameCanvas.gameState);
    }

    @Test
    public void selectorCursorFollowsKeysAndDragsHighlightsTheAdBarsAndLeavesByTheMenuImage() throws Exception {
        // All 15 levels are unlocked, so the level 5 picked by the drag below can start.
        LevelSelector.setUnlockedLevels(15);
        backToMenu();
        SaveTheLadoo.midlet.play();
        waitFor(() -> current() == canvas);
        // The keys that follow still go straight to the canvas, which keeps the selector while the
        // main menu is current.
        canvas.pointerPressed(width - 2, height - 2); // the menu image
        waitFor(() -> current() instanceof MainCanvas);
        // LEFT sets column 0, so the drag below stays in the left column.
        canvas.keyPressed(LEFT);
        for (int i = 0; i < 9; i++) {
            canvas.keyPressed(UP);
        }
        paint();
        // Cursor row 0 stands for the top ad bar, which takes the highlight while the bottom bar
        // stays grey; nine DOWNs below swap them.
        assertEquals(HIGHLIGHT, screen.pixel(2, 2));
        assertEquals(BAR, screen.pixel(2, height - 2));
        for (int i = 0; i < 9; i++) {
            canvas.keyPressed(DOWN);
        }
        paint();
        assertEquals(BAR, screen.pixel(2, 2));
        assertEquals(HIGHLIGHT, screen.pixel(2, height - 2));
        // A y of three tenths of the height plus 2 px falls in row 3, so the drag selects (3 - 1)
        // * 2 + 0 = index 4, which is level 5.
        canvas.pointerDragged(width / 4, 3 * height / 10 + 2);
        canvas.keyPressed(FIRE);
        assertTrue(paint().contains(Config.levelTexts[4]));
    }

    @Test
    public void playDropsObjectsThatKeysAndTapsMoveAndThePlayerWalks() throws Exception {
        startLevel(1);
        String text = paint();
        assertTrue(text.contains("Score:0") && text.contains("Life:3") && text.contains("Level:1"));
        assertEquals(0xE6E6E6, screen.pixel(width / 2, height - 50)); // the up arrow image
        Enemy object = GameCanvas.enemy;
        int column = object.getGridPosition();
        int y = object.getPositionY();
        // Each paint drops the object by speed px, and five paints must also drift it exactly one
        // column right.
        for (int i = 0; i < 5; i++) {
            paint();
        }
        assertEquals(column + 1, object.getGridPosition());
        assertEquals(y + 5 * object.speed, object.getPositionY());
        y = object.getPositionY();
        // keyPressed steps once and the held key steps again on the tick, so UP lifts by at least
        // 2 * speed; after the release a tick moves nothing.
        canvas.keyPressed(UP);
        canvas.tick();
        assertTrue(object.getPositionY() <= y - 2 * object.speed);
        canvas.keyReleased(UP);
        y = object.getPositionY();
        canvas.tick();
        assertEquals(y, object.getPositionY());
        // A tap below mid-height acts as one DOWN and a tap above as one UP, so the object ends
        // back at y.
        tap(2, height / 2 + 10);
        assertEquals(y + object.speed, object.getPositionY());
        tap(2, height / 2 - 10);
        assertEquals(y, object.getPositionY());
        int playerX = playerX();
        // One LEFT must move the player left of its start, and two RIGHTs then take it past that
        // start.
        frame(LEFT);
        assertTrue(playerX() < playerX);
        frame(RIGHT);
        frame(RIGHT);
        assertTrue(playerX() > playerX);
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    /** The player's left edge, found by its colour in its row. */
    static int playerX() {
        // Scans the pixel row three cells below the board's top, the fourth grid row where the
        // level files place the player's start, for the player's colour.
        int row = canvas.board.getStartY() + 3 * canvas.board.getCellHeight();
        for (int x = 0; x < width; x++) {
            if (screen.pixel(x, row) == 0xE67828) {
                return x;
            }
        }
        // -1 when no pixel in that row has the player's colour.
        return -1;
    }

    @Test
    public void aCaughtLadduOrAFallenRatScoresAndTheThirdDroppedLadduEndsTheGame() throws Exception {
        startLevel(1);
        // A laddu lifted to the right edge scores 5 and sets soundIndex 1; a rat let fall adds 5
        // more.
        playObject(LADDU, UP);
        assertTrue(paint().contains("Score:5"));
        assertEquals(1, field("soundIndex"));
        playObject(RAT, DOWN);
        assertTrue(paint().contains("Score:10"));
        // A laddu pushed down is dropped and sets soundIndex 0; play survives two drops, and the
        // third goes through the message screen to game over (2), whose screen carries an ad.
        playObject(LADDU, DOWN);
        assertEquals(0, field("soundIndex"));
        playObject(LADDU, DOWN);
        assertEquals(1, GameCanvas.gameState);
        playObject(LADDU, DOWN);
        continueMessage();
        assertEquals(2, GameCanvas.gameState);
        assertTrue(paint().contains("Ad"));
        assertEquals(0xAA1E1E, screen.pixel(width / 2, height / 2)); // the game-over banner
    }

    @Test
    public void aRatReachingTheLastColumnCostsALifeAndTheLastOneEndsTheGame() throws Exception {
        startLevel(1);
        // Lives start at 3; each rat lifted to the last column goes through the message screen,
        // costs one life and reloads level 1 with its laddu at column 0, row 0.
        for (int lives = 2; lives > 0; lives--) {
            playObject(RAT, UP);
            waitFor(() -> GameCanvas.gameState == 3);
            continueMessage();
            String text = paint();
            assertTrue(text.contains("Life:" + lives));
            assertEquals(0xC85A14, screen.pixel(width / 2, height / 2)); // the life-over banner
            assertEquals(LADDU, canvas.board.getCell(0, 0)); // level 1 reloaded with its own laddu
        }
        // The life-over banner leaves after a while; after it has gone, the last rat ends the
        // game.
        Thread.sleep(1500);
        paint();
        assertNotEquals(0xC85A14, screen.pixel(width / 2, height / 2)); // the banner is gone
        playObject(RAT, UP);
        waitFor(() -> GameCanvas.gameState == 3);
        continueMessage();
        assertEquals(2, GameCanvas.gameState);
    }

    @Test
    public void reachingTheTargetLevelsUpAndUnlocksTheNextLevel() throws Exception {
        LevelSelector.setUnlockedLevels(1);
        startLevel(1);
        // Nine fallen rats give 45 points, short of level 1's 50, so play goes on; the tenth
        // reaches 50 and levels up through the message screen.
        for (int i = 0; i < 9; i++) {
            playObject(RAT, DOWN); // a fallen rat scores 5 with no sound
        }
        paint();
        assertEquals(1, GameCanvas.gameState);
        playObject(RAT, DOWN);
        paint();
        continueMessage();
        assertEquals(4, GameCanvas.gameState);
        paint();
        assertEquals(0x1E963C, screen.pixel(width / 2, height / 2)); // the level-up banner
        // The level-up banner gives way to the level 2 text without a key; fire starts play, and
        // the stored unlocked count becomes 2.
        waitFor(() -> GameCanvas.gameState == 7);
        assertTrue(paint().contains(Config.levelTexts[1]));
        assertTrue(frame(FIRE).contains("Level:2"));
        assertEquals(2, LevelSelector.getUnlockedLevels());
    }

    @Test
    public void levelsLoadTheirOwnFilesAndPastTheLastTheCompleteScreenShowsAndBackResetsTheGame() throws Exception {
        LevelSelector.setUnlockedLevels(15);
        startLevel(12);
        // From level 12, rats are scored until each level ends, with at most 200 objects a level;
        // levels 13 to 15 must each load their own file, checked by where the player's start sits
        // in row 3, and passing level 15 gives the complete screen (5).
        for (int level = 13; level <= 16; level++) {
            for (int i = 0; i < 200 && GameCanvas.gameState == 1; i++) {
                playObject(RAT, DOWN);
                paint();
            }
            if (level <= 15) {
                continueMessage();
                waitFor(() -> GameCanvas.gameState == 7);
                assertTrue(frame(FIRE).contains("Level:" + level));
                int[][] grid = new LevelLoader().load("/res/level/level_" + level + ".txt", 8, 4);
                for (int col = 0; col < 8; col++) {
                    assertEquals(grid[3][col] == 5, canvas.board.getCell(col, 3) == 5); // the player's start
                }
            }
        }
        assertEquals(5, GameCanvas.gameState);
        assertTrue(paint().contains("Ad"));
        assertEquals(0xD2B428, screen.pixel(width / 2, height / 2)); // the complete banner
        canvas.pointerPressed(width - 12, height / 2 + height / 5 + 7); // the back image
        waitFor(() -> current() instanceof MainCanvas);
        // Score 0 and 3 lives after back and a new start show that the game was reset.
        startLevel(1);
        String text = paint();
        assertTrue(text.contains("Score:0") && text.contains("Life:3"));
    }

    @Test
    public void pauseGoesThroughTheAdMessageAndResumesOrLeavesForTheSelector() throws Exception {
        startLevel(1);
        playObject(LADDU, UP);
        // MENU in play goes through the message screen to pause (6), and RESUME returns to play.
        canvas.keyPressed(MENU);
        continueMessage();
        assertEquals(6, GameCanvas.gameState);
        canvas.keyPressed(RESUME);
        assertTrue(paint().contains("Score:0"));
        canvas.pointerPressed(width - 2, height - 2); // the menu image
        paint();
        // A tap in the middle of the screen must leave pause as it is, while the next tap on the
        // menu image goes to the selector (0).
        canvas.pointerPressed(width / 2, height / 2);
        assertEquals(6, GameCanvas.gameState);
        canvas.pointerPressed(width - 2, height - 2);
        assertEquals(0, GameCanvas.gameState);
    }

    @Test
    public void adBarsFollowTheHighlightAndOnlyFireKeyFiveOrATapContinueTheMessage() throws Exception {
        startLevel(1);
        // In play, UP and DOWN also move the ad-bar highlight between the top and bottom bars.
        assertTrue(frame(UP).contains("Ad"));
        assertEquals(HIGHLIGHT, screen.pixel(2, 2));
        frame(DOWN);
        assertEquals(HIGHLIGHT, screen.pixel(2, height - 2));
        canvas.keyPressed(MENU);
        paint();
        // On the message screen UP, RESUME and the '1' key leave it up; only '5' continues, here
        // to pause.
        canvas.keyPressed(UP);
        canvas.keyPressed(RESUME);
        canvas.keyPressed('1');
        assertEquals(3, GameCanvas.gameState);
        canvas.keyPressed('5');
        assertEquals(6, GameCanvas.gameState);
        assertTrue(paint().contains("Ad"));
        // The relaunch puts the full-screen ad up again and sets fulladSkipAction to 1, as
        // startApp does.
        launch();
        canvas.runNextAction(1); // while the full-screen ad is up, it takes the action
        waitFor(() -> current() instanceof MainCanvas);
    }

    @Test
    public void eachSoundIsClosedAtItsEnd() throws Exception {
        startLevel(1);
        playObject(LADDU, UP);
        // Catching a laddu opens a player for its sound; the field must return to null by itself
        // once the sound has ended.
        assertNotNull(field("musicPlayer"));
        waitFor(() -> field("musicPlayer") == null);
    }

    @Test
    public void levelFilesHoldOneLadduAndOnePlayerAndAMissingFileIsEmpty() throws Exception {
        LevelLoader loader = new LevelLoader();
        for (int level = 1; level <= 15; level++) {
            int[][] grid = loader.load("/res/level/level_" + level + ".txt", 8, 4);
            // Each level file must hold one laddu, one player start and 30 empty cells out of 32,
            // which leaves no rat in any file.
            assertEquals(1, count(grid, LADDU));
            assertEquals(1, count(grid, 5));
            assertEquals(30, count(grid, 0));
        }
        // Two loads return distinct arrays, so a caller may change one without affecting the next
        // load.
        assertFalse(loader.load("/res/level/level_1.txt", 8, 4) == loader.load("/res/level/level_1.txt", 8, 4));
        // A missing file gives a grid of 32 cells, all zero.
        assertEquals(32, count(loader.load("/res/level/level_99.txt", 8, 4), 0));
    }

    static int count(int[][] grid, int value) {
        int count = 0;
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length; col++) {
                count += grid[row][col] == value ? 1 : 0;
            }
        }
        return count;
    }
}
