/*
 * Builds the home screen: a swipeable pager of the current program and live events over a grid of
 * featured tiles that mixes editorial items with native ad tiles. Results reach it through
 * listener callbacks from singleton DAOs. requestScreenInfo runs on resume and on pull-to-refresh
 * and starts the featured, home native ad and live event requests; the loading view hides once
 * featured and live events have both finished. Loaded ads are slotted into the shared featured
 * list before configureFeaturedView rebuilds the grid, a five-minute timer rebuilds the pager when
 * programs change, and tile taps stack detail fragments over this one.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.nordetor.google_ads.ads.PBSDFPAdDAO;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.ads.AdsSectionItem;
import com.valdavio.replicapp.dao.model.ads.NativeAds;
import com.valdavio.replicapp.dao.model.featured.AdFeaturedItem;
import com.valdavio.replicapp.dao.model.featured.FeaturedItem;
import com.valdavio.replicapp.dao.model.grid.Program;
import com.valdavio.replicapp.dao.model.liveevent.LiveEvent;
import com.valdavio.replicapp.dao.model.lowdelay.LowDelay;
import com.valdavio.replicapp.dao.model.nativeads.CustomNativeItem;
import com.valdavio.replicapp.dao.model.nativeads.NativeAdsUtils;
import com.valdavio.replicapp.dao.model.news.NewsElement;
import com.valdavio.replicapp.dao.model.picture.Gallery;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.model.podcast.PodcastProgram;
import com.valdavio.replicapp.dao.model.special.Special;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.FeaturedDAO;
import com.valdavio.replicapp.dao.reader.GridDAO;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.dao.reader.LiveEventsDAO;
import com.valdavio.replicapp.dao.reader.LowDelayDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.SettingsDAO;
import com.valdavio.replicapp.dao.reader.SpecialsDAO;
import com.valdavio.replicapp.utils.AlertManager;
import com.valdavio.replicapp.utils.BannerUtils;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.HomeProgramsFragmentAdapter;
import com.valdavio.replicapp.utils.VideoUtils;
import com.valdavio.replicapp.utils.image.ImageViewTopCrop;
import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Implements one listener interface per data source, and each callback either refreshes one part
 * of the screen or advances the loading flags. The DAO listeners are added in configureListeners
 * and dropped in removeListeners, while the two ad listeners are added per request in
 * requestFeatured and callNativeAds.
 */
