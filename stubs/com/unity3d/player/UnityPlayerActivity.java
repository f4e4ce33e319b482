/*
 * Stand-in for Unity's player activity (com.unity3d.player.UnityPlayerActivity), which is not on
 * Maven Central. It creates the player and makes itself UnityPlayer.currentActivity; the game
 * itself is not run.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        UnityPlayer.currentActivity = this;
    }
}
