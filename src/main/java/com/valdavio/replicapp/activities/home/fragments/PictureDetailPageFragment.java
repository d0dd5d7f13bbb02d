/*
 * Displays one PhotoItem taken from the "photoItem" argument: the image goes into a zoomable
 * TouchImageView and the description goes in a bottom bar. A photo with an empty description hides
 * the bar entirely. Each touch on the image toggles the activity's action bar, and slides the
 * bottom bar in or out when a description exists.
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
import com.valdavio.replicapp.dao.model.picture.PhotoItem;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.image.TouchImageView;

public class PictureDetailPageFragment extends GeneralFragment implements View.OnTouchListener {


    private View generalView;
    private Context mContext;
    private PhotoItem photoItem;
    private boolean isPhotoTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept for font and animation loading, so these calls do not
        // hold on to the activity.
        mContext = getActivity().getApplicationContext();

        // The argument must be present; the parent pager puts it under this key for every page.
        photoItem = (PhotoItem) getArguments().getSerializable("photoItem");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        generalView = inflater.inflate(R.layout.fragment_pictures_detail_page, container, false);

        return generalView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        configureView();
    }

    @Override
    public void configureActionBarButtons() {
    }

    private void configureView() {

        TouchImageView pictureImage = (TouchImageView) generalView.findViewById(R.id.pictureImage);
        ImageDAO.getInstance().loadImage(photoItem.getUrl(), pictureImage, R.drawable.loading_fotos01);
        pictureImage.setCustomTouchListener(this);

        // The description must be non-null. A non-empty description shows the bar with its text;
        // an empty one hides the bar for good.
        isPhotoTitle = photoItem.getDescription().length() > 0;
        if (isPhotoTitle) {
            TextView pictureTitle = (TextView) generalView.findViewById(R.id.pictureTitle);
            FontUtils.setCustomfont(mContext, pictureTitle, "RobotoRegular");
            pictureTitle.setText(photoItem.getDescription());
        } else {
            generalView.findViewById(R.id.bottomBar).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The bar's visibility decides which way to toggle. With no title, the bar stays GONE, so
        // every touch takes the second branch and only shows the action bar.
        RelativeLayout bottomBar = (RelativeLayout) generalView.findViewById(R.id.bottomBar);
        if (bottomBar.getVisibility() == View.VISIBLE) {
            ((HomePageActivity) getActivity()).hideActionBar();
            if (isPhotoTitle) animBar(bottomBar, R.anim.actionbar_item_slide_out_down, View.GONE);
        } else {
            ((HomePageActivity) getActivity()).showActionBar();
            if (isPhotoTitle) animBar(bottomBar, R.anim.actionbar_item_slide_in_down, View.VISIBLE);
        }
        // Returning false lets the TouchImageView go on handling the event, so zoom and pan still
        // work.
        return false;
    }

    /**
     * The target visibility is applied only when the animation ends, so during a slide-out the bar
     * still reports VISIBLE. A touch before the end therefore takes the hide branch again.
     */
    private void animBar(final View view, int animId, final int visivility) {
        Animation animOut = AnimationUtils.loadAnimation(mContext, animId);
        Animation.AnimationListener animationOutListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(visivility);
            }
        };

        animOut.setAnimationListener(animationOutListener);

        view.startAnimation(animOut);
    }
}
