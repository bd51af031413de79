// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (not the real engine): holds the
// game's current activity and records every message sent to a game object (and prints it), so a
// host that plays Unity's part can read the answers.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** The game's activity; set by whoever plays Unity's part. */
    public static Activity currentActivity;

    /** Messages in the order they were sent: {gameObject, methodName, message}. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, methodName, message});
            messages.notifyAll();
        }
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + ": " + message);
    }
}
