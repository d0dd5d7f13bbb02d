package com.valdavio.replicapp.activities.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.valdavio.replicapp.ApplicationStateIndicator;
import com.valdavio.replicapp.MainActivity;
import com.valdavio.replicapp.dao.reader.AlarmClockDAO;

/**
 * Receives the alarm broadcast and either plays the audio in the visible app or opens MainActivity
 * to play it.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts without an "audioFile" extra are ignored, and no wake lock is taken for them.
		if (intent.hasExtra("audioFile")) {
			//Para que la alarma salte aunque el móvil esté bloqueado
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock screenOn = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TRAININGCOUNTDOWN");
			// The lock is held only while onReceive runs and is released after either branch has
			// handed off the alarm.
			screenOn.acquire();
			
			String audioFile = intent.getExtras().getString("audioFile");
			if (ApplicationStateIndicator.isActivityVisible()) {
				// verifica si la activity del MainActivity esta arriba
				System.out.println("Activity running");
				AlarmClockDAO.getInstance().playAlarm(audioFile);
				
			} else {
				Intent intentOpenMainActivity = new Intent(context, MainActivity.class);
				// NEW_TASK is needed to start an activity from a receiver context; CLEAR_TASK
				// first discards the app's existing task.
				intentOpenMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// Se crea una key en el intent
				intentOpenMainActivity.putExtra("openAlarmClock", true);
				// Se pasa el audio de la alarma a reproducir
				intentOpenMainActivity.putExtra("alarmClockAudioFile", audioFile);
				context.startActivity(intentOpenMainActivity);
				System.out.println("Activity not running");
			}
			
			screenOn.release();
		}

	}

}
