package com.jalnotor.hammer;

/**
 * The game's copy of Unity's player activity, which HammerNativeActivity extends: Unity's own
 * activity, unchanged.
 */
public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {
}
