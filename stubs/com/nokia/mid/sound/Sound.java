/*
 * Stand-in for the handset's Nokia UI API (no registry serves it). It plays nothing: it keeps what
 * it was given and prints one line for play, stop and resume, saying what it would play.
 */
package com.nokia.mid.sound;

public class Sound
{
	public static final int FORMAT_TONE = 1;

	private byte[] data;
	private int freq;
	private long duration;
	private int gain;
	private SoundListener listener;

	public Sound(byte[] data, int type)
	{
		init(data, type);
	}

	public Sound(int freq, long duration)
	{
		this.freq = freq;
		this.duration = duration;
	}

	public void init(byte[] data, int type)
	{
		this.data = data;
	}

	public void setSoundListener(SoundListener listener)
	{
		this.listener = listener;
	}

	public void setGain(int gain)
	{
		this.gain = gain;
	}

	public void play(int loops)
	{
		System.out.println("[Sound] play " + describe() + ", loops " + loops);
	}

	public void stop()
	{
		System.out.println("[Sound] stop " + describe());
	}

	public void resume()
	{
		System.out.println("[Sound] resume " + describe());
	}

	private String describe()
	{
		if (data != null)
			return "tune of " + data.length + " bytes";
		return "tone of " + freq + " Hz for " + duration + " ms";
	}
}
