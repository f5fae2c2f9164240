package unnamed;

import java.util.TimerTask;

/**
 * Drives the canvas: each run ticks it, then asks it to redraw.
 */
public final class RefreshTask extends TimerTask {

    private GameCanvas canvas;

    public RefreshTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        canvas.tick();
        canvas.requestRedraw();
    }
}
