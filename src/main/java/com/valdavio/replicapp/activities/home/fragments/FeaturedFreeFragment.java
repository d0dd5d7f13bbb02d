/*
 * Shows the link of the FeaturedItem passed as "featuredItem" in a WebView with JavaScript on, and
 * covers it with the loading view until the page finishes. The view, context and loading helpers
 * come from GeneralFragment; the WebView is also handed out as the view to adjust for the banner.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.featured.FeaturedItem;
import com.valdavio.replicapp.utils.webview.CustomWebViewClient;

/**
 * Web page of a free featured item (argument "featuredItem"): shows its link in a WebView.
 */
public class FeaturedFreeFragment extends GeneralFragment {

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		generalView = inflater.inflate(R.layout.fragment_detail_web_channel_free, container, false);
		return generalView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FeaturedItem featuredItem = (FeaturedItem) getArguments().getSerializable("featuredItem");
		webView = (WebView) generalView.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new CustomWebViewClient(mContext) {
			// Called for every finished page, not just the first, so hideLoadingView can run
			// several times.
			@Override
			public void onPageFinished(WebView view, String url) {
				hideLoadingView();
			}
		});
		// The loading view is shown before loadUrl so that it is already up when onPageFinished
		// first hides it.
		showLoadingView();
		webView.loadUrl(featuredItem.getLink());
	}

	@Override
	public void configureActionBarButtons() {
		// Back and right-menu buttons
		int topSectionButtons = 6;
		((HomePageActivity) getActivity()).configureSectionButtons(topSectionButtons);
	}

	@Override
	public View getViewToAdjustBanner() {
		return webView;
	}
}
