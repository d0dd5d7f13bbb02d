/*
 * Reuses NewsSectionFragment for a featured item's feed and changes only two things: after every
 * resume it asks for the article to open directly, and it sets the back and right-menu action bar
 * buttons.
 */
package com.valdavio.replicapp.activities.home.fragments;

import com.valdavio.replicapp.activities.home.HomePageActivity;

/**
 * News feed of a featured item (argument "featuredItem"): NewsSectionFragment reads its feed and
 * link, and this screen opens the article with that link as soon as the feed has loaded.
 */
public class FeaturedNewsFragment extends NewsSectionFragment {

	@Override
	public void onResume() {
		super.onResume();
		// NewsSectionFragment.onResume resets the flag; set it again so the article opens directly.
		shouldOpenNewsDetail = true;
	}

	@Override
	public void configureActionBarButtons() {
		// Back and right-menu buttons
		int topSectionButtons = 6;
		((HomePageActivity) getActivity()).configureSectionButtons(topSectionButtons);
	}
}
