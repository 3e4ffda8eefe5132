// Stand-in for Unity's own UnityPlayer, which the engine brings at run time: only the field that
// the plug-in reads. It is left out of the plug-in's jar.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
