/*
 * Singleton that loads ad configuration and delivers native ads to registered listeners.
 * initialize creates the shared state and loads a properties asset. The properties supply the
 * URLs, the API key and the ad-unit templates. The request methods start async readers only when
 * the device is online and a URL is configured, and the reader callbacks store the native-ads
 * settings, the Ads and the NativeAds. Once the settings are enabled and an API key exists, the
 * native-ads SDK is initialized with this object as its init listener. requestNativeAd then either
 * calls the SDK, or holds the key as pending until onInitListener replays it. Results are cached
 * per ad key and broadcast to every listener. When both ad lists are present, positions in section
 * "6" are shifted so they do not coincide.
 */
package com.valdavio.replicapp.dao.reader;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.valdavio.replicapp.dao.AbsSingleBase;
import com.valdavio.replicapp.dao.model.ads.Ads;
import com.valdavio.replicapp.dao.model.ads.AdsSectionItem;
import com.valdavio.replicapp.dao.model.ads.NativeAds;
import com.valdavio.replicapp.dao.model.nativeads.CustomNativeItem;
import com.valdavio.replicapp.dao.model.nativeads.NativeAdsSectionItem;
import com.valdavio.replicapp.dao.model.nativeads.NativeAdsSettings;
import com.valdavio.replicapp.dao.model.settings.ApplicationConfiguration;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncAdsReader;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncNativeAdsReader;
import com.valdavio.replicapp.dao.reader.asyncparsers.AsyncNativeGoogleAdsReader;
import com.valdavio.replicapp.dao.reader.nativeAds.NativeAdsItemConverter;
import com.valdavio.replicapp.dao.reader.nativeAds.NativeAdsSectionConverter;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.StringUtils;
import com.taptap.nativeads.listener.NativeAdsItemsListener;
import com.taptap.nativeads.listener.NativeAdsOnInitListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the SDK's init callbacks and the results of the three async readers it starts.
 */
public class AdsDAO extends AbsSingleBase<AdsDAO> implements NativeAdsOnInitListener, AsyncNativeAdsReader.AsyncFeaturedReaderListener, AsyncAdsReader.AsyncAdsReaderListener, AsyncNativeGoogleAdsReader.AsyncNativeAdsReaderListener {

    protected static final String TAG = "AdsDAO";
    private static final String ENABLED_CONDITION = "true";

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static AdsDAO INSTANCE = null;

    /**
     * Copy-on-write, so the inform methods iterate over a snapshot. A listener can add or remove
     * itself during a callback without a ConcurrentModificationException.
     */
    private volatile List<AdsDAONativeAdsListeners> requestListeners;
    /**
     * Set true only by onInitListener. It decides whether requestNativeAd calls the SDK now or
     * stores the key in pendingCall.
     */
    private boolean isNativeAdsInitialized;
    private boolean isAdsInitialized;

    /**
     * Cache of delivered ad lists, keyed by the key given to informToRequestListenersSuccess,
     * which callNativeAds passes as the SDK ad key.
     */
    private HashMap<String, ArrayList<CustomNativeItem>> nativeAdsItems;
    private NativeAdsSettings nativeAdsSettings;
    /**
     * Holds only the most recent section key requested before SDK init. A later request overwrites
     * an earlier one.
     */
    private String pendingCall;
    private NativeAds nativeAds;
    private Ads ads;
    private Properties properties;

    public interface AdsDAONativeAdsListeners {

        void onSuccessRequestAdsDAONativeAds(ArrayList<CustomNativeItem> adsItemList);

        void onFailureRequestAdsDAONativeAds();

        void onFailureNoNetworkAdsDAONativeAds();

    }

    @Override
    public void initialize() {
        // The collections and properties must exist before getProperties loads into them.
        // nativeAdsSettings and ads start as empty defaults that the reader callbacks replace.
        requestListeners = new CopyOnWriteArrayList<AdsDAONativeAdsListeners>();
        nativeAdsItems = new HashMap<String, ArrayList<CustomNativeItem>>();
        properties = new Properties();
        this.getProperties("pbsAds.properties");
        nativeAdsSettings = new NativeAdsSettings();
        ads = new Ads();
    }

