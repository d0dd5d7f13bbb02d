/*
 * Shows a week of programs as one scrolling list split into day sections, with a row of seven day
 * buttons and a sliding selector image above it. On first creation the fragment registers with
 * GridDAO, sets up the title and day buttons, and requests the grid. GridDAO then calls
 * onSuccessRequestFullGrid, which builds SectionComposerAdapter from GridDAO.getAllPrograms and
 * marks today's button. Each day button's tag holds BUTTON_TAG plus its distance in days from
 * today, and that distance is used directly as the adapter's section index. Tapping a button
 * scrolls the list to that section, and scrolling the list reports section changes back so the
 * selector follows; both paths share currentSection.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.grid.Program;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class GridSectionFragment extends GeneralFragment implements GridDAO.RequestGridListener {
	/**
	 * Stays null until the full grid arrives, so the day-button click handler checks it before
	 * scrolling the list.
	 */
	SectionComposerAdapter adapter;

	/**
	 * Looked up and given its pinned header only in configureProgramsList; the click handler
	 * reaches it only after adapter is set, which happens at the same time.
	 */
	AmazingListView programsListView;

	// We start with the first DayButton selected
	private int currentSection = 0;

	/**
	 * Base of the day-button tags: a button is tagged BUTTON_TAG plus the number of days from
	 * today to its weekday, so today's button is 1000 and the others run up to 1006.
	 */
	private final int BUTTON_TAG = 1000;

    Locale locale = new Locale("es", "ES");
    DateFormat programHourFormat = new SimpleDateFormat("HH:mm:ss", locale);
    DateFormat programHourReducedFormat = new SimpleDateFormat("HH:mm",locale);

    /**
     * Row to highlight as the current program, compared with flattened list positions in
     * getAmazingView; reread from GridDAO each time the list is rebuilt.
     */
    int currentProgramIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		generalView = inflater.inflate(R.layout.fragment_grid_section, container, false);
		return generalView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Setup and the first grid request only run when there is no saved state;
		// setRetainInstance below keeps this instance and its fields across activity re-creation.
		if(savedInstanceState == null) {
			// Pull-to-refresh is optional; when attached, a pull calls onRefreshStarted, which
			// requests the grid again.
			if (mPullToRefreshAttacher != null) {
				mPullToRefreshAttacher.addRefreshableView(generalView.findViewById(R.id.programList),this);
			}			


			configureListeners();
			configureView();
			requestGrid();
		}

		setRetainInstance(true);

	}

	@Override
	public void onResume() {
		super.onResume();

		HomePageActivity parentActivity = (HomePageActivity)getActivity();
		// The ad and the analytics call run only while showAds is set, and the flag is cleared
		// right away, so returning to this screen does not repeat them until showAds is set again.
		if(parentActivity != null && showAds) {
			String adTag =  AdsDAO.getInstance().getAdTag("adProgramacion");
			parentActivity.launchAdserver(adTag, true);
			showAds = false;	
			callToOmniture(parentActivity);	
		}
		
	}

	@Override
	public void configureActionBarButtons() {
		int topSectionButtons = 5;
		((HomePageActivity)getActivity()).configureSectionButtons(topSectionButtons);
	}

	/**
	 * Reports the screen to Omniture with the station's title, or an empty title when there is no
	 * stationItem, plus the grid-day property and fixed values for the other variables.
	 */
	private void callToOmniture(HomePageActivity parentActivity) {
		String sectionTitle = "";
		if(stationItem!=null){
			sectionTitle = stationItem.getTitle();					 
		}		
		String eVar16 = null;
		String eVar15 = null;
		String eVar17 = OmnitureDAO.getOmnitureType();
		String eVar18 = OmnitureDAO.getProperty("omniture_grid_day");
		String eVar22 = null;
		String eVar21 = "anonimo";
		OmnitureDAO.sendStaticsWithScreen(sectionTitle, eVar16, eVar15, eVar17, eVar18, eVar22, eVar21);
	}

	@Override
	public View getViewToAdjustBanner() {
		return generalView.findViewById(R.id.programList);
	}

	@Override
	public void removeListeners() {
		GridDAO.getInstance().removeListener(this);
	}

	private void configureListeners() {
		GridDAO.getInstance().addListener(this);
	}

	private void configureView() {
		configureSectionTitle();
		configureDaysButtonGrid();
	}

	private void configureSectionTitle() {
		// Sets the header on the UI thread; a title from remote config wins, otherwise the
		// grid_title argument is used, so the fragment needs arguments whenever remote config has
		// no title.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TextView sectionTitle = (TextView) generalView
						.findViewById(R.id.sectionTitle);

				FontUtils.setCustomfont(mContext, sectionTitle,
						"RobotoLight");
				String headerTitle = RemoteConfigDAO.getInstance().getTitleForSelectedSection();
				if(headerTitle != null){
					sectionTitle.setText(headerTitle);
				}else{
					sectionTitle.setText(getArguments().getString("grid_title"));
				}

			}
		});
	}

	/**
	 * Labels the buttons Monday to Sunday and tags each with its offset from today. Example: on a
	 * Wednesday currentDay becomes 2, so Monday gets (7-2+0)%7 = 5, Wednesday gets 0 and Sunday
	 * gets (7-2+6)%7 = 4; each tag counts days forward to the next such weekday.
	 */
	private void configureDaysButtonGrid() {
		// Day index relative to today (Monday = 0), so today's button gets BUTTON_TAG
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// DAY_OF_WEEK minus one gives Sunday 0 and Monday 1; adding 6 modulo 7 shifts it so Monday
		// is 0 and Sunday is 6, matching the button order below.
		currentDay = (currentDay + 6) % 7;
		Button b1 = (Button)generalView.findViewById(R.id.dayButton1);
		int tag1 = (7 - currentDay + 0) % 7;
		configureDayButton(b1, mContext.getString(R.string.gridDayMonday), tag1 + BUTTON_TAG);


		int tag2 = (7 - currentDay + 1) % 7;
		Button b2 = (Button)generalView.findViewById(R.id.dayButton2);
		configureDayButton(b2, mContext.getString(R.string.gridDayTuesday), tag2 + BUTTON_TAG);


		int tag3 = (7 - currentDay + 2) % 7;
		Button b3 = (Button)generalView.findViewById(R.id.dayButton3);
		configureDayButton(b3, mContext.getString(R.string.gridDayWednesday), tag3 + BUTTON_TAG);

		int tag4 = (7 - currentDay + 3) % 7;
		Button b4 = (Button)generalView.findViewById(R.id.dayButton4);
		configureDayButton(b4, mContext.getString(R.string.gridDayThursday), tag4 + BUTTON_TAG);

		int tag5 = (7 - currentDay + 4) % 7;
		Button b5 = (Button)generalView.findViewById(R.id.dayButton5);
		configureDayButton(b5, mContext.getString(R.string.gridDayFriday), tag5 + BUTTON_TAG);

		int tag6 = (7 - currentDay + 5) % 7;
		Button b6 = (Button)generalView.findViewById(R.id.dayButton6);
		configureDayButton(b6, mContext.getString(R.string.gridDaySaturday), tag6 + BUTTON_TAG);

		int tag7 = (7 - currentDay + 6) % 7;
		Button b7 = (Button)generalView.findViewById(R.id.dayButton7);
		configureDayButton(b7, mContext.getString(R.string.gridDaySunday), tag7 + BUTTON_TAG);

	}

	private void configureDayButton(Button button, String text, int buttonTag) {
		FontUtils.setCustomfont(mContext, button, "RobotoLight");

		String firstGeneralColor = RemoteConfigDAO.getInstance().getFirstTextColor();
		if(firstGeneralColor != null && !firstGeneralColor.equalsIgnoreCase("")) {
			button.setTextColor(Color.parseColor(firstGeneralColor));
		}
		button.setTextColor(getResources().getColor(R.color.black));

		button.setText(text);
		button.setTag(Integer.valueOf(buttonTag));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				int buttonCenterX = button.getLeft();
				// Tapping the day that is already selected does nothing, so the list is not
				// scrolled back to that day's start.
				if (!button.isSelected()) {
					// First desselect all other buttons.
					Button dayButton = (Button)generalView.findViewById(R.id.dayButton1);
					dayButton.setSelected(false);

					dayButton = (Button)generalView.findViewById(R.id.dayButton2);
					dayButton.setSelected(false);

					dayButton = (Button)generalView.findViewById(R.id.dayButton3);
					dayButton.setSelected(false);

					dayButton = (Button)generalView.findViewById(R.id.dayButton4);
					dayButton.setSelected(false);

					dayButton = (Button)generalView.findViewById(R.id.dayButton5);
					dayButton.setSelected(false);

					dayButton = (Button)generalView.findViewById(R.id.dayButton6);
					dayButton.setSelected(false);

					dayButton = (Button)generalView.findViewById(R.id.dayButton7);
					dayButton.setSelected(false);

					// And select the pressed one.

					int positionSelected = ((Integer) button.getTag())
							.intValue() - BUTTON_TAG;					
					// The tag offset is the section index: the code relies on section i of the
					// adapter being today plus i days, the same order updateButtonColours uses
					// when it walks the calendar forward.
					if(adapter!=null) {
						programsListView.setSelection(adapter.getPositionForSection(positionSelected));
					}

					// The selector animation marks the new button selected only when it ends;
					// currentSection is stored last so later sectionChanged calls compare against
					// the day just chosen.
					moveDaySelectorToSelectedDay(positionSelected);
					
					currentSection = positionSelected;					
				}
			}
		});
	}



	/**
	 * Runs after every full grid response: today's button is marked once layout is done,
	 * currentProgramIndex is refreshed, and a new adapter takes a fresh snapshot of GridDAO's
	 * programs.
	 */
	private void configureProgramsList() {
		selectCurrentDayButton();
		selectCurrentProgram();
		currentProgramIndex = GridDAO.getInstance().getCurrentProgramIndex();
		programsListView = (AmazingListView) generalView.findViewById(R.id.programList);
		programsListView.setPinnedHeaderView(LayoutInflater.from(this.getActivity()).inflate(
				R.layout.programs_grid_cell_header, programsListView, false));
		programsListView.setAdapter(adapter = new SectionComposerAdapter());
		programsListView.setDivider(null); 

	}

	/**
	 * Button positions are only known after layout, so the work waits for a global layout pass;
	 * the selector is shifted by the window-x difference between itself and today's button, then
	 * shown.
	 */
	private void selectCurrentDayButton() {
		final View currentView = getView();
		if (currentView != null) {
			currentView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// We need to select and place the day selector in
							// the current day.
							final Button selectedButton = (Button) generalView
									.findViewWithTag(Integer.valueOf(BUTTON_TAG));
							// findViewWithTag compares tags with equals, so the Integer stored in
							// configureDayButton matches this boxed value.
							selectedButton.setSelected(true);

							int[] locationSelector = new int[2];
							final ImageView selectorView = (ImageView) generalView
									.findViewById(R.id.selectedDayImage);
							selectorView.getLocationInWindow(locationSelector);

							int[] locationDay = new int[2];
							selectedButton
							.getLocationInWindow(locationDay);

							int xOffset = locationDay[0]
									- locationSelector[0];
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectorView
									.getLayoutParams();
							// Adding the offset to the current margin lines the selector's left
							// edge up with the button's left edge. Example: selector at x=20 and
							// button at x=200 gives xOffset 180.
							layoutParams.leftMargin += xOffset;

							selectorView.setLayoutParams(layoutParams);

							selectorView.setVisibility(View.VISIBLE);

							// As we will modify the layout of the button,
							// we don't want to repeat the listener.
							currentView
							.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);

							updateButtonColours(selectedButton);
						}
					});
		}
	}

	/**
	 * Resets all seven buttons to black, makes the selected one white, then greys out and disables
	 * days with no programs.
	 */
	void updateButtonColours(Button selectedButton) {
		Button dayButton = (Button) generalView.findViewById(R.id.dayButton1);
		dayButton.setTextColor(getResources().getColor(R.color.black));

		dayButton = (Button) generalView.findViewById(R.id.dayButton2);
		dayButton.setTextColor(getResources().getColor(R.color.black));

		dayButton = (Button) generalView.findViewById(R.id.dayButton3);
		dayButton.setTextColor(getResources().getColor(R.color.black));

		dayButton = (Button) generalView.findViewById(R.id.dayButton4);
		dayButton.setTextColor(getResources().getColor(R.color.black));

		dayButton = (Button) generalView.findViewById(R.id.dayButton5);
		dayButton.setTextColor(getResources().getColor(R.color.black));

		dayButton = (Button) generalView.findViewById(R.id.dayButton6);
		dayButton.setTextColor(getResources().getColor(R.color.black));

		dayButton = (Button) generalView.findViewById(R.id.dayButton7);
		dayButton.setTextColor(getResources().getColor(R.color.black));

		selectedButton.setTextColor(getResources().getColor(R.color.white));
		
		List<Pair<String, List<Program>>> all = GridDAO.getInstance().getAllPrograms();

		Calendar c = Calendar.getInstance();
		if(all != null) {
			// Disable the days that have no programs
			for (int i=0;i<7;i++) {        	
				Button b = (Button)generalView.findViewWithTag(i+BUTTON_TAG);
				boolean isNextPrograms = GridDAO.getInstance().existsProgramListForDate(c.getTime(), all);
				if (isNextPrograms) {
					b.setEnabled(true);
				} else {
					b.setTextColor(getResources().getColor(R.color.section_menu_separator));
					b.setEnabled(false);
				}
				c.add(Calendar.DATE, 1);
			}
		}
		
	}

	
	void selectCurrentProgram() {
	}

	/**
	 * Animates the selector from its current place to the button for the given day offset over 300
	 * ms. A TranslateAnimation only moves the drawing, so onAnimationEnd adds the same offset to
	 * leftMargin to make the move stick; button colours change at once rather than at the end.
	 */
	private void moveDaySelectorToSelectedDay(final int positionSelected) {
		
		final ImageView selectorView = (ImageView) generalView.findViewById(R.id.selectedDayImage);
		if(selectorView!=null){
			int[] locationSelector = new int[2];			
			selectorView.getLocationInWindow(locationSelector);
			int[] locationDay = new int[2];
			final Button buttonSelected = (Button) generalView.findViewWithTag(Integer.valueOf(BUTTON_TAG + positionSelected));
			// No button with this tag, such as a section index outside 0 to 6 coming from
			// sectionChanged, means no animation and no colour change.
			if(buttonSelected!=null){
				buttonSelected.getLocationInWindow(locationDay);	
				final int xOffset = locationDay[0] - locationSelector[0];

				TranslateAnimation animation = new TranslateAnimation(0, xOffset, 0, 0);
				animation.setDuration(300);
				animation.setFillEnabled(true);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// The new day shows as selected only once the selector has arrived.
						buttonSelected.setSelected(true);
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectorView.getLayoutParams();
						layoutParams.leftMargin += xOffset;
						selectorView.setLayoutParams(layoutParams);
					}
				});
				selectorView.startAnimation(animation);
				updateButtonColours(buttonSelected);
			}
		}				
				
		
	}

	@Override
	public void onRefreshStarted(View view) {
		requestGrid();
	}

	/**
	 * Shows the loading view and asks GridDAO for data; the outcome comes back through the
	 * RequestGridListener callbacks below.
	 */
	public void requestGrid() {
		showLoadingView();
		GridDAO.getInstance().requestGrid();		
	}

	@Override
	public void onSuccessRequestGrid() {

	}

	@Override
	public void onSuccessRequestFullGrid() {
		// Rebuilds the list and day-button states with the fresh data before the loading view is
		// hidden.
		configureProgramsList();
		hideLoadingView();

	}

	@Override
	public void onFailureRequestGrid() {		
		showErrorView(R.drawable.error02, R.string.error_grid);
		hideLoadingView();

	}

	/**
	 * Flattens a list of (section title, programs) pairs into one position space: sections follow
	 * each other in order, so section i starts after all rows of sections 0 to i-1. Every lookup
	 * walks the sections from the start.
	 */
	class SectionComposerAdapter extends AmazingAdapter {

		/**
		 * Snapshot taken when the adapter is built, so a refresh only shows through a new adapter;
		 * every method calls all.size(), so this must not be null.
		 */
		List<Pair<String, List<Program>>> all = GridDAO.getInstance().getAllPrograms();

		@Override
		public int getCount() {
			int res = 0;
			for (int i = 0; i < all.size(); i++) {
				res += all.get(i).second.size();
			}
			return res;
		}

		@Override
		public Program getItem(int position) {
			// Example: section sizes 3 and 2 give 5 rows; position 4 lies in the range 3 to 4, so
			// the second section's item at index 1 is returned. Positions past the end return
			// null.
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return all.get(i).second.get(position - c);
				}

				c += all.get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {

		}

		@Override
		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {
			if (displaySectionHeader) {
				view.findViewById(R.id.header).setVisibility(View.VISIBLE);
				TextView txt = (TextView) view.findViewById(R.id.header);
				txt.setText(getSections()[getSectionForPosition(position)]);

				FontUtils.setCustomfont(mContext, txt, "RobotoRegular");

			} else {
				view.findViewById(R.id.header).setVisibility(View.GONE);
			}

		}

		@Override
		protected void sectionChanged(int section) {
			
			// Called by the list as the visible section changes; only a real change deselects the
			// old day's button and slides the selector, which selects the new button when its
			// animation ends.
			if(currentSection!=section){

				Button dayButton = (Button) generalView.findViewWithTag(Integer.valueOf(BUTTON_TAG + currentSection));
				dayButton.setSelected(false);

				moveDaySelectorToSelectedDay(section);	
				
				currentSection = section;
			}
		}

		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Rows are reused, so every visibility below is set on both branches to clear what the
			// previous program left behind.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.programs_grid_cell, null);

			final Program program = getItem(position);	

			// Tapping a row opens the podcasts screen for that program only when remote config
			// reports the podcasts index as available.
			convertView.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View button) {
					RemoteConfigDAO configDAO = RemoteConfigDAO.getInstance();
					if(configDAO.isPodcastsIndexAvailable()){
						HomePageActivity activity = (HomePageActivity)getActivity();
						activity.loadPodcastsScreen(program);
					}
				}
			});

			TextView programHour = (TextView)convertView.findViewById(R.id.programHour);
			FontUtils.setCustomfont(getActivity(), programHour, "RobotoLight");

			RecyclingImageView programImage = (RecyclingImageView)convertView.findViewById(R.id.programImage);
			String currentUrlPicture = program.getPhoto();
			ImageDAO.getInstance().loadSmallImage(currentUrlPicture, programImage, R.drawable.programacion_loading);

			TextView programTitle = (TextView)convertView.findViewById(R.id.programTitle);
			FontUtils.setCustomfont(getActivity(), programTitle, "RobotoBold");

			TextView programDescription = (TextView)convertView.findViewById(R.id.programDescription);     
			FontUtils.setCustomfont(getActivity(), programDescription, "RobotoLight");

			String secondGeneralColor = RemoteConfigDAO.getInstance().getSecondTextColor();
			// Without a remote colour the title and description keep whatever colour the row
			// layout or the reused row already has.
			if(secondGeneralColor != null && !secondGeneralColor.equalsIgnoreCase("")) {
				programTitle.setTextColor(Color.parseColor(secondGeneralColor));
				programDescription.setTextColor(Color.parseColor(secondGeneralColor));
			}

			View headerView = convertView.findViewById(R.id.headerView);

			if(isFirstSectionItem(position)){
				headerView.setVisibility(View.VISIBLE);
			}else{
				headerView.setVisibility(View.GONE);
			}

			ImageView programSeparator = (ImageView)convertView.findViewById(R.id.programSeparator);
			// The separator is hidden after the last row of a day and around the highlighted row:
			// on the current program and on the row just above it.
			if(isLastSectionItem(position) || position == currentProgramIndex || position + 1 == currentProgramIndex){
				programSeparator.setVisibility(View.GONE);
			}else{
				programSeparator.setVisibility(View.VISIBLE);
			}
			
			if (position == currentProgramIndex) {
				( (ImageView) convertView.findViewById(R.id.leftSelectedBackground)).setVisibility(View.VISIBLE);
				( (ImageView) convertView.findViewById(R.id.rightSelectedBackground)).setVisibility(View.VISIBLE);
			}
			else {
				( (ImageView) convertView.findViewById(R.id.leftSelectedBackground)).setVisibility(View.INVISIBLE);
				( (ImageView) convertView.findViewById(R.id.rightSelectedBackground)).setVisibility(View.INVISIBLE);
			}

			programHour.setText(program.getReducedHour(program.getStart()));  
			programTitle.setText(program.getDescription()); 
			programDescription.setText(program.getHost()); 


			return convertView;
		}	


