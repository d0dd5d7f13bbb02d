/*
 * Keeps the low delay event list for the selected station, and can switch the player to the low
 * delay stream when the first event is live. requestLowDelayEvents fetches a date-stamped URL
 * through an asynchronous reader. Its callbacks put the earliest event first, notify
 * RequestLowDelayEventsListener objects and call playLowDelay; an empty or failed result retries
 * once for the next day before reporting failure. The lists and the player reference are created
 * in initialize, not in the constructor. A station change cancels the fetch and empties the list.
 */
package com.valdavio.replicapp.dao.reader;

import android.util.Log;

import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.dao.model.lowdelay.LowDelay;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncLowDelayEventsReader;
import com.valdavio.replicapp.utils.NetworkUtils;
import com.valdavio.replicapp.utils.Reachability;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * A singleton class to be used to manage low delay feed configuration and requests.
 */
public class LowDelayDAO extends AbsSingleBase<LowDelayDAO> implements AsyncLowDelayEventsReader.AsyncLowDelayReaderListener,
		RemoteConfigDAO.RequestChangeStationListener {

	private static final String TAG = "LowDelayDAO";

	private static LowDelayDAO INSTANCE = null;

	private AsyncLowDelayEventsReader asyncLowDelayEventsReader;

	private AudioPlayerDAO audioPlayerDAO;


	private ArrayList<RequestLowDelayEventsListener> requestLowDelayListeners;

	private volatile ArrayList<LowDelay> lowDelayEvents;

	/**
	 * Set once playLowDelay has switched streams and never cleared here, so the automatic switch
	 * happens at most once per instance.
	 */
	private boolean autoLoadFirstTime = false;
	private volatile boolean isUpdating = false;
	private volatile boolean requestNextDay = false;
	/**
	 * Starts at -1 and changes only through setValueLowDelay.
	 */
	private int valueLowDelay = -1;

	private boolean stopByUser = false;
	private boolean isActiveLowDelay = false;
	private boolean isLowDelayMounted = false;

	public interface RequestLowDelayEventsListener {
		public void onFailureNoNetwork();

		public void onSuccessRequestLowDelayEvents(ArrayList<LowDelay> lowDelayEvents);

		public void onFailureRequestLowDelayEvents();
	}

	private LowDelayDAO() {
	}

	@Override
	public void initialize() {
		requestLowDelayListeners = new ArrayList<>();
		lowDelayEvents = new ArrayList<>();
		audioPlayerDAO = AudioPlayerDAO.getInstance();
		RemoteConfigDAO.getInstance().addChangeStationListener(this);
	}

	public static LowDelayDAO getInstance() {

		synchronized (LowDelayDAO.class) {
			if (INSTANCE == null) {
				try {
					INSTANCE = new LowDelayDAO();
				} catch (Exception e) {

					INSTANCE = null;
					Log.e(TAG, "LowDelayDAO.getInstance() @ " + e.getMessage());
				}

			}
		}

		return INSTANCE;
	}

	public void addRequestLowDelayListener(RequestLowDelayEventsListener listener) {
		// Before initialize the list is null and the listener is not recorded.
		if (requestLowDelayListeners != null) {
			requestLowDelayListeners.add(listener);
		}
	}

	public void removeRequestLiveEventsListener(RequestLowDelayEventsListener listener) {
		if (requestLowDelayListeners != null && requestLowDelayListeners.contains(listener)) {
			requestLowDelayListeners.remove(listener);
		}
	}

	public void requestLowDelayEvents() {
		// Runs only when no fetch is in flight, or for the next-day retry issued from the result
		// callback while isUpdating is still set.
		if (!isUpdating || requestNextDay) {

			if (Reachability.isOnline(mWeakContext.get())) {

				isUpdating = true;
				lowDelayEvents.clear();

				DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				Date currentDate = new Date();

				Calendar cal = Calendar.getInstance();
				cal.setTime(currentDate);

				if (requestNextDay) {
					cal.add(Calendar.DATE, 1);
				}

				String serviceUrl = RemoteConfigDAO.getInstance().getLowDelayEventsUrl();

				if (serviceUrl != null && !serviceUrl.equalsIgnoreCase("")) {
					// Today's date, or tomorrow's on a retry, in yyyyMMdd form replaces the
					// YYYYMMDD placeholder.
					serviceUrl = serviceUrl.replace("YYYYMMDD", dateFormat.format(cal.getTime()));
					asyncLowDelayEventsReader = new AsyncLowDelayEventsReader(this, mWeakContext.get());
					asyncLowDelayEventsReader.execute(serviceUrl);
				} else {
					// No URL leads to a retry for the next day, and then, still without a URL, to
					// onFailureRequestLowDelayEvents.
					onFailureExecuteLowDelayReader();
				}
			} else {

				for (int i = 0; i < requestLowDelayListeners.size(); i++) {
					requestLowDelayListeners.get(i).onFailureNoNetwork();
				}

				isUpdating = false;
			}
		}
	}

	@Override
	public void onSuccessfulExecuteLowDelayReader(ArrayList<LowDelay> lowDelayEvents) {

		if (lowDelayEvents != null && lowDelayEvents.size() > 0) {

			int changeElement = -1;
			int i = 0;
			Date currentStartDate = null;
			Date currentEndDate = null;

			// Adopts the received list itself. Every event is a candidate here, not only flagged
			// ones.
			this.lowDelayEvents = lowDelayEvents;

			for (i = 0; i < lowDelayEvents.size(); i++) {

				LowDelay lowDelay = lowDelayEvents.get(i);

				// Keeps the event with the earliest start. Because the test is strictly after, a
				// tie keeps the event that comes first.
				if ((currentStartDate == null) || currentStartDate.after(lowDelay.getStart())) {

					changeElement = i;
					currentStartDate = lowDelay.getStart();
					currentEndDate = lowDelay.getEnd();
				}
			}

			if (changeElement >= 0) {

				Date now = new Date();
				if (i != 0) {

					// With a start at 20:00 and an end at 21:00, a time of 19:50 falls after 19:45
					// and before 21:00. That event moves to index 0, where shouldAppearLowDelay
					// and getLowDelayMount read it.
					Date minsAgo = new Date(currentStartDate.getTime() - (900000));    //Minutes 15

					if (now.before(currentEndDate) && now.after(minsAgo)) {

						LowDelay auxLowDelay = this.lowDelayEvents.get(changeElement);
						this.lowDelayEvents.remove(lowDelayEvents.indexOf(auxLowDelay));
						this.lowDelayEvents.add(0, auxLowDelay);
					}
				}
			}

			if (requestLowDelayListeners != null) {

				System.out.println("*** onSuccessfulExecuteAlternativeLivesReader");

				for (int j = 0; j < requestLowDelayListeners.size(); j++) {
					requestLowDelayListeners.get(j).onSuccessRequestLowDelayEvents(this.lowDelayEvents);
				}
			}

			// Runs after listeners hear of the new list, using the reordered first event.
			playLowDelay();

			requestNextDay = false;
		} else {
			if (requestNextDay) {

				if (requestLowDelayListeners != null) {
					for (int j = 0; j < requestLowDelayListeners.size(); j++) {
						requestLowDelayListeners.get(j).onFailureRequestLowDelayEvents();
					}
				}

				requestNextDay = false;
			} else {
				// The first empty or failed result asks for the next day. An empty retry reports
				// failure and clears the flag.
				requestNextDay = true;
				requestLowDelayEvents();
			}
		}

		isUpdating = false;
	}

	@Override
	public void onFailureExecuteLowDelayReader() {

		System.out.println("*** onFailureExecuteAlternativeLivesReader");
		// Failure reuses the empty-result path and its single next-day retry.
		onSuccessfulExecuteLowDelayReader(null);
		isUpdating = false;
	}

	public void cancelPreviousRequests() {

		requestNextDay = false;

		// Clearing both flags lets the next request start fresh for today.
		if (asyncLowDelayEventsReader != null) {
			asyncLowDelayEventsReader.cancel(true);
		}

		isUpdating = false;
	}

	public void resetLowDelayEvents() {
		lowDelayEvents.clear();
	}

	@Override
	public void onSuccessChangeStation() {
		// Drops the previous station's events and stops any fetch for it.
		lowDelayEvents.clear();
		cancelPreviousRequests();
		resetLowDelayEvents();
	}

	@Override
	public void onFailureChangeStation() {

	}

	public ArrayList<LowDelay> getNotFinishedLowDdelayEvents() {

		ArrayList<LowDelay> notFinishedLowDelayEvents = new ArrayList<>();

		for (LowDelay lowDelay : lowDelayEvents) {
			// Returns a new filtered list; the stored list is not changed.
			if (!lowDelay.liveEventIsExpired()) {
				notFinishedLowDelayEvents.add(lowDelay);
			}
		}

		return notFinishedLowDelayEvents;
	}

	public boolean isOnWifiNetwork() {
		return NetworkUtils.isOnWifiNetwork(mWeakContext.get());
	}

	public boolean shouldAppearLowDelay() {
		boolean shouldAppear = false;

		if (lowDelayEvents != null && lowDelayEvents.size() > 0) {
			// Only the first event is checked, which is why the result callback moves a live or
			// soon-live event to index 0.
			shouldAppear = lowDelayEvents.get(0).isCurrentlyLive();
		}

		return shouldAppear;
	}

	public void setActiveLowDelay(boolean activeLowDelay) {
		this.isActiveLowDelay = activeLowDelay;
	}

	public boolean getIsActiveLowDelay(){
		return this.isActiveLowDelay;
	}

	public String getLowDelayMount() {
		String mount = "";
		if (lowDelayEvents != null && lowDelayEvents.size() > 0) {
			// Empty string when no events are held.
			mount = lowDelayEvents.get(0).getMount();
		}
		return mount;
	}

	public int getValueLowDelay() {
		return this.valueLowDelay;
	}

	public void setValueLowDelay(int valueLowDelay) {
		this.valueLowDelay = valueLowDelay;
	}

	public boolean isStoppedByUser(){
		return stopByUser;
	}

	public void setStoppedByUser(boolean active){
		stopByUser=active;
	}

	public void playLowDelay(){
		// Switches only when the first event is live, no automatic switch happened before, and the
		// user has not stopped the audio. It stops current playback before asking for the stream
		// again.
		if (shouldAppearLowDelay() && !autoLoadFirstTime && !AudioPlayerDAO.getInstance().isAudioStoppedByUser())
		{
			autoLoadFirstTime=true;
			isActiveLowDelay=true;
			isLowDelayMounted = true;
			AudioPlayerDAO.getInstance().stopPlaying();
			AudioPlayerDAO.getInstance().requestPlayStreaming();
		}
	}

	public boolean isLowDelayMounted(){
		return isLowDelayMounted;
	}

	public void setIsLowDelayMounted(boolean mounted){
		isLowDelayMounted = mounted;
	}

}
