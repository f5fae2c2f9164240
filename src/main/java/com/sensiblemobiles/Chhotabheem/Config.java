/*
 * Holds the game's fixed texts as public static fields: the intro and one goal text per level,
 * looked up by level number minus one, so levelTexts[0] is shown when level 1 starts and
 * levelTexts[4] for level 5.
 */
package com.sensiblemobiles.Chhotabheem;

/**
 * The texts the game shows.
 */
public final class Config {

    /**
     * Painted on the intro screen with " Press any key / touch" after it; a key pressed there
     * leads on to the level selector.
     */
    public static String introText = "Save the laddus! Each laddu or rat drifts right as it falls. UP (or a tap up top) lifts it, "
            + "DOWN (or a tap below) pushes it down. A laddu at the right edge: 5 points; three dropped laddus "
            + "end the game. Let rats fall: 5 points; a rat at the right edge costs a life. LEFT/RIGHT walk.";
    /**
     * One text a level; each names the score (counted from level 1) that clears it.
     */
    public static String[] levelTexts = new String[]{
            "Level 1: reach a score of 50.", "Level 2: reach a score of 100.", "Level 3: reach a score of 150.",
            "Level 4: reach a score of 200.", "Level 5: reach a score of 250.", "Level 6: reach a score of 300.",
            "Level 7: reach a score of 350.", "Level 8: reach a score of 400.", "Level 9: reach a score of 450.",
            "Level 10: reach a score of 500.", "Level 11: reach a score of 550.", "Level 12: reach a score of 600.",
            "Level 13: reach a score of 650.", "Level 14: reach a score of 700.", "Level 15: reach a score of 800."};
}
