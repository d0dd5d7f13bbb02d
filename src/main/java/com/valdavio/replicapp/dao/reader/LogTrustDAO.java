/*
 * Sends tracking events through an asynchronous sender, each as an array of an event name plus
 * app, station, show and random parameters built by buildParameters. When the selected station's
 * settings enable it, initTrack sends event16 and starts a timer that sends event20 every
 * keep-alive period. stopTrack sends event17 and cancels that timer. The tracking flag and the
 * timer are shared between the two, so a second initTrack does not start another timer.
 */
package com.valdavio.replicapp.dao.reader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.model.settings.ApplicationConfiguration;
import com.valdavio.replicapp.dao.model.settings.StationConfiguration;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncLogTrustSender;
import com.valdavio.replicapp.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LogTrustDAO {
	
	private static LogTrustDAO sInstance = null;
	
	private AsyncLogTrustSender asyncLogTrustSender;
	
	private Context mContext = null;
	
	private Timer timer;
	
	/**
	 * Created with no Looper argument, so posted runnables run on the thread that created this
	 * object.
	 */
	final Handler handler = new Handler();
	
	private boolean tracking = false;
	
	private static final int TIMER_LOG_TRUST = 2000;
	private static final String ENABLED_LOG_TRUST_CONDITION = "true";
	
	/**
	 * Not synchronized. The context from the first call is kept, and later arguments are ignored.
	 */
	public static LogTrustDAO getInstance(Context ctx){
		if(sInstance == null){
			sInstance = new LogTrustDAO();
			sInstance.mContext = ctx;
		}
		
		return sInstance;
	}

	public LogTrustDAO() {}
	
	public void track(String ...event) {
		asyncLogTrustSender = new AsyncLogTrustSender(mContext);
		asyncLogTrustSender.execute(event);
	}
	
	public void initTrack(){

		RemoteConfigDAO remoteConfigDAO = RemoteConfigDAO.getInstance();
		String keepAlive = remoteConfigDAO.getSelectedStationDetail().getLogTrustKeepAlive();
		String logTrustEnabled = remoteConfigDAO.getSelectedStationDetail().getLogTrustEnabled();

		if(logTrustEnabled != null){

			try
			{

	    		// Tracking needs the enabled flag to equal true ignoring case, and a numeric,
	    		// non-zero keep-alive value.
	    		if(logTrustEnabled.toLowerCase().equals(ENABLED_LOG_TRUST_CONDITION) && keepAlive != null && !keepAlive.equals("0") && StringUtils.isNumeric(keepAlive)){

					// keep alive period comes in seconds
					int timerAlive = Integer.valueOf(keepAlive).intValue()*1000;
					// A session already running keeps its timer, so stopTrack can still end it.
					if (tracking) return;
					timer = new Timer();
					// event16 goes out once when a session starts. The task below then sends
					// event20 at once, since the first delay is zero, and again every timerAlive
					// ms; a keep-alive of 30 gives 30000 ms.
					track(buildParameters("event16"));
		        
					TimerTask doAsynchronousTask = new TimerTask() {
						@Override
						public void run() {
							// The timer thread only posts. Building parameters and starting the
							// sender happen on the handler's thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										track(buildParameters("event20"));
					                } catch (Exception e) {
									    e.printStackTrace();
									}
								}
							});
						}
					};
					if (!tracking){
						timer.schedule(doAsynchronousTask, 0L, timerAlive);
						tracking = true;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Sends event17 only when a session is running and the station settings still allow tracking.
	 * A null enabled flag is caught by the catch block. A running timer is always cancelled.
	 */
	public void stopTrack(){

		RemoteConfigDAO remoteConfigDAO = RemoteConfigDAO.getInstance();
		String keepAlive = remoteConfigDAO.getSelectedStationDetail().getLogTrustKeepAlive();
		String logTrustEnabled = remoteConfigDAO.getSelectedStationDetail().getLogTrustEnabled();
		
    	// When keepAlive is null the event17 branch is skipped, and only the final cancel below
    	// runs.
    	if (keepAlive != null)
    		try	{
    			if (!keepAlive.equals("0") && logTrustEnabled.toLowerCase().equals(ENABLED_LOG_TRUST_CONDITION) && StringUtils.isNumeric(keepAlive)){
    				if (timer != null && tracking){
    					track(buildParameters("event17"));
    					timer.cancel();
    					tracking = false;
    				}
    			}
    		}
    		catch (Exception e) {
				e.printStackTrace();
			}
		if (timer != null && tracking){
			timer.cancel();
			tracking = false;
		}
	}
	
	public String[] buildParameters(String event){
		
		// The array holds, in order, the event name, app name with version, application name,
		// station, show title and random number.
		String [] parameters = { event,
				getV2Parameter(),
				getI3Parameter(),
				getI5Parameter(),
				getI7Parameter(),
				getRandomParameter()
		};
		
		return parameters;
	}
	
	public String getV2Parameter() {
		PackageInfo pInfo = null;
	    
		try {
	        pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
	    } 
		catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    
		String version = "";
		
	    if (pInfo != null)
	    	version = pInfo.versionName;
	    
	    String appName = mContext.getString(R.string.app_name);
	    appName = appName.replace(" ", "").toLowerCase();

		// Spaces are removed and the name lowercased before the underscore and versionName are
		// appended. If the package lookup fails, the string ends in a bare underscore.
		return appName + "_" + version;
	}
	
	public String getI3Parameter() {

		String appName = "";
		
		ApplicationConfiguration selectedApplication = RemoteConfigDAO.getInstance()	.getSelectedApplication();
		
		if (selectedApplication != null){
			appName = selectedApplication.getName();
			appName = appName.replaceAll(" ", "");
			appName = appName.toLowerCase();
		}

		return appName;
	}

	public String getI5Parameter() {

		String station = "";
		StationConfiguration selectedStation = RemoteConfigDAO.getInstance()	.getSelectedStation();
		
		if (selectedStation != null){
			// A non-empty mount is preferred over the identifier; with no selected station the
			// result is empty.
			if(selectedStation.getMount()!=null && !selectedStation.getMount().equals(""))
				station = selectedStation.getMount().toLowerCase();
			else
				station = selectedStation.getIdentifier().toLowerCase();
		}

		return station;
	}

	public String getI7Parameter() {
		String song = "";
		NowPlayingTrack track = GridDAO.getInstance().nowPlayingShow();
		try{
			// A null show or title throws here and leaves the empty string.
			song = track.getCueTitle().toLowerCase().replaceAll(" ", "");
		}
		catch(Exception e){
			
		}
		return song;
	}
	
	public String getRandomParameter(){
		// 10E7 is 1e8, so the result is a whole number from 0 to 99999999.
		int rnd = (int)Math.floor(Math.random()*10E7);
		return String.valueOf(rnd);
	}
	
}
