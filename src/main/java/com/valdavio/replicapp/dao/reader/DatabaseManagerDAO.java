/*
 * Stores the user's playlist and one playlist cover picture in a local SQLite database. install
 * must be called with the Application before getInstance, because the lazily built singleton opens
 * the helper with the context held in mWeakContext. Each data method gets the writable database
 * from INSTANCE, runs one statement or query and logs any exception instead of throwing. The
 * shared connection is kept open, while cursors are closed in finally. The picture table is kept
 * to one row by deleting before each insert.
 */
package com.valdavio.replicapp.dao.reader;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.valdavio.replicapp.dao.ISingle;
import com.valdavio.replicapp.dao.model.database.PlaylistItem;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DatabaseManagerDAO extends SQLiteOpenHelper implements ISingle<DatabaseManagerDAO> {

    /**
     * Holds the application context weakly; the Application context lives as long as the process,
     * so it stays reachable once installed.
     */
    public static void install(Application application) {
        mWeakContext = new WeakReference<Context>(application.getApplicationContext());
    }

    private static DatabaseManagerDAO INSTANCE = null;
    /**
     * Synchronized on the class so two threads cannot build two helpers. If install has not run,
     * mWeakContext is null and the resulting exception is logged. null is returned, and the next
     * call tries again.
     */
    public static DatabaseManagerDAO getInstance() {
        synchronized (DatabaseManagerDAO.class) {
            if (INSTANCE == null) {
                try {
                    INSTANCE = new DatabaseManagerDAO(mWeakContext.get());
                } catch (Exception e) {
                	INSTANCE = null;
                    Log.e(TAG, "AppLinkDAO.getInstance() @ " + e.getMessage());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void initialize() {
    }

    /**
     * Set by install and read only when the singleton is first built.
     */
    protected static WeakReference<Context> mWeakContext = null;
    private static final String TAG 			= "DatabaseManagerDAO";

    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "replicapp";

    // Table Names
    private static final String TABLE_PLAYLIST 		= "Playlist";
    private static final String TABLE_PLAYLIST_PICTURE 		= "PlaylistPicture";

    // Common column names
    private static final String KEY_TYPE		= "type";

    // Common column names
    private static final String KEY_ITEM_ID		= "itemId";
    private static final String KEY_TITLE 		= "title";
    private static final String KEY_SUBTITLE	= "subtitle";
    private static final String KEY_DURATION	= "duration";
    private static final String KEY_PODCAST_URL	= "podcastUrl";
    private static final String KEY_IMAGE_URL	= "imageUrl";
    private static final String KEY_PICTURE		= "picture";
    private static final String KEY_PUBLISH_DATE		= "publishDate";

    /**
     * Private, so instances come only from getInstance.
     */
    private DatabaseManagerDAO(final Context _context)  {
        super(_context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not yet exist. It creates both tables at version 2,
     * publishDate included. INTEGER PRIMARY KEY makes itemId the rowid, so inserts that omit it
     * get the next id automatically.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //Create Table Playlist
        String CREATE_PLAYLIST_TABLE = "CREATE TABLE " + TABLE_PLAYLIST + "("
                + KEY_ITEM_ID + " INTEGER PRIMARY KEY,"
                + KEY_TYPE + " TEXT,"
                + KEY_TITLE + " TEXT,"
                + KEY_SUBTITLE + " TEXT,"
                + KEY_IMAGE_URL + " TEXT,"
                + KEY_PODCAST_URL + " TEXT,"
                + KEY_DURATION + " TEXT, " 
                + KEY_PUBLISH_DATE + " LONG)";

        db.execSQL(CREATE_PLAYLIST_TABLE);
        
        //Create Table Playlist Picture
        String CREATE_PLAYLIST_PICTURE_TABLE = "CREATE TABLE " + TABLE_PLAYLIST_PICTURE + "("
                + KEY_PICTURE + " BLOB)";

        db.execSQL(CREATE_PLAYLIST_PICTURE_TABLE);
    }

    /**
     * Runs when an existing database has an older version number; it adds the publishDate column
     * that fresh databases already get from onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	//Add Publish Date Category to Playlist
    	db.execSQL("ALTER TABLE " + TABLE_PLAYLIST + " ADD COLUMN " + KEY_PUBLISH_DATE+ " LONG");
    }
    
    /*
	 * PLAYLIST
	 */

    public void addPlaylistItem(final PlaylistItem _playlistItem) {

        String selectQuery = "";
        SQLiteDatabase db = null;
        // The publish date is stored as epoch milliseconds from getTime; a missing date is stored
        // as 0.
        long datePublish = 0;
        
        try {
            if (_playlistItem.getPubDate() != null) {
            	datePublish = _playlistItem.getPubDate().getTime();
            }
        	
        	
            //Insert Playlist (values bound as arguments)
            selectQuery += "INSERT INTO " + TABLE_PLAYLIST + " (" + KEY_TYPE + ", " + KEY_TITLE  + ", " + KEY_SUBTITLE + ", " + KEY_IMAGE_URL + ", " + KEY_PODCAST_URL + ", " + KEY_DURATION + ", " + KEY_PUBLISH_DATE + " ) VALUES ( ?, ?, ?, ?, ?, ?, ? )";
            // Values are bound to the ? placeholders. Double quotes in the title and subtitle are
            // still replaced by single quotes before storing. String.valueOf turns a null URL into
            // the text "null", while a null title or subtitle throws and is caught, so nothing is
            // inserted. itemId is left out so SQLite assigns it.
            Object[] args = new Object[] {
                    String.valueOf(_playlistItem.getType()),
                    _playlistItem.getTitle().replace("\"", "'"),
                    _playlistItem.getSubtitle().replace("\"", "'"),
                    String.valueOf(_playlistItem.getImageUrl()),
                    String.valueOf(_playlistItem.getPodcastUrl()),
                    _playlistItem.getDuration(),
                    datePublish };

            // INSTANCE is the same object as this whenever the DAO was obtained through
            // getInstance.
            db = INSTANCE.getWritableDatabase();
            db.execSQL(selectQuery, args);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if ( db != null && db.isOpen() )
                ;
        }
    }

    /**
     * Returns every playlist row as a PlaylistItem; an empty table gives an empty list, and on an
     * exception the items read so far are returned.
     */
    public ArrayList<PlaylistItem> getAllPlaylistItems() {

        ArrayList<PlaylistItem> playlistItems = new ArrayList<PlaylistItem>();
        String selectQuery = "";
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {

            //Select all Playlist Items
            selectQuery += "SELECT * FROM " + TABLE_PLAYLIST;

            db = INSTANCE.getWritableDatabase();

            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                //Moving each Playlist Item
                do {
                    // PlaylistItem's constructor reads the cursor's current row itself.
                    PlaylistItem playlistItem = new PlaylistItem(cursor);
                    playlistItems.add(playlistItem);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if ( db != null && db.isOpen() )
                ;

            if ( cursor != null && !cursor.isClosed() )
                cursor.close();
        }

        return playlistItems;
    }

    public void deletePlaylistItem(final PlaylistItem _playlistItem) {

        String selectQuery = "";
        SQLiteDatabase db = null;

        try {

            //Delete Playlist Item
            selectQuery += "DELETE FROM " + TABLE_PLAYLIST + " WHERE " + KEY_ITEM_ID + "=\"" + _playlistItem.getItemId() + "\"";

            db = INSTANCE.getWritableDatabase();

            db.execSQL(selectQuery);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (db != null && db.isOpen())
                ;
        }

    }
    
    /**
     * Empties the playlist table only; the stored picture is kept.
     */
    public void deleteAllPlaylistItems() {

        String selectQuery = "";
        SQLiteDatabase db = null;

        try {

            //Delete All Playlist Items
            selectQuery += "DELETE FROM " + TABLE_PLAYLIST;

            db = INSTANCE.getWritableDatabase();

            db.execSQL(selectQuery);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if ( db != null && db.isOpen() )
                ;
        }
    }
    
    /**
     * Replaces the stored picture: it deletes the old row, compresses the bitmap as JPEG at
     * quality 100 and inserts the bytes as a BLOB. If compressing or inserting fails after the
     * delete, including for a null bitmap, the old picture is already gone and getPlaylistPicture
     * returns null.
     */
    public void updatePlaylistPicture(final Bitmap _playlstPicture) {

        String selectQuery = "";
        SQLiteDatabase db = null;

        try {

        	deletePlaylistPicture();
        	
        	ByteArrayOutputStream blob = new ByteArrayOutputStream();
        	_playlstPicture.compress(Bitmap.CompressFormat.JPEG, 100, blob);
        	byte[] bitmapdata = blob.toByteArray();
            
            //Update Playlist Picture
            selectQuery += "INSERT INTO " + TABLE_PLAYLIST_PICTURE + " (" + KEY_PICTURE + ") VALUES (?)";

            db = INSTANCE.getWritableDatabase();

            db.execSQL(selectQuery, new Object[] {bitmapdata});

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if ( db != null && db.isOpen() )
                ;
        }
    }
    
    /**
     * Reads the first row's picture bytes and decodes them; no row, bytes that BitmapFactory
     * cannot decode, or any exception all give null.
     */
    public Bitmap getPlaylistPicture() {

        Bitmap playlistPicture = null;
        String selectQuery = "";  
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {

            //Select Playlist Picture
            selectQuery += "SELECT * FROM " + TABLE_PLAYLIST_PICTURE;

            db = INSTANCE.getWritableDatabase();

            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
        
                // Column 0 is the picture table's only column.
                byte[] bitmapdata = cursor.getBlob(0);
         
                playlistPicture = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
                
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (db != null && db.isOpen())
                ;

            if ( cursor != null && !cursor.isClosed() )
                cursor.close();
        }

        return playlistPicture;
    }
    
    /**
     * Removes every picture row; updatePlaylistPicture calls it before inserting the new one.
     */
    public void deletePlaylistPicture() {

        String selectQuery = "";  
        SQLiteDatabase db = null;

        try {

            //Delete Playlist Picture
            selectQuery += "DELETE FROM " + TABLE_PLAYLIST_PICTURE;
            
            db = INSTANCE.getWritableDatabase();

            db.execSQL(selectQuery);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if ( db != null && db.isOpen() )
                ;
        }

    }
   
}
