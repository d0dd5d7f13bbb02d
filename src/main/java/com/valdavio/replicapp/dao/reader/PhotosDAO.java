/*
 * Holds one shared instance that fetches gallery lists and a single gallery's photos over the
 * network and reports the outcome to registered listeners. requestGalleries and
 * requestGalleryPhotos check connectivity and then start an async reader with this object as its
 * callback. The reader's success or failure callbacks fan out to the matching listener list.
 * Gallery lists are cached in galleries, which is cleared at each request and replaced on success;
 * photo lists go straight to listeners and are not kept.
 */
package com.valdavio.replicapp.dao.reader;

import android.content.Context;

import com.valdavio.replicapp.dao.model.picture.Gallery;
import com.valdavio.replicapp.dao.model.picture.PhotoItem;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncGalleriesReader;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncGalleryPhotosReader;
import com.valdavio.replicapp.utils.Reachability;

import java.util.ArrayList;

/**
 * Data Access Object class<br>
 * Class in charge of manage galleries data
 */
public class PhotosDAO implements AsyncGalleriesReader.AsyncGalleriesReaderListener, AsyncGalleryPhotosReader.AsyncGalleryPhotosReaderListener {

    private static PhotosDAO 					sInstance = null;
    /**
     * Set only by the first getInstance call, and contexts passed to later calls are ignored; it
     * is used for connectivity checks and to build the readers.
     */
    private Context								mContext = null;
    private ArrayList<RequestGalleriesListener> requestGalleriesListeners;
    private ArrayList<RequestGalleryPhotosListener> requestGalleryPhotosListeners;
    private AsyncGalleriesReader 				asyncGalleriesReader;
    private AsyncGalleryPhotosReader			asyncGalleryPhotosReader;
    /**
     * Cleared at the start of requestGalleries and replaced by the reader's list on success, so it
     * stays empty while a request runs and after one fails.
     */
    private ArrayList<Gallery>					galleries;

    /**
     * Static method to get the instance of the singleton class
     * @param ctx Context of the caller activity
     * @return The singleton PhotosDAO instance
     */
    public static PhotosDAO getInstance(Context ctx){
        if (sInstance == null){
            sInstance = new PhotosDAO();
            sInstance.mContext = ctx;
            sInstance.requestGalleriesListeners = new ArrayList<RequestGalleriesListener>();
            sInstance.requestGalleryPhotosListeners = new ArrayList<RequestGalleryPhotosListener>();
            sInstance.galleries = new ArrayList<Gallery>();
        }
        return sInstance;
    }

    /**
     * Replace the registered listeners with the given RequestGalleriesListener
     * @param listener RequestGalleriesListener
     */
    public void addRequestGalleriesListener(RequestGalleriesListener listener){
        if (requestGalleriesListeners != null){
            // Clearing first means only one galleries listener is registered at a time, and a
            // newer registration takes over all notifications.
            requestGalleriesListeners.clear();
            requestGalleriesListeners.add(listener);
        }
    }

    /**
     * Remove a RequestGalleriesListener from the list
     * @param listener RequestGalleriesListener
     */
    public void removeRequestGalleriesListener(RequestGalleriesListener listener){
        if (requestGalleriesListeners != null){
            // Removes only when the given listener is the registered one, so a late unregister
            // does not drop a listener registered after it.
            if (sInstance.requestGalleriesListeners.contains(listener)){
                sInstance.requestGalleriesListeners.remove(listener);
            }
        }
    }

    /**
     * Replace the registered listeners with the given RequestGalleryPhotosListener
     * @param listener RequestGalleryPhotosListener
     */
    public void addRequestGalleryPhotosListener(RequestGalleryPhotosListener listener){
        if (requestGalleryPhotosListeners != null){
            requestGalleryPhotosListeners.clear();
            requestGalleryPhotosListeners.add(listener);
        }
    }

    /**
     * Remove a RequestGalleryPhotosListener from the list
     * @param listener RequestGalleryPhotosListener
     */
    public void removeRequestGalleryPhotosListener(RequestGalleryPhotosListener listener){
        if (requestGalleryPhotosListeners != null){
            if (sInstance.requestGalleryPhotosListeners.contains(listener)){
                sInstance.requestGalleryPhotosListeners.remove(listener);
            }
        }
    }

