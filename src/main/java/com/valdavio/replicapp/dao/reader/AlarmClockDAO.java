/*
 * Schedules, persists and plays a single daily alarm clock through the Android AlarmManager, kept
 * as one lazily built singleton. initialize loads the saved alarm from the UserPreferences store,
 * takes the per-country audio lists from RemoteConfigDAO and picks the selected audio.
 * createNewAlarmWithSelectedAudioFile then registers a broadcast to AlarmReceiver under request
 * code 12345, the same code used to detect and cancel it. When the alarm sounds, playAlarm either
 * streams through AudioPlayerDAO or plays a bundled asset, and onCompletion re-arms a one-minute
 * snooze while a stored counter lasts, otherwise cancelling everything. Registered
 * AlarmPlayedListeners are told when playback starts and ends.
 */
package com.valdavio.replicapp.dao.reader;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.valdavio.replicapp.activities.alarm.AlarmReceiver;
import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.dao.model.alarm.AlarmClockAudio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own MediaPlayer completion and error listener, so the end or failure of a local
 * alarm sound drives the snooze and cancel logic below.
 */
public class AlarmClockDAO extends AbsSingleBase<AlarmClockDAO> implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = "AlarmClockDAO";

    private static AlarmClockDAO INSTANCE = null;

    //-------- Common variables -----------
    private HashMap<String, ArrayList<AlarmClockAudio>> alarmClockAudios;
    /**
     * Audio used when scheduling; createNewAlarmWithStreaming replaces it with a placeholder named
     * ALARM_STREAMING, while selectedLocalAlarmClockAudio keeps the entry chosen from the country
     * list.
     */
    private AlarmClockAudio selectedAlarmClockAudio = null;
    private AlarmClockAudio selectedLocalAlarmClockAudio = null;
    /**
     * Volatile so that a write on one thread is seen by readers on other threads without further
     * locking.
     */
    private volatile boolean isAlarmSet = false;
    private volatile boolean isStreamingAlarm = false;
    /**
     * Alarm time as last loaded from preferences, or the current time when none is stored;
     * creating an alarm does not update these fields.
     */
    private int currentAlarmHours = 0;
    private int currentAlarmMinutes = 0;
    /**
     * Audio file name read from preferences; initialize uses it to match the stored selection back
     * to an entry of the country list, and it can be null after
     * retrieveCurrentAlarmFromPreferences.
     */
    private String currentClockAlarmFile = "";
    private volatile boolean isPlayingAlarm = false;
    private volatile boolean isSnoozing = false;
    //--------------------------------------

    //---- Snooze variables --------
    private Date currentAlarmSnoozeDate;
    //------------------------------

    //------------ Alarm player variables and methods --------------
    private MediaPlayer alarmPlayer;

    /**
     * Created in initialize; every add, remove and notify checks for null, so calls made before
     * initialization do nothing.
     */
    private ArrayList<AlarmPlayedListener> alarmPlayedListeners;

    @Override
    public void initialize() {

        //------ Alarm player -------------
        alarmPlayedListeners = new ArrayList<>();

        // checking if exists an alarm already set
        Intent intent = new Intent(mWeakContext.get(), AlarmReceiver.class);
        // FLAG_NO_CREATE returns null instead of building a PendingIntent, so a non-null result
        // means a broadcast with this target and request code 12345 is still registered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mWeakContext.get(), 12345, intent, PendingIntent.FLAG_NO_CREATE);
        isAlarmSet = (pendingIntent != null);

        // retrieve current alarm information from preferences (user initialized and also sets a default alarm time)
        SharedPreferences prefs = mWeakContext.get().getSharedPreferences(
                "UserPreferences", Context.MODE_PRIVATE);
        // When preferences exist, the value from the pending-intent check above is overwritten by
        // the stored alarmIsSet flag.
        if (prefs != null) {
            //recover alarm data
            retrieveCurrentAlarmFromPreferences();
        } else {
            // creating initial alarm time on current date/time
            Calendar currentCal = new GregorianCalendar();
            currentCal.setTimeInMillis(System.currentTimeMillis());
            currentAlarmHours = currentCal.get(Calendar.HOUR_OF_DAY);
            currentAlarmMinutes = currentCal.get(Calendar.MINUTE);
        }

        // locate audios from remote config
        alarmClockAudios = RemoteConfigDAO.getInstance().getAlarmClockAudios();
        // A missing remote list becomes an empty map so the country lookup below can iterate it.
        if (alarmClockAudios == null) {
            alarmClockAudios = new HashMap<String, ArrayList<AlarmClockAudio>>();
        }
        //locate default selected audio file for current country
        ArrayList<AlarmClockAudio> countryAlarmClockAudios = getAlarmClockAudiosForCurrentCountry();
        if (countryAlarmClockAudios != null) {
            // A case-insensitive match with the stored file wins and stops the loop; until then
            // the first entry is kept as the default. Example: list [a, b] with stored file b
            // selects b; stored file c, or null, leaves a.
            for (int i=0; i < countryAlarmClockAudios.size(); i++) {
                AlarmClockAudio alarmClockAudio = countryAlarmClockAudios.get(i);
                //compare with previously selected audio file on preferences
                if (alarmClockAudio.getFile().equalsIgnoreCase(currentClockAlarmFile)) {
                    selectedAlarmClockAudio = alarmClockAudio;
                    selectedLocalAlarmClockAudio = alarmClockAudio;
                    break;
                } else if (alarmClockAudios.size() > 0) {
                    //set by default the fist audio file on the list
                    selectedLocalAlarmClockAudio = countryAlarmClockAudios.get(0);
                    // saving current selected audio file as alarm file
                    selectedAlarmClockAudio = countryAlarmClockAudios.get(0);
                }
            }
        }

        // Placeholder until configureSnoozeAlarm stores the real snooze time.
        currentAlarmSnoozeDate = new Date();
        //--------------------------------
    }

    /**
     * Private so instances come only from getInstance; construction runs initialize at once.
     */
    private AlarmClockDAO() {
        initialize();
    }

    public static AlarmClockDAO getInstance() {
        // Class-level lock so concurrent first calls build only one instance; if construction
        // throws, the error is logged, INSTANCE stays null and the next call tries again.
        synchronized (AlarmClockDAO.class) {
            if (INSTANCE == null) {
                try {
                    INSTANCE = new AlarmClockDAO();
                } catch(Exception e) {
                    INSTANCE = null;
                    Log.e(TAG, "AudioPlayerDAO.getInstance() @ " + e.getMessage());
                }
            }
        }
        return INSTANCE;
    }

    // -------------------------------------------------------------------------------------------- //
    // ------------------------------- Alarm listeners configuration  ----------------------------- //
    // -------------------------------------------------------------------------------------------- //
    public interface AlarmPlayedListener {
        /**
         * Called from playAlarm and playStreamingAlarm before the sound starts.
         */
        void onStartPlayingAlarm();
        /**
         * Called through alarmIsPlayed when a local sound is stopped or fails to load.
         */
        void onSuccessPlayAlarm();
    }

    public void addAlarmPlayedListener(AlarmPlayedListener alarmPlayedListener) {
        if (alarmPlayedListeners != null) {
            alarmPlayedListeners.add(alarmPlayedListener);
        }
    }

    public void removeAlarmPlayedListener(AlarmPlayedListener alarmPlayedListener) {
        if (alarmPlayedListeners != null && alarmPlayedListeners.contains(alarmPlayedListener)) {
            alarmPlayedListeners.remove(alarmPlayedListener);
        }
    }
    // ---------- Ends alarm listeners configuration ------------------------------------------------

    // -------------------------------------------------------------------------------------------- //
    // ------------------------- Methods for create and removing alarms  ------------------------- //
    // -------------------------------------------------------------------------------------------- //
    // creates an alarm with a streaming player
    public void createNewAlarmWithStreaming(int hours, int minutes) {
        // The placeholder's file is ALARM_STREAMING, which goes into the alarm intent and which
        // playAlarm treats as the streaming case; any previously selected local audio is replaced.
        selectedAlarmClockAudio = new AlarmClockAudio("ALARM_STREAMING", "ALARM_STREAMING", "ALARM_STREAMING");
        createNewAlarmWithSelectedAudioFile(hours, minutes, false);
    }

    // creates a new alarm based on time and selected audio
    public void createNewAlarmWithSelectedAudioFile(int hours, int minutes, boolean isSnooze) {

        // Does nothing while no audio is selected, for example when the country list was empty and
        // no streaming alarm was requested.
        if (selectedAlarmClockAudio != null) {
            // check if current selected audio file is a streaming audio
            if (selectedAlarmClockAudio != null && selectedAlarmClockAudio.getName().equalsIgnoreCase("ALARM_STREAMING")) {
                isStreamingAlarm = true;
            } else {
                isStreamingAlarm = false;
            }

            Calendar currentCal = new GregorianCalendar();
            currentCal.setTimeInMillis(System.currentTimeMillis());

            // checking if alarm is selected on next day
            boolean alarmIsNextDay = false;
            // A time equal to or earlier than now moves to tomorrow. Example: at 23:10 a 07:00
            // alarm is next day; at 07:00 exactly a 07:00 alarm is also next day, while at 06:59
            // it is today.
            if (currentCal.get(Calendar.HOUR_OF_DAY) > hours) {
                alarmIsNextDay = true;
            } else if (currentCal.get(Calendar.HOUR_OF_DAY) == hours && currentCal.get(Calendar.MINUTE) >= minutes) {
                alarmIsNextDay = true;
            }

            //set up the calendar for the alarm trigger time
            Calendar cal = new GregorianCalendar();

            //set today day and time into alarm cal
            cal.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH));

            //configure alarm date
            if (alarmIsNextDay) {
                // Adding to DATE rolls month and year as needed, so 31 December becomes 1 January.
                cal.add(Calendar.DATE, 1);
            }

            // configure current alarm with hours and minutes selected
            cal.set(Calendar.HOUR_OF_DAY, hours);
            cal.set(Calendar.MINUTE, minutes);
            // Zeroed seconds make the alarm fire at the start of the chosen minute.
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // create the new intent and add on extras the file selected for play
            Intent intent = new Intent(mWeakContext.get(), AlarmReceiver.class);
            intent.putExtra("audioFile", selectedAlarmClockAudio.getFile());

            // create the pending intent for start listening from this alarm and trigger create android alarm
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mWeakContext.get(), 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) mWeakContext.get().getSystemService(Context.ALARM_SERVICE);

            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
            isAlarmSet = true;

            // Snooze alarms are not persisted, so the stored time remains the user's original
            // alarm.
            if (!isSnooze) {
                //store alarm on preferences
                storeCurrentAlarmInPreferences(hours, minutes, selectedAlarmClockAudio.getFile());
            }
        }
    }

    /**
     * Same today-or-tomorrow rule as createNewAlarmWithSelectedAudioFile, but it only computes the
     * date and schedules nothing; seconds and milliseconds keep their current values.
     */
    public Date getAlarmDateWithHours(int hours, int minutes) {

        //compute the alarm date from this hour/minutes on next day or today depending on current hours and minutes
        Calendar calendar =  Calendar.getInstance();
        calendar.setTime(new Date());

        int currentHours = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinutes = calendar.get(Calendar.MINUTE);

        boolean alarmIsNextDay = false;
        if (currentHours > hours) {
            alarmIsNextDay = true;
        } else if (currentHours == hours && currentMinutes >= minutes) {
            alarmIsNextDay = true;
        }

        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);

        if (alarmIsNextDay) {
            calendar.add(Calendar.DATE, 1);
        }

        return calendar.getTime();
    }

    public void removeCurrentAlarm() {
        Intent intent = new Intent(mWeakContext.get(), AlarmReceiver.class);
        // FLAG_CANCEL_CURRENT with the same target and request code yields a PendingIntent
        // matching the registered one, which AlarmManager.cancel then removes.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mWeakContext.get(), 12345, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) mWeakContext.get().getSystemService(Context.ALARM_SERVICE);

        am.cancel(pendingIntent);
        isAlarmSet = false;

        // removing the alarm flag from preferences
        SharedPreferences prefs = mWeakContext.get().getSharedPreferences(
                "UserPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Only the flag is removed; the stored time and audio file remain for the next alarm.
        editor.remove("alarmIsSet");

        // store data on preferences
        editor.commit();

        // Resets the snooze counter to its full 10 for the next alarm.
        storeCurrentRemainingSnoozeTimes(10);
    }

    public void cancelCurrentAlarm() {
        // Read before stopAlarm, which clears isPlayingAlarm; otherwise the streaming player would
        // never be stopped.
        boolean wasPlayingStreamingAlarm = isPlayingAlarm && isStreamingAlarm;
        AlarmClockDAO.getInstance().stopAlarm();
        if (wasPlayingStreamingAlarm) {
            AudioPlayerDAO.getInstance().stopStreamingPlayer();
        }
        removeCurrentAlarm();

    }
    // ---- Ends methods for create and removing alarms ----------------------------------------- //

    //------------------------------------------------------------------------
    //--------------------- Preferences methods ------------------------------
    public void storeCurrentAlarmInPreferences(int hours, int minutes, String alarmFile) {

        SharedPreferences prefs = mWeakContext.get().getSharedPreferences(
                "UserPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("clockAlarmHours", hours);
        editor.putInt("clockAlarmMinutes", minutes);
        editor.putString("alarmFile", alarmFile);
        // Also marks the alarm as set; removeCurrentAlarm removes only this key.
        editor.putBoolean("alarmIsSet", true);

        // store data on preferences
        editor.commit();
    }

    /**
     * Loads the saved alarm into the fields; -1 marks a missing time, and a missing file stays
     * null.
     */
    public void retrieveCurrentAlarmFromPreferences() {
        SharedPreferences prefs = mWeakContext.get().getSharedPreferences(
                "UserPreferences", Context.MODE_PRIVATE);

        if (prefs != null) {
            //recover alarm data
            currentAlarmHours = prefs.getInt("clockAlarmHours", -1);
            currentAlarmMinutes = prefs.getInt("clockAlarmMinutes", -1);
            currentClockAlarmFile = prefs.getString("alarmFile", null);
            isAlarmSet = prefs.getBoolean("alarmIsSet", false);

            // check if alarm information is completed
            if (currentAlarmHours == -1 || currentAlarmMinutes == -1) {
                // get current date and set this value as alarm date
                Calendar calendar =  Calendar.getInstance();
                calendar.setTime(new Date());
                // If either stored value was missing, both are replaced by the current hour and
                // minute, so the fields always hold a valid time.
                currentAlarmHours = calendar.get(Calendar.HOUR_OF_DAY);
                currentAlarmMinutes = calendar.get(Calendar.MINUTE);
            }

            // The stored file name alone decides whether the saved alarm is a streaming one.
            if (currentClockAlarmFile != null && currentClockAlarmFile.equalsIgnoreCase("ALARM_STREAMING")) {
                isStreamingAlarm = true;
            } else {
                isStreamingAlarm = false;
            }
        }
    }

    /**
     * Saves only the audio selection, without scheduling anything or touching the other keys.
     */
    public void storeCurrentSelectedAudioFileInPreferences(String alarmFile) {

        SharedPreferences prefs = mWeakContext.get().getSharedPreferences(
                "UserPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("alarmFile", alarmFile);

        // store data on preferences
        editor.commit();
    }

    /**
     * Snooze count left for the current alarm, 10 when nothing is stored; the key must stay
     * identical to the one in storeCurrentRemainingSnoozeTimes.
     */
    public int getRemainingSnoozeTimes() {
        int remainingTimes = 10;
        SharedPreferences prefs = mWeakContext.get().getSharedPreferences(
                "UserPreferences", Context.MODE_PRIVATE);
        if (prefs != null) {
            remainingTimes = prefs.getInt("snoozeReminingTimes", 10);
        }

        return remainingTimes;
    }

    public void storeCurrentRemainingSnoozeTimes(int remainingTimes) {

        SharedPreferences prefs = mWeakContext.get().getSharedPreferences(
                "UserPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("snoozeReminingTimes", remainingTimes);

        // store data on preferences
        editor.commit();
    }
    //--------------------- Ends preferences methods ------------------------------

    public void alarmIsPlayed() {
        // Notifies every listener that the alarm sound ended; called after stopAlarm stops a local
        // player and when loading the sound fails.
        if (alarmPlayedListeners != null) {
            for (int i=0; i < alarmPlayedListeners.size(); i++) {
                alarmPlayedListeners.get(i).onSuccessPlayAlarm();
            }
        }
    }

    /**
     * ALARM_STREAMING hands playback to AudioPlayerDAO; any other value is opened as an app asset
     * and played once, with this object as completion and error listener.
     */
    public void playAlarm(String audioFile) {
        try {
            if (alarmPlayedListeners != null) {
                for (int i = 0; i < alarmPlayedListeners.size(); i++) {
                    alarmPlayedListeners.get(i).onStartPlayingAlarm();
                }
            }
            // check if audio is playing on background
            if (AudioPlayerDAO.getInstance().isPlayingAudio()) {
                // stop playing function
                AudioPlayerDAO.getInstance().stopPlaying();
            }

            // Case-insensitive comparison with the placeholder set by createNewAlarmWithStreaming.
            if (audioFile.equalsIgnoreCase("ALARM_STREAMING")) {
                // play the streaming through the audio player
                AudioPlayerDAO.getInstance().requestPlayStreaming();
            } else {
                AssetFileDescriptor afd = mWeakContext.get().getAssets().openFd(audioFile);
                alarmPlayer = new MediaPlayer();
                alarmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // prepare runs synchronously and can throw the IOException handled below.
                alarmPlayer.prepare();

                //set listeners
                alarmPlayer.setOnCompletionListener(this);

                //set error listener
                alarmPlayer.setOnErrorListener(this);

                //start playing
                alarmPlayer.start();
            }

            // Also set for streaming, so cancelCurrentAlarm can tell that the streaming player
            // must be stopped.
            isPlayingAlarm = true;
        } catch (IOException e) {
            e.printStackTrace();
            // A player created before the failure is released and cleared; listeners then get the
            // end notice, and onError with no player cancels the alarm if one is set.
            if (alarmPlayer != null) {
                alarmPlayer.release();
                alarmPlayer = null;
            }
            alarmIsPlayed();
            onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Notifies start listeners and only asks AudioPlayerDAO to play; isPlayingAlarm is not changed
     * here.
     */
    public void playStreamingAlarm() {
        if (alarmPlayedListeners != null) {
            for (int i = 0; i < alarmPlayedListeners.size(); i++) {
                alarmPlayedListeners.get(i).onStartPlayingAlarm();
            }
        }

        AudioPlayerDAO.getInstance().playStreamingPlayer();
    }

    /**
     * Stops but does not release the local player; listeners are told only when a local player
     * exists, so for a streaming alarm this only clears the flag.
     */
    public void stopAlarm() {
        isPlayingAlarm = false;
        if (alarmPlayer != null) {
            alarmPlayer.stop();
            AlarmClockDAO.getInstance().alarmIsPlayed();
        }
    }
    //----------- Ends alarm player methods ---------------------------------------------------

    public void configureSnoozeAlarm() {
        //set up a new alarm one minute from now
        Calendar calendar =  Calendar.getInstance();
        // Example: at 07:00:30 the snooze time is 07:01:30, giving hour 7 and minute 1; with
        // seconds zeroed the alarm fires at 07:01:00. At 23:59:40 it gives 00:00, which
        // createNewAlarmWithSelectedAudioFile moves to the next day because 23 > 0.
        calendar.setTime(new Date());
        //add 1 minute for create a snooze alarm
        calendar.add(Calendar.SECOND, 60);
        Date startDate = calendar.getTime();

        // Kept as the full date including seconds, while the scheduled alarm uses only hour and
        // minute.
        currentAlarmSnoozeDate = startDate;
        int alarmSnoozeHours = calendar.get(Calendar.HOUR_OF_DAY);
        int alarmSnoozeMinutes = calendar.get(Calendar.MINUTE);

        //set alarm with snooze options
        createNewAlarmWithSelectedAudioFile(alarmSnoozeHours, alarmSnoozeMinutes, true);
        isAlarmSet = true;
        // Forced false after scheduling, overriding the value createNewAlarmWithSelectedAudioFile
        // derived from the selected audio.
        isStreamingAlarm = false;
        isSnoozing = true;
    }

    /**
     * Example with the default counter: completions at 10 down to 1 each schedule a snooze and
     * store one less; at 0 the alarm is cancelled, which resets the counter to 10.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        isPlayingAlarm = false;
        // Nothing happens when the alarm was cancelled in the meantime.
        if (isAlarmSet) {
            // configure a new alarm with snooze
            int reminingTimes = getRemainingSnoozeTimes();
            if (reminingTimes > 0) {
                //configure snooze
                configureSnoozeAlarm();
                storeCurrentRemainingSnoozeTimes(reminingTimes-1);
            } else {
                AlarmClockDAO.getInstance().cancelCurrentAlarm();
            }
        }
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so it then calls onCompletion;
     * by that point isAlarmSet is false and no snooze is created.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        isPlayingAlarm = false;
        if (isAlarmSet) {
            // remove current alarm because an error occur
            AlarmClockDAO.getInstance().cancelCurrentAlarm();
            removeCurrentAlarm();
        }

        return false;
    }

    //---- Getters and setters ----------
    public AlarmClockAudio getSelectedAlarmClockAudio() {
        return selectedAlarmClockAudio;
    }

    public void setSelectedAlarmClockAudio(AlarmClockAudio selectedAlarmClockAudio) {
        this.selectedAlarmClockAudio = selectedAlarmClockAudio;
    }

    public AlarmClockAudio getSelectedLocalAlarmClockAudio() {
        return selectedLocalAlarmClockAudio;
    }

    public void setSelectedLocalAlarmClockAudio(AlarmClockAudio selectedLocalAlarmClockAudio) {
        this.selectedLocalAlarmClockAudio = selectedLocalAlarmClockAudio;
    }

    /**
     * Compared by reference, so only the very object taken from this list matches; anything else
     * yields 0, the same as the first entry.
     */
    public int getSelectedAlarmClockAudioIndex() {
        if (alarmClockAudios != null) {
            ArrayList<AlarmClockAudio> countryAlarmClockAudios = getAlarmClockAudiosForCurrentCountry();
            for (int i=0; i < countryAlarmClockAudios.size(); i++) {
                AlarmClockAudio alarmClockAudio = countryAlarmClockAudios.get(i);
                if (alarmClockAudio == selectedLocalAlarmClockAudio) {
                    return i;
                }
            }
        }

        return 0;
    }

    public boolean isAlarmSet() {
        return isAlarmSet;
    }

    /**
     * Changes only the in-memory flag; neither the system alarm nor the stored preference is
     * touched.
     */
    public void setAlarmSet(boolean alarmSet) {
        isAlarmSet = alarmSet;
    }

    public boolean isStreamingAlarm() {
        return isStreamingAlarm;
    }

    public void setStreamingAlarm(boolean streamingAlarm) {
        isStreamingAlarm = streamingAlarm;
    }

    public int getCurrentAlarmHours() {
        return currentAlarmHours;
    }

    public void setCurrentAlarmHours(int currentAlarmHours) {
        this.currentAlarmHours = currentAlarmHours;
    }

    public int getCurrentAlarmMinutes() {
        return currentAlarmMinutes;
    }

    public void setCurrentAlarmMinutes(int currentAlarmMinutes) {
        this.currentAlarmMinutes = currentAlarmMinutes;
    }

    public boolean isPlayingAlarm() {
        return isPlayingAlarm;
    }

    public void setPlayingAlarm(boolean playingAlarm) {
        isPlayingAlarm = playingAlarm;
    }

    /**
     * Returns the map's own list whose key equals the application country ignoring case, so
     * changes to it change the map, or a new empty list when none matches; alarmClockAudios must
     * not be null.
     */
    public ArrayList<AlarmClockAudio> getAlarmClockAudiosForCurrentCountry() {
        // Get country filter from remote config
        String currentCountry;
        ArrayList<AlarmClockAudio> value = new ArrayList<>();
        for (Map.Entry<String, ArrayList<AlarmClockAudio>> entry : alarmClockAudios.entrySet())
        {
            String countryKey = entry.getKey();
            currentCountry = RemoteConfigDAO.getInstance().getApplicationCountry();

            //filter by application country
            if (countryKey.equalsIgnoreCase(currentCountry)) {
                value = entry.getValue();
                break;
            }
        }

        return value;
    }

    /**
     * The selections made in initialize are not recomputed for the new lists.
     */
    public void setAlarmClockAudios(HashMap<String, ArrayList<AlarmClockAudio>> alarmClockAudios) {
        this.alarmClockAudios = alarmClockAudios;
    }

    /**
     * True when the current country has at least one audio entry.
     */
    public boolean alarmLocalAudiosEnabled() {
        ArrayList<AlarmClockAudio> alarmClockAudios = getAlarmClockAudiosForCurrentCountry();
        return (alarmClockAudios != null && alarmClockAudios.size() > 0);
    }
}
