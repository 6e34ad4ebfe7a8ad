package com.zallaria.ke;

import com.badlogic.gdx.audio.Music;

/**
 * Wraps a libGDX Music, the way KESound wraps a Sound. KEMusicManager owns every instance.
 */
public class KEMusic
{
	protected Music music = null;//will always be valid if this KEMusic created

	public KEMusic(Music music)
	{
		this.music = music;
	}

	public void play()
	{
		music.play();
	}

	public void pause()
	{
		music.pause();
	}

	public void stop()
	{
		music.stop();
	}

	public void setLooping(boolean isLooping)
	{
		music.setLooping(isLooping);
	}

	public void setVolume(float volume)
	{
		music.setVolume(volume);
	}

	public void dispose()
	{
		music.dispose();
	}
}
