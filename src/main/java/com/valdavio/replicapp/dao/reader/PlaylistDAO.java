/*
 * Keeps an in-memory copy of the stored playlist and passes every change on to the database
 * manager. Adding or removing an item writes to the database and then reloads the whole list,
 * while removeAllPlaylist and deletePlaylistItem edit the copy directly. Reordering changes the
 * copy at once and rewrites the stored rows shortly afterwards on the calling thread's looper. The
 * lookup methods scan the copy, so initialize or updatePlaylist must load it first.
 */
package com.valdavio.replicapp.dao.reader;

import android.os.Handler;
import android.util.Log;

import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.dao.model.channel.ChannelItem;
import com.valdavio.replicapp.dao.model.database.PlaylistItem;
import com.valdavio.replicapp.dao.model.podcast.PodcastDetail;

import java.util.ArrayList;

public class PlaylistDAO extends AbsSingleBase<PlaylistDAO>{

    private static PlaylistDAO 							INSTANCE = null;
    private static final String 						TAG = "PlaylistDAO";
    /**
     * Each reload replaces the whole list; volatile makes the new reference visible to other
     * threads.
     */
    private volatile ArrayList<PlaylistItem>			playlist;

    /**
     * Static method to get the instance of the singleton class
     * @return The singleton PlaylistDAO instance
     */
    public static PlaylistDAO getInstance(){
        synchronized(PlaylistDAO.class) {
            if (INSTANCE == null) {
                try {
                    INSTANCE = new PlaylistDAO();
                }catch (Exception e){
                    // If construction throws, the error is logged and null is returned, and the
                    // next call tries again.
                    INSTANCE = null;
                    Log.e(TAG, TAG + ".getInstance() @ " + e.getMessage());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Loads the stored playlist items from the database
     */
    @Override
    public void initialize() {
        playlist = DatabaseManagerDAO.getInstance().getAllPlaylistItems();
    }

    public void addItemToPlaylist (PlaylistItem playlistItem){
        DatabaseManagerDAO.getInstance().addPlaylistItem(playlistItem);
        // Reloading instead of appending keeps the copy in the order and form that the database
        // returns.
        updatePlaylist();
    }

    public void removeItemFromPlaylist (PlaylistItem playlistItem){
        DatabaseManagerDAO.getInstance().deletePlaylistItem(playlistItem);
        updatePlaylist();
    }

    public void removeAllPlaylist (){
        DatabaseManagerDAO.getInstance().deleteAllPlaylistItems();
        playlist.clear();
    }

    public void updatePlaylist(){
        playlist = DatabaseManagerDAO.getInstance().getAllPlaylistItems();
    }

    public boolean podcastIsOnPlaylist (PodcastDetail podcast){
        for (PlaylistItem playlistItem : playlist){
            if (playlistItem.getPodcastUrl().equalsIgnoreCase(podcast.getGuid())){
                return true;
            }
        }
        return false;
    }

    public boolean channelItemIsOnPlaylist (ChannelItem channelItem){
        for (PlaylistItem playlistItem : playlist){
            if (playlistItem.getPodcastUrl().equalsIgnoreCase(channelItem.getMediaUrl2())){
                return true;
            }
        }
        return false;
    }

    public void changePlaylistItemPosition (int initialPosition, int endPosition){
        // Example: moving from 0 to 2 in [A,B,C,D] removes A to give [B,C,D] and then inserts it
        // at 2 to give [B,C,A,D]; endPosition indexes the shortened list.
        PlaylistItem aux = playlist.get(initialPosition);
        playlist.remove(initialPosition);
        playlist.add(endPosition, aux);
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one.
        Handler handler = new Handler();
        // Rewrite the stored playlist in the new order
        Runnable r = new Runnable() {
            @Override
            public void run() {
                DatabaseManagerDAO.getInstance().deleteAllPlaylistItems();
                for (PlaylistItem playlistItem : playlist){
                    DatabaseManagerDAO.getInstance().addPlaylistItem(playlistItem);
                }
                // The rewritten rows have new item ids: reload them so later deletes find them.
                updatePlaylist();
            }
        };
        // The database rewrite runs about 10 ms later, after the copy has already been reordered.
        handler.postDelayed(r, 10);
    }

    public void deletePlaylistItem (int position){
        // Positions outside the list are ignored, and the copy is then trimmed in place rather
        // than reloaded.
        if (position >= 0 && position < playlist.size()){
            PlaylistItem playlistItem = playlist.get(position);
            DatabaseManagerDAO.getInstance().deletePlaylistItem(playlistItem);
            playlist.remove(position);
        }
    }

    public ArrayList<PlaylistItem> getPlaylist() {
        return playlist;
    }

}
