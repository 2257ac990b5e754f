// Replacement for the notch-fit library's notch description.
package com.wcl.notchfit.args;

public class NotchProperty {
    private int notchHeight;
    private int notchWidth;

    public int getNotchHeight() {
        return notchHeight;
    }

    public void setNotchHeight(int notchHeight) {
        this.notchHeight = notchHeight;
    }

    public int getNotchWidth() {
        return notchWidth;
    }

    public void setNotchWidth(int notchWidth) {
        this.notchWidth = notchWidth;
    }
}
