package com.nokia.mid.ui;

/**
 * Stand-in for the phone's Nokia UI API, which no registry serves. The vibration motor is a
 * device: this one does nothing.
 */
public class DeviceControl {
    public static void startVibra(int frequency, long duration) {
    }
}
