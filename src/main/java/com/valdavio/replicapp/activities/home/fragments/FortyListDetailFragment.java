/*
 * Shows one artist's detail screen with two pages, biography and discography, in a ViewPager under
 * two tab buttons. On a fresh creation it reads the author id, name and ranking item from its
 * arguments, lays out the header, buttons and selector image, then registers with RankingDAO and
 * asks it to load the artist while the loading view shows. The DAO answers through the author
 * listener methods: success fills the pager with two child fragments, and failure shows an error
 * view. The buttons, the sliding selector and the pager stay in step through currentView, and a
 * swipe to a new page also reports a screen view to Omniture.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.ranking.Artist;
import com.valdavio.replicapp.dao.model.ranking.RankingItem;
import com.valdavio.replicapp.dao.model.share.ShareItem;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.RankingDAO;
import com.valdavio.replicapp.dao.reader.SettingsDAO;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.FragmentAdapter;
import com.valdavio.replicapp.utils.SocialNetworkUtils;
import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class FortyListDetailFragment extends GeneralFragment implements RankingDAO.RankingAuthorDAOListener, ViewPager.OnPageChangeListener {
	/**
	 * Base tag for the tab buttons: biography gets 1000 and discography 1001, so a tag minus
	 * BUTTON_TAG gives the pager page index, and findViewWithTag(BUTTON_TAG + page) finds the
	 * button for a page.
	 */
	private final int BUTTON_TAG = 1000;

	private ViewPager 	mViewPager;
	private Artist 		artist;
	private String 		authorId;
	private String 		author;
	private RankingItem	rankingItem;
	private ImageView 	selectedItemImage;

	/**
	 * Page the selector and selected button point at, 0 for biography and 1 for discography;
	 * onPageSelected compares against it to skip changes a button click has already handled.
	 */
	private int	currentView = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the activity context that the superclass onCreate stored with the application
		// context.
		mContext = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		generalView = inflater.inflate(R.layout.fragment_fortylist_detail_mr, container, false);

		return generalView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments are read and the load is started only on a fresh creation; a fragment restored
		// from saved state runs neither step.
		if (savedInstanceState == null) {
			authorId = getArguments().getString("authorId");
			author = getArguments().getString("author");
			rankingItem = (RankingItem)getArguments().getSerializable("rankingItem");

			configureView();

			getData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		HomePageActivity parentActivity = (HomePageActivity) getActivity();
		if (parentActivity != null) {
			String adTag = AdsDAO.getInstance().getAdTag("adLista40Detalle");
			parentActivity.launchAdserver(adTag, false);
		}
	}

	/**
	 * Prefixes the author name with a page-specific property: position 0 uses the biography prefix
	 * and 1 the discography prefix, and any other position sends the name without a prefix.
	 */
	private void callToOmniture(Activity parentActivity, int position, String author) {
		if (position == 0) {
			author = OmnitureDAO.getProperty("omniture_40list_bio")  + author;
		} else if (position == 1) {
			author = OmnitureDAO.getProperty("omniture_40list_disco")  + author;
		}
		OmnitureDAO.sendStaticsWithScreen(OmnitureDAO.getProperty("omniture_40list"), null, null, OmnitureDAO.getOmnitureType(), author, null, "anonimo");
	}

	@Override
	public View getViewToAdjustBanner() {
		// The base class animates this view's bottom margin when the banner is shown or hidden.
		View view = generalView.findViewById(R.id.yesContent);

		return view;
	}

	/*****************************************************************************
	 * 								MEMBER									     *
	 ****************************************************************************/

	private void configureView() {
		configureActionBarButtons();
		configureActionBar();
		configureSectionTitle();

		// The selector image is made half the display width, so a 1080 px wide screen gives a 540
		// px selector.
		Point size = getSize();
		selectedItemImage = (RecyclingImageView)generalView.findViewById(R.id.selectedItemImage);
		// Initialize ViewGroup for calculus
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)selectedItemImage.getLayoutParams();
		// Set LayoutParams with optimal size
		params.width = size.x / 2;
		// Set new cursor parameters
		selectedItemImage.setLayoutParams(params);

		Button button = (Button) generalView.findViewById(R.id.biographyText);
		configureButton(button, BUTTON_TAG);
		button = (Button) generalView.findViewById(R.id.discographyText);
		configureButton(button, BUTTON_TAG + 1);
	}

	private void configureSectionTitle() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView  sectionTitle = (TextView) generalView.findViewById(R.id.sectionTitle);
				FontUtils.setCustomfont(mContext, sectionTitle, "RobotoLight");
				sectionTitle.setText(author);
			}
		});
	}

	@Override
	public void configureActionBarButtons() {
		final int topSectionButtons = 14;
		((HomePageActivity) getActivity()).configureSectionButtons(topSectionButtons);
	}
	
	/**
	 * Hooks the activity's share button; taps do nothing until rankingItem has been read from the
	 * arguments.
	 */
	private void configureActionBar() {
		((HomePageActivity) getActivity()).findViewById(R.id.rightMenuButtonShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("shareButton pressed");
				if (rankingItem != null) {
					shareContent(rankingItem);
				}
			}
		});
	}

	@Override
	public void removeListeners() {
		// Called from the base onDestroy, so the DAO cannot call back into a destroyed fragment.
		RankingDAO.getInstance(mContext).removeAuthorListener(this);
	}

	private void configureButton(Button button, int tag) {
		FontUtils.setCustomfont(mContext, button, "RobotoLight");
		button.setTag(tag);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				button.getLeft();
				// Clicking the button that is already selected does nothing.
				if (!button.isSelected()) {
					// Both buttons are cleared here; the new one is only selected when the
					// selector's slide animation ends.
					Button biographyButton = (Button)generalView.findViewById(R.id.biographyText);
					biographyButton.setSelected(false);
					Button discographyButton = (Button)generalView.findViewById(R.id.discographyText);
					discographyButton.setSelected(false);

					// For the discography button, 1001 - 1000 gives page 1.
					int positionSelected = (Integer)button.getTag() - BUTTON_TAG;

					moveBackSelectorToSelectedPosition(positionSelected);

					// currentView is updated before the page changes, so the onPageSelected call
					// that follows sees no change and does not move the selector a second time.
					currentView = positionSelected;
					mViewPager.setCurrentItem(currentView, true);
				}
			}
		});
	}

	private void getData() {
		showLoadingView();
		// The listener is registered before the load starts, so a result that comes back at once
		// is not lost.
		RankingDAO.getInstance(mContext).addAuthorListener(this);
		RankingDAO.getInstance(mContext).loadAuthor(this.authorId);
	}

	private void loadData() {
		final RecyclingImageView backgroundImage = (RecyclingImageView)generalView.findViewById(R.id.backgroundmage);
		// Shows the artist photo blurred as the background, with a loading drawable until it
		// arrives.
		ImageDAO.getInstance().loadImageWithBlur(artist.getUrlPhoto(), backgroundImage, 5, R.drawable.numero1_loading);
		
		// Content stays hidden until the artist data has arrived.
		generalView.findViewById(R.id.yesContent).setVisibility(View.VISIBLE);

		selectCurrentItemButton();

		configViewPager();
	}

	private void configViewPager() {
		mViewPager = (ViewPager)generalView.findViewById(R.id.viewPager);
		// Clears any earlier pages before the new adapter is set.
		mViewPager.removeAllViews();
		List<Fragment> fragments = getFragments();
		mViewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), fragments));
		// Page 0 is reported to Omniture here because the page change listener is only set
		// afterwards and will not report the first page.
		mViewPager.setCurrentItem(0, true);
		callToOmniture(getActivity(), 0, author);
		mViewPager.setOnPageChangeListener(this);
		// A limit of 2 keeps both pages alive when moving between them.
		mViewPager.setOffscreenPageLimit(2);
	}

	/**
	 * List order sets the page indexes, which must match the button tags: biography is 0 and
	 * discography is 1.
	 */
	private List<Fragment> getFragments() {
		ArrayList<Fragment> fList = new ArrayList<Fragment>();
		Fragment fragment = new BiographyFragment();
		Bundle bundle = new Bundle();
		bundle.putString("biography", artist.getBiography());
		fragment.setArguments(bundle);
		fList.add((fragment));
		fragment = new DiscographyFragment();
		bundle = new Bundle();
		bundle.putParcelableArrayList("discography", artist.getDiscography());
		fragment.setArguments(bundle);
		fList.add((fragment));

		return fList;
	}

	private void selectCurrentItemButton() {
		// Window positions are only valid after layout, so the selector is placed under the
		// biography button inside a global layout listener.
		final View rootView = getView();
		if (rootView != null) {
			ViewTreeObserver vto = rootView.getViewTreeObserver(); 
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				@Override
				public void onGlobalLayout() {
					Button button = (Button)generalView.findViewWithTag(BUTTON_TAG);
					if (button != null) {
						button.setSelected(true);

						// Get cursor coordinates
						int[] cursorXY = new int[2];
						selectedItemImage.getLocationInWindow(cursorXY);
						// Get button coordinates
						int[] buttonXY = new int[2];
						button.getLocationInWindow(buttonXY);
						// Calculate difference between cursor and button
						int toXDelta = buttonXY[0] - cursorXY[0];
						// Initialize ViewGroup for calculus
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)selectedItemImage.getLayoutParams();
						// Set LayoutParams with new left margin
						params.leftMargin = params.leftMargin + toXDelta;
						// Set new cursor parameters
						selectedItemImage.setLayoutParams(params);
						selectedItemImage.setVisibility(View.VISIBLE);

						// Removed only once the tagged button is found, so the listener keeps
						// running until a layout pass in which that button exists.
						rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
					}
				} 
			});
		}
	}

	/**
	 * The TranslateAnimation only shifts the selector's drawing; on its end the same delta is
	 * added to the left margin so the selector stays at the new position.
	 */
	private void moveBackSelectorToSelectedPosition(int positionSelected) {
		// Get cursor coordinates
		int[] cursorXY = new int[2];
		selectedItemImage.getLocationInWindow(cursorXY);
		// Get next selected button coordinates
		int[] selectedButtonXY = new int[2];
		final Button selectedButton = (Button)generalView.findViewWithTag(BUTTON_TAG + positionSelected);
		selectedButton.getLocationInWindow(selectedButtonXY);
		// Calculate difference between current cursor position and selected button
		final int toXDelta = selectedButtonXY[0] - cursorXY[0];
		// Create animation
		TranslateAnimation moveBackSelector = new TranslateAnimation(0, toXDelta, 0, 0);
		moveBackSelector.setDuration(300);
		moveBackSelector.setFillEnabled(true);
		moveBackSelector.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// On animation end, select button and set new cursor position
				selectedButton.setSelected(true);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)selectedItemImage.getLayoutParams();
				params.leftMargin = params.leftMargin + toXDelta;
				selectedItemImage.setLayoutParams(params);
			}
		});
		// Start animation
		selectedItemImage.startAnimation(moveBackSelector);
	}

	public boolean allowBackPressed() {
		return true;
	}
	
	/*****************************************************************************
	 * 								LISTENER									 *
	 ****************************************************************************/
	/**************************************************
	 *				 rankingDAOListener				  *
	 *************************************************/
	@Override
	public void onSuccessReadAuthor(Artist author) {
		// Each callback unregisters first, so one load is handled only once.
		RankingDAO.getInstance(mContext).removeAuthorListener(this);
		hideLoadingView();

		this.artist = author;
		loadData();
	}

	@Override
	public void onFailureReadAuthor() {
		RankingDAO.getInstance(mContext).removeAuthorListener(this);
		hideLoadingView();

		showErrorView(R.drawable.error02, R.string.error_unknown);
	}

	@Override
	public void onFailureNoNetworkAuthor() {
		RankingDAO.getInstance(mContext).removeAuthorListener(this);
		hideLoadingView();

		showErrorView(R.drawable.nointernet, R.string.error_noConnection);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// A page that a button click has already set leaves currentView equal to the position, so
		// nothing runs and no Omniture call is made.
		if (currentView != position) {
			// Only the old button is cleared here; the new one is selected when the slide
			// animation ends.
			Button button = (Button)generalView.findViewWithTag(BUTTON_TAG + currentView);
			button.setSelected(false);

			moveBackSelectorToSelectedPosition(position);

			currentView = position;

			callToOmniture(getActivity(), position, author);
		}
	}

	/*****************************************************************************
	 * 							HELPERS											 * 
	 ****************************************************************************/

	@SuppressLint("NewApi")
	protected Point getSize() {
		// Display.getSize is missing on older platform versions; the NoSuchMethodError falls back
		// to getWidth and getHeight.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		try {
			display.getSize(size);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			size.x = display.getWidth();
			size.y = display.getHeight();
		}

		return size;
	}

	public void shareContent(RankingItem item) {
		// The settings choose whether the shared item is described as the live chart ranking.
		boolean isLive = SettingsDAO.getInstance().isTopChartRanking();
		ShareItem shareItem = new ShareItem(mContext, item, isLive, false);
		SocialNetworkUtils.shareContent(getActivity(), shareItem);

		// Reports the built share message to Omniture after the share sheet is launched.
		OmnitureDAO.sendShareRRSS(shareItem.getMessage(), null, "anonimo");
	}
}
