package com.telvator.bfglib;

/**
 * The manager's state as the library's own flows see it.
 */
public class bfgManagerInternal {

    /** True while the game has an activity in front that is not finishing. */
    public static boolean activitiesStateResumed() {
        return bfgManager.getParentViewController() != null;
    }
}
