/* Stand-in for Unity's player (Unity is the host and is not rebuilt): it keeps each message sent to a Unity object. */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each message as {game object, method, message}, in the order sent. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(final String gameObject, final String method, final String message) {
        synchronized (sentMessages) {
            sentMessages.add(new String[] {gameObject, method, message});
        }
    }
}
