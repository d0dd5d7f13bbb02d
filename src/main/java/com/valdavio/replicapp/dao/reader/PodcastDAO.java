package com.valdavio.replicapp.dao.reader;

import android.content.Context;
import android.util.Pair;

import com.valdavio.replicapp.dao.model.podcast.PodcastDetail;
import com.valdavio.replicapp.dao.model.podcast.PodcastProgram;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncPodcastDetailsReader;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncPodcastsReader;
import com.valdavio.replicapp.utils.CrashlyticsUtils;
import com.valdavio.replicapp.utils.Reachability;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Data Access Object class<br>
 * Class in charge of manage podcasts data
 */
public class PodcastDAO implements AsyncPodcastsReader.AsyncPodcastsReaderListener, AsyncPodcastDetailsReader.AsyncPodcastDetailsReaderListener{

    /**
     * Group key used by getSortedPodcasts for podcasts that have no publication date.
     */
    public static final String NO_DATE_KEY = "NO_DATE_KEY";

    private static PodcastDAO						sInstance = null;
    private Context									mContext = null;
    private ArrayList<RequestPodcastsListener> requestPodcastsListeners;
    private ArrayList<RequestPodcastDetailsListener> requestPodcastDetailsListeners;
    private AsyncPodcastsReader 					asyncPodcastsReader;
    private AsyncPodcastDetailsReader				asyncPodcastDetailsReader;
    private ArrayList<PodcastProgram> podcastPrograms;
    private ArrayList<PodcastDetail> podcastDetails;
    /**
     * While isUpdatingPodcasts is true, new podcasts requests are dropped; a new details request
     * replaces a running one. Every exit path resets the flag: offline, null URL, success, and
     * failure.
     */
    private volatile boolean						isUpdatingPodcasts = false;
    private volatile boolean						isUpdatingPodcastDetails = false;
    private String 									currentProgTitle = "";
    private String 									podcastsUrl = "";
    private String 									podcastsDetailUrl = "";

    /**
     * Static method to get the instance of the singleton class
     * @param ctx Context of the caller activity
     * @return The singleton PodcastDAO instance
     */
    public static PodcastDAO getInstance(Context ctx){
        // Only the first call stores its ctx. Later calls return the same instance and ignore
        // their argument.
        if (sInstance == null){
            sInstance = new PodcastDAO();
            sInstance.mContext = ctx;
            sInstance.requestPodcastsListeners = new ArrayList<RequestPodcastsListener>();
            sInstance.requestPodcastDetailsListeners = new ArrayList<RequestPodcastDetailsListener>();
            sInstance.podcastPrograms = new ArrayList<PodcastProgram>();
            sInstance.podcastDetails = new ArrayList<PodcastDetail>();
        }
        return sInstance;
    }

    /**
     * Replace the registered listeners with the given RequestPodcastsListener
     * @param listener RequestPodcastsListener
     */
    public void addRequestPodcastsListener (RequestPodcastsListener listener){
        // Adding a listener replaces any previously registered listener, so at most one is
        // notified.
        if (requestPodcastsListeners != null){
            requestPodcastsListeners.clear();
            requestPodcastsListeners.add(listener);
        }
    }

    /**
     * Remove a RequestPodcastsListener from the list
     * @param listener RequestPodcastsListener
     */
    public void removeRequestPodcastsListener(RequestPodcastsListener listener){
        if (requestPodcastsListeners != null){
            if (sInstance.requestPodcastsListeners.contains(listener)){
                sInstance.requestPodcastsListeners.remove(listener);
            }
        }
    }

    /**
     * Replace the registered listeners with the given RequestPodcastDetailsListener
     * @param listener RequestPodcastDetailsListener
     */
    public void addRequestPodcastDetailsListener (RequestPodcastDetailsListener listener){
        if (requestPodcastDetailsListeners != null){
            requestPodcastDetailsListeners.clear();
            requestPodcastDetailsListeners.add(listener);
        }
    }

    /**
     * Remove a RequestPodcastDetailsListener from the list
     * @param listener RequestPodcastDetailsListener
     */
    public void removeReadPodcastDetailsListener(RequestPodcastDetailsListener listener){
        if (requestPodcastDetailsListeners != null){
            if (sInstance.requestPodcastDetailsListeners.contains(listener)){
                sInstance.requestPodcastDetailsListeners.remove(listener);
            }
        }
    }

    /**
     * Request main screen podcasts programs from web server
     * @param feedPodcast Podcast programs URL
     */
    public void requestPodcasts(String feedPodcast){
        // The URL is stored before the busy check. A call that is dropped while a request is
        // running still changes the URL sent with failure reports.
        podcastsUrl = feedPodcast;
        if (!isUpdatingPodcasts){
            isUpdatingPodcasts = true;
            // The cached programs are cleared up front, so getPodcasts returns an empty list until
            // a success arrives.
            podcastPrograms.clear();
            if (feedPodcast != null){
                if (Reachability.isOnline(mContext)){
                    asyncPodcastsReader = new AsyncPodcastsReader(this, mContext);
                    asyncPodcastsReader.execute(feedPodcast);
                }else {
                    // The flag is reset before listeners are notified, so a listener may call
                    // requestPodcasts again from inside the callback.
                    isUpdatingPodcasts = false;
                    for (int i=0; i<requestPodcastsListeners.size(); i++){
                        requestPodcastsListeners.get(i).onFailureNoNetwork();
                    }
                }
            }else{
                isUpdatingPodcasts = false;
                CrashlyticsUtils.reportScreenError(mContext, "", "podcast_portada");
                for (int i=0; i<requestPodcastsListeners.size(); i++){
                    requestPodcastsListeners.get(i).onFailureRequestPodcasts();
                }
            }
        }
    }

