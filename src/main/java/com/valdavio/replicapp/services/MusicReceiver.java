/*
 * Relays broadcast commands to MusicService, or to the AudioPlayerDAO singleton for toggling and
 * call handling. Most actions are forwarded as a new intent to MusicService with the same action.
 * "finish" stops the service instead. "pauseorplay" and phone-state broadcasts act on
 * AudioPlayerDAO directly, with no trip through the service.
 */
package com.valdavio.replicapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;

public class MusicReceiver extends BroadcastReceiver {

    private static final String TAG = "MusicReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");

        // Broadcasts with no action are only logged and otherwise ignored.
        if (intent.getAction() != null) {
            Log.d(TAG, "MusicReceiver::onReceive: " + intent.getAction());

            // Matching ignores case, so "INIT" or "Init" is handled the same as "init".
            if (intent.getAction().equalsIgnoreCase("init")) {
                Intent i = new Intent(context , MusicService.class);
                i.setAction("init");
                context.startService(i);
            } else if (intent.getAction().equalsIgnoreCase("finish")) {
                Intent i = new Intent(context , MusicService.class);
                context.stopService(i);
            } else if (intent.getAction().equalsIgnoreCase("restart")) {
                Intent i = new Intent(context , MusicService.class);
                i.setAction("restart");
                context.startService(i);
            } else if (intent.getAction().equalsIgnoreCase("stop")) {
                Intent i = new Intent(context , MusicService.class);
                i.setAction("stop");
                context.startService(i);
            } else if (intent.getAction().equalsIgnoreCase("pause")) {
                Intent i = new Intent(context , MusicService.class);
                i.setAction("pause"); 
                context.startService(i);
            } else if (intent.getAction().equalsIgnoreCase("dis_pause")) {
                Intent i = new Intent(context , MusicService.class);
                i.setAction("dis_pause");
                context.startService(i);
            } else if (intent.getAction().equalsIgnoreCase("update")) {
                Intent i = new Intent(context , MusicService.class);
                // Only "update" copies the incoming extras, so it is the one command that passes
                // data to the service.
                i.putExtras(intent.getExtras());
                i.setAction("update");
                context.startService(i);
            } else if (intent.getAction().equalsIgnoreCase("dis_play")) {
                Intent i = new Intent(context , MusicService.class);
                i.setAction("dis_play");
                context.startService(i);
            } else if (intent.getAction().equalsIgnoreCase("play")) {
                Intent i = new Intent(context , MusicService.class);
                i.setAction("play");
                context.startService(i);
            } else if (intent.getAction().equalsIgnoreCase("pauseorplay")){
                // The toggle reads the current playing state from AudioPlayerDAO, stops playback
                // if audio is playing and resumes it otherwise.
                if (AudioPlayerDAO.getInstance().isPlayingAudio()) {
                    Log.d(TAG, "onReceive stopPlaying");
                    AudioPlayerDAO.getInstance().stopPlaying();
                } else {
                    Log.d(TAG, "onReceive continuePlaying");
                    AudioPlayerDAO.getInstance().continuePlaying();
                }
            } else if (intent.getExtras() != null &&
                    intent.getAction().equalsIgnoreCase("android.intent.action.PHONE_STATE")){
                    String state = intent.getExtras().getString("state");
                    // Only the return to IDLE, when a call ends, is acted on; ringing and off-hook
                    // states pass through.
                    if (state != null && state.equals("IDLE")){
                        Log.d("AudioPlayerDAO", "PHONE_RINGING_FINISHED_CALL");
                        // Playback resumes only when AudioPlayerDAO says it should continue after
                        // losing focus and the user did not stop the audio. A user who paused
                        // before the call therefore stays paused.
                        if (AudioPlayerDAO.getInstance().continueAfterFocusLost() &&
                                !AudioPlayerDAO.getInstance().isAudioStoppedByUser()){
                            AudioPlayerDAO.getInstance().continuePlaying();
                        }
                    }
            }
        }
    }
}
