/*
 * Plays short sounds through one SoundPool on the music stream. load returns sound IDs, play
 * returns stream IDs, and the per-stream methods take those stream IDs. The highest stream ID seen
 * is kept so stopAll can sweep every stream from 0 up to it.
 */
package reo.com;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class MySound_effect {
	Context ct;
	SoundPool sp;
	float leftVolume = Main.musicVol;
	float rightVolume = Main.musicVol;
	int lastStreamID;

	// MaxStreams为同时播放的最大SOUND数量
	MySound_effect(int MaxStreams, Context c) {
		sp = new SoundPool(MaxStreams, AudioManager.STREAM_MUSIC, 0);
		ct = c;
	}

	public int load(int soundres) {
		// Priority 1. The returned ID is what play and unload take.
		return sp.load(ct, soundres, 1);
	}

	public int play(int soundID, int loop) {
		leftVolume = Main.musicVol;
		rightVolume = Main.musicVol;
		// Volume is read from Main.musicVol on every call. loop goes straight to SoundPool, where
		// 0 plays once and -1 repeats forever. A failed play returns 0, which never raises
		// lastStreamID.
		int streamID = sp.play(soundID, leftVolume, rightVolume, 1, loop, 1);
		if (streamID > lastStreamID)
			lastStreamID = streamID;
		return streamID;
	}

	public void stop(int streamID) {
		sp.stop(streamID);
	}

	public void stopAll() {
		// Stream IDs only grow, so every stream played so far is stopped.
		for (int i = 0; i <= lastStreamID; i++) {
			sp.stop(i);
		}
	}

	public void setVol(float vol) {
		leftVolume = vol;
		rightVolume = vol;
	}

	public void pause(int streamID) {
		sp.pause(streamID);
	}

	public void resume(int streamID) {
		sp.resume(streamID);
	}

	public void pauseAll() {
	}

	public void resumeAll() {
	}

	public void unload(int soundID) {
		sp.unload(soundID);
	}

	public void release() {
		sp.release();
	}

}
