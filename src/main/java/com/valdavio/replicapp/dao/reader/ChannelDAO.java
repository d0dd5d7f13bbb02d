/*
 * Fetches the channel catalogue and a single channel's items from remote services and passes the
 * outcome to registered listeners. requestChannels and requestChannelDetail check connectivity,
 * then start AsyncChannelsReader or AsyncChannelDetailReader with this instance as the callback.
 * Without a network they call onFailureNoNetwork on the matching listeners at once. The reader
 * callbacks store the channel map or forward the item list, treating a null result as failure. The
 * map, keyed by category, is read back through getChannelsList.
 */
package com.valdavio.replicapp.dao.reader;

import android.content.Context;

import com.valdavio.replicapp.dao.model.channel.Channel;
import com.valdavio.replicapp.dao.model.channel.ChannelItem;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncChannelDetailReader;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncChannelsReader;
import com.valdavio.replicapp.utils.Reachability;

import java.util.ArrayList;
import java.util.HashMap;

public class ChannelDAO implements AsyncChannelsReader.AsyncChannelsReaderListener, AsyncChannelDetailReader.AsyncChannelDetailReaderListener {

    /**
     * Lazily created; the listener lists and the map are built only in getInstance, so the
     * instance must come from there.
     */
    private static ChannelDAO 				sInstance = null;
  
    private ArrayList<RequestChannelsListener>				requestChannelsListeners;
    private ArrayList<RequestChanneDetailListener>			requestChannelDetailListeners;
    private AsyncChannelsReader 							asyncChannelsReader;
    private AsyncChannelDetailReader						asyncChannelDetailReader;
    /**
     * Maps a category key such as "audio" or "videoWeb" to its channels; replaced wholesale on
     * each successful catalogue read and cleared at the start of every request.
     */
    private HashMap<String, ArrayList<Channel>> 			channelsDict;

    private Context 	mContext = null;
    
    public static ChannelDAO getInstance(final Context _context) {
    	
    	if (sInstance == null) {
    		
    		sInstance = new ChannelDAO();
    		sInstance.mContext = _context;
    		sInstance.requestChannelsListeners = new ArrayList<RequestChannelsListener>();
    		sInstance.requestChannelDetailListeners = new ArrayList<ChannelDAO.RequestChanneDetailListener>();
    		sInstance.channelsDict = new HashMap<String, ArrayList<Channel>>();
    	}
    	
    	return sInstance;
    }

    /**
     * No duplicate check, so a listener added twice gets each callback twice; remove takes out one
     * occurrence per call.
     */
    public void addRequestChannelsListener(final RequestChannelsListener _listener) {
    	
    	if (requestChannelsListeners != null) {
    	
    		requestChannelsListeners.add(_listener);
    	}
    }
    
    public void removeRequestChannelsListener(final RequestChannelsListener _listener) {
    	
    	if (requestChannelsListeners != null && sInstance.requestChannelsListeners.contains(_listener)) {
    		
    		sInstance.requestChannelsListeners.remove(_listener);
    	}
    }
    
    /**
     * Unlike the catalogue listeners, a listener already present is not added again.
     */
    public void addRequestChannelDetailListener(final RequestChanneDetailListener _listener) {
    	
    	if (requestChannelDetailListeners != null && !sInstance.requestChannelDetailListeners.contains(_listener)) {
    		
    		requestChannelDetailListeners.add(_listener);
    	}
    }
    
    public void removeRequestChannelDetailsListener(final RequestChanneDetailListener _listener) {
    	
    	if (requestChannelDetailListeners != null && sInstance.requestChannelDetailListeners.contains(_listener)) {
    		
    		sInstance.requestChannelDetailListeners.remove(_listener);
    	}
    }
    
    /**
     * Clears the cache before checking connectivity, so getChannelsList returns null for every key
     * until a new read succeeds.
     */
    public void requestChannels() {
		
    	channelsDict.clear();

      	if (Reachability.isOnline(mContext)) 
		{
			// The URL for section "4" comes from RemoteConfigDAO, which must already hold its
			// configuration.
			String serviceUrl = RemoteConfigDAO.getInstance().getServiceUrlForSection("4");
	
			asyncChannelsReader = new AsyncChannelsReader(this, mContext);
			// A new reader per request; only the latest one is referenced, so
			// cancelPreviousRequests reaches only that one.
			asyncChannelsReader.execute(new String[] { serviceUrl });
		} else {

			for (int i = 0; i < requestChannelsListeners.size(); i++) {
				
				requestChannelsListeners.get(i).onFailureNoNetwork();
			}
		}
      	
	}

