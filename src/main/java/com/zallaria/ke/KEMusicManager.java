package com.zallaria.ke;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * Static music player with crossfading. All state is guarded by the class lock.
 */
public class KEMusicManager
{
	private static final String TAG = KEMusicManager.class.getName();
	
	protected static final float MUSIC_SWITCH_DURATION = 0.8f;
	
	protected static boolean initialised = false;

	protected static boolean bMuted = false;
	
	protected static KEMusic currentMusic = null;
	protected static KEMusic newMusic = null;
	protected static float newMusicSwitchTime = -9999.0f;
	
	protected static FileHandle newMusicScheduled = null;
	
	private KEMusicManager() {}
	
	
	//////////System-global calls//////////////////////////////////////////
	
	static protected float musicCurrentVolume = 0;
	static protected float musicTargetVolume = 0.5f;

	
	synchronized static void initialise()
	{
		Gdx.app.log(TAG, "initialise()");

		if( initialised )
		{
			deInitialise();
			
			// Only a re-initialisation resets the volumes to 0.8. The first initialisation keeps
			// the field defaults of 0 and 0.5.
			musicCurrentVolume = 0.8f;
			musicTargetVolume = 0.8f;

			currentMusic = null;
			newMusic = null;
			newMusicSwitchTime = -9999.0f;
			newMusicScheduled = null;
		}
		
		initialised = true;
		bMuted = false;
	}


	synchronized static void deInitialise()
	{
		Gdx.app.log(TAG, "deInitialise()");
		if( initialised )
		{
			if(newMusic != null)
			{
				newMusic.stop();
				newMusic.dispose();

				newMusic = null;
			}
			if(currentMusic != null)
			{
				currentMusic.stop();
				currentMusic.dispose();
				
				currentMusic = null;
			}
			
			initialised = false;
		}
	}
	
	synchronized static void systemGlobalPauseCalled()
	{
		//nothing to do here - music continues on
	}
	
	
	/**
	 * Must be called every frame. A change requested with switchMusicFading is only started here.
	 */
	synchronized static void tick(float currentLocalTimeShared, float dT)
	{
		if(newMusicScheduled != null) //if music change called, let's start the change 
		{
			if(newMusic != null) //a new music still waiting for its switch is dropped
			{
				newMusic.dispose();
			}
			///Let's create a new music obj
			newMusic = new KEMusic(Gdx.audio.newMusic(newMusicScheduled));
			//the switch happens half-way through the fade: the old music fades out until then, the new one fades in after
			newMusicSwitchTime = currentLocalTimeShared + MUSIC_SWITCH_DURATION/2.0f;

			newMusicScheduled = null;
		}
		
		if(newMusic != null ) //We have a new music waiting; switch once the switching time is reached
		{
			if( newMusicSwitchTime <= currentLocalTimeShared ) 
			{
				actuallySwitchMusic();
			}
		}
		
		//Now, let's fade in or out, depending on the time, depending on the value of "bMuted"
		float dtn = 0;
		// Caps the step at one second so a long frame cannot overshoot the target.
		if(dT > 1) //just being on the safe side
		{
			dtn = 1;
		}
		else
		{
			dtn = dT;
		}
		
		//Now we have to find the volume difference that we have to make up
		float musicVolumeDelta = 0;
		if(bMuted)
		{
			musicVolumeDelta = - musicCurrentVolume;
		}
		else
		{
			musicVolumeDelta = musicTargetVolume - musicCurrentVolume;
		}
		
		//We'll change the music volume from the current volume towards the volume target determined by bMuted
		float maxMusicVolumeChangeFactor = 0.75f;
		// Closes 75% of the remaining gap per second of dT. Example: current 0, target 0.5, dT 0.1
		// gives +0.0375.
		float musicVolumeChange = musicVolumeDelta * dtn * maxMusicVolumeChangeFactor;
		
		musicCurrentVolume += musicVolumeChange;
		
		float switchVolFactor = 1.0f;
		
		// xdT_pc runs from -1 to 1 across MUSIC_SWITCH_DURATION, centred on the switch time, and
		// the factor is its absolute value. Example: 0.2 s before the switch gives -0.5 and a
		// factor of 0.5. Only the volume set on the music is scaled; the stored volume is kept.
		float xdT_pc = (currentLocalTimeShared - newMusicSwitchTime)/(MUSIC_SWITCH_DURATION/2.0f);
		if((xdT_pc > -1 && xdT_pc <= 0) )
		{
			switchVolFactor = -xdT_pc;
		}
		if((xdT_pc > 0 && xdT_pc < 1) )
		{
			switchVolFactor = xdT_pc;
		}
		
		final float musicSwitchedVolume = musicCurrentVolume * switchVolFactor;

		//set the very final volume
		if(currentMusic != null)
		{
			currentMusic.setVolume(musicSwitchedVolume);
		}
	}
	
	
	protected synchronized static void actuallySwitchMusic()
	{
		//actually switch the music
		if(currentMusic != null) //Not applicable if we are at the start of the APP
		{
			currentMusic.stop();
			currentMusic.dispose();

			currentMusic = null;
		}
		
		currentMusic = newMusic;
		newMusic = null;
		
		playMusic();
	}
	
	
	
	
	
	
	//////////Game-signaled calls//////////////////////////////////////////
	public synchronized static void mute(boolean bMute)
	{
		if(initialised)
		{
			bMuted = bMute;
			
			// The target is unchanged; tick fades the volume toward zero while muted.
			setTargetVolume(musicTargetVolume);
		}
	}
	
	public synchronized static void setMusicInstantly(FileHandle file)
	{
		if(newMusic != null) //a new music still waiting for its switch is dropped
		{
			newMusic.dispose();
		}
		newMusic = new KEMusic(Gdx.audio.newMusic(file));

		actuallySwitchMusic();
	}
	
	/**
	 * Only records the file. A second call before the next tick replaces the first.
	 */
	public synchronized static void switchMusicFading(FileHandle file)
	{
		newMusicScheduled = file;
	}

	
	public synchronized static void playMusic()
	{
		if(currentMusic != null)
		{
			currentMusic.play();
			currentMusic.setLooping(true);
		}
	}
	
	public synchronized static void pauseMusic()
	{
		if(currentMusic != null)
		{
			currentMusic.pause();
		}
	}
	
	public synchronized static void stopMusic()
	{
		if(currentMusic != null)
		{
			currentMusic.stop();
		}
	}
	
	
	//Just changes the target volume to this! Use mute() to mute
	public synchronized static void setTargetVolume(float volume)
	{
		musicTargetVolume = volume;
	}

}
