/*
 * Stand-in for Unity's UnityPlayer (the engine is not rebuilt here): UnitySendMessage prints the
 * object, method and message that the Unity scene would receive.
 */
package com.unity3d.player;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
