/*
 * Callback contract: implementers act on a notification passed to handleNotification.
 */
package com.telvator.bfglib;

public interface NSNotificationHandler {
    public void handleNotification(NSNotification notification);
}