@Override
public void configurePinnedHeader(View header, int position, int alpha) {


	// The pinned header shows the title of the section that contains the given position, and its
	// top separator is painted white.
	TextView txt = (TextView) header.findViewById(R.id.header);
	txt.setText(getSections()[getSectionForPosition(position)]);

	FontUtils.setCustomfont(mContext, txt, "RobotoRegular");


	View topSeparator = header.findViewById(R.id.topSeparator);
	topSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.white));		
}

/**
 * Clamps the section into range, then returns the number of rows before it. Example: sizes 3 and
 * 2, section 1 gives 3 and section 5 is clamped to 1. With no sections the clamp yields -1, the
 * loop does not run and 0 is returned.
 */
@Override
public int getPositionForSection(int section) {
	if (section < 0)
		section = 0;
	if (section >= all.size())
		section = all.size() - 1;
	int c = 0;
	for (int i = 0; i < all.size(); i++) {
		if (section == i) {
			return c;
		}
		c += all.get(i).second.size();
	}
	return 0;
}

/**
 * Returns -1 when the position is past the last row.
 */
@Override
public int getSectionForPosition(int position) {
	int c = 0;
	for (int i = 0; i < all.size(); i++) {
		if (position >= c && position < c + all.get(i).second.size()) {
			return i;
		}
		c += all.get(i).second.size();
	}
	return -1;
}

/**
 * Example: sizes 3 and 2 make positions 0 and 3 first items; c holds each section's start, and the
 * walk stops as soon as a start passes the position.
 */
public boolean isFirstSectionItem(int position){
	int c = 0;
	for (int i = 0; i < all.size(); i++) {
		if (position < c) {
			return false;
		}else if(position == c){
			return true;
		}
		c += all.get(i).second.size();
	}
	return false;	
}

/**
 * Example: sizes 3 and 2 make positions 2 and 4 last items; c holds each section's end, so c-1 is
 * its last row.
 */
public boolean isLastSectionItem(int position){
	int c = 0;
	for (int i = 0; i < all.size(); i++) {

		c += all.get(i).second.size();		

		if (position < c-1) {
			return false;
		}else if(position == c-1){
			return true;
		}				
	}
	return false;	
}

/**
 * Section titles in adapter order, used by both the inline and the pinned headers.
 */
@Override
public String[] getSections() {
	String[] res = new String[all.size()];
	for (int i = 0; i < all.size(); i++) {
		res[i] = all.get(i).first;
	}
	return res;
}
	}

}
