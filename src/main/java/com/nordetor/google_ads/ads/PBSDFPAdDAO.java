/*
 * Singleton that builds Google Mobile Ads publisher banner, interstitial and native ad requests
 * plus IMA video preroll requests, and fans every SDK callback out to listener lists held here.
 * Every request path assembles the same extras (publisher-provided id, the connection label from
 * getMobcon, and an optional target or custom map) and attaches the last known location when a
 * PBSDFPTrackingManager exists. The listener lists and the tracker come into being only in
 * initialize, so calls before that drop listeners. Interstitials race a 1500 ms timer through
 * static state that decides whether a loaded ad is shown or only reported as finished. Location
 * tracking is restarted when the saved fix time is stale and stopped after a GPS fix.
 */
package com.nordetor.google_ads.ads;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.nordetor.google_ads.utils.StringUtils;
import com.valdavio.replicapp.dao.AbsSingleBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PBSDFPAdDAO extends AbsSingleBase<PBSDFPAdDAO>  implements PBSDFPTrackingManager.PBSDFPTrackingManagerListener{

	private static final String TAG = "AdDAO";


	/**
	 * Complete fixed ad tag for the test preroll; createTestVideoPreroll sends it unchanged and
	 * uses its section argument only in the log line.
	 */
	private static final String URL_VIDEO_AD = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/7811748/testpbs_app/testmraid&output=xml_vast3&cust_params=pruebas%3dtest&impl=s&gdfp_req=1&env=vp&unviewed_position_start=1";

	/**
	 * Prefix and suffix wrapped around the ad unit and cust_params in createVideoPreroll; the ad
	 * unit follows the trailing iu= here, and URL_VIDEO_AD2 starts with & so the pieces join as
	 * separate query parameters.
	 */
	private static final String URL_VIDEO_AD1 = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=";
	private static final String URL_VIDEO_AD2 = "&output=xml_vast2&impl=s&gdfp_req=1&env=vp&unviewed_position_start=1";
	/**
	 * Ad unit path requested as-is by createTestBanner and createTestInterstitial, whatever
	 * idBanner they receive.
	 */
	private static final String AD_KEY = "/7811748/testpbs_app/testmraid/";

	/**
	 * Set lazily by getInstance under the class lock; public and non-final, so any code can also
	 * read or overwrite it directly.
	 */
	public static PBSDFPAdDAO INSTANCE;


	/**
	 * True once the current interstitial reports that the user left the app through it; while
	 * true, hideInterstitial notifies nobody. Both createInterstitialView variants reset it to
	 * false.
	 */
	private boolean adInterstitialLeftApplication = false;

	/**
	 * Listener lists are null until initialize runs, and the add methods check for null, so
	 * listeners added earlier are silently dropped. The no-argument remove methods set the banner
	 * and interstitial lists back to null.
	 */
	private ArrayList<AdDAOBannerListener> bannerListeners;
	private ArrayList<AdDAOInterstitialListener> interstitialListeners;
	private List<InterstitialLoadingListener> interstitialLoadingListeners;
	private ArrayList<AdDAOPrerolListener> prerolListeners;
	private ArrayList<AdDAONativeBannerListener> nativeBannerListeners;
	private ArrayList<AdDAONativeCustomBannerListener> customBannerListeners;



	/**
	 * Read once in initialize from PBSDFPPpIDHelper and sent with every request: as the
	 * publisher-provided id, as the apid extra and as the IMA ppid.
	 */
	private String publisherProvidedId;
	/**
	 * Created only in initialize, and only when coarse-location permission, locationActive and the
	 * GPS feature all hold; every location path checks it for null first.
	 */
	private PBSDFPTrackingManager track;
	/**
	 * Gates every use of location in requests; it starts true and nothing in this class changes
	 * it.
	 */
	private static boolean locationActive = true;
	/**
	 * Whether the device reports the GPS location feature; decides whether a tracker is built and
	 * whether a stale fix triggers a restart.
	 */
	private boolean hasGps;


	//temporizador para obligar a espera por la carga de intersticial

	private static final int interstitialTimeout = 1500;
	/**
	 * Static and shared by every interstitial. Both createInterstitialView variants reset it, and
	 * only createInterstitialView(String) starts the timer that sets it.
	 */
	private static boolean timeOver = false;


	/**
	 * Run on a new thread for each createInterstitialView(String) call: it sleeps
	 * interstitialTimeout and then sets timeOver, which InterstitialAdListener.onAdLoaded reads to
	 * choose between showing the ad and only notifying loading listeners.
	 */
	private Runnable maxTimeForAdWaitingRunnable = new Runnable() {
		@Override
		public void run() {
			try { Thread.sleep(interstitialTimeout);

				timeOver = true;
				Log.d(TAG, "createInterstitialView: TimeOver2: " + timeOver);
			} catch (InterruptedException e) {
				// An interrupt ends the sleep early and leaves timeOver unchanged, so a load
				// arriving after that still counts as in time.
				Log.e("InterstitialManager", e.getMessage(), e);
			}
		}
	};
	/**
	 * Last IMA request built by createPreroll; cleared by onPrerolDestroyAd once all preroll ads
	 * complete.
	 */
	private AdsRequest request;

	/**
	 * Builds the listener lists, reads the publisher-provided id and decides whether location
	 * tracking exists. It reads mWeakContext.get() several times, so the context must still be
	 * alive here; getInstance does not call this method itself.
	 */
	@Override
	public void initialize() {

		bannerListeners = new ArrayList<AdDAOBannerListener>();
		interstitialListeners = new ArrayList<AdDAOInterstitialListener>();
		prerolListeners = new ArrayList<AdDAOPrerolListener>();
		nativeBannerListeners = new ArrayList<>();
		customBannerListeners = new ArrayList<>();


		publisherProvidedId = PBSDFPPpIDHelper.getIdentifier(mWeakContext.get());

		Log.i(TAG, "publisherProvidedId: " + publisherProvidedId);

		hasGps = mWeakContext.get().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);


		// Only coarse-location permission is checked; without it, without the GPS feature or with
		// locationActive false, track stays null and every request goes out without a location.
		if (ContextCompat.checkSelfPermission(mWeakContext.get(),
				Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED &&
				locationActive && hasGps
				){
			track = new PBSDFPTrackingManager(mWeakContext.get());
			track.subscribe(this);
			// The tracker reports back to this object through gpsActivate, gpsDesactivate,
			// setNetworkPosition and setGPSPosition.
			track.init();
		}

		// Created here as well, although addInterstitialLoadingListener also creates the list on
		// demand.
		interstitialLoadingListeners = new ArrayList<InterstitialLoadingListener>();
	}

	/**
	 * Empty constructor; all setup lives in initialize, so a fresh instance has null lists and no
	 * publisher-provided id until that runs.
	 */
	private PBSDFPAdDAO() {}

	/**
	 * Unlike the other add methods, this neither skips duplicates nor depends on initialize; a
	 * listener added twice gets onLoadComplete twice per notification.
	 */
	public void addInterstitialLoadingListener(InterstitialLoadingListener listener){
		if(interstitialLoadingListeners == null) interstitialLoadingListeners = new ArrayList<>();
		interstitialLoadingListeners.add(listener);
	}
	public void removeInterstitialLoadingListener(InterstitialLoadingListener listener){
		if(interstitialLoadingListeners != null) interstitialLoadingListeners.remove(listener);
	}

	/*
     * -----------------------------------------------------------------------
	 * Static API
     * -----------------------------------------------------------------------
     */

	public static PBSDFPAdDAO getInstance() {
		// The whole check-and-create runs under the class lock, so concurrent first calls build a
		// single instance. If construction throws, INSTANCE stays null and the next call tries
		// again; callers must handle a null return.
		synchronized (PBSDFPAdDAO.class) {
			if(INSTANCE == null) {
				try {	// Evitar reventar la App en caso de fallo de inicializaci√≥n.
					INSTANCE = new PBSDFPAdDAO();
				} catch(Exception ex) {
					INSTANCE = null;
					Log.e(TAG, "PBSDFPAdDAO.getInstance() @ " + ex.getMessage());
				}
			}
		}
		return INSTANCE;
	}




	//Callbacks Banner
	public void addBannerListener(AdDAOBannerListener listener) {
		// Duplicates and calls made before initialize are ignored.
		if(bannerListeners != null && ! bannerListeners.contains(listener)) {
			bannerListeners.add(listener);
		}
	}

	public void removeBannerListener(AdDAOBannerListener listener) {

		if(bannerListeners != null && bannerListeners.contains(listener)) {
			bannerListeners.remove(listener);
		}
		// Removing one listener leaves the list non-null even when it becomes empty, so this call
		// unsubscribes the tracker only if both lists were already nulled by the no-argument
		// removers.
		chekIfRemoveGPSListener();
	}
	/**
	 * use to remove all banner listeners at once
	 */
	public void removeBannerListener() {

		// Afterwards the list is null: addBannerListener drops new listeners and showBanner,
		// hideBanner and alertBanner notify nobody until initialize builds a new list.
		if(bannerListeners != null) {
			bannerListeners.clear();
			bannerListeners = null;
		}
		chekIfRemoveGPSListener();
	}
	//Callbacks Interstitals
	public void addInterstitialListener(AdDAOInterstitialListener listener) {
		if(interstitialListeners != null && ! interstitialListeners.contains(listener)) {
			interstitialListeners.add(listener);
		}
	}

	public void removeInterstitialListener(AdDAOInterstitialListener listener) {

		if(interstitialListeners != null && interstitialListeners.contains(listener)) {
			interstitialListeners.remove(listener);
		}
		chekIfRemoveGPSListener();
	}
	/**
	 * use to remove all interstitial listeners at once
	 */
	public void removeInterstitialListener() {

		// Nulling without clearing has the same effect as the banner version: later adds are
		// dropped, and chekIfRemoveGPSListener can unsubscribe the tracker once banners are nulled
		// too.
		if(interstitialListeners != null) {
			interstitialListeners = null;
		}
		chekIfRemoveGPSListener();
	}
	//Callbacks preroll
	public void addPrerolListener(AdDAOPrerolListener listener) {
		// Preroll listeners are never nulled, so adding or removing them never affects location
		// tracking.
		if(prerolListeners != null && ! prerolListeners.contains(listener)) {
			prerolListeners.add(listener);
		}
	}

	public void removePrerolListener(AdDAOPrerolListener listener) {

		if(prerolListeners != null && prerolListeners.contains(listener)) {
			prerolListeners.remove(listener);
		}
	}


	/* SHOW & HIDE BANNERS ------------------------------------------------ */

	private void showBanner(PublisherAdView adView) {
		// Runs on BannerAdListener.onAdLoaded and on a show app event; every registered listener
		// gets the view, including listeners that did not create that banner.
		if(bannerListeners != null) {
			AdDAOBannerListener listener;
			Iterator<AdDAOBannerListener> it = bannerListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onShowBanner(adView);
				}
			}
		}
	}

	/**
	 * Runs when the banner opens, when it sends the user out of the app, and on a close app event.
	 */
	private void hideBanner(PublisherAdView adView) {
		if(bannerListeners != null) {
			AdDAOBannerListener listener;
			Iterator<AdDAOBannerListener> it = bannerListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onHideBanner(adView);
				}
			}
		}
	}

	/**
	 * For banners, text is the full formatted message with event name and info built in
	 * BannerAppEventListener.
	 */
	private void alertBanner(PublisherAdView adView, String text) {
		if(bannerListeners != null) {
			AdDAOBannerListener listener;
			Iterator<AdDAOBannerListener> it = bannerListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onAlertBanner(adView, text);
				}
			}
		}
	}

	/* SHOW & HIDE INTERSTITIALS ------------------------------------------ */

	public void showInterstitial() {
		// Public, so callers can trigger the show notification themselves; internally it runs when
		// an interstitial loads before the timeout or on a show app event.
		if(interstitialListeners != null) {
			AdDAOInterstitialListener listener;
			Iterator<AdDAOInterstitialListener> it = interstitialListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onShowInterstitial();
				}
			}
		}
	}

	private void hideInterstitial() {
		// Skipped entirely while adInterstitialLeftApplication is true, so after the user leaves
		// the app via the ad, neither a close nor a failure reaches hide listeners until the next
		// interstitial is created.
		if(interstitialListeners != null && !adInterstitialLeftApplication) {
			AdDAOInterstitialListener listener;
			Iterator<AdDAOInterstitialListener> it = interstitialListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onHideInterstitial();
				}
			}
		}
	}

	public void alertInterstitial(String text) {
		// Receives only the info part of a log app event, unlike alertBanner, which gets the whole
		// formatted message.
		if(interstitialListeners != null) {
			AdDAOInterstitialListener listener;
			Iterator<AdDAOInterstitialListener> it = interstitialListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onAlertInterstitial(text);
				}
			}
		}
	}


	/* SHOW & HIDE PREROL ------------------------------------------ */
	private void showErrorPrerol(String text) {
		// Fed by PrerollErrorListener from both the AdsLoader and each AdsManager, with the IMA
		// error message as text.
		Log.e(TAG, "showErrorPrerol: " + text );

		if(prerolListeners != null) {
			AdDAOPrerolListener listener;
			Iterator<AdDAOPrerolListener> it = prerolListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onPrerolErrorListener(text);
				}
			}
		}
	}

	/**
	 * Hands over an AdsManager that PrerollLoadedListener has already wired with listeners and
	 * initialized; starting playback is left to the preroll listener.
	 */
	private void onPrerolAdsManagerLoaded(AdsManager adsManager) {
		if(prerolListeners != null) {
			AdDAOPrerolListener listener;
			Iterator<AdDAOPrerolListener> it = prerolListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onPrerolAdsManagerLoaded(adsManager);
				}
			}
		}
	}

	/**
	 * This and the following preroll notifiers each forward one IMA event type from
	 * PrerollEventListener to every non-null preroll listener; being public, other code can fire
	 * them directly as well.
	 */
	public void onPrerolLoaded() {
		if(prerolListeners != null) {
			AdDAOPrerolListener listener;
			Iterator<AdDAOPrerolListener> it = prerolListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onPrerolLoaded();
				}
			}
		}
	}


	public void onPrerolResumeRequested() {
		if(prerolListeners != null) {
			AdDAOPrerolListener listener;
			Iterator<AdDAOPrerolListener> it = prerolListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onPrerolResumeRequested();
				}
			}
		}
	}


	public void onPrerolResumed() {
		if(prerolListeners != null) {
			AdDAOPrerolListener listener;
			Iterator<AdDAOPrerolListener> it = prerolListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onPrerolResumed();
				}
			}
		}
	}


	public void onPrerolPauseRequested() {
		if(prerolListeners != null) {
			AdDAOPrerolListener listener;
			Iterator<AdDAOPrerolListener> it = prerolListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onPrerolPauseRequested();
				}
			}
		}
	}


	public void onPrerolPaused() {
		if(prerolListeners != null) {
			AdDAOPrerolListener listener;
			Iterator<AdDAOPrerolListener> it = prerolListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onPrerolPaused();
				}
			}
		}
	}


	public void onPrerolSkipped() {
		if(prerolListeners != null) {
			AdDAOPrerolListener listener;
			Iterator<AdDAOPrerolListener> it = prerolListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onPrerolSkipped();
				}
			}
		}
	}


	public void onPrerolStarted() {
		if(prerolListeners != null) {
			AdDAOPrerolListener listener;
			Iterator<AdDAOPrerolListener> it = prerolListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onPrerolStarted();
				}
			}
		}
	}


	/**
	 * Triggered by the IMA FIRST_QUARTILE event and forwarded as onPrerolFirstdQuarter.
	 */
	public void onPrerolFirstQuartle() {
		if(prerolListeners != null) {
			AdDAOPrerolListener listener;
			Iterator<AdDAOPrerolListener> it = prerolListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onPrerolFirstdQuarter();
				}
			}
		}
	}


	/**
	 * Triggered by the IMA MIDPOINT event, which the listener interface calls the second quarter.
	 */
	public void onPrerolSecondQuartle() {
		if(prerolListeners != null) {
			AdDAOPrerolListener listener;
			Iterator<AdDAOPrerolListener> it = prerolListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onPrerolSecondQuarter();
				}
			}
		}
	}


	public void onPrerolThirdQuartle() {
		if(prerolListeners != null) {
			AdDAOPrerolListener listener;
			Iterator<AdDAOPrerolListener> it = prerolListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onPrerolThirdQuarter();
				}
			}
		}
	}


	public void onPrerolCompleted() {
		if(prerolListeners != null) {
			AdDAOPrerolListener listener;
			Iterator<AdDAOPrerolListener> it = prerolListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onPrerolCompleted();
				}
			}
		}
	}


	/**
	 * Triggered by ALL_ADS_COMPLETED; drops the stored AdsRequest before telling listeners to tear
	 * down.
	 */
	public void onPrerolDestroyAd() {

		request = null;

		if(prerolListeners != null) {
			AdDAOPrerolListener listener;
			Iterator<AdDAOPrerolListener> it = prerolListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onPrerolDestroyAd();
				}
			}
		}
	}
	/**
	 * Unsubscribes from the tracker only when both banner and interstitial lists are null, which
	 * happens only through the no-argument remove methods; native and preroll listeners are not
	 * considered, and the tracker is not stopped here.
	 */
	private void chekIfRemoveGPSListener(){
		if (track != null && bannerListeners == null && interstitialListeners==null)
			track.unsubscribe(this);
	}

	/* PUBLIC API ADD NATIVE BANNERS--------------------------------------- */
	public void addNativeBannerListener(AdDAONativeBannerListener listener) {
		// Duplicates and calls made before initialize are ignored.
		if(nativeBannerListeners != null && ! nativeBannerListeners.contains(listener)) {
			nativeBannerListeners.add(listener);
		}
	}

	/**
	 * Custom-template listeners only hear about loaded ads; load failures go to the native banner
	 * listeners alone.
	 */
	public void addCustomNativBannerListener(AdDAONativeCustomBannerListener listener){
		if(customBannerListeners != null && ! customBannerListeners.contains(listener))
			customBannerListeners.add(listener);
	}

	public void removeNativeBannerListener(AdDAONativeBannerListener listener) {
		if(nativeBannerListeners != null && nativeBannerListeners.contains(listener)) {
			nativeBannerListeners.remove(listener);
		}
	}

	public void removeCustomNativeBannerListener(AdDAONativeCustomBannerListener listener){
		if(customBannerListeners != null && customBannerListeners.contains(listener)) {
			customBannerListeners.remove(listener);
		}
	}

	/**
	 * Public API to retrieve a native ad of the app install or content type;
	 * use getNativeAddWithTypes to choose the types or a custom template
	 * @param idBanner
	 * @param target
	 */
	public void getNativeAdd(String idBanner, String target){
		// Any exception while building or loading is logged and swallowed, so callers learn of
		// failures only through onAdFailedToLoad from the SDK.
		try {
			Log.d(TAG, "refreshAd: " + idBanner );
			refreshNativeAdd(idBanner,target);
		}
		catch (Exception e){
			Log.e(TAG, "ERROR getNativeAdd : " + e.getMessage() );
		}
	}
	/**
	 * API call to retrieve a native ad of any of the given PBSDFPDEFINES.NATIVE_AD_TYPE, custom ads using customTemplateId
	 * @param idBanner
	 * @param target
	 * @param listOfTypes
	 * @param customTemplateId
	 */
	public void getNativeAddWithTypes(String idBanner, String target, List<PBSDFPDEFINES.NATIVE_AD_TYPE> listOfTypes, String customTemplateId){
		// A null listOfTypes throws inside refreshNativeAdd and ends up here as a logged error,
		// with no listener called.
		try {
			Log.d(TAG, "refreshAd: " + idBanner );
			refreshNativeAdd(idBanner,target, listOfTypes, customTemplateId);
		}
		catch (Exception e){
			Log.e(TAG, "ERROR getNativeAdd : " + e.getMessage() );
		}
	}

	/**
	 * Registers both the app-install and the content format on one AdLoader, so whichever the
	 * server returns goes to the matching retrieve method; this variant never requests custom
	 * templates.
	 */
	public void refreshNativeAdd(String idBanner, String target){
		AdLoader.Builder builder = new AdLoader.Builder(mWeakContext.get(), idBanner);

		builder
				.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
					@Override
					public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
						retrieveNativeAppInstallAd(ad);
					}
				})
				.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
					@Override
					public void onContentAdLoaded(NativeContentAd ad) {
						retrieveNativeContentAd(ad);
					}
				})
		;
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				retrieveNativeErrorCode(errorCode);
			}

		}).build();

		// Extras shared by all request paths: apid carries the publisher-provided id, mobcon the
		// connection label from getMobcon, and pos the target when one is given.
		Bundle myExtras = new Bundle();
		myExtras.putString("apid", getPublisherProvidedId());
		myExtras.putString("mobcon", getMobcon());
		if(target!=null){
			myExtras.putString("pos", target);
		}

		PublisherAdRequest request;

		// getLocation may restart tracking as a side effect, and its result decides which request
		// is built; a null location yields the plain request without location.
		if(locationActive && getLocation()!=null){
			request = getPublisherAdRequestWithLocation(myExtras);
		}
		else {
			request = getPublisherAdRequest(myExtras);
		}

		// Tracking is resubscribed and GPS started after the request is already built, so a fix
		// obtained now only benefits later requests.
		if(locationActive && hasGps && track != null) {
			track.subscribe(this);
			track.initGPS();
		}
		adLoader.loadAd(request);

	}

	/**
	 * Loads a native ad of any of the given PBSDFPDEFINES.NATIVE_AD_TYPE, custom ads using customTemplateId
	 * @param idBanner
	 * @param target
	 * @param listOfTypes
	 * @param customTemplateId
	 */
	public void refreshNativeAdd(String idBanner, String target, List<PBSDFPDEFINES.NATIVE_AD_TYPE> listOfTypes, String customTemplateId){
		AdLoader.Builder builder = new AdLoader.Builder(mWeakContext.get(), idBanner);

		// Each listed type registers one format on the builder; a type listed twice registers its
		// listener again.
		for(PBSDFPDEFINES.NATIVE_AD_TYPE type : listOfTypes){
			switch (type){
				case APP_INSTALL:
					builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
						@Override
						public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
							retrieveNativeAppInstallAd(ad);
						}}
					);
					break;
				case APP_CONTENT:
					builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
						@Override
						public void onContentAdLoaded(NativeContentAd ad) {
							retrieveNativeContentAd(ad);
						}

					});
					break;
				case APP_CUSTOM:
					// customTemplateId is used only in this case; the null third argument means no
					// custom-click listener is registered.
					builder.forCustomTemplateAd(customTemplateId, new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
						@Override
						public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
							retrieveNativeCustomAd(ad);
						}}, null
					);


					break;
			}
		}
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				retrieveNativeErrorCode(errorCode);
			}

		}).build();

		Bundle myExtras = new Bundle();
		myExtras.putString("apid", getPublisherProvidedId());
		myExtras.putString("mobcon", getMobcon());
		if(target!=null){
			myExtras.putString("pos", target);
		}

		PublisherAdRequest request;

		if(locationActive && getLocation()!=null){
			request = getPublisherAdRequestWithLocation(myExtras);
		}
		else {
			request = getPublisherAdRequest(myExtras);
		}

		if(locationActive && hasGps && track != null) {
			track.subscribe(this);
			track.initGPS();
		}
		adLoader.loadAd(request);

	}

	/**
	 * Both builders attach the publisher-provided id, the extras as AdMob network extras and the
	 * same test device id; they differ only in setLocation.
	 */
	private PublisherAdRequest getPublisherAdRequest(Bundle myExtras) {
		return new PublisherAdRequest.Builder()
				.setPublisherProvidedId(getPublisherProvidedId())
				.addNetworkExtras(new AdMobExtras(myExtras))
				.addTestDevice("6CDB5DCBD835BB62272D9A8E24C2C137").build();
	}
	/**
	 * Calls getLocation again, which repeats the staleness check, so the location sent comes from
	 * a second lookup after the caller's null test.
	 */
	private PublisherAdRequest getPublisherAdRequestWithLocation(Bundle myExtras) {
		return new PublisherAdRequest.Builder()
				.setLocation(getLocation())
				.setPublisherProvidedId(getPublisherProvidedId())
				.addNetworkExtras(new AdMobExtras(myExtras))
				.addTestDevice("6CDB5DCBD835BB62272D9A8E24C2C137").build();
	}

	/**
	 * Every native listener receives every loaded ad, regardless of which call requested it.
	 */
	public void retrieveNativeAppInstallAd(NativeAppInstallAd ad){

		if(nativeBannerListeners != null) {
			AdDAONativeBannerListener listener;
			Iterator<AdDAONativeBannerListener> it = nativeBannerListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onAppInstallAdLoaded(ad);
				}
			}
		}
	}

	public void retrieveNativeContentAd(NativeContentAd ad){
		if(nativeBannerListeners != null) {
			AdDAONativeBannerListener listener;
			Iterator<AdDAONativeBannerListener> it = nativeBannerListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onContentAdLoaded(ad);
				}
			}
		}
	}

	public void retrieveNativeCustomAd(NativeCustomTemplateAd ad){
		if(customBannerListeners != null) {
			AdDAONativeCustomBannerListener listener;
			Iterator<AdDAONativeCustomBannerListener> it = customBannerListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onCustomTemplateAdLoaded(ad);
				}
			}
		}
	}

	/**
	 * Codes are the AdRequest ERROR_CODE values passed on unchanged from the AdLoader's
	 * AdListener.
	 */
	public void retrieveNativeErrorCode(int errorCode){
		if(nativeBannerListeners != null) {
			AdDAONativeBannerListener listener;
			Iterator<AdDAONativeBannerListener> it = nativeBannerListeners.iterator();
			while(it.hasNext()) {
				listener = it.next();
				if(listener != null) {
					listener.onAdFailedToLoad(errorCode);
				}
			}
		}
	}


   /* PUBLIC API BANNERS--------------------------------------------------- */

	public PublisherAdView createBanner(String idBanner, String adKey, AdSize adSize) {
		// The ad unit is adKey followed by idBanner, passed through StringUtils.getNormalizeText;
		// for adKey "/net/app/" and idBanner "home" the text normalized is "/net/app/home".
		// Returns null if anything throws.
		PublisherAdView adView = null;
		try {
			String idAd = adKey + idBanner;

			idAd = StringUtils.getNormalizeText(idAd);
			Log.d(TAG, "createBanner: " + idAd );

			adView = createBannerView(idAd, adSize);
		} catch (Exception e) {
			Log.e(TAG, "ERROR createInterstitial: : " + e.getMessage());
		}
		return adView;
	}

	/**
	 * Returns null on any exception, so callers must check before adding the view to a layout.
	 */
	public PublisherAdView createBanner(String idBanner, AdSize adSize) {
		PublisherAdView adView = null;

		try {

			Log.d(TAG, "createBanner: " + idBanner );

			adView = createBannerView(idBanner, adSize);
		} catch (Exception e) {
			Log.e(TAG, "ERROR createInterstitial: : " + e.getMessage());
		}
		return adView;
	}
	/**
	 * target becomes the pos extra of the request.
	 */
	public PublisherAdView createBannerWithTarget(String idBanner, AdSize adSize, String target) {
		PublisherAdView adView = null;
		try {

			Log.d(TAG, "createBanner: " + idBanner);

			adView = createBannerView(idBanner, adSize, target);
		} catch (Exception e) {
			Log.e(TAG, "ERROR createInterstitial: : " + e.getMessage());
		}
		return adView;
	}
	/**
	 * All sizes are set on one view, so the server may fill the slot with any of them.
	 */
	public PublisherAdView createBannerWithTargetAndSizes(String idBanner, AdSize[] adSizes, String target) {
		PublisherAdView adView = null;
		try {

			Log.d(TAG, "createBanner: " + idBanner);

			adView = createBannerView(idBanner, adSizes, target);
		} catch (Exception e) {
			Log.e(TAG, "ERROR createInterstitial: : " + e.getMessage());
		}
		return adView;
	}


	/**
	 * The custom map is copied into the extras; no pos extra is added on this path.
	 */
	public PublisherAdView createBannerWithCustomParams(String idBanner, AdSize adSize, HashMap<String, String>customParams) {
		PublisherAdView adView = null;
		try {

			Log.d(TAG, "createBanner: " + idBanner);

			adView = createBannerView(idBanner, adSize, customParams);
		} catch (Exception e) {
			Log.e(TAG, "ERROR createInterstitial: : " + e.getMessage());
		}
		return adView;
	}



	/**
	 * Requests AD_KEY as the ad unit; idBanner appears only in the log line.
	 */
	public PublisherAdView createTestBanner(String idBanner, AdSize adSize) {
		PublisherAdView adView = null;
		try {

			Log.d(TAG, "createTestBanner: " + AD_KEY + idBanner);

			adView = createBannerView(AD_KEY, adSize);
		} catch (Exception e) {
			Log.e(TAG, "ERROR createInterstitial: : " + e.getMessage());
		}
		return adView;
	}
	/**
	 * Goes through the public createBannerWithTarget with a null target, so exceptions are caught
	 * and logged there and null comes back instead.
	 */
	private PublisherAdView createBannerView(String idBanner, AdSize adSize) {

		return createBannerWithTarget(idBanner, adSize,null);
	}
	/**
	 * Ad unit of the most recently created banner or interstitial; listener callbacks log this
	 * field when they fire, so with several ads alive the logged unit may belong to a newer ad.
	 */
	private String section;
	private PublisherAdView createBannerView(String idBanner, AdSize adSize, String target) {

		Log.d(TAG, "createBannerView: " + adInterstitialLeftApplication);

		section = idBanner;
		// Both listeners keep this view so their notifications tell banner listeners which banner
		// is meant.
		final PublisherAdView adView = new PublisherAdView(mWeakContext.get());
		adView.setAdSizes(adSize);
		adView.setAdUnitId(idBanner);
		adView.setAdListener(new BannerAdListener(adView));
		adView.setAppEventListener(new BannerAppEventListener(adView));



		Bundle myExtras = new Bundle();
		myExtras.putString("apid", getPublisherProvidedId());
		myExtras.putString("mobcon", getMobcon());
		if(target!=null){
			myExtras.putString("pos", target);
		}


		PublisherAdRequest request;
		if(locationActive && getLocation()!=null){
			request = getPublisherAdRequestWithLocation(myExtras);
		}
		else {
			request = getPublisherAdRequest(myExtras);
		}

		if(locationActive && hasGps && track != null) {
			track.subscribe(this);
			track.initGPS();
		}

		// Loading starts before the caller receives the view; showBanner runs when the SDK reports
		// the load.
		adView.loadAd(request);

		return adView;
	}
	private PublisherAdView createBannerView(String idBanner, AdSize[] adSizes, String target) {

		Log.d(TAG, "createBannerView: " + adInterstitialLeftApplication);

		section = idBanner;
		final PublisherAdView adView = new PublisherAdView(mWeakContext.get());
		adView.setAdSizes(adSizes);
		adView.setAdUnitId(idBanner);
		adView.setAdListener(new BannerAdListener(adView));
		adView.setAppEventListener(new BannerAppEventListener(adView));



		Bundle myExtras = new Bundle();
		myExtras.putString("apid", getPublisherProvidedId());
		myExtras.putString("mobcon", getMobcon());
		if(target!=null){
			myExtras.putString("pos", target);
		}


		PublisherAdRequest request;
		if(locationActive && getLocation()!=null){
			request = getPublisherAdRequestWithLocation(myExtras);
		}
		else {
			request = getPublisherAdRequest(myExtras);
		}

		if(locationActive && hasGps && track != null) {
			track.subscribe(this);
			track.initGPS();
		}

		adView.loadAd(request);

		return adView;
	}

	private PublisherAdView createBannerView(String idBanner, AdSize adSize,  HashMap<String, String>customParams) {

		Log.d(TAG, "createBannerView: " + adInterstitialLeftApplication);

		section = idBanner;
		final PublisherAdView adView = new PublisherAdView(mWeakContext.get());
		adView.setAdSizes(adSize);
		adView.setAdUnitId(idBanner);
		adView.setAdListener(new BannerAdListener(adView));
		adView.setAppEventListener(new BannerAppEventListener(adView));



		Bundle myExtras = new Bundle();
		myExtras.putString("apid", getPublisherProvidedId());
		myExtras.putString("mobcon", getMobcon());

		if(customParams!=null){

			// Each map entry becomes a string extra after apid and mobcon, so a key named apid or
			// mobcon replaces those values; {"pos":"top"} gives the same extra a target would.
			Set<String> claves = customParams.keySet();
			Iterator<String> i = claves.iterator();

			while(i.hasNext()){
				String clave = i.next();
				String valor= customParams.get(clave);
				myExtras.putString(clave,valor);
			}

		}
		PublisherAdRequest request;
		if(locationActive && getLocation()!=null){
			request = getPublisherAdRequestWithLocation(myExtras);
		}
		else {
			request = getPublisherAdRequest(myExtras);
		}

		if(locationActive && hasGps && track != null) {
			track.subscribe(this);
			track.initGPS();
		}

		adView.loadAd(request);

		return adView;
	}


   /* PUBLIC API INTERSTITIALS--------------------------------------------  */


	public PublisherInterstitialAd createInterstitial(String idBanner, String adKey) {
		PublisherInterstitialAd interstitialAd = null;
		try {
			// Same ad unit construction as the adKey variant of createBanner; returns null if
			// anything throws.
			String idAd = adKey + idBanner;
			idAd = StringUtils.getNormalizeText(idAd);
			Log.d(TAG, "createInterstitial: " + idAd );

			interstitialAd = createInterstitialView(idAd);
		} catch (Exception e) {
			Log.e(TAG, "ERROR createInterstitial: : " + e.getMessage());
		}
		return interstitialAd;
	}

	public PublisherInterstitialAd createInterstitial(String idBanner) {
		PublisherInterstitialAd interstitialAd = null;

		try {

			Log.d(TAG, "createInterstitial: " + idBanner);

			interstitialAd = createInterstitialView(idBanner);
		} catch (Exception e) {
			Log.e(TAG, "ERROR createInterstitial: : " + e.getMessage());
		}
		return interstitialAd;
	}

	public PublisherInterstitialAd createInterstitialWithCustomParams(String idBanner, HashMap<String, String>customParams) {
		PublisherInterstitialAd interstitialAd = null;

		try {

			Log.d(TAG, "createInterstitial: " + idBanner);

			interstitialAd = createInterstitialView(idBanner,customParams);
		} catch (Exception e) {
			Log.e(TAG, "ERROR createInterstitial: : " + e.getMessage());
		}
		return interstitialAd;
	}
	public PublisherInterstitialAd createTestInterstitial(String idBanner) {
		PublisherInterstitialAd interstitialAd = null;

		try {

			idBanner = AD_KEY + idBanner;
			Log.d(TAG, "createTestInterstitial: " + idBanner );

			// Requests AD_KEY only; the prefixed idBanner is built just for the log line.
			interstitialAd = createInterstitialView(AD_KEY);
		} catch (Exception e) {
			Log.e(TAG, "ERROR createInterstitial: : " + e.getMessage());
		}
		return interstitialAd;
	}

	private PublisherInterstitialAd createInterstitialView(String idBanner) {

		section = idBanner;
		// Reset so a left-application flag from an earlier interstitial does not silence hide
		// notifications for this one.
		adInterstitialLeftApplication = false;
		final PublisherInterstitialAd interstitialAd = new PublisherInterstitialAd(mWeakContext.get());
		interstitialAd.setAdUnitId(idBanner);
		interstitialAd.setAdListener(new InterstitialAdListener());
		interstitialAd.setAppEventListener(new InterstitialAppEventListener());

		Bundle myExtras = new Bundle();
		myExtras.putString("apid", getPublisherProvidedId());
		myExtras.putString("mobcon", getMobcon());



		PublisherAdRequest request;
		if(locationActive && getLocation()!=null){
			request = getPublisherAdRequestWithLocation(myExtras);
		}
		else {
			request = getPublisherAdRequest(myExtras);
		}

		if(locationActive && hasGps && track != null) {
			track.subscribe(this);
			track.initGPS();
		}

		// Loading starts before the timer; if it finishes first, onAdLoaded still sees timeOver
		// false and shows the ad.
		interstitialAd.loadAd(request);




		//TIMEOUT WAITING LOAD
		timeOver = false;
		// From here timeOver turns true 1500 ms later on a separate thread. Example: a load after
		// 900 ms reaches showInterstitial; a load after 2000 ms only calls
		// callInterstitialLoadingInterface. The wait flag stays true until some interstitial
		// callback clears it.
		isNeedToWaitLoadInterstitial = true;
		Log.d(TAG, "createInterstitialView: TimeOver1: " + timeOver);
		// A new thread per call; timers from earlier calls that are still sleeping set the same
		// static flag when they wake.
		Thread racingThread = new Thread(maxTimeForAdWaitingRunnable);
		racingThread.start();

		return interstitialAd;
	}

	/**
	 * Public static: set only by createInterstitialView(String) and cleared by
	 * callInterstitialLoadingInterface, so other code can poll it to see whether an interstitial
	 * load is still pending.
	 */
	public static boolean isNeedToWaitLoadInterstitial = false;
	/**
	 * Clears the wait flag and calls onLoadComplete on every loading listener. It runs from every
	 * interstitial callback except an in-time onAdLoaded, and from any interstitial app event.
	 */
	public void callInterstitialLoadingInterface(){
		isNeedToWaitLoadInterstitial=false;
		Log.d(TAG, "calling create INTERSTITIALLOADING: " + (interstitialLoadingListeners != null && !interstitialLoadingListeners.isEmpty()));
		if(interstitialLoadingListeners != null && !interstitialLoadingListeners.isEmpty()){
			for (InterstitialLoadingListener listener: interstitialLoadingListeners) {
				listener.onLoadComplete();
			}
		}
	}

	/**
	 * Like the single-argument variant, this resets timeOver, but it does not set
	 * isNeedToWaitLoadInterstitial and does not start the timeout thread.
	 */
	private PublisherInterstitialAd createInterstitialView(String idBanner, HashMap<String, String> customParams) {

		section = idBanner;
		adInterstitialLeftApplication = false;
		final PublisherInterstitialAd interstitialAd = new PublisherInterstitialAd(mWeakContext.get());
		interstitialAd.setAdUnitId(idBanner);
		interstitialAd.setAdListener(new InterstitialAdListener());
		interstitialAd.setAppEventListener(new InterstitialAppEventListener());

		Bundle myExtras = new Bundle();
		myExtras.putString("apid", getPublisherProvidedId());
		myExtras.putString("mobcon", getMobcon());

		// Same copy as for banners: map keys named apid or mobcon override those values.
		if(customParams!=null){

			Set<String> claves = customParams.keySet();
			Iterator<String> i = claves.iterator();

			while(i.hasNext()){
				String clave = i.next();
				String valor= customParams.get(clave);
				myExtras.putString(clave,valor);
			}

		}

		PublisherAdRequest request;
		if(locationActive && getLocation()!=null){
			request = getPublisherAdRequestWithLocation(myExtras);
		}
		else {
			request = getPublisherAdRequest(myExtras);
		}

		if(locationActive && hasGps && track != null) {
			track.subscribe(this);
			track.initGPS();
		}

		interstitialAd.loadAd(request);

		timeOver = false;

		return interstitialAd;
	}

   /* PUBLIC API PREROL---------------------------------------------------  */



	public AdsLoader createVideoPreroll(VideoAdPlayer player, ViewGroup rel, String section, String adKey) {
		// Fallback with the raw ids, kept only if URLEncoder throws; the try replaces them with
		// URL-encoded ids, e.g. mobcon WIFI,SDK becomes WIFI%2CSDK.
		String customParams = "pos%3Dpre%26apid%3D" + getPublisherProvidedId() + "%26mobcon%3D" + getMobcon();
		try
		{
			customParams = "pos%3Dpre%26apid%3D" + URLEncoder.encode(getPublisherProvidedId(),"utf-8") + "%26mobcon%3D" + URLEncoder.encode(getMobcon(),"utf-8");
		}
		catch( UnsupportedEncodingException e )
		{
		}
		// The pair separators are already written as %3D and %26, so the whole cust_params block
		// sits in the tag as one query value; the ad unit segment is adKey plus section,
		// normalized.
		String idAd = URL_VIDEO_AD1 + StringUtils.getNormalizeText(adKey + section) + "&cust_params="+customParams+ URL_VIDEO_AD2;
		return  createPreroll(player, rel, idAd);
	}


	/**
	 * Encodes the string to bytes in the given charset and escapes byte by byte: bytes at or below
	 * 32, at or above 127, and the listed values become a percent sign plus two uppercase hex
	 * digits; all others are appended as chars.
	 */
	public static String stringByAddingPercentEscapesUsingEncoding(String self, String encoding) throws UnsupportedEncodingException {
		byte[] rawBytes = self.getBytes(encoding);
		StringBuilder rv = new StringBuilder(rawBytes.length);
		for(int i = 0; i < rawBytes.length; ++i) {
			// Java bytes are signed, so adding 256 maps -128..-1 to 128..255; byte -56 becomes 200
			// and is written %C8.
			int ub = rawBytes[i] < 0 ? rawBytes[i] + 256 : rawBytes[i];
			if(
					ub <= 32 ||
							ub >= 127 ||
							(
									ub == 34 ||
											ub == 37 ||
											ub == 60 ||
											ub == 62 ||
											ub == 32 ||
											ub == 91 ||
											ub == 92 ||
											ub == 93 ||
											ub == 94 ||
											ub == 96 ||
											ub == 123 ||
											ub == 124 ||
											ub == 125
							)
					) {
				rv.append(String.format("%%%02X", ub));
			} else {
				rv.append((char)ub);
			}
		}
		return rv.toString();
	}


	/**
	 * UTF-8 shortcut; the checked exception becomes a RuntimeException because every Java platform
	 * must support UTF-8.
	 */
	public static String stringByAddingPercentEscapesUsingEncoding(String self) {
		try {
			return stringByAddingPercentEscapesUsingEncoding(self, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException("Java platforms are required to support UTF-8");
		}
	}



	/**
	 * Uses section only for the log and always requests the fixed URL_VIDEO_AD tag.
	 */
	public AdsLoader createTestVideoPreroll(VideoAdPlayer player, ViewGroup rel, String section) {
		String idAd = section;

		Log.d(TAG, "createVideoPreroll: " + URL_VIDEO_AD + " :: " + idAd);

		return createPreroll(player, rel, URL_VIDEO_AD);
	}

	/**
	 * Creates a fresh AdsLoader per call with the device language and the publisher-provided id,
	 * binds the caller's player and container, and sends the request at once; the returned loader
	 * reports to PrerollErrorListener and PrerollLoadedListener.
	 */
	private AdsLoader createPreroll(VideoAdPlayer player, ViewGroup rel, String idAd) {

		ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();

		// Create an AdsLoader.
		ImaSdkSettings sdkSettings = sdkFactory.createImaSdkSettings();
		sdkSettings.setLanguage(Locale.getDefault().getLanguage());
		sdkSettings.setPpid(getPublisherProvidedId());

		AdsLoader adsLoader = sdkFactory.createAdsLoader(mWeakContext.get(), sdkSettings);

		adsLoader.addAdErrorListener(new PrerollErrorListener());
		adsLoader.addAdsLoadedListener(new PrerollLoadedListener());



		// Create the ad display container.
		AdDisplayContainer container = sdkFactory.createAdDisplayContainer();
		container.setPlayer(player);
		container.setAdContainer(rel);

		// Create an ads request.
		request = sdkFactory.createAdsRequest();
		// idAd here is a full ad tag URL, not an ad unit id.
		request.setAdTagUrl(idAd);
		request.setAdDisplayContainer(container);

		// Request the ad. After the ad is loaded, onAdsManagerLoaded() will be called.
		adsLoader.requestAds(request);
		return adsLoader;
	}
	/* ------------------------------------------------------ */


	private class BannerAdListener extends AdListener{


		/**
		 * The view this listener is attached to, passed to banner listeners so they can tell
		 * banners apart.
		 */
		private final PublisherAdView adView;

		public BannerAdListener(PublisherAdView adView) {
			this.adView = adView;
		}

		@Override
		public void onAdLoaded() {
			showBanner(adView);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			// Failures are only logged; banner listeners get no callback for a failed load.
			String errorReason = getErrorReason(errorCode);
			String msg = String.format("Banner Error: (%s)", errorReason);

			Log.e(TAG, msg + ": " + section);
		}

		@Override
		public void onAdOpened() {
			Log.d(TAG, "onBannerAdOpened: " + section);

			hideBanner(adView);
		}

		/**
		 * Nothing happens on close; banner listeners were already told to hide in onAdOpened.
		 */
		@Override
		public void onAdClosed() {

		}

		@Override
		public void onAdLeftApplication() {
			Log.d(TAG, "onBannerAdLeftApplication: " + section);

			hideBanner(adView);
		}

		/**
		 * Maps the four known AdRequest codes to text; any other code reads Unknown error.
		 */
		private String getErrorReason(int errorCode) {
			String errorReason = "";
			switch(errorCode) {
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					errorReason = "Internal error";
					break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					errorReason = "Invalid request";
					break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					errorReason = "Network Error";
					break;
				case AdRequest.ERROR_CODE_NO_FILL:
					errorReason = "No fill";
					break;

				default:
					errorReason = "Unknown error";
					break;
			}
			return errorReason;
		}

	}

	/**
	 * Lets the creative drive its banner through app events named show, close and log, compared
	 * case-insensitively; any other name is only logged.
	 */
	private class BannerAppEventListener implements AppEventListener {


		private final PublisherAdView adView;

		public BannerAppEventListener(PublisherAdView adView) {
			this.adView = adView;
		}

		@Override
		public void onAppEvent(String name, String info) {
			String msg = String.format("Banner onAppEvent (%s, %s)", name, info);

			Log.d(TAG, msg );
			if (name.equalsIgnoreCase("show")) {
				showBanner(adView);
			} else if (name.equalsIgnoreCase("close")) {
				hideBanner(adView);
			} else if (name.equalsIgnoreCase("log")) {
				alertBanner(adView, msg);
			}
		}
	}

	/**
	 * Bridges each interstitial's SDK callbacks to the interstitial and loading listeners, using
	 * the static timeOver to decide whether a loaded ad is still shown.
	 */
	private class InterstitialAdListener extends AdListener{

		@Override
		public void onAdLoaded() {
			Log.d(TAG, "Interstitial Loaded: " + section);
			Log.d(TAG, "createInterstitialView: TimeOverCallBack: " + timeOver);
			// In time: listeners are told to show and loading listeners are not called here, so
			// isNeedToWaitLoadInterstitial stays true until a later callback such as open or
			// close.
			if(!timeOver) {
				showInterstitial();
			}
			else {
				callInterstitialLoadingInterface();
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			callInterstitialLoadingInterface();
			String errorReason = getErrorReason(errorCode);
			String msg = String.format("Interstitial Error (%s)", errorReason);

			Log.e(TAG, msg + ": " + section);
			Log.d(TAG, "createInterstitialView: TimeOverCallBack Fail: " + timeOver);
			// Also subject to adInterstitialLeftApplication, which is false right after creation,
			// so a failed load normally reaches hide listeners.
			hideInterstitial();
		}

		@Override
		public void onAdOpened() {
			callInterstitialLoadingInterface();
			Log.d(TAG, "onInterstitialAdOpened: " + section);
		}

		@Override
		public void onAdClosed() {
			Log.d(TAG, "onInterstitialAdClosed: " + section);
			callInterstitialLoadingInterface();
			hideInterstitial();
		}

		@Override
		public void onAdLeftApplication() {
			callInterstitialLoadingInterface();
			Log.d(TAG, "onInterstitialAdLeftApplication: " + section);
			// Set after the loading listeners ran; from now on hideInterstitial stays silent,
			// including when this ad later closes.
			adInterstitialLeftApplication = true;
		}

		private String getErrorReason(int errorCode) {
			String errorReason = "";
			switch(errorCode) {
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					errorReason = "Internal error";
					break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					errorReason = "Invalid request";
					break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					errorReason = "Network Error";
					break;
				case AdRequest.ERROR_CODE_NO_FILL:
					errorReason = "No fill";
					break;

				default:
					errorReason = "Unknown error";
					break;
			}
			return errorReason;
		}

	}

	/**
	 * Any app event counts as load completion before its name is checked; log events pass only
	 * info to alertInterstitial.
	 */
	private class InterstitialAppEventListener implements AppEventListener {

		@Override
		public void onAppEvent(String name, String info) {
			callInterstitialLoadingInterface();
			String msg = String.format("Interstitial onAppEvent (%s, %s)", name, info);

			Log.d(TAG, msg );
			if (name.equalsIgnoreCase("show")) {
				showInterstitial();
			} else if (name.equalsIgnoreCase("close")) {
				hideInterstitial();
			} else if (name.equalsIgnoreCase("log")) {
				alertInterstitial(info);
			}
		}
	}
	/**
	 * Used by both the AdsLoader and each AdsManager, so load errors and playback errors share one
	 * path.
	 */
	private class PrerollErrorListener implements AdErrorEvent.AdErrorListener {
		@Override
		public void onAdError(AdErrorEvent adErrorEvent) {
			showErrorPrerol(adErrorEvent.getError().getMessage());
		}
	}

	/**
	 * Wires error and event listeners and calls init before handing the manager on, so preroll
	 * listeners receive an initialized manager.
	 */
	private class PrerollLoadedListener implements AdsLoader.AdsLoadedListener {
		@Override
		public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
			// Get the ads manager.
			AdsManager adsManager = adsManagerLoadedEvent.getAdsManager();

			// Attach event and error event listeners.
			adsManager.addAdErrorListener(new PrerollErrorListener());
			adsManager.addAdEventListener(new PrerollEventListener());

			adsManager.init();

			onPrerolAdsManagerLoaded(adsManager);
		}
	}

	/**
	 * Translates IMA event types into the preroll notifiers; MIDPOINT maps to the second quarter,
	 * ALL_ADS_COMPLETED to destroy, and unlisted types are dropped.
	 */
	private class PrerollEventListener implements AdEvent.AdEventListener {

		@Override
		public void onAdEvent(AdEvent event) {
			switch (event.getType()) {
				case LOADED:
					onPrerolLoaded();
					break;
				case CONTENT_PAUSE_REQUESTED:
					// AdEventType.CONTENT_PAUSE_REQUESTED is fired immediately before a video ad is played.
					onPrerolPauseRequested();
					break;
				case CONTENT_RESUME_REQUESTED:
					// AdEventType.CONTENT_RESUME_REQUESTED is fired when the ad is completed
					// and you should start playing your content.
					onPrerolResumeRequested();
					break;
				case SKIPPED:
					onPrerolSkipped();
					break;
				case STARTED:
					onPrerolStarted();
					break;
				case PAUSED:
					onPrerolPaused();
					break;
				case RESUMED:
					onPrerolResumed();
					break;
				case FIRST_QUARTILE:
					onPrerolFirstQuartle();
					break;
				case MIDPOINT:
					onPrerolSecondQuartle();
					break;
				case THIRD_QUARTILE:
					onPrerolThirdQuartle();
					break;
				case COMPLETED:
					onPrerolCompleted();
					break;
				case ALL_ADS_COMPLETED:
					onPrerolDestroyAd();
					break;
				default:
					break;
			}

		}
	}

	/**
	 * Value read in initialize; null before that runs.
	 */
	public String getPublisherProvidedId(){
		return publisherProvidedId;
	}

	/* GPS --------------------------------------------------------------*/

	public Location getLocation(){
		// no tracking manager without GPS or location permission
		if(track == null) return null;
		// May restart the tracker when the saved fix time is older than TIMETOUPDATE; the result
		// is whatever the tracker holds now, which may be null.
		checkTimeLocation();
		return track.getLocation();
	}
	/**
	 * Stores the current wall-clock time in milliseconds, which checkTimeLocation compares
	 * against.
	 */
	private void saveTimeLocation(){
		SharedPreferences sharedPrefs = mWeakContext.get().getSharedPreferences(PBSDFPDEFINES.SP_PREF_SPACE, 0);
		SharedPreferences.Editor editor = sharedPrefs.edit();

		editor.putLong(PBSDFPDEFINES.SP_PREF_TIME_LASTUPDATE_COORD, new Date().getTime());
		// commit writes synchronously, so the calling thread waits for the write.
		editor.commit();
	}

	/**
	 * Restarts tracking when the device has GPS, the tracker is idle and more than TIMETOUPDATE ms
	 * have passed since the saved fix. With nothing saved, lastTime is 0, so the limit is
	 * TIMETOUPDATE ms after the epoch.
	 */
	private void checkTimeLocation(){
		SharedPreferences sharedPrefs = mWeakContext.get().getSharedPreferences(PBSDFPDEFINES.SP_PREF_SPACE, 0);
		long lastTime = sharedPrefs.getLong(PBSDFPDEFINES.SP_PREF_TIME_LASTUPDATE_COORD, 0);
		Date hoy = new Date();
		Date hoyOld = new Date(lastTime+PBSDFPDEFINES.TIMETOUPDATE);
		// Only called from getLocation after its null check, so track is non-null here.
		if(hasGps && !track.isActive() && hoy.after(hoyOld)){
			Log.d(TAG, "Updating Location ");
			track.subscribe(this);
			track.init();
		}
	}

	/* -----------------------------------------------------------------*/

	private String getMobcon(){
		// Label sent as the mobcon extra and inside the preroll cust_params; it follows whether
		// Wi-Fi is enabled, not which network is active.
		return isWifiConnected()?"WIFI,SDK":"3G,SDK";
	}

	/**
	 * A null active network counts as offline; otherwise the result is whether that network
	 * reports connected.
	 */
	public boolean isOnline() {
		ConnectivityManager connMgr = (ConnectivityManager)mWeakContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	public static boolean isWifiConnected() {
		WifiManager wifi = (WifiManager)mWeakContext.get().getSystemService(Context.WIFI_SERVICE);
		return wifi.isWifiEnabled();

	}



	/* GPS LISTENER --------------------------------------------------------*/
	@Override
	public void gpsActivate() {
		// Tracker state changes are only logged; nothing here reacts to them.
		Log.d(TAG, "gpsActivate");
	}

	@Override
	public void gpsDesactivate() {
		Log.d(TAG, "gpsDesactivate");
	}

	@Override
	public void setNetworkPosition(Location location) {
		// Network fixes refresh the saved time only on devices without the GPS feature; with GPS,
		// only setGPSPosition saves it.
		if(!hasGps) {
			saveTimeLocation();
			String msg = "setNetworkPosition: LON:" + location.getLongitude() + " LAT: " + location.getLatitude();
			Log.d(TAG, msg);
		}
	}

	@Override
	public void setGPSPosition(Location location) {
		String msg = "setGPSPosition: LON:" + location.getLongitude() + " LAT: " + location.getLatitude();
		Log.d(TAG, msg);
		// One GPS fix saves the time and stops tracking; checkTimeLocation or the next request's
		// initGPS starts it again.
		saveTimeLocation();
		track.unsubscribe(this);
		track.stop();
	}

	/**
	 * Banner callbacks carry the PublisherAdView involved, since every listener hears about every
	 * banner.
	 */
	public interface AdDAOBannerListener {
		public void onShowBanner(PublisherAdView adView);
		public void onHideBanner(PublisherAdView adView);
		public void onAlertBanner(PublisherAdView adView, String text);
	}

	/**
	 * Interstitial callbacks carry no ad object; listeners that need the ad must keep the one
	 * returned by createInterstitial.
	 */
	public interface AdDAOInterstitialListener {
		public void onShowInterstitial();
		public void onHideInterstitial();
		public void onAlertInterstitial(String text);
	}

	/**
	 * Signals that the interstitial wait is over, whether by a load after the timeout, a failure,
	 * an open, a close, leaving the app or an app event.
	 */
	public interface InterstitialLoadingListener{
		public void onLoadComplete();
	}

	/**
	 * One method per forwarded IMA event, plus the manager handoff and the error text.
	 */
	public interface AdDAOPrerolListener {
		public void onPrerolAdsManagerLoaded(AdsManager adsManager);
		public void onPrerolLoaded();
		public void onPrerolErrorListener(String errorMessage);
		public void onPrerolResumeRequested();
		public void onPrerolResumed();
		public void onPrerolSkipped();
		public void onPrerolStarted();
		public void onPrerolPauseRequested();
		public void onPrerolPaused();
		public void onPrerolFirstdQuarter();
		public void onPrerolSecondQuarter();
		public void onPrerolThirdQuarter();
		public void onPrerolCompleted();
		public void onPrerolDestroyAd();
	}

	/**
	 * Shared by both native formats and by load failures of every native request, custom ones
	 * included.
	 */
	public interface AdDAONativeBannerListener {
		public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd);
		public void onContentAdLoaded(NativeContentAd nativeContentAd);
		public void onAdFailedToLoad(int errorCode);//AdRequest.ERROR_CODE_NETWORK_ERROR
	}
	/**
	 * Gets custom template ads only from the typed refreshNativeAdd when APP_CUSTOM is listed.
	 */
	public interface AdDAONativeCustomBannerListener {
		void onCustomTemplateAdLoaded(NativeCustomTemplateAd customBanner);
	}
}
