/*
 * Shows the episodes of one podcast program as a date-sectioned list with a pinned header, live
 * text search, inline ad banners and per-row play and playlist controls. The program arrives in
 * the fragment arguments; requestPodcastDetails asks PodcastDAO to load it, and the success
 * callback builds SectionComposerAdapter from the DAO's sorted sections and then requests banners,
 * which onShowBanner splices into the adapter at configured positions. Audio and streaming player
 * callbacks update the play button of the row recorded as current, which getAmazingView and the
 * play click set. The adapter keeps two lists: mPermanentData, the full data with banners, and
 * all, the rows shown, which filter rebuilds from mPermanentData.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nordetor.google_ads.ads.PBSDFPAdDAO;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.ads.Ads;
import com.valdavio.replicapp.dao.model.ads.AdsSectionItem;
import com.valdavio.replicapp.dao.model.database.PlaylistItem;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.model.podcast.PodcastDetail;
import com.valdavio.replicapp.dao.model.podcast.PodcastProgram;
import com.valdavio.replicapp.dao.model.share.ShareItem;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.PlaylistDAO;
import com.valdavio.replicapp.dao.reader.PodcastDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.utils.DialogUtils;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.SearchEditText;
import com.valdavio.replicapp.utils.SocialNetworkUtils;
import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Listens for podcast detail results, the search field's text, audio and streaming player events
 * and ad banners; every registration happens in configureListeners and is undone in
 * removeListeners, so the two must stay in step.
 */
public class PodcastsDetailFragment extends GeneralFragment implements PodcastDAO.RequestPodcastDetailsListener,TextWatcher,AudioPlayerDAO.AudioPlayerListener,AudioPlayerDAO.StreamingPlayerListener,PBSDFPAdDAO.AdDAOBannerListener
{
	/**
	 * Program whose episodes are shown; read from the "podcastProgram" argument and attached to
	 * each episode before it is shared, added to the playlist or played.
	 */
	private PodcastProgram podcastProgram;
    /**
     * Episode last played from this list or matched to the player in getAmazingView;
     * trackIsCurrentPodcast compares the player's track against it.
     */
    private PodcastDetail currentPodcast;

    /**
     * Static, so it is shared by every instance of the fragment and refers to the search bar of
     * the most recently created view; the adapter's findAndInsertLocationForBanner reads it to
     * apply the filter again.
     */
    private  static SearchEditText mSearchBar;

    /**
     * Play button of the row whose episode is on the player, or that was just tapped;
     * updatePodcastsList changes only this button.
     */
    private ImageButton currentPlayingButton;
    private ImageButton previousPlayingButton;
    private ImageView previousPlayingAnimation;
    private ImageView currentPlayingAnimation;
    private AmazingListView podcastsListView;
    RotateAnimation rotateAnimation;
    RotateAnimation previousRotateAnimation;
    private View alphaView;
    private TextView noResultsPlaceholder;

    /**
     * Adapter position of the row matched to the player, -1 when none; reset when playback
     * completes.
     */
    private int currentPlayingPodcast = -1;
    SectionComposerAdapter adapter;
    /**
     * True from tapping a new episode until the list is rebuilt or the selected episode is
     * toggled; while it is set, pause and stop events are ignored unless they concern
     * currentPodcast.
     */
    private boolean isRequestingAudio;
    /**
     * Set from the "isFeatured" argument; a featured program shows a blank title until the loaded
     * details supply one.
     */
    private boolean isFeatured = false;
    /**
     * True when stationItem has element type "Item"; such a fragment leaves the action bar buttons
     * alone and takes its title from the loaded details.
     */
    private boolean isSectionItem = false;
    /**
     * Marks that the next audio start was triggered by a play button in this list, so
     * onSuccessAudioPlayerStarted updates that button instead of rebuilding the list; cleared
     * after each start or failed start.
     */
    private boolean audioRequestedFromPodcastsList = false;
    /**
     * Maps each requested banner's ad unit id to the list position, as a string, where that banner
     * should appear.
     */
    private HashMap<String, String> positionAdUnitRelation = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Stores the application context in mContext, which the adapter, the DAOs and the font
        // helper use below.
        mContext = getActivity().getApplicationContext();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
    	generalView = inflater.inflate(R.layout.fragment_podcasts_detail, container, false);

        // The search bar sends text changes to this fragment, touch releases to mOnTouchListener
        // for the close icon and overlay, and the keyboard's search action to
        // onEditorActionListener.
        mSearchBar = (SearchEditText) generalView.findViewById(R.id.search_bar);
        mSearchBar.addTextChangedListener(this);
        mSearchBar.setOnTouchListener(mOnTouchListener);
        mSearchBar.setOnEditorActionListener(onEditorActionListener);
        mSearchBar.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Overlay made visible when the search bar is touched; tapping it hides it together with
        // the keyboard.
        alphaView = generalView.findViewById(R.id.search_alpha);
        alphaView.setOnClickListener(clickAlphaView);

        noResultsPlaceholder = (TextView) generalView.findViewById(R.id.placeholder_search);
        
        generalView.findViewById(R.id.bottomSectionTitleSeparator).setVisibility(View.GONE);
        return generalView;

	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Setup runs only when no saved state is passed; setRetainInstance(true) below keeps this
        // instance, with its loaded fields, across activity re-creation.
        if (savedInstanceState == null)
        {
            // The list becomes refreshable only when a pull-to-refresh attacher exists; a pull
            // calls onRefreshStarted, which reloads the details.
            if(mPullToRefreshAttacher != null)
                mPullToRefreshAttacher.addRefreshableView(generalView.findViewById(R.id.podcastsList), this);

            podcastProgram = (PodcastProgram) getArguments().getSerializable("podcastProgram");
            // A missing "isFeatured" argument leaves isFeatured false; the Boolean is unboxed only
            // after the null check.
            Boolean isFeaturedBoolean = (Boolean) getArguments().getSerializable("isFeatured");

            if (isFeaturedBoolean != null) {
                isFeatured = isFeaturedBoolean;
            }

            if(stationItem != null && stationItem.getElementType().equalsIgnoreCase("Item")){
                isSectionItem = true;
            }else{
                isSectionItem = false;
            }

            // Listeners are registered before the request so the details callback can reach this
            // fragment, and the title is set before that callback may replace it.
            configureListeners();
            configureView();
            requestPodcastDetails();
        }

