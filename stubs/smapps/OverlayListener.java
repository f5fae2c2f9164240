/*
 * Stand-in for the ad SDK's listener (smapps), which no registry serves: the overlay hands it the
 * action the user chose.
 */
package smapps;

public interface OverlayListener {

    void runNextAction(int action);
}