    /**
     * Request main screen galleries from web server
     */
    public void requestGalleries(){
        // This is cleared before the connectivity check, so getGalleries returns an empty list
        // until a new result arrives, even when this request ends in failure.
        galleries.clear();
        if (Reachability.isOnline(mContext)){
            RemoteConfigDAO remoteConfigDAO = RemoteConfigDAO.getInstance();
            // The URL comes from the remote configuration by section key; the reader runs
            // asynchronously and reports through the two callbacks below.
            String url = remoteConfigDAO.getServiceUrlForSection("7");
            asyncGalleriesReader = new AsyncGalleriesReader(this, mContext);
            asyncGalleriesReader.execute(url);
        }else{
            // When offline, no reader is started and the listener gets onFailureRequestGalleries
            // before this method returns.
            for (int i=0; i<requestGalleriesListeners.size(); i++){
                requestGalleriesListeners.get(i).onFailureRequestGalleries();
            }
        }
    }

    @Override
    public void onSuccessfulExecuteGalleriesReader(ArrayList<Gallery> galleries) {
        if (galleries != null){
            // The cached reference is replaced rather than filled, so a list taken earlier from
            // getGalleries does not show the new galleries.
            this.galleries = galleries;
            if (requestGalleriesListeners != null){
                for (int i=0; i<requestGalleriesListeners.size(); i++){
                    requestGalleriesListeners.get(i).onSuccessRequestGalleries(galleries);
                }
            }
        }else{
            // A null result takes the same path as a reader failure.
            onFailureExecuteGalleriesReader();
        }
    }

    @Override
    public void onFailureExecuteGalleriesReader() {
        if (requestGalleriesListeners != null){
            for (int i=0; i<requestGalleriesListeners.size(); i++){
                requestGalleriesListeners.get(i).onFailureRequestGalleries();
            }
        }
    }

    /**
     * Request a specific gallery photos from web server
     * @param gallery A Gallery object request parameter
     */
    public void requestGalleryPhotos(Gallery gallery){
        // A null gallery or a gallery without an XML URL ends in onFailureRequestGalleryPhotos,
        // and the network is not checked.
        if (gallery != null && gallery.getUrlXml() != null){
            if (Reachability.isOnline(mContext)){
                asyncGalleryPhotosReader = new AsyncGalleryPhotosReader(this, mContext);
                asyncGalleryPhotosReader.execute(gallery.getUrlXml());
            }else {
                // Here, offline is reported through onFailureNoNetworkNews rather than the generic
                // failure callback.
                for (int i=0; i<requestGalleryPhotosListeners.size(); i++){
                    requestGalleryPhotosListeners.get(i).onFailureNoNetworkNews();
                }
            }
        }else{
            for (int i=0; i<requestGalleryPhotosListeners.size(); i++){
                requestGalleryPhotosListeners.get(i).onFailureRequestGalleryPhotos();
            }
        }
    }

    @Override
    public void onSuccessfulExecuteGalleryPhotosReader(ArrayList<PhotoItem> photoItems) {
        // Listeners receive the reader's list directly, since photo lists are not stored; a null
        // list goes down the failure path.
        if (photoItems != null){
            if (requestGalleryPhotosListeners != null){
                for (int i=0; i<requestGalleryPhotosListeners.size(); i++){
                    requestGalleryPhotosListeners.get(i).onSuccessRequestGalleryPhotos(photoItems);
                }
            }
        }else{
            onFailureExecuteGalleryPhotosReader();
        }
    }

    @Override
    public void onFailureExecuteGalleryPhotosReader() {
        if (requestGalleryPhotosListeners != null){
            for (int i=0; i<requestGalleryPhotosListeners.size(); i++){
                requestGalleryPhotosListeners.get(i).onFailureRequestGalleryPhotos();
            }
        }
    }

    /**
     * Each field holds only the most recently started reader of its kind, and that reader is asked
     * to cancel with interruption allowed.
     */
    public void cancelPreviousRequests(){
        if (asyncGalleriesReader != null){
            asyncGalleriesReader.cancel(true);
        }
        if (asyncGalleryPhotosReader != null){
            asyncGalleryPhotosReader.cancel(true);
        }
    }

    /**
     * Returns the live cached list, which is empty while a galleries request is pending.
     */
    public ArrayList<Gallery>	getGalleries() {
        return galleries;
    }

    public interface RequestGalleriesListener{
        void onSuccessRequestGalleries (ArrayList<Gallery> galleries);
        void onFailureRequestGalleries ();
        void onFailureNoNetworkNews ();
    }

    public interface RequestGalleryPhotosListener{
        void onSuccessRequestGalleryPhotos (ArrayList<PhotoItem> photoItems);
        void onFailureRequestGalleryPhotos ();
        void onFailureNoNetworkNews ();
    }

}
