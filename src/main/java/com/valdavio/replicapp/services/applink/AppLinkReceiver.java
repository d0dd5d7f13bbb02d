/*
 * Starts or stops the app-link service in response to system broadcasts. A Bluetooth ACL
 * connection or a completed boot starts it. An ACL disconnection, the Bluetooth adapter turning
 * off, or audio becoming noisy stops it. Only starting is gated on the app-link setting; stopping
 * always happens. Both paths go through the AppLinkDAO singleton.
 */
package com.valdavio.replicapp.services.applink;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.valdavio.replicapp.dao.reader.AppLinkDAO;
import com.valdavio.replicapp.dao.reader.SettingsDAO;

public class AppLinkReceiver extends BroadcastReceiver {

    private static final String TAG = "AppLinkReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Intents with no action are ignored.
        if (intent != null && intent.getAction() != null) {
            BluetoothDevice device = null;
            Log.d(TAG, "AppLinkReceiver::onReceive: " + intent.getAction());
            // Only Bluetooth device broadcasts carry this extra, so for boot, adapter-state and
            // noisy-audio events the device stays null. The device is only ever logged.
            if (intent.hasExtra(BluetoothDevice.EXTRA_DEVICE)) {
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            }

            // compareTo returning 0 is plain string equality, the same test as equals on the other
            // branches.
            if (intent.getAction().compareTo(BluetoothDevice.ACTION_ACL_CONNECTED) == 0) {
                startService(context, device);
            } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                startService(context, device);
            } else if (intent.getAction().compareTo(BluetoothDevice.ACTION_ACL_DISCONNECTED) == 0) {
                stopService(context, device);
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The default of -1 matches no state when the extra is missing. Only
                // STATE_TURNING_OFF stops the service; STATE_OFF and the turning-on states do
                // nothing.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    Log.d(TAG, "ACTION_STATE_CHANGED STATE_TURNING_OFF ");
                    stopService(context, device);
                }
            } else if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                Log.d(TAG, "ACTION_AUDIO_BECOMING_NOISY");
                stopService(context, device);
            }
        }
    }

    /**
     * The service is created only when the setting enables app-link. Context and device play no
     * part beyond the log line.
     */
    private void startService(final Context context, BluetoothDevice device) {
        Log.d(TAG, "startService: " + device);
        if (SettingsDAO.getInstance().isAppLinkEnabled()) {
            AppLinkDAO.getInstance().createService();
        }
    }

    /**
     * Stops the service without checking the setting, so the service still shuts down if app-link
     * was disabled after it started.
     */
    private void stopService(final Context context, BluetoothDevice device) {
        AppLinkDAO.getInstance().stopService();
    }
}