    /**
     * If construction throws, INSTANCE stays null: that call returns null and the next call tries
     * again.
     */
    public static AdsDAO getInstance() {
        synchronized (AdsDAO.class) {
            if (INSTANCE == null) {
                try {
                    INSTANCE = new AdsDAO();
                } catch (Exception e) {
                    INSTANCE = null;
                    Log.e(TAG, "AdsDAO.getInstance() @ " + e.getMessage());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Duplicate registrations are ignored. Before initialize has run, the list is null and the
     * registration is dropped.
     */
    public void addAdsDAONativeAdsListeners(AdsDAONativeAdsListeners pAdsDAOListenerReference) {
        if (requestListeners != null && !requestListeners.contains(pAdsDAOListenerReference)) {
            requestListeners.add(pAdsDAOListenerReference);
        }
    }

    public void removeAdsDAONativeAdsListeners(AdsDAONativeAdsListeners pAdsDAOListenerReference) {
        if (requestListeners != null && requestListeners.contains(pAdsDAOListenerReference)) {
            requestListeners.remove(pAdsDAOListenerReference);
        }
    }

    /**
     * Replaces the cached list for the key, then hands the same list instance to every registered
     * listener.
     */
    protected void informToRequestListenersSuccess(String pKey, ArrayList<CustomNativeItem> pResponse) {
        nativeAdsItems.remove(pKey);
        nativeAdsItems.put(pKey, pResponse);
        if (requestListeners != null) {
            Iterator<AdsDAONativeAdsListeners> l = requestListeners.iterator();
            while(l.hasNext()) {
                AdsDAONativeAdsListeners listener = l.next();
                listener.onSuccessRequestAdsDAONativeAds(pResponse);
            }
        }
    }

    protected void informToRequestListenersFailure() {
        Log.d(TAG, "*** informToRequestListenersFailure");
        if (requestListeners != null) {
            Iterator<AdsDAONativeAdsListeners> l = requestListeners.iterator();
            while(l.hasNext()) {
                AdsDAONativeAdsListeners listener = l.next();
                listener.onFailureRequestAdsDAONativeAds();
            }
        }
    }

    protected void informToRequestListenersNoNetwork() {
        if (requestListeners != null) {
            Iterator<AdsDAONativeAdsListeners> l = requestListeners.iterator();
            while(l.hasNext()) {
                AdsDAONativeAdsListeners listener = l.next();
                listener.onFailureNoNetworkAdsDAONativeAds();
            }
        }
    }

    /**
     * Loads the asset into the shared Properties, so repeated loads merge keys and later values
     * win. An IOException is only logged and the current properties are returned. Requires
     * mWeakContext to still hold a context.
     */
    public Properties getProperties(String pFileName) {
        Context context = mWeakContext.get();
        AssetManager assetManager = context.getAssets();
        try {
            InputStream inputStream = assetManager.open(pFileName);
            properties.load(inputStream);
        } catch (IOException e) {
            Log.e("AssetsPropertyReader",e.toString());
        }
        return properties;
    }

    /**
     * Builds a tag by replacing every "@@@" in the property value with adUnitBase plus the country
     * suffix. For example, adUnitBase "A", suffix "_mx" and value "x/@@@" give "x/A_mx". Both
     * adUnitBase and pKey must be present, or concat/replace fail on null.
     */
    public String getAdTag(String pKey){

        String prefix;
        String suffix;

        if( properties != null ){
            prefix = (String) properties.get("adUnitBase");
            suffix = getSuffixForCurrentApplication();
            // "notfound" means no country suffix applies, so the bare base is used.
            if (suffix.equalsIgnoreCase("notfound")){
                suffix = "";
            }
            prefix = prefix.concat(suffix);
            String value = (String) properties.get(pKey);
            value = value.replace("@@@", prefix);
            return value;
        }else{
            return null;
        }
    }

    public Ads getAds(){
        return ads;
    }

    public NativeAds getNativeAds(){

        return nativeAds;
    }

    /**
     * Returns "notfound" when adCountrySuffixesEnabled is not "yes", when the selected application
     * has no country, or when the country matches none of the listed names. Spain maps to an empty
     * suffix.
     */
    private String getSuffixForCurrentApplication(){
        // Ad unit suffixes per country: _ar _pa _cl _co _cr _mx

        String selectedAppCountryLabel = "notfound";
        ApplicationConfiguration current = RemoteConfigDAO.getInstance().getSelectedApplication();

        boolean isAdSuffixesEnabled = false;
        String eventRecordEnabled = (String) properties.get("adCountrySuffixesEnabled");
        if (eventRecordEnabled != null && eventRecordEnabled.equalsIgnoreCase("yes")) {
            isAdSuffixesEnabled = true;
        }
        if (current != null && current.getCountry() != null && !current.getCountry().equalsIgnoreCase("") && isAdSuffixesEnabled) {
            // Both sides have accents removed and are compared ignoring case, so "México" and
            // "mexico" both match "Mexico".
            String currentAppCountry = StringUtils.removeAccents(current.getCountry());

            if(currentAppCountry != null) { // TODO quitar valor duro
                if (currentAppCountry.equalsIgnoreCase(StringUtils.removeAccents("España"))) {
                    selectedAppCountryLabel = "";
                } else if (currentAppCountry.equalsIgnoreCase(StringUtils.removeAccents("Argentina"))) {
                    selectedAppCountryLabel = "_ar";
                } else if (currentAppCountry.equalsIgnoreCase(StringUtils.removeAccents("Chile"))) {
                    selectedAppCountryLabel = "_cl";
                } else if (currentAppCountry.equalsIgnoreCase(StringUtils.removeAccents("Colombia"))) {
                    selectedAppCountryLabel = "_co";
                } else if (currentAppCountry.equalsIgnoreCase(StringUtils.removeAccents("Costa Rica"))) {
                    selectedAppCountryLabel = "_cr";
                } else if (currentAppCountry.equalsIgnoreCase(StringUtils.removeAccents("Mexico"))) {
                    selectedAppCountryLabel = "_mx";
                } else if (currentAppCountry.equalsIgnoreCase(StringUtils.removeAccents("Panama"))) {
                    selectedAppCountryLabel = "_pa";
                } else {
                    selectedAppCountryLabel = "notfound";
                }
            }
        }
        return selectedAppCountryLabel;
    }

    /**
     * When offline or without nativeAdsUrl, native ads are disabled at once and no reader starts.
     * Otherwise the outcome arrives through this object's reader callbacks.
     */
    public void requestNativeAds(){

        String url = getNativeAdsUrl();
        if (!Reachability.isOnline(mWeakContext.get()) || url == null || url.equalsIgnoreCase("")) {
            nativeAdsSettings.setNativeAdsEnabled(false);
        } else {
            AsyncNativeAdsReader reader = new AsyncNativeAdsReader(this, mWeakContext.get());
            reader.execute(url);
        }
    }

    /**
     * Disables the native-ads flag in nativeAdsSettings on the offline/no-URL path, even though
     * this requests the Ads list.
     */
    public void requestAds(){
        String url = getAdsUrl();
        if (!Reachability.isOnline(mWeakContext.get()) || url == null || url.equalsIgnoreCase("")) {
            nativeAdsSettings.setNativeAdsEnabled(false);
        } else {
            AsyncAdsReader reader = new AsyncAdsReader(this, mWeakContext.get());
            reader.execute(url);
        }
    }

    /**
     * Reads the same adsUrl as requestAds but parses it with the native Google ads reader.
     */
    public void requestNativeGoogleAds(){

        String url = getAdsUrl();
        if (!Reachability.isOnline(mWeakContext.get()) || url == null || url.equalsIgnoreCase("")) {
            nativeAdsSettings.setNativeAdsEnabled(false);
        } else {
            AsyncNativeGoogleAdsReader reader = new AsyncNativeGoogleAdsReader(this, mWeakContext.get());
            reader.execute(url);
        }
    }

    /**
     * Acts only when both lists are loaded and both have section "6". Each native position equal
     * to any position in the other list is bumped by one. For example, ads ["3","5"] and native
     * ["3","4"] leave native ["4","4"]. The other list is then de-duplicated by
     * swapOwnArrayListPositions. Positions are numeric strings, and a non-numeric entry makes
     * parseInt throw.
     */
    public void swapNativeAdsPositions(){

        if (ads != null && nativeAds != null) {
            if (ads.getSections() != null && nativeAds.getSections() != null && ads.getSections().containsKey("6") && nativeAds.getSections().containsKey("6")) {

                AdsSectionItem sectionItemThief = ads.getSections().get("6");
                AdsSectionItem sectionItemNative = nativeAds.getSections().get("6");
                int nativeArraySize = sectionItemNative.getPositions().size();
                int itemThiefArraySize = sectionItemThief.getPositions().size();
                Log.d("//////", "////////)");

                for (int i = 0; i < nativeArraySize; i++) {

                    String item = sectionItemNative.getPositions().get(i);

                    for (int j = 0; j < itemThiefArraySize; j++) {

                        // item keeps the original value, so several matches still set the entry to
                        // item+1 only once in effect.
                        if (item.equals(sectionItemThief.getPositions().get(j))) {
                            int item2add = Integer.parseInt(item) + 1;
                            sectionItemNative.getPositions().set(i, String.valueOf(item2add));
                        }
                    }
                }
                swapOwnArrayListPositions((sectionItemThief.getPositions()));
                Log.d("x", "z");
            }
        }
    }

    /**
     * In one left-to-right pass, an entry equal to its predecessor is bumped by one, and bumps can
     * cascade. For example, ["2","2","3"] becomes ["2","3","3"] and then ["2","3","4"]. Only
     * adjacent entries are compared, and lists with fewer than two entries are unchanged.
     */
    public void swapOwnArrayListPositions(ArrayList<String> pArrayList) {

        for (int i = 0; i < pArrayList.size() - 1; i++) {
            String itemIni = pArrayList.get(i);
            String itemEnd = pArrayList.get(i + 1);
            if (itemIni.equals(itemEnd)) {
                int posToAdd = Integer.parseInt(pArrayList.get(i + 1)) + 1;
                pArrayList.set(i + 1, String.valueOf(posToAdd));
            }
        }

    }

    public boolean isNativeAdsEnabled() {
        return nativeAdsSettings.isNativeAdsEnabled();
    }

    public String getNativeAdsApiKey() {
        return readFromPropertyFile("nativeAdsApiKey");
    }

    public String getNativeAdsUrl() {
        return readFromPropertyFile("nativeAdsUrl");
    }

    public String getAdsUrl() {
        return readFromPropertyFile("adsUrl");
    }

    /**
     * Returns the SDK ad key configured for the section, or null when the section is unknown.
     */
    public String getNativeAdsSection(String pSectionId) {
        String key = null;
        if (nativeAdsSettings.getSections() != null && nativeAdsSettings.getSections().containsKey(pSectionId)) {
            NativeAdsSectionItem item = nativeAdsSettings.getSections().get(pSectionId);
            key = item.getAdKey();
        }
        return key;
    }

    /**
     * Falls back to position 2 when the section is not configured.
     */
    public int getNativeAdsSectionPosition(String pSectionId) {
        int position = 2;
        if (nativeAdsSettings.getSections() != null && nativeAdsSettings.getSections().containsKey(pSectionId)) {
            NativeAdsSectionItem item = nativeAdsSettings.getSections().get(pSectionId);
            position = item.getPosition();
        }
        return position;
    }

    /**
     * Returns null when properties are absent or lack the key, and logs each value read.
     */
    private String readFromPropertyFile(String pKey) {
        String key = null;
        if (properties != null) {
            if (properties.containsKey(pKey)) {
                key = (String) properties.get(pKey);
                Log.d(TAG, "Reading " + pKey + ": " + key);
            }
        }
        return key;
    }

    /**
     * Offline, it notifies every listener of no network. Online, it clears the cached entry for
     * pKey, then either calls the SDK when native ads are globally enabled and the section is
     * configured and enabled, reports failure otherwise, or stores pKey as pending before SDK
     * init.
     */
    public void requestNativeAd(final String pKey) {
        if (Reachability.isOnline(mWeakContext.get())) {
            nativeAdsItems.remove(pKey);
            if (isNativeAdsInitialized) {
                if (nativeAdsSettings.isNativeAdsEnabled() && nativeAdsSettings.getSections().containsKey(pKey)
                        && nativeAdsSettings.getSections().get(pKey).isEnabled()) {
                    callNativeAds(pKey);
                } else {
                    informToRequestListenersFailure();
                }
            } else {
                pendingCall = pKey;
            }
        } else {
            informToRequestListenersNoNetwork();
        }
    }

    /**
     * Applies the same checks as requestNativeAd for a request held back until SDK init.
     */
    private void pendingCallNativeAds(String pKey) {
        if (nativeAdsSettings.isNativeAdsEnabled() && nativeAdsSettings.getSections().containsKey(pKey)
                && nativeAdsSettings.getSections().get(pKey).isEnabled()) {
            callNativeAds(pKey);
        } else {
            informToRequestListenersFailure();
        }
    }

    /**
     * Results are cached under the SDK ad key, not the section id. A non-empty reply notifies
     * success, while an empty reply or an error notifies failure. A null reply notifies nobody.
     * The cast requires the SDK to hand back an ArrayList, or it throws ClassCastException.
     */
    private void callNativeAds(final String pKey) {
        final String adKey = nativeAdsSettings.getSections().get(pKey).getAdKey();
        Log.d(TAG, "*** Calling NativeAds:" + adKey);

        com.taptap.nativeads.NativeAds.getNativeItems(adKey, new NativeAdsItemsListener() {
            @Override
            public void onItemsReceivedListener(List<?> response) {
                if (response != null) {
                    Log.d(TAG, "*** requestNativeAd: " + response.size());
                    if (response.size() > 0) {
                        informToRequestListenersSuccess(adKey, (ArrayList<CustomNativeItem>) response);
                    } else {
                        informToRequestListenersFailure();
                    }
                }
            }
            @Override
            public void onItemsReceivedErrorListener(List<?> response, String errorStr) {
                informToRequestListenersFailure();
            }
        });
    }

    /**
     * Expects the SDK ad key. Returns null when nothing is cached.
     */
    public ArrayList<CustomNativeItem> getCachedNativeAdsItems(String pKey) {
        return nativeAdsItems.get(pKey);
    }

    @Override
    public void onInitListener(List<?> list) {
        // Marks the SDK ready, then replays the single pending request and clears it.
        isNativeAdsInitialized = true;
        if (pendingCall != null) {
            pendingCallNativeAds(pendingCall);
            pendingCall = null;
        }
    }

    @Override
    public void onInitWithError(String response) {
        // A failed init disables native ads, so later requests report failure once the SDK is
        // marked initialized.
        isNativeAdsInitialized = false;
        nativeAdsSettings.setNativeAdsEnabled(false);
    }

    @Override
    public void onSuccessfulExecuteNativeAdReader(NativeAdsSettings response) {
        // The settings are replaced wholesale. They stay enabled only if the properties hold
        // nativeAdsApiKey, and only then is the SDK initialized with the converters and this
        // object as init listener.
        nativeAdsSettings = response;
        if (nativeAdsSettings.isNativeAdsEnabled()) {
            String key = getNativeAdsApiKey();
            if (key != null) {
                nativeAdsSettings.setApiKey(key);
            } else {
                nativeAdsSettings.setNativeAdsEnabled(false);
            }
        }

        if (nativeAdsSettings.isNativeAdsEnabled()) {
            com.taptap.nativeads.NativeAds.setLogLevelHigh();
            com.taptap.nativeads.NativeAds.init(mWeakContext.get(), nativeAdsSettings.getApiKey(), new NativeAdsSectionConverter(), new NativeAdsItemConverter(), this);
        }
    }

    @Override
    public void onSuccessfulExecuteNativeAdReader(NativeAds response) {

        // Whichever of the two lists arrives second triggers the position reconciliation.
        nativeAds = response;
        swapNativeAdsPositions();
    }

    @Override
    public void onFailureExecuteNativeAdReader() {
        isNativeAdsInitialized = false;
        nativeAdsSettings.setNativeAdsEnabled(false);
    }

    @Override
    public void onSuccessfulExecuteAdReader(Ads pResponse) {
        // cargar los ads
        ads = pResponse;
        swapNativeAdsPositions();
    }

    @Override
    public void onFailureExecuteAdReader() {
        // Disables the flag on the current ads object, which is either the empty default or the
        // last loaded list.
        isAdsInitialized = false;
        ads.setNativeAdsEnabled(false);
    }
}
