package co.midalor.sdk.ui;

/**
 * Views that share one gate: while an action started by one of them runs, the group is disabled
 * and taps on the others are ignored.
 */
public class RaveClickGroup {
    public boolean isEnabled = true;

    public void enable() {
        isEnabled = true;
    }

    public void disable() {
        isEnabled = false;
    }
}
