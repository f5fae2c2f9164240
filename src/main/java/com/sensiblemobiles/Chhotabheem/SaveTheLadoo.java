package com.sensiblemobiles.Chhotabheem;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import smapps.FullAd;
import unnamed.GameCanvas;

/**
 * The MIDlet: shows the full-screen ad, then the main menu, and from there the game.
 */
public final class SaveTheLadoo extends MIDlet {

    public static SaveTheLadoo midlet;
    public static boolean isRFWP;
    /**
     * 1 while the full-screen ad takes the overlay's actions.
     */
    public int fulladSkipAction;
    private GameCanvas gameCanvas;
    private MainCanvas mainCanvas;
    private boolean levelLoaded;

    protected final void startApp() {
        if (gameCanvas != null) {
            return;
        }
        midlet = this;
        try {
            Resources.frameImage = Image.createImage("/res/menu/frame.png");
        } catch (IOException err) {
            err.printStackTrace();
        }
        gameCanvas = new GameCanvas(this);
        Resources.touchEnabled = gameCanvas.hasPointerEvents();
        mainCanvas = new MainCanvas(this);
        Resources.fullAd = new FullAd(this, mainCanvas);
        fulladSkipAction = 1;
        Display.getDisplay(this).setCurrent(Resources.fullAd);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    public final void callMainCanvas() {
        Display.getDisplay(this).setCurrent(mainCanvas);
    }

    /**
     * Shows the game. The first time, level 1 is loaded once the canvas has painted: keys need a
     * level, and loading one needs the fall speed that paint works out.
     */
    public final void play() {
        final Display display = Display.getDisplay(this);
        display.setCurrent(gameCanvas);
        if (!levelLoaded) {
            levelLoaded = true;
            display.callSerially(new Runnable() {
                public void run() {
                    if (GameCanvas.speedDivisor == 0) {
                        display.callSerially(this);
                    } else {
                        gameCanvas.loadLevel(new LevelLoader().load("/res/level/level_1.txt", 8, 4));
                    }
                }
            });
        }
    }

    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
