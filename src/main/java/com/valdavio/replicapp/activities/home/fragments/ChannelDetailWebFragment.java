/*
 * Shows a web page, whose address comes from the fragment's "url" argument, in a WebView inside
 * HomePageActivity, and lets page video play full screen. On first creation only,
 * onActivityCreated sets up the action bar buttons and the share button, builds the WebView with
 * its two clients, and starts the load with the loading view shown until the page finishes. The
 * inner chrome client swaps the WebView for a container that holds the video view, hides the
 * action bar and forces landscape; hiding undoes each step and sets portrait. mCustomView is the
 * shared full-screen flag, and onStop and onDestroy leave full screen before teardown.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.share.ShareItem;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.utils.SocialNetworkUtils;
import com.valdavio.replicapp.utils.webview.CustomWebViewClient;

import java.lang.reflect.InvocationTargetException;

public class ChannelDetailWebFragment extends GeneralFragment {

    private WebView webView;
    /**
     * Callback handed over with the full-screen view; it must be told onCustomViewHidden once that
     * view is removed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * The view shown full screen, or null when none is shown; inCustomView and the chrome client
     * both read it as the full-screen flag.
     */
    private View mCustomView;
    private FrameLayout customViewContainer;
    private CustomWebChromeClient mWebChromeClient;
    private CustomWebViewClient mWebViewClient;
    /**
     * Address taken from the arguments; the share button shares this value, not any page the user
     * navigates to later.
     */
    private String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        generalView = inflater.inflate(R.layout.fragment_detail_web_channel_free, container, false);
        return generalView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Setup and loading run only when there is no saved state, so on a restore webView and the
        // clients stay null, and onDestroy checks webView for null.
        if (savedInstanceState == null) {

            // getString gives null when "url" is missing, and loadWebView then loads nothing.
            url = getArguments().getString("url");

            configureActionBarButtons();

            configureActionBar();

            configureListeners();

            // configureView must run before loadWebView because it creates webView and the
            // clients.
            configureView();

            loadWebView(url);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        HomePageActivity parentActivity = (HomePageActivity) getActivity();

        if (parentActivity != null) {

            // On every resume, launches the ad server with the tag stored under
            // "adNoticiasDetalle", passing false where ChannelsSectionFragment passes true.
            String adTag = AdsDAO.getInstance().getAdTag("adNoticiasDetalle");
            parentActivity.launchAdserver(adTag, false);
        }


    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving full screen here restores portrait orientation and the action bar before the
        // fragment goes off screen.
        if (inCustomView()) {
            hideCustomView();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        try {

            if (inCustomView()) {
                hideCustomView();
            }

            if (mCustomView == null && webView != null && webView.canGoBack()){
                webView.goBack();
            }

            if (webView != null) {
                // WebView.onPause is looked up and called by reflection, then stopLoading halts
                // any load in progress.
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webView, (Object[]) null);
                webView.stopLoading();
            }

            // Dropping these references means later calls such as hideCustomView would find no
            // chrome client.
            mWebChromeClient = null;
            mWebViewClient = null;
            customViewCallback = null;
            webView = null;

        } catch (IllegalAccessException e) {
            // Each reflective failure, and any other exception, is only printed, so onDestroy
            // never throws.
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
     * Checks whether a video is displayed in full screen mode or not.
     *
     * @return true if a video is displayed in full screen mode false
     * otherwise.
     */
    public boolean inCustomView() {
        return (mCustomView != null);
    }

    /**
     * Hides the custom video content and displays the default content.
     */
    public void hideCustomView() {
        // Needs the chrome client from configureView; when no custom view is shown, the client
        // returns without changing any view.
        mWebChromeClient.onHideCustomView();
    }


    @Override
    public void configureActionBarButtons() {

        int topSectionButtons = 14;

        HomePageActivity context = (HomePageActivity) getActivity();
        context.configureSectionButtons(topSectionButtons);

    }

    /**
     * Configure ActionBar
     */
    private void configureActionBar() {

        ((HomePageActivity) getActivity()).
                findViewById(R.id.rightMenuButtonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("shareButton pressed");
                // Shares the url field, which holds the argument address.
                shareContent(url);
            }
        });

    }

    /**
     * Configure Listeners
     */
    private void configureListeners() {

    }

    /**
     * Configure View
     */
    private void configureView() {

        // Both views come from the inflated layout; the container stays hidden until a video goes
        // full screen.
        customViewContainer = (FrameLayout) generalView.findViewById(R.id.customViewContainer);
        webView = (WebView) generalView.findViewById(R.id.webView);

        mWebChromeClient = new CustomWebChromeClient();

        webView.setWebChromeClient(mWebChromeClient);
        // JavaScript, app cache, built-in zoom and form-data saving are switched on for every page
        // this view loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSaveFormData(true);

        // The subclass overrides only onPageFinished, to hide the loading view shown in
        // loadWebView; it does not call super.
        mWebViewClient = new CustomWebViewClient(mContext) {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoadingView();
            }
        };
        webView.setWebViewClient(mWebViewClient);


    }


    private void loadWebView(String url) {
        // With a null address nothing loads and the loading view is never shown.
        if (url != null) {
            showLoadingView();
            webView.loadUrl(url);
        }
    }



    /**
     * Gestiona la visualizacion de videos a pantalla completa dentro del WebView
     */
    class CustomWebChromeClient extends WebChromeClient {

        private Bitmap mDefaultVideoPoster;
        private View mVideoProgressView;

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is dropped; the two-argument version always forces
            // landscape.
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

            // The view is stored first so inCustomView turns true, then the WebView is hidden, and
            // the container is shown holding the video view. The callback is kept so
            // onHideCustomView can notify it.
            mCustomView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;

            //con esto elegimos la orientacion
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public View getVideoLoadingProgressView() {
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            // When no custom view is shown, only super runs.
            super.onHideCustomView();
            if (mCustomView == null) {
                return;
            } else {

                // Hide the custom view.
                // Show the content view.
                //con esto elegimos la orientacion
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                webView.setVisibility(View.VISIBLE);
                customViewContainer.setVisibility(View.GONE);

                // Hide the custom view.
                mCustomView.setVisibility(View.GONE);


                // Remove the custom view from its container.
                customViewContainer.removeView(mCustomView);
                // The callback is told the view is gone, and mCustomView is cleared so
                // inCustomView turns false and a new full-screen request is accepted.
                customViewCallback.onCustomViewHidden();

                mCustomView = null;

                showHeaderView();
            }
        }
    }

    /**
     * Both header helpers cast getActivity to HomePageActivity, so they need the fragment to be
     * attached to that activity.
     */
    public void showHeaderView(){
        ((HomePageActivity) getActivity()).showActionBar();
    }

    public void hideHeaderView(){
        ((HomePageActivity) getActivity()).hideActionBar();
    }

    /**
     * String.format puts the url into the generic_watching_content_share string, and that text is
     * also used as the subject, with no image. The ShareItem goes to SocialNetworkUtils, then
     * OmnitureDAO.sendShareRRSS gets its message with "anonimo".
     */
    public void shareContent(String url) {

        String urlToShare = url;
        String genericWatchingContentShare = mContext.getResources().getString(R.string.generic_watching_content_share);
        String textToShare = String.format(genericWatchingContentShare, urlToShare);
        String subjectToShare = textToShare;
        String imageToShare = null;

        ShareItem shareItem = new ShareItem(mContext, textToShare, subjectToShare, urlToShare, imageToShare);
        SocialNetworkUtils.shareContent(getActivity(), shareItem);

        OmnitureDAO.sendShareRRSS(shareItem.getMessage(), null, "anonimo");
    }


}
