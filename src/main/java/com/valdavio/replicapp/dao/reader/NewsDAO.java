/*
 * Keeps one shared instance that fetches the news list and the news index list and hands them to
 * registered listeners. A request first clears the matching cached list. If Reachability reports
 * the device offline, every listener is told at once that there is no network. Otherwise an async
 * reader is started, and it reports back through the onSuccessful/onFailure callbacks. A
 * successful callback replaces the cached list and notifies each listener, and callers then read
 * the result with getNews or getNewsIndexes. A null result from a reader is handled the same way
 * as a failure.
 */
package com.valdavio.replicapp.dao.reader;

import android.content.Context;

import com.valdavio.replicapp.dao.model.news.NewsElement;
import com.valdavio.replicapp.dao.model.news.NewsIndex;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncNewsIndexesReader;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncNewsReader;
import com.valdavio.replicapp.utils.CrashlyticsUtils;
import com.valdavio.replicapp.utils.Reachability;

import java.util.ArrayList;

public class NewsDAO implements AsyncNewsReader.AsyncNewsReaderListener, AsyncNewsIndexesReader.AsyncNewsIndexesReaderListener {

    /**
     * Set only on the first getInstance call; any context passed on later calls is ignored.
     */
    private Context mContext = null;
    private static NewsDAO sInstance = null;

    private AsyncNewsReader asyncNewsReader;
    private AsyncNewsIndexesReader asyncNewsIndexesReader;

    /**
     * Volatile because the reader callbacks replace the whole list reference, and getters may read
     * it from another thread.
     */
    private volatile ArrayList<NewsElement> news;
    private volatile ArrayList<NewsIndex> newsIndexes;

    private ArrayList<RequestNewsListener> requestNewsListeners;

    private ArrayList<RequestNewsIndexesListener> requestNewsIndexesListeners;

    /**
     * Remembers the URL of the latest requestNews call so that the failure callback can report it.
     */
    private String newsUrl = "";


    //############################################################
    // Singleton
    //############################################################

    public static NewsDAO getInstance(Context ctx) {

        // Only the first call creates the instance and its empty lists, so the lists are never
        // null after getInstance returns.
        if (sInstance == null) {

            sInstance = new NewsDAO();
            sInstance.mContext = ctx;
            sInstance.requestNewsListeners = new ArrayList<>();
            sInstance.requestNewsIndexesListeners = new ArrayList<>();
            sInstance.news = new ArrayList<>();
            sInstance.newsIndexes = new ArrayList<>();

        }

        return sInstance;

    }

    public void addRequestNewsListeners(RequestNewsListener listener) {
        if (requestNewsListeners != null)
            requestNewsListeners.add(listener);
    }

    public void removeRequestNewsListeners(RequestNewsListener listener) {
        if (requestNewsListeners == null) {
            return;
        }
        // Adding does not check for duplicates, so a listener added twice is called twice; remove
        // drops only its first occurrence.
        if (sInstance.requestNewsListeners.contains(listener))
            sInstance.requestNewsListeners.remove(listener);
    }

    public void addRequestNewsIndexesListeners(RequestNewsIndexesListener listener) {
        if (requestNewsIndexesListeners != null)
            requestNewsIndexesListeners.add(listener);
    }

    public void removeRequestNewsIndexesListeners(RequestNewsIndexesListener listener) {
        if (requestNewsIndexesListeners == null) {
            return;
        }
        if (sInstance.requestNewsIndexesListeners.contains(listener))
            sInstance.requestNewsIndexesListeners.remove(listener);
    }

    /***************************************************************
     *  News
     ***************************************************************/

    private void informRequestNewsListenersSuccess() {
        if (requestNewsListeners != null) {
            for (int i = 0; i < requestNewsListeners.size(); i++) {
                requestNewsListeners.get(i).onSuccessRequestNews();
            }
        }
    }

    /**
     * Each call overwrites the stored URL, so a failure report names the most recent request.
     */
    public void requestNews(String newsUrl) {

        this.newsUrl = newsUrl;
        // This empties the list object that getNews handed out earlier, so a caller holding that
        // reference sees it empty until a success replaces the reference.
        news.clear();

        if (Reachability.isOnline(mContext)) {
            asyncNewsReader = new AsyncNewsReader(this, mContext);
            asyncNewsReader.execute(newsUrl);
        } else {
            // When offline, the URL is reported under a fixed screen label before each listener
            // gets onFailureNoNetworkNews.
            CrashlyticsUtils.reportScreenError(mContext, newsUrl, "noticias_portada");
            for (int i = 0; i < requestNewsListeners.size(); i++) {
                requestNewsListeners.get(i).onFailureNoNetworkNews();
            }
        }

    }


