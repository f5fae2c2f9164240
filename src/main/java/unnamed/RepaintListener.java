package unnamed;

/**
 * Asked to redraw after each timer tick.
 */
public interface RepaintListener {

    void requestRedraw();
}
