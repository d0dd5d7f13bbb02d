/*
 * Keeps one shared instance that fetches a list of live events, and the wall items of one event,
 * through two readers. It keeps the last list of each kind and tells registered listeners, by an
 * integer code, whether the fetch worked. A request creates a reader with this class as its
 * listener, and the reader's success callback stores the result in currentEvents or
 * currentEventItems before notifying, so listeners can read the stored list from inside their
 * callback. The stored lists start empty and are replaced by reference on each success, never
 * merged. Listeners must be registered before the request to hear its outcome.
 */
package com.valdavio.replicapp.dao.reader;

import android.content.Context;

import com.valdavio.replicapp.dao.model.scribbleLive.ScribbleLiveEvent;
import com.valdavio.replicapp.dao.model.scribbleLive.ScribbleLiveEventItem;
import com.valdavio.replicapp.dao.reader.asyncparsers.ScribbleLiveEventsReader;
import com.valdavio.replicapp.dao.reader.asyncparsers.ScribbleLiveWallItemReader;

import java.util.ArrayList;

public class ScribbleLiveDAO implements ScribbleLiveEventsReader.ScribbleLiveEventsReaderListener,
        ScribbleLiveWallItemReader.ScribbleLiveWallItemReaderListener {

    /**
     * Created by the first getInstance call. getInstance is synchronized, so two threads calling
     * it at the same moment still share one instance.
     */
    private static ScribbleLiveDAO sInstance = null;
    private Context mContext = null;
    /**
     * Starts as an empty list so that getCurrentEvents returns a list, not null, before any fetch
     * succeeds.
     */
    private ArrayList<ScribbleLiveEvent> currentEvents = new ArrayList<ScribbleLiveEvent>();
    private ArrayList<ScribbleLiveEventItem> currentEventItems = new ArrayList<ScribbleLiveEventItem>();

    /**
     * The context is kept from the first call only, and contexts passed later are ignored.
     */
    public static synchronized ScribbleLiveDAO getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new ScribbleLiveDAO();
            sInstance.mContext = ctx;
        }
        return sInstance;
    }

    public ArrayList<ScribbleLiveEvent> getCurrentEvents() {
        return currentEvents;
    }

    public void setCurrentEvents(ArrayList<ScribbleLiveEvent> currentEvents) {
        this.currentEvents = currentEvents;
    }

    public ArrayList<ScribbleLiveEventItem> getCurrentEventItems() {
        return currentEventItems;
    }

    public void setCurrentEventItems(ArrayList<ScribbleLiveEventItem> currentEventItems) {
        this.currentEventItems = currentEventItems;
    }

    /* ScribbleLiveEvents Listener */
    public interface ScribbleLiveEventsListener {
        public void onSuccessScribbleLiveEvents(int code);

        public void onFailureScribbleLiveEvents(int code);
    }

    private ArrayList<ScribbleLiveEventsListener> scribbleLiveEventsListeners = new ArrayList<ScribbleLiveEventsListener>();

    /**
     * The contains check makes registration idempotent: adding the same listener twice still gives
     * it one callback per result.
     */
    public void addScribbleLiveEventsListener(ScribbleLiveEventsListener listener) {
        if (scribbleLiveEventsListeners != null && !scribbleLiveEventsListeners.contains(listener))
            scribbleLiveEventsListeners.add(listener);
    }

    public void removeScribbleLiveEventsListener(ScribbleLiveEventsListener listener) {
        if (scribbleLiveEventsListeners != null && scribbleLiveEventsListeners.contains(listener))
            scribbleLiveEventsListeners.remove(listener);
    }

    private void okScribbleLiveEventsList(int code) {
        if (scribbleLiveEventsListeners != null) {
            // The list is copied before the loop, so listeners added during these callbacks are
            // not called in this round.
            ArrayList<ScribbleLiveEventsListener> listeners = new ArrayList<ScribbleLiveEventsListener>(scribbleLiveEventsListeners);
            int numListeners = listeners.size();
            for (int i = 0; i < numListeners; i++)
                listeners.get(i).onSuccessScribbleLiveEvents(code);
        }
    }

    /**
     * The code goes to each registered listener. The count is read once before the loop and the
     * live list is indexed directly, without the copy made on the success path.
     */
    private void errScribbleLiveEventsList(int code) {
        if (scribbleLiveEventsListeners != null) {
            int numListeners = scribbleLiveEventsListeners.size();
            for (int i = 0; i < numListeners; i++)
                scribbleLiveEventsListeners.get(i).onFailureScribbleLiveEvents(code);
        }
    }

    /**
     * Each call makes its own reader, so two overlapping calls each notify listeners, and
     * whichever finishes last decides currentEvents.
     */
    public void requestScribbleLiveEventList() {
        ScribbleLiveEventsReader scribbleLiveEventsReader = new ScribbleLiveEventsReader(this, mContext);
        String url = "http://apiv1.scribblelive.com/client/YOUR_SCRIBBLELIVE_CLIENT_ID/events/live/?Token=YOUR_SCRIBBLELIVE_TOKEN&format=json";
        scribbleLiveEventsReader.execute(url);
    }


    @Override
    public void onSuccessfulExecuteScribbleLiveEventsReader(ArrayList<ScribbleLiveEvent> mScribbleLiveEvents) {
        // The reader's list is kept as is, not copied, before listeners are told, so their
        // callback sees the new list through getCurrentEvents.
        currentEvents = mScribbleLiveEvents;
        // Success sends code 0 and failure sends 1, while the wall-item paths send 3 and 4, so all
        // four outcomes carry distinct values.
        okScribbleLiveEventsList(0);
    }

    @Override
    public void onFailureExecuteScribbleLiveEventsReader() {
        // On failure currentEvents keeps the previous list.
        errScribbleLiveEventsList(1);
    }

    /* ScribbleLiveEventItems Listener */

    public interface ScribbleLiveWallitemsListener {
        public void onSuccessScribbleLiveWallItems(int code);

        public void onFailureScribbleLiveWallItems(int code);
    }

    private ArrayList<ScribbleLiveWallitemsListener> scribbleLiveWallitemsListener = new ArrayList<ScribbleLiveWallitemsListener>();

    /**
     * Duplicates are ignored here in the same way as for event listeners.
     */
    public void addScribbleLiveWallItemsListener(ScribbleLiveWallitemsListener listener) {
        if (scribbleLiveWallitemsListener != null && !scribbleLiveWallitemsListener.contains(listener))
            scribbleLiveWallitemsListener.add(listener);
    }

    public void removeScribbleLiveWallItemsListener(ScribbleLiveWallitemsListener listener) {
        if (scribbleLiveWallitemsListener != null && scribbleLiveWallitemsListener.contains(listener))
            scribbleLiveWallitemsListener.remove(listener);
    }

    private void okScribbleLiveWallItemsList(int code) {
        if (scribbleLiveWallitemsListener != null) {
            ArrayList<ScribbleLiveWallitemsListener> listeners = new ArrayList<ScribbleLiveWallitemsListener>(scribbleLiveWallitemsListener);
            int numListeners = listeners.size();
            for (int i = 0; i < numListeners; i++)
                listeners.get(i).onSuccessScribbleLiveWallItems(code);
        }
    }

    /**
     * Uses the same single count read and direct indexing of the live list as
     * errScribbleLiveEventsList.
     */
    private void errScribbleLiveWallItemsList(int code) {
        if (scribbleLiveWallitemsListener != null) {
            int numListeners = scribbleLiveWallitemsListener.size();
            for (int i = 0; i < numListeners; i++)
                scribbleLiveWallitemsListener.get(i).onFailureScribbleLiveWallItems(code);
        }
    }

    public void requestScribbleLiveWallItemsList(String eventId) {
        ScribbleLiveWallItemReader scribbleLiveWallItemReader = new ScribbleLiveWallItemReader(this, mContext);
        // The event id is placed in the path exactly as given, and the token is taken from the
        // selected station in RemoteConfigDAO on every call. For example, eventId "123" yields
        // ".../event/123/all/?Token=<token>&format=json".
        String url = "http://apiv1.scribblelive.com/event/" + eventId + "/all/?Token=" + RemoteConfigDAO.getInstance().getSelectedStationDetail().getScribbleLiveToken() + "&format=json";
        scribbleLiveWallItemReader.execute(url);
    }

    @Override
    public void onSuccessfulExecuteScribbleLiveWallItemReader(ArrayList<ScribbleLiveEventItem> mScribbleLiveEventItems) {
        // The items are stored before notifying, so listeners receiving code 3 can read them with
        // getCurrentEventItems.
        setCurrentEventItems(mScribbleLiveEventItems);
        okScribbleLiveWallItemsList(3);
    }

    @Override
    public void onFailureExecuteScribbleLiveWallItemReader() {
        // On failure currentEventItems keeps the previous list.
        errScribbleLiveWallItemsList(4);
    }

}
