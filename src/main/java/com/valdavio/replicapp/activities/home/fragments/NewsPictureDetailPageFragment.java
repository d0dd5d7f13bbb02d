/*
 * Shows one full-screen picture with an optional caption bar, as a page inside the picture pager.
 * onCreate reads either a picture ("photoItem") or a news element from the arguments;
 * onActivityCreated then loads the image and caption, hiding the bottom bar when the caption is
 * empty. Touches on the image toggle the activity's action bar and, when a caption exists, the
 * bottom bar along with it. onDestroy releases the image drawable.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.news.NewsElement;
import com.valdavio.replicapp.dao.model.news.NewsRichPictureElement;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.image.TouchImageView;
import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;

public class NewsPictureDetailPageFragment extends GeneralFragment implements
		View.OnTouchListener {

	private NewsRichPictureElement photoItem;
	private NewsElement newsElement;

	/**
	 * True only when the caption is non-empty; it decides whether touches may ever show the bottom
	 * bar.
	 */
	private boolean isPhotoTitle;
	private View generalView;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity().getApplicationContext();
		// A picture takes precedence; with neither key, both fields stay null, no image loads and
		// the bar is hidden because isPhotoTitle stays false.
		if (getArguments().containsKey("photoItem")) {
			photoItem = (NewsRichPictureElement) getArguments().getSerializable(
					"photoItem");
		} else if (getArguments().containsKey("NewsElement")) {
			newsElement = (NewsElement) getArguments().getSerializable(
					"NewsElement");
		}
	}

	@Override
	public void configureActionBarButtons() {
		// NOT USED
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		generalView = inflater.inflate(
				R.layout.fragment_pictures_detail_page, container, false);
		return generalView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Needs generalView from onCreateView and the fields set in onCreate, so it must run after
		// both.
		configureView();

	}

	@Override
	public void onDestroy() {

		if (generalView != null) {
			RecyclingImageView image = (RecyclingImageView) generalView
					.findViewById(R.id.pictureImage);
			// Before destruction the image drawable is cleared and the background's callback
			// detached from the view.
			if (image != null && image.getBackground() != null) {
				image.setImageDrawable(null);
				image.getBackground().setCallback(null);
			}
		}

		super.onDestroy();
	}

	private void configureView() {

		String imageTitle = null;
		
		TextView pictureTitle = (TextView) generalView
				.findViewById(R.id.pictureTitle);
		
		FontUtils.setCustomfont(mContext, pictureTitle, "RobotoRegular");
		
		TouchImageView pictureImage = (TouchImageView) generalView
				.findViewById(R.id.pictureImage);
		pictureImage.setCustomTouchListener(this);

		if (photoItem != null) {
			ImageDAO
			.getInstance()
			.loadImage(photoItem.getPictureUrl(), pictureImage, R.drawable.loading_fotos01);
			
			// For example, empty text has length 0, giving false, so the bottom bar is hidden
			// below.
			isPhotoTitle = (photoItem.getText().length() <= 0) ? false : true;
			imageTitle = photoItem.getText();
		} else if (newsElement != null) {
			ImageDAO
			.getInstance()
			.loadImage(newsElement.getEnclosureUrl(), pictureImage, R.drawable.loading_fotos01);
			
			isPhotoTitle = (newsElement.getTitle().length() <= 0) ? false: true;
			imageTitle = newsElement.getTitle();

		}

		if (isPhotoTitle) {
			pictureTitle.setText(imageTitle);
		} else {
			generalView.findViewById(R.id.bottomBar).setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		RelativeLayout bottomBar = (RelativeLayout) generalView
				.findViewById(R.id.bottomBar);
		// Bar visibility acts as the toggle state: without a caption the bar stays GONE, so every
		// touch takes the else branch and shows the action bar.
		if (bottomBar.getVisibility() == View.VISIBLE) {
			((HomePageActivity) getActivity()).hideActionBar();
			if (isPhotoTitle) {
				bottomBar.setVisibility(View.GONE);
			}
		} else {
			((HomePageActivity) getActivity()).showActionBar();
			if (isPhotoTitle) {
				bottomBar.setVisibility(View.VISIBLE);
			}
		}
		return false;
	}

	/**
	 * Visibility is set only in onAnimationEnd, so the view keeps its current state while the
	 * animation plays.
	 */
	private void animBar(final View view, int animId, final int visivility) {
		Animation animOut = AnimationUtils.loadAnimation(mContext,animId);
		
		Animation.AnimationListener animationOutListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }
           
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            
			@Override
			public void onAnimationEnd(Animation arg0) {
				view.setVisibility(visivility);
			}
        };
		animOut.setAnimationListener(animationOutListener);
		view.startAnimation(animOut);
	}
}