    @Override
    public void onSuccessfulExecutePodcastsReader(ArrayList<PodcastProgram> podcastPrograms) {
        // The flag is reset before the null check, so the failure path also sees it cleared.
        isUpdatingPodcasts = false;
        if (podcastPrograms != null){
            // This replaces the list reference. Lists handed out earlier keep their old contents.
            this.podcastPrograms = podcastPrograms;
            if (requestPodcastsListeners != null){
                for (int i=0; i<requestPodcastsListeners.size(); i++){
                    requestPodcastsListeners.get(i).onSuccessRequestPodcasts(podcastPrograms);
                }
            }
        }else{
            onFailureExecutePodcastsReader();
        }
    }

    @Override
    public void onFailureExecutePodcastsReader() {
        CrashlyticsUtils.reportScreenError(mContext, podcastsUrl, "podcast_portada");
        isUpdatingPodcasts = false;
        if (requestPodcastsListeners != null){
            for (int i=0; i<requestPodcastsListeners.size(); i++){
                requestPodcastsListeners.get(i).onFailureRequestPodcasts();
            }
        }
    }

    /**
     * Request a specific podcast details from web server
     * @param url A String object containing podcast details url
     */
    public void requestPodcastDetails(String url){
        // A details request that is still running is cancelled and replaced by this one.
        podcastsDetailUrl = url;
        if (isUpdatingPodcastDetails && asyncPodcastDetailsReader != null){
            asyncPodcastDetailsReader.cancel(true);
            isUpdatingPodcastDetails = false;
        }
        if (!isUpdatingPodcastDetails){
            isUpdatingPodcastDetails = true;
            podcastDetails.clear();
            if (url != null){
                if (Reachability.isOnline(mContext)){
                    asyncPodcastDetailsReader = new AsyncPodcastDetailsReader(this, mContext);
                    asyncPodcastDetailsReader.execute(url);
                }else{
                    isUpdatingPodcastDetails = false;
                    for (int i=0; i<requestPodcastDetailsListeners.size(); i++){
                        requestPodcastDetailsListeners.get(i).onFailureNoNetwork();
                    }
                }
            }else{
                // A null URL is reported to Crashlytics with an empty URL before listeners are
                // told of the failure.
                CrashlyticsUtils.reportScreenError(mContext, "", "podcast_detalle");
                isUpdatingPodcastDetails = false;
                for (int i=0; i<requestPodcastDetailsListeners.size(); i++){
                    requestPodcastDetailsListeners.get(i).onFailureRequestPodcastDetails();
                }
            }
        }
    }

    /**
     * Listener implemented method which gets notified when asyncPodcastDetailsReader has ended
     *
     * @param podcastDetails ArrayList<PodcastDetail> object containing the podcast details data
     */
    @Override
    public void onSuccessfulExecutePodcastDetailsReader(ArrayList<PodcastDetail> podcastDetails) {
        // The flag is cleared first, so a failure raised from a null result also leaves it reset.
        isUpdatingPodcastDetails = false;
        if (podcastDetails != null){
            this.podcastDetails = podcastDetails;
            if (requestPodcastDetailsListeners != null){
                for (int i=0; i<requestPodcastDetailsListeners.size(); i++){
                    requestPodcastDetailsListeners.get(i).onSuccessRequestPodcastDetails(podcastDetails);
                }
            }
        }else{
            onFailureExecutePodcastDetailsReader();
        }
    }

    /**
     * Listener implemented method which gets notified when asyncPodcastDetailsReader has ended and it was unsuccessful
     */
    @Override
    public void onFailureExecutePodcastDetailsReader() {
        CrashlyticsUtils.reportScreenError(mContext, podcastsDetailUrl, "podcast_detalle");
        isUpdatingPodcastDetails = false;
        if (requestPodcastDetailsListeners != null){
            for (int i=0; i<requestPodcastDetailsListeners.size(); i++){
                requestPodcastDetailsListeners.get(i).onFailureRequestPodcastDetails();
            }
        }
    }

    public void cancelPreviousRequests(){
        if (asyncPodcastDetailsReader != null){
            asyncPodcastDetailsReader.cancel(true);
        }
        if (asyncPodcastsReader != null){
            asyncPodcastsReader.cancel(true);
        }
    }

    /**
     * Get the loaded programs list
     *
     * @return An ArrayList<PodcastProgram> object
     */
    public ArrayList<PodcastProgram> getPodcasts(){
        return podcastPrograms;
    }

