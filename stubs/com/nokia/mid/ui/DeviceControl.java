/*
 * Stand-in for the handset's Nokia UI API (no registry serves it). There are no lights or
 * vibrator here: each call prints one line naming itself and its arguments.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
	public static void setLights(int num, int level)
	{
		System.out.println("[DeviceControl] setLights(" + num + ", " + level + ")");
	}

	public static void startVibra(int freq, long duration)
	{
		System.out.println("[DeviceControl] startVibra(" + freq + ", " + duration + ")");
	}
}
