/*
 * Keeps the live event list for the selected station, fetched by an asynchronous reader from a
 * configured URL stamped with a date. requestLiveEvents starts a fetch, and the reader's success
 * or failure callback reorders the list and notifies registered RequestLiveEventsListener objects.
 * An empty or failed result triggers a retry for the following day, and a second empty result is
 * reported to listeners as failure. The isUpdating and requestNextDay flags are shared across
 * these steps. A station change from RemoteConfigDAO cancels any fetch and empties the list.
 */
package com.valdavio.replicapp.dao.reader;

import android.util.Log;

import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.dao.model.liveevent.LiveEvent;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncLiveEventsReader;
import com.valdavio.replicapp.utils.Reachability;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LiveEventsDAO extends AbsSingleBase<LiveEventsDAO> implements AsyncLiveEventsReader.AsyncAlternativeLivesReaderListener, RemoteConfigDAO.RequestChangeStationListener{

	private static final String TAG = "LiveEventsDAO";

	private static LiveEventsDAO INSTANCE = null;
	
	private AsyncLiveEventsReader asyncLiveEventsReader;
	
	private ArrayList<RequestLiveEventsListener> requestLiveEventsListeners = new ArrayList<RequestLiveEventsListener>();
	
	/**
	 * Replaced by the reader's list on success and cleared at the start of each fetch. A caller
	 * holding the result of getLiveEvents sees the clearing but not a later replacement.
	 */
	private volatile ArrayList<LiveEvent> liveEvents = new ArrayList<LiveEvent>();
	
	private volatile boolean isUpdating = false;
	/**
	 * Set when today's fetch gave nothing, so the next call asks for tomorrow. It also lets that
	 * retry pass the isUpdating guard in requestLiveEvents.
	 */
	private volatile boolean requestNextDay = false;
	
	public interface RequestLiveEventsListener{
		public void onFailureNoNetwork();
		public void onSuccessRequestLiveEvents(ArrayList<LiveEvent> liveEvents);
		public void onFailureRequestLiveEvents();
	}
	
	@Override
	public void initialize() {
		// Registers for station changes so onSuccessChangeStation can drop events of the old
		// station.
		RemoteConfigDAO.getInstance().addChangeStationListener(this);
	}
	
	private LiveEventsDAO(){
		
	}
	
	public static LiveEventsDAO getInstance(){

		synchronized (LiveEventsDAO.class) {
			if(INSTANCE == null){
				try
				{
					INSTANCE = new LiveEventsDAO();
				}
				catch (Exception e) {

					INSTANCE = null;
					Log.e(TAG, "LiveEventsDAO.getInstance() @ " + e.getMessage() );
				}
				
			}
		}

		return INSTANCE;
	}
	
	public void addRequestLiveEventsListener(RequestLiveEventsListener listener){
		if(requestLiveEventsListeners != null){
			requestLiveEventsListeners.add(listener);
		}
	}

	public void removeRequestLiveEventsListener(RequestLiveEventsListener listener){
		if(requestLiveEventsListeners != null && INSTANCE.requestLiveEventsListeners.contains(listener)){
			INSTANCE.requestLiveEventsListeners.remove(listener);
        }
	}
	
	public void requestLiveEvents(){
		// A fetch starts only when none is in flight, or for the next-day retry issued from the
		// result callback while isUpdating is still set.
		if(!isUpdating || requestNextDay){

			if(Reachability.isOnline(mWeakContext.get())){

				isUpdating = true;
				// Emptied now so readers of the list see nothing stale while the fetch runs.
				liveEvents.clear();

				DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				Date currentDate = new Date();

				Calendar cal = Calendar.getInstance();
				cal.setTime(currentDate);

				if(requestNextDay){
					cal.add(Calendar.DATE, 1);
				}

				String serviceUrl = RemoteConfigDAO.getInstance().getLiveEventsURL();

				if (serviceUrl != null && !serviceUrl.equalsIgnoreCase("")) {
					// Today's date, or tomorrow's on a retry, in yyyyMMdd form replaces the
					// literal YYYYMMDD placeholder in the configured URL.
					serviceUrl = serviceUrl.replace("YYYYMMDD", dateFormat.format(cal.getTime()));
					asyncLiveEventsReader = new AsyncLiveEventsReader(this, mWeakContext.get());
					asyncLiveEventsReader.execute(serviceUrl);
				}
				else {
					// With no URL configured, the failure path retries once with requestNextDay
					// set. It finds the URL still empty and then reports
					// onFailureRequestLiveEvents to listeners.
					onFailureExecuteAlternativeLivesReader();
				}
			}
			else{

				for(int i = 0; i < requestLiveEventsListeners.size(); i++){
					requestLiveEventsListeners.get(i).onFailureNoNetwork();
				}

				isUpdating = false;
			}
		}
	}
	
	@Override
	public void onSuccessfulExecuteAlternativeLivesReader(ArrayList<LiveEvent> liveEvents) {

		if(liveEvents != null && liveEvents.size()>0){

			int changeElement = -1;
			Date currentStartDate = null;
			Date currentEndDate = null;

			// Stores the received list itself, so the reordering below changes that same list.
			this.liveEvents=liveEvents;

			for(int i = 0; i < liveEvents.size(); i++){

				LiveEvent liveEvent = liveEvents.get(i);

				if(liveEvent.isOutstanding()){
					// Among outstanding events, keeps the earliest start. The strict after test
					// means a tie keeps the lower index.
					if( (currentStartDate == null) || currentStartDate.after(liveEvent.getStart()) ){

						changeElement = i;
						currentStartDate = liveEvent.getStart();
						currentEndDate = liveEvent.getEnd();
					}
				}
			}

			if(changeElement >= 0){

				Date now = new Date();
				if(currentStartDate != null){

					// 900000 ms is 15 minutes. For an event from 20:00 to 22:00, a time of 19:50
					// is after 19:45 and before 22:00, so the event moves to index 0; at 19:40 the
					// order stays.
					Date minsAgo = new Date(currentStartDate.getTime()-(900000));	//Minutes 15

					if(now.before(currentEndDate) && now.after(minsAgo)){

						LiveEvent auxLiveEvent = this.liveEvents.get(changeElement);
						this.liveEvents.remove(liveEvents.indexOf(auxLiveEvent));
						this.liveEvents.add(0, auxLiveEvent);
					}
				}
			}

			if(requestLiveEventsListeners != null){

				System.out.println("*** onSuccessfulExecuteAlternativeLivesReader");

				for(int i = 0; i < requestLiveEventsListeners.size(); i++){
					requestLiveEventsListeners.get(i).onSuccessRequestLiveEvents(this.liveEvents);
				}
			}

			requestNextDay = false;
		}
		else{
			// An empty or null result on the retry is final. On the first attempt, the request is
			// repeated for the next day.
			if(requestNextDay){

				if(requestLiveEventsListeners != null){
					for(int i = 0; i < requestLiveEventsListeners.size(); i++){
						requestLiveEventsListeners.get(i).onFailureRequestLiveEvents();
					}
				}

				requestNextDay = false;
			}
			else{
				requestNextDay = true;
				requestLiveEvents();
			}
		}

		isUpdating = false;
	}

	@Override
	public void onFailureExecuteAlternativeLivesReader() {

		System.out.println("*** onFailureExecuteAlternativeLivesReader");
		// Reuses the empty-result path so a failure follows the same retry-then-report sequence.
		onSuccessfulExecuteAlternativeLivesReader(null);
		isUpdating = false;
	}
	
	/**
	 * Clearing both flags lets the next requestLiveEvents start a fresh fetch for today.
	 */
	public void cancelPreviousRequests() {

        requestNextDay = false;

        if (asyncLiveEventsReader != null) {
            asyncLiveEventsReader.cancel(true);
        }

        isUpdating = false;
    }
    
    public void resetLiveEvents() {
        liveEvents.clear();
    }

	@Override
	public void onSuccessChangeStation() {
		liveEvents.clear();
		cancelPreviousRequests();
        resetLiveEvents();
	}

	@Override
	public void onFailureChangeStation() {

	}
	
	public ArrayList<LiveEvent> getLiveEvents(){
		return liveEvents;
	}

	public boolean isUpdating(){

		return isUpdating;
	}
	
	/**
	 * Builds a new list for the player. While the main stream plays it holds every event;
	 * otherwise the event matching the playing track is filtered out and an entry built from the
	 * current show is put first.
	 */
	public ArrayList<LiveEvent> getPlayerLiveEvents(){
		final int playingTheRightPosition = 0;
		ArrayList<LiveEvent> playerLiveEvents = new ArrayList<LiveEvent>();
		
		NowPlayingTrack nowPlayingTrack = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
		
		if (AudioPlayerDAO.getInstance().isPlayingMainStream())
			playerLiveEvents.addAll(liveEvents);
		else{
			for (LiveEvent liveEvent : liveEvents) {
				// keep events that differ from the playing track by stream url, cue title or start date
				if ((nowPlayingTrack.getTrackUrl() != null && !nowPlayingTrack.getTrackUrl().equalsIgnoreCase(liveEvent.getUrlHttp())) ||
						!nowPlayingTrack.getCueTitle().equalsIgnoreCase(liveEvent.getDescription()) ||
						(nowPlayingTrack.getCueTimeStart().compareTo(liveEvent.getStart()) != 0)) {
					// An event is dropped only when the track URL is null or equal, the cue title
					// matches ignoring case, and the start time is identical.
					playerLiveEvents.add(liveEvent);
				}
			}

			NowPlayingTrack mainStreamingTrack = GridDAO.getInstance().nowPlayingShow();
			if (mainStreamingTrack != null){
                LiveEvent mainStreaming = new LiveEvent();
                mainStreaming.setMainStreaming(true);
				mainStreaming.setAudioContentType(true);
                mainStreaming.setDescription(mainStreamingTrack.getCueTitle());
                mainStreaming.setProgramComent(mainStreamingTrack.getTrackAlbumName());
                mainStreaming.setStringDate(mainStreamingTrack.getTrackArtistName());
                mainStreaming.setUrlHttp(mainStreamingTrack.getTrackUrl());
                mainStreaming.setUrlImg(mainStreamingTrack.getTrackCoverUrl());
                // Index 0 places the main stream entry ahead of all kept events. The show's album
                // and artist names fill the comment and date text fields.
                playerLiveEvents.add(playingTheRightPosition, mainStreaming);
			}
		}
		
		return playerLiveEvents;
	}

	public ArrayList<LiveEvent> getNotFinishedLiveEvents(){

		ArrayList<LiveEvent> notFinishedLiveEvents = new ArrayList<LiveEvent>();

		for (LiveEvent liveEvent : liveEvents) {
			if (!liveEvent.liveEventIsExpired()){
				notFinishedLiveEvents.add(liveEvent);
			}
		}

		return notFinishedLiveEvents;
	}

	public boolean isOutstandingLiveEvent() {

		boolean outstanding = false;
		for (LiveEvent liveEvent : liveEvents) {
			// Stops at the first event that should appear preferentially; an empty list gives
			// false.
			if (liveEvent.preferentialShouldAppear()){
				outstanding=true;
				break;
			}
		}

		return outstanding;
	}
}
