/*
 * Stops the shared audio player when the active network is lost, and resumes it when any network
 * comes back. restartAudio records that this receiver stopped playback, so only playback it
 * interrupted is resumed.
 */
package com.valdavio.replicapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;

public class NetworkReceiver extends BroadcastReceiver {

    private boolean restartAudio = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager conn =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();



        // Wi-Fi and other network types are handled the same way; only the log line differs.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            Log.d("Network Receiver", "WIFI");
            if(restartAudio){
                AudioPlayerDAO.getInstance().continuePlaying(true);
                restartAudio = false;
            }
        }else if(networkInfo != null){
            Log.d("Network Receiver", "NO WIFI");
            if(restartAudio){
                AudioPlayerDAO.getInstance().continuePlaying(true);
                restartAudio = false;
            }
        }else{
            // Acts only when audio is playing, so losing the network while idle does not set up a
            // later resume.
            if(AudioPlayerDAO.getInstance().isPlayingAudio()){
                AudioPlayerDAO.getInstance().reportNoConnectionInterruption();
                AudioPlayerDAO.getInstance().stopPlaying();
                restartAudio = true;
            }
            Log.d("Network Receiver", "No network");
        }
    }
}
