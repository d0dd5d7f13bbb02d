/*
 * Shows a ranked song list in a list view, puts ad banners into it at configured rows, and offers
 * an overlay that looks up the number-one song for a chosen date. Control starts in
 * onActivityCreated: configureView either asks RankingDAO for the chart and waits for
 * onSuccessReadRanking, or builds the list at once through configureRankingList. That method wraps
 * RankingDAO's list in RankingAdapter and requests banners; each banner comes back through
 * onShowBanner and is inserted as an extra row at its configured position. The date overlay moves
 * from showBirthDay to nextBirthDay, which requests the song, and the birthday callbacks fill or
 * reset the overlay. The fragment adds itself to RankingDAO and PBSDFPAdDAO in several places, and
 * removeListeners takes it off all three listener lists.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nordetor.google_ads.ads.PBSDFPAdDAO;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.ads.Ads;
import com.valdavio.replicapp.dao.model.ads.AdsSectionItem;
import com.valdavio.replicapp.dao.model.featured.FeaturedItem;
import com.valdavio.replicapp.dao.model.ranking.RankingItem;
import com.valdavio.replicapp.dao.model.settings.StationItem;
import com.valdavio.replicapp.dao.model.share.ShareItem;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.RankingDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.dao.reader.SettingsDAO;
import com.valdavio.replicapp.utils.AlertManager;
import com.valdavio.replicapp.utils.DialogUtils;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.SocialNetworkUtils;
import com.valdavio.replicapp.utils.VideoUtils;
import com.valdavio.replicapp.utils.datepicker.CustomDatePicker;
import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Listens to four sources: chart loads, birthday-song loads, pull-to-refresh gestures and banner
 * events. Each RankingDAO listener is removed again in the matching callback.
 */
public class FortyListSectionFragment extends GeneralFragment implements RankingDAO.RankingDAOListener, PullToRefreshAttacher.OnRefreshListener, RankingDAO.RankingBirthdayDAOListener, PBSDFPAdDAO.AdDAOBannerListener {
	
	/**
	 * True from onCreate until the first chart load succeeds. While it is true, configureView
	 * fetches the chart instead of building the list from data already held.
	 */
	private boolean loadRemoteData = false;
	private ListView contentRanking;
	private RankingAdapter mAdapter;
	private View homeOpaqueView;
	private View homeOpaqueViewBirthDay;
	
	// Spinner animation
	private RotateAnimation rotateBirthdayAnimation;
	
	//Datepicker
	private CustomDatePicker datePicker;
	
	/**
	 * Maps a full ad unit id, such as the ad tag plus "/mpu2", to the list position (as a string)
	 * that its banner should take. It is filled in callThiefPages and read in onShowBanner.
	 */
	private HashMap<String,String> positionAdUnitRelation = new HashMap<String,String>();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadRemoteData = true;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		generalView = inflater.inflate(R.layout.fragment_fortylist_section_mr, container, false);
		
		
		return generalView;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the activity is restored with saved state, the view is not configured again here.
		if (savedInstanceState == null) {
			configureView();
        }
		
		// Keeps this fragment instance and its fields across activity recreation, so onCreate does
		// not run again and loadRemoteData keeps its value.
		setRetainInstance(true);
		
