/*
 * Shows the local radio stations in three tabs (by name, by region and by distance) and lets the
 * user pick one to play. A tab click slides a selector image under the chosen tab, sends an
 * analytics screen event and rebuilds the list. Name and distance use a flat ListView fed by
 * StationsListAdapter; region uses an AmazingListView with pinned section headers fed by
 * SectionComposerAdapter. Tapping a row shows the loading view and asks RemoteConfigDAO to change
 * the selected station, and the failure callback undoes that with an alert. Listeners are
 * registered in onActivityCreated on a fresh creation and removed through removeListeners, while
 * onResume rebuilds the list with the last chosen filter.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.settings.StationConfiguration;
import com.valdavio.replicapp.dao.model.settings.StationItem;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.utils.AlertManager;
import com.valdavio.replicapp.utils.DialogUtils;
import com.valdavio.replicapp.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class RadioStationsLocalSectionFragment extends GeneralFragment implements AudioPlayerDAO.StreamingPlayerListener, RemoteConfigDAO.RequestChangeStationListener {

    /**
     * Base tag for the tab buttons: name, region and distance get 1000, 1001 and 1002. The click
     * handler subtracts the literal 1000 to get the tab index 0–2, so this value and that literal
     * must change together.
     */
    private final int BUTTON_TAG = 1000;
    /**
     * Index 0–2 of the last tab accepted by a click; it is written in the click handler.
     */
    private int currentSection = 0;
    private SectionComposerAdapter sectionComposerAdapter;
    private volatile ListView stationsList;
    private volatile AmazingListView stationsRegionsList;
    /**
     * Flipped by disableList and enableList; the streaming-player callbacks set it back to true
     * once the region adapter exists.
     */
    private volatile boolean listIsEnabled = true;
    private StationItem stationItem;
    /**
     * Filter reapplied on every onResume. It starts as "name", so the first resume shows the name
     * list, and it is updated on each accepted tab click so returning to the fragment restores the
     * same list.
     */
    private String lastFilterType = "name";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.fragment_radio_stations_section_tr, container, false);
        // The StationItem must be passed in the arguments under "stationItem". Its title feeds the
        // section title and the analytics calls, and configureSectionTitle uses it without a null
        // check.
        stationItem = (StationItem) this.getArguments().getSerializable("stationItem");

        return generalView;
    }

    public void onResume() {
        super.onResume();
        // Builds a new adapter on each resume, so the rows reflect the station selection as it is
        // now.
        configureRadioStationsListView(lastFilterType);

        // Ads are only launched when the host is HomePageActivity.
        HomePageActivity parentActivity = getActivity() instanceof HomePageActivity ? (HomePageActivity) getActivity() : null;

        if (parentActivity != null) {
            boolean isFirstExecution = RemoteConfigDAO.getInstance().isFirstStationSelection();
            // The ad is skipped while the first station selection is still pending. Once launched,
            // showAds is cleared so it does not fire again on later resumes until showAds is set
            // again.
            if (showAds && !isFirstExecution) {
                String adTag = AdsDAO.getInstance().getAdTag("adEmisorasPortada");

                parentActivity.launchAdserver(adTag, true);

                showAds = false;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listener registration, view setup and default tab selection run only when there is no
        // saved state, so a restored instance does not repeat them.
        if (savedInstanceState == null) {
            configureListeners();
            configureView();
            selectDefaultItemButton();
        }

        // Keeps this fragment instance across configuration changes, which Android's
        // retained-fragment mechanism provides.
        setRetainInstance(true);
    }

    public void configureActionBarButtons() {
        Activity parentActivity = getActivity();

        if (parentActivity instanceof HomePageActivity) {
            int topSectionButtons = 5;
            ((HomePageActivity) getActivity()).configureSectionButtons(topSectionButtons);
        }
    }

    public View getViewToAdjustBanner() {
        return generalView.findViewById(R.id.stationsListContainer);
    }

    private void configureListeners() {
        // Paired with removeListeners, which unregisters this same listener along with the
        // streaming one.
        RemoteConfigDAO.getInstance().addChangeStationListener(this);
    }

    private void configureView() {
        // Registered here and removed in removeListeners; the streaming callbacks below re-enable
        // the list.
        AudioPlayerDAO.getInstance().addStreamingPlayerListener(this);

        configureSectionTitle();
        configureTabButtons();

        String detailPage = OmnitureDAO.getProperty("omniture_stations_list");
        String sectionTitle = "";
        if (stationItem != null) {
            sectionTitle = stationItem.getTitle();
        }
        OmnitureDAO.sendStaticsWithScreen(sectionTitle, null, null, OmnitureDAO.getOmnitureType(), detailPage, null, "anonimo");
    }

    private void configureSectionTitle() {
        // Posted to the UI thread. stationItem must be non-null by this point.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                final TextView sectionTitleView = (TextView) generalView.findViewById(R.id.sectionTitle);
                FontUtils.setCustomfont(mContext, sectionTitleView, "RobotoLight");
                sectionTitleView.setText(stationItem.getTitle());
            }
        });
    }

    public void removeListeners() {
        AudioPlayerDAO.getInstance().removeStreamingPlayerListener(this);
        RemoteConfigDAO.getInstance().removeChangeStationListener(this);
    }

    private void configureTabButtons() {
        Button nameTab = (Button) generalView.findViewById(R.id.nameTab);
        configureButton(nameTab, BUTTON_TAG);

        Button regionTab = (Button) generalView.findViewById(R.id.regionTab);
        configureButton(regionTab, BUTTON_TAG + 1);

        Button distanceTab = (Button) generalView.findViewById(R.id.distanceTab);
        configureButton(distanceTab, BUTTON_TAG + 2);

        // The selector image is sized to a third of the screen width, which assumes the three tabs
        // share the full width equally. For example, a 1080 px wide screen gives 360 px per tab.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        int tabWidth = width / 3;

        ImageView selectedTabImage = (ImageView) generalView.findViewById(R.id.selectedTabImage);
        RelativeLayout.LayoutParams selectedTabImageParams = new RelativeLayout.LayoutParams(tabWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        selectedTabImage.setLayoutParams(selectedTabImageParams);
    }

    private void configureButton(Button button, final int tag) {
        FontUtils.setCustomfont(mContext, button, "RobotoLight");

        button.setTag(tag);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {
                // The returned value is not used.
                button.getLeft();

                // Clicking the tab that is already selected does nothing.
                if (!button.isSelected()) {
                    Location mLocation = RemoteConfigDAO.getInstance().getLastKnownLocation();
                    // The distance tab needs a last known location. Without one, only the dialog
                    // is shown, and the selection, the selector and the list stay unchanged.
                    if (button.getId() == R.id.distanceTab && mLocation == null) {
                        DialogUtils.showAlertDialog(getActivity(), getString(R.string.no_location_dialog_main_text), getString(R.string.no_location_title_dialog_text));
                    } else {
                        // All three tabs are cleared here; the new tab is marked selected only
                        // when the selector animation ends.
                        Button nameTab = (Button) generalView.findViewById(R.id.nameTab);
                        nameTab.setSelected(false);
                        Button regionTab = (Button) generalView.findViewById(R.id.regionTab);
                        regionTab.setSelected(false);
                        Button distanceTab = (Button) generalView.findViewById(R.id.distanceTab);
                        distanceTab.setSelected(false);

                        // Converts the tag back to a tab index. For example, the region tab's tag
                        // 1001 gives 1.
                        int positionSelected = (Integer) button.getTag() - 1000;

                        moveSelectorToSelectedSection(positionSelected);

                        currentSection = positionSelected;

                        String filterType;
                        String detailPage;
                        // Index 0 maps to name, 1 to region and anything else to distance. Each
                        // gets its own analytics detail page, and lastFilterType is kept in step.
                        if (positionSelected == 0) {
                            filterType = "name";
                            detailPage = OmnitureDAO.getProperty("omniture_stations_list");
                            lastFilterType = "name";
                        } else if (positionSelected == 1) {
                            filterType = "region";
                            detailPage = OmnitureDAO.getProperty("omniture_stations_city");
                            lastFilterType = "region";
                        } else {
                            filterType = "distance";
                            detailPage = OmnitureDAO.getProperty("omniture_stations_distance");
                            lastFilterType = "distance";
                        }

                        String sectionTitle = "";
                        if (stationItem != null) {
                            sectionTitle = stationItem.getTitle();
                        }
                        OmnitureDAO.sendStaticsWithScreen(sectionTitle, null, null, OmnitureDAO.getOmnitureType(), detailPage, null, "anonimo");

                        // Rebuilds the list with a new adapter for the chosen filter.
                        configureRadioStationsListView(filterType);
                    }
                }
            }
        });
    }

    /**
     * "name" and "distance" (case-insensitive) show the flat list; any other value shows the
     * sectioned region list. Only the visible list gets a new adapter. sectionComposerAdapter is
     * only assigned in the region branch and stays set after switching away.
     */
    private void configureRadioStationsListView(String filterType) {
        stationsRegionsList = (AmazingListView) generalView.findViewById(R.id.stationsRegionsList);
        stationsList = (ListView) generalView.findViewById(R.id.stationsList);
        if (filterType.equalsIgnoreCase("name") || filterType.equalsIgnoreCase("distance")) {
            stationsRegionsList.setVisibility(View.GONE);
            stationsList.setVisibility(View.VISIBLE);
            stationsList = (ListView) generalView.findViewById(R.id.stationsList);
            stationsList.setAdapter(new StationsListAdapter(mContext, filterType));
        } else {
            stationsRegionsList.setVisibility(View.VISIBLE);
            stationsList.setVisibility(View.GONE);
            stationsRegionsList = (AmazingListView) generalView.findViewById(R.id.stationsRegionsList);
            // The pinned header is inflated with the list as its layout parent but not attached,
            // so it gets correct layout params while AmazingListView manages it.
            stationsRegionsList.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.radio_stations_cell_header_tr, stationsRegionsList, false));
            sectionComposerAdapter = new SectionComposerAdapter(mContext, filterType);
            stationsRegionsList.setAdapter(sectionComposerAdapter);
            // The list divider is removed because each row draws its own separator, hidden on a
            // section's last row.
            stationsRegionsList.setDivider(null);
        }
    }

    public void disableList() {
        listIsEnabled = false;
    }

    public void enableList() {
        listIsEnabled = true;
    }

    /**
     * Waits for the first global layout, because getLocationInWindow only returns real coordinates
     * after layout. It then marks the name tab selected and aligns the selector under it.
     */
    private void selectDefaultItemButton() {
        final View currentView = getView();
        currentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                // Finds the name tab through its boxed Integer tag 1000, which findViewWithTag
                // matches with equals.
                final Button selectedButton = (Button) generalView.findViewWithTag(BUTTON_TAG);
                selectedButton.setSelected(true);

                final int[] coordinatesSelectedTab = new int[2];
                final ImageView selectedTabImage = (ImageView) generalView.findViewById(R.id.selectedTabImage);
                selectedTabImage.getLocationInWindow(coordinatesSelectedTab);

                int[] coordinatesNameTab = new int[2];
                selectedButton.getLocationInWindow(coordinatesNameTab);

                // Horizontal distance from the selector to the name tab. For example, a selector
                // at x=40 and a tab at x=0 give -40, which moves the selector 40 px left.
                final int xOffset = coordinatesNameTab[0] - coordinatesSelectedTab[0];

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectedTabImage.getLayoutParams();

                // Moves the selector by changing its margin and only then makes it visible, so it
                // never appears at its pre-layout spot.
                params.leftMargin += xOffset;
                selectedTabImage.setLayoutParams(params);
                selectedTabImage.setVisibility(View.VISIBLE);

                ViewTreeObserver obs = currentView.getViewTreeObserver();
                // Removing the listener makes this alignment run only once; the call is the
                // deprecated variant, hence the SuppressWarnings above.
                obs.removeGlobalOnLayoutListener(this);
            }
        });
    }


    /**
     * Slides the selector from its current tab to the tab at index section. The offset is the
     * difference in window x between the target button and the image. For example, with the
     * selector under region at x=360, distance at x=720 gives +360 and name at x=0 gives -360.
     */
    private void moveSelectorToSelectedSection(final int section) {
        final ImageView selectedTabImage = (ImageView) generalView.findViewById(R.id.selectedTabImage);

        int[] coordinatesSelectedTab = new int[2];
        selectedTabImage.getLocationInWindow(coordinatesSelectedTab);

        int[] coordinatesSelectedSection = new int[2];
        final Button selectedButton = (Button) generalView.findViewWithTag(BUTTON_TAG + section);
        selectedButton.getLocationInWindow(coordinatesSelectedSection);

        final int xOffset = coordinatesSelectedSection[0] - coordinatesSelectedTab[0];

        // The translation is only visual; the margin change in onAnimationEnd is what keeps the
        // image under the new tab afterwards.
        TranslateAnimation animation = new TranslateAnimation(0, xOffset, 0, 0); // new TranslateAnimation(xFrom,xTo, yFrom,yTo)
        animation.setDuration(300); // animation duration
        animation.setFillEnabled(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // The tab is marked selected and the margin is shifted by the same offset the
                // animation covered. Both happen at the end of the animation, so the layout and
                // the visual position agree.
                selectedButton.setSelected(true);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectedTabImage.getLayoutParams();

                params.leftMargin += xOffset;
                selectedTabImage.setLayoutParams(params);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });
        selectedTabImage.startAnimation(animation);
    }

    @Override
    public void onStartStreamingPlayerRequest() {
    }

    /**
     * The list is re-enabled only if the region adapter has been built at least once.
     */
    @Override
    public void onSuccessStreamingPlayerStarted() {
        if (sectionComposerAdapter != null) {
            enableList();
        }
    }

    @Override
    public void onSuccessStreamingPlayerStopped() {
    }

    /**
     * Player start failures re-enable the list on the same terms as success.
     */
    @Override
    public void onFailureStreamingPlayerStarted() {
        if (sectionComposerAdapter != null) {
            enableList();
        }
    }

    @Override
    public void onFailureNoNetworkConnection() {
    }

    @Override
    public void onSuccessChangeStation() {
    }

    /**
     * Called when a station change requested by a row click fails. It shows an error alert and
     * hides the loading view that the click showed.
     */
    @Override
    public void onFailureChangeStation() {
        String title = mContext.getString(R.string.attention);
        String message = mContext.getString(R.string.station_not_available_title);
        AlertManager.showAlertErrorDialog(getActivity(), message, title);
        hideLoadingView();
    }

    /**
     * Flattens sortedRegionStations, a list of (region name, stations) pairs, into one position
     * space: section i starts at the sum of the earlier sections' sizes. For example, sizes
     * [3,2,4] give sections starting at 0, 3 and 5 and 9 rows in total. Every lookup below walks
     * the pairs in order to map between positions and sections.
     */
    class SectionComposerAdapter extends AmazingAdapter {

        private LayoutInflater mInflater;
        private Context ctx;
        List<Pair<String, List<StationConfiguration>>> sortedRegionStations;
        boolean isFirstExecution = false;

        public SectionComposerAdapter(Context context, String filterType) {
            this.ctx = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The region grouping is read once here; later changes only appear when
            // configureRadioStationsListView builds a new adapter.
            this.sortedRegionStations = RemoteConfigDAO.getInstance().getLocalRadioStationsSortedByRegion();
            // Captured at construction. While it is true, no row is drawn as the current station.
            this.isFirstExecution = RemoteConfigDAO.getInstance().isFirstStationSelection();

            if (!isFirstExecution) {
                RemoteConfigDAO.getInstance().setFirstStationSelection(false);
            }
        }

        /**
         * Total rows is the sum of all section sizes; for [3,2,4] that is 9.
         */
        public int getCount() {
            int res = 0;
            for (int i = 0; i < sortedRegionStations.size(); i++) {
                res += sortedRegionStations.get(i).second.size();
            }
            return res;
        }

        /**
         * Finds the section holding the position and indexes into it. For example, with [3,2,4],
         * position 4 skips section 0 (c becomes 3) and returns item 1 of section 1. Positions past
         * the end return null.
         */
        public StationConfiguration getItem(int position) {
            int c = 0;
            for (int i = 0; i < sortedRegionStations.size(); i++) {
                if (position >= c && position < c + sortedRegionStations.get(i).second.size()) {
                    return sortedRegionStations.get(i).second.get(position - c);
                }
                c += sortedRegionStations.get(i).second.size();
            }
            return null;
        }

        /**
         * The row position doubles as its id.
         */
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected void onNextPageRequested(int page) {
        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displayBoxHeader) {

            // When the box header is shown, it takes the section name for this position and the
            // configured second text color, if one is set and non-empty.
            if (displayBoxHeader) {
                view.findViewById(R.id.header).setVisibility(View.VISIBLE);

                TextView headerTitle = (TextView) view.findViewById(R.id.header);
                headerTitle.setText(getSections()[getSectionForPosition(position)]);


                String secondGeneralColor = RemoteConfigDAO.getInstance().getSecondTextColor();

                if (secondGeneralColor != null && !secondGeneralColor.equalsIgnoreCase("")) {
                    headerTitle.setTextColor(Color.parseColor(secondGeneralColor));
                }

                FontUtils.setCustomfont(mContext, headerTitle, "RobotoRegular");
            } else {
                view.findViewById(R.id.header).setVisibility(View.GONE);
            }
        }

        @Override
        protected void sectionChanged(int section) {
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            // Builds a region row. A recycled convertView keeps its earlier state, so every part
            // below is set on both branches of each check.
            final StationConfiguration stationConfiguration = getItem(position);

            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.radio_station_cell_region, null);
            }

            TextView radioStationTitle = (TextView) convertView.findViewById(R.id.radioStationTitle);
            FontUtils.setCustomfont(mContext, radioStationTitle, "RobotoRegular");

            String firstGeneralColor = RemoteConfigDAO.getInstance().getFirstTextColor();

            if (firstGeneralColor != null && !firstGeneralColor.equalsIgnoreCase("")) {
                radioStationTitle.setTextColor(Color.parseColor(firstGeneralColor));
            }

            radioStationTitle.setText(stationConfiguration.getProduct());

            ImageButton playButton = (ImageButton) convertView.findViewById(R.id.playButton);
            View selectedBackground = convertView.findViewById(R.id.selectedBackground);

            final StationConfiguration selectedStation = RemoteConfigDAO.getInstance().getSelectedStation();

            // The row whose name matches the selected station's is drawn as current: play button
            // hidden, highlight shown and the row disabled. This is skipped while the first
            // selection is pending.
            if (selectedStation.getName() == stationConfiguration.getName() && !isFirstExecution) {
                playButton.setVisibility(View.INVISIBLE);
                selectedBackground.setVisibility(View.VISIBLE);
                convertView.setEnabled(false);
            } else {
                playButton.setVisibility(View.VISIBLE);
                selectedBackground.setVisibility(View.INVISIBLE);
                convertView.setEnabled(true);
            }

            // A new listener is set on every bind so that it captures this row's station, since
            // recycled views would otherwise keep another row's listener.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The loading view is shown before the request; onFailureChangeStation hides
                    // it on failure.
                    showLoadingView();
                    RemoteConfigDAO.getInstance().changeSelectedStation(stationConfiguration);

                    if (!isFirstExecution) {
                        RemoteConfigDAO.getInstance().setFirstStationSelection(false);
                    }
                }
            });

            View headerView = convertView.findViewById(R.id.headerView);

            // Shows the row's own header only on the first row of each section.
            if (isFirstSectionItem(position)) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
            }

            ImageView programSeparator = (ImageView) convertView.findViewById(R.id.radioStationSeparator);

            // Hides the separator on the last row of each section, since the list divider is
            // turned off.
            if (isLastSectionItem(position)) {
                programSeparator.setVisibility(View.GONE);
            } else {
                programSeparator.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            TextView headerTitle = (TextView) header.findViewById(R.id.header);
            headerTitle.setText(getSections()[getSectionForPosition(position)]);

            FontUtils.setCustomfont(mContext, headerTitle, "RobotoRegular");

            String secondGeneralColor = RemoteConfigDAO.getInstance().getSecondTextColor();

            if (secondGeneralColor != null && !secondGeneralColor.equalsIgnoreCase("")) {
                headerTitle.setTextColor(Color.parseColor(secondGeneralColor));
            }

            View topSeparator = header.findViewById(R.id.topSeparator);
            // Paints the header's top separator white.
            topSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

        @Override
        public int getPositionForSection(int section) {
            if (section < 0) section = 0;
            if (section >= sortedRegionStations.size()) section = sortedRegionStations.size() - 1;
            int c = 0;
            for (int i = 0; i < sortedRegionStations.size(); i++) {
                if (section == i) {
                    return c;
                }
                c += sortedRegionStations.get(i).second.size();
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            int c = 0;
            for (int i = 0; i < sortedRegionStations.size(); i++) {
                if (position >= c && position < c + sortedRegionStations.get(i).second.size()) {
                    return i;
                }
                c += sortedRegionStations.get(i).second.size();
            }
            return -1;
        }

        /**
         * True when the position equals the start of a section; each section's start is compared
         * before its size is added. With [3,2,4], positions 0, 3 and 5 are true and 4 is false.
         * Position 9 passes every start and falls through to false.
         */
        public boolean isFirstSectionItem(int position) {
            int c = 0;
            for (int i = 0; i < sortedRegionStations.size(); i++) {
                if (position < c) {
                    return false;
                } else if (position == c) {
                    return true;
                } else {
                    c += sortedRegionStations.get(i).second.size();
                }
            }
            return false;
        }

        /**
         * Adds each section's size first, then compares against that section's last index. With
         * [3,2,4], positions 2, 4 and 8 are true; a position below the current end minus one stops
         * early with false.
         */
        public boolean isLastSectionItem(int position) {
            int c = 0;

            for (int i = 0; i < sortedRegionStations.size(); i++) {
                c += sortedRegionStations.get(i).second.size();
                if (position < c - 1) {
                    return false;
                } else if (position == c - 1) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String[] getSections() {
            String[] res = new String[sortedRegionStations.size()];
            for (int i = 0; i < sortedRegionStations.size(); i++) {
                res[i] = sortedRegionStations.get(i).first;
            }
            return res;
        }

    }

    /**
     * Flat adapter over stations sorted by name or by distance, both taken from RemoteConfigDAO.
     * Any other filter type leaves stations null, which getCount turns into an empty list.
     */
    private class StationsListAdapter extends BaseAdapter {

        ArrayList<StationConfiguration> stations;
        private Context ctx;
        private LayoutInflater mInflater;
        boolean isFirstExecution = false;

        public StationsListAdapter(Context context, String filterType) {
            this.ctx = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (filterType.equalsIgnoreCase("name")) {
                this.stations = RemoteConfigDAO.getInstance().getLocalRadioStationsSortedByName();
            } else if (filterType.equalsIgnoreCase("distance")) {
                this.stations = RemoteConfigDAO.getInstance().getLocalRadioStationsSortedByDistance();

                if (stations == null) {
                }
            }

            // Captured once per adapter. While the first selection is pending, no row is shown as
            // current.
            this.isFirstExecution = RemoteConfigDAO.getInstance().isFirstStationSelection();

            if (!isFirstExecution) {
                RemoteConfigDAO.getInstance().setFirstStationSelection(false);
            }
        }

        public int getCount() {
            // A null station list shows as zero rows instead of failing.
            return stations != null ? stations.size() : 0;
        }

        public StationConfiguration getItem(int position) {
            return stations.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the same current-station highlighting as the region rows but its own cell
            // layout. It has no section headers or separators, and its row click does not update
            // the first-selection flag.
            final StationConfiguration stationConfiguration = getItem(position);

            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.radio_station_cell_tr, null);
            }

            TextView radioStationTitle = (TextView) convertView.findViewById(R.id.radioStationTitle);
            FontUtils.setCustomfont(mContext, radioStationTitle, "RobotoRegular");

            String firstGeneralColor = RemoteConfigDAO.getInstance().getFirstTextColor();

            if (firstGeneralColor != null && !firstGeneralColor.equalsIgnoreCase("")) {
            }

            radioStationTitle.setText(stationConfiguration.getProduct());
            ImageButton playButton = (ImageButton) convertView.findViewById(R.id.playButton);
            View selectedBackground = convertView.findViewById(R.id.selectedBackground);

            // The selected station is read on every bind, so a rebuilt list shows the latest
            // choice.
            final StationConfiguration selectedStation = RemoteConfigDAO.getInstance().getSelectedStation();

            if (selectedStation.getName() == stationConfiguration.getName() && !isFirstExecution) {
                playButton.setVisibility(View.INVISIBLE);
                selectedBackground.setVisibility(View.VISIBLE);
                convertView.setEnabled(false);
            } else {
                playButton.setVisibility(View.VISIBLE);
                selectedBackground.setVisibility(View.INVISIBLE);
                convertView.setEnabled(true);
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Shows the loading view and requests the change; RemoteConfigDAO reports the
                    // outcome through the change-station listener.
                    showLoadingView();
                    RemoteConfigDAO.getInstance().changeSelectedStation(stationConfiguration);
                }
            });

            return convertView;
        }

    }

}
