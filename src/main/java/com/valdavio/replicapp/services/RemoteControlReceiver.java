/*
 * Maps media button broadcasts onto the AudioPlayerDAO singleton. The toggle, play and pause/stop
 * keys call continuePlaying or stopPlaying, and every other intent or key is ignored.
 */
package com.valdavio.replicapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;

/**
 * Media button receiver that AudioPlayerDAO registers with the AudioManager: headset and
 * media keys play and pause the radio.
 */
public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only key-down events count, so one press, which also sends a key-up, acts once. An
        // intent without a key event is ignored.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        AudioPlayerDAO player = AudioPlayerDAO.getInstance();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Same toggle as the notification's "pauseorplay" in MusicReceiver.
                if (player.isPlayingAudio()) {
                    player.stopPlaying();
                } else {
                    player.continuePlaying();
                }
                break;
            // Play resumes even when already playing, and pause or stop stops even when already
            // stopped; no state check is made.
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                player.continuePlaying();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                player.stopPlaying();
                break;
        }
    }
}
