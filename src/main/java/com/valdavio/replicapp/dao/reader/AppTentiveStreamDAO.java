/*
 * Sends tracking events for audio playback through AsyncAppTentiveTrackEvent, either once when a
 * podcast starts or every 15 minutes while a live stream plays. One shared instance holds the
 * Timer, the tracking flag and the Handler. initTrack calls stopTrack first, so a new session
 * replaces any running stream schedule. The event's StreamingProgramType comes from the selected
 * station in RemoteConfigDAO for streams, or from the track title for podcasts.
 */
package com.valdavio.replicapp.dao.reader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncAppTentiveTrackEvent;
import com.valdavio.replicapp.utils.Defines.APPTENTIVE_DEFINES.StreamingProgramType;

import java.util.Timer;
import java.util.TimerTask;

public class AppTentiveStreamDAO {

	/**
	 * Created lazily by getInstance; the context passed on the first call is kept and contexts
	 * passed on later calls are ignored.
	 */
	private static AppTentiveStreamDAO sInstance = null;

	/**
	 * 15 * 60 * 1000 = 900000 ms, used as both the initial delay and the repeat period, so the
	 * first stream event fires 15 minutes after play, not at play.
	 */
	private static final int TIMER_APP_TENTIVE = 15 * 60 * 1000; // 15 minutos

	private Timer timer;
	/**
	 * Bound to the thread that first builds the instance; timer ticks post through it so track
	 * runs on that thread rather than on the Timer thread.
	 */
	final Handler handler = new Handler();
	/**
	 * True only while a stream schedule is active; the podcast path never sets it.
	 */
	private boolean tracking = false;
	private AsyncAppTentiveTrackEvent asyncAppTentiveTrackEvent;	
    private Context 	mContext = null;

	public static AppTentiveStreamDAO getInstance(final Context _context) {
		if (sInstance == null) {
			sInstance = new AppTentiveStreamDAO();
			sInstance.mContext = _context;
		}
		return sInstance;
	}
	
	public void initTrack(final Activity activity, final boolean isPodcast, final boolean isInitPodcast, final String track) {
		
		stopTrack();
		
		// A fresh Timer each time, because stopTrack may have cancelled the previous one and a
		// cancelled Timer cannot schedule again.
		timer = new Timer();
		
		try {
		    // Create the task to execute 
		    TimerTask doAsynchronousTask = new TimerTask() {
		        @Override
		        public void run() {
		            handler.post(new Runnable() {
		                @Override
						public void run() {
		                	try {
		                		// Periodic ticks pass false for isInitPodcast, so only the podcast
		                		// start call can send the init variant of the event.
		                		track(activity, isPodcast, track, false);// False siempre
		                	} catch (Exception e) {
		                		e.printStackTrace();
		                	}
		                }
		            });
		        }
		    };
		    
		    // stopTrack has just cleared the flag, so this branch normally runs on every call.
		    if(!tracking) {
		    
			    // Run the task at fixed time intervals - 15min
			    if (isPodcast) {
			    	//Track once we start playing the podcast
			    	track(activity, isPodcast, track, isInitPodcast);
			    } else {
			    	//Iniciar tracking cada 15 min al dar al play en el streaming
			    	timer.schedule(doAsynchronousTask, TIMER_APP_TENTIVE, TIMER_APP_TENTIVE);
			    	tracking = true;
			    }
		    }
		  
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	public void stopTrack() {
		
		try {
			
			// Cancels only when a stream schedule is running; after a podcast start tracking is
			// still false, so nothing is cancelled.
			if (timer != null && tracking) {
				
				timer.cancel();
				tracking = false;
			}
		    
		  
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * Builds a new event task on each call; isInitPodcast chooses the two-argument constructor
	 * with true, otherwise the one-argument form.
	 */
	public void track(final Activity activity, final boolean isPodcast, final String track, final boolean isInitPodcast) {
		if (!isInitPodcast) {
			asyncAppTentiveTrackEvent = new AsyncAppTentiveTrackEvent(activity);
			
		} else {
			//Track event with isInitPodcast = TRUE
			asyncAppTentiveTrackEvent = new AsyncAppTentiveTrackEvent(activity, true);
		}
		asyncAppTentiveTrackEvent.execute(isPodcast ? getTrackType(track) : getStationConfig());
	}
	
	/**
	 * Exact, case-sensitive match of the selected station's name against two known names; no
	 * remote config, no selected station, a null or empty name, or any other name all give
	 * DEFAULT.
	 */
	public StreamingProgramType getStationConfig() {
		
		if (RemoteConfigDAO.getInstance() != null && RemoteConfigDAO.getInstance().getSelectedStation() != null) {
			
			String track = RemoteConfigDAO.getInstance().getSelectedStation().getName();
			
			if (track == null) return StreamingProgramType.DEFAULT;
			
			if (track.equals(""))
				return StreamingProgramType.DEFAULT;
			else if (track.equals("Cadena SER"))
				return StreamingProgramType.CADENA_SER;
			else if (track.equals("Ràdio Barcelona")) 
				return StreamingProgramType.RADIO_BARCELONA;
		} 
		
		return StreamingProgramType.DEFAULT;
	}
	
	/**
	 * Exact match of the title against two program names; an empty or unknown title gives
	 * PODCAST_DEFAULT, and a null title throws NullPointerException from equals.
	 */
	public StreamingProgramType getTrackType(String track) {
		
		if (track.equals(""))
			return StreamingProgramType.PODCAST_DEFAULT;
		else if (track.equals("Hoy por Hoy"))
			return StreamingProgramType.PODCAST_HXH;
		else if (track.equals("La Ventana")) 
			return StreamingProgramType.PODCAST_LA_VENTANA;
		else
			return StreamingProgramType.PODCAST_DEFAULT;
	}

	
	
}
