/*
 * Base fragment for the home screens, giving them a shared loading spinner, error view, section
 * title, pull-to-refresh hookup, banner margin animation and back-stack reload hook. Subclasses
 * inflate their own layout into generalView and override the hooks they need:
 * configureActionBarButtons, removeListeners, onShowFragmentReloadData and getViewToAdjustBanner.
 * Hiding the loading view is tied to interstitial ad loading. While the PBSDFPAdDAO flag says to
 * wait, hideLoadingView registers for the load, and onLoadComplete clears the flag and calls
 * hideLoadingView again 600 ms later.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetor.google_ads.ads.PBSDFPAdDAO;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.settings.StationItem;
import com.valdavio.replicapp.utils.image.MemoryReleaseUtils;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class GeneralFragment extends Fragment implements PullToRefreshAttacher.OnRefreshListener, PBSDFPAdDAO.InterstitialLoadingListener {
	private static final String TAG = GeneralFragment.class.getSimpleName();

	/**
	 * Set by subclasses in their own onCreateView; the base methods check it for null before use,
	 * except the error view methods.
	 */
	protected View 						generalView;
	protected Context					mContext;
	protected PullToRefreshAttacher 	mPullToRefreshAttacher;

	protected StationItem				stationItem;

	protected boolean 					showAds = true;
	protected boolean					addedToBackStack = false;
	
	private RotateAnimation 			rotateAnimation;
	/**
	 * Records whether the fragment was created fresh (true) or restored from saved state (false).
	 */
	private volatile boolean			fragmentIsValid = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

		if (getArguments() != null) {
			stationItem = (StationItem)getArguments().getSerializable("stationItem");
		}

		if (savedInstanceState == null) {
			fragmentIsValid = true;
		} else {
			fragmentIsValid = false;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Pull-to-refresh is attached only on a fresh creation.
		if (savedInstanceState == null) {
			configurePullToRefresh();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return generalView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// While the fragment is hidden on the back stack, resuming does not take over the action
		// bar buttons.
		if (!addedToBackStack) {
			configureActionBarButtons();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drawables are released before the subclass listeners are removed.
		if (generalView != null) {
			MemoryReleaseUtils.unbindDrawables(generalView);
		}

		removeListeners();
	}

	/*****************************************************************************
	 * 							ACTION BAR										 *
	 ****************************************************************************/
	public void configureActionBarButtons() {
		final int topSectionButtons = 5;
		((HomePageActivity) getActivity()).configureSectionButtons(topSectionButtons);
	}

	/*****************************************************************************
	 * 							PULL TO REFRESH									 *
	 ****************************************************************************/

	public void configurePullToRefresh() {
		Activity parentActivity = getActivity();

		if (parentActivity instanceof HomePageActivity) {
			mPullToRefreshAttacher = ((HomePageActivity) parentActivity).getPullToRefreshAttacher();
			
			// Only the error view is made refreshable, and only when the layout contains one.
			if (mPullToRefreshAttacher != null && generalView != null && generalView.findViewById(R.id.errorView) != null) {
				mPullToRefreshAttacher.addRefreshableView(generalView.findViewById(R.id.errorView), this);
			}
		}
	}

	public void removeListeners() {

	}

	@Override
	public void onRefreshStarted(View view) {
	}

	/*****************************************************************************
	 * 						SECTION TITLE 											 *
	 ****************************************************************************/

	public void updateSectionTitle(final String title) {
		updateSectionTitle(title, false);
	}

	public void updateSectionTitle(final String title, final boolean hide) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (generalView != null) {
						final TextView sectionTitle = (TextView) generalView.findViewById(R.id.sectionTitle);

						if (sectionTitle != null) {
							sectionTitle.setText(title);
						}

						View headerView = generalView.findViewById(R.id.headerView);
						
						if (headerView != null) {
							if (hide) {
								headerView.setVisibility(View.GONE);
							} else {
								headerView.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
		}
	}

	/*****************************************************************************
	 * 							LOADING VIEW									 *
	 ****************************************************************************/

	public void showLoadingView() {
		// The view work is posted to the UI thread, so this can be called from a background
		// callback.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (generalView != null) {
						hideErrorView();

						ImageView spinner = (ImageView)generalView.findViewById(R.id.spinner);
						if (spinner != null) {
							rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							rotateAnimation.setInterpolator(new LinearInterpolator());
							rotateAnimation.setDuration(1000);
							rotateAnimation.setFillAfter(true);
							rotateAnimation.setFillEnabled(true);
							rotateAnimation.setRepeatCount(Animation.INFINITE);
							rotateAnimation.setRepeatMode(Animation.RESTART);
							generalView.findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
							spinner.startAnimation(rotateAnimation);
						}
					}
				}
			});
		}
		// Outside the runnable, so the interstitial is asked for even when the view or spinner is
		// missing.
		if (getActivity() instanceof HomePageActivity) ((HomePageActivity) getActivity()).onShowInterstitial();
	}

	public void hideLoadingView() {
		Log.d(TAG, "create hideLoadingView: ENTRO EN HIDEVIEW con " + PBSDFPAdDAO.isNeedToWaitLoadInterstitial);
		// While an interstitial is still loading, the spinner keeps running and this fragment
		// waits for onLoadComplete instead.
		if (!PBSDFPAdDAO.isNeedToWaitLoadInterstitial) {
			if (rotateAnimation != null) {
				rotateAnimation.cancel();
			}
			
			if (generalView != null && generalView.findViewById(R.id.loadingView) != null) {
				generalView.findViewById(R.id.loadingView).setVisibility(View.GONE);
			}

			if (mPullToRefreshAttacher != null) {
				mPullToRefreshAttacher.setRefreshComplete();
			}

			// Once hidden, the fragment stops listening for interstitial loads.
			PBSDFPAdDAO.getInstance().removeInterstitialLoadingListener(this);
		} else {
			PBSDFPAdDAO.getInstance().addInterstitialLoadingListener(this);
		}
	}

	@Override
	public void onLoadComplete() {
		// The static flag is cleared first so that the delayed retry takes the hide branch rather
		// than registering again.
		PBSDFPAdDAO.isNeedToWaitLoadInterstitial = false;
		Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideLoadingView();
			}
		}, 600);
	
	}

	/*****************************************************************************
	 * 							ERROR VIEW										 *
	 ****************************************************************************/
	
	protected void showErrorView(int errorImage, int errorText) {
		// generalView must be set before this is called, because it is used without a null check.
		if (generalView.findViewById(R.id.errorView) != null) {
			generalView.findViewById(R.id.errorView).setVisibility(View.VISIBLE);

			generalView.findViewById(R.id.errorImage).setBackgroundResource(errorImage);
			TextView errorMessage = (TextView)generalView.findViewById(R.id.ErrorMessage);
			errorMessage.setText(errorText);
		}
	}
	
	protected void hideErrorView() {
		if (generalView.findViewById(R.id.errorView) != null) {
			generalView.findViewById(R.id.errorView).setVisibility(View.GONE);
		}
	}
	
	/*****************************************************************************
	 * 								BACK STACK									 *
	 ****************************************************************************/
	
	public void onBackStackChanged(boolean hidden) {
		// Hiding marks the fragment as on the back stack; showing reloads data only if it was
		// marked, so two shows in a row reload once.
		if (hidden) {
			addedToBackStack = true;

		} else if (addedToBackStack){
			addedToBackStack = false;

			onShowFragmentReloadData();
		}
	}

	public void onShowFragmentReloadData() {
		
	}

	/*****************************************************************************
	 * 							BANNER											 *
	 ****************************************************************************/
	
	public void adjustViewToBanner(final boolean showBanner, final int margin) {
		final View view = getViewToAdjustBanner();
		if (view != null) {
			// Each frame sets the final margin without using interpolatedTime, so the margin
			// changes on the first frame and the 1000 ms duration only keeps reapplying it.
			Animation a = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
					if (showBanner) {
						params.bottomMargin = margin;
					} else {
						params.bottomMargin = 0;
					}
					view.setLayoutParams(params);
				}
			};
			a.setDuration(1000);
			view.startAnimation(a);
		}
	}

	/**
	 * Returning null means no view is moved for the banner; subclasses return the view whose
	 * bottom margin should change.
	 */
	public View getViewToAdjustBanner() {
		return null;
	}

	/**
	 * Requires the host activity to be a HomePageActivity.
	 */
	public void hideBanner() {
		((HomePageActivity)getActivity()).hideBanner();
	}
}
