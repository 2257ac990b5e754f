package com.brimemex.tzyxmznew;

/**
 * Last battery broadcast values: level in percent, temperature in tenths of a degree, voltage in mV.
 */
public class BatteryInfo {
    public int level;
    public int temperature;
    public int voltage;
}
