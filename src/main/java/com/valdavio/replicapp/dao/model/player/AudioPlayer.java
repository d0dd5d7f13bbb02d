/*
 * Wraps a single Android MediaPlayer that streams one URL at a time and reports start, pause,
 * stop, failure and completion to a registered listener. start() releases any previous player,
 * builds a new one and prepares it asynchronously. onPrepared then begins playback at once, after
 * a four-second delay, or not at all when autoPlay is off. pause() and continuePlaying() toggle
 * the same player, while stop() and dismiss() release it. The playerStarted and playerPaused flags
 * are updated on these transitions, and continuePlaying() resumes only when playerPaused is set.
 */
package com.valdavio.replicapp.dao.model.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AudioPlayer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	/**
	 * The current player. It is null before the first start() and after stop() or dismiss()
	 * releases it, and the delayed start task in onPrepared compares against it to detect a
	 * replaced player.
	 */
	private MediaPlayer mediaPlayer;

	// when set, playback starts a few seconds after the player is prepared
	private boolean bufferDelay = false;

	public interface AudioPlayerListener {
		public void onSuccessAudioPlayerStarted();
		public void onFailureAudioPlayerStarted();
		public void onSuccessAudioPlayerPaused();
		public void onSuccessAudioPlayerStopped();
		public void onAudioPlayerCompleted();
	}

	/**
	 * When false, onPrepared leaves the prepared player unstarted and no start callback fires.
	 */
	private boolean autoPlay = true;

	public boolean getAutoPlay() {
		return autoPlay;
	}
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	/**
	 * Becomes true only once playback actually begins, and start() uses it to stop a running
	 * player first.
	 */
	private boolean playerStarted = false;
	private boolean playerPaused = false;
	
	private ArrayList<AudioPlayerListener> audioPlayerListeners;

	public AudioPlayer() {
		audioPlayerListeners = new ArrayList<AudioPlayerListener>();
	}

	/**
	 * The list is cleared before adding, so only the most recently added listener is ever
	 * notified.
	 */
	public void addAudioPlayerListener(AudioPlayerListener listener) {
		if (audioPlayerListeners != null) {
			audioPlayerListeners.clear();
			audioPlayerListeners.add(listener);
		}
	}

	public void removeAudioPlayerListener(AudioPlayerListener listener) {
		if (audioPlayerListeners != null && audioPlayerListeners.contains(listener)) {
			audioPlayerListeners.remove(listener);
		}
	}

	public void start(String podcastUrl) {
		this.start(podcastUrl, false);
	}

	/**
	 * A started player is stopped first, which also fires onSuccessAudioPlayerStopped, and any
	 * leftover instance is released, so at most one MediaPlayer exists. Success is reported later
	 * from onPrepared, and failure is reported either here or from onError.
	 */
	public void start(String pocastUrl, boolean bufferDelay) {
		this.bufferDelay = bufferDelay;
		if (playerStarted) {
			stop();
			playerStarted = false;
		}

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(pocastUrl);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			// Returns immediately; the prepared or error callback arrives later.
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			if (audioPlayerListeners != null) {
				for (int i = 0; i < audioPlayerListeners.size(); i++) {
					audioPlayerListeners.get(i).onFailureAudioPlayerStarted();
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			if (audioPlayerListeners != null) {
				for (int i = 0; i < audioPlayerListeners.size(); i++) {
					audioPlayerListeners.get(i).onFailureAudioPlayerStarted();
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			if (audioPlayerListeners != null) {
				for (int i = 0; i < audioPlayerListeners.size(); i++) {
					audioPlayerListeners.get(i).onFailureAudioPlayerStarted();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (audioPlayerListeners != null) {
				for (int i = 0; i < audioPlayerListeners.size(); i++) {
					audioPlayerListeners.get(i).onFailureAudioPlayerStarted();
				}
			}
		}
	}

	public void continuePlaying() {
		// Acts only after a pause and while a player still exists, so it does nothing once stop()
		// or dismiss() has released the player.
		if (playerPaused && mediaPlayer != null) {
			mediaPlayer.start();
			if (audioPlayerListeners != null) {
				for (int i = 0; i < audioPlayerListeners.size(); i++) {
					audioPlayerListeners.get(i).onSuccessAudioPlayerStarted();
				}
			}
			playerStarted = true;
			playerPaused = false;		
		}
	}

	/**
	 * Tears the player down completely, so the next start() must build a new one; listeners are
	 * notified even when no player existed.
	 */
	public void stop() {
		if (mediaPlayer != null) {
			playerPaused = true;
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (audioPlayerListeners != null) {
			for (int i = 0; i < audioPlayerListeners.size(); i++) {
				audioPlayerListeners.get(i).onSuccessAudioPlayerStopped();
			}
		}
		playerStarted = false;
		playerPaused = true;
	}

	public void pause() {
		pause(true);
	}

	/**
	 * Passing notify as false pauses without firing onSuccessAudioPlayerPaused; the flags are
	 * updated either way.
	 */
	public void pause(boolean notify) {
		if (mediaPlayer != null) {
			playerPaused = true;
			mediaPlayer.pause();
		}
		if (notify && audioPlayerListeners != null) {
			for (int i = 0; i < audioPlayerListeners.size(); i++) {
				audioPlayerListeners.get(i).onSuccessAudioPlayerPaused();
			}
		}
		playerStarted = false;
		playerPaused = true;
	}


	public void seekTo(int seconds) {
		if (mediaPlayer != null) {
			// MediaPlayer.seekTo takes milliseconds, so seekTo(90) seeks to 90000 ms.
			mediaPlayer.seekTo(seconds * 1000);
		}
	}


	/**
	 * Performs the same teardown as stop() but notifies no listener.
	 */
	public void dismiss() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playerStarted = false;
		playerPaused = true;
	}

	public void setVolume(float volume) {
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(volume, volume);
		}
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		Log.i("onPrepared", "onPrepared");
		if (autoPlay) {
			if (!bufferDelay) {
				mp.start();
				if (audioPlayerListeners != null) {
					for (int i = 0; i < audioPlayerListeners.size(); i++) {
						audioPlayerListeners.get(i).onSuccessAudioPlayerStarted();
					}
				}
				playerStarted = true;
				playerPaused = false;
			}
			else {
				// start playback after a fixed delay
				Runnable task = new Runnable() {
					public void run() {
						// If start(), stop() or dismiss() replaced or released the player during
						// the delay, mediaPlayer no longer equals mp and this stale task does
						// nothing.
						if (mp != mediaPlayer) {
							return;
						}
						mediaPlayer.start();
						if (audioPlayerListeners != null) {
							for (int i = 0; i < audioPlayerListeners.size(); i++) {
								audioPlayerListeners.get(i).onSuccessAudioPlayerStarted();
							}
						}
						playerStarted = true;
						playerPaused = false;
					}
				};
				// The task runs on the looper of the thread handling this callback, 4000 ms later.
				new Handler(Looper.myLooper()).postDelayed(task, TimeUnit.SECONDS.toMillis(4));
			}
		}
	}	

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (audioPlayerListeners != null) {
			for (int i = 0; i < audioPlayerListeners.size(); i++) {
				audioPlayerListeners.get(i).onFailureAudioPlayerStarted();
			}
		}
		mp.reset();
		playerStarted = false;
		playerPaused = true;
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The flags are cleared before the listeners run, so they see the ended state.
		playerStarted = false;
		playerPaused = true;
		if (audioPlayerListeners != null) {
			for (int i = 0; i < audioPlayerListeners.size(); i++) {
				audioPlayerListeners.get(i).onAudioPlayerCompleted();
			}
		}
	}
}
