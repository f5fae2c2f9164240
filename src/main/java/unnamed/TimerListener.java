package unnamed;

/**
 * Receives the timer's periodic tick.
 */
public interface TimerListener {

    void tick();
}
