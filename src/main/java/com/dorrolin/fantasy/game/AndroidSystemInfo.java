package com.dorrolin.fantasy.game;

/**
 * Device values the battery receiver keeps for the engine: the battery percentage, plus 1000
 * while charging.
 */
public class AndroidSystemInfo {
    private static int s_batteryAvaliable = -1;

    public static void setBatteryAvaliable(int level) {
        s_batteryAvaliable = level;
    }

    public static int getBatteryAvaliable() {
        return s_batteryAvaliable;
    }
}