    /* ********
     *  Métodos implementados que nos llegan a traves del listener del parser
     * */

    @Override
    public void onSuccessfulExecuteNewsReader(ArrayList<NewsElement> news) {
        // A null list goes through the failure path, so listeners get onFailureRequestNews and the
        // error is reported.
        if (news != null) {
            System.out.println("*** onSuccessfulExecuteNewsReader");
            // Replaces the reference instead of filling the old list, so lists returned before
            // this call keep their previous contents.
            this.news = news;
            informRequestNewsListenersSuccess();
        } else {
            onFailureExecuteNewsReader();
        }
    }

    @Override
    public void onFailureExecuteNewsReader() {
        System.out.println("*** onFailureExecuteNewsReader");
        // Reports the URL of the latest request, which may differ from the one this reader fetched
        // if requestNews was called again meanwhile.
        CrashlyticsUtils.reportScreenError(mContext, newsUrl, "noticias_portada");
        if (requestNewsListeners != null) {
            for (int i = 0; i < requestNewsListeners.size(); i++) {
                requestNewsListeners.get(i).onFailureRequestNews();
            }
        }
    }

    /***************************************************************
     *  News Indexes
     ***************************************************************/

    public void requestNewsIndexes(String newsIndexesUrl) {

        // Unlike requestNews, this path stores no URL and reports nothing when the device is
        // offline.
        newsIndexes.clear();

        if (Reachability.isOnline(mContext)) {
            asyncNewsIndexesReader = new AsyncNewsIndexesReader(this, mContext);
            asyncNewsIndexesReader.execute(newsIndexesUrl);
        } else {
            // Offline index requests use the onFailureNoNetworkNews method of the indexes listener
            // interface.
            for (int i = 0; i < requestNewsIndexesListeners.size(); i++) {
                requestNewsIndexesListeners.get(i).onFailureNoNetworkNews();
            }
        }

    }


    /* ********
     *  Métodos implementados que nos llegan a traves del listener del parser
     * */

    @Override
    public void onSuccessfulExecuteNewsIndexesReader(ArrayList<NewsIndex> newsIndexes) {
        if (newsIndexes != null) {
            System.out.println("*** onSuccessfulExecuteNewsIndexesReader");
            this.newsIndexes = newsIndexes;
            if (requestNewsIndexesListeners != null) {
                for (int i = 0; i < requestNewsIndexesListeners.size(); i++) {
                    requestNewsIndexesListeners.get(i).onSuccessRequestNewsIndexes();
                }
            }
        } else {
            onFailureExecuteNewsIndexesReader();
        }
    }

    @Override
    public void onFailureExecuteNewsIndexesReader() {
        System.out.println("*** onFailureExecuteNewsIndexesReader");
        if (requestNewsIndexesListeners != null) {
            for (int i = 0; i < requestNewsIndexesListeners.size(); i++) {
                requestNewsIndexesListeners.get(i).onFailureRequestNewsIndexes();
            }
        }
    }


    // Interface listener

    public interface RequestNewsListener {

        void onSuccessRequestNews();

        void onFailureRequestNews();

        void onFailureNoNetworkNews();
    }

    /**
     * Both interfaces declare onFailureNoNetworkNews with the same signature, so a class
     * implementing both has a single method that receives the offline signal for either request.
     */
    public interface RequestNewsIndexesListener {
        void onSuccessRequestNewsIndexes();

        void onFailureRequestNewsIndexes();

        void onFailureNoNetworkNews();
    }


    /** Gets **/

    public void cancelPreviousRequests() {
        // Only the news reader is cancelled; an index request that is running keeps going and
        // still calls back.
        if (asyncNewsReader != null) {
            asyncNewsReader.cancel(true);
        }
    }

    /**
     * Returns the live cached list, which a later requestNews call clears in place.
     */
    public ArrayList<NewsElement> getNews() {
        return news;
    }

    public ArrayList<NewsIndex> getNewsIndexes() {
        return newsIndexes;
    }


}
