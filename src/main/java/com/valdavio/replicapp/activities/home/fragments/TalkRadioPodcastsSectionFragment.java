/*
 * Displays a station's podcast list with a search header, and places ad banners at list positions
 * set by the ads configuration. On first creation, onActivityCreated registers with PodcastDAO and
 * requests podcasts by the station URL. onSuccessRequestPodcasts then builds the list, requests
 * one banner for each position of ads section "5", and opens the detail of a program passed in the
 * arguments if the list contains it. Each banner comes back through onShowBanner and is spliced
 * into the adapter at the position mapped from its ad unit id. Typed text filters the adapter on
 * accent-stripped titles and summaries, while a translucent overlay blocks list scrolling until
 * the keyboard is dismissed.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nordetor.google_ads.ads.PBSDFPAdDAO;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.ads.Ads;
import com.valdavio.replicapp.dao.model.ads.AdsSectionItem;
import com.valdavio.replicapp.dao.model.ads.ObjectType;
import com.valdavio.replicapp.dao.model.grid.Program;
import com.valdavio.replicapp.dao.model.podcast.PodcastProgram;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.PodcastDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.dao.reader.SettingsDAO;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.OnDownEventListener;
import com.valdavio.replicapp.utils.RadioListView;
import com.valdavio.replicapp.utils.SearchEditText;
import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class TalkRadioPodcastsSectionFragment extends GeneralFragment implements PodcastDAO.RequestPodcastsListener, TextWatcher, PBSDFPAdDAO.AdDAOBannerListener {

	private RadioListView podcastsListView;
	private ArrayList<PodcastProgram> mPrograms;
	private PodcastsListAdapter mAdapter;
	private View alphaView;
	/**
	 * Set true in onCreate and false after the first successful load, so configureView shows the
	 * loading view until real data arrives instead of building the list from data PodcastDAO
	 * already holds.
	 */
	private boolean loadRemoteData = false;
	private ArrayList<PodcastProgram> resultSearch = new ArrayList<PodcastProgram>();
	private static SearchEditText mSearchBar;
	private View mSearchBarView;
	private TextView ninguno;
	private View bannerView;
	/**
	 * Program received in the arguments; while non-null, its detail opens after loading and
	 * onShowFragmentReloadData sends no analytics. It is cleared after the first successful load.
	 */
	private Program podcastProgram;
	/**
	 * Shown only when a search has results; hidden when the query is cleared or nothing matches.
	 */
	private View resultTag;

	/**
	 * Maps each banner ad unit id, of the form adTag + "/mpuN", to its list position string from
	 * the ads section. callThiefPages fills it and onShowBanner reads it.
	 */
	private HashMap<String, String> positionAdUnitRelation = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadRemoteData = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		generalView = inflater.inflate(R.layout.fragment_programs_letter_section_tr, container, false);

		// The fragment must be created with an arguments bundle. A missing or non-Program value
		// leaves podcastProgram null, so no detail opens automatically.
		Serializable p = getArguments().getSerializable("podcastProgram");
		if (p != null && p instanceof Program) {
			this.podcastProgram = (Program) p;
		}

		// Inflated without a parent because configureProgramsList later adds it to the list as a
		// header view.
		mSearchBarView = inflater.inflate(R.layout.search_bar_view, null, false);
		mSearchBar = (SearchEditText) mSearchBarView.findViewById(R.id.search_bar);
		mSearchBar.addTextChangedListener(this);
		mSearchBar.setOnTouchListener(mOnTouchListener);
		mSearchBar.setOnEditorActionListener(onEditorActionListener);
		mSearchBar.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		alphaView = generalView.findViewById(R.id.search_alpha);
		alphaView.setOnClickListener(clickAlphaView);
		ninguno = (TextView) generalView.findViewById(R.id.placeholder_search);
		View headerView = generalView.findViewById(R.id.headerView);
		View sectionSeparator = headerView.findViewById(R.id.bottomSectionTitleSeparator);
		sectionSeparator.setVisibility(View.GONE);

		resultTag = mSearchBarView.findViewById(R.id.search_result_tag);

		// Banners delivered between this registration and its removal in onDestroy reach
		// onShowBanner.
		PBSDFPAdDAO.getInstance().addBannerListener(this);

		return generalView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only on a first creation: a restored instance skips listener registration, view setup
		// and the network request.
		if (savedInstanceState == null) {
			configureListeners();
			configureView();
			requestPodcasts();
		}

		this.setRetainInstance(true);

		// A key event in the search bar undoes what mOnTouchListener set: it hides the overlay and
		// lets the list scroll again.
		mSearchBar.setOnEventListener(new OnDownEventListener() {
			@Override
			public void onEvent(int keyCode) {
				TalkRadioPodcastsSectionFragment.this.alphaView.setVisibility(View.GONE);
				TalkRadioPodcastsSectionFragment.this.podcastsListView.setEnabled(true);
				TalkRadioPodcastsSectionFragment.this.podcastsListView.shouldScroll = true;
			}

		});

		// callToAds clears showAds, so the interstitial launches at most once while an activity is
		// attached.
		if (showAds) {
			onShowInterstitial();
		}
	}

	private void onShowInterstitial() {
		HomePageActivity parentActivity = (HomePageActivity) getActivity();
		if (parentActivity != null) {
			callToAds(parentActivity);
			parentActivity.setCurrentDetailFragmentTag("");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onActivityCreated normally clears showAds first through callToAds, so this branch runs
		// only if that launch was skipped or the flag was set again.
		if (showAds) {
			onShowFragmentReloadData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PBSDFPAdDAO.getInstance().removeBannerListener(this);
	}

	@Override
	public void onShowFragmentReloadData() {
		HomePageActivity parentActivity = (HomePageActivity) getActivity();
		// With a pending program, analytics are left to onSuccessRequestPodcasts, which sends them
		// only when that program is not found in the list.
		if (parentActivity != null && podcastProgram == null) {
			callToOmniture(parentActivity);
			parentActivity.setCurrentDetailFragmentTag("");
		}
	}

	private void callToOmniture(HomePageActivity parentActivity) {
		// The station title is used as the screen name, or an empty string when there is no
		// station.
		String sectionUrl = "";
		if (stationItem != null) {
			sectionUrl = stationItem.getTitle();
		}
		OmnitureDAO.sendStaticsWithScreen(sectionUrl, null, null, OmnitureDAO.getOmnitureType(), OmnitureDAO.getProperty("omniture_podcast_list"), null, "anonimo");
	}

	private void callToAds(HomePageActivity parentActivity) {
		if (parentActivity != null) {
			String adTag = AdsDAO.getInstance().getAdTag("adALaCartaPortada");
			parentActivity.launchAdserver(adTag, true);
			showAds = false;
		}
	}

	@Override
	public View getViewToAdjustBanner() {
		// The banner layout is adjusted against the podcast list view, not the whole fragment
		// view.
		View mainListView = generalView.findViewById(R.id.podcastsList);
		return mainListView;
	}

	/**
	 * Must run before requestPodcasts so the DAO's success and failure callbacks reach this
	 * fragment; removeListeners undoes it.
	 */
	private void configureListeners() {// Listeners para hacer onSuccess y
										// onError
		PodcastDAO.getInstance(mContext).addRequestPodcastsListener(this); // Listener
																			// de
																			// podcasts
	}

	private void configureView() {
		configureSectionTitle(); // Poner texto en el header de la seccion
		// While data is still pending, only the loading view shows; otherwise the list is built
		// right away.
		if (this.loadRemoteData) {
			showLoadingView();
		} else {
			hideLoadingView();
			configureProgramsList();
		}
	}

	private void configureSectionTitle() { // Poner texto en el header de la
											// seccion
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView sectionTitleView = (TextView) generalView.findViewById(R.id.sectionTitle);
				FontUtils.setCustomfont(mContext, sectionTitleView, "RobotoLight");
				if (stationItem != null) {
					sectionTitleView.setText(stationItem.getTitle());
				}
			}
		});
	}

	@Override
	public void onRefreshStarted(View view) {
		// Pull-to-refresh repeats the full request, so onSuccessRequestPodcasts rebuilds the list.
		requestPodcasts();
	}

	@Override
	public void removeListeners() {
		PodcastDAO.getInstance(mContext).removeRequestPodcastsListener(this);
	}

	private void configureProgramsList() { // Configura la lista de podcasts

		// The adapter keeps this list object as its live data and edits it in place when filtering
		// or adding banners.
		ArrayList<PodcastProgram> podcastPrograms = PodcastDAO.getInstance(mContext).getPodcasts();
		mPrograms = PodcastDAO.getInstance(mContext).getPodcasts();
		podcastsListView = (RadioListView) generalView.findViewById(R.id.podcastsList);

		// Creamos la cabecera
		if (podcastsListView.getHeaderViewsCount() == 0) {
			podcastsListView.addHeaderView(mSearchBarView);
		}
		podcastsListView.setHeaderDividersEnabled(false);
		// A new adapter is created on each load, so its banner index set starts empty.
		mAdapter = new PodcastsListAdapter(this.mContext, podcastPrograms);
		podcastsListView.setAdapter(mAdapter);
		podcastsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HomePageActivity parentActivity = (HomePageActivity) getActivity();
				// Clicks within the activity's click interval are ignored; an accepted click
				// records its time so a quick second tap is dropped.
				if (parentActivity != null && parentActivity instanceof HomePageActivity) {
					if (!parentActivity.clickIsAvailable()) {
						return;
					} else {
						parentActivity.updateLastClickTime();
					}
				}
				hideSoftKeyBoard();
				// Once a header is added, the list wraps its adapter, so position counts the
				// search header. getItem returns null for the header row, and openPodcastDetail
				// skips it.
				TalkRadioPodcastsSectionFragment.this.openPodcastDetail(position);
			}
		});

		callThiefPages();
	}

	/**
	 * Requests one banner for each position in ads section "5", numbering the units from 1. For
	 * example, positions "3" and "8" create units adTag/mpu1 mapped to "3" and adTag/mpu2 mapped
	 * to "8".
	 */
	private void callThiefPages() {
		String adTag = AdsDAO.getInstance().getAdTag("adALaCartaPortada");
		Ads ads = AdsDAO.getInstance().getAds();
		if (ads != null && ads.getSections() != null) {
			if (ads.getSections().containsKey("5")) {
				AdsSectionItem section = ads.getSections().get("5");
				int i = 1;
				for (String position : section.getPositions()) {
					PBSDFPAdDAO.getInstance().createBannerWithTargetAndSizes(adTag + "/mpu" + Integer.toString(i), ads.getSizes(), "mpu" + i);
					positionAdUnitRelation.put(adTag + "/mpu" + Integer.toString(i), position);
					i++;
				}
			}
		}
	}

	protected void openPodcastDetail(int position) {
		// Cogemos el item que haya sido pulsado
		PodcastProgram pp = (PodcastProgram) this.podcastsListView.getAdapter().getItem(position);
		if (pp != null) {
			openPodcastDetail(pp);
		}
	}

	protected void openPodcastDetail(PodcastProgram pp) {

		// The detail is added on top and this fragment is hidden rather than replaced, so its
		// list, scroll and filter survive. The back stack entry lets Back reveal it again.
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

		PodcastsDetailFragment programsLetterDetailFragment = new PodcastsDetailFragment();
		programsLetterDetailFragment.stationItem = this.stationItem;

		// Pasamos datos al fragment
		Bundle args = new Bundle();
		args.putSerializable("podcastProgram", pp);
		args.putSerializable("stationItem", this.stationItem);
		programsLetterDetailFragment.setArguments(args);

		fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.push_left_in, R.anim.push_right_out);
		fragmentTransaction.add(R.id.section_fragment, programsLetterDetailFragment, "PROGRAMS_LETTER_DETAIL");
		fragmentTransaction.hide(TalkRadioPodcastsSectionFragment.this);// Guardamos
																		// el
																		// estado
																		// del
																		// fragment
		fragmentTransaction.addToBackStack(null);

		// This commit still runs after the activity has saved its state, but it may be lost if
		// that state is restored.
		fragmentTransaction.commitAllowingStateLoss();
		((HomePageActivity) getActivity()).setCurrentDetailFragmentTag("PROGRAMS_LETTER_DETAIL");
	}

	// ============================================================================
	// AdDAOBannerListener interfaz
	// ===========================================================================

	/**
	 * Inserta el banner dentro del listview en la posicion asociada a su ad
	 * unit
	 */
	@Override
	public void onShowBanner(final PublisherAdView adView) {

		// Standard BANNER-size ads are ignored; only other sizes are placed in the list.
		if (!adView.getAdSize().equals(AdSize.BANNER)) {
			try {
				String adUnit = adView.getAdUnitId();

				// Only ad units created by callThiefPages have a list position; any other banner
				// is ignored.
				if (positionAdUnitRelation.containsKey(adUnit)) {
					String positionProjection = positionAdUnitRelation.get(adUnit);

					// save index and top position
					int index = podcastsListView.getFirstVisiblePosition();
					View v = podcastsListView.getChildAt(0);
					int top = (v == null) ? 0 : v.getTop();

					// Positions past the end are skipped, because inserting there would throw.
					// With 10 rows, "10" appends at the end and "11" is dropped.
					if (Integer.parseInt(positionProjection) <= mAdapter.getCount()) {

						PodcastProgram adItem = new PodcastProgram();
						adItem.setObjectType(ObjectType.AD_BANNER);
						adItem.setAddView(adView);
						mAdapter.addBannerItem(Integer.parseInt(positionProjection), adItem);

						// restore index and position
						if (Integer.parseInt(positionProjection) == index && top == 0) {
							podcastsListView.setSelectionFromTop(index, top);
						} else if (Integer.parseInt(positionProjection) == index || Integer.parseInt(positionProjection) <= index) {
							podcastsListView.setSelectionFromTop(index + 1, top);
						}
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onHideBanner(PublisherAdView adView) {

	}

	@Override
	public void onAlertBanner(PublisherAdView adView, String msg) {

	}

	// ============================================================================
	// Request API REST
	// ============================================================================
	public void requestPodcasts() {
		showLoadingView();
		// Needs a non-null stationItem; the result arrives through onSuccessRequestPodcasts or one
		// of the failure callbacks.
		PodcastDAO.getInstance(mContext).requestPodcasts(stationItem.getUrl());
	}

	@Override
	public void onSuccessRequestPodcasts(ArrayList<PodcastProgram> pPrograms) {

		boolean callToAds = false;
		hideLoadingView();
		// The list is rebuilt from PodcastDAO's stored podcasts, while pPrograms is used only for
		// the program lookup below.
		configureProgramsList();
		this.loadRemoteData = false;

		// Si tenemos un programa concreto por el que pasar, abrimos su
		// detalle
		if (this.podcastProgram != null) {
			// The program is matched case-insensitively by id. If it is found, its detail opens
			// and no ad or analytics call is made here. If it is not found, the ad launch and
			// analytics run instead.
			callToAds = true;
			for (PodcastProgram np : pPrograms) {
				if (np.getProgramId().equalsIgnoreCase(this.podcastProgram.getProgramId())) {
					callToAds = false;// Si hemos entrado por deeplink, solo se
										// llama al ad en el listener
					openPodcastDetail(np);
					break;
				}
			}
		}

		if (callToAds) {
			HomePageActivity parentActivity = (HomePageActivity) getActivity();
			if (parentActivity != null) {
				callToAds(parentActivity);
				callToOmniture(parentActivity);
			}
		}

		// Cleared so that later refreshes do not reopen the same detail.
		this.podcastProgram = null;

	}

	@Override
	public void onFailureRequestPodcasts() {
		showErrorView(R.drawable.error02, R.string.error_unknown);
		hideLoadingView();
	}

	@Override
	public void onFailureNoNetwork() {
		hideLoadingView();
		showErrorView(R.drawable.nointernet, R.string.error_noConnection);
	}

	// ============================================================================
	// TextWatcher listener
	// ============================================================================

	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On finger release, the overlay appears and list scrolling stops until the keyboard
			// or overlay is dismissed.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				alphaView.setVisibility(View.VISIBLE);
				podcastsListView.shouldScroll = false;

				// Index 2 of the compound drawables is the right-side drawable. onTextChanged sets
				// it to the clear icon only while text is present.
				final Drawable x = mSearchBar.getCompoundDrawables()[2];
				if (x != null) {
					// A tap counts as a clear when its x is within the icon's width of the bar's
					// right edge. For example, with right 1000 and a 48px icon, any x of 952 or
					// more clears the search.
					if (event.getRawX() >= (mSearchBar.getRight() - x.getBounds().width())) {
						// Pulsacion sobre el icono de borrar: vaciamos el
						// buscador y restauramos la lista completa
						mSearchBar.setText("");
						mAdapter.filter("");
						ninguno.setVisibility(View.GONE);
						resultTag.setVisibility(View.GONE);
						return false;
					}
				}

			}
			// Returning false leaves normal EditText touch handling (focus, cursor) in place.
			return false;
		}
	};

	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Accepts the keyboard's search action or an Enter key event; either one runs the
			// search and closes the keyboard.
			if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == EditorInfo.IME_ACTION_SEARCH))) {
				performSearch(mSearchBar.getText().toString(), true, true);
				handled = true;
			}

			return handled;
		}
	};

	View.OnClickListener clickAlphaView = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the overlay dismisses the keyboard and gives scrolling back to the list.
			alphaView.setVisibility(View.GONE);
			hideSoftKeyBoard();
			podcastsListView.shouldScroll = true;
		}
	};

	private void performSearch(String searchText, boolean both, boolean hideKeyboard) {
		mAdapter.filter(searchText.toString());

		// La cabecera del buscador cuenta como un elemento de la lista
		if (podcastsListView.getCount() == 1) {
			// MOstramos el mensaje de sin resultados
			ninguno.setVisibility(View.VISIBLE);
			resultTag.setVisibility(View.GONE);
		} else {
			// Ocultamos el mensaje de sin resultados(si se mostraba)
			ninguno.setVisibility(View.GONE);
			resultTag.setVisibility(View.VISIBLE);
		}

		// Searches run while typing keep the keyboard open; only an explicit search action passes
		// true here.
		if (hideKeyboard) {
			hideSoftKeyBoard();
			podcastsListView.shouldScroll = true;
		}
	}

	private void hideSoftKeyBoard() {
		// Check if no view has focus:
		View view = getActivity().getCurrentFocus();
		// With nothing focused, the keyboard call is skipped, but the overlay is still hidden and
		// the list re-enabled.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		alphaView.setVisibility(View.GONE);
		podcastsListView.setEnabled(true);
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {// Not
																					// used

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Non-empty text shows the clear icon and filters on each keystroke. Empty text removes
		// the icon and restores the full list with its banners.
		if (s.length() > 0) {
			// Asignamos la imágen al searchbar
			mSearchBar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_searchview, 0, R.drawable.ic_close_padding, 0);
			performSearch(mSearchBar.getText().toString(), true, false);
		} else if (s.length() == 0) {
			// Asignamos la imágen al searchbar
			mSearchBar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_searchview, 0, 0, 0);
			ninguno.setVisibility(View.GONE);
			mAdapter.filter("");
			resultTag.setVisibility(View.GONE);
		}
		// Keeps focus on the bar after its drawables and the list contents change.
		mSearchBar.requestFocus();
	}

	@Override
	public void afterTextChanged(Editable arg0) {// Not used

	}

	// ============================================================================
	// Modelo para cada una de las celdas
	// ============================================================================
	private class PodcastsListAdapter extends BaseAdapter {

		/**
		 * Two view types let the ListView recycle banner cells and podcast cells separately, so a
		 * convertView always matches its row's layout.
		 */
		private static final int ITEM_NORMAL = 0;
		private static final int AD_BANNER = 1;
		private static final int TOTAL_VIEW_TYPE_ITEM = 2;

		/**
		 * True while a non-empty query is applied. While it is true, banner rows are not given the
		 * banner view type and new banners go only to mPermanentData.
		 */
		private boolean filterActivated = false;

		/**
		 * mData is the displayed list and is the same object passed to the constructor.
		 * mPermanentData is the full list, banners included, from which filter rebuilds mData.
		 */
		private ArrayList<PodcastProgram> mData = new ArrayList<PodcastProgram>();
		private ArrayList<PodcastProgram> mPermanentData = new ArrayList<PodcastProgram>();
		private Context ctx;
		private LayoutInflater mInflater;
		/**
		 * Positions where banners were inserted, iterated in ascending order.
		 */
		private TreeSet itemsSet = new TreeSet<>();
		/**
		 * Built on the first call to removeAccents and reused after that.
		 */
		private Map<Character, Character> MAP_NORM;

		public PodcastsListAdapter(Context context, ArrayList<PodcastProgram> podcastPrograms) {
			ctx = context;
			mData = podcastPrograms;
			mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mPermanentData.addAll(podcastPrograms);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public PodcastProgram getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return TOTAL_VIEW_TYPE_ITEM;
		}

		/**
		 * During a filter, the banner goes only into mPermanentData; it becomes visible once
		 * filter("") copies the full list back.
		 */
		public void addBannerItem(int position, PodcastProgram pp) {
			if (!filterActivated) {
				mData.add(position, pp);
			}
			mPermanentData.add(position, pp);
			itemsSet.add(position);

			// mData.add shifted every earlier banner at or after the new position down by one. For
			// each recorded index greater than the new position, swap the items at index and
			// index+1 so that banner moves back to its recorded index. Example: a banner is
			// recorded at 3 and a new one is added at 1. The old banner moves to 4, and the swap
			// returns it to 3. mPermanentData is swapped, and mData too while no filter is active.
			Iterator<Integer> iterator = itemsSet.iterator();

			while (iterator.hasNext()) {

				Integer index = iterator.next();
				if (position < index) {
					Collections.swap(mPermanentData, index, index + 1);
				}
				if (position < index && !filterActivated) {
					PodcastProgram p = mData.get(index + 1);
					PodcastProgram p2 = mData.get(index);
					mData.remove(index + 1);
					mData.remove((int) index);
					mData.add((int) index, p);
					mData.add(index + 1, p2);
				}
			}

			// Both notifications are sent so the ListView drops its cached rows and redraws with
			// the new positions.
			notifyDataSetInvalidated();
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			// Type is decided by recorded position rather than by the item. Under a filter, every
			// row is drawn as a podcast cell.
			return ((!filterActivated) && itemsSet.contains(position)) ? AD_BANNER : ITEM_NORMAL;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final PodcastProgram p = getItem(position);

			int type = getItemViewType(position);

			if (type == AD_BANNER) {

				// A recycled banner cell still holds its previous ad, so the container is emptied
				// before this row's ad is added.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.thief_pbs_container, null);
				} else {
					((ViewGroup) convertView.findViewById(R.id.content_add_banner)).removeAllViews();
				}

				PublisherAdView adView = p.getAddView();
				if (adView != null) {
					View sectionSeparator = convertView.findViewById(R.id.bottomSectionTitleSeparator);
					sectionSeparator.setVisibility(View.GONE);

					((ViewGroup) convertView.findViewById(R.id.content_add_banner)).addView(adView);
				}

			} else {

				// Fonts are set only when a cell is first inflated; recycled cells keep them.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.podcasts_cell, null);
					TextView podcastTitle = (TextView) convertView.findViewById(R.id.podcastTitle);
					FontUtils.setCustomfont(mContext, podcastTitle, "RobotoRegular");
					TextView podcastSubtitle = (TextView) convertView.findViewById(R.id.podcastSubtitle);
					FontUtils.setCustomfont(mContext, podcastSubtitle, "RobotoRegular");
				}

				// Imagen
				RecyclingImageView podcastImage = (RecyclingImageView) convertView.findViewById(R.id.podcastImage);
				// Every non-banner item needs a non-null iTunes item and a non-null summary,
				// because both are dereferenced here.
				String imageUrlPicture = p.getiTunesItem().getImageUrl();
				boolean programListSquarePictures = SettingsDAO.getInstance().isProgramListSquarePictures();
				// The square-picture setting picks the matching mask and placeholder pair.
				if (programListSquarePictures) {
					ImageDAO.getInstance().loadSmallImageWithMask(imageUrlPicture, podcastImage, R.drawable.programa_a_la_carta_mask2, R.drawable.programa_a_la_carta_loading2, true);
				} else {
					ImageDAO.getInstance().loadSmallImageWithMask(imageUrlPicture, podcastImage, R.drawable.programa_a_la_carta_mask, R.drawable.programa_a_la_carta_loading, true);
				}

				// Título
				TextView podcastTitle = (TextView) convertView.findViewById(R.id.podcastTitle);
				podcastTitle.setText(p.getTitle());
				String firstGeneralColor = RemoteConfigDAO.getInstance().getFirstTextColor();
				// The remote color is applied only when non-empty; Color.parseColor throws on an
				// unparseable value.
				if (firstGeneralColor != null && !firstGeneralColor.equalsIgnoreCase("")) {
					podcastTitle.setTextColor(Color.parseColor(firstGeneralColor));
				}

				// Descripción
				TextView podcastSubtitle = (TextView) convertView.findViewById(R.id.podcastSubtitle);
				if (p.getResume().equalsIgnoreCase("")) {
					podcastSubtitle.setVisibility(View.GONE);
				} else {
					String secondGeneralColor = RemoteConfigDAO.getInstance().getSecondTextColor();
					if (secondGeneralColor != null && !secondGeneralColor.equalsIgnoreCase("")) {
						podcastSubtitle.setTextColor(Color.parseColor(secondGeneralColor));
					}
					podcastSubtitle.setText(p.getResume());
					podcastSubtitle.setVisibility(View.VISIBLE);
				}
			}
			return convertView;

		}

		public void filter(String charText) {

			// The query is accent-stripped and lowercased, then checked as a substring of each
			// title or summary processed the same way. For example, "cafe" matches the title "Café
			// Noche".
			charText = removeAccents(charText);
			mData.clear();
			// An empty query restores the full list, banners included, and turns banner rendering
			// back on.
			if (charText.length() == 0) {
				mData.addAll(mPermanentData);
				filterActivated = false;
			} else {
				filterActivated = true;
				for (PodcastProgram p : mPermanentData) {
					if (removeAccents(p.getTitle()).toLowerCase().contains(charText.toLowerCase()) || removeAccents(p.getResume()).toLowerCase().contains(charText.toLowerCase())) {
						mData.add(p);
					}
				}
			}

			notifyDataSetChanged();
		}

		/**
		 * Replaces characters one for one through MAP_NORM, so the length never changes and
		 * unmapped characters pass through. For example, "Ñandú" becomes "Nandu".
		 */
		public String removeAccents(String value) {

			if (MAP_NORM == null || MAP_NORM.size() == 0) {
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

				MAP_NORM.put('ñ', 'ñ');// ñ -> ñ
				MAP_NORM.put('ç', 'c');
			}

			// A null title or summary is treated as empty, so it matches only an empty query.
			if (value == null) {
				return "";
			}

			StringBuilder sb = new StringBuilder(value);
			for (int i = 0; i < value.length(); i++) {
				Character target = MAP_NORM.get((Character) sb.charAt(i));
				if (target != null) {
					sb.setCharAt(i, target);
				}
			}

			return sb.toString();
		}
	}

}
