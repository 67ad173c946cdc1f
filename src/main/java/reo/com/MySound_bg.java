/*
 * Wraps one MediaPlayer for a looping or one-shot music track, applying Main.musicVol whenever
 * play starts it. The one-argument constructor leaves the player unset, so load must run before
 * any other method.
 */
package reo.com;

import android.content.Context;
import android.media.MediaPlayer;

public class MySound_bg {

	MediaPlayer mp;
	Context ct;

	float leftVolume = Main.musicVol;
	float rightVolume = Main.musicVol;

	MySound_bg(Context context) {
		ct = context;

	}

	MySound_bg(Context c, int soundres) {
		ct = c;
		load(soundres);
	}

	public void setLoop(boolean loop) {
		mp.setLooping(loop);
	}

	public void setVolume(float vol) {
		mp.setVolume(vol, vol);
	}

	/**
	 * MediaPlayer.create returns an already prepared player, or null if the resource cannot be
	 * loaded.
	 */
	public void load(int soundres) {
		mp = MediaPlayer.create(ct, soundres);
	}

	/**
	 * Only a player that is not playing is rewound and started; while it plays, the call changes
	 * just the looping flag.
	 */
	public void play(boolean loop) {
		mp.setLooping(loop);
		if (!mp.isPlaying()) {
			setVolume(Main.musicVol);
			mp.seekTo(0);
			mp.start();
		}
	}

	public void stop() {
		if (mp.isPlaying()) {
			mp.stop();
			try {
				mp.prepare(); // a stopped player must be prepared before it can start again
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void pause() {
		if (mp.isPlaying()) {
			mp.pause();
		}
	}

	/**
	 * Starts from the current position, unlike play, which rewinds to 0.
	 */
	public void resume() {
		if (!mp.isPlaying()) {
			mp.start();
		}
	}

	public void release() {
		mp.release();
	}

	public boolean isPlay() {
		return mp.isPlaying();
	}

}
