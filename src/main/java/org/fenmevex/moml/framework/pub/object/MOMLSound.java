/*
 * Keeps the MediaPlayers of the "sound" script object. onActivate pauses the playing ones when the
 * activity turns inactive and starts them again when it returns, and destroyObject releases them
 * all.
 */
package org.fenmevex.moml.framework.pub.object;

import android.media.MediaPlayer;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * The "sound" script object: the sounds a screen plays, paused while its activity is inactive.
 */
public final class MOMLSound {
	private final MOMLContext context;
	private final ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private boolean active = true;

	public MOMLSound(MOMLContext context) {
		this.context = context;
	}

	public synchronized boolean isActive() {
		return active;
	}

	public synchronized void onActivate(boolean active) {
		this.active = active;
		for (int i = 0; i < players.size(); i++) {
			MediaPlayer player = players.get(i);
			if (active) {
				player.start();
			} else if (player.isPlaying()) {
				player.pause();
			}
		}
	}

	public synchronized void destroyObject() {
		for (int i = 0; i < players.size(); i++) {
			players.get(i).release();
		}
		// Clearing after release leaves no released player for a later onActivate to start.
		players.clear();
	}
}
