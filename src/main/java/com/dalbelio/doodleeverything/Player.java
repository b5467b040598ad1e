/*
 * Plays one sound asset through a MediaPlayer that the constructor prepares synchronously, so
 * play, pause, stop and volume work as soon as the object exists.
 */
package com.dalbelio.doodleeverything;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The engine's music player for one asset; GameService.createPlayer makes it. A missing asset
 * throws from the constructor.
 */
public class Player {
	private final MediaPlayer mPlayer;

	public Player(GameService service, String key, long nativePtr) throws IOException {
		AssetFileDescriptor asset = service.getAssets().openFd(key);
		mPlayer = new MediaPlayer();
		mPlayer.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
		asset.close();
		mPlayer.prepare();
	}

	public void play() {
		mPlayer.start();
	}

	public void pause() {
		mPlayer.pause();
	}

	/**
	 * Pausing and rewinding, rather than calling MediaPlayer.stop, keeps the player prepared, so
	 * the next play starts from the beginning without another prepare.
	 */
	public void stop() {
		mPlayer.pause();
		mPlayer.seekTo(0);
	}

	public void setVolume(float volume) {
		mPlayer.setVolume(volume, volume);
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}
}