    /**
     * Get the loaded podcast details
     * @return An ArrayList<PodcastDetail> object
     */
    public ArrayList<PodcastDetail>	getPodcastDetails() {
        return podcastDetails;
    }

    /**
     * Replaces the cached program list without notifying listeners or touching the busy flag.
     */
    public void setPodcasts(ArrayList<PodcastProgram> podcastPrograms){
        this.podcastPrograms = podcastPrograms;
    }

    /**
     * Returns {@code true} if is updating podcasts {@linkplain AsyncPodcastsReader AsyncPodcastsReader} will be launched but have not ended yet, {@code false} otherwise
     *
     * @return A {@code boolean} value
     */
    public boolean isUpdatingPodcasts(){
        return isUpdatingPodcasts;
    }

    /**
     * Interface definition for a listener wich tells the caller when podcasts request has ended with success, failure or no network situation
     *
     */
    public interface RequestPodcastsListener{

        /**
         * Success tells the caller that podcast programs have been correctly loaded
         */
        void onSuccessRequestPodcasts(ArrayList<PodcastProgram> podcastPrograms);

        /**
         * Failure tells the caller that podcast programs have not been loaded due to an unknown error
         */
        void onFailureRequestPodcasts();

        /**
         * Failure tells the caller that podcast programs have not been loaded due to a no network situation
         */
        void onFailureNoNetwork();

    }

    /**
     * Interface definition for a listener wich tells the caller when podcast details request has ended with success, failure or no network situation
     *
     */
    public interface RequestPodcastDetailsListener{

        /**
         * Success tells the caller that podcast details have been correctly loaded
         */
        void onSuccessRequestPodcastDetails(ArrayList<PodcastDetail> podcastDetails);

        /**
         * Failure tells the caller that podcast details have not been loaded due to an unknown error
         */
        void onFailureRequestPodcastDetails();

        /**
         * Failure tells the caller that podcast details have not been loaded due to a no network situation
         */
        void onFailureNoNetwork();

    }

    public String getCurrentProgTitle() {
        return currentProgTitle;
    }

    public void setCurrentProgTitle(String currentProgTitle) {
        this.currentProgTitle = currentProgTitle;
    }

    /**
     * Returns podcast details grouped by publication day, one pair per day in list order. After
     * sorting, the newest day comes first and the NO_DATE_KEY group, if any, comes last. This also
     * sorts podcastDetails in place. If no details are loaded, the result is an empty list.
     */
    public List<Pair<String, List<PodcastDetail>>> getSortedPodcasts(){

        List<Pair<String, List<PodcastDetail>>> res = new ArrayList<>();

        if (this.podcastDetails != null){

            // A fixed Spanish locale makes the day headers independent of the device language. A
            // new SimpleDateFormat is created per call because instances are not thread-safe.
            Locale locale = new Locale("es","ES");
            DateFormat headerFormat = new SimpleDateFormat("dd 'de' MMM 'de' yyyy", locale);

            // Newest first, undated podcasts last
            Collections.sort(podcastDetails, new Comparator<PodcastDetail>() {
                @Override
                public int compare(PodcastDetail o1, PodcastDetail o2) {
                    // Sorts newest first. Any dated podcast sorts before an undated one. Two
                    // undated podcasts compare equal, and since Collections.sort is stable they
                    // keep their relative order.
                    if (o2.getPubDate() != null && o1.getPubDate() != null){
                        return o2.getPubDate().compareTo(o1.getPubDate());
                    }else if (o1.getPubDate() != null){
                        return -1;
                    }else if (o2.getPubDate() != null){
                        return 1;
                    }else{
                        return 0;
                    }
                }
            });

            for (int i = 0; i < podcastDetails.size(); i++){
                PodcastDetail podcastDetail = podcastDetails.get(i);

                Date podcastDate = podcastDetail.getPubDate();

                String podcastDayString;
                if (podcastDate != null){
                    // Dates become day, abbreviated month and year in Spanish, lowercased.
                    // Podcasts published on the same day produce the same key and land in one
                    // group.
                    podcastDayString = headerFormat.format(podcastDate).toLowerCase(locale);
                }else{
                    podcastDayString = NO_DATE_KEY;
                }

                List<PodcastDetail> podcastDetailList = null;
                // A linear search over the groups built so far. Because the list is already sorted
                // by date, a matching group is always the most recently added one.
                for (Pair<String, List<PodcastDetail>> pair: res) {
                    if (pair.first.equalsIgnoreCase(podcastDayString)) {
                        podcastDetailList = pair.second;
                        break;
                    }
                }

                if (podcastDayString != null && !podcastDayString.equalsIgnoreCase("")){
                    if (podcastDetailList == null){
                        podcastDetailList = new ArrayList<>();
                        Pair<String, List<PodcastDetail>> newPair = new Pair<>(podcastDayString, podcastDetailList);
                        res.add(newPair);
                    }
                    podcastDetailList.add(podcastDetail);
                }

            }

        }

        return res;
    }

}