public class HomeSectionFragment extends GeneralFragment 
								implements 	LiveEventsDAO.RequestLiveEventsListener,
											LowDelayDAO.RequestLowDelayEventsListener,
											GridDAO.RequestGridListener,
											FeaturedDAO.RequestFeaturedListener,
											SpecialsDAO.RequestSpecialDetailListener,
											ViewPager.OnPageChangeListener,
											AudioPlayerDAO.NowPlayingTrackReaderListener,
											PullToRefreshAttacher.OnRefreshListener,
                                            AudioPlayerDAO.StreamingPlayerListener,
                                            AdsDAO.AdsDAONativeAdsListeners,
											PBSDFPAdDAO.AdDAONativeBannerListener{

	/**
	 * Base tag for the pager indicator dots: dot i is tagged PAGE_INDICATOR_TAG + i so that
	 * selectPageControl can find it with findViewWithTag. For example, the third dot carries 1002.
	 */
	private final int PAGE_INDICATOR_TAG = 1000; 
	private ViewPager alternativeLiveViewPager;
	/**
	 * Pages built by configureProgramsView, kept so that updateHomeLivePrograms can reach the
	 * main-streaming page later.
	 */
	private ArrayList<Fragment> fList;
	/**
	 * Grid program last seen as playing. shouldRefreshMainStreaming compares it by reference to
	 * detect a program change.
	 */
	private Program currentProgram;
	
	/**
	 * View id given to the title TextView of every featured tile. The background band rules align
	 * to it, and it only has to be unique inside each tile's own RelativeLayout, where those rules
	 * are resolved.
	 */
	private final int FEATURED_TITLE_ID = 2500000;
	/**
	 * Five minutes: 1000 ms × 60 × 5 = 300000 ms, used as both the first delay and the period of
	 * the refresh timer.
	 */
	private final int REFRESH_HOME_TIME_MILLISECONDS = 1000 * 60 * 5;
	/**
	 * Items the grid shows, in display order. Editorial items and native ad tiles share this list,
	 * and index i here is the key under which mapInstall and mapContent hold the ad for tile i.
	 */
	private ArrayList<FeaturedItem> featured;
	/**
	 * Timer whose thread calls checkShouldRefreshPrograms; configureRefreshProgramsTimer cancels
	 * it and replaces it on every call.
	 */
	private Timer refreshProgramsTimer;
    /**
     * Not-finished live events from LiveEventsDAO that back the pager pages, the indicator dots
     * and the background of non-zero pages.
     */
    private ArrayList<LiveEvent> liveEvents;
	/**
	 * Events judged live at the last timer check. shouldRefreshLiveEvents diffs this list against
	 * the DAO to decide whether the pager needs a rebuild.
	 */
	private ArrayList<LiveEvent> currentLiveEvents;
    /**
     * Set when native ads from AdsDAO have arrived for the current requestFeatured round, so that
     * onSuccessRequestFeatured knows it can merge the cached ones.
     */
    private boolean nativeAdsLoaded;
    /**
     * requestScreenInfo resets liveEventsLoaded, featuredLoaded and scribbleLiveEventsLoaded. The
     * loading view is hidden only from a callback that finds all three true.
     */
    private boolean liveEventsLoaded = false;
    private boolean featuredLoaded = false;
	private boolean scribbleLiveEventsLoaded = false;
    /**
     * Track whose cover is currently shown as the background. A null value makes the next page-0
     * update reload the cover.
     */
    private NowPlayingTrack currentTrack;
    private boolean shouldAdjustFeatureViewToScribbleLiveButton = false;
    /**
     * Set when configureFeaturedView ran before the scroll view had a height. The one-shot layout
     * listener then reruns it.
     */
    private boolean isPendingToLoadFeatured = false;
	/**
	 * Loaded install ads, keyed by the decimal index of their tile in featured, such as "2".
	 * configureFeaturedView reads each ad back by the index of the tile it is drawing.
	 */
	private HashMap<String,NativeAppInstallAd> mapInstall= new HashMap<String,NativeAppInstallAd>();
	/**
	 * Loaded content ads, keyed and read back the same way as mapInstall.
	 */
	private HashMap<String,NativeContentAd> mapContent= new HashMap<String,NativeContentAd>();
	private FeaturedItem selectedFeatured;
	/**
	 * FIFO of tile positions for which a native ad was requested. Each loaded ad consumes the head
	 * entry.
	 */
	private ArrayList<String> positionsAdsRequested = new ArrayList<String>();
    public HomeSectionFragment() {
        // Required empty public constructor
    }

    
	
	
	/**
	 * Only inflates the layout. Every later step looks up views through generalView, so no view
	 * work can happen before this.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("HomeSectionFragment", "onCreateView");
		generalView = inflater.inflate(R.layout.fragment_home_section, container, false);
		return generalView;
	}

	/**
	 * Runs once the activity exists, because the pull-to-refresh attacher and the parent activity
	 * both come from getActivity(). Pull-to-refresh and listeners are wired before configureView,
	 * which starts the refresh timer; data requests only start later, in onResume through
	 * requestScreenInfo.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("HomeSectionFragment", "onActivityCreated");
		
		configurePullToRefreshFunction();
		configureListeners();
		configureView();
		
		// Keeps the fragment instance across configuration changes, so fields such as featured,
		// the ad maps and the timer survive an activity restart.
		setRetainInstance(true);
        // callToAds clears showAds after launching, so the interstitial is not launched again
        // while the flag stays false.
        if(showAds)
            onShowInterstitial();
	}

    /**
     * Asks the parent activity to launch the home ad tag and clears the current detail tag, since
     * the home screen is now in front. Does nothing when the fragment is detached.
     */
    private void onShowInterstitial() {
        HomePageActivity parentActivity = (HomePageActivity)getActivity();
        if(parentActivity != null) {
            callToAds(parentActivity);
            parentActivity.setCurrentDetailFragmentTag("");
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("HomeSectionFragment", "onResume");
		// Every resume requests featured items, native ads and live events again, so returning
		// from a detail screen refreshes the home content.
		requestScreenInfo();
        if(showAds)
            onShowFragmentReloadData();
	}

    @Override
    public void onShowFragmentReloadData() {
        HomePageActivity parentActivity = (HomePageActivity)getActivity();
        if(parentActivity != null) {
            OmnitureDAO.sendStaticsWithScreen(OmnitureDAO.getProperty("omniture_home"), null,
                    null, OmnitureDAO.getOmnitureType(), OmnitureDAO.getProperty("omniture_home"), null, "anonimo");
            parentActivity.setCurrentDetailFragmentTag("");
        }
    }
	
    public void callToAds(HomePageActivity parentActivity) {
        if(parentActivity != null) {
            // Looks up the tag configured for the home ad slot and hands it to the activity's ad
            // server. Clearing showAds keeps onActivityCreated and onResume from repeating the
            // call.
            String adTag = AdsDAO.getInstance().getAdTag("adPortada");
            parentActivity.launchAdserver(adTag, true);
            showAds = false;
        }
    }
	
	
	@Override
	public View getViewToAdjustBanner() {
		// The scroll view is returned because it holds all home content.
		View view =  generalView.findViewById(R.id.scrollView);
		return view;
	}
	
	/**
	 * Registers the scroll view, the main container and the pager as pull sources, so a pull on
	 * any of them calls onRefreshStarted. When the activity has no attacher, pull-to-refresh is
	 * simply left out.
	 */
	private void configurePullToRefreshFunction(){
		mPullToRefreshAttacher = ((HomePageActivity)getActivity()).getPullToRefreshAttacher();
		if (mPullToRefreshAttacher != null){
			mPullToRefreshAttacher.addRefreshableView(generalView.findViewById(R.id.scrollView), this);
			mPullToRefreshAttacher.addRefreshableView(generalView.findViewById(R.id.mainContainer), this);
			mPullToRefreshAttacher.addRefreshableView(generalView.findViewById(R.id.viewPager), this);
		}
	}
	
	/**
	 * Subscribes to the singleton DAOs for live events, grid, featured, specials, player state,
	 * now-playing track and low-delay events; removeListeners unsubscribes from the same DAOs.
	 */
	private void configureListeners() {
		LiveEventsDAO.getInstance().addRequestLiveEventsListener(this);
		GridDAO.getInstance().addListener(this);	
		FeaturedDAO.getInstance().addRequestFeaturedListeners(this);	
		SpecialsDAO.getInstance().addRequestSpecialDetailListener(this);
		AudioPlayerDAO.getInstance().addStreamingPlayerListener(this);
		AudioPlayerDAO.getInstance().addNowPlayingTrackReaderListener(this);
		LowDelayDAO.getInstance().addRequestLowDelayListener(this);
		
        // One-shot layout listener. The first layout pass gives the scroll view its height, which
        // configureFeaturedView needs in order to size the tiles.
        final View scrollView = generalView.findViewById(R.id.scrollView);
        
		ViewTreeObserver vto = scrollView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @TargetApi(16)
            @Override
            public void onGlobalLayout() {
            	
                View scrollView = generalView.findViewById(R.id.scrollView);
            	
                // removeGlobalOnLayoutListener was renamed in API 16. Both branches remove this
                // listener, so it fires only once.
                if (Build.VERSION.SDK_INT < 16) {
                	scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                	scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                
                // Featured data that arrived before the first layout was parked by
                // configureFeaturedView setting this flag, so it is drawn now.
                if(isPendingToLoadFeatured) {
                	configureFeaturedView();
                }
            }

        });
		
	}
	
	@Override
	public void configureActionBarButtons() {
		int topSectionButtons = 5;
		((HomePageActivity)getActivity()).configureSectionButtons(topSectionButtons);
	}
	
	private void configureView() {
		// Starts with empty lists so that callbacks arriving before any data never see null.
		liveEvents = new ArrayList<LiveEvent>();
		featured = new ArrayList<FeaturedItem>();
		configureSectionTitle();
		updateProgramBackground();
		currentLiveEvents = new ArrayList<LiveEvent>();
		// Seeding currentProgram means the first timer tick does not count the already playing
		// program as a change.
		Program nowPlayingProgram = GridDAO.getInstance().nowPlayingProgram();
		if(nowPlayingProgram != null){
			currentProgram = nowPlayingProgram;
		}
		configureRefreshProgramsTimer();
	}
	
	private void configureSectionTitle() {
		
		// Applies the light font to the section title on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				TextView sectionTitleView = (TextView)generalView.findViewById(R.id.sectionTitle);
				FontUtils.setCustomfont(mContext, sectionTitleView, "RobotoLight");
			}
		});
		
	}
	
	@Override
	public void removeListeners() {
		LiveEventsDAO.getInstance().removeRequestLiveEventsListener(this);
		GridDAO.getInstance().removeListener(this);
		FeaturedDAO.getInstance().removeRequestFeaturedListeners(this);
		SpecialsDAO.getInstance().removeRequestSpecialDetailListener(this);
		AudioPlayerDAO.getInstance().removeStreamingPlayerListener(this);
		AudioPlayerDAO.getInstance().removeNowPlayingTrackReaderListener(this);
		LowDelayDAO.getInstance().removeRequestLiveEventsListener(this);
		PBSDFPAdDAO.getInstance().removeNativeBannerListener(this);
	}
	
	/**
	 * Resets the completion flags and starts the featured and live event requests; each request
	 * shows the loading view itself.
	 */
	private void requestScreenInfo(){
		Log.d("HomeSectionFragment", "requestScreenInfo");
		liveEventsLoaded = false;
		featuredLoaded = false;
		// Set true at once, so only the featured and live event requests gate hideLoadingView.
		scribbleLiveEventsLoaded = true;
		requestFeatured();
		requestLiveEvents();
	}

	@Override
	public void onRefreshStarted(View view) {
		// Pull-to-refresh reuses the same path as onResume.
		requestScreenInfo();	
	}
	
	/**
	 * Rebuilds the pager from scratch from the DAO's not-finished events, replacing any earlier
	 * adapter. The page layout depends on isOutstandingLiveEvent. With an outstanding event, page
	 * 0 is an outstanding page for event 0. Without one, page 0 is the main program page with no
	 * event argument and event k goes to page k+1.
	 */
	private void configureProgramsView() {
		alternativeLiveViewPager = (ViewPager)generalView.findViewById(R.id.viewPager);
		liveEvents = LiveEventsDAO.getInstance().getNotFinishedLiveEvents();
		if(alternativeLiveViewPager != null){
			boolean outstandingLiveEvent = LiveEventsDAO.getInstance().isOutstandingLiveEvent();
			fList = new ArrayList<Fragment>();
			int i = 0;
			// Trace with 3 events, outstanding: i=0 takes event 0 and i is bumped twice, then i=2
			// gives event 1 and i=3 gives event 2, for 3 pages. Not outstanding: i=0 gives the
			// main page and i=1..3 give events 0..2, for 4 pages.
			while(i < liveEvents.size() + 1) {
				LiveEvent liveEvent = null; 
				if((i == 0) && outstandingLiveEvent) {
					LiveEvent liveEvent1 = liveEvents.get(i);
					Fragment pageFragment = getOutStandingHomeFragment(liveEvent1);
					fList.add(pageFragment);
					// Extra increment so that the next pass reads liveEvents.get(i-1) as event 1,
					// not event 0 again.
					i++;
				} else {
					if(i > 0 ) {
                        liveEvent = liveEvents.get(i-1);
					}
					Fragment pageFragment = getHomeFragment(liveEvent);
					fList.add(pageFragment);
				}
				i++;
			}
			// The child fragment manager ties the page fragments to this fragment's lifecycle.
			alternativeLiveViewPager.setAdapter(new HomeProgramsFragmentAdapter(getChildFragmentManager(), fList));
			alternativeLiveViewPager.setCurrentItem(0, true);
			alternativeLiveViewPager.setOnPageChangeListener(this);
			// Keeps two pages on each side alive, so neighbouring program pages are not recreated
			// while swiping.
			alternativeLiveViewPager.setOffscreenPageLimit(2);
			// Stops the enclosing scroll view from intercepting touches that start on the pager.
			// Returning false lets the pager still handle them.
			alternativeLiveViewPager.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

            // The dots are rebuilt together with the pages so that their count matches the new
            // adapter.
            configureProgramIndicatorView();
        }
	}
	
	
	/**
	 * Returns a main-program page when liveEvent is null; otherwise the event is passed as the
	 * "alternativeLive" argument.
	 */
	private Fragment getHomeFragment(LiveEvent liveEvent) {
		HomeProgramPageFragment homeProgramPageFragment = new HomeProgramPageFragment();
		Bundle args = new Bundle();
		if(liveEvent != null){
			args.putSerializable("alternativeLive", liveEvent);
		}
		homeProgramPageFragment.setArguments(args);
		return homeProgramPageFragment;
	}
	
	/**
	 * Same argument contract as getHomeFragment, but it builds the outstanding-event page used for
	 * page 0.
	 */
	private Fragment getOutStandingHomeFragment(LiveEvent liveEvent) {
		HomeOutstandingProgramPageFragment homeProgramPageFragment = new HomeOutstandingProgramPageFragment();
		Bundle args = new Bundle();
		if(liveEvent != null){
			args.putSerializable("alternativeLive", liveEvent);
		}
		homeProgramPageFragment.setArguments(args);
		return homeProgramPageFragment;
	}

	
	/**
	 * Builds one dot per pager page: as many dots as events when an outstanding event takes page
	 * 0, or events + 1 when the main page is added. With no events the row is made invisible,
	 * because the pager then holds only the main page. Dot 0 starts highlighted to match
	 * setCurrentItem(0).
	 */
	private void configureProgramIndicatorView() {
		
		LinearLayout linearLayout = (LinearLayout)generalView.findViewById(R.id.pageIndicatorContainer);
		linearLayout.removeAllViews();
		
		if(liveEvents.size() == 0) {
			linearLayout.setVisibility(View.INVISIBLE);
		} else {
			linearLayout.setVisibility(View.VISIBLE);
			int i = 0;
			int numLiveEvents;
			boolean outstandingLiveEvent = LiveEventsDAO.getInstance().isOutstandingLiveEvent();
			if(outstandingLiveEvent) {
				numLiveEvents = liveEvents.size();
			} else {
				numLiveEvents = liveEvents.size() + 1;
			}
			while(i < numLiveEvents) {
	            ImageView indicatorImage = new ImageView(getActivity());
	            if(i == 0) {
	            	indicatorImage.setBackgroundResource(R.drawable.home_icn_paginatoron);
	            } else {
	            	indicatorImage.setBackgroundResource(R.drawable.home_icn_paginatoroff);
	            }
	            // Zero width with weight 1 spreads the dots evenly across the row.
	            LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
	            indicatorLayoutParams.leftMargin = 5;
	            indicatorLayoutParams.bottomMargin = 5;
	            indicatorLayoutParams.rightMargin = 5;
	            indicatorImage.setLayoutParams(indicatorLayoutParams);
	            indicatorImage.setTag(PAGE_INDICATOR_TAG + i);
	            linearLayout.addView(indicatorImage);
	            i ++;
	        }
		}
	
	}
	
	/**
	 * Picks the background for the selected page. Page 0 uses the cover of the playing audio
	 * track, or the cover of the grid's current show when no audio plays. Other pages use the
	 * image of the matching live event, with the same index shift as configureProgramsView.
	 */
	public void updateProgramBackground() {
		Log.d("HomeSectionFragment", "updateProgramBackground");
		// Falls back to page 0 until configureProgramsView has created the pager.
		int selectedIndex = 0;
		if(alternativeLiveViewPager != null){
			selectedIndex = alternativeLiveViewPager.getCurrentItem();
		} 
		boolean outstandingLiveEvent = LiveEventsDAO.getInstance().isOutstandingLiveEvent();
		if(selectedIndex == 0) {
			NowPlayingTrack nowPlayingTrack;
			if(AudioPlayerDAO.getInstance().isPlayingAudio()) {
				nowPlayingTrack = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
			} else {
				nowPlayingTrack = GridDAO.getInstance().nowPlayingShow();
			}

            boolean shouldUpdateCover = false;

			// The cover is reloaded only when no track is remembered or the new track's cover URL
			// reference differs from the remembered one, so repeated updates for the same cover
			// skip the blur load.
			if(currentTrack == null) {
                shouldUpdateCover = true;
			} else if(nowPlayingTrack != null && currentTrack.getTrackCoverUrl() != nowPlayingTrack.getTrackCoverUrl()){
				shouldUpdateCover = true;
			}
			
			if(shouldUpdateCover) {
				RecyclingImageView backgroundProgram = (RecyclingImageView)generalView.findViewById(R.id.backgroundProgram);
				if(backgroundProgram != null) {
					// A missing or empty cover URL falls back to the default player background.
					if(nowPlayingTrack != null && nowPlayingTrack.getTrackCoverUrl()!= null && !nowPlayingTrack.getTrackCoverUrl().equalsIgnoreCase("")) {
						ImageDAO.getInstance().loadImageWithBlur(nowPlayingTrack.getTrackCoverUrl(), backgroundProgram, 3, R.drawable.home_background_player01, true);
					} else {
						backgroundProgram.setImageResource(R.drawable.home_background_player01);
					}
					// Remembered only when the image view exists, so a missing view leads to
					// another attempt on the next call.
					currentTrack = nowPlayingTrack;
				}
			}
		} else {
			// Outstanding mode maps page n to event n; otherwise page n maps to event n-1. For
			// example, page 2 without an outstanding event shows event 1.
			if(liveEvents != null && liveEvents.size() >= selectedIndex) {
				LiveEvent currentLiveEvent;
				if(outstandingLiveEvent) {
					currentLiveEvent = liveEvents.get(selectedIndex);
				} else {
					currentLiveEvent = liveEvents.get(selectedIndex -1);
				}
				
				RecyclingImageView backgroundProgram = (RecyclingImageView)generalView.findViewById(R.id.backgroundProgram);
				if(backgroundProgram != null) {
					ImageDAO.getInstance().loadImageWithBlur(currentLiveEvent.getUrlImg(), backgroundProgram, 3, R.drawable.home_background_player01, true);
				}
			}	
			// Cleared so that coming back to page 0 always reloads the cover.
			currentTrack = null;
				
		}
	}

	/**
	 * Rebuilds the featured grid in the space the pager leaves in the scroll view, scroll height
	 * minus pager height, so it needs a scroll view that has been laid out. The layout depends on
	 * the count. None shows the no-content view and one tile fills the area. Two tiles stack as
	 * half-height rows, and three put one full-width row over two half-width tiles. Four or more
	 * form two-column rows that may push the container past the visible area.
	 */
	private void configureFeaturedView(){
		Log.d("HomeSectionFragment", "configureFeaturedView");
		
		int featuredCount = featured.size();
		final ScrollView scrollView = (ScrollView)generalView.findViewById(R.id.scrollView);
		ViewPager viewPager = (ViewPager)generalView.findViewById(R.id.viewPager);
		
		if((scrollView != null) && (viewPager != null)){
			int scrollViewHeight = scrollView.getHeight();
			int viewPagerHeight = viewPager.getHeight();
			int minContainerSize = 0;
			
			// Outer tile margin is 10 and inner margin 5, so two adjacent tiles get 5 + 5 between
			// them, matching the 10 at the outer edges.
			int featuredViewMargin = 10;
			int featuredViewShortMargin = featuredViewMargin / 2;
			// Not laid out yet: the layout listener retries once the scroll view has a height
			if(scrollViewHeight == 0){
				isPendingToLoadFeatured = true;
			} else {
				isPendingToLoadFeatured = false;
				LinearLayout bottomContainer = (LinearLayout)generalView.findViewById(R.id.bottomContainer);
				// Everything is removed and rebuilt on each call, so the repeated calls made by ad
				// callbacks do not stack tiles.
				bottomContainer.removeAllViews();
				RelativeLayout noContentLayout = (RelativeLayout)generalView.findViewById(R.id.noContentLayout);
				
				// Hidden first and shown again below only when there are no items.
				noContentLayout.setVisibility(View.GONE);
				
				RelativeLayout relLayout;
				if(featuredCount == 0){
					noContentLayout.setVisibility(View.VISIBLE);
				} else if(featuredCount == 1){
					FeaturedItem featuredItem = featured.get(0);
					relLayout = configureFeaturedItemView(featuredItem);
					relLayout.setPadding(featuredViewMargin, featuredViewMargin, featuredViewMargin, featuredViewMargin);
					bottomContainer.addView(relLayout);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bottomContainer.getLayoutParams();
					minContainerSize = scrollViewHeight - viewPagerHeight;
					params.height = minContainerSize;
					bottomContainer.setLayoutParams(params);
				} else if(featuredCount == 2){
					// For example, a 1200 px scroll view and a 600 px pager give 300 px per tile.
					int featuredViewHeight = (scrollViewHeight - viewPagerHeight) / 2;
					int i = 0;
					// i counts tiles, so each native tile finds its ad under the key of its own
					// index.
					for(FeaturedItem f : featured) {
						if(f.isNativeAds())
						{
							FrameLayout.LayoutParams featuredLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, featuredViewHeight);
							if(f.getType().equals("app_install"))
							{ 
								// When no ad is stored under this key, the configure helper
								// returns null through its catch and the tile is left out.
								NativeAppInstallAd adView = mapInstall.get(String.valueOf(i));
		  						NativeAppInstallAdView featuredLayout = configureNatineAppInstallView(adView, featuredLayoutParams,true);
		  						if(featuredLayout != null) {
		  						featuredLayout.setPadding(featuredViewMargin, featuredViewMargin, featuredViewMargin, featuredViewShortMargin);
								bottomContainer.addView(featuredLayout);
		  						}
				            }
				            else
				            {
				            	NativeContentAd adView = mapContent.get(String.valueOf(i));
						        NativeContentAdView featuredLayout = configureNatineAppContentAd(adView, featuredLayoutParams, true);
						        if(featuredLayout != null) {
						        featuredLayout.setPadding(featuredViewMargin, featuredViewMargin, featuredViewMargin, featuredViewShortMargin);
						        bottomContainer.addView(featuredLayout);
						        }
				            }
						}
						else
			            {
							RelativeLayout.LayoutParams featuredLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, featuredViewHeight);
							relLayout = configureFeaturedItemView(f, featuredLayoutParams);
							relLayout.setPadding(featuredViewMargin, featuredViewMargin, featuredViewMargin, featuredViewShortMargin);	
							bottomContainer.addView(relLayout);
			            }
						
						i++;
					}
					
			        
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bottomContainer.getLayoutParams();
					minContainerSize = scrollViewHeight - viewPagerHeight;
					params.height = minContainerSize;
					bottomContainer.setLayoutParams(params);
						
				}
				else if(featuredCount == 3)
				{
					// The bottom container width is read after layout; half of it is the width of
					// each second-row tile.
					int featuredViewWidth = bottomContainer.getWidth() / 2;
					int featuredViewHeight = (scrollViewHeight - viewPagerHeight) / 2;
					RelativeLayout firstRowLayout = new RelativeLayout(mContext);
					LinearLayout.LayoutParams firstRowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, featuredViewHeight);
					firstRowLayoutParams.setMargins(0, 0, 0, 0);
					firstRowLayout.setLayoutParams(firstRowLayoutParams);
					
					// The first tile spans the row and uses the layouts called with isTwoColumns
					// true; the two lower tiles pass false.
					FeaturedItem featuredItem_1 = featured.get(0);
					RelativeLayout.LayoutParams featuredLayoutParams_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, featuredViewHeight);
					if(!featuredItem_1.isNativeAds())
					{
						relLayout = configureFeaturedItemView(featuredItem_1, featuredLayoutParams_1);
						relLayout.setPadding(featuredViewMargin, featuredViewMargin, featuredViewMargin, featuredViewShortMargin);
						firstRowLayout.addView(relLayout);
					}
					else
					{
						if(featuredItem_1.getType().equals("app_install"))
    	                {
    		            	FrameLayout.LayoutParams nativeLayoutParams_1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, featuredViewHeight);
    		            	NativeAppInstallAdView featuredLayout_1 = configureNatineAppInstallView(mapInstall.get(String.valueOf(0)), nativeLayoutParams_1,true);
    		            	if(featuredLayout_1 != null) {
    		            	featuredLayout_1.setPadding(featuredViewMargin, featuredViewMargin, featuredViewMargin, featuredViewShortMargin);
    	                 	firstRowLayout.addView(featuredLayout_1);
    		            	}
    	                }
    	                else
    	                {
    	                	FrameLayout.LayoutParams nativeLayoutParams_1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, featuredViewHeight);
    	                	NativeContentAdView featuredLayout_1 = configureNatineAppContentAd(mapContent.get(String.valueOf(0)), nativeLayoutParams_1,true);
    	                	if(featuredLayout_1 != null) {
    	                	featuredLayout_1.setPadding(featuredViewMargin, featuredViewMargin, featuredViewMargin, featuredViewShortMargin);
    	                	firstRowLayout.addView(featuredLayout_1);
    	                	}
    	                }
					}
					
					// The second row is horizontal, so items 1 and 2 sit side by side, each
					// featuredViewWidth wide.
					LinearLayout secondRowLayout = new LinearLayout(mContext);
					LinearLayout.LayoutParams secondRowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, featuredViewHeight);
					secondRowLayoutParams.setMargins(0, 0, 0, 0);
					secondRowLayout.setLayoutParams(secondRowLayoutParams);
					secondRowLayout.setOrientation(LinearLayout.HORIZONTAL);
					
					FeaturedItem featuredItem_2 =  featured.get(1);
					
					if(!featuredItem_2.isNativeAds())
					{
						RelativeLayout.LayoutParams featuredLayoutParams_2 = new RelativeLayout.LayoutParams(featuredViewWidth, featuredViewHeight);
						relLayout = configureFeaturedItemView(featuredItem_2, featuredLayoutParams_2);
						relLayout.setPadding(featuredViewMargin, featuredViewShortMargin, featuredViewShortMargin, featuredViewMargin);	
						secondRowLayout.addView(relLayout);
					}
					else
					{
						if(featuredItem_2.getType().equals("app_install"))
						{
							FrameLayout.LayoutParams featuredLayoutParams_2 = new FrameLayout.LayoutParams(featuredViewWidth, featuredViewHeight);
							NativeAppInstallAdView featuredLayout_2 = configureNatineAppInstallView(mapInstall.get(String.valueOf(1)), featuredLayoutParams_2,false);
							if(featuredLayout_2 != null) {
							featuredLayout_2.setPadding(featuredViewMargin, featuredViewShortMargin, featuredViewShortMargin, featuredViewMargin);	
							secondRowLayout.addView(featuredLayout_2);
							}
							
				        }
				        else
				        {
				        	FrameLayout.LayoutParams featuredLayoutParams_2 = new FrameLayout.LayoutParams(featuredViewWidth, featuredViewHeight);
				        	NativeContentAdView featuredLayout_2 = configureNatineAppContentAd(mapContent.get(String.valueOf(1)), featuredLayoutParams_2,false);
				        	if(featuredLayout_2 != null) {
				        	featuredLayout_2.setPadding(featuredViewMargin, featuredViewShortMargin, featuredViewShortMargin, featuredViewMargin);	
							secondRowLayout.addView(featuredLayout_2);
				        	}
				        }
					}
					
					
					FeaturedItem featuredItem_3 = featured.get(2);
					if(!featuredItem_3.isNativeAds())
					{
						RelativeLayout.LayoutParams featuredLayoutParams_3 = new RelativeLayout.LayoutParams(featuredViewWidth, featuredViewHeight);
						relLayout = configureFeaturedItemView(featuredItem_3, featuredLayoutParams_3);
						relLayout.setPadding(featuredViewMargin, featuredViewShortMargin, featuredViewShortMargin, featuredViewMargin);	
						secondRowLayout.addView(relLayout);
		      				
					}
					else
					{
						if(featuredItem_3.getType().equals("app_install"))
						{
							FrameLayout.LayoutParams featuredLayoutParams_3 = new FrameLayout.LayoutParams(featuredViewWidth, featuredViewHeight);
							NativeAppInstallAdView featuredLayout_3 = configureNatineAppInstallView(mapInstall.get(String.valueOf(2)), featuredLayoutParams_3,false);
							if(featuredLayout_3 != null) {
							featuredLayout_3.setPadding(featuredViewMargin, featuredViewShortMargin, featuredViewShortMargin, featuredViewMargin);	
							secondRowLayout.addView(featuredLayout_3);	
							}
						}
				        else
				        {
				        	FrameLayout.LayoutParams featuredLayoutParams_3 = new FrameLayout.LayoutParams(featuredViewWidth, featuredViewHeight);
				        	NativeContentAdView featuredLayout_3 = configureNatineAppContentAd(mapContent.get(String.valueOf(2)), featuredLayoutParams_3,false);
				        	if(featuredLayout_3 != null) {
				        	featuredLayout_3.setPadding(featuredViewMargin, featuredViewShortMargin, featuredViewShortMargin, featuredViewMargin);	
							secondRowLayout.addView(featuredLayout_3);
				        	}
				        }
					}
					
					// Rows are added only after they are filled, in their on-screen order.
					bottomContainer.addView(firstRowLayout);
					bottomContainer.addView(secondRowLayout);
					
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bottomContainer.getLayoutParams();
					minContainerSize = scrollViewHeight - viewPagerHeight;
					params.height = minContainerSize;
					bottomContainer.setLayoutParams(params);
						
				} else {
					
					// For example, 5 items with a 1080 px container, a 1200 px scroll view and a
					// 600 px pager give 540×300 tiles in 3 rows.
					int featuredViewWidth = bottomContainer.getWidth() / 2;
					int featuredViewHeight = (scrollViewHeight - viewPagerHeight) / 2;
					LinearLayout featuredLinearLayout = new LinearLayout(mContext);
					// Grows by one tile height per row started, so the container can be taller
					// than the space under the pager and the scroll view then scrolls.
					int totalHeight = 0;
					for(int i = 0; i < featuredCount; i ++){
						// Even indexes start a new horizontal row, and the odd index that follows
						// joins it.
						if(i % 2 == 0) {
							featuredLinearLayout = new LinearLayout(mContext);
							LinearLayout.LayoutParams featuredLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, featuredViewHeight);
							featuredLinearLayoutParams.setMargins(0, 0, 0, 0);
							featuredLinearLayout.setLayoutParams(featuredLinearLayoutParams);
							featuredLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
							bottomContainer.addView(featuredLinearLayout);
							totalHeight = totalHeight + featuredViewHeight;
						}
						
						RelativeLayout.LayoutParams featuredLayoutParams = new RelativeLayout.LayoutParams(featuredViewWidth, featuredViewHeight);

						// Outer edges get 10 and the shared inner edge gets 5. Rows after the
						// first drop the top margin because the row above already has a bottom
						// margin of 10.
						int leftMargin = featuredViewMargin;
						int rightMargin = featuredViewShortMargin;
						int topMargin = featuredViewMargin;
						int bottomMargin = featuredViewMargin;
						if(i % 2 != 0){
							leftMargin = featuredViewShortMargin;
							rightMargin = featuredViewMargin;
						}
						if(i > 1) {
							topMargin = 0;
						}
						final FeaturedItem featuredItem = featured.get(i);	
						// In this branch native tiles are recognised by their type string only.
						// Each ad view is wrapped in a RelativeLayout that carries the tile size
						// and padding.
						if(featuredItem.getType().equals("app_install"))
			            {
			            	// The ad view is shrunk by the padding. For example, a 540×300 even
			            	// tile in the first row gets 540-(10+5)=525 by 300-(10+10)=280, and in
			            	// later rows 300-(0+10)=290.
			            	FrameLayout.LayoutParams layoutNativeParams = new FrameLayout.LayoutParams(featuredViewWidth - (leftMargin + rightMargin) , featuredViewHeight - (topMargin +10));
			            	NativeAppInstallAdView featuredAdLayout = configureNatineAppInstallView(mapInstall.get(String.valueOf(i)),layoutNativeParams,false);
			            	RelativeLayout featuredLayout = new RelativeLayout(mContext);
							featuredLayout.setLayoutParams(featuredLayoutParams);
							
							featuredLayout.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);
							// The wrapper is added even when the ad view is null, so the grid
							// keeps that tile's slot.
							if(featuredAdLayout != null)
                            {
								featuredLayout.addView(featuredAdLayout);
							}
							
                         	featuredLinearLayout.addView(featuredLayout); 
			            	
			            }
			            else if(featuredItem.getType().equals("content_ad"))
			            {
			            	FrameLayout.LayoutParams layoutNativeParams = new FrameLayout.LayoutParams(featuredViewWidth  - (leftMargin + rightMargin), featuredViewHeight - (topMargin +10));
			                NativeContentAdView featuredAdLayout = configureNatineAppContentAd(mapContent.get(String.valueOf(i)),layoutNativeParams,false);
			            	RelativeLayout featuredLayout = new RelativeLayout(mContext);
							featuredLayout.setLayoutParams(featuredLayoutParams);
							
							featuredLayout.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);
							if(featuredAdLayout != null)
                            {
								featuredLayout.addView(featuredAdLayout);
							}
                         	featuredLinearLayout.addView(featuredLayout); 
			            }
						else
			            {
                        	RelativeLayout featuredLayout = configureFeaturedItemView(featuredItem, featuredLayoutParams);
							featuredLayout.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);
							featuredLinearLayout.addView(featuredLayout);
			            }
                        
					}
					
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bottomContainer.getLayoutParams();
					minContainerSize = scrollViewHeight - viewPagerHeight;
					// The container is never shorter than the space under the pager. For example,
					// with a 600 px gap, 2 rows of 300 give 600 and 3 rows give 900.
					params.height = Math.max(minContainerSize, totalHeight);
					bottomContainer.setLayoutParams(params);
					
				}
			}
		}
	}
	
	/**
	 * Inflates the install-ad template, using the two-column variant when isTwoColumns is set. It
	 * fills the image, headline, icon, star rating, the body in the wide layout only, and the call
	 * to action, then binds the ad. Any exception, including one from a null ad, is printed and
	 * null is returned, and every caller checks for null.
	 */
	@SuppressWarnings("deprecation")
	private NativeAppInstallAdView configureNatineAppInstallView(NativeAppInstallAd ad,FrameLayout.LayoutParams relativeLayoutParams, boolean isTwoColumns)
	{
		NativeAppInstallAdView adView;
		try {
			
			adView = (NativeAppInstallAdView) getActivity().getLayoutInflater()
	        .inflate(isTwoColumns? R.layout.native_app_install_two_columns_template:R.layout.native_app_install_template, null, false);

		 // Registers the background image as the ad's image asset view before it is filled.
		 adView.setImageView(adView.findViewById(R.id.image_background));
		 adView.setLayoutParams(relativeLayoutParams);
		
		 ImageView imageBackground = ((ImageView) adView.findViewById(R.id.image_background));
		 // Only the first ad image is used. With none, the view stays invisible but keeps its
		 // space.
		 if(ad.getImages() != null && ad.getImages().size() >0)
		 {
			 imageBackground.setImageDrawable(ad.getImages().get(0).getDrawable());
			 imageBackground.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		 }
		 else
		 {
			 adView.findViewById(R.id.image_background).setVisibility(View.INVISIBLE);
		 }
		 
        ((TextView) adView.findViewById(R.id.app_name)).setText(ad.getHeadline());

        // Without an icon the logo view is set to GONE, freeing its space.
        if(ad.getIcon() != null)
        {
	        NativeAd.Image iconImage = ad.getIcon();
	        ImageView logoImage;
	        
	        logoImage = ((ImageView) adView.findViewById(R.id.logo_image));
	        logoImage.setImageDrawable(iconImage.getDrawable());
        }
        else
        {
        	adView.findViewById(R.id.logo_image).setVisibility(View.GONE);
        }

        ImageView stars = ((ImageView) adView.findViewById(R.id.stars));
        // The star drawable comes from BannerUtils for this rating and the home ad slot name.
        stars.setImageDrawable(BannerUtils.getStarsRatingDrawable(getActivity(), ad.getStarRating(), "adPortada"));

        if(isTwoColumns)
        {
        	((TextView) adView.findViewById(R.id.action_text)).setText(ad.getBody());	
        }
        
        // The call-to-action is cast to String and trimmed; a failed cast ends in the catch and
        // null is returned.
        String callToActionText = ((String) ad.getCallToAction()).trim();
        ((TextView) adView.findViewById(R.id.ad_call_to_action)).setText(callToActionText);

        adView.setNativeAd(ad);
        
        return adView;
		
        
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Content-ad counterpart of configureNatineAppInstallView. It fills the image, advertiser
	 * logo, offer body (wide layout only), advertiser name and call to action, and keeps the same
	 * null-on-exception contract.
	 */
	@SuppressWarnings("deprecation")
	private NativeContentAdView configureNatineAppContentAd(NativeContentAd ad,FrameLayout.LayoutParams relativeLayoutParams, boolean isTwoColumns)
	{
		NativeContentAdView adView;
		try {
	    	
            adView = (NativeContentAdView) getActivity().getLayoutInflater()
                    .inflate(isTwoColumns? R.layout.native_app_content_two_columns:R.layout.native_app_ad_content_template, null, false);
            
		    adView.setImageView(adView.findViewById(R.id.image_background));
		    // The image and logo views are registered with the ad view and then filled through its
		    // getters.
		    adView.setLogoView(adView.findViewById(R.id.logo_image));
		    adView.setLayoutParams(relativeLayoutParams);
	   		if(ad.getImages() != null && ad.getImages().size() >0)
		    {
		    	final List<NativeAd.Image> images = ad.getImages();
		    	((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
		    	((ImageView)adView.getImageView()).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		    }
		    else
			{
				 adView.findViewById(R.id.image_background).setVisibility(View.INVISIBLE);
			}
		   	if(ad.getLogo() != null)
		    {
			    NativeAd.Image logoImage = ad.getLogo();
			  	((ImageView)adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
			}
		   	else
	        {
	        	adView.findViewById(R.id.logo_image).setVisibility(View.GONE);
	        }
		  	
		    TextView offertText = ((TextView)adView.findViewById(R.id.offert));
		    // Narrow tiles hide the offer text, while wide tiles show the ad body in it.
		    if(isTwoColumns)
		    {
		    	offertText.setText(ad.getBody()); 			
		    }
		    else
		    {
		    	offertText.setVisibility(View.GONE); 		
		    }
		    
		   	TextView adTextView = ((TextView)adView.findViewById(R.id.ad_text));
		   	adTextView.setText(ad.getAdvertiser());
		   
		   	if(!isTwoColumns)
		   		offertText.setMaxLines(2);
		   	
		    String callToActionText = ((String)ad.getCallToAction()).trim();
		    ((TextView)adView.findViewById(R.id.ad_call_to_action)).setText(callToActionText);

            adView.setNativeAd(ad);
		    
		    return adView;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	/**
	 * Variant with full size and 10 px margins, used for the single-tile layout.
	 */
	private RelativeLayout configureFeaturedItemView(final FeaturedItem featuredItem){
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayoutParams.setMargins(10, 10, 10, 10);
		return configureFeaturedItemView(featuredItem, relativeLayoutParams);
	}
	
	/**
	 * Builds an editorial tile: a top-cropped image filling the tile, and a bottom strip holding
	 * the title over a half-transparent black band sized to the title. It also sets a click
	 * handler that dispatches by type.
	 */
	private RelativeLayout configureFeaturedItemView(final FeaturedItem featuredItem, RelativeLayout.LayoutParams relativeLayoutParams){		
		
		RelativeLayout featuredRelLay = new RelativeLayout(mContext);
		featuredRelLay.setLayoutParams(relativeLayoutParams);
		ImageViewTopCrop imageView = new ImageViewTopCrop(mContext);	
		
		String urlImage = featuredItem.getPictureUrl();
		// For items flagged as native ads, the item is treated as an AdFeaturedItem, and a
		// non-empty thumbnail URL replaces the picture URL.
		if(featuredItem.isNativeAds() && ((AdFeaturedItem)featuredItem).getUrlThumbnail() != null && !((AdFeaturedItem)featuredItem).getUrlThumbnail().equalsIgnoreCase("")) {
			urlImage = ((AdFeaturedItem)featuredItem).getUrlThumbnail();
		}
		
		// The loading placeholder is shown until the image arrives.
		ImageDAO.getInstance().loadImage(urlImage, imageView, R.drawable.loading_fotos01);
		
		//Modificamos la visibilidad de la imagen para que ocupe todo el espacio disponible
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setLayoutParams(imageViewParams);
        featuredRelLay.addView(imageView);
		
        RelativeLayout textRelativeLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams textRelativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // For ALIGN_PARENT_BOTTOM the second argument only needs to be non-zero. A view without an
        // id reports View.NO_ID, which is -1, so the strip is pinned to the bottom.
        textRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, textRelativeLayout.getId());
    
		textRelativeLayout.setLayoutParams(textRelativeLayoutParams);
		
		 //Añadimos por encima el texto del destacado correspondiente
        TextView featuredItemTitle = new TextView(mContext);
        featuredItemTitle.setId(FEATURED_TITLE_ID);
        featuredItemTitle.setText(featuredItem.getTitle());
        featuredItemTitle.setTextColor(Color.WHITE);
        featuredItemTitle.setTextSize(14);
        featuredItemTitle.setPadding(5, 5, 5, 5);
        
        // A setting-controlled two-line limit with ellipsis keeps long titles from covering the
        // image.
        if(SettingsDAO.getInstance().isLimitHomeFeaturedText()) {
           featuredItemTitle.setMaxLines(2);
	       featuredItemTitle.setEllipsize(TextUtils.TruncateAt.END);
        }

        FontUtils.setCustomfont(mContext, featuredItemTitle, "RobotoBold");
        RelativeLayout.LayoutParams featuredItemTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        featuredItemTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
  
        // The band is aligned to the title's top and bottom, so it is exactly as tall as the
        // title. Alpha 0.5 keeps the image visible behind it.
        RelativeLayout textRelativeLayoutBackground = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams textRelativeLayoutBackgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textRelativeLayoutBackgroundParams.addRule(RelativeLayout.ALIGN_TOP, FEATURED_TITLE_ID);
        textRelativeLayoutBackgroundParams.addRule(RelativeLayout.ALIGN_BOTTOM, FEATURED_TITLE_ID);
        textRelativeLayoutBackground.setLayoutParams(textRelativeLayoutBackgroundParams);
        textRelativeLayoutBackground.setBackgroundColor(Color.BLACK);
        textRelativeLayoutBackground.setAlpha(0.5f);
        
        featuredItemTitle.setLayoutParams(featuredItemTitleParams);
        
        // The band is added before the title so that the title draws on top.
        textRelativeLayout.addView(textRelativeLayoutBackground);
        textRelativeLayout.addView(featuredItemTitle);
        
        featuredRelLay.addView(textRelativeLayout);
        
        ImageView featuredItemTitleMask = new ImageView(mContext);
        RelativeLayout.LayoutParams featuredItemTitleMaskParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        featuredItemTitleMaskParams.addRule(RelativeLayout.ALIGN_TOP, featuredItemTitle.getId());
        featuredItemTitleMaskParams.addRule(RelativeLayout.ALIGN_BOTTOM, featuredItemTitle.getId());
        featuredItemTitleMaskParams.addRule(RelativeLayout.ALIGN_RIGHT, featuredItemTitle.getId());
        featuredItemTitleMaskParams.addRule(RelativeLayout.ALIGN_LEFT, featuredItemTitle.getId());

        featuredItemTitleMask.setLayoutParams(featuredItemTitleMaskParams);
        
		// Taps are gated by the activity's clickIsAvailable check, which also updates its
		// last-click time, before featuredButtonPressed dispatches them.
		featuredRelLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomePageActivity parentActivity = (HomePageActivity)getActivity();
				if((parentActivity != null) && (parentActivity instanceof HomePageActivity)){
					if(!parentActivity.clickIsAvailable())
						return;
					parentActivity.updateLastClickTime();
				}
								
				featuredButtonPressed(featuredItem);
				
			}
		});	
				
		return featuredRelLay;
	}
	
	/**
	 * Maps a featured type to an icon drawable name, ignoring case as featuredButtonPressed does.
	 * Types not listed leave imageName at its initial value.
	 */
	private String getFeatureImageNameFromType(String type) {
		String imageName = "";
		if(type.equalsIgnoreCase("Podcast")) {
			imageName = "home_icn_audio"; 
		} else if(type.equalsIgnoreCase("Noticias")) {
			imageName = "home_icn_noticias"; 
		} else if(type.equalsIgnoreCase("Especiales")) {
			imageName = "home_icn_evento"; 
		} else if(type.equalsIgnoreCase("Galerías")) {
			imageName = "home_icn_photos"; 
		} else if(type.equalsIgnoreCase("Canales")) {
			imageName = "home_icn_canales"; 
		}  else if(type.equalsIgnoreCase("Ev. Alternativos")) {
			imageName = "home_icn_directosalternativos"; 
		}  else if(type.equalsIgnoreCase("Libre")) {
			imageName = "home_icn_varios"; 
		} 
		return imageName;
	}

	////////////////////////
	////ONPAGECHANGE
	/////////////////////////
	@Override
	public void onPageScrollStateChanged(int state) {
		
		
	}

	@Override
	public void onPageScrolled(int selectedIndex, float positionOffset,
			int positionOffsetPixels) {
		// While a page scroll is in progress, keeps asking the parent not to intercept, so the
		// vertical scroll view does not take over a horizontal swipe.
		alternativeLiveViewPager.getParent().requestDisallowInterceptTouchEvent(true);
			
	}

	@Override
	public void onPageSelected(int position) {
		// The background and the dot highlight both follow the newly selected page.
		updateProgramBackground();
		selectPageControl(position);
		
	}
	
	/**
	 * Walks size + 1 tags, which covers both dot counts. In outstanding mode the last tag has no
	 * dot, findViewWithTag returns null and that index is skipped.
	 */
	private void selectPageControl(int position) {
		int i = 0;
		while(i < liveEvents.size() + 1) {
			ImageView indicatorImage = (ImageView)generalView.findViewWithTag(PAGE_INDICATOR_TAG + i);
			if(indicatorImage != null){
				if(i == position){
					indicatorImage.setBackgroundResource(R.drawable.home_icn_paginatoron);
				} else {
					indicatorImage.setBackgroundResource(R.drawable.home_icn_paginatoroff);
				}
			}
			i++;
        }
	}
	
	/**
	 * When low-delay streaming should appear, switches the main-streaming program page to its
	 * low-delay view and updates the side menu indicator. Runs after low-delay events load, a load
	 * that both live event callbacks trigger.
	 */
	public void updateHomeLivePrograms() {
		
		if(fList != null){
			for(Fragment f : fList) {
				if(LowDelayDAO.getInstance().shouldAppearLowDelay()){
					if ((f instanceof HomeProgramPageFragment) && ((HomeProgramPageFragment)f).getIsMainStreaming()){
						((HomeProgramPageFragment)f).setupHomeProgramForLowDelayView();
						((HomePageActivity)getActivity()).getRightMenuSection().updateLowDelayIndicatorValue();
					}
				} 
			}
			
		}
	}
	
	////---------------------
	////NowPlayingTrackReaderListener
	////---------------------
	@Override
	public void onSuccessUpdateNowPlayingTrack(NowPlayingTrack nowPlayingTrack) {
		// A track change can change the page-0 cover.
		updateProgramBackground();		
	}
	
	@Override
	public void onSuccessRequestLowDelayEvents(ArrayList<LowDelay> lowDelayEvents) {
		// Low-delay data arrives after the pages exist, because it is requested from the live
		// event callbacks.
		updateHomeLivePrograms();
	}

	@Override
	public void onFailureRequestLowDelayEvents() {
		Log.d("s","s");
	}
	
	@Override
	public void onFailureNoNetwork() {
		// Leaves the loading state and shows the no-connection error instead.
		hideLoadingView();
		showErrorView(R.drawable.nointernet, R.string.error_noConnection);
		
	}
	
	//////////////////////////
	////REQUEST ALTERNATIVE LIVE EVENTS
	//////////////////////////
	public void requestLiveEvents() {
		Log.d("HomeSectionFragment", "requestLiveEvents");
		// The loading view is shown here and hidden only once both live events and featured have
		// finished.
		showLoadingView();
		LiveEventsDAO.getInstance().requestLiveEvents();	
	}

	/**
	 * The passed list is not used, because configureProgramsView reads not-finished events from
	 * the DAO. Low-delay events are requested first, and their callback updates the pages built
	 * here.
	 */
	@Override
	public void onSuccessRequestLiveEvents(ArrayList<LiveEvent> liveEvents) {
		LowDelayDAO.getInstance().requestLowDelayEvents();
		configureProgramsView();
		// Native ad positions are queued again after each live event load, and each loaded ad then
		// inserts a tile into featured.
		callNativeAds();
		liveEventsLoaded = true;
		// Whichever of the two requests finishes last hides the loading view.
		if(featuredLoaded && scribbleLiveEventsLoaded ) {
			hideLoadingView();	
		}
	}

	/**
	 * On failure the pager is still rebuilt, so the main program page stays available.
	 */
	@Override
	public void onFailureRequestLiveEvents() {
		LowDelayDAO.getInstance().requestLowDelayEvents();
		liveEvents.clear();
		configureProgramsView();
		callNativeAds();
		liveEventsLoaded = true;
		if(featuredLoaded && scribbleLiveEventsLoaded) {
			hideLoadingView();	
		}	
	}
	
	/**
	 * Appends to this.featured, which its callers clear beforehand, and then rebuilds the grid. A
	 * null or empty list shows the error view instead, and still counts as finished for the
	 * loading flags.
	 */
	private void loadFeaturedItems(ArrayList<FeaturedItem> featured) {
		Log.d("HomeSectionFragment", "loadFeaturedItems");
		if (featured!= null && featured.size() >0){
			this.featured.addAll(featured);
			configureFeaturedView();
			hideErrorView();
		} else {
			Log.d("HomeSectionFragment", "noFeaturedItems");
			showErrorView(R.drawable.icn_noplaylist, R.string.no_featured_title);
		}

		if(liveEventsLoaded && scribbleLiveEventsLoaded ) {
			hideLoadingView();	
		}
	}
	
	//////////////////////////
	////REQUEST FEATURED
	//////////////////////////
	public void requestFeatured() {
	    Log.d("HomeSectionFragment", "requestFeatured");
		showLoadingView();
		// Featured items and home native ads are requested together.
		FeaturedDAO.getInstance().requestFeatured();
        // nativeAdsLoaded is reset for this round. The native listener is added for a single
        // response and is removed again in every native callback.
        nativeAdsLoaded = false;
        AdsDAO.getInstance().addAdsDAONativeAdsListeners(this);
        AdsDAO.getInstance().requestNativeAd("home");

	}

	/**
	 * Whichever of featured items and home native ads arrives second performs the merge. When the
	 * ads are already here, the cached ones are inserted at the section's configured position, or
	 * appended when the list is shorter. For example, 4 items with position 2 put two ads at
	 * indexes 2 and 3, while position 6 appends them at 4 and 5.
	 */
	@Override
	public void onSuccessRequestFeatured() {
		Log.d("HomeSectionFragment", "onSuccessRequestFeatured");
		featuredLoaded = true;
        // Cleared because loadFeaturedItems appends rather than replaces.
        featured.clear();
		ArrayList<FeaturedItem> featuredArray = FeaturedDAO.getInstance().getFeatured();
        if(nativeAdsLoaded) {
            ArrayList<CustomNativeItem> cachedNativeItems = AdsDAO.getInstance().getCachedNativeAdsItems(AdsDAO.getInstance().getNativeAdsSection("home"));
            ArrayList<AdFeaturedItem> nativeAdsItems = NativeAdsUtils.transformNativeAdsIntoFeaturedElement(cachedNativeItems);

            if (nativeAdsItems != null && nativeAdsItems.size() > 0) {
                int positionAd = AdsDAO.getInstance().getNativeAdsSectionPosition("home");
                if (featuredArray.size() < positionAd) {
                    featuredArray.addAll(nativeAdsItems);
                } else {
                    featuredArray.addAll(positionAd, nativeAdsItems);
                }
            }
        }
		loadFeaturedItems(featuredArray);
	}
	
	@Override
	public void onFailureRequestFeatured() {
		// Failure still marks featured as finished so that the loading view can hide.
		featuredLoaded = true;
        showNoContentView(R.drawable.icn_noplaylist, R.string.no_featured_title);
        if(liveEventsLoaded && scribbleLiveEventsLoaded ) {
            hideLoadingView();
        }
    }
	
	
	protected void showNoContentView(int errorImage, int errorText){
		
		if(generalView.findViewById(R.id.noContentLayout)!=null) {	
			generalView.findViewById(R.id.noContentLayout).setVisibility(View.VISIBLE);
		}
	}
    /**
     * AdsDAONativeAdsListeners
     */

    @Override
    public void onSuccessRequestAdsDAONativeAds(ArrayList<CustomNativeItem> nativeItems) {
        // The listener is removed first, so only one response per requestFeatured is handled. If
        // featured items have not arrived, only the flag is set and onSuccessRequestFeatured
        // merges the cached ads later; otherwise the merge happens here with the same position
        // rule.
        AdsDAO.getInstance().removeAdsDAONativeAdsListeners(this);
        Log.d("AdsDAO", "onSuccessRequestAdsDAONativeAds");

        nativeAdsLoaded = true;
        if(featuredLoaded) {
            featured.clear();
            ArrayList<FeaturedItem> featuredArray = FeaturedDAO.getInstance().getFeatured();
			
            // With no ad items, the featured list is loaded unchanged.
            if(nativeItems.size() > 0) {
            ArrayList<AdFeaturedItem> nativeAdsItems = NativeAdsUtils.transformNativeAdsIntoFeaturedElement(nativeItems);
            int positionAd = AdsDAO.getInstance().getNativeAdsSectionPosition("home");
            if (featuredArray.size() < positionAd) {
                    featuredArray.addAll(nativeAdsItems);
                } else {
                    featuredArray.addAll(positionAd, nativeAdsItems);
                }
            }
            loadFeaturedItems(featuredArray);
        }
    }


    @Override
    public void onFailureRequestAdsDAONativeAds() {
        // The failure paths only unregister. nativeAdsLoaded stays false, so featured items load
        // without ads.
        AdsDAO.getInstance().removeAdsDAONativeAdsListeners(this);
    }

    @Override
    public void onFailureNoNetworkAdsDAONativeAds() {
        AdsDAO.getInstance().removeAdsDAONativeAdsListeners(this);
    }
    
	//////////////////////////////
	/////REQUEST SPECIALS
	////////////////////////////
	public void requestSpecialDetail(String specialUrl) {
		// The loading view stays up until the special's detail callback arrives.
		showLoadingView();
		SpecialsDAO.getInstance().requestSpecialDetail(specialUrl);
	}
	
	
	@Override
	public void onSuccessRequestSpecialDetail(Special special) {
		// Editorial and WebApps specials open the in-app detail screen, and MarketPlace opens the
		// Android link in another app. Any other type only ends the loading state.
		if(special.getType().equalsIgnoreCase("Editorial")) {
			openSpecialDetailScreen(special);
		} else if(special.getType().equalsIgnoreCase("WebApps")) {
			openSpecialDetailScreen(special);
		} else if(special.getType().equalsIgnoreCase("MarketPlace")) {
			openSpecialMarketPlace(special);
		}
		hideLoadingView();
	}
	
	@Override
	public void onFailureRequestSpecialDetail() {
		// Failure shows an alert and ends the loading state.
		String title = getString(R.string.attention);
		String message = getString(R.string.error_loading_featured);
		AlertManager.showAlertErrorDialog(getActivity(), message, title);	
		hideLoadingView();
	}

    @Override
    public void onFailureNoNetworkNews() {

    }

    /////////////////////
	/////StreamingPlayerListener
	//////////////////////
	
	@Override
	public void onStartStreamingPlayerRequest() {
		
	}

	@Override
	public void onSuccessStreamingPlayerStarted() {		
	}

	@Override
	public void onSuccessStreamingPlayerStopped() {
		// Once the stream stops, page 0 switches back to the cover of the grid's current show.
		updateProgramBackground();		
	}

	@Override
	public void onFailureStreamingPlayerStarted() {
		Activity activity = getActivity();
		// The alert is posted to the UI thread because this callback may run elsewhere.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String title = getString(R.string.attention);
				String message = getString(R.string.error_streaming);
				AlertManager.showAlertErrorDialog(getActivity(), message, title);	
			}
		});
		
	}

	@Override
	public void onFailureNoNetworkConnection() {
		
	}

	@Override
	public void onSuccessRequestGrid() {	
		// New grid data can change both the background and the program the timer compares against.
		updateProgramBackground();
		
		Program nowPlayingProgram = GridDAO.getInstance().nowPlayingProgram();
		if(nowPlayingProgram != null){
			currentProgram = nowPlayingProgram;
		}
		
	}
	
	@Override
	public void onSuccessRequestFullGrid() {
		
	}

	@Override
	public void onFailureRequestGrid() {
	}
	
	/**
	 * Cancels any running timer and schedules checkShouldRefreshPrograms on the Timer's own thread
	 * every 5 minutes, with the first run after 5 minutes.
	 */
	public void configureRefreshProgramsTimer(){
		stopCurrentTrackPlayingTimer();
		refreshProgramsTimer = new Timer();
		refreshProgramsTimer.schedule(new TimerTask(){
            	 @Override
                 public void run() {
            		 checkShouldRefreshPrograms();         	
                 }
             }, REFRESH_HOME_TIME_MILLISECONDS , REFRESH_HOME_TIME_MILLISECONDS);
	};
	
	public void stopCurrentTrackPlayingTimer(){
		if(refreshProgramsTimer != null){
		refreshProgramsTimer.cancel();
		}
	};
	
	/**
	 * Runs on the timer thread and touches views only through runOnUiThread, and is skipped when
	 * detached. The || short-circuits, so in a tick where the program changed,
	 * shouldRefreshLiveEvents is not called and currentLiveEvents keeps its old contents.
	 */
	public void checkShouldRefreshPrograms(){
		if(shouldRefreshMainStreaming() || shouldRefreshLiveEvents()) {
			Activity activity = getActivity();
				if(activity != null){
				activity.runOnUiThread(new Runnable() {
				
					@Override
					public void run() {
						// Marks the playing track for reload before rebuilding the pages and
						// queuing native ads again.
						AudioPlayerDAO.getInstance().setShouldReloadPlayingTrack();
						configureProgramsView();
						callNativeAds();
					}
				});
			}
		}
	}
	
	/**
	 * Compares by reference and updates currentProgram as a side effect, so a given change is
	 * reported only once.
	 */
	public boolean shouldRefreshMainStreaming(){
		Program nowPlayingProgram = GridDAO.getInstance().nowPlayingProgram();
		boolean shouldReload = false;
		if((nowPlayingProgram != null) && (nowPlayingProgram != currentProgram)) {
			currentProgram = nowPlayingProgram;
			shouldReload = true;
		}
		return shouldReload;
	}
	
	/**
	 * Makes two passes. First it collects ended events from currentLiveEvents and removes them
	 * afterwards, so the list is not modified while being iterated. Then it adds DAO events that
	 * are live or preferentialShouldAppear and not yet tracked. Any removal or addition requests a
	 * rebuild. For example, tracked {A,B}, B ends and C goes live: B is removed, C is added and
	 * the result is true.
	 */
	public boolean shouldRefreshLiveEvents(){
		ArrayList<LiveEvent> liveEventsToRemove = new ArrayList<LiveEvent>();
		boolean shouldReload = false;
		for(LiveEvent liveEvent : currentLiveEvents) {
			if(!liveEvent.isCurrentlyLive()) {
				liveEventsToRemove.add(liveEvent);
				shouldReload = true;
			}
		}
		for(LiveEvent liveEvent : liveEventsToRemove) {
			currentLiveEvents.remove(liveEvent);	
		}
			
		ArrayList<LiveEvent> liveEvents = LiveEventsDAO.getInstance().getLiveEvents();
        try {
            for(LiveEvent liveEvent : liveEvents) {
                if (liveEvent.isCurrentlyLive() || liveEvent.preferentialShouldAppear()) {
                    if (!currentLiveEvents.contains(liveEvent)) {
                        currentLiveEvents.add(liveEvent);
                        shouldReload = true;
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            // The DAO list can change while it is being iterated. The check is abandoned and a
            // rebuild is requested.
            Log.d("HomeSectionFragment","shouldRefreshLiveEvents: ConcurrentModificationException!!!");
            shouldReload = true;
    	}
        return shouldReload;
	}

    /**
     * Prepares a new native ad round. It registers for banner callbacks, drops pending positions
     * and any ad tiles left from the previous round, then requests one ad per position listed for
     * section "0", tagged nat1, nat2 and so on. Exceptions are printed and end the round.
     */
    private void callNativeAds() {
        try {
            AdsDAO.getInstance().getAdTag("adPortada");
            PBSDFPAdDAO.getInstance().addNativeBannerListener(this);
            positionsAdsRequested.clear();
            // The loop runs backwards so that removing index j does not shift items still to be
            // checked.
            for (int j = featured.size() - 1; j >= 0; j--) {
                if ("app_install".equals(featured.get(j).getType()) || "content_ad".equals(featured.get(j).getType())) {
                    featured.remove(j);
                }
            }
            NativeAds nativeAds = AdsDAO.getInstance().getNativeAds();
			// Without a "0" section no ads are requested and no positions are queued.
			if(nativeAds.getSections().containsKey("0")){
            AdsSectionItem sectionItem = nativeAds.getSections().get("0");
			int count = 1;

                for (String position : sectionItem.getPositions()) {
					positionsAdsRequested.add(position);
                    PBSDFPAdDAO.getInstance().getNativeAdd("/6499/example/native-backfill","nat"+Integer.toString(count) );
					count ++;
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Dispatches a tile tap by type, ignoring case, and "Noticias RSS" shares the news screen.
	 * Types not listed do nothing.
	 */
	private void featuredButtonPressed(FeaturedItem featuredItem){
		
		if(featuredItem.getType().equalsIgnoreCase("Podcast")) {
			openFeaturedPodcastScreen(featuredItem);
		} else if(featuredItem.getType().equalsIgnoreCase("Noticias") || featuredItem.getType().equalsIgnoreCase("Noticias RSS")) {
			openFeaturedNewsScreen(featuredItem);
		} else if(featuredItem.getType().equalsIgnoreCase("Especiales")) {
			requestSpecialDetail(featuredItem.getLink());	
		} else if(featuredItem.getType().equalsIgnoreCase("Galerías")) {
			openFeaturedPictureScreen(featuredItem);
		} else if(featuredItem.getType().equalsIgnoreCase("Canales")) {
			openFeaturedChannelsScreen(featuredItem);
		}  else if(featuredItem.getType().equalsIgnoreCase("Ev. Alternativos")) {
			openFeaturedLiveEventScreen(featuredItem);
		}  else if(featuredItem.getType().equalsIgnoreCase("Libre")) {
			openFeaturedFreeScreen(featuredItem);
		}  else if(featuredItem.getType().equalsIgnoreCase("nativeAds")) {
			openNativeAdsScreen((AdFeaturedItem)featuredItem);
		}
	}
	
	private void openFeaturedNewsScreen(FeaturedItem featuredItem) {
		// Each detail screen is added over this fragment in section_fragment, and this fragment is
		// hidden rather than removed, so Back pops the transaction and shows the home screen
		// unchanged. commitAllowingStateLoss lets the commit proceed even after state was saved,
		// and the activity is then told the detail tag.
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment fragment = new FeaturedNewsFragment();
		Bundle args = new Bundle();
		args.putSerializable("featuredItem", featuredItem);
		fragment.setArguments(args);
		fragmentTransaction.setCustomAnimations(R.anim.push_right_in,
                R.anim.push_left_out,
                R.anim.push_left_in,
                R.anim.push_right_out);		
		fragmentTransaction.add(R.id.section_fragment, fragment, "FEATURED_FREE");
		fragmentTransaction.hide(HomeSectionFragment.this);
		fragmentTransaction.addToBackStack(null);
	    fragmentTransaction.commitAllowingStateLoss();
		((HomePageActivity)getActivity()).setCurrentDetailFragmentTag("FEATURED_FREE");
	}
	
	private void openNativeAdsScreen(AdFeaturedItem featuredItem) {
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment fragment = new NewsDetailFragment();
		ArrayList<NewsElement> news = new ArrayList<NewsElement>();
        // Wraps the ad item in a one-element news list that the detail screen opens at index 0.
        news.add(new NewsElement(featuredItem));
		Bundle args = new Bundle();
		args.putInt("index", 0);
		args.putSerializable("news", news);
		fragment.setArguments(args);
		fragmentTransaction.setCustomAnimations(R.anim.push_right_in,
                R.anim.push_left_out,
                R.anim.push_left_in,
                R.anim.push_right_out);		
		fragmentTransaction.add(R.id.section_fragment, fragment, "NEWS_DETAIL");
		fragmentTransaction.hide(HomeSectionFragment.this);
		fragmentTransaction.addToBackStack(null);
	    fragmentTransaction.commitAllowingStateLoss();
		((HomePageActivity)getActivity()).setCurrentDetailFragmentTag("NEWS_DETAIL");
	}
	
	private void openFeaturedPodcastScreen(FeaturedItem featuredItem) {
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		PodcastsDetailFragment fragment = new PodcastsDetailFragment();
		Bundle args = new Bundle();
		// Builds a podcast program from the featured item and flags it as featured for the detail
		// screen.
		PodcastProgram podcastProgram = new PodcastProgram(featuredItem);
		
		args.putSerializable("podcastProgram", podcastProgram);
		args.putSerializable("isFeatured", true);
		fragment.setArguments(args);
		
		fragmentTransaction.setCustomAnimations(R.anim.push_right_in,
                R.anim.push_left_out,
                R.anim.push_left_in,
                R.anim.push_right_out);		
		fragmentTransaction.add(R.id.section_fragment, fragment, "PROGRAMS_LETTER_DETAIL");
		fragmentTransaction.hide(HomeSectionFragment.this);
		fragmentTransaction.addToBackStack(null);
	    fragmentTransaction.commitAllowingStateLoss();
		((HomePageActivity)getActivity()).setCurrentDetailFragmentTag("PROGRAMS_LETTER_DETAIL");
	}
	
	private void openFeaturedPictureScreen(FeaturedItem featuredItem){
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment fragment = new PictureDetailFragment();
		Bundle args = new Bundle();
		Gallery gallery = new Gallery();
		// The gallery is created with only its XML URL set, taken from the item's feed URL.
		gallery.setUrlXml(featuredItem.getFeedUrl());
		args.putSerializable("gallery", gallery);
		fragment.setArguments(args);
		fragmentTransaction.setCustomAnimations(R.anim.push_right_in,
                R.anim.push_left_out,
                R.anim.push_left_in,
                R.anim.push_right_out);		
		fragmentTransaction.add(R.id.section_fragment, fragment, "PICTURE_DETAIL");
		fragmentTransaction.hide(HomeSectionFragment.this);
		fragmentTransaction.addToBackStack(null);
	    fragmentTransaction.commitAllowingStateLoss();
		((HomePageActivity)getActivity()).setCurrentDetailFragmentTag("PICTURE_DETAIL");
	}
	
	private void openFeaturedChannelsScreen(FeaturedItem featuredItem){
	}
	
	/**
	 * Live event tiles open the activity's secondary menu.
	 */
	private void openFeaturedLiveEventScreen(FeaturedItem featuredItem){
		((HomePageActivity)getActivity()).showSecondaryMenu();
	}
	
	private void openFeaturedFreeScreen(FeaturedItem featuredItem){
        // Requires a non-empty link. Media URLs play in the video player after audio is paused;
        // other links open the free-content screen, with audio paused first for YouTube links.
        if((featuredItem != null) && (featuredItem.getLink() != null) && !featuredItem.getLink().equalsIgnoreCase("")) {
            if(VideoUtils.isMediaUrl(featuredItem.getLink())) {
                ((HomePageActivity) getActivity()).getRightMenuSection().pausePlaying();
                ((HomePageActivity) getActivity()).playVideoWithUrl(featuredItem.getLink(), featuredItem.getTitle(), null, "vod", null);
            } else {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment fragment = new FeaturedFreeFragment();
                Bundle args = new Bundle();
                args.putSerializable("featuredItem", featuredItem);
                fragment.setArguments(args);

                if(VideoUtils.isVideoYoutubeUrl(featuredItem.getLink())) {
                    ((HomePageActivity) getActivity()).getRightMenuSection().pausePlaying();
                }

                fragmentTransaction.setCustomAnimations(R.anim.push_right_in,
                        R.anim.push_left_out,
                        R.anim.push_left_in,
                        R.anim.push_right_out);
                fragmentTransaction.add(R.id.section_fragment, fragment, "FEATURED_FREE");
                fragmentTransaction.hide(HomeSectionFragment.this);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
                ((HomePageActivity) getActivity()).setCurrentDetailFragmentTag("FEATURED_FREE");
            }
        }
	}
	
	
	
	private void openSpecialMarketPlace(Special special){
		 // Opens the special's Android link with an ACTION_VIEW intent.
		 Uri uri = Uri.parse(special.getLinkAndroid());
		 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		 startActivity(intent);
	}
	
	private void openSpecialDetailScreen(Special special){
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment fragment = new SpecialDetailFragment();
		Bundle args = new Bundle();
		// Only the special's URL is passed, as the "specialUrl" argument.
		String specialUrl = special.getSpecialUrl();
		args.putSerializable("specialUrl", specialUrl);
		fragment.setArguments(args);
		fragmentTransaction.setCustomAnimations(R.anim.push_right_in,
                R.anim.push_left_out,
                R.anim.push_left_in,
                R.anim.push_right_out);		
		fragmentTransaction.add(R.id.section_fragment, fragment, "SPECIAL_SECTION");
		fragmentTransaction.hide(HomeSectionFragment.this);
		fragmentTransaction.addToBackStack(null);
	    fragmentTransaction.commitAllowingStateLoss();	
	    ((HomePageActivity)getActivity()).setCurrentDetailFragmentTag("SPECIAL_SECTION");
	}
	
	private void openScribbleLiveWall() {
	}

	
	
		@Override
		public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
			
			// Ad responses are paired with requested positions in arrival order. The first ad that
			// loads takes the oldest pending position, whichever request it answers. It is
			// inserted into featured at that index, or at the end when the list is shorter, and
			// stored under the key of the index used, which configureFeaturedView looks up. The ad
			// tiles of an earlier round are taken out when the positions are queued again.
			FeaturedItem nativeAdItem = new FeaturedItem("app_install");
			// Responses that arrive with no pending position are dropped.
			if(!positionsAdsRequested.isEmpty())
			{
				String position = positionsAdsRequested.get(0);
				String key = placeNativeAdItem(position, nativeAdItem);
				mapInstall.put(key, appInstallAd);
				positionsAdsRequested.remove(0);
				// The grid is rebuilt after each ad, so ad tiles appear one at a time as they
				// load.
				configureFeaturedView();
			}
		}

		
		@Override
		public void onContentAdLoaded(NativeContentAd contentAd) {
			
			FeaturedItem nativeAdItem = new FeaturedItem("content_ad");
			// Same flow as onAppInstallAdLoaded, but the ad is stored in mapContent.
			if(!positionsAdsRequested.isEmpty())
			{
				String position = positionsAdsRequested.get(0);
				String key = placeNativeAdItem(position, nativeAdItem);
				mapContent.put(key, contentAd);
				positionsAdsRequested.remove(0);
				configureFeaturedView();
			}
		}
		
		/**
		 * Clamps the requested position to the list size and returns the index it used as the map
		 * key. For example, position "3" with 2 items inserts at 2 and returns "2". A non-numeric
		 * position throws NumberFormatException.
		 */
		private String placeNativeAdItem(String position, FeaturedItem nativeAdItem) {
			int index = Math.min(Integer.parseInt(position), featured.size());
			featured.add(index, nativeAdItem);
			return String.valueOf(index);
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
			// Only logs. The pending position stays at the head of the queue, so the next ad that
			// loads takes it.
			Log.d("Failed NativeAd: ", "error " + errorCode);
			
		}

}
