// Stand-in for Unity's player (com.unity3d.player): prints and records the messages sent to Unity.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Messages sent, in order: "gameObject|method|message". */
    public static final List<String> sent = new ArrayList<>();

    /**
     * Unity's player calls the method on the named GameObject; this stub only prints the message
     * and records it.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String s = gameObject + "|" + methodName + "|" + message;
        System.out.println("[unity] " + s);
        sent.add(s);
    }
}
