/*
 * Keeps one shared instance that starts network readers for a top chart, an artist's details and a
 * birthday song, and passes each reader's result to the listeners registered for that kind of
 * request. Each request first checks connectivity through Reachability; when offline, the matching
 * no-network callback runs at once and no reader starts. Chart results are stored in rankingArray,
 * which requestTopChart empties first and a non-empty result replaces, so getRankingArray, getItem
 * and isUpdating reflect the last good chart. Listeners must be added before a request to hear its
 * result.
 */
package com.valdavio.replicapp.dao.reader;

import android.content.Context;
import android.util.Log;

import com.valdavio.replicapp.dao.model.ranking.Artist;
import com.valdavio.replicapp.dao.model.ranking.RankingItem;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncBirthdayReader;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncRankingAuthorReader;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncRankingReader;
import com.valdavio.replicapp.utils.Reachability;

import java.util.ArrayList;
import java.util.Date;

/**
 * The class is its own listener for all three readers: each reader is created with this, so their
 * callbacks land in the overrides below.
 */
public class RankingDAO implements AsyncRankingReader.AsyncRankingReaderListener,
		AsyncRankingAuthorReader.AsyncRankingAuthorReaderListener, AsyncBirthdayReader.AsyncBirthdayReaderListener {

	/**
	 * Set by the first getInstance call and never reset.
	 */
	private static RankingDAO sInstance = null;
	private Context mContext = null;
	private ArrayList<RankingItem> rankingArray;
	private AsyncRankingReader asyncRankingReader;

	/**
	 * Only the first call stores ctx and creates the lists, so a later call with a different
	 * context still gets the instance bound to the first one. The lists are created only here,
	 * which is why the add and remove methods check for null.
	 */
	public static RankingDAO getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new RankingDAO();
			sInstance.mContext = ctx;
			sInstance.listeners = new ArrayList<>();
			sInstance.authorlisteners = new ArrayList<>();
			sInstance.birthdaylisteners = new ArrayList<>();
			sInstance.rankingArray = new ArrayList<RankingItem>();
		}

		return sInstance;
		}

		/* Listener */
		public interface RankingDAOListener {
		public void onSuccessReadRanking(ArrayList<RankingItem> rankingItems);

		public void onFailureReadRanking();

		public void onFailureNoNetworkNews();
		}

		private ArrayList<RankingDAOListener> listeners;

		/**
		 * There is no duplicate check, so adding the same listener twice makes it receive each
		 * callback twice, and one removeListener call removes only one of the entries.
		 */
		public void addListener(RankingDAOListener listener) {
		if (listeners != null)
			listeners.add(listener);
		}

		public void removeListener(RankingDAOListener listener) {

		if (listeners != null && sInstance.listeners.contains(listener))
			sInstance.listeners.remove(listener);
		}

	/* Author Listener */
	public interface RankingAuthorDAOListener {
		public void onSuccessReadAuthor(Artist artist);

		public void onFailureReadAuthor();

		public void onFailureNoNetworkAuthor();
	}

	/* Birthday Listener */
	public interface RankingBirthdayDAOListener {
		public void onSuccessReadBirthday(RankingItem rankingItem);

		public void onFailureReadBirthday();

		public void onFailureNoNetworkBirthday();
	}

	private ArrayList<RankingBirthdayDAOListener> birthdaylisteners;
	private ArrayList<RankingAuthorDAOListener> authorlisteners;

	public void addAuthorListener(RankingAuthorDAOListener listener) {
		if (authorlisteners != null)
			authorlisteners.add(listener);
	}

	public void removeAuthorListener(RankingAuthorDAOListener listener) {

		if (authorlisteners != null && sInstance.authorlisteners.contains(listener))
			sInstance.authorlisteners.remove(listener);
	}

	/**
	 * Clearing first keeps at most one birthday listener, so adding a second listener drops the
	 * first and only the latest caller hears the result.
	 */
	public void addBirthdayListener(RankingBirthdayDAOListener listener) {
		if (birthdaylisteners != null) {
			birthdaylisteners.clear();
			birthdaylisteners.add(listener);
		}
	}

	public void removeBirthdayListener(RankingBirthdayDAOListener listener) {
		if (birthdaylisteners != null && sInstance.birthdaylisteners.contains(listener))
			sInstance.birthdaylisteners.remove(listener);
	}

	/* Request Top Chart */
	public void requestTopChart() {
		// Emptying the list makes isUpdating return false until a non-empty result arrives. A
		// successful result is stored by reference, so this also empties the list object passed
		// earlier to onSuccessReadRanking.
		rankingArray.clear();

		Date nowDate = new Date();
		// When offline, no reader starts and asyncRankingReader keeps the previous task, which
		// cancelPreviousRequests can still cancel.
		if (Reachability.isOnline(mContext)) {
			// The field holds only the latest reader, so a reader from an earlier call that is
			// still running is no longer referenced and cancelPreviousRequests cannot reach it.
			asyncRankingReader = new AsyncRankingReader(this, mContext);
			asyncRankingReader.execute(nowDate);
		} else {
			for (int i = 0; i < listeners.size(); i++)
				listeners.get(i).onFailureNoNetworkNews();
		}
	}

	private AsyncBirthdayReader asyncBirthdayReader;

	public void getBirthdaySong(String feed, int year, int month, int dayofmonth) {
		// Results go only to the single birthday listener kept by addBirthdayListener.
		if (Reachability.isOnline(mContext)) {
			asyncBirthdayReader = new AsyncBirthdayReader(this, mContext);
			asyncBirthdayReader.execute(feed, year, month, dayofmonth);
		} else {
			/* No hay conexion */
			for (int i = 0; i < birthdaylisteners.size(); i++)
				birthdaylisteners.get(i).onFailureNoNetworkBirthday();
		}
	}

	private AsyncRankingAuthorReader asyncRankingAuthorReader;

	public void loadAuthor(String artistId) {
		if (Reachability.isOnline(mContext)) {
			asyncRankingAuthorReader = new AsyncRankingAuthorReader(this, mContext);
			asyncRankingAuthorReader.execute(artistId);
		} else {
			/* No hay conexion */
			for (int i = 0; i < authorlisteners.size(); i++)
				authorlisteners.get(i).onFailureNoNetworkAuthor();
		}
	}

	/**
	 * Only the most recent task of each kind is cancelled, and a field that was never set is
	 * skipped, so calling this before any request does nothing.
	 */
	public void cancelPreviousRequests() {
		if (asyncBirthdayReader != null)
			asyncBirthdayReader.cancel(true);
		if (asyncRankingAuthorReader != null)
			asyncRankingAuthorReader.cancel(true);
		if (asyncRankingReader != null)
			asyncRankingReader.cancel(true);
	}

	@Override
	public void onSuccessfulExecute(ArrayList<RankingItem> elements) {
		Log.d("RankingDAO", "*** RankingDAO->onSuccessfulExecute ***");

		if (listeners != null) {
			// A null or empty list counts as a failure: with 0 elements every listener gets
			// onFailureReadRanking and rankingArray stays as it was, which after requestTopChart
			// means empty.
			if (elements != null && elements.size() > 0) {
				// The reader's list is stored without copying, so later changes made through
				// either reference show in both.
				rankingArray = elements;
				for (int i = 0; i < listeners.size(); i++)
					listeners.get(i).onSuccessReadRanking(elements);
			} else
				for (int i = 0; i < listeners.size(); i++)
					listeners.get(i).onFailureReadRanking();
		}
	}

	@Override
	public void onFailureExecute() {
		Log.d("RankingDAO", "*** RankingDAO->onFailureExecute ***");

		// rankingArray is not touched, so after requestTopChart it stays empty and isUpdating
		// stays false.
		if (listeners != null)
			for (int i = 0; i < listeners.size(); i++)
				listeners.get(i).onFailureReadRanking();
	}

	@Override
	public void onSuccessfulRankingAuthorExecute(Artist artist) {
		Log.d("RankingDAO", "*** RankingDAO->onSuccessfulRankingAuthorExecute ***");

		if (authorlisteners != null) {
			// A null artist is reported as a read failure, the same outcome as the reader's own
			// failure callback.
			if (artist != null) {
				for (int i = 0; i < authorlisteners.size(); i++)
					authorlisteners.get(i).onSuccessReadAuthor(artist);
			} else {
				for (int i = 0; i < authorlisteners.size(); i++)
					authorlisteners.get(i).onFailureReadAuthor();
			}
		}
	}

	@Override
	public void onFailureRankingAuthorExecute() {
		Log.d("RankingDAO", "*** RankingDAO->onFailureRankingAuthorExecute ***");

		if (authorlisteners != null)
			for (int i = 0; i < authorlisteners.size(); i++)
				authorlisteners.get(i).onFailureReadAuthor();
	}

	@Override
	public void onBirthdaySuccessfulExecute(RankingItem rankingItem) {

		Log.d("RankingDAO", "*** RankingDAO->onBirthdaySuccessfulExecute ***");

		if (birthdaylisteners != null) {
			// A null item is reported as a read failure, matching onBirthdayFailureExecute.
			if (rankingItem != null) {
				for (int i = 0; i < birthdaylisteners.size(); i++)
					birthdaylisteners.get(i).onSuccessReadBirthday(rankingItem);
			} else {
				for (int i = 0; i < birthdaylisteners.size(); i++)
					birthdaylisteners.get(i).onFailureReadBirthday();
			}

		}
	}

	@Override
	public void onBirthdayFailureExecute() {
		if (birthdaylisteners != null) {
			for (int i = 0; i < birthdaylisteners.size(); i++)
				birthdaylisteners.get(i).onFailureReadBirthday();

		}
	}

	/**
	 * Returns true only when a stored chart has at least one item. For example, it is false right
	 * after requestTopChart and true after a success with 20 items.
	 */
	public boolean isUpdating() {
		if (rankingArray != null && rankingArray.size() > 0)
			return true;
		else
			return false;
	}

	public ArrayList<RankingItem> getRankingArray() {
		return rankingArray;
	}

	/**
	 * The position must be within 0 to size minus 1 of the stored chart, otherwise ArrayList.get
	 * throws IndexOutOfBoundsException. This applies to any position while the list is empty.
	 */
	public RankingItem getItem(int position) {
		return rankingArray.get(position);
	}

	/**
	 * Replaces the stored list outright, and passing null makes isUpdating return false.
	 */
	public void setRankingArray(ArrayList<RankingItem> newsArray) {
		this.rankingArray = newsArray;
	}
}