		// Add as listener to receive banner events
		PBSDFPAdDAO.getInstance().addBannerListener(this);
	}
	
	public void onResume() {
		super.onResume();
		
		
		// Call to AdServer
		HomePageActivity parentActivity = (HomePageActivity) getActivity();
		// showAds is cleared after the ad server call, so the ad request and the screen statistic
		// fire once per showAds being set, not on every resume.
		if (parentActivity != null && showAds) {
			String adTag = AdsDAO.getInstance().getAdTag("adLista40Portada");
			parentActivity.launchAdserver(adTag, true);
			showAds = false;
			
			// Estadistica
			String sectionTitle = "";
			if (stationItem != null) {
				sectionTitle = stationItem.getTitle();
			}
			
			callToOmniture(sectionTitle, null);
		}
		
	}
	
	private void callToOmniture(String sectionTitle, String subsectionTitle) {
		// Every statistic sent from this screen uses the home property and the fixed user type
		// "anonimo".
		OmnitureDAO.sendStaticsWithScreen(sectionTitle, subsectionTitle, null, OmnitureDAO.getOmnitureType(), OmnitureDAO.getProperty("omniture_home"), null, "anonimo");
	}
	
	/**
	 * Depends on onCreateView having set generalView.
	 */
	public View getViewToAdjustBanner() {
		return generalView.findViewById(R.id.contentRanking);
	}
	
	private void configureView() {
		// Configuramos el titulo de la seccion
		configureSectionTitle();
		
		configureActionBar();
		
		// Configurar el panel de cumpleaños
		configureBirthDayFrame();
		
        // The listener is added before the request so that the result reaches onSuccessReadRanking
        // or one of the failure callbacks.
        if (loadRemoteData) {
        	showLoadingView();
        	RankingDAO.getInstance(mContext).addListener(this);
        	RankingDAO.getInstance(mContext).requestTopChart();
        } else {
        	hideLoadingView();
        	
        	// Cargar datos
        	configureRankingList();
        }
	}
	
	
	private void configureBirthDayFrame() {
		
		// Kept in a field because the birthday step methods switch the visibility of its children.
		homeOpaqueViewBirthDay = generalView.findViewById(R.id.homeOpaqueViewBirthDay);
		
		// Customfont Style
		FontUtils.setCustomfont(mContext, generalView.findViewById(R.id.backText), "RobotoLight");
		FontUtils.setCustomfont(mContext, generalView.findViewById(R.id.nextText), "RobotoLight");
		FontUtils.setCustomfont(mContext, generalView.findViewById(R.id.songTitle), "RobotoLight");
		FontUtils.setCustomfont(mContext, generalView.findViewById(R.id.songArtist), "RobotoBold");
		FontUtils.setCustomfont(mContext, generalView.findViewById(R.id.selectDate), "RobotoLight");
		FontUtils.setCustomfont(mContext, generalView.findViewById(R.id.soundText), "RobotoLight");
		FontUtils.setCustomfont(mContext, generalView.findViewById(R.id.shareText), "RobotoLight");
		
		
		//Configurar DatePicker.Limitamos los días desde el 1 de enero de 1980 hasta la
		//fecha actual.
		Calendar calendar = Calendar.getInstance();
		// Only the year and day of year are changed, so the start date is 1 January 1980 at the
		// current time of day.
		calendar.set(Calendar.YEAR, 1980);
		calendar.set(Calendar.DAY_OF_YEAR, 1); 
		
		long initialTime = calendar.getTimeInMillis();
		
		Calendar todayCalendar = Calendar.getInstance();
		long todayTime = todayCalendar.getTimeInMillis();
		
		datePicker  = (CustomDatePicker) generalView.findViewById(R.id.datePicker);
		// The picker bounds are applied only when the layout contains the picker.
		if(datePicker!=null){
			datePicker.setInitDate(initialTime);
			datePicker.setMaxDate(todayTime);
		}
		
		generalView.findViewById(R.id.buttonClosed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closedBirthDay();
				
			}
		});
		
		// BirthDay Listener
		generalView.findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backBirthDay(true);
				
			}
		});
		
		generalView.findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nextBirthDay();
			}
		});
	}
	
	/**
	 * Casts the activity to HomePageActivity. The button it wires lives in the activity's action
	 * bar, not in this fragment's layout.
	 */
	private void configureActionBar() {
		((HomePageActivity)getActivity()).findViewById(R.id.rightMenuButtonBirthDay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("birthdayButton pressed");
				showBirthDay();
				
			}
		});
	}
	
	private void configureRankingList() {
		
		ArrayList<RankingItem> ranking = RankingDAO.getInstance(mContext).getRankingArray();
		// The ad rows of an earlier build are still in the shared list; the new adapter places its own.
		for (Iterator<RankingItem> rows = ranking.iterator(); rows.hasNext(); ) {
			// A row that carries an ad view is an inserted banner, not a song.
			if (rows.next().getAdView() != null) {
				rows.remove();
			}
		}
		
		// Cargar la lista con los datos de las canciones de rankings
		contentRanking = (ListView)generalView.findViewById(R.id.contentRanking);
		contentRanking.setDivider(null);
		contentRanking.setClickable(false);
		contentRanking.setCacheColorHint(Color.TRANSPARENT);
		
		// The adapter stores this list object itself, not a copy, so banner rows added by
		// addAdViewItem go into this same list.
		mAdapter = new RankingAdapter(mContext,ranking);
		contentRanking.setAdapter(mAdapter);
		// Long-pressing a row, or tapping its list icon in getView, opens the menu built in
		// onCreateContextMenu.
		registerForContextMenu(contentRanking); 
		
		contentRanking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
				openRankingItemDetail(position);
			}
		});
		
		// This is the only place here where the inherited attacher field is assigned.
		mPullToRefreshAttacher = ((HomePageActivity)getActivity()).getPullToRefreshAttacher();
		
		
		// Crear los banners intercalados en la lista
		callThiefPages();
		
	}
	
	/**
	 * Creates one banner per configured position in ad section "3" and records which position each
	 * ad unit belongs to. For positions "5" and "12", taken in the order getPositions yields them,
	 * it creates units tag/mpu1 and tag/mpu2 and maps them to "5" and "12".
	 */
	private void callThiefPages() {
		
		String adTag = AdsDAO.getInstance().getAdTag("adLista40Portada");
		Ads ads = AdsDAO.getInstance().getAds();
		// With no ad configuration, or no section "3", no banners are created and the list stays
		// free of ads.
		if (ads != null && ads.getSections().containsKey("3")) {
			AdsSectionItem sectionItem = ads.getSections().get("3");
			
			// Creamos los mpus correspondientes
			int count = 1;
			for (String s : sectionItem.getPositions()) {
				PBSDFPAdDAO.getInstance().createBannerWithTargetAndSizes(adTag + "/mpu" + Integer.toString(count), ads.getSizes(), "mpu" + Integer.toString(count)); 
				positionAdUnitRelation.put(adTag + "/mpu" + Integer.toString(count),s);
				count++;
			}
			
		}		
	}
	
	private void configureSectionTitle() {
		// Runs on the UI thread. getActivity must return a non-null activity at this point.
		getActivity().runOnUiThread(new Runnable() {
            public void run() {
            	
        		// Configuramos el título de la sección
        		TextView sectionTitleView = (TextView) generalView.findViewById(R.id.sectionTitle);
        		FontUtils.setCustomfont(mContext, sectionTitleView, "RobotoLight");
        		
        		// Le damos un título en caso de que este sea nulo
        		String headerTitle = RemoteConfigDAO.getInstance().getTitleForSelectedSection();
        		// The remotely configured title takes priority. The "forty_list_title" argument is
        		// used only when that title is null.
        		if (headerTitle != null) {
        			sectionTitleView.setText(headerTitle);
        		}
        		else {
        			sectionTitleView.setText(getArguments().getString("forty_list_title"));
        		}
            }
        });
	}
	
	public void configureActionBarButtons() {
		int topSectionButtons;
		String country =RemoteConfigDAO.getInstance().getApplicationCountry();
		
		// The country name is compared without regard to case. The button count passed to the
		// activity is 21 for that country and 5 for all others.
		if("España".equalsIgnoreCase(country)){
			 topSectionButtons = 21;
		}else {
			topSectionButtons = 5;
		}
		
		((HomePageActivity)getActivity()).configureSectionButtons(topSectionButtons);
	}
	
	/**
	 * Opens the detail screen for the row the user tapped. The clicked list position is used
	 * directly as an index into RankingDAO's list.
	 */
	protected void openRankingItemDetail(int position) {
		
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		
		FortyListDetailFragment fragment = new FortyListDetailFragment();

		ArrayList<RankingItem> ranking = RankingDAO.getInstance(mContext).getRankingArray();
		
		// A null list, or a position at or past its end, does nothing.
		if (ranking != null && ranking.size() > position) {
			RankingItem rankingItem = ranking.get(position);
			if (rankingItem != null) {
				Bundle args = new Bundle();
		        args.putString("authorId", rankingItem.getTrack_artist_id());
		        args.putString("author", rankingItem.getTrack_artist_name());
				args.putSerializable("rankingItem", rankingItem);
		        fragment.setArguments(args);
		        
		        // Customize animations for the fragment
		        fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, 
		        		R.anim.push_left_in, R.anim.push_right_out);
		        
		        // Using replace with addToBackStack means the back button brings this list
		        // fragment back. commitAllowingStateLoss does not throw if the activity state has
		        // already been saved, but the transaction can then be lost.
		        fragmentTransaction.replace(R.id.section_fragment, fragment, "FORTYLIST_DETAIL");
		        fragmentTransaction.addToBackStack(null);
		        
		        fragmentTransaction.commitAllowingStateLoss();
		        
		        // Send currentFragment tag to parent
				((HomePageActivity)getActivity()).setCurrentDetailFragmentTag("FORTYLIST_DETAIL");
			}
		}
	}
	
	/**
	 * Public, so the owner can unregister the fragment from the chart, birthday and banner sources
	 * in one call.
	 */
	public void removeListeners() {
		RankingDAO.getInstance(mContext).removeListener(this);
		RankingDAO.getInstance(mContext).removeBirthdayListener(this);
		
		// Remove as listener for banner events
		PBSDFPAdDAO.getInstance().removeBannerListener(this);
	}
	
	// BIRTHDAY
	public void showBirthDay() {
		// Sends the date-selection statistic before showing the overlay.
		callToOmniture(OmnitureDAO.getProperty("omniture_40list_selectdate"),OmnitureDAO.getProperty("omniture_40list_subsection_date"));
		homeOpaqueViewBirthDay.setVisibility(View.VISIBLE);
	}
	
	public void closedBirthDay() {
		homeOpaqueViewBirthDay.setVisibility(View.GONE);
		
		// Returns the overlay to its date step without sending the statistic, then clears the
		// picker so the next opening starts fresh.
		backBirthDay(false);
		
		datePicker.reset();
	}
	
	/**
	 * Puts the overlay on its date step: Back is hidden, Next is shown, and the result area and
	 * bottom bar become INVISIBLE. INVISIBLE keeps their layout space, unlike GONE.
	 */
	public void backBirthDay(boolean omnitureActive){
		if(omnitureActive){
			callToOmniture(OmnitureDAO.getProperty("omniture_40list_selectdate"),OmnitureDAO.getProperty("omniture_40list_subsection_date"));
		}
		homeOpaqueViewBirthDay.findViewById(R.id.buttonBack).setVisibility(View.GONE);
		homeOpaqueViewBirthDay.findViewById(R.id.buttonNext).setVisibility(View.VISIBLE);
		homeOpaqueViewBirthDay.findViewById(R.id.dateContent).setVisibility(View.VISIBLE);
		homeOpaqueViewBirthDay.findViewById(R.id.infoContent).setVisibility(View.INVISIBLE);
		homeOpaqueViewBirthDay.findViewById(R.id.buttonBarBottom).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Switches to the result step and clears the previous song before loading a new one. This
	 * keeps an old title or cover from showing while the request is running.
	 */
	public void nextBirthDay(){
		callToOmniture(OmnitureDAO.getProperty("omniture_40list_numberone"),OmnitureDAO.getProperty("omniture_40list_subsection_date"));
		homeOpaqueViewBirthDay.findViewById(R.id.buttonBack).setVisibility(View.VISIBLE);
		homeOpaqueViewBirthDay.findViewById(R.id.buttonNext).setVisibility(View.GONE);
		
		homeOpaqueViewBirthDay.findViewById(R.id.dateContent).setVisibility(View.INVISIBLE);
		homeOpaqueViewBirthDay.findViewById(R.id.infoContent).setVisibility(View.VISIBLE);
		
		homeOpaqueViewBirthDay.findViewById(R.id.songImage).setVisibility(View.GONE);
		homeOpaqueViewBirthDay.findViewById(R.id.songBackImage).setVisibility(View.VISIBLE);
		
		((RecyclingImageView)homeOpaqueViewBirthDay.findViewById(R.id.songImage)).setBackgroundResource(R.drawable.numero1_loading);
		
		homeOpaqueViewBirthDay.findViewById(R.id.songContent).setVisibility(View.GONE);
		((TextView)homeOpaqueViewBirthDay.findViewById(R.id.songTitle)).setText("");
		((TextView)homeOpaqueViewBirthDay.findViewById(R.id.songArtist)).setText("");
		
		// The birthday listener is added before the request is sent. Each birthday callback
		// removes it again.
		RankingDAO.getInstance(mContext).addBirthdayListener(this);
		// The station URL comes from the "stationItem" argument, so that argument must have been
		// set.
		StationItem section = (StationItem) getArguments().getSerializable("stationItem");
		
		// The year, month and day are passed exactly as the picker returns them.
		RankingDAO.getInstance(mContext).getBirthdaySong(section.getUrl(), datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth());
		configureBirthDaySpinner();
	}
	
	/**
	 * Called from onSuccessReadBirthday. The share listener captures this item, so sharing uses
	 * the song shown, not one from a later request.
	 */
	private void loadBirthDay(final RankingItem item) {
		homeOpaqueViewBirthDay.findViewById(R.id.buttonBarBottom).setVisibility(View.VISIBLE);
		
		homeOpaqueViewBirthDay.findViewById(R.id.songContent).setVisibility(View.VISIBLE);
		homeOpaqueViewBirthDay.findViewById(R.id.songImage).setVisibility(View.VISIBLE);
		homeOpaqueViewBirthDay.findViewById(R.id.songBackImage).setVisibility(View.INVISIBLE);
		
		// Cargar datos
		RecyclingImageView birthdayImageView = (RecyclingImageView)homeOpaqueViewBirthDay.findViewById(R.id.songImage);
    	// The loading drawable is shown until the cover arrives.
    	ImageDAO.getInstance().loadSmallImage(item.getCover_url(), birthdayImageView, R.drawable.numero1_loading);
    	
    	homeOpaqueViewBirthDay.findViewById(R.id.songContent).setVisibility(View.VISIBLE);
    	((TextView)homeOpaqueViewBirthDay.findViewById(R.id.songTitle)).setText(item.getCue_title());
    	((TextView)homeOpaqueViewBirthDay.findViewById(R.id.songArtist)).setText(item.getTrack_artist_name());
    	
    	// Share listener
		homeOpaqueViewBirthDay.findViewById(R.id.shareContent).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareBirthdayContent(item);
			}
		});
	}
	
	/**
	 * Only the bottom bar is hidden here. The song content was already hidden by nextBirthDay.
	 */
	private void loadNoBirthDay() {
		
		homeOpaqueViewBirthDay.findViewById(R.id.buttonBarBottom).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Spins the spinner image a full turn about its centre every 1000 ms, without end, until
	 * stopBirthDaySpinnerAnimating cancels it. The spinner's parent is made visible so the spinner
	 * can be seen.
	 */
	protected void configureBirthDaySpinner(){
		  ImageView spinner = (ImageView) generalView.findViewById(R.id.spinnerBirthday);

		  if(spinner!=null){
				   // Create the animation
				   rotateBirthdayAnimation = new RotateAnimation(0, 360,
				     RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				     RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		
				   // Setup the animation
				   rotateBirthdayAnimation.setInterpolator(new LinearInterpolator());
		
				   rotateBirthdayAnimation.setDuration(1000);  // Use 1000ms to setup my own speed
				   rotateBirthdayAnimation.setFillAfter(true);
				   rotateBirthdayAnimation.setFillEnabled(true);
				   
				   rotateBirthdayAnimation.setRepeatCount(RotateAnimation.INFINITE);
				   rotateBirthdayAnimation.setRepeatMode(RotateAnimation.RESTART);
		
				   // Start animating the image
				   ((View) spinner.getParent()).setVisibility(View.VISIBLE);
				   spinner.startAnimation(rotateBirthdayAnimation);

			}
	}
	
	protected void stopBirthDaySpinnerAnimating() {

		   // The animation is null if the spinner was never started, so it is checked before being
		   // cancelled.
		   if(rotateBirthdayAnimation!=null) {
				   rotateBirthdayAnimation.cancel();
		   }
		   ImageView spinner = (ImageView) generalView.findViewById(R.id.spinnerBirthday);

		   if(spinner!=null){
				  ((View) spinner.getParent()).setVisibility(View.GONE);
			}
	}
	
	public void onShareItem() {
		ArrayList<RankingItem> ranking = RankingDAO.getInstance(mContext).getRankingArray();
		// The row index is read two levels deep: homeOpaqueView's tag holds a View, and that
		// View's tag is the Integer index.
		int position = (Integer) ((View) homeOpaqueView.getTag()).getTag();
		
		String shareMessage = ranking.get(position).getTrack_artist_name()+ getString(R.string.share_fourtylist_1)+ ranking.get(position).getPos()+ 
				getString(R.string.share_fourtylist_2) + ranking.get(position).getCue_title()+ getString(R.string.share_fourtylist_3)+ 
				getActivity().getApplicationContext().getPackageName();
	}
	
	/**
	 * Inserts a returned banner into the list at its configured position while keeping the rows on
	 * screen where they are. Banners of the standard BANNER size are ignored here. Any exception,
	 * such as a position string that is not a number, is caught and printed.
	 */
	public void onShowBanner(PublisherAdView adView) {
		if ( !adView.getAdSize().equals(AdSize.BANNER) ) {
			try {
				String adUnit = adView.getAdUnitId();
				
				// Ad units that callThiefPages did not register are ignored.
				if (positionAdUnitRelation.containsKey(adUnit)) {
					String positionProjection = positionAdUnitRelation.get(adUnit);
				
					int firstVisiblePosition=contentRanking.getFirstVisiblePosition();
					View v = contentRanking.getChildAt(0);
					// When the list has no child views yet, the offset is taken as 0.
					int top = (v == null) ? 0 : v.getTop();
					
					// Añadimos el item
					if (Integer.parseInt(positionProjection) <= mAdapter.getCount()){
						RankingItem item = new RankingItem();
						item.setAdView(adView);
						mAdapter.addAdViewItem(item, Integer.parseInt(positionProjection));
						// If the banner goes exactly at the first visible row and that row is
						// flush with the top, the selection stays at that row, so the banner
						// appears at the top.
						if(Integer.parseInt(positionProjection) == firstVisiblePosition && top==0){
							contentRanking.setSelectionFromTop(firstVisiblePosition, top);
					    }
						else if(Integer.parseInt(positionProjection) == firstVisiblePosition || Integer.parseInt(positionProjection)<=firstVisiblePosition){
							contentRanking.setSelectionFromTop(firstVisiblePosition + 1, top);
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Hidden banners are left in the list.
	 */
	public void onHideBanner(PublisherAdView adView) {
		
	}
	
	public void onAlertBanner(PublisherAdView adView, String textMessage) {
		
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    MenuInflater inflater = getActivity().getMenuInflater();
	    inflater.inflate(R.menu.fortylist_context_menu, menu);
	}
	
	/**
	 * info.position indexes RankingDAO's list directly. Menu items that this method does not
	 * handle go to the superclass, whose result is returned.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		boolean returnValue = true;
	    
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    
	    System.out.println("Seleccionado: "+info.position);
	    RankingItem rank = RankingDAO.getInstance(mContext).getRankingArray().get(info.position);

	    int itemId = item.getItemId();
	    if (itemId == R.id.shareMenuItem) {
	        shareContent(rank);
	    } else if (itemId == R.id.playMenuItem) {
	        playContent(rank);
	    } else {
	        returnValue = super.onContextItemSelected(item);
	    }
	    
	    return returnValue;
	}
	
	// Listener Proxy
	public void onSuccessReadRanking(ArrayList<RankingItem> elements) {
		// The listener is removed after each response. onRefreshStarted adds it again before each
		// new request.
		RankingDAO.getInstance(mContext).removeListener(this);
		hideLoadingView();
		configureRankingList();
		
		// After this, configureView builds the list from the loaded data without fetching again.
		loadRemoteData = false;
	}
	
	/**
	 * A failure stops the pull-to-refresh indicator and shows the error view. loadRemoteData stays
	 * true, so the next configureView fetches again.
	 */
	public void onFailureReadRanking() {
		RankingDAO.getInstance(mContext).removeListener(this);
		((HomePageActivity)getActivity()).getPullToRefreshAttacher().setRefreshing(false);
		hideLoadingView();

		showErrorView(R.drawable.error02, R.string.empty_space_message);
	}
	
	/**
	 * Same as onFailureReadRanking, but shows the no-connection image and message.
	 */
	public void onFailureNoNetworkNews(){
		RankingDAO.getInstance(mContext).removeListener(this);
		((HomePageActivity)getActivity()).getPullToRefreshAttacher().setRefreshing(false);
		hideLoadingView();
		
		showErrorView(R.drawable.nointernet, R.string.error_noConnection);
	}
	
	public void onSuccessReadBirthday(RankingItem item) {
		// The listener is removed and the spinner stopped before the result is shown.
		RankingDAO.getInstance(mContext).removeBirthdayListener(this);
		stopBirthDaySpinnerAnimating();
		
		loadBirthDay(item);
	}
	
	/**
	 * Shows an error popup. Pressing OK returns the overlay to its date step without sending a
	 * statistic.
	 */
	public void onFailureReadBirthday() {
		RankingDAO.getInstance(mContext).removeBirthdayListener(this);
		stopBirthDaySpinnerAnimating();
		loadNoBirthDay();
		
		// Mostrar popup de error
		AlertManager.showAlertOkDialog(getActivity(), getString(R.string.fortylist_birthday_error_message), "Error", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Restaurar botones de acción
				backBirthDay(false);
			}
		});
	}
	
	/**
	 * Unlike onFailureReadBirthday, no popup is shown, and the overlay stays on its result step.
	 */
	public void onFailureNoNetworkBirthday() {
		RankingDAO.getInstance(mContext).removeBirthdayListener(this);
		stopBirthDaySpinnerAnimating();
		loadNoBirthDay();
	}
	
	// Pull to refresh
	public void onRefreshStarted(View view) {
		// A successful refresh runs onSuccessReadRanking again, which rebuilds the adapter,
		// removes old banner rows and requests banners again.
		RankingDAO.getInstance(mContext).addListener(this);
		RankingDAO.getInstance(mContext).requestTopChart();
	}
	
	/**
   	 * This method is used to share content throught a list of 
   	 * social network sharing apps installed.
   	 * @param rankingItem
   	 */
	public void shareContent(RankingItem rankingItem) {
		// The final false tells ShareItem this is a chart share. shareBirthdayContent passes true
		// for the same argument.
		boolean isTopRanking = SettingsDAO.getInstance().isTopChartRanking();
		ShareItem shareItem = new ShareItem(mContext, rankingItem, isTopRanking, false);
		
		SocialNetworkUtils.shareContent(getActivity(), shareItem);
		OmnitureDAO.sendShareRRSS(shareItem.getMessage(), null, "anonimo");
	}
	
	
	/**
	 * Plays the YouTube link first, then the Muzu link. When neither is set and the activity is
	 * present, an alert is shown and nothing plays. A media URL plays in the activity's player;
	 * any other URL opens in a FeaturedFreeFragment. Audio in the right menu is paused first for
	 * media and YouTube URLs.
	 */
	public void playContent(RankingItem rankingItem) {
		String url = "";
		
		if (rankingItem.getYoutube_url() != null && !rankingItem.getYoutube_url().equalsIgnoreCase("")) {
			url = rankingItem.getYoutube_url();
		}
		else if (rankingItem.getMuzu_url() != null && !rankingItem.getMuzu_url().equalsIgnoreCase("")) {
			url = rankingItem.getMuzu_url();
		}
		
		if(url==null || url.equalsIgnoreCase("")){
			HomePageActivity parentActivity = (HomePageActivity) getActivity();
			if (parentActivity != null) {
				String alertTitle = parentActivity.getString(R.string.attention);
				String alertMessage = parentActivity.getString(R.string.error_video_not_available);
				
				DialogUtils.showAlertDialog(parentActivity, alertMessage, alertTitle);
				return;
			}
		}
		
		if(VideoUtils.isMediaUrl(url)) {
			((HomePageActivity)getActivity()).getRightMenuSection().pausePlaying();
			((HomePageActivity) getActivity()).playVideoWithUrl(url,rankingItem.getCue_title(),null, "vod",null);
		} else {
			
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			FeaturedFreeFragment fragment = new FeaturedFreeFragment();
			
			Bundle args = new Bundle();
			
			FeaturedItem featuredItem = new FeaturedItem();
			featuredItem.setLink(url);
			args.putSerializable("featuredItem", featuredItem);
		
			fragment.setArguments(args);
			
			if(VideoUtils.isVideoYoutubeUrl(url)){
				((HomePageActivity)getActivity()).getRightMenuSection().pausePlaying();
			}
			
			fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, 
	        		R.anim.push_left_in, R.anim.push_right_out);
			// add plus hide, unlike the replace in openRankingItemDetail, keeps this fragment's
			// views alive underneath, so the list and its scroll position are still there after
			// back.
			fragmentTransaction.add(R.id.section_fragment, fragment, "FORTYLIST");
			fragmentTransaction.hide(this);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();
			
			// Send currentFragment tag to parent
			((HomePageActivity)getActivity()).setCurrentDetailFragmentTag("FORTYLIST");
		}
	}
	
	/**
	 * Passes true so that ShareItem builds the birthday version of the share.
	 */
	public void shareBirthdayContent(RankingItem rankingItem) {
		boolean isTopRanking = SettingsDAO.getInstance().isTopChartRanking();
		
		ShareItem shareItem = new ShareItem(mContext, rankingItem, isTopRanking, true);
		
		SocialNetworkUtils.shareContent(getActivity(), shareItem);
		OmnitureDAO.sendShareRRSS(shareItem.getMessage(), null, "anonimo");
	}
	
	
	
	
	/**
	 * Has three row types: position 0 is always the header, positions recorded in itemsSet are
	 * banners, and every other position is a normal song row. Banner rows sit in the same list as
	 * the songs.
	 */
	class RankingAdapter extends BaseAdapter {
		private ArrayList<RankingItem> mData = new ArrayList<RankingItem>();
	    private Context ctx;
	    
	    private LayoutInflater mInflater;
	    private int color;
	    
	    private static final int ITEM_HEADER = 0;
		private static final int ITEM_NORMAL = 1;
		private static final int AD_BANNER = 2;
		
		private static final int TOTAL_ITEMS_TYPE = 3;
		
		/**
		 * Holds the Integer positions of banner rows in ascending order. addAdViewItem relies on
		 * that order.
		 */
		private TreeSet itemsSet = new TreeSet();
	    
	    
		public RankingAdapter(Context context, ArrayList<RankingItem> ranking){
			ctx = context;
			mData = ranking;
			
			mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		 public int getItemViewType(int position) {
			 int result = ITEM_NORMAL;
			 
			 // Position 0 is treated as the header even if a banner was recorded there.
			 if( position == 0 ) {
				 result = ITEM_HEADER;
			 } else {
				 if ( itemsSet.contains(position) )
					 result = AD_BANNER;
				 else 
					 result = ITEM_NORMAL;
			 }
			 
			 return result;
	     }
		 
		 /**
		  * Inserts the banner at its position, then moves every banner already at a higher
		  * position back to its own index. For example, with a banner A at 12, inserting at 5
		  * pushes A to 13 and the song from 11 to 12. The swap for i=12 then puts A back at 12 and
		  * that song at 13.
		  */
		 public void addAdViewItem(RankingItem item, int position) {
			mData.add(position, item);
		    itemsSet.add(position);
		 	
		 	// Decrecemos los numeros
			for ( Object i :  itemsSet ) {
				if ( position < (Integer)i ) {
					RankingItem itemToDecrement = mData.get((Integer)i + 1);
					RankingItem itemNormalToIncrement = mData.get((Integer)i);
					// Index i+1 is removed before index i so that index i still points at the
					// right element. intValue() makes the call remove(int), not remove(Object).
					mData.remove((Integer)i + 1);
					mData.remove(((Integer)i).intValue());
					mData.add((Integer)i,itemToDecrement);
					mData.add((Integer)i + 1, itemNormalToIncrement);
				}
			}
			
			// Both notifications are sent so the list view rebuilds its rows for the new
			// positions.
			notifyDataSetInvalidated();
			notifyDataSetChanged();
		}

		@Override
		public int getViewTypeCount() {
			return TOTAL_ITEMS_TYPE;
		}
		
		@Override
		public int getCount() {
			// The count includes banner rows.
			return mData.size();
		}

		@Override
		public RankingItem getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			// Every row reports id 0, so the adapter gives no stable ids.
			return 0;
		}
		
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Reusing convertView is sound here because getViewTypeCount declares three types, and
	        // the list view only hands back a recycled view of the same type.
	        View view = convertView; 
	        
        	int type = getItemViewType(position);
	        RankingItem item = getItem(position);
	        
	        if ( type == AD_BANNER ) {
	        	// A recycled banner row is emptied first, so it does not keep showing the previous
	        	// banner.
	        	if ( view == null ) {
					view = mInflater.inflate(R.layout.thief_pbs_container, null);
					
					 
				} else {
					((ViewGroup)view.findViewById(R.id.content_add_banner)).removeAllViews();
				}
	        	
	        	// Obtenemos el bannerView
	        	PublisherAdView ad = item.getAdView();
	        	// The separator is hidden only when a banner is actually placed in the row.
	        	if ( ad != null) {
	        		view.findViewById(R.id.bottomSectionTitleSeparator).setVisibility(View.GONE); 
	        		((ViewGroup)view.findViewById(R.id.content_add_banner)).addView(ad);
	        	}
	        } else {
	        	
				if (view == null) {
					switch(type) {
				    	case ITEM_HEADER:
				    		view = mInflater.inflate(R.layout.item_ranking_header, null);
				    		break;
				    		
				    	case ITEM_NORMAL:
				    		view = mInflater.inflate(R.layout.item_ranking_normal, null);
				    		break;
				    		
				    	case AD_BANNER:
				    		
				    		break;
				    }
					
					// The view is null only for a type the switch does not inflate.
					if(view!=null){
						// Customfont Style
						FontUtils.setCustomfont(mContext, view.findViewById(R.id.song), "RobotoRegular");
						FontUtils.setCustomfont(mContext, view.findViewById(R.id.author), "RobotoBold");
						FontUtils.setCustomfont(mContext, view.findViewById(R.id.position), "RobotoLight");
					}
				}
	        	
				// Configure cell
		        TextView positionText = (TextView)view.findViewById(R.id.position);
		        // The rank comes from the item itself, not from the list position, so inserted
		        // banner rows do not change the numbers shown.
		        positionText.setText(String.valueOf(item.getPos()));
		        
		        TextView songText = (TextView)view.findViewById(R.id.song);
		        songText.setText(item.getCue_title());
		        
		        TextView authorText = (TextView)view.findViewById(R.id.author);
		        authorText.setText(item.getTrack_artist_name());
		        
		        RecyclingImageView currentImage = (RecyclingImageView)view.findViewById(R.id.image);
		        
		        ImageButton listaIcon = (ImageButton) view.findViewById(R.id.listaIcon);
				// Opens the activity's context menu, anchored on the tapped icon.
				listaIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						getActivity().openContextMenu(v);
					}
				});
		        
		        // The header row loads a masked cover with the number-one placeholder, while
		        // normal rows load a plain cover. When there is no cover URL, the image view is
		        // hidden.
		        if (item.getCover_url() != null && !item.getCover_url().equalsIgnoreCase("")) {
			        switch(type) {
			    	case ITEM_HEADER:
			    		ImageDAO.getInstance().loadSmallImageWithMask(item.getCover_url(), currentImage, R.drawable.numero1_loading, R.drawable.numero1_loading);
			    		break;
			    		
			    	case ITEM_NORMAL:
			    		ImageDAO.getInstance().loadSmallImage(item.getCover_url(), currentImage, R.drawable.numero_loading);
			    		break;
			    	}
		        } else {
		        	currentImage.setVisibility(View.GONE);
		        }
	        }
	        return view;
	    }
		
	}
}
