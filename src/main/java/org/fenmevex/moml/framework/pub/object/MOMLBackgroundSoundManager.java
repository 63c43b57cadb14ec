/*
 * Holds one looping MediaPlayer for a context's background sound. play replaces or resumes it,
 * pause halts it and records the request, and destroyObject releases it. All methods lock on the
 * manager, so the player is never swapped while another call is using it.
 */
package org.fenmevex.moml.framework.pub.object;

import android.media.MediaPlayer;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * The background sound of a context, paused while its activity is in the background.
 */
public final class MOMLBackgroundSoundManager {
	private final MOMLContext context;
	private MediaPlayer player;
	private boolean paused;

	public MOMLBackgroundSoundManager(MOMLContext context) {
		this.context = context;
	}

	public synchronized boolean isPaused() {
		return paused;
	}

	public synchronized void pause() {
		// The paused flag records the request even when there is no player or it is not playing.
		paused = true;
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	/**
	 * Plays the sound at path; null resumes the current one.
	 */
	public synchronized void play(String path) {
		paused = false;
		try {
			if (path != null) {
				// The old player is released before a new one is built, so each manager holds at
				// most one background sound.
				destroyObject();
				player = new MediaPlayer();
				player.setDataSource(context.getResFileManager().getResourcePath(path));
				player.setLooping(true);
				// prepare blocks until the sound is ready; failures land in the catch below and
				// are only printed.
				player.prepare();
			}
			if (player != null) {
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void destroyObject() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
