/*
 * Stand-in for the handset's Nokia UI API (no registry serves it). MicroEmulator's mutable images
 * hold no alpha channel, so only the colour's RGB part is used and transparency is lost.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils
{
	/**
	 * A mutable image of the given size, filled with the given colour.
	 */
	public static Image createImage(int width, int height, int argbColor)
	{
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(argbColor & 0xFFFFFF);
		g.fillRect(0, 0, width, height);
		return image;
	}
}
