/*
 * Loads a news feed, or the first feed of an index list, through NewsDAO and shows it in a
 * ListView through the inner NewsAdapter. Two requests run side by side, the feed and the custom
 * native ads from AdsDAO. The newsRequest and nativeAdsRequest flags let whichever success
 * callback arrives second merge the ad items into the news list. Banner and native ads delivered
 * by PBSDFPAdDAO callbacks are then inserted into the adapter at positions taken from the ads
 * configuration. Tapping a row rebuilds a list without banner rows and opens NewsDetailFragment at
 * the matching index.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.nordetor.google_ads.ads.PBSDFPAdDAO;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.ads.Ads;
import com.valdavio.replicapp.dao.model.ads.AdsSectionItem;
import com.valdavio.replicapp.dao.model.ads.NativeAds;
import com.valdavio.replicapp.dao.model.ads.ObjectType;
import com.valdavio.replicapp.dao.model.featured.FeaturedItem;
import com.valdavio.replicapp.dao.model.nativeads.CustomNativeItem;
import com.valdavio.replicapp.dao.model.nativeads.NativeAdsUtils;
import com.valdavio.replicapp.dao.model.news.NewsElement;
import com.valdavio.replicapp.dao.model.news.NewsIndex;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.dao.reader.NewsDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.utils.BannerUtils;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.image.ImageViewCrop;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class NewsSectionFragment extends GeneralFragment implements NewsDAO.RequestNewsListener,
		NewsDAO.RequestNewsIndexesListener, AdsDAO.AdsDAONativeAdsListeners, PBSDFPAdDAO.AdDAOBannerListener,
		PBSDFPAdDAO.AdDAONativeBannerListener {

	/**
	 * Link of a featured item; once the feed loads, checkIfOpenNewsDetail opens the first news
	 * whose link matches it, ignoring case. onRefreshStarted sets it to null so a refresh does not
	 * reopen the detail.
	 */
	protected String newsDetailUrl = null;
	/**
	 * onResume resets it to false. While true, onShowFragmentReloadData skips the Omniture call,
	 * and checkIfOpenNewsDetail launches ads and Omniture instead.
	 */
	protected boolean shouldOpenNewsDetail = false;

	/**
	 * Formats the update date as day/month/year with 24-hour time; getView joins it to the element
	 * name.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	private ListView contentNews;
	protected NewsAdapter newsAdapter;
	protected LayoutInflater inflater;
	/**
	 * The adapter keeps this same list object (addItems stores the reference), so banner and
	 * native ad rows inserted by the adapter end up in this list too.
	 */
	protected ArrayList<NewsElement> news;
	protected ArrayList<NewsIndex> newsIndexes;
	protected String newsUrl;
	/**
	 * Maps each requested banner ad unit id (adTag + "/mpuN") to the list position configured for
	 * it; onShowBanner uses it to place the returned banner.
	 */
	private HashMap<String, String> positionAdUnitRelation = new HashMap<String, String>();
	/**
	 * Adapter count recorded when the list is built, before any banner is inserted.
	 */
	private int listViewOriginalSize = 0;
	/**
	 * Copy of the feed taken before native ad items are merged in; calculateOriginalIndex builds
	 * the detail list from it.
	 */
	private ArrayList<NewsElement> originalNews = new ArrayList<NewsElement>();
	/**
	 * Read from the arguments; chooses between the index request and the direct feed request, both
	 * on creation and on refresh.
	 */
	boolean isIndex;
	//Variables para native ads
	private boolean newsRequest;
	/**
	 * newsRequest and nativeAdsRequest are set to false by requestNews and to true by their
	 * success callbacks. Each success callback checks the other flag to decide whether it must do
	 * the merge.
	 */
	private boolean nativeAdsRequest;
	/**
	 * FIFO queue of configured positions, one per native ad requested; load callbacks read and
	 * remove entries from index 0.
	 */
	private ArrayList<String> positionsAdsRequested = new ArrayList<String>();
	/**
	 * List passed to the detail fragment; calculateOriginalIndex replaces it on each tap.
	 */
	private ArrayList<NewsElement> newsElementsNative = new ArrayList<NewsElement>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		generalView = inflater.inflate(R.layout.fragment_news_section, container, false);
		// Registered here and removed only in onDestroy, so banner callbacks may arrive before the
		// list exists; onShowBanner then fails inside its try block because contentNews is still
		// null.
		PBSDFPAdDAO.getInstance().addBannerListener(this);
		return generalView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup and requests run only on first creation; setRetainInstance keeps the fields across
		// configuration changes, so a recreated activity reuses the loaded data.
		if (savedInstanceState == null) {
			if (mPullToRefreshAttacher != null) {
				mPullToRefreshAttacher.addRefreshableView(generalView.findViewById(R.id.contentNews), this);
			}
			newsUrl = getArguments().getString("newsUrl");
			FeaturedItem featuredItem = (FeaturedItem) getArguments().getSerializable("featuredItem");
			// A featured item's feed URL overrides the "newsUrl" argument; the station URL is used
			// only when both are absent.
			if (featuredItem != null) {
				newsDetailUrl = featuredItem.getLink();
				newsUrl = featuredItem.getFeedUrl();
			}
			if (newsUrl == null && stationItem != null) {
				newsUrl = stationItem.getUrl();
			}
			// Listeners are registered before the requests start so that no success callback is
			// lost.
			configureListeners();
			configureActionBarButtons();
			configureView();
			isIndex = getArguments().getBoolean("isIndex");
			if (isIndex) {
				requestNewsIndexes(newsUrl);
			}else {
				requestNews(newsUrl);
			}
		}
		setRetainInstance(true);
		// callToAds sets showAds to false, so the interstitial is launched at most once per
		// fragment.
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
		shouldOpenNewsDetail = false;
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
		if (parentActivity != null) {
			// When a detail is about to open, the list screen is not reported to Omniture.
			if (!shouldOpenNewsDetail) {
				callToOmniture(parentActivity);
			}
			parentActivity.setCurrentDetailFragmentTag("");
		}
	}

	public void callToOmniture(HomePageActivity parentActivity) {
		// Falls back to an empty section title when there is no station.
		String sectionTitle = "";
		if(stationItem != null) {
			sectionTitle = stationItem.getTitle();
		}
		OmnitureDAO.sendStaticsWithScreen(sectionTitle, null, null, OmnitureDAO.getOmnitureType(), OmnitureDAO.getProperty("omniture_news_list"), null,
				"anonimo");
	}

	public void callToAds(HomePageActivity parentActivity) {
		if (parentActivity != null) {
			// Launches the ad server with the tag for the "adNoticiasPortada" key and sets showAds
			// to false.
			String adTag = AdsDAO.getInstance().getAdTag("adNoticiasPortada");
			parentActivity.launchAdserver(adTag, true);
			showAds = false;
		}
	}
	
	@Override
	public View getViewToAdjustBanner() {
		return generalView.findViewById(R.id.contentNews);
	}
	
	/**
	 * Elimina los listeners
	 */
	@Override
	public void removeListeners() {
		// Undoes configureListeners and the native banner listener added in callNativeGoogleAds;
		// the plain banner listener stays registered until onDestroy.
		NewsDAO.getInstance(mContext).removeRequestNewsListeners(this);
		NewsDAO.getInstance(mContext).removeRequestNewsIndexesListeners(this);
		AdsDAO.getInstance().removeAdsDAONativeAdsListeners(this);
		AdsDAO.getInstance().removeAdsDAONativeAdsListeners(this);
		PBSDFPAdDAO.getInstance().removeNativeBannerListener(this);
	}

	private void configureListeners() {
		NewsDAO.getInstance(mContext).addRequestNewsListeners(this);
		NewsDAO.getInstance(mContext).addRequestNewsIndexesListeners(this);
		AdsDAO.getInstance().addAdsDAONativeAdsListeners(this);
	}

	/**
	 * Creates empty lists before any request runs, so callbacks always find non-null lists.
	 */
	private void configureView() {
		configureSectionTitle();
		news = new ArrayList<NewsElement>();
		newsIndexes = new ArrayList<NewsIndex>();
	}

	/**
	 * Configura los botones del actionBar
	 */
	@Override
	public void configureActionBarButtons() {
		int topSectionButtons = 5;
		((HomePageActivity) getActivity()).configureSectionButtons(topSectionButtons);
	}

	protected void configureSectionTitle() {
		TextView sectionTitleView = (TextView) generalView.findViewById(R.id.sectionTitle);
		FontUtils.setCustomfont(mContext, sectionTitleView, "RobotoLight");
		if (stationItem != null) {
			sectionTitleView.setText(stationItem.getTitle());
		} else {
			sectionTitleView.setText(getString(R.string.news_default_title));
		}
	}
	
	private void configureListView() {
		// Called again after each successful load: it builds a new adapter with empty ad position
		// sets and requests banners and native ads again.
		contentNews = (ListView) generalView.findViewById(R.id.contentNews);
		if (contentNews != null) {
			contentNews.setDivider(null);
			contentNews.setClickable(false);
			contentNews.setCacheColorHint(0);
			newsAdapter = new NewsAdapter(mContext);
			contentNews.setAdapter(newsAdapter);
			newsAdapter.addItems(news);
			listViewOriginalSize = contentNews.getAdapter().getCount();
			contentNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					HomePageActivity parentActivity = (HomePageActivity) getActivity();
					// Ignores taps that come too soon after the previous one, according to the
					// activity's click timer.
					if (parentActivity != null && parentActivity instanceof HomePageActivity) {
						if (!parentActivity.clickIsAvailable()) {
							return;
						}
						parentActivity.updateLastClickTime();
					}
					openNewsDetail(position);
				}
			});
			/** Pedimos los banners de Thief Pages **/
			callThiefPages();
			/** Pedimos los Banners de Google Ads **/
			callNativeGoogleAds();
			
		}
	}

	/**
	 * Opens only the first match and returns; otherwise, if shouldOpenNewsDetail is set, ads and
	 * Omniture are launched.
	 */
	private void checkIfOpenNewsDetail() {
		if (newsDetailUrl != null && !newsDetailUrl.equalsIgnoreCase("")) {
			for (int i = 0; i < news.size(); i++) {
				if (news.get(i).getLink().equalsIgnoreCase(newsDetailUrl)) {
					openNewsDetail(i);
					return;
				}
			}
		}
		if (shouldOpenNewsDetail) {
			HomePageActivity parentActivity = (HomePageActivity) getActivity();
			if (parentActivity != null) {
				callToAds(parentActivity);
				callToOmniture(parentActivity);
			}
		}
	}
	
	/////////////////////Thief Pages /////////////////////

	private void callThiefPages(){
		// For each position of section "6", requests banner adTag/mpuN with targeting "mpuN" and
		// records the unit-to-position pair. For example, positions ["3","8"] map adTag/mpu1 to
		// "3" and adTag/mpu2 to "8".
		String adTag = AdsDAO.getInstance().getAdTag("adNoticiasPortada");
		Ads ads = AdsDAO.getInstance().getAds();
		if(ads != null && ads.getSections() != null && ads.getSections().containsKey("6")){
			AdsSectionItem sectionItem = ads.getSections().get("6");	
			int count = 1;
			for (String s: sectionItem.getPositions()) {
				PBSDFPAdDAO.getInstance().createBannerWithTargetAndSizes(adTag+"/mpu"+Integer.toString(count), ads.getSizes(), "mpu"+Integer.toString(count));
				positionAdUnitRelation.put(adTag+"/mpu"+Integer.toString(count), s);
				count++;
			}
		}
	}
	
	/////////////////////Native Ads /////////////////////
	private void callNativeGoogleAds(){
		// Clears the queue and then, for each position in section "6" of the native ads config,
		// requests a native ad on a fixed ad unit path with targeting "natN" and queues that
		// position. Results must come back in request order to land at the intended positions.
		String adTag = AdsDAO.getInstance().getAdTag("adNoticiasPortada");
		NativeAds ads = AdsDAO.getInstance().getNativeAds();
		PBSDFPAdDAO.getInstance().addNativeBannerListener(this);
		positionsAdsRequested.clear();
		if(ads != null && ads.getSections() != null && ads.getSections().containsKey("6")){
			AdsSectionItem sectionItem = ads.getSections().get("6");	
			int count = 1;
			for (String s: sectionItem.getPositions()) {
				PBSDFPAdDAO.getInstance().getNativeAdd("/6499/example/native-backfill","nat"+Integer.toString(count));
				Log.d("request native banner",adTag+"/nat"+Integer.toString(count));
				positionsAdsRequested.add(s);
				count++;
			}
		}
	}
		
	///////////////////////////////////////////////

	/**
	 * Lanza el Fragment de detalle de la noticia
	 */
	protected void openNewsDetail(int position) {
		// calculateOriginalIndex runs before putSerializable and replaces newsElementsNative, so
		// the bundle receives the rebuilt list.
		FragmentActivity parentActivity = getActivity();
		if (parentActivity != null) {
			FragmentTransaction fragmentTransaction = parentActivity.getSupportFragmentManager().beginTransaction();
			NewsDetailFragment fragment = new NewsDetailFragment();
			fragment.stationItem = stationItem;
			Bundle args = new Bundle();
			args.putInt("index", calculateOriginalIndex(position));
			args.putSerializable("news", newsElementsNative);
			
			// The "nativeAdsRequest" key is added as true only while native ads have not yet
			// arrived; otherwise the key is absent.
			if(!nativeAdsRequest){
				args.putBoolean("nativeAdsRequest", !nativeAdsRequest);
			}
			fragment.setArguments(args);
			// Posiciones de las animaciones para los Fragments
			fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.push_left_in, R.anim.push_right_out);
			fragmentTransaction.add(R.id.section_fragment, fragment, "NEWS_DETAIL");
			fragmentTransaction.hide(this);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();
			((HomePageActivity) getActivity()).setCurrentDetailFragmentTag("NEWS_DETAIL");
		}
	}
	
	/**
	 * Rebuilds the detail list from originalNews plus every native content row and then every
	 * native install row. Each is inserted at its adapter position minus the count of AD_BANNER
	 * positions before it. Example: a content ad at 5 with banners at 2 and 3 goes to index 3.
	 * Returns the tapped element's index, or -1 if the element is absent from the rebuilt list, as
	 * with a banner row.
	 */
	private int calculateOriginalIndex(int position){
		
		newsElementsNative.clear();
		newsElementsNative = (ArrayList<NewsElement>) originalNews.clone();
		//News
		NewsElement item = news.get(position);
		
		//NativeContent
		int cont = 0;
		for (Integer i: newsAdapter.nativeContentItemsSet) {
			
			for (Integer j: newsAdapter.itemsSet) {
				if(j.intValue()<i.intValue()){
					cont++;
				}
			}
			
			newsElementsNative.add(i.intValue()-cont, news.get(i.intValue()));
			cont = 0;
		}
		
		//NativeInstall
		cont = 0;
		for (Integer i: newsAdapter.nativeInstallItemsSet) {
			
			for (Integer j: newsAdapter.itemsSet) {
				if(j.intValue()<i.intValue()){
					cont++;
				}
			}
			
			newsElementsNative.add(i.intValue()-cont, news.get(i.intValue()));
			cont = 0;
		}
		
		int index = newsElementsNative.indexOf(item);
		return index;
	}

	/**
	 * Shows a mix of news rows and ad rows. Each ad position is recorded in the TreeSet for its
	 * type, and those sets decide the view type of each position.
	 */
	class NewsAdapter extends BaseAdapter {

		private ArrayList<NewsElement> items = new ArrayList<NewsElement>();
		public TreeSet<Integer> itemsSet = new TreeSet<Integer>();
		public TreeSet<Integer> nativeInstallItemsSet = new TreeSet<Integer>();
		public TreeSet<Integer> nativeContentItemsSet = new TreeSet<Integer>();
		
		private Context ctx;
		private LayoutInflater mInflater;

		/**
		 * ListView needs view types in the range 0 to getViewTypeCount()-1, so the four constants
		 * run from 0 to 3.
		 */
		private static final int ITEM_NORMAL = 0;
		private static final int AD_BANNER = 1;
		private static final int NATIVE_INSTALL_BANNER = 2;
		private static final int NATIVE_CONTENT_BANNER = 3;
		private static final int TOTAL_VIEW_TYPE_ITEM = 4;

		public NewsAdapter(Context context) {
			ctx = context;
			mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItems(ArrayList<NewsElement> items) {
			this.items = items;
			notifyDataSetChanged();
		}
		
		/**
		 * Inserts the ad at an absolute position, records that position in the set for its type,
		 * then calls reorderList. This keeps ads inserted earlier at the positions already
		 * recorded for them.
		 */
		public void addBannerItem(NewsElement item, int position) {
			items.add(position, item);
			switch (item.getObjectType()) {
				case AD_INSTALL_BANNER:
					nativeInstallItemsSet.add(position);
					break;
				case AD_CONTENT_BANNER:
					nativeContentItemsSet.add(position);
					break;
				case AD_BANNER:
					itemsSet.add(position);
					break;
	
				default:
					break;
			}
			
			reorderList(position);
			notifyDataSetInvalidated();
			notifyDataSetChanged();
		}
		
		/**
		 * Example: items [A,B,X,C,D] with ad X at 2; inserting Y at 1 gives [A,Y,B,X,C,D]. For ad
		 * 2 (>1) the elements at 2 and 3 are swapped, giving [A,Y,X,B,C,D], so X is again at its
		 * recorded index 2. Ads at or before the inserted position are left alone.
		 */
		public void reorderList(int position){
			
			// All ad indexes are merged into one TreeSet. Its ascending order lets neighbouring ads
			// of any type move one after another without overwriting each other.
			TreeSet<Integer> adsItemsSet = new TreeSet<Integer>(nativeContentItemsSet);
			adsItemsSet.addAll(nativeInstallItemsSet);
			adsItemsSet.addAll(itemsSet);
			for (Object i: adsItemsSet) {
				//para cada anuncio que haya en la lista HAY que hacer este cambio
				if(position < ((Integer)i).intValue()){
					NewsElement itemToDecrement = items.get(((Integer)i).intValue()+1);//tomamos el siguiente element
					NewsElement itemNormalToIncrement = items.get(((Integer)i).intValue());
					items.remove(((Integer)i).intValue()+1);//lo eliminamos
					items.remove(((Integer)i).intValue());
					items.add(((Integer)i).intValue(), itemToDecrement);//lo metemos en su posicion original
					items.add(((Integer)i).intValue()+1, itemNormalToIncrement);
				}
			}
			
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public NewsElement getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return TOTAL_VIEW_TYPE_ITEM;
		}

		@Override
		public int getItemViewType(int position) {
			// When a position is in more than one set, the banner type wins over install, and
			// install wins over content.
			return itemsSet.contains(position) ? AD_BANNER : nativeInstallItemsSet.contains(position) ? NATIVE_INSTALL_BANNER : nativeContentItemsSet.contains(position)? NATIVE_CONTENT_BANNER : ITEM_NORMAL;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsElement item = getItem(position);
			int type = getItemViewType(position);
			
			if(type == AD_BANNER){
				
				// A recycled banner container is emptied before the current ad view is added to
				// it.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.thief_pbs_container, null);
				}else{
					((ViewGroup) convertView.findViewById(R.id.content_add_banner)).removeAllViews();
				}
				PublisherAdView ad = item.getPublisherAdView();
				if (ad != null) {
					// A new container may be built while the ad still sits in an older one.
					if (ad.getParent() != null) ((ViewGroup) ad.getParent()).removeView(ad);
					((ViewGroup) convertView.findViewById(R.id.content_add_banner)).addView(ad);
				}
				
			} else if(type == NATIVE_INSTALL_BANNER){
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.native_app_install_list_banner, null);
				}
				NativeAppInstallAd ad = (NativeAppInstallAd) item.getNativeAd();

				// Set the mediaView
				((NativeAppInstallAdView) convertView).setImageView(convertView.findViewById(R.id.content));
				
				ImageView imageBackground = (ImageView) convertView.findViewById(R.id.image);
				if(ad.getImages() != null && ad.getImages().size() > 0){
					List<NativeAd.Image> images = ad.getImages();
					imageBackground.setImageDrawable(images.get(0).getDrawable());
				}
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
				if(ad.getIcon().getDrawable() != null){
					icon.setImageDrawable(ad.getIcon().getDrawable());
				}
				
				// Set the stars based on the rating
				ImageView stars = (ImageView) convertView.findViewById(R.id.stars);
				stars.setImageDrawable(BannerUtils.getStarsRatingDrawable(mContext, ad.getStarRating(), "adNoticiasPortada"));
				
				TextView price = (TextView) convertView.findViewById(R.id.price_app);
				// A price of exactly "0" is shown as the localized free-price text.
				price.setText("0".equals(ad.getPrice()) ? getString(R.string.app_free_price) : ad.getPrice());
				TextView store = (TextView) convertView.findViewById(R.id.store);
				store.setText(ad.getStore());
				
				// Set the text
				TextView appName = (TextView) convertView.findViewById(R.id.app_name);
				appName.setText(ad.getHeadline());
				TextView callToAction = (TextView) convertView.findViewById(R.id.call_to_action_text);
				callToAction.setText(ad.getBody());

				 ((NativeAppInstallAdView) convertView).setCallToActionView(convertView.findViewById(R.id.call_to_action_text));
				// Attach the updated native ad to the container.
				((NativeAppInstallAdView) convertView).setNativeAd(ad);
			
			}else 
				if(type == NATIVE_CONTENT_BANNER){
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.native_app_content_list_banner, null);
				}
				NativeContentAd ad = (NativeContentAd) item.getNativeAd();
				
					// Set the mediaView
					((NativeContentAdView) convertView).setImageView(convertView.findViewById(R.id.content));
					// A content row without an ad keeps whatever a recycled view showed, apart
					// from the image view binding.
					if (ad != null) {
						ImageView imageBackground = (ImageView) convertView.findViewById(R.id.image);
						if(ad.getImages() != null && ad.getImages().size() > 0){
							List<NativeAd.Image> images = ad.getImages();
							imageBackground.setImageDrawable(images.get(0).getDrawable());
						}
						ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
						if(ad.getLogo() != null && ad.getLogo().getDrawable() != null){
							icon.setImageDrawable(ad.getLogo().getDrawable());
						}
						
						// Set the text
						TextView companyName = (TextView) convertView.findViewById(R.id.company_name);
						companyName.setText(ad.getHeadline());
						TextView offerTexrt = (TextView) convertView.findViewById(R.id.offer_text);
						offerTexrt.setText(ad.getAdvertiser());
						TextView bodyText = (TextView) convertView.findViewById(R.id.body_text);
						bodyText.setText(ad.getBody());
						
						 ((NativeContentAdView) convertView).setCallToActionView(convertView.findViewById(R.id.call_to_action_button));
						// Attach the updated native ad to the container.
						((NativeContentAdView) convertView).setNativeAd(ad);
				
					}

			}else 
					{
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_news, null);
					FontUtils.setCustomfont(mContext, convertView.findViewById(R.id.date), "RobotoRegular");
					FontUtils.setCustomfont(mContext, convertView.findViewById(R.id.title), "RobotoRegular");
					FontUtils.setCustomfont(mContext, convertView.findViewById(R.id.descripcion), "RobotoRegular");
				}

				ImageViewCrop currentImage = (ImageViewCrop) convertView.findViewById(R.id.image);
				ImageView imageBack = (ImageView) convertView.findViewById(R.id.imageBack);
				TextView dateText = (TextView) convertView.findViewById(R.id.date);
				// Shows date plus " - " plus name, the name alone when there is no date, or hides
				// the field when both are missing.
				if (item.getDateUpdated() != null) {
					String stringDate = dateFormat.format(item.getDateUpdated()) + " - " + item.getName();
					dateText.setText(stringDate);
					dateText.setVisibility(View.VISIBLE);
				} else if (item.getName() != null) {
					String stringDate = item.getName();
					dateText.setText(stringDate);
					dateText.setVisibility(View.VISIBLE);
				} else {
					dateText.setVisibility(View.GONE);
				}
				TextView titleText = (TextView) convertView.findViewById(R.id.title);
				titleText.setText(item.getTitle());
				
				TextView descripcion = (TextView) convertView.findViewById(R.id.descripcion);
				descripcion.setText(item.getDescription());
				
				String urlImage;
				// Native ad items use their media thumbnail when it is non-empty; all other rows
				// use the enclosure URL.
				if(item.isNativeAds() && item.getMediaThumbUrl() != null && !item.getMediaThumbUrl().equalsIgnoreCase("")){
					urlImage = item.getMediaThumbUrl();
					
				}else{
					urlImage = item.getEnclosureUrl();
				}
				
				
				// Without an image URL, the placeholder background is shown in place of the image.
				if (urlImage != null && !urlImage.equalsIgnoreCase("")) {
					currentImage.setVisibility(View.VISIBLE);
					imageBack.setVisibility(View.INVISIBLE);
					ImageDAO.getInstance().loadImage(urlImage, currentImage, R.drawable.img_carga_seccionnoticias);
				} else {
					currentImage.setVisibility(View.INVISIBLE);
					imageBack.setVisibility(View.VISIBLE);
				}
			}
			
			return convertView;
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		// Clears the pending detail link so the refreshed list does not open the detail again.
		newsDetailUrl = null;
		if(isIndex){
			requestNewsIndexes(newsUrl);
		}else{
			requestNews(newsUrl);
		}
	}

	///////////////////GooglAds Banners///////////////////
	@Override
	public void onShowBanner(PublisherAdView adView) {
		// Only banners whose size differs from the standard BANNER size are inserted into the
		// list.
		if (!adView.getAdSize().equals(AdSize.BANNER)) {
			try {
				//Coger la posición en la lista
				int firstVisblePosition = contentNews.getFirstVisiblePosition();
				View v = contentNews.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();

				String adUnit = adView.getAdUnitId();
				if (positionAdUnitRelation.containsKey(adUnit)) {
					String positionProjection = positionAdUnitRelation.get(adUnit);
					// Inserting at a position equal to the count is allowed and appends the banner
					// at the end.
					if (Integer.parseInt(positionProjection)<=contentNews.getAdapter().getCount()) {
						NewsElement newsElement = new NewsElement();
						newsElement.setObjectType(ObjectType.AD_BANNER);					
						newsElement.setPublisherAdView(adView);
						
						newsAdapter.addBannerItem(newsElement, Integer.parseInt(positionProjection));
						
						// If the ad lands above the first visible row, or on it while that row is
						// partly scrolled, the selection moves down by one. Example: first visible
						// 4 with ad at 2 gives selection 5 at the same offset.
						if(Integer.parseInt(positionProjection) == firstVisblePosition && top==0){
							contentNews.setSelectionFromTop(firstVisblePosition, top);
						}else if(Integer.parseInt(positionProjection) == firstVisblePosition || Integer.parseInt(positionProjection) <= firstVisblePosition){
							contentNews.setSelectionFromTop(firstVisblePosition+1, top);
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
	public void onAlertBanner(PublisherAdView adView, String alertMessage) {

	}

	//Funcions Acuerdo Native Ads
	@Override
	public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
		// Uses the head of the queue only while it is below the current list size, and removes it
		// only after inserting. Otherwise the head stays for the next ad. An empty queue makes
		// get(0) throw, which the catch logs.
		Log.d("Install","Install");
		try {
			if (positionsAdsRequested.get(0) != null) {
				String position = positionsAdsRequested.get(0);
				if(news.size() > Integer.valueOf(position)){
					NewsElement newsNativeAd = new NewsElement();
					newsNativeAd.setNativeAd(appInstallAd);
					newsNativeAd.setObjectType(ObjectType.AD_INSTALL_BANNER);
					newsAdapter.addBannerItem(newsNativeAd, Integer.parseInt(position));
					positionsAdsRequested.remove(0);
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onContentAdLoaded(NativeContentAd contentAd) {
		Log.d("Content","Content");
		
		try {
			if (positionsAdsRequested.get(0) != null) {
				String position = positionsAdsRequested.get(0);
				if(news.size() > Integer.valueOf(position)){
					NewsElement newsNativeAd = new NewsElement();
					newsNativeAd.setNativeAd(contentAd);
					newsNativeAd.setObjectType(ObjectType.AD_CONTENT_BANNER);
					
					newsAdapter.addBannerItem(newsNativeAd, Integer.parseInt(position));
					positionsAdsRequested.remove(0);
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Failures are ignored; the position stays queued for the next loaded ad.
	 */
	@Override
	public void onAdFailedToLoad(int errorCode) {
	}
	
	////////////////////////////////////////////////////////////////
	public void requestNews(String newsUrl) {
		showLoadingView();
		// Both flags are reset before either request starts, so only results of the current
		// request pair can trigger the merge.
		newsRequest = false;
		NewsDAO.getInstance(mContext).requestNews(newsUrl);
		nativeAdsRequest = false;
		AdsDAO.getInstance().requestNativeAd("noticias");
	}

	@Override
	public void onSuccessRequestNews() {
		
		Log.d("AdsDAO", "onSuccessRequestNews");
		newsRequest = true;

		news.clear();
		news.addAll(NewsDAO.getInstance(mContext).getNews());
		//para el framento detalle hay que preservar estos items
		originalNews = (ArrayList<NewsElement>) news.clone();
		
		if(nativeAdsRequest){
			ArrayList<NewsElement> nativeAdsItems = NativeAdsUtils.transformNativeAdsIntoNewsElement(AdsDAO.getInstance().getCachedNativeAdsItems(AdsDAO.getInstance().getNativeAdsSection("noticias")));
			if(nativeAdsItems != null && nativeAdsItems.size() > 0){
				int positionAd = AdsDAO.getInstance().getNativeAdsSectionPosition("noticias");
				if(news.size() < positionAd){
					news.addAll(nativeAdsItems);
				}else{
					news.addAll(positionAd, nativeAdsItems);
				}
			}
		}
		configureListView();
		hideLoadingView();

		checkIfOpenNewsDetail();
	}
	
	@Override
	public void onFailureRequestNews() {
		showErrorView(R.drawable.error02, R.string.error_unknown);
		hideLoadingView();
	}

	public void requestNewsIndexes(String newsUrl) {
		showLoadingView();
		NewsDAO.getInstance(mContext).requestNewsIndexes(newsUrl);
	}

	@Override
	public void onSuccessRequestNewsIndexes() {
		// Only the first index is used; its XML URL goes through the normal feed request. With no
		// indexes, loading is hidden and no list is built.
		newsIndexes.clear();
		newsIndexes.addAll(NewsDAO.getInstance(mContext).getNewsIndexes());
		if (newsIndexes != null && newsIndexes.size() > 0) {
			NewsIndex newsIndex = newsIndexes.get(0);
			requestNews(newsIndex.getUrlXml());
		} else {
			hideLoadingView();
		}
	}

	@Override
	public void onFailureRequestNewsIndexes() {
		showErrorView(R.drawable.error02, R.string.error_unknown);
		hideLoadingView();
	}
	
	@Override
	public void onFailureNoNetworkNews() {
		showErrorView(R.drawable.error02, R.string.error_noConnection);
		hideLoadingView();
	}
	
	//////////////customNatives///////////
	@Override
	public void onSuccessRequestAdsDAONativeAds(ArrayList<CustomNativeItem> nativeAdsItems) {
		
		Log.d("AdsDAO", "onSuccessRequestAdsDAONativeAdsNews");
		nativeAdsRequest = true;
		//lo metemos aqui pq IMPORTANTE tenemos noticias cargadas
		if(newsRequest){
			news.clear();
			news.addAll(NewsDAO.getInstance(mContext).getNews());
			if(news.size() > 0){
				ArrayList<NewsElement> nativeAdsItemsNew = NativeAdsUtils.transformNativeAdsIntoNewsElement(nativeAdsItems);
				int positionAd = AdsDAO.getInstance().getNativeAdsSectionPosition("noticias");
				if(news.size() < positionAd){
					news.addAll(nativeAdsItemsNew);
				}else{
					news.addAll(positionAd, nativeAdsItemsNew);
				}
			}
			configureListView();
			hideLoadingView();
		}
	}
	/**
	 * nativeAdsRequest stays false, so the feed is shown without custom native items.
	 */
	@Override
	public void onFailureRequestAdsDAONativeAds() {
		
	}
	@Override
	public void onFailureNoNetworkAdsDAONativeAds() {
	}	

}
