package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the phone's Nokia UI API, which no registry serves: the drawing the game asks of
 * DirectGraphics, nothing more.
 */
public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x2000;

    /** Draws img at (x, y); with FLIP_HORIZONTAL it is mirrored left to right. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
