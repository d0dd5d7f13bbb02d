/*
 * Drives the alarm clock screen, where the user sets an hour and minute, picks streaming or a
 * local audio as the alarm sound, and starts or stops the alarm. The hours and minutes fields are
 * the on-screen values; every change is also pushed into the AlarmClockDAO singleton, and
 * updateSelectedAlarmClock redraws the audio label and blurred background for the current mode.
 * Setup runs once from onActivityCreated through configureView, which reads the DAO's stored alarm
 * state before building the picker and bottom section. The fragment registers itself as an
 * alarm-played listener so a finished alarm re-enables the controls.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.alarm.AlarmClockAudio;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.AlarmClockDAO;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.dao.reader.SettingsDAO;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.ImageUtils;
import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmClockSectionFragment extends GeneralFragment implements AlarmClockDAO.AlarmPlayedListener {

    /**
     * Alarm hour shown on screen, kept in 0..23 by the add and remove methods, which wrap around
     * at both ends.
     */
    private int hours;
    /**
     * Alarm minute shown on screen, kept in 0..59 with the same wrap-around as the hours.
     */
    private int minutes;
    /**
     * Mode flag read by updateSelectedAlarmClock, the Start button and the +/- handlers. It is
     * true for streaming and false for a local audio file, and only configureStreamingAlarmView
     * and configureAudioAlarmView change it.
     */
    private boolean isStreamingAudioSelected;
    /**
     * Decides whether the picker buttons and Start are hidden, with Stop shown. It is loaded from
     * the DAO in onActivityCreated, set by Start, and cleared by Stop and by onSuccessPlayAlarm.
     */
    private boolean isAlarmSet;
    /**
     * Non-null only while a +/- button is held after a long click. The ACTION_UP or ACTION_CANCEL
     * touch handler cancels it and sets it back to null.
     */
    private Timer addDisplayValueTimer;
    /**
     * Last show drawn in streaming mode. It lets updateSelectedAlarmClock skip reloading the cover
     * when the lookup gives the same show again, so it must be created before the first call to
     * that method.
     */
    private NowPlayingTrack currentStreamingAlarmTrack;

    /**
     * Base tag for the four picker buttons. Hour+ is 1000, minute+ 1001, hour- 1002 and minute-
     * 1003, and the long-click switch maps those same numbers back to actions.
     */
    private final int BUTTON_TAG = 1000;

    /**
     * Starts with 00:00, streaming mode and no alarm set. configureView then overwrites the time
     * and alarm flag from the DAO.
     */
    public AlarmClockSectionFragment()
    {
        hours = 0;
        minutes = 0;
        isStreamingAudioSelected = true;
        isAlarmSet = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // generalView is the shared root view that every other method searches with findViewById.
        generalView = inflater.inflate(R.layout.fragment_alarm_clock_section, container, false);

        // Hides the main container as soon as the view is inflated; the Runnable below shows it
        // again after 1000 ms.
        generalView.findViewById(R.id.genericContainer).setVisibility(View.GONE);

        // The Handler is built here on the main thread, so the delayed Runnable also runs on the
        // main thread and may touch views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                generalView.findViewById(R.id.genericContainer).setVisibility(View.VISIBLE);
            }
        }, 1000);

        return generalView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Configuration runs only on a fresh start. Together with setRetainInstance(true) below,
        // this keeps a recreated instance from registering the listener or building the controls a
        // second time.
        if (savedInstanceState == null) {

            // Must be read before configureView, because both the hour picker and the bottom
            // section pick button visibility from this flag.
            isAlarmSet = AlarmClockDAO.getInstance().isAlarmSet();

            configureView();
        }

        setRetainInstance(true);

        // callToAds clears showAds. So when this fires, the onResume that follows skips the
        // statistics call until openAudioSelectionScreen sets the flag again.
        if(showAds){
            onShowInterstitial();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // Refreshes the label and background on each resume, for example after returning from the
        // audio selection screen with a new audio chosen.
        updateSelectedAlarmClock();

        if(showAds){
            onShowFragmentReloadData();
        }

    }

    /**
     * Requests the section interstitial through the hosting HomePageActivity and clears its
     * current detail fragment tag. It does nothing if the fragment is no longer attached.
     */
    private void onShowInterstitial()
    {
        HomePageActivity parentActivity = (HomePageActivity) getActivity();
        if(parentActivity != null)
        {
            callToAds(parentActivity);

            parentActivity.setCurrentDetailFragmentTag("");
        }
    }

    @Override
    public void onShowFragmentReloadData(){
        HomePageActivity parentActivity = (HomePageActivity) getActivity();
        if(parentActivity != null)
        {
            //Statistics
            callToOmniture(parentActivity);

            parentActivity.setCurrentDetailFragmentTag("");
        }
    }

    private void callToOmniture(HomePageActivity parentActivity)
    {
        // Falls back to an empty section title when no station item was given to the fragment.
        String sectionTitle = "";
        if(stationItem != null) {
            sectionTitle = stationItem.getTitle();
        }
        OmnitureDAO.sendStaticsWithScreen(sectionTitle, null, null, OmnitureDAO.getOmnitureType(), OmnitureDAO.getProperty("omniture_alarm_clock_home"), null, "anonimo");
    }

    private void callToAds(HomePageActivity parentActivity){
        if(parentActivity != null) {

            // Looks up the ad tag for this section by key, launches it, and then clears showAds so
            // the ad is not requested again on the next resume.
            String adTag = AdsDAO.getInstance().getAdTag("adDespertadorPortada");
            parentActivity.launchAdserver(adTag,true);
            showAds = false;
        }
    }

    @Override
    public View getViewToAdjustBanner(){
        View banner = generalView.findViewById(R.id.genericContainer);
        return banner;
    }

    private void configureView()
    {
        // Registers this fragment so onSuccessPlayAlarm can reset the controls when the alarm has
        // played.
        AlarmClockDAO.getInstance().addAlarmPlayedListener(this);

        // Any of these layouts may be null if the inflated layout lacks that id, hence the null
        // checks before each visibility change.
        LinearLayout audioAndStreamingView = (LinearLayout) generalView.findViewById(R.id.audioAndStreamingView);
        LinearLayout onlyStreamingView = (LinearLayout) generalView.findViewById(R.id.onlyStreamingView);
        LinearLayout onlyAudiosView = (LinearLayout) generalView.findViewById(R.id.onlyAudiosView);

        ArrayList<AlarmClockAudio> alarmClockAudios = AlarmClockDAO.getInstance().getAlarmClockAudiosForCurrentCountry();

        // Chooses one of three layouts. If the country has audios and streaming alarms are
        // disabled, only the audios layout shows. If it has audios and streaming is enabled, the
        // combined layout shows. With no audios, or a null list, only the streaming layout shows.
        if(alarmClockAudios != null && alarmClockAudios.size() != 0)
        {
            if(!SettingsDAO.getInstance().isStreamAlarmEnabled())
            {
                if(audioAndStreamingView != null)
                {
                    audioAndStreamingView.setVisibility(View.GONE);
                }
                if(onlyAudiosView != null)
                {
                    onlyAudiosView.setVisibility(View.VISIBLE);
                }
                if(onlyStreamingView != null)
                {
                    onlyStreamingView.setVisibility(View.GONE);
                }
            }
            else
            {
                if(audioAndStreamingView != null)
                {
                    audioAndStreamingView.setVisibility(View.VISIBLE);
                }
                if(onlyAudiosView != null)
                {
                    onlyAudiosView.setVisibility(View.GONE);
                }
                if(onlyStreamingView != null)
                {
                    onlyStreamingView.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            if(audioAndStreamingView != null)
            {
                audioAndStreamingView.setVisibility(View.GONE);
            }
            if(onlyAudiosView != null)
            {
                onlyAudiosView.setVisibility(View.GONE);
            }
            if(onlyStreamingView != null)
            {
                onlyStreamingView.setVisibility(View.VISIBLE);
            }
        }

        // Created before configureBottomSection, whose mode setup calls updateSelectedAlarmClock
        // and reads this track's cue title and album name.
        currentStreamingAlarmTrack = new NowPlayingTrack();

        configureSectionTitle();

        // Must run before configureBottomSection: it loads hours and minutes from the DAO, and the
        // streaming lookup in updateSelectedAlarmClock uses them to find the show at the alarm
        // time.
        configureAlarmClockHourPicker();

        configureBottomSection();

        // getArguments() must be non-null here. A non-empty audio file name starts playback of
        // that alarm at once, and an empty or missing name skips it.
        String alarmClockAudioFile = getArguments().getString("alarmClockAudioFile");
        if(alarmClockAudioFile != null && !alarmClockAudioFile.equalsIgnoreCase(""))
        {
            AlarmClockDAO.getInstance().playAlarm(alarmClockAudioFile);
        }
    }

    private void configureSectionTitle()
    {
        // Posted to the UI thread. The remote-config title is used when present; otherwise the
        // title comes from the fragment arguments under alarm_clock_title.
        getActivity().runOnUiThread(new Runnable(){
            public void run(){
                TextView sectionTitleView = (TextView) generalView.findViewById(R.id.sectionTitle);
                FontUtils.setCustomfont(mContext, sectionTitleView, "RobotoLight");

                String headerTitle = RemoteConfigDAO.getInstance().getTitleForSelectedSection();
                if(headerTitle != null) {
                    sectionTitleView.setText(headerTitle);
                }
                else {
                    sectionTitleView.setText(getArguments().getString("alarm_clock_title"));
                }
            }
        });
    }
    /**
     * Sets fonts on the picker labels, wires the four +/- buttons for single steps and for
     * repeating steps while held, hides them when an alarm is already set, and loads the stored
     * time into the displays.
     */
    private void configureAlarmClockHourPicker()
    {
        TextView firstTitle = (TextView) generalView.findViewById(R.id.firstTitle);
        FontUtils.setCustomfont(mContext, firstTitle, "RobotoLight");

        TextView secondTitle = (TextView) generalView.findViewById(R.id.secondTitle);
        FontUtils.setCustomfont(mContext, secondTitle, "RobotoLight");

        final TextView hourDisplay = (TextView) generalView.findViewById(R.id.hour_display);
        FontUtils.setCustomfont(mContext, hourDisplay, "RobotoLight");

        final TextView minuteDisplay = (TextView) generalView.findViewById(R.id.minute_display);
        FontUtils.setCustomfont(mContext, minuteDisplay, "RobotoLight");

        TextView separator = (TextView) generalView.findViewById(R.id.separator);
        FontUtils.setCustomfont(mContext, separator, "RobotoLight");

        String firstGeneralColor = RemoteConfigDAO.getInstance().getFirstTextColor();
        if(firstGeneralColor != null && !firstGeneralColor.equalsIgnoreCase(""))
        {
        }

        // Returns false so the button still receives its click and long-click events. Only
        // ACTION_UP or ACTION_CANCEL stops the repeating timer.
        View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    //Se para el proceso recursivo mientras se mantiene pulsado el botón.
                    if (addDisplayValueTimer != null)
                    {
                        addDisplayValueTimer.cancel();
                        addDisplayValueTimer = null;
                    }
                }
                return false;
            }
        };

        // Starts a repeating step when a +/- button is held. Returning true consumes the long
        // click, so the plain click handler does not add one more step on release.
        final View.OnLongClickListener buttonOnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View selectedView) {
                // Cancels any earlier timer first, so two timers never step the value at once.
                if (addDisplayValueTimer != null)
                {
                    addDisplayValueTimer.cancel();
                }
                addDisplayValueTimer = new Timer();
                // Fires at once and then every 70 ms on the Timer's own thread. Holding minute+
                // for about one second therefore advances about 14 minutes. The add and remove
                // methods post their work to the UI thread, so the views are not touched from this
                // thread.
                addDisplayValueTimer.schedule( new TimerTask() {
                    public void run() {
                        //Detekting Tag View
                        int viewTag = (Integer) selectedView.getTag();
                        switch (viewTag) {
                            case 1000:
                                addOneHour(hourDisplay);
                                break;
                            case 1001:
                                addOneMinute(minuteDisplay);
                                break;
                            case 1002:
                                removeOneHour(hourDisplay);
                                break;
                            case 1003:
                                removeOneMinute(minuteDisplay);
                                break;
                        }
                    }}, 0, 70);

                return true;
            }
        };

        ImageButton hourPlusButton = (ImageButton) generalView.findViewById(R.id.hour_plus);
        hourPlusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                addOneHour(hourDisplay);
            }
        });
        // Tag 1000 makes a held hour+ call addOneHour through the long-click switch.
        hourPlusButton.setTag(BUTTON_TAG);
        hourPlusButton.setOnLongClickListener(buttonOnLongClickListener);
        hourPlusButton.setOnTouchListener(buttonOnTouchListener);

        ImageButton minutePlusButton = (ImageButton) generalView.findViewById(R.id.minute_plus);
        minutePlusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addOneMinute(minuteDisplay);
            }
        });
        minutePlusButton.setTag(BUTTON_TAG + 1);
        minutePlusButton.setOnLongClickListener(buttonOnLongClickListener);
        minutePlusButton.setOnTouchListener(buttonOnTouchListener);

        ImageButton hourMinusButton = (ImageButton) generalView.findViewById(R.id.hour_minus);
        hourMinusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                removeOneHour(hourDisplay);
            }
        });
        hourMinusButton.setTag(BUTTON_TAG + 2);
        hourMinusButton.setOnLongClickListener(buttonOnLongClickListener);
        hourMinusButton.setOnTouchListener(buttonOnTouchListener);

        ImageButton minuteMinusButton = (ImageButton) generalView.findViewById(R.id.minute_minus);
        minuteMinusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                removeOneMinute(minuteDisplay);
            }
        });
        minuteMinusButton.setTag(BUTTON_TAG + 3);
        minuteMinusButton.setOnLongClickListener(buttonOnLongClickListener);
        minuteMinusButton.setOnTouchListener(buttonOnTouchListener);

        // When an alarm is already scheduled, the four buttons are made INVISIBLE rather than
        // GONE, so the layout keeps their space and the time cannot be edited until Stop is
        // pressed.
        if(isAlarmSet)
        {
            hourMinusButton.setVisibility(View.INVISIBLE);
            minuteMinusButton.setVisibility(View.INVISIBLE);
            hourPlusButton.setVisibility(View.INVISIBLE);
            minutePlusButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            hourMinusButton.setVisibility(View.VISIBLE);
            minuteMinusButton.setVisibility(View.VISIBLE);
            hourPlusButton.setVisibility(View.VISIBLE);
            minutePlusButton.setVisibility(View.VISIBLE);
        }

        // Loads the saved alarm time. String.format with %02d pads single digits, so 7 shows as
        // "07".
        hours = AlarmClockDAO.getInstance().getCurrentAlarmHours();
        minutes = AlarmClockDAO.getInstance().getCurrentAlarmMinutes();
        hourDisplay.setText(String.format("%02d", hours));
        minuteDisplay.setText(String.format("%02d", minutes));
    }

    /**
     * Runs on the UI thread because the long-click timer calls it from a background thread.
     * Example: at 23 it wraps to 0 and shows "00".
     */
    void addOneHour(final TextView view)
    {
        getActivity().runOnUiThread(new Runnable(){
            public void run(){
                if (hours < 23)
                {
                    hours++;
                }
                else
                {
                    hours = 0;
                }
                view.setText(String.format("%02d", hours));

                // Keeps the DAO's stored hour in step with the display, so the time survives this
                // fragment being rebuilt.
                AlarmClockDAO.getInstance().setCurrentAlarmHours(hours);
                // In streaming mode the show at the new alarm time may change, so the label and
                // background are looked up again; in local audio mode they do not depend on the
                // time.
                if(isStreamingAudioSelected)
                {
                    updateSelectedAlarmClock();
                }
            }
        });
    }

    /**
     * Same pattern as addOneHour for minutes. Example: 59 wraps to 0 and shows "00", and the hour
     * is not carried.
     */
    void addOneMinute(final TextView view)
    {
        getActivity().runOnUiThread(new Runnable(){
            public void run(){
                if (minutes < 59)
                {
                    minutes++;
                }
                else
                {
                    minutes = 0;
                }
                view.setText(String.format("%02d", minutes));

                AlarmClockDAO.getInstance().setCurrentAlarmMinutes(minutes);

                if(isStreamingAudioSelected)
                {
                    updateSelectedAlarmClock();
                }
            }
        });
    }

    /**
     * Counts the hour down on the UI thread. Example: 0 wraps to 23 and shows "23".
     */
    void removeOneHour(final TextView view)
    {
        getActivity().runOnUiThread(new Runnable(){
            public void run(){
                if (hours > 0)
                {
                    hours--;
                }
                else
                {
                    hours = 23;
                }
                view.setText(String.format("%02d", hours));

                AlarmClockDAO.getInstance().setCurrentAlarmHours(hours);
                if(isStreamingAudioSelected)
                {
                    updateSelectedAlarmClock();
                }
            }
        });
    }

    /**
     * Counts the minute down on the UI thread. Example: 0 wraps to 59, and the hour is not
     * changed.
     */
    void removeOneMinute(final TextView view)
    {
        getActivity().runOnUiThread(new Runnable(){
            public void run(){
                if (minutes > 0)
                {
                    minutes--;
                }
                else
                {
                    minutes = 59;
                }
                view.setText(String.format("%02d", minutes));

                AlarmClockDAO.getInstance().setCurrentAlarmMinutes(minutes);
                if(isStreamingAudioSelected)
                {
                    updateSelectedAlarmClock();
                }
            }
        });
    }

    /**
     * Picks the starting mode, wires the mode buttons, the audio selector and Start/Stop, and
     * shows Start or Stop depending on isAlarmSet.
     */
    private void configureBottomSection()
    {
        TextView thirdTitle = (TextView) generalView.findViewById(R.id.thirdTitle);
        FontUtils.setCustomfont(mContext, thirdTitle, "RobotoRegular");

        Button streamingButton = (Button) generalView.findViewById(R.id.streamingButton);
        Button audiosButton = (Button) generalView.findViewById(R.id.audiosButton);

        boolean isAlarmStreaming = AlarmClockDAO.getInstance().isStreamingAlarm();
        boolean isStreamAlarmEnabled = SettingsDAO.getInstance().isStreamAlarmEnabled();

        ArrayList<AlarmClockAudio> alarmClockAudios = AlarmClockDAO.getInstance().getAlarmClockAudiosForCurrentCountry();

        // && binds tighter than ||, so this branch runs when the country has audios or when
        // streaming alarms are disabled. Inside it, streaming is chosen only if the DAO's saved
        // mode is streaming and streaming is enabled. With no audios and streaming enabled, the
        // else branch forces streaming.
        if(alarmClockAudios != null && alarmClockAudios.size() != 0 || !isStreamAlarmEnabled)
        {
            if(isAlarmStreaming && isStreamAlarmEnabled)
            {
                configureStreamingAlarmView();
            }
            else
            {
                configureAudioAlarmView();
            }
        }
        else
        {
            configureStreamingAlarmView();
        }

        streamingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The selected mode's button is disabled by the configure methods, and this check
                // also ignores a tap on the mode that is already active.
                if(!isStreamingAudioSelected)
                {
                    configureStreamingAlarmView();
                }
            }
        });

        audiosButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(isStreamingAudioSelected)
                {
                    configureAudioAlarmView();
                }
            }
        });

        TextView selectedAudio = (TextView) generalView.findViewById(R.id.selectedAudio);
        FontUtils.setCustomfont(mContext, selectedAudio, "RobotoRegular");

        String secondGeneralColor = RemoteConfigDAO.getInstance().getSecondTextColor();
        if(secondGeneralColor != null && !secondGeneralColor.equalsIgnoreCase(""))
        {
            selectedAudio.setTextColor(Color.parseColor(secondGeneralColor));
        }

        RelativeLayout selectedAudioContainer = (RelativeLayout) generalView.findViewById(R.id.selectedAudioContainer);
        selectedAudioContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Uses the activity's click timer to ignore rapid repeated taps before opening the
                // audio list. With no activity attached the check is skipped and the screen opens
                // anyway.
                HomePageActivity parentActivity = (HomePageActivity) getActivity();
                if(parentActivity != null && parentActivity instanceof HomePageActivity) {
                    if (!parentActivity.clickIsAvailable()) return;
                    parentActivity.updateLastClickTime();
                }

                openAudioSelectionScreen();
            }
        });

        Button startAlarmClockButton = (Button) generalView.findViewById(R.id.startAlarmClockButton);
        FontUtils.setCustomfont(mContext, startAlarmClockButton, "RobotoLight");

        Button stopAlarmClockButton = (Button) generalView.findViewById(R.id.stopAlarmClockButton);
        FontUtils.setCustomfont(mContext, stopAlarmClockButton, "RobotoLight");

        startAlarmClockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The flag is set and the controls are locked before the alarm is created. The
                // alarm is then created in the current mode with the time on display.
                isAlarmSet = true;
                disableClockAlarmControls();
                if(isStreamingAudioSelected)
                {
                    AlarmClockDAO.getInstance().createNewAlarmWithStreaming(hours, minutes);
                }
                else
                {
                    AlarmClockDAO.getInstance().createNewAlarmWithSelectedAudioFile(hours, minutes, false);
                }

                //Statistics
                OmnitureDAO.getInstance(mContext).sendStatisticsStartAlarm("", "anonimo");
            }
        });

        stopAlarmClockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // If the alarm is already sounding, playback is paused through the activity's
                // right menu section before the controls come back and the scheduled alarm is
                // cancelled.
                isAlarmSet = false;

                if(AlarmClockDAO.getInstance().isPlayingAlarm())
                {
                    ((HomePageActivity)getActivity()).getRightMenuSection().pausePlaying();
                }
                enableClockAlarmControls();

                AlarmClockDAO.getInstance().cancelCurrentAlarm();

                //Statistics
                OmnitureDAO.getInstance(mContext).sendStatisticsStopAlarm("", "anonimo");
            }
        });

        if(isAlarmSet)
        {
            startAlarmClockButton.setVisibility(View.INVISIBLE);
            stopAlarmClockButton.setVisibility(View.VISIBLE);
        }
        else
        {
            startAlarmClockButton.setVisibility(View.VISIBLE);
            stopAlarmClockButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches to streaming mode. The flag is set before updateSelectedAlarmClock so that call
     * takes the streaming branch. Streaming becomes the disabled, selected tab, the audio selector
     * is hidden, and the mode is saved in the DAO.
     */
    private void configureStreamingAlarmView()
    {
        isStreamingAudioSelected = true;

        Button streamingButton = (Button) generalView.findViewById(R.id.streamingButton);
        Button audiosButton = (Button) generalView.findViewById(R.id.audiosButton);

        FontUtils.setCustomfont(mContext, streamingButton, "RobotoBold");
        FontUtils.setCustomfont(mContext, audiosButton, "RobotoRegular");

        streamingButton.setBackgroundResource(R.drawable.barra_seleccion_despertador00);
        streamingButton.setEnabled(false);

        audiosButton.setBackgroundResource(R.drawable.button_alarm_clock_audio_mode);
        audiosButton.setEnabled(true);

        // Redraws the label and background from the show found at the current alarm time.
        updateSelectedAlarmClock();

        RelativeLayout selectedAudioContainer = (RelativeLayout) generalView.findViewById(R.id.selectedAudioContainer);
        selectedAudioContainer.setEnabled(false);

        ImageView audioSelector = (ImageView) generalView.findViewById(R.id.audioSelector);
        audioSelector.setVisibility(View.GONE);

        AlarmClockDAO.getInstance().setStreamingAlarm(true);
    }

    /**
     * When no local audio is selected, it falls back to the first audio for the country. The name
     * ALARM_STREAMING is never shown as the audio label; the audio shown is the one Start schedules.
     */
    private void configureAudioAlarmView()
    {
        isStreamingAudioSelected = false;

        Button streamingButton = (Button) generalView.findViewById(R.id.streamingButton);
        Button audiosButton = (Button) generalView.findViewById(R.id.audiosButton);

        FontUtils.setCustomfont(mContext, streamingButton, "RobotoRegular");
        FontUtils.setCustomfont(mContext, audiosButton, "RobotoBold");

        streamingButton.setBackgroundResource(R.drawable.button_alarm_clock_audio_mode);
        streamingButton.setEnabled(true);
        audiosButton.setBackgroundResource(R.drawable.barra_seleccion_despertador00);
        audiosButton.setEnabled(false);

        updateSelectedAlarmClock();

        RelativeLayout selectedAudioContainer = (RelativeLayout) generalView.findViewById(R.id.selectedAudioContainer);
        selectedAudioContainer.setEnabled(true);

        ImageView audioSelector = (ImageView) generalView.findViewById(R.id.audioSelector);
        audioSelector.setVisibility(View.VISIBLE);

        TextView selectedAudio = (TextView) generalView.findViewById(R.id.selectedAudio);
        // Example: if no audio has been chosen yet and the country list holds several audios, the
        // first entry is used and saved as the selected one.
        AlarmClockAudio selectedLocalAlarmClock = AlarmClockDAO.getInstance().getSelectedLocalAlarmClockAudio();

        if(selectedLocalAlarmClock == null)
        {
            ArrayList<AlarmClockAudio> alarmClockAudios = AlarmClockDAO.getInstance().getAlarmClockAudiosForCurrentCountry();
            if(alarmClockAudios != null && alarmClockAudios.size() > 0)
            {
                selectedLocalAlarmClock = alarmClockAudios.get(0);
            }
        }
        if(selectedLocalAlarmClock != null && !selectedLocalAlarmClock.getName().equalsIgnoreCase("ALARM_STREAMING")) {
            selectedAudio.setText(selectedLocalAlarmClock.getName());
            AlarmClockDAO.getInstance().setSelectedAlarmClockAudio(selectedLocalAlarmClock);
        }

        AlarmClockDAO.getInstance().setStreamingAlarm(false);
    }

    /**
     * Restores the editing state after Stop or after the alarm has played. It does nothing if the
     * start button is not in the view.
     */
    private void enableClockAlarmControls() {
        Button startAlarmClockButton = (Button) generalView.findViewById(R.id.startAlarmClockButton);

        if (startAlarmClockButton != null) {
            startAlarmClockButton.setVisibility(View.VISIBLE);

            Button stopAlarmClockButton = (Button) generalView.findViewById(R.id.stopAlarmClockButton);
            stopAlarmClockButton.setVisibility(View.INVISIBLE);

            ImageButton hourMinusButton = (ImageButton) generalView.findViewById(R.id.hour_minus);
            hourMinusButton.setVisibility(View.VISIBLE);

            ImageButton minuteMinusButton = (ImageButton) generalView.findViewById(R.id.minute_minus);
            minuteMinusButton.setVisibility(View.VISIBLE);

            ImageButton hourPlusButton = (ImageButton) generalView.findViewById(R.id.hour_plus);
            hourPlusButton.setVisibility(View.VISIBLE);

            ImageButton minutePlusButton = (ImageButton) generalView.findViewById(R.id.minute_plus);
            minutePlusButton.setVisibility(View.VISIBLE);

            ArrayList<AlarmClockAudio> alarmClockAudios = AlarmClockDAO.getInstance().getAlarmClockAudiosForCurrentCountry();
            // Enables the audio selector container whenever the country has audios. Its arrow,
            // further down, is shown only in local audio mode.
            if (alarmClockAudios != null && alarmClockAudios.size() > 0) {
                RelativeLayout selectedAudioContainer = (RelativeLayout) generalView.findViewById(R.id.selectedAudioContainer);
                selectedAudioContainer.setEnabled(true);
            }

            Button streamingButton = (Button) generalView.findViewById(R.id.streamingButton);
            streamingButton.setEnabled(true);
            Button audiosButton = (Button) generalView.findViewById(R.id.audiosButton);
            audiosButton.setEnabled(true);

            ImageView audioSelector = (ImageView) generalView.findViewById(R.id.audioSelector);
            // The arrow follows the current mode: it is GONE in streaming mode and VISIBLE in
            // local audio mode.
            if (isStreamingAudioSelected) {
                audioSelector.setVisibility(View.GONE);
            } else {
                audioSelector.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Locks the screen while an alarm is set: it swaps Start for Stop, hides the +/- buttons,
     * disables both mode tabs and the audio selector, and hides the arrow as INVISIBLE so the
     * layout keeps its space.
     */
    private void disableClockAlarmControls() {
        Button startAlarmClockButton = (Button) generalView.findViewById(R.id.startAlarmClockButton);
        startAlarmClockButton.setVisibility(View.INVISIBLE);

        Button stopAlarmClockButton = (Button) generalView.findViewById(R.id.stopAlarmClockButton);
        stopAlarmClockButton.setVisibility(View.VISIBLE);

        ImageButton hourMinusButton = (ImageButton) generalView.findViewById(R.id.hour_minus);
        hourMinusButton.setVisibility(View.INVISIBLE);

        ImageButton minuteMinusButton = (ImageButton) generalView.findViewById(R.id.minute_minus);
        minuteMinusButton.setVisibility(View.INVISIBLE);

        ImageButton hourPlusButton = (ImageButton) generalView.findViewById(R.id.hour_plus);
        hourPlusButton.setVisibility(View.INVISIBLE);

        ImageButton minutePlusButton = (ImageButton) generalView.findViewById(R.id.minute_plus);
        minutePlusButton.setVisibility(View.INVISIBLE);

        RelativeLayout selectedAudioContainer = (RelativeLayout) generalView.findViewById(R.id.selectedAudioContainer);
        selectedAudioContainer.setEnabled(false);

        Button streamingButton = (Button) generalView.findViewById(R.id.streamingButton);
        streamingButton.setEnabled(false);
        Button audiosButton = (Button) generalView.findViewById(R.id.audiosButton);
        audiosButton.setEnabled(false);

        ImageView audioSelector = (ImageView) generalView.findViewById(R.id.audioSelector);
        audioSelector.setVisibility(View.INVISIBLE);
    }

    /**
     * Redraws the selected-audio label and blurred bottom background for the current mode, using
     * hours and minutes in streaming mode and the DAO's selected audio otherwise.
     */
    private void updateSelectedAlarmClock()
    {
        TextView selectedAudio = (TextView) generalView.findViewById(R.id.selectedAudio);
        RecyclingImageView bottomBackground = (RecyclingImageView) generalView.findViewById(R.id.bottomBackground);

        if(isStreamingAudioSelected)
        {
            // Turns the picked hour and minute into a date and asks the programme grid for the
            // show at that moment.
            Date alarmDate = AlarmClockDAO.getInstance().getAlarmDateWithHours(hours, minutes);
            final NowPlayingTrack streamingAlarmTrack = GridDAO.getInstance().getShowForDate(alarmDate);

            if(streamingAlarmTrack != null)
            {
                // The redraw runs only when the cue title or album differs from the cached track,
                // so repeated calls for the same show do not reload the cover.
                if(currentStreamingAlarmTrack.getCueTitle() != streamingAlarmTrack.getCueTitle()
                    || currentStreamingAlarmTrack.getTrackAlbumName() != streamingAlarmTrack.getTrackAlbumName())
                {
                    currentStreamingAlarmTrack = streamingAlarmTrack;

                    if(streamingAlarmTrack.getTrackCoverUrl() != null && !streamingAlarmTrack.getTrackCoverUrl().equalsIgnoreCase(""))
                    {
                        // With a cover URL, the image is loaded blurred into the background, using
                        // the placeholder drawable as its fallback; without one, the placeholder
                        // is shown directly.
                        ImageDAO.getInstance().loadImageWithBlur(streamingAlarmTrack.getTrackCoverUrl(), bottomBackground, 3, R.drawable.despertador_icn_nofoto);
                    }
                    else
                    {
                        bottomBackground.setImageResource(R.drawable.despertador_icn_nofoto);
                    }
                    selectedAudio.setText(streamingAlarmTrack.getCueTitle());
                }
            }
            else
            {
                bottomBackground.setImageResource(R.drawable.despertador_icn_nofoto);

                // With no show found, the label becomes the application title followed by a space
                // and the country.
                String selectedAudioText = RemoteConfigDAO.getInstance().getApplicationTitle() + " " + RemoteConfigDAO.getInstance().getApplicationCountry();
                selectedAudio.setText(selectedAudioText);
            }
        }
        else
        {
            // Clears the cached cue title, so a later switch back to streaming sees a difference
            // and redraws the show instead of keeping this audio's label and image.
            currentStreamingAlarmTrack.setCueTitle("");

            AlarmClockAudio selectedLocalAlarmClock = AlarmClockDAO.getInstance().getSelectedLocalAlarmClockAudio();

            if(selectedLocalAlarmClock == null)
            {
                ArrayList<AlarmClockAudio> alarmClockAudios = AlarmClockDAO.getInstance().getAlarmClockAudiosForCurrentCountry();
                if(alarmClockAudios != null && alarmClockAudios.size() > 0)
                {
                    selectedLocalAlarmClock = alarmClockAudios.get(0);
                }
            }

            if(selectedLocalAlarmClock != null) {
                selectedAudio.setText(selectedLocalAlarmClock.getName());

                //Imagen del audio local como fondo blurreado
                Resources resources = mContext.getResources();
                // The audio's image is stored as a drawable name and resolved to a resource id at
                // runtime; getIdentifier returns 0 when no drawable has that name.
                final int resourceId = resources.getIdentifier(selectedLocalAlarmClock.getImage(),
                        "drawable", mContext.getPackageName());

                Bitmap blurBitmap = ImageUtils.getBlurImage(mContext, resourceId, 3);
                // If the blurred bitmap could not be produced, the placeholder drawable is shown
                // instead.
                if(blurBitmap != null)
                {
                    bottomBackground.setImageBitmap(blurBitmap);
                }
                else
                {
                    bottomBackground.setImageResource(R.drawable.despertador_icn_nofoto);
                }
            }
            else
            {
                bottomBackground.setImageResource(R.drawable.despertador_icn_nofoto);
            }
        }
    }

    public interface AlarmClockButtonTypes {
        String ADD_HOUR = "ADD_HOUR";
        String ADD_MINUTE = "ADD_MINUTE";
        String REMOVE_HOUR = "REMOVE_HOUR";
        String REMOVE_MINUTE = "REMOVE_MINUTE";
    }

    /**
     * Replaces the section container with the audio list, with slide animations and a back stack
     * entry, so Back returns here and onResume redraws the chosen audio.
     */
    protected void openAudioSelectionScreen()
    {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        AlarmClockSectionAudiosFragment fragment = new AlarmClockSectionAudiosFragment();
        fragment.stationItem = stationItem;
        fragmentTransaction.setCustomAnimations( R.anim.push_right_in, R.anim.push_left_out, R.anim.push_left_in, R.anim.push_right_out);
        fragmentTransaction.replace(R.id.section_fragment, fragment, "ALARM_CLOCK_AUDIO_SELECTION");

        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss lets the transaction go through even after the activity's state
        // has been saved, instead of throwing.
        fragmentTransaction.commitAllowingStateLoss();

        ((HomePageActivity)getActivity()).setCurrentDetailFragmentTag("ALARM_CLOCK_AUDIO_SELECTION");

        // Setting the flag makes the next onResume, on return from the audio list, send the screen
        // statistics again.
        showAds = true;
    }

    @Override
    public void onStartPlayingAlarm() {

    }

    @Override
    public void onSuccessPlayAlarm() {
        enableClockAlarmControls();
        isAlarmSet = false;
    }
}