        setRetainInstance(true);

    }

    @Override
	public void onResume()
	{
        super.onResume();
		HomePageActivity parentActivity = (HomePageActivity)getActivity();

		if(parentActivity != null)
		{
            // On every resume the ad server is started with the detail screen's ad tag and, once a
            // program is known, a screen view is reported to Omniture named after the section
            // title followed by the program title.
            String adTag = AdsDAO.getInstance().getAdTag("adALaCartaDetalle");

            parentActivity.launchAdserver(adTag, false);
            if (podcastProgram != null) {
                String sectionTitle;
                // Without a station item the section title falls back to the "omniture_audios"
                // property.
                if (stationItem != null) {
                    sectionTitle = stationItem.getTitle();
                } else {
                    sectionTitle = OmnitureDAO.getProperty("omniture_audios");
                }
                OmnitureDAO.sendStaticsWithScreen(sectionTitle, null, null,OmnitureDAO.getOmnitureType(),OmnitureDAO.getProperty("omniture_podcasts_list") + " " + podcastProgram.getTitle(),null,"anonimo");
            }
		}

	}

    @Override
    public View getViewToAdjustBanner(){
        // Banner adjustments apply to the episode list.
        return generalView.findViewById(R.id.podcastsList);
    }

	/**
	 * Registers with the player for audio and streaming events, with PodcastDAO for detail results
	 * and with the ad DAO for banners.
	 */
	private void configureListeners()
	{
        AudioPlayerDAO.getInstance().addAudioPlayerListener(this);
        AudioPlayerDAO.getInstance().addStreamingPlayerListener(this);
        PodcastDAO.getInstance(getActivity()).addRequestPodcastDetailsListener(this);
        PBSDFPAdDAO.getInstance().addBannerListener(this);
	}
	
	@Override
	public void removeListeners()
	{
        AudioPlayerDAO.getInstance().removeAudioPlayerListener(this);
        AudioPlayerDAO.getInstance().removeStreamingPlayerListener(this);
        PodcastDAO.getInstance(getActivity()).removeReadPodcastDetailsListener(this);
        PBSDFPAdDAO.getInstance().removeBannerListener(this);
	}

	private void configureView()
	{
		configureActionBarButtons();
        configureSectionTitle();
	}

    /**
     * Shows the program title, except for a featured program, whose title stays blank until
     * onSuccessRequestPodcastDetails sets it from the DAO.
     */
    private void configureSectionTitle()
    {
        TextView sectionTitleView = (TextView) generalView.findViewById(R.id.sectionTitle);

        if(podcastProgram != null && sectionTitleView != null)
        {
            if(!isFeatured) {
                sectionTitleView.setText(podcastProgram.getTitle());
            }else {
                sectionTitleView.setText("");
            }
            FontUtils.setCustomfont(mContext, sectionTitleView, "RobotoLight");
        }
    }

    @Override
	public void configureActionBarButtons()
	{
        // A section-item fragment keeps the action bar buttons as they are; otherwise 6 is passed
        // to the activity's configureSectionButtons.
        if(!isSectionItem){
            int topSectionButtons = 6;
            ((HomePageActivity) getActivity()).configureSectionButtons(topSectionButtons);
        }
	}
	
	/**
	 * Builds the list from PodcastDAO's sorted sections; every call makes a new adapter, so each
	 * row redraws its play state from the player, and banners are requested again.
	 */
	private void configurePodcastsList()
	{
        // A fresh list has no pending play request, so pause and stop events update the buttons
        // again.
        isRequestingAudio = false;
		podcastsListView = (AmazingListView)generalView.findViewById(R.id.podcastsList);

        if(podcastsListView != null)
        {
            List<Pair<String, List<PodcastDetail>>> podcasts = PodcastDAO.getInstance(getActivity()).getSortedPodcasts();
            // A null or empty section list shows the generic error instead of an empty list.
            if (podcasts == null || podcasts.size() == 0) {
                showErrorView(R.drawable.error02,R.string.error_unknown);
            } else {
                // The pinned header's headerDay, header and topSeparator views are filled by
                // configurePinnedHeader.
                podcastsListView.setPinnedHeaderView(LayoutInflater.from(mContext).inflate(R.layout.podcast_detail_cell_header, podcastsListView, false));
                podcastsListView.setAdapter(adapter = new SectionComposerAdapter(mContext, podcasts));
                // Registering the list lets a long press, or a row's playlist button through
                // openContextMenu, open the menu built in onCreateContextMenu.
                registerForContextMenu(podcastsListView);

                // The blurred background is loaded only when the program has a non-empty iTunes
                // image URL; 5 is passed to ImageDAO as the blur setting.
                if (podcastProgram != null && podcastProgram.getiTunesItem() != null && podcastProgram.getiTunesItem().getImageUrl() != null && !podcastProgram.getiTunesItem().getImageUrl().equalsIgnoreCase("")) {
                    RecyclingImageView backgroundImage = (RecyclingImageView) generalView.findViewById(R.id.backgroundImage);
                    ImageDAO.getInstance().loadImageWithBlur(podcastProgram.getiTunesItem().getImageUrl(), backgroundImage, 5);
                }

                // Banners are requested only after the adapter exists, because onShowBanner
                // inserts them into it.
                callThiefPages();
            }
        }
	}
	
	/**
	 * Shows the pause icon on currentPlayingButton when true and the play icon otherwise, and
	 * restores the full opacity and enabled state that a new play request removes.
	 */
	private void updatePodcastsList(boolean enablePauseButton) {
        if(currentPlayingButton != null) {
            if (enablePauseButton) {
                currentPlayingButton.setBackgroundResource(R.drawable.button_pause_podcast);
            } else {
                currentPlayingButton.setBackgroundResource(R.drawable.button_play_podcast);
            }
            currentPlayingButton.setAlpha(1f);
            currentPlayingButton.setEnabled(true);
        }
	}

    /**
     * Requests one banner per position listed for ads section "5" and records where each goes.
     * Units are named after the detail ad tag plus "/mpu" and a counter from 1, so positions ["3",
     * "8"] map "<tag>/mpu1" to "3" and "<tag>/mpu2" to "8"; the "mpuN" part is also passed as the
     * third argument. Nothing is requested when the ads, their sections or section "5"'s detail
     * item are missing.
     */
    private void callThiefPages(){
        String adTag = AdsDAO.getInstance().getAdTag("adALaCartaDetalle");
        Ads ads = AdsDAO.getInstance().getAds();
        if(ads != null && ads.getSections() != null && ads.getSections().containsKey("5")){
            AdsSectionItem sectionItem = ads.getSections().get("5");

            int count = 1;

            if(sectionItem.getAdsSectionDetailItem() != null){

                AdsSectionItem sectionDetailItem = sectionItem.getAdsSectionDetailItem();

                for(String position : sectionDetailItem.getPositions()){
                    PBSDFPAdDAO.getInstance().createBannerWithTargetAndSizes(adTag + "/mpu" + Integer.toString(count), ads.getSizes(), "mpu" + Integer.toString(count));
                    positionAdUnitRelation.put(adTag + "/mpu" + Integer.toString(count), position);
                    count++;
                }
            }
        }
    }


    @Override
    public void onRefreshStarted(View view)
    {
        // A pull to refresh reloads the details; the success callback then replaces the adapter.
        requestPodcastDetails();
    }

    @Override
    public void onShowBanner(PublisherAdView adView) {
        try {

            String adUnit = adView.getAdUnitId();
            if (positionAdUnitRelation.containsKey(adUnit)) {
                String positionProjection = positionAdUnitRelation.get(adUnit);
                // The first visible position and its pixel offset are read before the insert so
                // the scroll can be restored after it.
                int i = podcastsListView.getFirstVisiblePosition();
                View v = podcastsListView.getChildAt(0);
                int top = 0;

                if (v != null)
                    top = v.getTop();

                // The position may not exceed the current item count; a position equal to the
                // count matches no item in findAndInsertLocationForBanner, so nothing is inserted
                // then.
                if(Integer.parseInt(positionProjection) <= adapter.getCount()) {
                    // A banner travels through the adapter as a PodcastDetail carrying the ad
                    // view; getItemViewType tells it apart by its position in itemsSet.
                    PodcastDetail podcastBanner = new PodcastDetail();
                    podcastBanner.setAdView(adView);
                    adapter.findAndInsertLocationForBanner(Integer.parseInt(positionProjection), podcastBanner);
                    // A banner at or above the first visible row pushes that row down by one, so
                    // the list reselects i + 1 at the same offset: first visible 10 at top -40 and
                    // a banner at 4 give setSelectionFromTop(11, -40). When the banner lands on
                    // the first visible row and that row is flush with the top, the list stays at
                    // i, so the banner itself shows at the top.
                    if (Integer.parseInt(positionProjection) == i && top == 0) {
                        podcastsListView.setSelectionFromTop(i, top);
                    } else if (Integer.parseInt(positionProjection) == i || Integer.parseInt(positionProjection) <= i) {
                        podcastsListView.setSelectionFromTop(i + 1, top);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onHideBanner(PublisherAdView adView) {}

    @Override
    public void onAlertBanner(PublisherAdView adView, String message) {}
    
    private void startAnimatingPlayer()
    {
    }

    private void stopAnimatingPlayer()
    {
    }
	/**
	 * Inflates the right-hand context menu and then hides the playlist entries as described below;
	 * no other entry is hidden here.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		getActivity().getMenuInflater().inflate(R.menu.right_context_menu, menu);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // info.position picks the row's podcast from the adapter. "Add" is hidden when that
        // podcast is already in the playlist, and "add all" when every podcast is. Both are hidden
        // when the playlist is off.
        if(RemoteConfigDAO.getInstance().isPlaylistAvailable())
        {
            //Deshabilitamos Añadir a lista si ya está en lista
            ArrayList<PodcastDetail> podcastDetails = PodcastDAO.getInstance(mContext).getPodcastDetails();
            PodcastDetail podcastDetail = adapter.getItem(info.position);

            if(PlaylistDAO.getInstance().podcastIsOnPlaylist(podcastDetail))
                menu.findItem(R.id.addToPlaylist).setVisible(false);


            //Deshabilitamos Añadir todo a la lista si todos los podcasts ya están en lista
            boolean allPodcastsAreOnPlaylist = true;
            // The scan stops at the first episode not yet in the playlist; an empty detail list
            // leaves the flag true and so hides "add all".
            for(PodcastDetail podcastDetailAux : podcastDetails)
            {
                if(!PlaylistDAO.getInstance().podcastIsOnPlaylist(podcastDetailAux))
                {
                    allPodcastsAreOnPlaylist = false;
                    break;
                }
            }
            if(allPodcastsAreOnPlaylist)
                menu.findItem(R.id.addToPlaylistAll).setVisible(false);
        }
        else
        {
            menu.findItem(R.id.addToPlaylist).setVisible(false);
            menu.findItem(R.id.addToPlaylistAll).setVisible(false);
        }
	}

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        System.out.println("Seleccionado: " + info.position);
        boolean result = true;

        switch (item.getItemId())
        {
            case R.id.share:
                ArrayList<PodcastDetail> podcastDetails = PodcastDAO.getInstance(mContext).getPodcastDetails();
                PodcastDetail podcastDetail = adapter.getItem(info.position);
                // The program is attached to the episode before it is shared.
                podcastDetail.setPodcastProgram(podcastProgram);
                shareContent(podcastDetail);
                break;
            case R.id.addToPlaylist:
                podcastDetails = PodcastDAO.getInstance(mContext).getPodcastDetails();
                podcastDetail = adapter.getItem(info.position);
                podcastDetail.setPodcastProgram(podcastProgram);
                // The playlist entry is built from the episode with its program attached; the
                // right menu's playlist is refreshed, the addition is reported to Omniture and a
                // confirmation dialog is shown.
                PlaylistItem playlistItem = new PlaylistItem(podcastDetail);
                PlaylistDAO.getInstance().addItemToPlaylist(playlistItem);
                ((HomePageActivity)getActivity()).getRightMenuSection().updatePlaylist();
                OmnitureDAO.getInstance(mContext).sendStatisticsAddToMyPlayList(playlistItem, "", "anonimo");
                String alertTitle = getActivity().getString(R.string.playlist_label);
                String alertMessage = getActivity().getString(R.string.podcast_added_to_playlist_message);
                DialogUtils.showAlertDialog(getActivity(), alertMessage, alertTitle);
                break;
            case R.id.addToPlaylistAll:
                // Adding all works on the DAO's full detail list, not the filtered rows, skips
                // episodes podcastIsOnPlaylist reports as present, and refreshes the right menu's
                // playlist once after the loop.
                podcastDetails = PodcastDAO.getInstance(mContext).getPodcastDetails();

                for(PodcastDetail podcastDetailAux : podcastDetails)
                {
                    if(!PlaylistDAO.getInstance().podcastIsOnPlaylist(podcastDetailAux))
                    {
                        podcastDetailAux.setPodcastProgram(podcastProgram);
                        playlistItem = new PlaylistItem(podcastDetailAux);
                        PlaylistDAO.getInstance().addItemToPlaylist(playlistItem);
                        OmnitureDAO.getInstance(mContext).sendStatisticsAddToMyPlayList(playlistItem, "", "anonimo");
                    }
                }
                ((HomePageActivity)getActivity()).getRightMenuSection().updatePlaylist();
                alertTitle = getActivity().getString(R.string.playlist_label);
                alertMessage = getActivity().getString(R.string.podcast_all_added_to_playlist_message);
                DialogUtils.showAlertDialog(getActivity(), alertMessage, alertTitle);
                break;
            default:
                // Other items go to the base class, whose result is returned.
                result = super.onContextItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Shares the episode under the program title and reports the share message to Omniture.
     */
    private void shareContent(PodcastDetail podcastDetail)
    {
        ShareItem shareItem = new ShareItem(mContext, podcastDetail, podcastProgram.getTitle());
        SocialNetworkUtils.shareContent(getActivity(), shareItem);
        OmnitureDAO.sendShareRRSS(shareItem.getMessage(), null, "anonimo");
    }
	
	/**
	 * Without a program the failure path runs at once; otherwise the loading view stays until
	 * PodcastDAO reports success, failure or no network, each of which hides it.
	 */
	public void requestPodcastDetails()
	{
        if(podcastProgram != null){
            showLoadingView();
            PodcastDAO.getInstance(mContext).requestPodcastDetails(podcastProgram.getUrlXml());
        }else{
            onFailureRequestPodcastDetails();
        }
	}
	
	@Override
	public void onSuccessRequestPodcastDetails(ArrayList<PodcastDetail> podcastDetails)
	{
        hideLoadingView();
        TextView sectionTitleView = (TextView) generalView.findViewById(R.id.sectionTitle);
        // Featured and section-item fragments take the title from the DAO's current program title,
        // keeping the earlier title when that is null.
        if(sectionTitleView != null && (isFeatured || isSectionItem)){
            String programTitle = PodcastDAO.getInstance(mContext).getCurrentProgTitle();
            if(programTitle != null){
                sectionTitleView.setText(programTitle);
            }
        }

		// The list is built from the DAO's sorted sections rather than from the list passed in.
		configurePodcastsList();
	}
	
	@Override
	public void onFailureRequestPodcastDetails()
	{
        // Shows the generic error; onFailureNoNetwork below shows the connection error instead.
        showErrorView(R.drawable.error02, R.string.error_unknown);
        hideLoadingView();
	}

    @Override
    public void onFailureNoNetwork()
    {
        showErrorView(R.drawable.nointernet, R.string.error_noConnection);
        hideLoadingView();
    }

    /**
     * Treats the player's track as this list's episode when cue title, artist and album equal the
     * episode's title, iTunes summary and program name, ignoring case. currentPodcast needs its
     * program attached, as getAmazingView and the play click do, because the program's name is
     * read.
     */
    public boolean trackIsCurrentPodcast(NowPlayingTrack nowPlayingTrack)
    {
        boolean isCurrentPodcast = false;
        if(currentPodcast != null && nowPlayingTrack != null && nowPlayingTrack.getCueTitle().equalsIgnoreCase(currentPodcast.getTitle())
                && nowPlayingTrack.getTrackArtistName().equalsIgnoreCase(currentPodcast.getiTunesSummary())
                && nowPlayingTrack.getTrackAlbumName().equalsIgnoreCase(currentPodcast.getPodcastProgram().getName()))
            isCurrentPodcast = true;

        return isCurrentPodcast;
    }

	//--------------AudioPlayerListener--------------
    @Override
    public void onStartAudioPlayerRequest() {}

    /**
     * After any audio start: when the start did not come from this list and the track is not
     * currentPodcast, the list is rebuilt so every row redraws its state from the player;
     * otherwise the current row's button shows pause.
     */
    @Override
    public void onSuccessAudioPlayerStarted()
    {
        NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getNowPlayingTrack();
        boolean isCurrentPodcast = trackIsCurrentPodcast(nowPlaying);

            if(!audioRequestedFromPodcastsList && !isCurrentPodcast)
                configurePodcastsList();
            else
            {
                startAnimatingPlayer();
                updatePodcastsList(true);
            }
            // The flag covers one start only.
            audioRequestedFromPodcastsList = false;
    }

    @Override
    public void onSuccessAudioPlayerPaused()
    {
        NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getNowPlayingTrack();
        boolean isCurrentPodcast = trackIsCurrentPodcast(nowPlaying);


        // While a new episode is being requested, events whose now-playing track is not
        // currentPodcast are ignored, which leaves the newly tapped button dimmed and disabled;
        // events for currentPodcast still reset it to play.
        if(!isRequestingAudio || isCurrentPodcast)
        {
            stopAnimatingPlayer();
            updatePodcastsList(false);
        }
    }

    @Override
    public void onSuccessAudioPlayerStopped()
    {
        NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getNowPlayingTrack();
        boolean isCurrentPodcast = trackIsCurrentPodcast(nowPlaying);

        // Same rule as for a pause.
        if( !isRequestingAudio || isCurrentPodcast)
        {
            stopAnimatingPlayer();
            updatePodcastsList(false);
        }
    }

    @Override
    public void onFailureAudioPlayerStarted()
    {
        // A failed start re-enables the current button with the play icon and clears the
        // list-request flag.
        stopAnimatingPlayer();
        updatePodcastsList(false);
        audioRequestedFromPodcastsList = false;
    }

    @Override
    public void onAudioPlayerCompleted() {
        // Completion also forgets the current row position and its animation view.
        stopAnimatingPlayer();
        currentPlayingAnimation = null;
        currentPlayingPodcast = -1;
        updatePodcastsList(false);
    }

    //--------------StreamingPlayerListener--------------
    @Override
    public void onStartStreamingPlayerRequest(){}

    @Override
    public void onSuccessStreamingPlayerStarted()
    {
        // A stream start, a failed stream start or a lost connection resets the current episode
        // row to the play icon.
        stopAnimatingPlayer();
        updatePodcastsList(false);
    }

    @Override
    public void onFailureStreamingPlayerStarted()
    {
        stopAnimatingPlayer();
        updatePodcastsList(false);
    }

    @Override
    public void onSuccessStreamingPlayerStopped(){}
    
    @Override
    public void onFailureNoNetworkConnection()
	{
        stopAnimatingPlayer();
        updatePodcastsList(false);
	}

    /*****************************************SEARCH**************************************************************/

    private void performSearch(String text, boolean both,boolean hideKeyboard) {

        // Filtering needs an adapter, so a search before the details load changes nothing; when no
        // row is left the no-results placeholder is shown.
        if(adapter != null)
        {
            adapter.filter(text.toString());

            if(podcastsListView.getCount() == 0){
                noResultsPlaceholder.setVisibility(View.VISIBLE);
            }else{
                noResultsPlaceholder.setVisibility(View.GONE);
            }
        }

    }

    /**
     * On finger release shows the overlay and, when the release lies within the right drawable's
     * width from the bar's right edge, treats it as a tap on the close icon: the text is cleared,
     * the filter lifted and placeholder and overlay hidden.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {

                alphaView.setVisibility(View.VISIBLE);
                // Index 2 of getCompoundDrawables is the right-hand drawable, which onTextChanged
                // sets only while the bar holds text, so an empty bar has no close icon to hit.
                Drawable closeDrawable = mSearchBar.getCompoundDrawables()[2];

                if (adapter != null) {

                    // is the event inside the right bounds?
                    if (closeDrawable != null && event.getRawX() >= (mSearchBar.getRight() - closeDrawable.getBounds().width())) {
                        // clear the input field
                        mSearchBar.setText("");
                        adapter.filter("");

                        noResultsPlaceholder.setVisibility(View.GONE);
                        alphaView.setVisibility(View.GONE);

                    }
                }
            }
            // Returning false lets the field still handle the touch itself, for focus and cursor
            // placement.
            return false;
        }
    };

    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // The keyboard's search action, or an Enter or Home key event, runs the search and
            // consumes the event; event is null for plain editor actions, hence the check.
            // Anything else falls through to default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_HOME))) {

                performSearch(mSearchBar.getText().toString(),true,true);
                return true;
            }

            return false;
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        //El adaptador se ha inicializado y aparecen los resultados según se va rellenando el campo.
        if (s.length() > 0) {

            // Non-empty text shows the close icon on the right, which mOnTouchListener hit-tests,
            // and filters on every keystroke.
            mSearchBar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_searchview, 0, R.drawable.ic_close_padding, 0);
            performSearch(mSearchBar.getText().toString(),true,false);

        } else if (s.length() == 0) {
            // Empty text removes the close icon; a list never built is built now, and any filter
            // is lifted.
            mSearchBar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_searchview, 0, 0, 0);

            if(adapter == null)
                configurePodcastsList();

            if(adapter != null)
                adapter.filter("");
        }

        // Focus is requested after each change so the bar keeps it while filtering.
        mSearchBar.requestFocus();

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**************************************SEARCH*****************************************************************/

    /*************************************SEARCH CLICK**************************************************************/

    View.OnClickListener clickAlphaView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            alphaView.setVisibility(View.GONE);
            hideSoftKeyBoard();

        }
    };

    /**
     * Hides the keyboard for whatever view has focus, then hides the overlay and enables the list.
     */
    private void hideSoftKeyBoard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        alphaView.setVisibility(View.GONE);
        if(podcastsListView != null)
            podcastsListView.setEnabled(true);
    }

    /*************************************SEARCH CLICK**************************************************************/

    class SectionComposerAdapter extends AmazingAdapter
    {
        private Context ctx;
        private LayoutInflater mInflater;
        private PodcastDetail selectedPodcast;

        /**
         * Accent-folding table, filled on first use by removeAccents.
         */
        private Map<Character, Character> MAP_NORM;


        /**
         * all holds the rows the ListView sees and mPermanentData the complete data with inserted
         * banners; filter rebuilds all from mPermanentData, and findAndInsertLocationForBanner
         * copies all back into mPermanentData.
         */
        List<Pair<String, List<PodcastDetail>>> all = PodcastDAO.getInstance(ctx).getSortedPodcasts();
        List<Pair<String, List<PodcastDetail>>> mPermanentData = PodcastDAO.getInstance(ctx).getSortedPodcasts();

        private boolean headerViewAdded = false;
        //ADS
        private static final int TOTAL_VIEW_TYPE_ITEM = 2;

        /**
         * Row view types; with getViewTypeCount returning 2, the ListView recycles banner rows and
         * episode rows separately, so getAmazingView gets a convertView of the matching type.
         */
        private static final int ITEM_NORMAL = 0;
        private static final int AD_BANNER = 1;

        /**
         * Flat positions, as Integers, that hold banners; getItemViewType consults it only while
         * no filter is active.
         */
        private TreeSet itemsSet = new TreeSet();

        public SectionComposerAdapter(Context context, List<Pair<String, List<PodcastDetail>>> pocastsList)
        {
            ctx = context;
            mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Counts episodes and banners over the shown sections; section headers are drawn inside
         * rows and take no positions. Sizes [3, 2] give 5.
         */
        @Override
        public int getCount()
        {
            int res = 0;
            for (int i = 0; i < all.size(); i++)
            {
                res += all.get(i).second.size();
            }
            return res;
        }

        /**
         * Walks the sections with c as the first flat position of each; for sizes [3, 2], position
         * 4 falls in section 1 at index 4 - 3 = 1. The first item of each section is flagged,
         * which getAmazingView reads for banner padding. Returns null past the end.
         */
        @Override
        public PodcastDetail getItem(int position)
        {
            PodcastDetail podcastDetail;
            int c = 0;
            for (int i = 0; i < all.size(); i++)
            {
                if (position >= c && position < c + all.get(i).second.size())
                {

                    podcastDetail =  all.get(i).second.get(position - c);
                    if(position - c == 0) {
                        podcastDetail.setIsFirstSectionItem(true);
                    }

                    return podcastDetail;
                }

                c = c + all.get(i).second.size();
            }

            return null;
        }

        @Override
        public int getViewTypeCount() {
            return TOTAL_VIEW_TYPE_ITEM;
        }

        /**
         * While filtering, every row is an episode row, because the positions in itemsSet refer to
         * the unfiltered list.
         */
        @Override
        public int getItemViewType(int position) {
            return filterActivated ? ITEM_NORMAL : itemsSet.contains(position) ? AD_BANNER : ITEM_NORMAL;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        protected void onNextPageRequested(int page)
        {

        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader)
        {
            int type = getItemViewType(position);

            if(displaySectionHeader) {

                if(type == ITEM_NORMAL) {
                    view.findViewById(R.id.headerContainer).setVisibility(View.VISIBLE);
                    // The first three characters of a header are the day and the rest is the text,
                    // so "MON 12" shows "MON" and " 12"; NO_DATE_KEY, like the pinned header, shows
                    // blank. A non-null header shorter than three characters throws.
                    String headerString = getSections()[getSectionForPosition(position)];
                    String headerDay = "";
                    String headerText = "";

                    if (headerString != null && !headerString.equalsIgnoreCase("NO_DATE_KEY")) {
                        headerDay = headerString.substring(0, 3);
                        headerText = headerString.substring(3);
                    }

                    TextView headerDayTitle = (TextView) view.findViewById(R.id.headerDay);
                    headerDayTitle.setText(headerDay);
                    FontUtils.setCustomfont(PodcastsDetailFragment.this.mContext, headerDayTitle, "RobotoRegular");

                    TextView headerTitle = (TextView) view.findViewById(R.id.header);
                    headerTitle.setText(headerText);
                    FontUtils.setCustomfont(PodcastsDetailFragment.this.mContext, headerTitle, "RobotoRegular");


                    View topSeparator = view.findViewById(R.id.topSeparator);
                    topSeparator.setBackgroundColor(PodcastsDetailFragment.this.mContext.getResources().getColor(R.color.white));

                    headerViewAdded = true;
                }

            } else {

                if(type == ITEM_NORMAL) {
                    view.findViewById(R.id.headerContainer).setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void sectionChanged(int section)
        {

        }

        @SuppressLint("NewApi")
        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent)
        {
            // The item is read first because both branches need it: a banner row uses its ad view,
            // an episode row its fields.
            final PodcastDetail podcastDetail = getItem(position);

            int type = getItemViewType(position);
            if(type == AD_BANNER) {

                // A recycled banner row is emptied first so it holds only this position's ad;
                // failures there are printed and ignored.
                if(convertView == null)
                    convertView = mInflater.inflate(R.layout.thief_pbs_container, null);
                else {
                    try {
                        ((ViewGroup) convertView.findViewById(R.id.content_add_banner)).removeAllViews();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }

                PublisherAdView ad = podcastDetail.getAdView();
                if (ad != null) {

                    try {

                        View bottomLine = convertView.findViewById(R.id.bottomSectionTitleSeparator);
                        bottomLine.setVisibility(View.GONE);
                        ((ViewGroup) convertView.findViewById(R.id.content_add_banner)).addView(ad);
                        View paddingView = convertView.findViewById(R.id.padding_view);
                        paddingView.setVisibility(View.GONE);
                        // The padding view is shown only when the banner is the first item of its
                        // section, as flagged by getItem.
                        if(podcastDetail.isFirstSectionItem()) {
                            paddingView.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {

                if(convertView == null)
                    convertView = mInflater.inflate(R.layout.podcast_detail_cell, null);

                TextView podcastDetailTitle = (TextView) convertView.findViewById(R.id.podcastDetailTitle);
                FontUtils.setCustomfont(PodcastsDetailFragment.this.mContext, podcastDetailTitle, "RobotoRegular");

                // An optional remote text color overrides the title color; a null or empty value
                // keeps the layout's color.
                String thirdGeneralColor = RemoteConfigDAO.getInstance().getThirdTextColor();

                if(thirdGeneralColor != null && !thirdGeneralColor.equalsIgnoreCase("")){
                    podcastDetailTitle.setTextColor(Color.parseColor(thirdGeneralColor));
                }

                podcastDetailTitle.setText(podcastDetail.getTitle());

                TextView podcastDetailDescription = (TextView) convertView.findViewById(R.id.podcastDetailDescription);
                // The summary shows up to six lines ending in an ellipsis and is hidden when null
                // or empty.
                if(podcastDetail.getiTunesSummary() != null && !podcastDetail.getiTunesSummary().equalsIgnoreCase(""))
                {
                    FontUtils.setCustomfont(PodcastsDetailFragment.this.mContext, podcastDetailDescription, "RobotoRegular");
                    podcastDetailDescription.setVisibility(View.VISIBLE);
                    podcastDetailDescription.setEllipsize(TextUtils.TruncateAt.END);
                    podcastDetailDescription.setMaxLines(6);
                    podcastDetailDescription.setText(podcastDetail.getiTunesSummary());

                }else{
                    podcastDetailDescription.setVisibility(View.GONE);
                }

                TextView podcastDurationText = (TextView) convertView.findViewById(R.id.podcastDurationText);
                FontUtils.setCustomfont(PodcastsDetailFragment.this.mContext, podcastDurationText, "RobotoBold");

                // getFormatDuration reads the duration as a whole number of seconds.
                podcastDurationText.setText(getFormatDuration(podcastDetail.getiTunesDuration()));

                final ImageView playingAnimation = (ImageView) convertView.findViewById(R.id.playingAnimation);
                final ImageButton playButton = (ImageButton) convertView.findViewById(R.id.playButton);
                // Each bind starts from the play state, since the view may be recycled from the
                // playing row; the match below then restores pause where it applies.
                playButton.setBackgroundResource(R.drawable.button_play_podcast);
                playButton.setEnabled(true);

                NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getNowPlayingTrack();

                // The row whose URL matches the player's track, ignoring case, becomes the current
                // row: its button, position and animation are recorded, and selectedPodcast and
                // currentPodcast both point at its episode with the program attached.
                if(nowPlaying != null && nowPlaying.getTrackUrl() != null && nowPlaying.getTrackUrl().equalsIgnoreCase(podcastDetail.getUrl()))
                {
                    currentPlayingButton = playButton;
                    currentPlayingPodcast = position;
                    currentPlayingAnimation = playingAnimation;
                    selectedPodcast = podcastDetail;
                    selectedPodcast.setPodcastProgram(podcastProgram);
                    currentPodcast = podcastDetail;

                    // Pause is shown only while audio is playing; a matching track that is paused
                    // keeps the play icon.
                    if(AudioPlayerDAO.getInstance().isPlayingAudio()) {
                        playButton.setBackgroundResource(R.drawable.button_pause_podcast);
                        startAnimatingPlayer();
                    }
                }

                playButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Tapping play marks the next audio start as coming from this list.
                        audioRequestedFromPodcastsList = true;
                        boolean podcastIsAlreadyOnPlayer = false;
                        NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getNowPlayingTrack();

                        if(nowPlaying != null && nowPlaying.getTrackUrl() != null && nowPlaying.getTrackUrl().equalsIgnoreCase(podcastDetail.getUrl())){

                            podcastIsAlreadyOnPlayer = true;
                        }

                        currentPodcast = podcastDetail;
                        System.out.println(podcastDetail.getType());

                        // Video episodes open in the activity's video player as "vod"; types null,
                        // empty or "audio" go to the audio player, and any other type does nothing
                        // further.
                        if("video".equalsIgnoreCase(podcastDetail.getType())){

                            ((HomePageActivity)getActivity()).playVideoWithUrl(podcastDetail.getUrl(), podcastDetail.getTitle() , podcastDetail.getiTunesSubtitle(),"vod", podcastDetail.getiTunesDuration());
                        }else if(podcastDetail.getType() == null || podcastDetail.getType().equalsIgnoreCase("") || podcastDetail.getType().equalsIgnoreCase("audio")){
                            // Tapping the episode that is already selected and on the player
                            // toggles it: pause when playing, start otherwise. The button is reset
                            // to play first, and the player callbacks set it again.
                            if(podcastDetail == selectedPodcast && podcastIsAlreadyOnPlayer)
                            {
                                currentPlayingButton = playButton;
                                isRequestingAudio = false;
                                updatePodcastsList(false);
                                if(AudioPlayerDAO.getInstance().isPlayingAudio())
                                    ((HomePageActivity)getActivity()).getRightMenuSection().pausePlaying();
                                else
                                    ((HomePageActivity)getActivity()).getRightMenuSection().startPlaying();
                            } else {
                                // Otherwise the episode goes to the player as a new track: the
                                // previous current button returns to play, and this button becomes
                                // current, at half opacity and disabled until a start or failure
                                // callback calls updatePodcastsList.
                                isRequestingAudio = true;
                                selectedPodcast = podcastDetail;
                                selectedPodcast.setPodcastProgram(podcastProgram);
                                NowPlayingTrack nowPlayingTrack = new NowPlayingTrack(selectedPodcast);
                                ((HomePageActivity)getActivity()).getRightMenuSection().playPodcastInPlayer(nowPlayingTrack);
                                if(currentPlayingButton != null)
                                    currentPlayingButton.setBackgroundResource(R.drawable.button_play_podcast);
                                currentPlayingButton = playButton;
                                playButton.setAlpha(0.5f);
                                playButton.setEnabled(false);

                            }
                        }

                    }
                });

                ImageButton addToPlaylistButton = (ImageButton) convertView.findViewById(R.id.addToPlaylistButton);
                // The per-row playlist button opens the list's context menu from this row, the
                // same menu a long press shows.
                addToPlaylistButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        getActivity().openContextMenu(v);
                    }
                });

                // The in-cell header view appears only on the first row of each section.
                View headerView = convertView.findViewById(R.id.headerView);
                if(isFirstSectionItem(position))
                    headerView.setVisibility(View.VISIBLE);
                else
                    headerView.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Inserts a banner at a flat position of the unfiltered list and records it in itemsSet,
         * then moves banners recorded at later positions, which the insert pushed down by one,
         * back to their own positions.
         */
        public void findAndInsertLocationForBanner(int position, PodcastDetail item){
            int pairPodcastPosition = 0;
            int decrementPosition = position;
            int currentPairSize;
            boolean insertItemFlag = false;

            // Banner positions refer to the unfiltered list, so an active filter is lifted while
            // the banner goes in and applied again afterwards.
            boolean wasFiltered = filterActivated;
            if(wasFiltered) {
                all.clear();
                all.addAll(mPermanentData);
            }

            // Add banner in list
            for (Pair<String, List<PodcastDetail>> pairPodcast : all) {

                if(insertItemFlag)
                    break;

                // pairPodcastPosition counts flat positions across sections and decrementPosition
                // is position minus the sizes of the sections passed. For sizes [3, 2] and
                // position 4, decrementPosition is 1 after section 0, so the banner goes at index
                // 1 of section 1.
                currentPairSize = pairPodcast.second.size();
                for (PodcastDetail podcast : pairPodcast.second) {

                    if (pairPodcastPosition == position) {
                        pairPodcast.second.add(decrementPosition, item);
                        insertItemFlag = true;
                        break;
                    }
                    pairPodcastPosition++;
                }
                decrementPosition -= currentPairSize;
            }

            // Check ad map
            if(insertItemFlag) {

                // The data with the new banner becomes the permanent data, so later filtering
                // keeps it.
                mPermanentData.clear();
                mPermanentData.addAll(all);

                int postPodcastPosition;

                // For each recorded banner after the new one, the item now at its position is
                // swapped with the next item, which is that banner. With banners at 2 and 5 and a
                // new one at 1, they sit at 3 and 6 after the insert and are swapped back to 2 and
                // 5.
                itemsSet.add(position);
                for(Object obj : itemsSet)
                {
                    postPodcastPosition = (int)obj;
                    // Check after add
                    pairPodcastPosition = 0;
                    int totalPosition = 0;

                    boolean swap = false;
                    if(position < postPodcastPosition) {
                        for (Pair<String, List<PodcastDetail>> pairPodcast : all) {

                            for (PodcastDetail podcast : pairPodcast.second) {

                                if (totalPosition != postPodcastPosition) {
                                    totalPosition++;
                                    continue;
                                } else {

                                    // When the item at that position ends its section, the banner
                                    // is the first item of the next section; it is moved into this
                                    // section just before its last item, which puts it back at its
                                    // flat position.
                                    if(pairPodcast.second.indexOf(podcast) == pairPodcast.second.size() - 1) {

                                        PodcastDetail banner = all.get(pairPodcastPosition + 1).second.get(0);
                                        all.get(pairPodcastPosition + 1).second.remove(0);
                                        all.get(pairPodcastPosition).second.add(pairPodcast.second.size() - 1, banner);
                                        swap = true;
                                    } else {

                                        PodcastDetail banner = all.get(pairPodcastPosition).second.get(pairPodcast.second.indexOf(podcast) + 1);
                                        PodcastDetail podcastToIncrement = all.get(pairPodcastPosition).second.get(pairPodcast.second.indexOf(podcast));

                                        int bannerToDecrementPosition = pairPodcast.second.indexOf(banner);
                                        int podcastPosition = pairPodcast.second.indexOf(podcastToIncrement);

                                        pairPodcast.second.set(podcastPosition, banner);
                                        pairPodcast.second.set(bannerToDecrementPosition, podcastToIncrement);
                                        swap = true;
                                    }
                                    break;
                                }
                            }

                            if (swap)
                                break;

                            pairPodcastPosition++;
                        }
                    }
                }

                // Both notifications make the ListView rebind every row with the new view types.
                notifyDataSetInvalidated();
                notifyDataSetChanged();
            }

            // The filter text is read from the static search bar, so the rows shown after the
            // insert match what was typed.
            if(wasFiltered)
                filter(mSearchBar.getText().toString());
        }

        /**
         * Formats a duration given in whole seconds: 3725 gives "1h 2min", 125 gives "2min 5s" and
         * 3600 gives "1h ". With hours present the seconds are dropped. Zero, null or non-numeric
         * input gives an empty string, the last two through the caught exception.
         */
        private String getFormatDuration(String duration)
        {
            String s = "";
            try
            {
                int hours, mins, sec, timeInSec = Integer.valueOf(duration);

                hours = timeInSec/3600;
                mins = (timeInSec - hours*3600) /60;
                sec = timeInSec - hours*3600 - mins*60;

                if(hours != 0 || mins != 0 || sec != 0)
                {
                    if (hours > 0)
                    {
                        s += hours + "h ";
                        if (mins > 0) s += mins + "min";
                    } else
                    {
                        if (mins > 0) s += mins + "min ";
                        if (sec > 0) s += sec + "s";
                    }
                }
            } catch(Exception e)
            {
                e.printStackTrace();
            }

            return s;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha)
        {
            String headerString = getSections()[getSectionForPosition(position)];

            String headerDay = "";
            String headerText = "";

            if(headerString != null) {
                if(headerString.equalsIgnoreCase("NO_DATE_KEY")){
                    headerDay = "";
                    headerText = "";
                }else {
                    headerDay = headerString.substring(0, 3);
                    headerText = headerString.substring(3);
                }
            }

            TextView headerDayTitle = (TextView) header.findViewById(R.id.headerDay);
            headerDayTitle.setVisibility(View.VISIBLE);
            headerDayTitle.setText(headerDay);
            FontUtils.setCustomfont(PodcastsDetailFragment.this.mContext, headerDayTitle, "RobotoRegular");

            TextView headerTitle = (TextView) header.findViewById(R.id.header);
            headerTitle.setText(headerText);
            FontUtils.setCustomfont(PodcastsDetailFragment.this.mContext, headerTitle, "RobotoRegular");


            View topSeparator = header.findViewById(R.id.topSeparator);
            topSeparator.setBackgroundColor(PodcastsDetailFragment.this.mContext.getResources().getColor(R.color.white));

            // Re-measures the header at its current measured size and lays it out at its current
            // bounds, so the new text is laid out at once.
            relayoutChildren(header);
        }

        private void relayoutChildren(View view)
        {
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }

        @Override
        public int getPositionForSection(int section)
        {
            if (section < 0)
                section = 0;
            if (section >= all.size())
                section = all.size() - 1;

            int c = 0;
            for (int i = 0; i < all.size(); i++)
            {
                if (section == i)
                {
                    return c;
                }
                c = c + all.get(i).second.size();
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position)
        {
            int c = 0;
            for (int i = 0; i < all.size(); i++)
            {
                if (position >= c && position < c + all.get(i).second.size())
                {
                    return i;
                }
                c = c + all.get(i).second.size();
            }
            return -1;
        }

        /**
         * True only at a section start: positions 0 and 3 for sizes [3, 2].
         */
        public boolean isFirstSectionItem(int position)
        {
            int c = 0;
            for (int i = 0; i < all.size(); i++)
            {
                if (position < c)
                    return false;

                if (position == c)
                    return true;

                c = c + all.get(i).second.size();
            }
            return false;
        }

        /**
         * True only at a section end: positions 2 and 4 for sizes [3, 2].
         */
        public boolean isLastSectionItem(int position)
        {
            int c = 0;
            for (int i = 0; i < all.size(); i++)
            {
                c = c + all.get(i).second.size();

                if (position < c-1)
                    return false;

                if (position == c-1)
                    return true;
            }
            return false;
        }

        /**
         * Set by filter while a non-empty search is applied; it turns banner typing off and makes
         * findAndInsertLocationForBanner work on the full data.
         */
        private boolean filterActivated = false;

        @Override
        public String[] getSections()
        {
            String[] res = new String[all.size()];
            for (int i = 0; i < all.size(); i++)
            {
                res[i] = all.get(i).first;
            }
            return res;
        }

        /**
         * Accent-folds the text and rebuilds all from mPermanentData: empty text restores
         * everything, otherwise each section keeps, in order, the items whose folded title or
         * iTunes summary contains the text, ignoring case, and sections left empty are dropped.
         * Searching "cafe" thus matches "Café".
         */
        public void filter(String text)
        {
            text = removeAccents(text);

            if (text.length() == 0)
            {
                all.clear();
                all.addAll(mPermanentData);
                filterActivated = false;
            } else
            {
                filterActivated = true;
                all.clear();
                ArrayList<PodcastDetail> currentPairPodcasts = new ArrayList<PodcastDetail>();
                for (Pair<String, List<PodcastDetail>> pair : mPermanentData)
                {
                    currentPairPodcasts.clear();
                    for (PodcastDetail p : pair.second)
                    {
                        if (removeAccents(p.getTitle()).toLowerCase().contains(text.toLowerCase())
                                || removeAccents(p.getiTunesSummary()).toLowerCase().contains(text.toLowerCase()))
                        {
                            currentPairPodcasts.add(p);
                        }
                    }

                    if (currentPairPodcasts.size() != 0)
                    {
                        // currentPairPodcasts is reused for every section, so the matches are
                        // copied before being stored.
                        ArrayList<PodcastDetail> add = (ArrayList<PodcastDetail>) currentPairPodcasts.clone();
                        all.add(new Pair<String, List<PodcastDetail>>(pair.first, add));
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Replaces each listed accented letter or sign with its plain counterpart, one character
         * at a time, keeping other characters and the string length; upper and lower case are
         * mapped separately. Null becomes an empty string, so a missing summary never matches a
         * non-empty search.
         */
        public String removeAccents(String value)
        {
            // An array of characters with corresponding alphabets to be ignored in the search.

            if(MAP_NORM == null || MAP_NORM.size() == 0) {
                // Create and fill character map
                // If map is empty, fill it
                MAP_NORM = new HashMap<Character, Character>();

                MAP_NORM.put('À', 'A');
                MAP_NORM.put('Á', 'A');
                MAP_NORM.put('Â', 'A');
                MAP_NORM.put('Ã', 'A');
                MAP_NORM.put('Ä', 'A');
                MAP_NORM.put('È', 'E');
                MAP_NORM.put('É', 'E');
                MAP_NORM.put('Ê', 'E');
                MAP_NORM.put('Ë', 'E');
                MAP_NORM.put('Í', 'I');
                MAP_NORM.put('Ì', 'I');
                MAP_NORM.put('Î', 'I');
                MAP_NORM.put('Ï', 'I');
                MAP_NORM.put('Ù', 'U');
                MAP_NORM.put('Ú', 'U');
                MAP_NORM.put('Û', 'U');
                MAP_NORM.put('Ü', 'U');
                MAP_NORM.put('Ò', 'O');
                MAP_NORM.put('Ó', 'O');
                MAP_NORM.put('Ô', 'O');
                MAP_NORM.put('Õ', 'O');
                MAP_NORM.put('Ö', 'O');
                MAP_NORM.put('Ñ', 'N');
                MAP_NORM.put('Ç', 'C');
                MAP_NORM.put('ª', 'A');
                MAP_NORM.put('º', 'O');
                MAP_NORM.put('§', 'S');
                MAP_NORM.put('³', '3');
                MAP_NORM.put('²', '2');
                MAP_NORM.put('¹', '1');

                MAP_NORM.put('à', 'a');
                MAP_NORM.put('á', 'a');
                MAP_NORM.put('â', 'a');
                MAP_NORM.put('ã', 'a');
                MAP_NORM.put('ä', 'a');
                MAP_NORM.put('è', 'e');
                MAP_NORM.put('é', 'e');
                MAP_NORM.put('ê', 'e');
                MAP_NORM.put('ë', 'e');
                MAP_NORM.put('í', 'i');
                MAP_NORM.put('ì', 'i');
                MAP_NORM.put('î', 'i');
                MAP_NORM.put('ï', 'i');
                MAP_NORM.put('ù', 'u');
                MAP_NORM.put('ú', 'u');
                MAP_NORM.put('û', 'u');
                MAP_NORM.put('ü', 'u');
                MAP_NORM.put('ò', 'o');
                MAP_NORM.put('ó', 'o');
                MAP_NORM.put('ô', 'o');
                MAP_NORM.put('õ', 'o');
                MAP_NORM.put('ö', 'o');
                MAP_NORM.put('ñ', 'ñ');
                MAP_NORM.put('ç', 'c');
            }

            if (value == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder(value);
            for(int i=0; i < value.length(); i++){
                Character c = MAP_NORM.get(sb.charAt(i));
                if (c != null) {
                    sb.setCharAt(i,c);
                }
            }

            return sb.toString();
        }
    }

}
