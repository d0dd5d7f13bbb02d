/*
 * Shows the page named by the "url" argument in a WebView inside HomePageActivity, with a share
 * button, section buttons and an ad request supplied by that activity. On a fresh start
 * onActivityCreated reads the URL, sets up the action bar, configures the WebView with a chrome
 * client and a view client and starts loading, while a loading view stays up until the page
 * finishes. CustomWebChromeClient handles fullscreen custom views: it swaps the WebView for
 * customViewContainer, hides the action bar and forces landscape, then reverses all of this on
 * hide. mCustomView is the shared state behind inCustomView, and onPause, onResume, onStop and
 * onDestroy pass lifecycle steps to the WebView and leave fullscreen.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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

public class NewsItemsDetailWebViewFragment extends GeneralFragment {

    // UI
    private WebView webView;
    private CustomWebChromeClient mWebChromeClient;
    private CustomWebViewClient mWebViewClient;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View mCustomView;
    private FrameLayout customViewContainer;

    // DATA
    private String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, which is why setup below runs only
        // when there is no saved state.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.fragment_news_webview, container, false);
        return generalView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With saved state, no setup runs here and the fields kept by the retained instance are
        // used as they are.
        if (savedInstanceState == null) {
            url = getArguments().getString("url");

            configureActionBarButtons();
            configureActionBar();

            // Configure listeners
            configureListeners();

            // Configure view
            configureView();

            // Load web view
            loadWebView(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        HomePageActivity parentActivity = (HomePageActivity) getActivity();
        if(parentActivity != null){
           // Each resume asks the host activity to run the ad server with the tag stored under
           // this placement key.
           String adTag = AdsDAO.getInstance().getAdTag("adNoticiasDetalle");
           parentActivity.launchAdserver(adTag,false);
       }

        // webView is null before configureView has run and after onDestroy has cleared it.
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public View getViewToAdjustBanner() {
        View view = null;
        view = generalView.findViewById(R.id.webViewContainer);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving fullscreen on stop restores portrait orientation and the action bar before the
        // fragment goes away.
        if (inCustomView()) {
            hideCustomView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (inCustomView()) {
                hideCustomView();
            }
            // With no custom view left, the WebView steps back one history entry, if it has one,
            // before teardown.
            if (mCustomView == null && webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }

            if (webView != null) {
                // onPause is invoked by reflection; any reflection or runtime failure lands in the
                // catch blocks below, where it is only printed.
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webView, (Object[]) null);
                webView.stopLoading();
            }
            // Clearing webView makes the null checks in onPause and onResume skip it from now on.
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

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        // Relies on mWebChromeClient having been set by configureView; both callers check
        // inCustomView first.
        mWebChromeClient.onHideCustomView();
    }

    @Override
    public void configureActionBarButtons() {
        int topSectionButtons = 14;
        ((HomePageActivity) getActivity()).configureSectionButtons(topSectionButtons);
    }

    private void configureActionBar() {
        // The share button belongs to the activity's layout, and the click reads the url field at
        // click time.
        View v = ((HomePageActivity) getActivity()).findViewById(R.id.rightMenuButtonShare);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                System.out.println("shareButton pressed");
                shareContent(url);
            }
        });
    }

    private void configureListeners() {
        // Do nothing
        // Add your webView listeners here
    }

    private void configureView() {
        // Get UI
        customViewContainer = (FrameLayout) generalView.findViewById(R.id.customViewContainer);
        webView = (WebView) generalView.findViewById(R.id.webView);
        mWebChromeClient = new CustomWebChromeClient();
        webView.setWebChromeClient(mWebChromeClient);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSaveFormData(true);

        //Set WebView Client
        mWebViewClient = new CustomWebViewClient(mContext) {

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoadingView();
            }
        };

        webView.setWebViewClient(mWebViewClient);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Resolve scale out of app
        webSettings.setLoadWithOverviewMode(true);
        // Together with overview mode, this lays the page out at its full width and zooms out to
        // fit the screen.
        webSettings.setUseWideViewPort(true);
    }

    private void loadWebView(String url) {
        // A null URL loads nothing and shows no loading view.
        if (url != null) {
            showLoadingView();
            webView.loadUrl(url);
        }
    }

    public void shareContent(String url) {
            // Only the URL is set on the share item; the item's message is then sent to
            // OmnitureDAO after sharing.
            ShareItem shareItem = new ShareItem(mContext, url, "", "", "");
            SocialNetworkUtils.shareContent(mContext, shareItem);

            OmnitureDAO.sendShareRRSS(shareItem.getMessage(), null, "anonimo");
    }

    /**
     * Handles fullscreen content from the page, swapping the WebView for the container and back,
     * with mCustomView tracking which custom view is shown.
     */
    class CustomWebChromeClient extends WebChromeClient {
        private View mVideoProgressView;
        private Bitmap mDefaultVideoPoster;

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is dropped; every custom view goes through the
            // two-argument version, which forces landscape.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            hideHeaderView();

            // A second custom view while one is shown is refused at once through its callback; the
            // action bar has already been hidden at this point.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            mCustomView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;

            // Fullscreen content is always shown in landscape; onHideCustomView switches back to
            // portrait.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public View getVideoLoadingProgressView() {
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            // To Enable upright mode of initial video
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (mCustomView != null) {
                webView.setVisibility(View.VISIBLE);
                customViewContainer.setVisibility(View.GONE);
                // Hide and remove the custom view.
                mCustomView.setVisibility(View.GONE);
                customViewContainer.removeView(mCustomView);
                // The page is told its custom view is gone before mCustomView is cleared, and
                // clearing it makes inCustomView false again.
                customViewCallback.onCustomViewHidden();
                mCustomView = null;
                showHeaderView();
            }
        }
    }

    public void showHeaderView() {
        ((HomePageActivity) getActivity()).showActionBar();
    }

    public void hideHeaderView() {
        ((HomePageActivity) getActivity()).hideActionBar();

    }
}
