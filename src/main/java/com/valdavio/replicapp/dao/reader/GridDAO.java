/*
 * Singleton that builds a seven-day program schedule by fetching one day feed at a time through an
 * async reader whose callbacks come back to this object. requestGrid builds the day URLs into
 * feedsArray and loads the first one. Each success or failure callback removes the head URL and
 * loads the next, until none remain. The programs are then sorted and split into per-day grids,
 * and listeners are notified. feedsArray, programsGrids and allPrograms are shared state that is
 * cleared on every new request or station change, and the lookup methods scan allPrograms.
 */
package com.valdavio.replicapp.dao.reader;

import android.util.Log;
import android.util.Pair;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.dao.model.grid.Program;
import com.valdavio.replicapp.dao.model.grid.ProgramsGrid;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncProgramsGridReader;
import com.valdavio.replicapp.utils.CrashlyticsUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GridDAO extends AbsSingleBase<GridDAO> implements AsyncProgramsGridReader.AsyncProgramsGridReaderListener, RemoteConfigDAO.RequestChangeStationListener {
	private static final String TAG = "GridDAO";

	private static GridDAO	INSTANCE		= null;
	/**
	 * Number of daily feed URLs that populateFeedsArray builds. onSuccessfulExecute also compares
	 * against it, because feedsArray still holds all of them only when the first day's result
	 * arrives.
	 */
	private static int     MAX_GRID_DAYS  = 7;

	public interface RequestGridListener {
		void onSuccessRequestGrid();
		void onSuccessRequestFullGrid();
		void onFailureRequestGrid();
	}

	private AsyncProgramsGridReader asyncProgramsGridReader;
	private ArrayList<RequestGridListener> requestGridListeners = new ArrayList<RequestGridListener>();

	/**
	 * Queue of pending day URLs. Its head is the feed being fetched, and onFailureExecute reads
	 * the day from it.
	 */
	private volatile ArrayList<String> feedsArray;
	/**
	 * One grid per fetched day, in arrival order. Each grid is emptied on arrival and refilled by
	 * fillProgramsGrids.
	 */
	private volatile ArrayList<ProgramsGrid> programsGrids = new ArrayList<ProgramsGrid>();
	/**
	 * Pool of every parsed program across all days, moved out of each grid as it arrives.
	 */
	public volatile ArrayList<Program> allPrograms = new ArrayList<Program>();


	@Override
	public void initialize() {
		feedsArray = new ArrayList<String>();
	}

	private GridDAO() {
		initialize();
	}

	/**
	 * Lazy creation under the class lock. If the constructor throws, null is returned and the next
	 * call tries again.
	 */
	public static GridDAO getInstance() {
		synchronized (GridDAO.class) {
			if (INSTANCE == null) {
				try {
					INSTANCE = new GridDAO();
				} catch (Exception e) {
					INSTANCE = null;
					Log.e(TAG, "GridDAO.getInstance() @ " + e.getMessage());
				}
			}
		}

		return GridDAO.INSTANCE;
	}

	private void init() {
		RemoteConfigDAO.getInstance().addChangeStationListener(this);
		requestGrid();
	}

	public void addListener(RequestGridListener listener) {
		if ( requestGridListeners != null ) {
			requestGridListeners.add(listener);
		}
	}

	public void removeListener(RequestGridListener listener) {
		if ( requestGridListeners != null && requestGridListeners.contains(listener) ) {
			requestGridListeners.remove(listener);
		}
	}

	/**
	 * The in-flight reader is cancelled before the shared lists are cleared. Only the head URL is
	 * loaded here; the other days are chained from onSuccessfulExecute. With no service URL,
	 * feedsArray stays empty and nothing is loaded.
	 */
	public void requestGrid() {
		cancelPreviousRequests();
		programsGrids.clear();
		allPrograms.clear();
		populateFeedsArray();
		if ( feedsArray != null && feedsArray.size() > 0 ) {
			String feedUrl = feedsArray.get(0);
			this.loadProgramsGrid(feedUrl);
		}
	}

	public void resetGrid() {
		programsGrids.clear();
		allPrograms.clear();
	}

	/**
	 * A new reader is made per feed and replaces the previous reference, so cancelPreviousRequests
	 * can only reach the latest one.
	 */
	public void loadProgramsGrid(String feedUrl) {
		asyncProgramsGridReader = new AsyncProgramsGridReader(this, mWeakContext.get());
		asyncProgramsGridReader.execute(feedUrl);
	}

	public void cancelPreviousRequests() {
		if ( asyncProgramsGridReader != null ) {
			asyncProgramsGridReader.cancel(true);
		}
	}

	@Override
	public void onSuccessfulExecute(ProgramsGrid programsGrid) {
		if ( programsGrid != null ) {
			// Programs go to the shared pool and the grid keeps only its date. fillProgramsGrids
			// puts them back per day.
			allPrograms.addAll(programsGrid.getPrograms());
			programsGrid.getPrograms().clear();
			programsGrids.add(programsGrid);
			if ( feedsArray == null ) {
				onFailureExecute();
			} else {
				// True only before the first removal, so onSuccessRequestGrid fires once, right
				// after the first day's feed, letting listeners show partial data.
				if ( feedsArray.size() == MAX_GRID_DAYS ) {
					for ( int i = 0; i < requestGridListeners.size(); i++ ) {
						requestGridListeners.get(i).onSuccessRequestGrid();
					}
				}

				if ( feedsArray.size() > 0 ) {
					feedsArray.remove(0);
				}

				System.out.println("*** Remaining:" + feedsArray.size());

				// All days are fetched. The full grid is reported only if at least one day
				// received programs after redistribution; otherwise listeners get
				// onFailureRequestGrid.
				if ( feedsArray.size() == 0 ) {
					fillProgramsGrids();
					if ( requestGridListeners != null ) {
						boolean gridAvailable = false;
						for ( ProgramsGrid programsGridAux : programsGrids ) {
							if ( programsGridAux.getPrograms().size() > 0 ) {
								gridAvailable = true;
								break;
							}
						}
						System.out.println("*** " + "onSuccessfulExecuteReadGrid");
						for ( int i = 0; i < requestGridListeners.size(); i++ ) {
							if ( gridAvailable ) {
								requestGridListeners.get(i).onSuccessRequestFullGrid();
							} else {
								requestGridListeners.get(i).onFailureRequestGrid();
							}
						}
					}
				} else {
					// Chains the next day, so feeds are fetched strictly one after another.
					this.loadProgramsGrid(feedsArray.get(0));
				}
			}
		} else {
			onFailureExecute();
		}
	}

	/**
	 * Substitutes an empty grid for a failed day so the chain continues through
	 * onSuccessfulExecute. The date is the text between the last '_' and the 4-character ".xml"
	 * suffix, read as yyyyMMdd and stored as dd/MM/yyyy. If it does not parse, the grid has no
	 * date string.
	 */
	@Override
	public void onFailureExecute() {
		System.out.println("*** " + "onFailureExecuteReadGrid");
		ProgramsGrid programsGrid = new ProgramsGrid();
		SimpleDateFormat feedDateFormat = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat programDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		if ( feedsArray != null && feedsArray.size() > 0 ) {
			String feedDayURL = feedsArray.get(0);
			int i = feedDayURL.lastIndexOf('_');
			String feedDay = feedDayURL.substring(i+1, feedDayURL.length()-4);
			try {
				Date feedDate = feedDateFormat.parse(feedDay);
				String formattedDay = programDateFormat.format(feedDate);
				programsGrid.setDateString(formattedDay);
				CrashlyticsUtils.reportScreenError(mWeakContext.get(), feedDayURL, "programacion_portada");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		onSuccessfulExecute(programsGrid);
	}

	/**
	 * Sends both onSuccessRequestGrid and onFailureRequestGrid to each listener, in that order.
	 */
	private void requestGridDidFinishWithError() {
		if ( requestGridListeners != null ) {
			System.out.println("*** " + "onSuccessfulExecuteReadGrid");
			for ( int i = 0; i < requestGridListeners.size(); i++ ) {
				requestGridListeners.get(i).onSuccessRequestGrid();
				requestGridListeners.get(i).onFailureRequestGrid();
			}
		}
	}



	private void populateFeedsArray() {
		programsGrids.clear();
		allPrograms.clear();
		feedsArray.clear();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		Date currentDate = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);

		String serviceUrl = RemoteConfigDAO.getInstance().getServiceUrlForSection("2");
		if ( serviceUrl == null ) {
			requestGridDidFinishWithError();
			CrashlyticsUtils.reportScreenError(mWeakContext.get(), "", "programacion_portada");
		} else {
			// Example: a service URL ending "/grid_YYYYMMDD.xml" becomes "/grid", and each day
			// appends "_" plus yyyyMMdd plus ".xml", lowercased. The replace is case-sensitive.
			String gridsWS = serviceUrl.replace("_YYYYMMDD.xml", "");
			// Starts at today and steps one calendar day per URL.
			for ( int i = 0; i < MAX_GRID_DAYS; i++ ) {
				currentDate = cal.getTime();
				String feedDayURL = gridsWS + "_" + dateFormat.format(currentDate) + ".xml";
				feedsArray.add(feedDayURL.toLowerCase());
				cal.add(Calendar.DATE, 1);
			}
		}
	}

	/**
	 * Returns the index, in the first grid, of the first program whose end is after now. Example:
	 * with ends at 08:00, 10:00 and 12:00 and the time 09:30, the result is 1.
	 */
	public int getCurrentProgramIndex() {
		int currentProgramIndex = 0;
		if ( programsGrids == null || programsGrids.size() == 0 ) {
			return currentProgramIndex;
		}
		Date currentDate = new Date();
		ProgramsGrid programsGrid = programsGrids.get(0);
		for ( Program prog : programsGrid.getPrograms() ) {
			if ( prog.getEnd().after(currentDate) ) {
				return currentProgramIndex;
			}
			currentProgramIndex ++;
		}

		// No program still on air today: fall back to the first one
		return 0;
	}

	public NowPlayingTrack nowPlayingShow() {
		if ( allPrograms == null || allPrograms.size() == 0 ) {
			return null;
		}
		return getShowForDate(new Date());
	}

	/**
	 * Picks the first program in allPrograms whose start is strictly before and end strictly after
	 * the date. A date exactly on a boundary between two programs therefore matches neither.
	 */
	public NowPlayingTrack getShowForDate(Date initialDate) {
		NowPlayingTrack nowPlayingTrack = null;
		if ( allPrograms == null || allPrograms.size() == 0 ) {
			return null;
		}

		for ( Program p : allPrograms ) {
			if ( initialDate != null && initialDate.after(p.getStart()) && initialDate.before(p.getEnd()) ) {
				nowPlayingTrack = new NowPlayingTrack();
				nowPlayingTrack.setCueTitle(p.getDescription());
				// The host is shown as the album only when it differs from the title, ignoring
				// case.
				if ( !p.getHost().equalsIgnoreCase(p.getDescription()) ) {
					nowPlayingTrack.setTrackAlbumName(p.getHost());
				}
				nowPlayingTrack.setCueTimeStart(p.getStart());
				nowPlayingTrack.setCueTimeEnd(p.getEnd());

				Calendar startCal = Calendar.getInstance();
				startCal.setTime(p.getStart());
				String startHour 	= String.format("%02d", startCal.get(Calendar.HOUR_OF_DAY));
				String startMinutes = String.format("%02d", startCal.get(Calendar.MINUTE));
				Calendar endCal = Calendar.getInstance();
				endCal.setTime(p.getEnd());
				String endHour 		= String.format("%02d", endCal.get(Calendar.HOUR_OF_DAY));
				String endMinutes 	= String.format("%02d", endCal.get(Calendar.MINUTE));
				// Example: a program from 9:05 to 10:00 gives "De 09:05 a 10:00".
				nowPlayingTrack.setTrackArtistName("De " + startHour + ":" + startMinutes + " a " + endHour + ":" + endMinutes);
				nowPlayingTrack.setTrackCoverUrl(p.getPhoto());
				nowPlayingTrack.setTrackId(p.getIdentifier());
				break;
			}
		}

		return nowPlayingTrack;
	}

	public Program nowPlayingProgram() {
		Program currentProgram = null;
		if ( allPrograms == null || allPrograms.size() == 0 ) {
			return null;
		}

		currentProgram = getProgramForDate(new Date());

		return currentProgram;
	}

	/**
	 * Uses the same strict start and end test as getShowForDate but returns the Program itself.
	 */
	public Program getProgramForDate(Date initialDate) {
		Program currentProgram = null;
		try {
			if ( allPrograms == null || allPrograms.size() == 0 ) {
				return null;
			}

			for ( Program p : allPrograms ) {
				if ( initialDate.after(p.getStart()) && initialDate.before(p.getEnd()) ) {
					currentProgram = p;
					break;
				}
			}
		} catch ( ConcurrentModificationException e ) {
			// The list is being refilled; report no program
		}

		return currentProgram;
	}

	/**
	 * A station change discards everything and restarts the whole seven-day load.
	 */
	@Override
	public void onSuccessChangeStation() {
		cancelPreviousRequests();
		programsGrids.clear();
		allPrograms.clear();
		feedsArray.clear();
		requestGrid();
	}

	@Override
	public void onFailureChangeStation() {
		;// NO - OP
	}

	/**
	 * Pairs each grid's day header with that grid's program list, in grid order. The Catalan
	 * locale is used when the app name matches. The header reformats the stored dd/MM/yyyy date
	 * with the resource pattern and uppercases it; an unparsable date leaves it empty.
	 */
	public List<Pair<String, List<Program>>> getAllPrograms() {
		List<Pair<String, List<Program>>> res = new ArrayList<Pair<String, List<Program>>>();

		Locale locale = new Locale("es", "ES");
		if ( "SER Catalunya".equals(mWeakContext.get().getString(R.string.app_name))) {
			locale = new Locale("ca", "ES");
		}
		SimpleDateFormat feedFormat = new SimpleDateFormat("dd/MM/yyyy", locale);
		String format = mWeakContext.get().getString(R.string.gridDayDateFormat);
		SimpleDateFormat programDateFormat = new SimpleDateFormat(format, locale);
		for ( int i=0; i<programsGrids.size(); i++ ) {
			ProgramsGrid programsGrid = programsGrids.get(i);
			String programDayHeader = "";
			try {
				Date programDate = feedFormat.parse(programsGrid.getDateString());
				programDayHeader = programDateFormat.format(programDate).toUpperCase(locale);
			} catch ( ParseException e ) {
				;// NO - OP
			}
			res.add(new Pair<String, List<Program>>(programDayHeader, programsGrid.getPrograms()));
		}

		return res;
	}

	/**
	 * Formats the date exactly as getAllPrograms builds its headers and compares it ignoring case,
	 * so two dates match whenever the resource pattern renders them alike.
	 */
	public boolean existsProgramListForDate(Date programDate, List<Pair<String, List<Program>>> list) {
		Locale locale = new Locale("es", "ES");
		if ( "SER Catalunya".equals(mWeakContext.get().getString(R.string.app_name))) {
			locale = new Locale("ca", "ES");
		}
		String format = mWeakContext.get().getString(R.string.gridDayDateFormat);
		SimpleDateFormat programDateFormat = new SimpleDateFormat(format, locale);
		String programDayHeader = programDateFormat.format(programDate).toUpperCase(locale);

		boolean theSame = false;
		for ( Pair<String, List<Program>> program : list ) {
			if ( program.first.equalsIgnoreCase(programDayHeader) ) {
				theSame = true;
				break;
			}
		}

		return theSame;
	}

	private void fillProgramsGrids() {
		// Positions new Programs into their correspondant program days
		sortProgramGrids();

		// Local midnight of today, taken when filling runs, is the start of the first grid's
		// window.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND,0);

		// Grid k receives the programs starting in [today + k days, today + k + 1 days). This
		// relies on grids being in day order, which the sequential fetch from today gives.
		// Programs outside the window go to no grid.
		for ( ProgramsGrid programsGrid : programsGrids ) {
			Date currentDate = cal.getTime();
			cal.add(Calendar.DATE, 1);
			Date nextDate = cal.getTime();

			for ( Program program : allPrograms ) {
				if ( program != null && program.getStart() != null &&
						( program.getStart().after(currentDate) || program.getStart().compareTo(currentDate) == 0 ) && program.getStart().before(nextDate) ) {
					programsGrid.getPrograms().add(program);
				}
			}
		}
	}

	private void sortProgramGrids() {
		// Ascending by start time, so each day's list comes out ordered. A pair involving a null
		// entry compares as equal.
		Collections.sort(allPrograms, new Comparator<Program>() {
			@Override
			public int compare(Program o1, Program o2) {
				if ( o1 == null || o2 == null ) {
					return 0;
				}
				return o1.getStart().compareTo(o2.getStart());
			}
		});
	}

	/**
	 * True as soon as any grid exists, including an empty placeholder for a failed day.
	 */
	public boolean isGridAvailable() {
		boolean isGridAvailable = false;
		if ( programsGrids != null && programsGrids.size() > 0 ) {
			isGridAvailable = true;
		}

		return isGridAvailable;
	}
}
