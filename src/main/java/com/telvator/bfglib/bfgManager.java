package com.telvator.bfglib;

/**
 * The library's manager, one per process.
 */
public class bfgManager {

    private static final bfgManager sharedInstance = new bfgManager();

    public static bfgManager sharedInstance() {
        return sharedInstance;
    }
}
