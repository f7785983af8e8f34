/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves here. It holds only the
 * member that alfabet calls. The backlight is a device this emulator does not have, so the call
 * does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
    }
}
