package com.telvator.bfglib;

/**
 * A notification that the library hands to an NSNotificationHandler.
 */
public class NSNotification {
}
