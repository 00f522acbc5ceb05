/*
 * Stand-in for the handset's Nokia UI API (no registry serves it): a canvas that covers the whole
 * screen, so the soft keys reach keyPressed and keyReleased as -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