	@Override
	public void onSuccessfulExecuteChannelsReader(final HashMap<String, ArrayList<Channel>> _channelsDict) {
		
		// A null map goes to the failure path, so listeners hear either success or failure for a
		// finished read.
		if (_channelsDict != null) {
			
			System.out.println("*** onSuccessfulExecuteFeaturedReader");
			
			// Keeps the reader's map itself rather than a copy.
			channelsDict = _channelsDict;
			
			if (requestChannelsListeners != null) {
				
				for (int i = 0; i < requestChannelsListeners.size(); i++) {
					
					requestChannelsListeners.get(i).onSuccessRequestChannels();
				}
			}
		} else {
			
			onFailureExecuteChannelsReader();
			
		}
		
	}

	@Override
	public void onFailureExecuteChannelsReader() {
		
		System.out.println("*** onFailureExecuteChannelsReader");
		
		if (requestChannelsListeners != null) {
			
			for (int i = 0; i < requestChannelsListeners.size(); i++) {
				
				requestChannelsListeners.get(i).onFailureRequestChannels();
			}
		}
		
	}
	
	public void requestChannelDetail(final Channel _channel) {
		
		// Also empties the catalogue map, so after a detail request getChannelsList returns null
		// until requestChannels succeeds again.
		channelsDict.clear();

      	if (Reachability.isOnline(mContext)) 
		{
			// The channel's own URL is the endpoint; a null _channel throws here, after the map
			// has been cleared.
			String serviceUrl = _channel.getUrl();
	
			asyncChannelDetailReader = new AsyncChannelDetailReader(this, mContext);
			asyncChannelDetailReader.execute(new String[] { serviceUrl });
		} else {

			for (int i = 0; i < requestChannelDetailListeners.size(); i++) {
				
				requestChannelDetailListeners.get(i).onFailureNoNetwork();
			}
		}
      	
		
	}
	
	@Override
	public void onSuccessfulExecuteChannelDetailReader(final ArrayList<ChannelItem> _channelItems) {
		
		// The item list goes unchanged to each listener; a null list is reported as failure.
		if (_channelItems != null) {
			
			System.out.println("*** onSuccessfulExecuteChannelDetailReader");
			
			if (requestChannelDetailListeners != null) {
				
				for (int i = 0; i < requestChannelDetailListeners.size(); i++) {
					
					requestChannelDetailListeners.get(i).onSuccessRequestChannelDetail(_channelItems);
				}
			}
		} else {
			
			onFailureExecuteChannelDetailReader();
			
		}
		
	}
	
	@Override
	public void onFailureExecuteChannelDetailReader() {
		
		System.out.println("*** onFailureExecuteChannelsReader");
		
		if (requestChannelsListeners != null) {
			
			for (int i = 0; i < requestChannelDetailListeners.size(); i++) {
				
				requestChannelDetailListeners.get(i).onFailureRequestChannelDetail();
			}
		}
		
	}
	
	/**
	 * Asks the most recently started catalogue and detail readers to cancel with interruption
	 * allowed; readers never created are skipped.
	 */
	public void cancelPreviousRequests() {
		
		if(asyncChannelsReader != null) 
        {
        	asyncChannelsReader.cancel(true);
        }
		
		if(asyncChannelDetailReader != null) 
        {
        	asyncChannelDetailReader.cancel(true);
        }
	}
	
	/**
	 * Case-insensitive match against eight known categories, each looked up under its stored
	 * casing, so "AUDIO" returns the "audio" list. An unknown key, or a known key absent from the
	 * map, gives null; a null _key throws.
	 */
	public ArrayList<Channel> getChannelsList(final String _key) {
		
		if (_key.equalsIgnoreCase("audio"))
			return channelsDict.get("audio");
		else if (_key.equalsIgnoreCase("audioPropio"))
			return channelsDict.get("audioPropio");
		else if (_key.equalsIgnoreCase("audioPlaylist"))
			return channelsDict.get("audioPlaylist");
		else if (_key.equalsIgnoreCase("video"))
			return channelsDict.get("video");
		else if (_key.equalsIgnoreCase("videoPropio"))
			return channelsDict.get("videoPropio");
		else if (_key.equalsIgnoreCase("videoPlaylist"))
			return channelsDict.get("videoPlaylist");
		else if (_key.equalsIgnoreCase("audioWeb"))
			return channelsDict.get("audioWeb");
		else if (_key.equalsIgnoreCase("videoWeb"))
			return channelsDict.get("videoWeb");
		
		return null;
	}
	
    /**
     * onFailureNoNetwork is called synchronously from requestChannels; the other two come from the
     * reader callbacks.
     */
    public interface RequestChannelsListener {
    	
        public void onSuccessRequestChannels();
        public void onFailureRequestChannels();
        public void onFailureNoNetwork();
    }
	
    /**
     * Same pattern for requestChannelDetail; success carries the parsed items directly instead of
     * caching them.
     */
    public interface RequestChanneDetailListener {
    	
        public void onSuccessRequestChannelDetail(final ArrayList<ChannelItem> _channelItems);
        public void onFailureRequestChannelDetail();
        public void onFailureNoNetwork();
    }

}
