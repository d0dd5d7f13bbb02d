/*
 * Shows the page named by the "url" argument in a WebView and lets its videos go fullscreen in a
 * separate container. On first creation, onActivityCreated reads the argument, wires the host's
 * share button, builds the WebView with its two clients and starts loading; a loading view stays
 * up until the page-finished callback hides it. The inner chrome client swaps the WebView for the
 * fullscreen view, forcing landscape and hiding the action bar, and swaps back on hide. A non-null
 * mCustomView marks that state, and onStop and onDestroy leave it before teardown.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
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
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.utils.SocialNetworkUtils;
import com.valdavio.replicapp.utils.webview.CustomWebViewClient;

import java.lang.reflect.InvocationTargetException;

public class VideoWebFragment extends GeneralFragment {



    //Componentes de la web
    private WebView webView;

    /**
     * Kept so hideCustomView can run the same restore steps the WebView triggers when it ends
     * fullscreen.
     */
    private CustomWebChromeClient mWebChromeClient;

    //Video customizado
    private CustomWebViewClient mWebViewClient;
    /**
     * Holds the fullscreen video view; it is visible only between a show and the matching hide.
     */
    private FrameLayout customViewContainer;
    /**
     * Non-null exactly while a fullscreen view is shown; every enter and leave check tests this
     * field.
     */
    private View mCustomView;
    /**
     * Supplied by the WebView with the current fullscreen view and told when that view is removed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Empty until onActivityCreated reads the argument; the share button sends whatever value it
     * holds at click time.
     */
    private String url = "";

    public VideoWebFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //Se crea la vista usando el layout del fragment
        generalView = inflater.inflate(R.layout.fragment_detail_video_web, container, false);

        return generalView;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // After a state restore this block is skipped, so no views or clients are set up and no
        // page loads.
        if (savedInstanceState == null)
        {

            // A missing "url" key yields null, which loadWebView then ignores.
            url = getArguments().getString("url");

            configureActionBarButtons();
            configureActionBar();
            configureListeners();
            // Must run before loadWebView, because it assigns webView.
            configureView();

            loadWebView(url);
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Leaving fullscreen on stop restores portrait orientation and the action bar.
        if (inCustomView()) {
            hideCustomView();
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        try {

            if (inCustomView()) {
                hideCustomView();
            }

            // Steps back in history only once no fullscreen view remains.
            if (mCustomView == null && webView != null && webView.canGoBack()) {
                webView.goBack();
            }

            if(webView != null){
                // Calls WebView.onPause through reflection before stopping the load; if it throws,
                // control jumps to the catch blocks and the fields below are not cleared.
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
                webView.stopLoading();
            }

            mWebChromeClient = null;
            mWebViewClient = null;
            customViewCallback = null;
            webView = null;
        }
        catch (IllegalAccessException ie) {
            ie.printStackTrace();
        }
        catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        }
        catch (InvocationTargetException ie) {
            ie.printStackTrace();
        }
        catch (NoSuchMethodException ie) {
            ie.printStackTrace();
        }
        catch (ClassNotFoundException ie) {
            ie.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    /**
     * Delegates to the chrome client, which does nothing unless a fullscreen view is shown.
     */
    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    private void configureActionBar()
    {

        // The share button lives in the host activity's layout, so the host must be a
        // HomePageActivity.
        View shareButton = ((HomePageActivity) getActivity()).findViewById(R.id.rightMenuButtonShare);

        shareButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                System.out.println("shareButton pressed");

                shareContent(url);

            }
        });

    }

    @Override
    public void configureActionBarButtons()
    {

        // Passed as is to the host's configureSectionButtons.
        int topSectionButtons = 14;

        ((HomePageActivity)getActivity()).configureSectionButtons(topSectionButtons);

    }

    private void configureListeners()
    {

    }

    /**
     * Looks views up in generalView, so this must follow onCreateView; on API 16 and above, pages
     * loaded from file URLs may not read other files or other origins.
     */
    @SuppressLint("NewApi")
	private void configureView()
    {

        customViewContainer = (FrameLayout) generalView.findViewById(R.id.customViewContainer);
        webView = (WebView) generalView.findViewById(R.id.webView);

        mWebChromeClient = new CustomWebChromeClient();

        webView.setWebChromeClient(mWebChromeClient);

        //Propiedades web
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSaveFormData(true);

        if (Build.VERSION.SDK_INT >= 16) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // The override hides the loading view when a page finishes and does not call super, so any
        // onPageFinished work in CustomWebViewClient does not run.
        mWebViewClient = new CustomWebViewClient(mContext) {

            @Override
            public void onPageFinished(WebView view, String url){
                VideoWebFragment.this.hideLoadingView();
            }
        };


        webView.setWebViewClient(mWebViewClient);

    }

    private void loadWebView(String url)
    {

        // A null url shows no loading view and loads nothing.
        if(url != null){

            showLoadingView();

            webView.loadUrl(url);

        }

    }

    public void shareContent(String url){

        //Se construye la info necesaria para compartir
        String simpleText = mContext.getResources().getString(R.string.generic_watching_content_share);
        // The share string resource is a format with the url filled in; the same text serves as
        // message and subject, with no image.
        String message = String.format(simpleText, url);
        String subject = message;
        String image = null;

        ShareItem shareItem = new ShareItem(mContext, message, subject, url, image);

        //Se comparte el contenido
        SocialNetworkUtils.shareContent(getActivity(), shareItem);

        //Se envia el aviso a Omniture
        OmnitureDAO.sendShareRRSS(shareItem.getMessage(), null, "anonimo");

    }


    public void showHeaderView()
    {
        ((HomePageActivity)getActivity()).showActionBar();
    }

    public void hideHeaderView()
    {
        ((HomePageActivity)getActivity()).hideActionBar();
    }


    class CustomWebChromeClient extends WebChromeClient
    {

        private Bitmap mDefaultVideoPoster;
        private View mVideoProgressView;

        /**
         * Forwards to the two-argument form, so both entry points follow the one-view-at-a-time
         * rule.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
        {
            onShowCustomView(view, callback);
        }

        @SuppressLint({ "InlinedApi", "NewApi" })
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {


            // if a view already exists then immediately terminate the new one
            hideHeaderView();
            // A second request is ended at once through its own callback, though the header has
            // already been hidden above.
            if (mCustomView != null)
            {
                callback.onCustomViewHidden();
                return;
            }


            mCustomView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;

            // Fullscreen video is forced to landscape; onHideCustomView forces portrait back.
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }

        @SuppressLint("NewApi")
        @Override
        public View getVideoLoadingProgressView()
        {


            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView()
        {
            super.onHideCustomView();
            // Repeat hides do nothing, since mCustomView is cleared after the first; the WebView
            // is told through customViewCallback before the field is cleared.
            if (mCustomView != null)
            {
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                webView.setVisibility(View.VISIBLE);
                customViewContainer.setVisibility(View.GONE);
                mCustomView.setVisibility(View.GONE);
                customViewContainer.removeView(mCustomView);
                customViewCallback.onCustomViewHidden();
                mCustomView = null;

                showHeaderView();
            }
        }

    }

}
