/*
 * Shows a special section inside HomePageActivity, either as a grid of special tiles or as one
 * special's content in a WebView. On a fresh start it reads the special or its URL from the
 * arguments, falling back to the station item's URL, and registers itself with SpecialsDAO. It
 * then builds the title and WebView, and configureSpecial chooses a path: index mode requests a
 * list whose callback lays out tiles, a given special is rendered at once, and otherwise the
 * detail is requested and rendered on its callback. A loaded special is routed by type: Editorial
 * HTML goes into the WebView, WebApps loads its link, and MarketPlace opens an ACTION_VIEW intent.
 * A nested WebChromeClient swaps the WebView for a full-screen landscape container, and the
 * lifecycle methods reload content on resume and tear the WebView down on stop and destroy.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.share.ShareItem;
import com.valdavio.replicapp.dao.model.special.Special;
import com.valdavio.replicapp.dao.model.special.SpecialListItem;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.SpecialsDAO;
import com.valdavio.replicapp.utils.CrashlyticsUtils;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.SocialNetworkUtils;
import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;
import com.valdavio.replicapp.utils.webview.CustomWebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class SpecialSectionFragment extends GeneralFragment implements
        SpecialsDAO.RequestSpecialDetailListener, SpecialsDAO.RequestSpecialsListListener {

    /**
     * The special being shown, set from the arguments or by onSuccessRequestSpecialDetail and null
     * until one arrives. Its type decides how loadSpecialDetail renders it and whether a resume
     * reloads it.
     */
    private Special special;
    /**
     * Tiles for index mode; the list callback replaces it wholesale before the grid is rebuilt.
     */
    private ArrayList<SpecialListItem> specialsList;
    /**
     * True only when the station item's element type is "Index", ignoring case; it makes
     * configureSpecial request a list instead of a detail.
     */
    private boolean isIndex = false;
    /**
     * Set by every pause and cleared by the next resume, which uses it to decide on a reload.
     */
    private boolean backFromBackground = false;

    /**
     * Address for the list request or the detail request, taken from the arguments or from the
     * station item.
     */
    private String specialUrl;

    // for webView
    private WebView webView;
    /**
     * Kept as a field so onDestroy can drop the reference.
     */
    private CustomWebViewClient mWebViewClient;
    /**
     * hideCustomView goes through this client to leave full screen.
     */
    private CustomWebChromeClient mWebChromeClient;
    /**
     * Hosts the full-screen view during playback and is hidden otherwise.
     */
    private FrameLayout customViewContainer;
    /**
     * Non-null exactly while a full-screen view is shown; inCustomView and both chrome client
     * callbacks read it.
     */
    private View mCustomView;
    /**
     * Received from the WebView together with the full-screen view and called when that view is
     * hidden, so the page can restore its own state.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * The inflated layout is kept in generalView, and every later findViewById goes through it, so
     * all setup in onActivityCreated depends on this running first.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.fragment_special_section,
                container, false);
        return generalView;
    }

    /**
     * Setup runs only on a fresh start, when there is no saved state; the fragment is retained, so
     * its fields persist across recreation. getArguments() is dereferenced directly, so arguments
     * must be set before this runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null) {
            special = (Special) getArguments().getSerializable("special");
            specialUrl = getArguments().getString("specialUrl");
            // With no explicit URL the station item's URL is used; if both are missing, the later
            // request receives null.
            if (specialUrl == null && this.stationItem !=null){
                specialUrl = this.stationItem.getUrl();
            }



            // Each check guards the next, so a missing station item or element type leaves isIndex
            // false.
            if (this.stationItem != null && this.stationItem.getElementType() != null && this.stationItem.getElementType().equalsIgnoreCase("Index")) {
                isIndex = true;
            }

            // Listeners are registered before configureSpecial can start a request, so no DAO
            // callback is missed.
            configureListeners();

            // configureView must come before configureSpecial because it creates the list and the
            // WebView that the loaders use.
            configureView();

            configureSpecial();

            // The action bar setup casts getActivity() to HomePageActivity, so this fragment only
            // works hosted by that activity.
            configureActionBarButtons();

            configureActionBar();

            if (special != null) {
                Activity parentActivity = getActivity();
            }
        }

        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (backFromBackground) {
            backFromBackground = false;

            // Case by case: index mode always reloads; with special still null the detail is
            // requested again; otherwise every type except MarketPlace is rendered again.
            if (isIndex || special == null || !"MarketPlace".equalsIgnoreCase(special.getType())) {
                configureSpecial();
            }
        }
        HomePageActivity parentActivity =((HomePageActivity) getActivity());
        if (parentActivity != null) {
            // showAds is only reset here, and only while an activity is attached.
            if(showAds) {
                showAds = false;
            }

        }
    }

    /**
     * Leaving full screen here restores the WebView, portrait orientation and the header before
     * the fragment goes out of view.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (inCustomView()) {
            hideCustomView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Every pause sets this flag, so each resume reloads the content through configureSpecial,
        // except for a MarketPlace special, which would open the external app again.
        backFromBackground = true;
    }

    /**
     * Ends full screen, steps the WebView back one page if it can, pauses it and stops loading,
     * then drops the WebView and client references. Every exception is caught and printed, so a
     * failure partway skips the remaining steps, including the nulling.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            if (inCustomView()) {
                hideCustomView();
            }
            // hideCustomView clears mCustomView through onHideCustomView, so after the step above
            // this branch runs whenever full screen was active.
            if (mCustomView == null){
                if (webView!= null && webView.canGoBack()){
                    webView.goBack();
                }
            }

            if (webView != null) {
                // WebView.onPause is looked up by name and invoked with no arguments; lookup or
                // invocation failures land in the catch blocks below.
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webView, (Object[]) null);
                webView.stopLoading();
            }
            mWebChromeClient = null;
            mWebViewClient = null;
            customViewCallback = null;
            webView = null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * @return true if is showing a custom view false otherwise
     */
    public boolean inCustomView() {
        return (mCustomView != null);
    }

    /**
     * Delegates to the chrome client, which restores the page view. It needs configureView to have
     * created mWebChromeClient, and it must be called before onDestroy nulls it.
     */
    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    /**
     * Counterpart of configureListeners; it unregisters both DAO callbacks so later responses no
     * longer reach this fragment.
     */
    public void removeListeners() {
        SpecialsDAO.getInstance().removeRequestSpecialDetailListener(this);
        SpecialsDAO.getInstance().removeRequestSpecialsListListener(this);
    }

    private void configureListeners() {
        SpecialsDAO.getInstance().addRequestSpecialDetailListener(this);
        SpecialsDAO.getInstance().addRequestSpecialsListListener(this);
    }

    /**
     * Sets the title, starts an empty tile list and configures the WebView with JavaScript, DOM
     * storage, app cache, form saving, plugins and a wide viewport in overview mode.
     */
    private void configureView() {

        configureSectionTitle();

        specialsList = new ArrayList<SpecialListItem>();

        // for webView
        customViewContainer = (FrameLayout) generalView
                .findViewById(R.id.customViewContainer);
        webView = (WebView) generalView.findViewById(R.id.webView);
        mWebChromeClient = new CustomWebChromeClient();
        webView.setWebChromeClient(mWebChromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // The anonymous client hides the loading view when a page finishes loading. It reports
        // load errors for the current special's link through CrashlyticsUtils.
        mWebViewClient = new CustomWebViewClient(mContext) {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoadingView();
            }

            @Override
            public void onReceivedError(WebView webview, WebResourceRequest request, WebResourceError error) {
                // A load error can arrive before any special is set, so the report is skipped in
                // that case.
                if(special!=null){
                    CrashlyticsUtils.reportScreenError(mContext,special.getLink(),"especial_portada");
                }
            }
        };
        webView.setWebViewClient(mWebViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

    }

    /**
     * The value is passed unchanged to the activity's configureSectionButtons, which decides what
     * it selects.
     */
    public void configureActionBarButtons() {
        int topSectionButtons = 13;
        ((HomePageActivity) getActivity())
                .configureSectionButtons(topSectionButtons);
    }

    /**
     * The share button belongs to the activity's layout, and setOnClickListener replaces any
     * listener already attached to it.
     */
    private void configureActionBar() {
        ((HomePageActivity) getActivity()).findViewById(
                R.id.rightMenuButtonShare).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("shareButton pressed");
                        shareContent();
                    }
                });
    }

    /**
     * Three-way choice: index mode requests the list at specialUrl, a known special is rendered
     * without any request, and otherwise the detail at specialUrl is requested and rendered in
     * onSuccessRequestSpecialDetail.
     */
    private void configureSpecial() {
        if (isIndex) {
            requestSpecialsList(specialUrl);
        } else if (special != null) {
            loadSpecialDetail();
        } else {
            requestSpecialDetail(specialUrl);
        }
    }

    public void configureSectionTitle() {
        TextView sectionTitleView = (TextView) generalView
                .findViewById(R.id.sectionTitle);
        // stationItem is dereferenced without a check, so this needs a station item set on the
        // fragment.
        sectionTitleView.setText(stationItem.getTitle());
        FontUtils.setCustomfont(mContext, sectionTitleView, "RobotoLight");
    }

    /**
     * Dispatches on the special's type, ignoring case. Any other type takes no branch, so nothing
     * is loaded.
     */
    private void loadSpecialDetail() {
        if (special.getType().equalsIgnoreCase("Editorial")) {
            loadSpecialNews();
        } else if (special.getType().equalsIgnoreCase("WebApps")) {
            loadWebView();
            Activity parentActivity = getActivity();
        } else if (special.getType().equalsIgnoreCase("MarketPlace")) {
            // MarketPlace opens the Android-specific link rather than getLink.
            openSpecialMarketPlace(special.getLinkAndroid());
        }
    }

    /**
     * Call to track statics of detail item
     */
    private void callToOmniture(Activity parentActivity, String OmnitureStationName){
        // Statistics are sent only when an activity is passed; the station name is forwarded and
        // the user type is fixed to "anonimo".
        if(parentActivity != null){
            OmnitureDAO.sendStaticsWithScreen(OmnitureDAO.getProperty("omniture_specials"), null, null, OmnitureDAO.getOmnitureType()
                    , OmnitureStationName, null, "anonimo");
        }
    }


    /**
     * The loading view stays up until onPageFinished in the WebView client hides it.
     */
    private void loadWebView() {
        if (special != null) {
            showLoadingView();
            webView.loadUrl(special.getLink());
        }
    }

    /**
     * Show the logo header
     */
    public void showHeaderView() {
        ((HomePageActivity) getActivity()).showActionBar();

        LinearLayout headerView = (LinearLayout) generalView
                .findViewById(R.id.headerView);
        // The header may be missing from the layout, so its visibility is only changed when it is
        // found.
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide the logo header
     */
    public void hideHeaderView() {
        ((HomePageActivity) getActivity()).hideActionBar();

        LinearLayout headerView = (LinearLayout) generalView
                .findViewById(R.id.headerView);
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }

    private void loadSpecialNews() {
        // The link serves as the base URL, so relative references in the HTML resolve against it.
        // The loading view is hidden right after the call rather than when rendering finishes.
        webView.loadDataWithBaseURL(special.getLink(), special.getHtmlText(), "text/html", "UTF-8", null);
        hideLoadingView();
    }

    /**
     * Hides the single-special area and rebuilds the tile container from specialsList, sizing
     * tiles from the scroll view's current size. One item fills the area, two stack at half
     * height, three put one full-width tile over two half-width ones, and four or more form rows
     * of two. Example with a 720x1000 scroll view and three items: the top tile is 500 high, and
     * the two bottom tiles are 360x500 each.
     */
    private void configureSpecialListView() {
        View specialWebView = generalView.findViewById(R.id.specialWebView);
        specialWebView.setVisibility(View.GONE);

        int specialCount = specialsList.size();
        ScrollView scrollView = (ScrollView) generalView
                .findViewById(R.id.specialsScrollView);
        int scrollViewHeight = scrollView.getHeight();
        int featuredViewMargin = 10;
        int featuredViewShortMargin = 5;

        LinearLayout specialsContainer = (LinearLayout) generalView
                .findViewById(R.id.specialsContainer);
        specialsContainer.removeAllViews();

        // With no items the container stays empty after removeAllViews.
        if (specialCount == 0) {

        } else if (specialCount == 1) {
            SpecialListItem specialListItem = specialsList.get(0);
            RelativeLayout relLayout = configureSpecialItemView(specialListItem);
            relLayout
                    .setPadding(featuredViewMargin, featuredViewMargin, featuredViewMargin, featuredViewMargin);
            specialsContainer.addView(relLayout);
        } else if (specialCount == 2) {
            SpecialListItem specialListItem = specialsList.get(0);

            // Calculate the special height
            int specialViewHeight = scrollViewHeight / 2;
            RelativeLayout.LayoutParams specialLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, specialViewHeight);
            RelativeLayout specialLayout = configureSpecialItemView(
                    specialListItem, specialLayoutParams);
            // The seam gets a short padding of 5 on each side, so the two tiles stand 5 + 5 = 10
            // apart, matching the outer padding of 10.
            specialLayout.setPadding(featuredViewMargin, featuredViewMargin,
                    featuredViewMargin, featuredViewShortMargin);
            specialsContainer.addView(specialLayout);

            specialListItem = specialsList.get(1);

            specialLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    specialViewHeight);
            specialLayout = configureSpecialItemView(specialListItem,
                    specialLayoutParams);
            specialLayout.setPadding(featuredViewMargin,
                    featuredViewShortMargin, featuredViewMargin,
                    featuredViewMargin);
            specialsContainer.addView(specialLayout);

        } else if (specialCount == 3) {
            int specialViewWidth = scrollView.getWidth() / 2;
            int specialViewHeight = scrollViewHeight / 2;

            RelativeLayout firstRowLayout = new RelativeLayout(mContext);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, specialViewHeight);
            linearLayoutParams.setMargins(0, 0, 0, 0);
            firstRowLayout.setLayoutParams(linearLayoutParams);

            SpecialListItem specialListItem = specialsList.get(0);
            RelativeLayout.LayoutParams specialLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, specialViewHeight);
            RelativeLayout specialLayout = configureSpecialItemView(
                    specialListItem, specialLayoutParams);
            specialLayout.setPadding(featuredViewMargin, featuredViewMargin,
                    featuredViewMargin, featuredViewShortMargin);
            firstRowLayout.addView(specialLayout);

            LinearLayout secondRowLayout = new LinearLayout(mContext);
            linearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, specialViewHeight);
            linearLayoutParams.setMargins(0, 0, 0, 0);
            secondRowLayout.setLayoutParams(linearLayoutParams);
            secondRowLayout.setOrientation(LinearLayout.HORIZONTAL);

            specialListItem = specialsList.get(1);
            specialLayoutParams = new RelativeLayout.LayoutParams(specialViewWidth,
                    specialViewHeight);
            specialLayout = configureSpecialItemView(specialListItem,
                    specialLayoutParams);
            // In the bottom row, the left tile has a short right edge and the right tile a short
            // left edge, so the gap between them is also 10.
            specialLayout.setPadding(featuredViewMargin,
                    featuredViewShortMargin, featuredViewShortMargin,
                    featuredViewMargin);
            secondRowLayout.addView(specialLayout);

            specialListItem = specialsList.get(2);
            specialLayoutParams = new RelativeLayout.LayoutParams(specialViewWidth,
                    specialViewHeight);
            specialLayout = configureSpecialItemView(specialListItem,
                    specialLayoutParams);
            specialLayout.setPadding(featuredViewShortMargin,
                    featuredViewShortMargin, featuredViewMargin,
                    featuredViewMargin);
            secondRowLayout.addView(specialLayout);

            specialsContainer.addView(firstRowLayout);
            specialsContainer.addView(secondRowLayout);

        } else {
            int specialViewWidth = scrollView.getWidth() / 2;
            int specialViewHeight = scrollViewHeight / 2;

            LinearLayout specialLinearLayout = new LinearLayout(mContext);
            SpecialListItem specialListItem;
            RelativeLayout specialLayout;
            LinearLayout.LayoutParams linearLayoutParams;
            for (int i = 0; i < specialCount; i++) {

                // Each even index starts a new horizontal row, which is added to the container at
                // once, and the next odd index fills its right half. With five items the rows are
                // [0,1], [2,3] and [4], and the last row holds a single left tile.
                if (i % 2 == 0) {
                    specialLinearLayout = new LinearLayout(mContext);

                    linearLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, specialViewHeight);
                    linearLayoutParams.setMargins(0, 0, 0, 0);
                    specialLinearLayout.setLayoutParams(linearLayoutParams);
                    specialLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    specialsContainer.addView(specialLinearLayout);
                }

                specialListItem = specialsList.get(i);
                RelativeLayout.LayoutParams specialLayoutParams = new RelativeLayout.LayoutParams(
                        specialViewWidth, specialViewHeight);

                // Padding trace: even tiles get left 10 and right 5, and odd tiles get left 5 and
                // right 10. Tiles after the first row get top 0, since the bottom 10 of the row
                // above already separates them. Example i=3: left 5, top 0, right 10, bottom 10.
                int top = featuredViewMargin;
                int bottom = featuredViewMargin;
                int left = featuredViewMargin;
                int right = featuredViewShortMargin;
                if (i % 2 != 0) {
                    left = featuredViewShortMargin;
                    right = featuredViewMargin;
                }
                if (i > 1) {
                    top = 0;
                }
                specialLayout = configureSpecialItemView(specialListItem,
                        specialLayoutParams);
                specialLayout.setPadding(left, top, right, bottom);
                specialLinearLayout.addView(specialLayout);

            }
        }
    }

    /**
     * Overload used for the single-tile case; the tile fills its parent in both directions.
     */
    private RelativeLayout configureSpecialItemView(
            SpecialListItem specialListItem) {
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        return configureSpecialItemView(specialListItem, relativeLayoutParams);
    }

    /**
     * Builds one tile: a center-cropped image loaded through ImageDAO with a mask and a loading
     * placeholder, overlaid at the bottom by a black strip with the white bold title. A click on
     * the tile opens the item.
     */
    private RelativeLayout configureSpecialItemView(
            SpecialListItem specialListItem, RelativeLayout.LayoutParams relativeLayoutParams) {

        // Relative layout principal que contiene todo
        RelativeLayout specialRelLay = new RelativeLayout(mContext);
        specialRelLay.setLayoutParams(relativeLayoutParams);

        // Image view que contiene imagen y mask
        RecyclingImageView imageView = new RecyclingImageView(mContext);
        String urlImage = specialListItem.getUrlPicture();
        ImageDAO.getInstance().loadImageWithMask(urlImage, imageView, R.drawable.imagen_noticia_audio_mask,
                R.drawable.loading_fotos01);
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(imageViewParams);
        specialRelLay.addView(imageView);

        // RelativeLayout que contiene titulo y fondo negro
        RelativeLayout textRelativeLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams textRelativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                textRelativeLayout.getId());
        textRelativeLayout.setLayoutParams(textRelativeLayoutParams);
        textRelativeLayout.setBackgroundColor(Color.BLACK);

        // TextView con titulo Especial
        TextView specialItemTitle = new TextView(mContext);
        specialItemTitle.setText(specialListItem.getTitle());
        specialItemTitle.setTextColor(Color.WHITE);
        specialItemTitle.setTextSize(14);
        FontUtils.setCustomfont(mContext, specialItemTitle, "RobotoBold");
        RelativeLayout.LayoutParams featuredItemTitleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        featuredItemTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        featuredItemTitleParams.setMargins(5, 0, 0, 5);
        specialItemTitle.setLayoutParams(featuredItemTitleParams);
        textRelativeLayout.addView(specialItemTitle);

        specialRelLay.addView(textRelativeLayout);

        specialRelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                HomePageActivity parentActivity = (HomePageActivity) getActivity();
                // Rapid taps are filtered: when the activity reports that a click is not yet
                // available the tap is dropped, otherwise the time is recorded. With no activity
                // attached the click still goes through.
                if (parentActivity != null && parentActivity instanceof HomePageActivity) {
                    if (!parentActivity.clickIsAvailable()) {
                        return;
                    }
                    parentActivity.updateLastClickTime();
                }
                specialButtonPressed(specialListItem);
            }
        });
        return specialRelLay;
    }

    /**
     * Shows the loading view, and the DAO answers through the success or failure method below;
     * that needs configureListeners to have registered this fragment.
     */
    public void requestSpecialDetail(String specialUrl) {
        showLoadingView();

        SpecialsDAO.getInstance().requestSpecialDetail(specialUrl);
    }

    @Override
    public void onSuccessRequestSpecialDetail(Special special) {
        // Storing the special lets a later resume render it again without a new request.
        this.special = special;

        loadSpecialDetail();
    }

    @Override
    public void onFailureRequestSpecialDetail() {
        // The error view is shown first, then the loading view over it is removed.
        showErrorView(R.drawable.error02, R.string.error_unknown);
        hideLoadingView();
    }

    @Override
    public void onFailureNoNetworkNews() {

    }

    public void requestSpecialsList(String specialsListUrl) {
        showLoadingView();

        SpecialsDAO.getInstance().requestSpecialsList(specialsListUrl);
    }

    @Override
    public void onSuccessRequestSpecialsList(ArrayList<SpecialListItem> specials) {
        // The new list replaces the old one, and the grid is rebuilt from it.
        this.specialsList = specials;
        configureSpecialListView();
        hideLoadingView();
    }

    @Override
    public void onFailureRequestSpecialsList() {
        showErrorView(R.drawable.error02, R.string.error_unknown);
        hideLoadingView();
    }

    private void specialButtonPressed(SpecialListItem specialListItem) {
        // MarketPlace tiles open their XML URL externally; every other type pushes a detail
        // fragment.
        if (specialListItem.getSpecialType().equalsIgnoreCase("MarketPlace")) {
            openSpecialMarketPlace(specialListItem);
        } else {
            openSpecialDetailScreen(specialListItem);
        }
    }

    /**
     * The detail fragment is added on top and this fragment is hidden rather than replaced, so the
     * grid's views stay in place. The back stack entry lets back remove the detail and show the
     * grid again. commitAllowingStateLoss lets the commit proceed even after state has been saved,
     * though the transaction can then be lost on restore.
     */
    private void openSpecialDetailScreen(SpecialListItem specialListItem) {
        FragmentManager fragmentManager = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        Fragment fragment = new SpecialDetailFragment();

        Bundle args = new Bundle();

        String specialUrl = specialListItem.getUrlXml();
        args.putSerializable("specialUrl", specialUrl);
        args.putString("special_screen_title", specialListItem.getTitle());

        fragment.setArguments(args);

        fragmentTransaction
                .setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out,
                        R.anim.push_left_in, R.anim.push_right_out);

        fragmentTransaction.add(R.id.section_fragment, fragment,
                "SPECIAL_SECTION");
        fragmentTransaction.hide(this);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();

        ((HomePageActivity) getActivity())
                .setCurrentDetailFragmentTag("SPECIAL_SECTION");
    }

    private void openSpecialMarketPlace(SpecialListItem specialListItem) {
        openSpecialMarketPlace(specialListItem.getUrlXml());
    }

    /**
     * The URL is opened with ACTION_VIEW; if no installed app handles it, startActivity throws
     * ActivityNotFoundException.
     */
    private void openSpecialMarketPlace(String specialUrl) {
        Uri uri = Uri.parse(specialUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Acts only when a special is loaded. The localized share text is formatted with the link and
     * used as both subject and message, shared through SocialNetworkUtils, and then the share is
     * logged with OmnitureDAO.
     */
    public void shareContent() {
        if (special != null) {
            String urlToShare = special.getLink();
            String textToShare = mContext.getResources().getString(R.string.generic_watching_content_share);
            String subjectToShare = String.format(textToShare, urlToShare);

            ShareItem shareItem = new ShareItem(mContext, subjectToShare, subjectToShare, urlToShare, null);
            SocialNetworkUtils.shareContent(getActivity(), shareItem);

            OmnitureDAO.sendShareRRSS(shareItem.getMessage(), null, "anonimo");
        }
    }

    /**
     * Handles full-screen playback: the page's custom view moves into customViewContainer while
     * the WebView and header are hidden and landscape is forced. onHideCustomView reverses each of
     * those steps.
     */
    class CustomWebChromeClient extends WebChromeClient {

        private View mVideoProgressView;
        private Bitmap mDefaultVideoPoster;

        // Full screen playback: both onShowCustomView variants lead to the same handling.
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            hideHeaderView();
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
            // Landscape is requested here, and onHideCustomView sets portrait again.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }

        @Override
        public View getVideoLoadingProgressView() {

            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            // Portrait is set before the null check, so the orientation is forced to portrait even
            // when no custom view is shown. The later steps restore the page, tell the WebView
            // through its callback, clear mCustomView and show the header again.
            super.onHideCustomView();

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (mCustomView == null) {
                return;
            }
            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);

            mCustomView.setVisibility(View.GONE);

            // Hide the custom view.
            customViewCallback.onCustomViewHidden();
            mCustomView = null;
            showHeaderView();
        }


    }

}
