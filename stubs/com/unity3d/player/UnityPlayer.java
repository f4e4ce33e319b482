/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which is not on Maven
 * Central. It holds the current activity and records every message that Java sends to the game's
 * scripts, printing each one; there is no engine behind it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** The activity that hosts the player, set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    private static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Activity activity) {
    }

    /**
     * Records the message that a game object would receive and prints it.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new String[]{gameObject, methodName, message});
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }

    /** The messages sent so far, each as {game object, method, message}. */
    public static List<String[]> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<String[]>(sentMessages);
        }
    }

    /** There is no engine to hand the new configuration to. */
    public void configurationChanged(Configuration newConfig) {
    }
}
