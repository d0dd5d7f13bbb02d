/*
 * Loads the list of featured items from a remote service and tells registered listeners whether it
 * worked. requestFeatured clears the current list and, when online, starts an AsyncFeaturedReader
 * with this instance as the callback. Offline, it reports a screen error and calls
 * onFailureRequestFeatured on every listener at once. The reader's success callback replaces the
 * list and notifies listeners, while a null result or a failed read reports the error and notifies
 * failure.
 */
package com.valdavio.replicapp.dao.reader;

import android.util.Log;

import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.dao.model.featured.FeaturedItem;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncFeaturedReader;
import com.valdavio.replicapp.utils.CrashlyticsUtils;
import com.valdavio.replicapp.utils.Reachability;

import java.util.ArrayList;

public class FeaturedDAO extends AbsSingleBase<FeaturedDAO> implements AsyncFeaturedReader.AsyncFeaturedReaderListener {

	private static FeaturedDAO		INSTANCE				= null;
	private static final String TAG 	= "FeaturedDAO";
	
	private ArrayList<RequestFeaturedListener>	requestFeaturedListeners;
	private AsyncFeaturedReader					asyncFeaturedReader;
	/**
	 * volatile so a list swapped in by the reader callback is seen by other threads; the list's
	 * contents are not guarded.
	 */
	private volatile ArrayList<FeaturedItem>			featured;

	/**
	 * Creates the listener list and an empty featured list; until this runs, added listeners are
	 * ignored and requestFeatured throws at clear().
	 */
	@Override
	public void initialize() {
		requestFeaturedListeners = new ArrayList<RequestFeaturedListener>();
		featured = new ArrayList<FeaturedItem>();
	}

	private FeaturedDAO()  {
		// Constructor
	}

	/**
	 * Synchronized lazy creation; if construction throws, the error is logged and null is
	 * returned, and the next call tries again.
	 */
	public static FeaturedDAO getInstance() {
		
		synchronized (FeaturedDAO.class) {
			if (INSTANCE == null) {
				try {
					INSTANCE = new FeaturedDAO();
				} catch (Exception e) {
					INSTANCE = null;
					Log.e(TAG, "FeaturedDAO.getInstance() @ "+ e.getMessage());
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * No duplicate check, so a listener added twice is called twice.
	 */
	public void addRequestFeaturedListeners(final RequestFeaturedListener _listener) {
		
		if (requestFeaturedListeners != null) {
			
			requestFeaturedListeners.add(_listener);
		}
	}
	
	public void removeRequestFeaturedListeners(final RequestFeaturedListener _listener) {
		
		if (requestFeaturedListeners != null) {
			
			if (requestFeaturedListeners.contains(_listener)) {
				
				requestFeaturedListeners.remove(_listener);
			}
		}
	}
	
	private void inforRequestFeaturedListenersSuccess() {
		
		if (requestFeaturedListeners != null) {
			
			for (int i = 0; i < requestFeaturedListeners.size(); i++) {
				
				requestFeaturedListeners.get(i).onSuccessRequestFeatured();
			}
		}
		
	}
	
	public void requestFeatured() {
		
		featured.clear();

		// The URL for section "0" is read before the connectivity check so the offline error
		// report can include it.
		String serviceUrl = RemoteConfigDAO.getInstance().getServiceUrlForSection("0");
		
		if (Reachability.isOnline(FeaturedDAO.mWeakContext.get())) 
		{	
			asyncFeaturedReader = new AsyncFeaturedReader(this, FeaturedDAO.mWeakContext.get());
			asyncFeaturedReader.execute(serviceUrl);
		} 
		else 
		{
			CrashlyticsUtils.reportScreenError(FeaturedDAO.mWeakContext.get(), serviceUrl, "portada");

			// Offline requests reach listeners through the same failure callback as a failed read;
			// there is no separate no-network callback here.
			for (int i = 0; i < requestFeaturedListeners.size(); i++) 
			{	
				requestFeaturedListeners.get(i).onFailureRequestFeatured();
			}
		}
	}

	@Override
	public void onSuccessfulExecuteFeaturedReader(final ArrayList<FeaturedItem> _featured) {
		
		if (_featured != null) {
			
			System.out.println("*** onSuccessfulExecuteFeaturedReader");
			
			// Keeps the reader's list itself; getFeatured hands out this same object.
			featured = _featured;
			inforRequestFeaturedListenersSuccess();		
		} else {
			
			onFailureExecuteFeaturedReader();
			
		}

	}

	@Override
	public void onFailureExecuteFeaturedReader() {
		
		System.out.println("*** onFailureExecuteFeaturedReader");

		// The URL is read again here so the error report names the endpoint that failed.
		String serviceUrl = RemoteConfigDAO.getInstance().getServiceUrlForSection("0");

		CrashlyticsUtils.reportScreenError(FeaturedDAO.mWeakContext.get(), serviceUrl, "portada");
		
		if (requestFeaturedListeners != null) {
			
			for (int i = 0; i < requestFeaturedListeners.size(); i++) {
				
				requestFeaturedListeners.get(i).onFailureRequestFeatured();
			}
		}

	}

	/**
	 * Returns the live list, which is empty after requestFeatured until a read succeeds.
	 */
	public ArrayList<FeaturedItem> getFeatured() {
		
		return this.featured;
	}

    /**
     * Offline requests and failed or null reads both arrive as onFailureRequestFeatured.
     */
    public interface RequestFeaturedListener {
    	
        public void onSuccessRequestFeatured();
        public void onFailureRequestFeatured();
    }

}
