package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player: only the current activity that the plug-in reads.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
