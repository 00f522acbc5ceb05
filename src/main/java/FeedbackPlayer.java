/*
 * Wraps the Nokia sound and device-control calls the game uses for melodies, a click tone,
 * backlight levels and vibration. All three melodies share one Sound object, created on first use
 * and re-initialised for each tune, so stopSound and resumeSound act on whichever melody was
 * loaded last. The device calls catch their exceptions (playClick only IllegalArgumentException),
 * so a failing feature leaves the game running without that feedback.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

//
// FeedbackPlayer - provides in-game sounds, blink lights and vibration
//
class FeedbackPlayer implements SoundListener
{
	/**
	 * Stays null until the first playTune, so stopSound and resumeSound do nothing before any
	 * melody has played.
	 */
	private Sound sound = null;
        
        /**
         * A separate 700 Hz, 200 ms tone built once, so a click never replaces the melody loaded
         * in sound.
         */
        private Sound clickSound = new Sound(700, 200);

	public void soundStateChanged(Sound s, int newState)
	{
	}

	/**
	 * The listener and the full gain of 255 are set only when the Sound is first made; later calls
	 * keep them and just load the new melody with init before play.
	 */
	private void playTune(byte[] melody, int loops)
	{
		try
		{
			if (sound == null)
			{
				sound = new Sound(melody, Sound.FORMAT_TONE);
				sound.setSoundListener(this);
				sound.setGain(255);				
			} 
			sound.init(melody, Sound.FORMAT_TONE);
			sound.play(loops);
		}
		catch (Exception e)
		{
		}
	}

	public void stopSound()
	{
		if (sound != null) 
			sound.stop();
	}

	public void resumeSound()
	{
		if (sound != null)
			sound.resume();
	}


	/**
	 * Tone-format melody data handed unchanged to the Sound; the byte values are not interpreted
	 * anywhere in this class.
	 */
	private static final byte[] titleMelody = 
	{ 
		(byte) 0x02,
		(byte) 0x4a,(byte) 0x3a,(byte) 0x40,(byte) 0x04,(byte) 0x00,
		(byte) 0x1f,(byte) 0x1c,(byte) 0x54,(byte) 0x85,(byte) 0x10,
		(byte) 0x55,(byte) 0x04,(byte) 0x90,(byte) 0x55,(byte) 0x05,
		(byte) 0x10,(byte) 0x55,(byte) 0x05,(byte) 0xc0,(byte) 0x65,
		(byte) 0x05,(byte) 0x50,(byte) 0x51,(byte) 0x04,(byte) 0x90,
		(byte) 0x83,(byte) 0x21,(byte) 0x00
	};

	private static final byte[] gameOverMelody =
	{
		(byte) 0x02,
		(byte) 0x4a,(byte) 0x3a,(byte) 0x40,(byte) 0x04,(byte) 0x00, 
		(byte) 0x11,(byte) 0x14,(byte) 0x82,(byte) 0x29,(byte) 0x26,(byte) 0xc2,(byte) 0x88,
		(byte) 0x22,(byte) 0xc2,(byte) 0x6c,(byte) 0x22,(byte) 0x80,(byte) 0x00
	};

	private static final byte[] winMelody = 
	{
		(byte) 0x02,
		(byte) 0x4a,(byte) 0x3a,(byte) 0x40,(byte) 0x04,(byte) 0x00,
		(byte) 0x19,(byte) 0x14,(byte) 0x83,(byte) 0x10,(byte) 0x35,(byte) 0x02,
		(byte) 0x10,(byte) 0x49,(byte) 0x16,(byte) 0x20,(byte) 0xd4,(byte) 0x0c,(byte) 0x40,
		(byte) 0xd4,(byte) 0x0b,(byte) 0x40,(byte) 0x00
	};

	void playTitleMelody()
	{
		playTune(titleMelody, 1);
	}
	void playWinMelody()
	{
		playTune(winMelody, 1);
	}
	void playGameOverMelody()
	{
		playTune(gameOverMelody, 1);
	}
	void onShow()
	{
	}

	void onHide()
	{
	}

	void setLights(int mask, int level)
	{
		try
		{
			DeviceControl.setLights(mask, level);					
		}
		catch (Exception me)
		{
		}
	}

	/**
	 * Starts vibration with fixed arguments of 100 and 200, the frequency and the duration in
	 * milliseconds.
	 */
	void vibrate()
	{
		try
		{
			DeviceControl.startVibra(100, 200);
		}
		catch (Exception me)
		{
		}
	}

        public void playClick() {
            if (clickSound != null) {
                try {
                    clickSound.play(1);
                } catch (IllegalArgumentException e) {
                }            
            }
        }

}
