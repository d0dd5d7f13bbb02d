/*
 * Shows a gallery's photos as swipeable pages. On first creation it reads the gallery from the
 * "gallery" argument, sets up the action bar share button, registers with PhotosDAO and requests
 * the photos. On success it builds one PictureDetailPageFragment per PhotoItem inside a ViewPager.
 * Sharing uses the page currently shown. The detail ad is relaunched on every resume and every
 * page change, and analytics are sent on resume only when a gallery is known.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.picture.Gallery;
import com.valdavio.replicapp.dao.model.picture.PhotoItem;
import com.valdavio.replicapp.dao.model.share.ShareItem;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.PhotosDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.utils.FragmentAdapter;
import com.valdavio.replicapp.utils.SocialNetworkUtils;

import java.util.ArrayList;

public class PictureDetailFragment extends GeneralFragment implements PhotosDAO.RequestGalleryPhotosListener, ViewPager.OnPageChangeListener {

    private ViewPager photosViewPager;
    private ArrayList<PhotoItem> photoItems;
    private Gallery gallery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        generalView = inflater.inflate(R.layout.fragment_picture_detail,
                container, false);

        return generalView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null) {
            // getArguments is used without a null check, so arguments must be supplied. When the
            // "gallery" key is absent, gallery stays null and is passed as is to the photo
            // request.
            if (getArguments().containsKey("gallery")) {
                gallery = (Gallery) getArguments().getSerializable("gallery");
            }
            //Configure actionBar buttons
            configureActionBarButtons();
            configureActionBar();
            configureListeners();
            configureView();
        }

        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        HomePageActivity parentActivity = ((HomePageActivity) getActivity());

        if (parentActivity != null) {
            String adTag = AdsDAO.getInstance().getAdTag("adFotosDetalle");
            parentActivity.launchAdserver(adTag, false);

            callToOmniture(parentActivity);
        }
    }

    private void callToOmniture(HomePageActivity parentActivity) {
        String radiostation = "";
        if (stationItem != null) {
            radiostation = stationItem.getTitle();
        }

        // Analytics are skipped when no gallery was supplied, because its title is the screen name
        // sent.
        if (gallery != null) {
            OmnitureDAO.sendStaticsWithScreen(radiostation, null, null, OmnitureDAO.getOmnitureType(), gallery.getTitle(), null, "anonimo");
        }
    }

    @Override
    public void configureActionBarButtons() {
        int topSectionButtons = 14;

        HomePageActivity home = (HomePageActivity) getActivity();

        home.configureSectionButtons(topSectionButtons);
    }

    private void configureActionBar() {

        HomePageActivity home = (HomePageActivity) getActivity();

        // The share button lives in the activity's layout, not this fragment's, so it is looked up
        // through the activity.
        View shareButton = home.findViewById(R.id.rightMenuButtonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("shareButton pressed");
                // Sharing does nothing until photos have loaded and the pager exists, because both
                // are set only in the success path.
                if (photoItems != null && photosViewPager != null) {
                    shareContent();
                }
            }
        });
    }

    private void configureListeners() {

        PhotosDAO.getInstance(getActivity()).addRequestGalleryPhotosListener(this);
    }

    private void configureView() {
        showLoadingView();
        requestGalleryPhotos();
    }

    @Override
    public void removeListeners() {

        PhotosDAO.getInstance(getActivity()).removeRequestGalleryPhotosListener(this);
    }

    /**
     * Configure photos view pager.
     */
    private void configurePhotosViewPager() {
        photosViewPager = (ViewPager) generalView.findViewById(R.id.viewPager);

        ArrayList<Fragment> fList = new ArrayList<Fragment>();

        Fragment pageFragment;
        Bundle args;
        // Pages are created in photoItems order, so a pager index maps directly to the same index
        // in photoItems. Each page receives its item under "photoItem".
        for (PhotoItem photoItem : photoItems) {
            pageFragment = new PictureDetailPageFragment();

            args = new Bundle();
            args.putSerializable("photoItem", photoItem);
            pageFragment.setArguments(args);
            fList.add(pageFragment);
        }

        // The child fragment manager is used so the page fragments are owned by this fragment.
        photosViewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), fList));
        photosViewPager.setCurrentItem(0, true);
        photosViewPager.setOnPageChangeListener(this);
        // An offscreen limit of 3 keeps up to three pages on each side of the current one alive
        // while swiping.
        photosViewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Every page change relaunches the detail ad; onResume does the same for the first
        // display.
        HomePageActivity parentActivity = ((HomePageActivity) getActivity());

        if (parentActivity != null) {
            String adTag = AdsDAO.getInstance().getAdTag("adFotosDetalle");
            parentActivity.launchAdserver(adTag, false);
        }
    }

    /**
     * Request gallery photos.
     */
    private void requestGalleryPhotos() {
        PhotosDAO.getInstance(mContext).requestGalleryPhotos(gallery);
    }

    @Override
    public void onSuccessRequestGalleryPhotos(ArrayList<PhotoItem> photoItems) {
        // A null result is ignored and leaves the pager unbuilt, but the loader is hidden either
        // way.
        if (photoItems != null) {
            this.photoItems = photoItems;
            configurePhotosViewPager();
        }

        hideLoadingView();
    }

    @Override
    public void onFailureRequestGalleryPhotos() {
        hideLoadingView();
    }

    @Override
    public void onFailureNoNetworkNews() {
        hideLoadingView();
    }

    public void shareContent() {

        String headerTitle = RemoteConfigDAO.getInstance().getTitleForSelectedSection();
        // The pager's current index picks the photo to share, which relies on the page and list
        // order matching.
        ShareItem shareItem = new ShareItem(mContext, photoItems.get(photosViewPager.getCurrentItem()), headerTitle);

        SocialNetworkUtils.shareContent(getActivity(), shareItem);

        OmnitureDAO.sendShareRRSS(shareItem.getMessage(), null, "anonimo");
    }
}
