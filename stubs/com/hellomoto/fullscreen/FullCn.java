// Stand-in for a handset maker's full-screen canvas, which no registry serves:
// an abstract MIDP Canvas that turns full-screen mode on.
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {
    public FullCn() {
        setFullScreenMode(true);
    }
}
