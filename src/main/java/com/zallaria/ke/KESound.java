/*
 * Wraps sounds loaded from files in a static cache keyed by lowercased file path, so createKESound
 * returns one shared instance per file. initialise must precede createKESound, and reinitialising
 * disposes every cached sound. A shared mute flag makes play, loop, setVolume and setPan pass
 * volume 0 while still recording the requested volume. Muting and a system pause stop every cached
 * sound.
 */
package com.zallaria.ke;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import java.util.Enumeration;
import java.util.Hashtable;

public class KESound 
{
	private static final String TAG = KESound.class.getName();
	
	protected static boolean initialised = false;
	protected static boolean bMuted = false;
	protected static Hashtable<String, KESound> allSounds = null;
	
	protected Sound sound = null;//will always be valid if this KESound created
	protected float volume = 1.0f; //We need to keep this for later
	
	

	//////////////////////////////////////////////////////////////////////
	//methods
	
	
	
	///////////System-global calls//////////////////////////////////////////
	synchronized static void initialise()
	{
		if(initialised)
		{
			deInitialise();
		}
		
		allSounds = new Hashtable<String, KESound>();
		bMuted = false;
		
		initialised = true;
	}
	
	synchronized static void deInitialise()
	{
		if( initialised )
		{	
			// Disposes every cached sound before the table is dropped; KESound references held
			// elsewhere are unusable afterwards.
			for(Enumeration<String> keys = allSounds.keys(); keys.hasMoreElements(); )
			{
				String soundName = keys.nextElement();
				KESound aSound = allSounds.get(soundName);
				
				aSound.dispose();
			}
			
			allSounds.clear();
			allSounds = null;
			
			initialised = false;
		}
	}
	
	
	
	//////////System-global calls//////////////////////////////////////////
	synchronized static void systemGlobalPauseCalled()
	{
		if(initialised)
		{
			stopAllSounds();
		}
	}
	
	
	
	
	//////////API methods//////////////////////////////////////////////
	public synchronized static void mute(boolean bMute)
	{
		if(initialised)
		{
			bMuted = bMute;
			
			if(bMuted)
			{
				stopAllSounds();
			}
		}
	}
	
	public synchronized static KESound createKESound(FileHandle file)
	{
		KESound myKESound = null;
		
		if(initialised)
		{
			//get path from the file object
			String key = file.path().toLowerCase();
			// Lowercasing the key makes paths that differ only in case share one sound.
			myKESound = allSounds.get(key);
			
			if(myKESound == null)
			{
				// Loading happens only on a cache miss.
				Sound sound = Gdx.app.getAudio().newSound(file);
				myKESound = new KESound(sound);
				allSounds.put(key, myKESound);
			}
		}
		else
		{
			// Returns null in this case, so callers must check.
			Gdx.app.error(TAG, "createKESound(): Not initialised");
		}
		
		return myKESound;
	}
	
	private KESound(Sound sound)
	{
		this.sound = sound;
		this.volume = 1.0f; //always 1 - we play at the normal volume of the actual sound file
	}
	
	
	
	public long play()
	{
		return play(1.0f);
	}
	
	public long play(float volume)
	{
		this.volume = volume;
		// When muted the sound still plays at volume 0 instead of being skipped, so an instance id
		// is still returned for per-instance calls.
		return sound.play(bMuted ? 0.0f : volume);
	}
	
	public long loop()
	{
		return loop(1.0f);
	}

	public long loop(float volume)
	{
		this.volume = volume;
		return sound.loop(bMuted ? 0.0f : volume);
	}
	
	public void stop()
	{
		// Stops every playing instance of this sound, unlike stop(long).
		sound.stop();
	}
	
	
	
	//These are general methods
	void dispose()
	{
		sound.dispose();
	}
	public void stop(long soundId)
	{
		sound.stop(soundId);
	}
	public void setLooping(long soundId, boolean looping)
	{
		sound.setLooping(soundId, looping);
	}
	public void setPitch(long soundId, float pitch)
	{
		sound.setPitch(soundId, pitch);
	}
	public void setVolume(long soundId, float volume)
	{
		this.volume = volume;
		// The requested volume is recorded even while muted.
		sound.setVolume(soundId, bMuted ? 0.0f : volume);
	}
	public void setPan(long soundId, float pan, float volume)
	{
		this.volume = volume;
		sound.setPan(soundId, pan, bMuted ? 0.0f : volume);
	}
	
	
	//////////////////////////////////////////////////////////////////////
	//protected methods
	
	protected synchronized static void stopAllSounds()
	{
		if(initialised)
		{
			// Stops every instance of every cached sound; the entries stay loaded.
			for(Enumeration<String> keys = allSounds.keys(); keys.hasMoreElements(); )
			{
				String soundName = keys.nextElement();
				KESound aSound = allSounds.get(soundName);
				
				aSound.stop();
			}
		}
	}
}
