// Stand-in for the handset's Nokia UI API, which no registry serves: there are no lights to set here.
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int light, int level) {
    }
}
