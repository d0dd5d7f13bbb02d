/*
 * Shows a swipeable pager of news items, one child fragment per item chosen by the item's type.
 * The arguments supply the start index, the news list and whether native ads are requested. When
 * ads are requested, AdsDAO success splices ad items into the list and the pager is rebuilt. The
 * index of the selected page drives the analytics call, the ad call and the share button. Audio
 * player callbacks restyle the play button that a rich child registers through
 * setCurrentPlayButton.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.apptentive.android.sdk.Apptentive;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.ads.ObjectType;
import com.valdavio.replicapp.dao.model.nativeads.CustomNativeItem;
import com.valdavio.replicapp.dao.model.nativeads.NativeAdsUtils;
import com.valdavio.replicapp.dao.model.news.NewsElement;
import com.valdavio.replicapp.dao.model.news.NewsRichGalleryElement;
import com.valdavio.replicapp.dao.model.news.NewsRichPictureElement;
import com.valdavio.replicapp.dao.model.share.ShareItem;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.utils.AlertManager;
import com.valdavio.replicapp.utils.FragmentAdapter;
import com.valdavio.replicapp.utils.SocialNetworkUtils;
import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailFragment extends GeneralFragment implements
        android.support.v4.view.ViewPager.OnPageChangeListener, AudioPlayerDAO.AudioPlayerListener,
        AdsDAO.AdsDAONativeAdsListeners {

    private View generalView;

    private Context mContext;

    // view pager
    private ViewPager mViewPager;
    /**
     * Position of the current page in news. onPageSelected updates it, and it is shifted when ads
     * are inserted before it.
     */
    private int index;

    private ArrayList<NewsElement> news;

    /**
     * When true, this fragment listens for one native ads result from AdsDAO.
     */
    private boolean nativeAdsRequest;

    // Reference to the play button that launches play audio action
    private RecyclingImageView currentPlayButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is what shareContent passes to ShareItem.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.fragment_news_detail, container, false);
        return generalView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs only when there is no saved state. The instance is retained, so its fields
        // survive configuration changes.
        if (savedInstanceState == null) {
            // Arguments must be present. A missing "index" reads as 0.
            index = getArguments().getInt("index");

            if (getArguments().containsKey("news")) {
                news = (ArrayList<NewsElement>) getArguments().getSerializable("news");
            }
            if (getArguments().containsKey("nativeAdsRequest")) {
                nativeAdsRequest = getArguments().getBoolean("nativeAdsRequest");
            }
            if (nativeAdsRequest) {
                // Each of the three AdsDAO callbacks removes this listener again, so only one
                // result is handled.
                AdsDAO.getInstance().addAdsDAONativeAdsListeners(this);
            }
            configureActionBarButtons();
            configureActionBar();
            configureView();
        }
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        HomePageActivity parentActivity = (HomePageActivity) getActivity();
        // getActivity can be null once the fragment is detached. Every resume sends the ad request
        // and the analytics for the current item again.
        if (parentActivity != null) {
            callToAds(parentActivity);
            callToOmniture(parentActivity);
        }
    }

    private void callToAds(HomePageActivity parentActivity) {
        String adTag = AdsDAO.getInstance().getAdTag("adNoticiasDetalle");
        parentActivity.launchAdserver(adTag, false);
    }

    private void callToOmniture(HomePageActivity parentActivity) {
        // Send statistics data for the current news item
        String sectionTitle = null;
        // stationItem's title names the section when it is set. Otherwise the omniture_news
        // property is used.
        if (stationItem != null) {
            sectionTitle = stationItem.getTitle();
        } else {
            sectionTitle = OmnitureDAO.getProperty("omniture_news");
        }
        // Nothing is sent without a list. Otherwise the title at index is reported with the user
        // "anonimo".
        if (news != null) {
            OmnitureDAO.sendStaticsWithScreen(sectionTitle, null, null, OmnitureDAO.getOmnitureType(),
                    news.get(index).getTitle(), null, "anonimo");
        }
    }

    @Override
    public View getViewToAdjustBanner() {
        // Delegates to the child fragment of the page now showing.
        FragmentAdapter adapter = (FragmentAdapter) mViewPager.getAdapter();
        GeneralFragment fragment = (GeneralFragment) adapter.getItem(mViewPager.getCurrentItem());
        return fragment.getViewToAdjustBanner();
    }

    @Override
    public void removeListeners() {
        // Only the audio player listener is removed here.
        AudioPlayerDAO.getInstance().removeAudioPlayerListener(this);
    }

    /*
     * Configuration of the view
     */
    private void configureView() {
        mViewPager = (ViewPager) generalView.findViewById(R.id.viewPager);
        // configureView runs again after ads are inserted, so old page views are cleared before
        // the new adapter is set.
        mViewPager.removeAllViews();
        List<Fragment> fragments = getFragments();
        mViewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), fragments));
        // Opens at index with a smooth scroll.
        mViewPager.setCurrentItem(index, true);
        mViewPager.setOnPageChangeListener(this);
        // One page on each side of the current one is kept alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /*
     * Generates fragments for view pager
     */
    private List<Fragment> getFragments() {
        ArrayList<Fragment> fList = new ArrayList<Fragment>();
        if (news != null) {
            for (NewsElement newsItem : news) {
                Fragment fragment = null;
                // Rich items are checked first, then the two ad banner types, and everything else
                // gets the plain detail fragment.
                if (newsItem.isRichElement()) {
                    fragment = new NewsItemRichDetailFragment();
                    ((NewsItemRichDetailFragment) fragment).mNewsDetailFragment = this;
                    // The contains check keeps this fragment registered only once, however many
                    // rich items there are.
                    if (!AudioPlayerDAO.getInstance().containsAudioPlayerListener(this)) {
                        AudioPlayerDAO.getInstance().addAudioPlayerListener(this);
                    }
                } else if (newsItem.getObjectType().equals(ObjectType.AD_INSTALL_BANNER)
                        || newsItem.getObjectType().equals(ObjectType.AD_CONTENT_BANNER)) {
                    fragment = new NewsDetailNativeAdFragment();
                } else {
                    fragment = new NewsItemDetailFragment();
                }
                Bundle args = new Bundle();
                // Each child receives its item under the "NewsElement" key.
                args.putSerializable("NewsElement", newsItem);
                fragment.setArguments(args);
                fList.add(fragment);
            }
        }
        return fList;
    }

    @SuppressWarnings("unused")
    private void trackOpenNewsApptentive() {
        Apptentive.engage(getActivity(), "Lectura Noticia");
    }

    /*
     * Configure buttons of action bar for this section
     */
    @Override
    public void configureActionBarButtons() {
        int topSectionButtons = 14;
        ((HomePageActivity) getActivity()).configureSectionButtons(topSectionButtons);
    }

    /**
     * The share button belongs to the activity and is rebound here. news is read at index when the
     * button is clicked, so the page showing at that moment is shared.
     */
    private void configureActionBar() {
        ((HomePageActivity) getActivity()).findViewById(R.id.rightMenuButtonShare).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        System.out.println("shareButton pressed");
                        shareContent(news.get(index));
                    }
                });
    }

    @Override
    public void onShowFragmentReloadData() {
        // When this fragment is shown again, the activity's share button is rebound to it and the
        // NEWS_DETAIL tag is restored.
        configureActionBar();
        ((HomePageActivity) getActivity()).setCurrentDetailFragmentTag("NEWS_DETAIL");
    }

    /*
     * Opens detail fragment for picture element
     */
    public void openNewsPictureDetailFragment(NewsElement newsElement, NewsRichPictureElement richElement,
                                              NewsRichGalleryElement galleryElement, Integer numElement) {
        // The picture detail is added over this fragment, which is hidden. The back stack entry
        // lets back return here. Committing while allowing state loss lets the transaction go
        // ahead even after state is saved.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new NewsPictureDetailFragment();
        Bundle args = new Bundle();
        if (newsElement != null) {
            args.putSerializable("NewsElement", newsElement);
        }
        if (richElement != null) {
            args.putSerializable("picture", richElement);
        }
        if (galleryElement != null) {
            args.putSerializable("gallery", galleryElement);
        }
        // numElement must not be null, since the comparison unboxes it. A value of -1 leaves
        // "numElement" out of the arguments.
        if (numElement != -1) {
            args.putInt("numElement", numElement);
        }
        fragment.setArguments(args);
        fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.push_left_in,
                R.anim.push_right_out);
        fragmentTransaction.add(R.id.section_fragment, fragment, "PICTURE_DETAIL");
        fragmentTransaction.hide(this);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        ((HomePageActivity) getActivity()).setCurrentDetailFragmentTag("PICTURE_DETAIL");
    }

    /**
     * Shares the news element through social networks
     */
    public void shareContent(NewsElement newsElement) {
        // ShareItem builds the message from the item. The same message is then reported to the
        // analytics as a share.
        ShareItem shareItem = new ShareItem(mContext, newsElement);
        SocialNetworkUtils.shareContent(getActivity(), shareItem);
        OmnitureDAO
                .sendShareRRSS(shareItem.getMessage(), null, "anonimo");
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        // index is updated first because callToOmniture reads news at index.
        this.index = index;
        callToOmniture((HomePageActivity) getActivity());
        callToAds((HomePageActivity) getActivity());
    }

    /*
     * AudioPlayerListener methods
     */
    @Override
    public void onStartAudioPlayerRequest() {
    }

    @Override
    public void onSuccessAudioPlayerStarted() {
        // Each audio callback acts only when a child has set a play button.
        if (currentPlayButton != null) {
            currentPlayButton.setBackgroundResource(R.drawable.button_pause_podcast);
        }
    }

    @Override
    public void onSuccessAudioPlayerPaused() {
        if (currentPlayButton != null) {
            currentPlayButton.setBackgroundResource(R.drawable.button_play_podcast);
        }
    }

    @Override
    public void onSuccessAudioPlayerStopped() {
        if (currentPlayButton != null) {
            currentPlayButton.setBackgroundResource(R.drawable.button_play_podcast);
        }
    }

    @Override
    public void onFailureAudioPlayerStarted() {
        if (currentPlayButton != null) {
            currentPlayButton.setBackgroundResource(R.drawable.button_play_podcast);
            String title = getString(R.string.attention);
            String message = getString(R.string.error_loading_audio);
            AlertManager.showAlertErrorDialog(getActivity(), message, title);
            // After a failed start the button is dropped, so later callbacks leave it alone.
            currentPlayButton = null;
        }
    }

    @Override
    public void onAudioPlayerCompleted() {
        if (currentPlayButton != null) {
            currentPlayButton.setBackgroundResource(R.drawable.button_play_podcast);
        }
    }

    public RecyclingImageView getCurrentPlayButton() {
        return currentPlayButton;
    }

    /**
     * The button given here is the one every audio callback restyles.
     */
    public void setCurrentPlayButton(RecyclingImageView currentPlayButton) {
        this.currentPlayButton = currentPlayButton;
    }

    @Override
    public void onSuccessRequestAdsDAONativeAds(ArrayList<CustomNativeItem> ads) {
        // The listener is removed first, making the request a one-shot.
        AdsDAO.getInstance().removeAdsDAONativeAdsListeners(this);
        // news must not be null here. An empty list gets no ads and no rebuild.
        if (news.size() > 0) {
            int positionAd = AdsDAO.getInstance()
                    .getNativeAdsSectionPosition("noticias");
            // The ads go in at positionAd, or at the end of a shorter list, as in the news list.
            news.addAll(Math.min(positionAd, news.size()), NativeAdsUtils.transformNativeAdsIntoNewsElement(ads));
            // The index moves up by one when the insert position is at or before it. For example,
            // positionAd 2 with index 4 gives 5, while index 1 stays 1.
            if (positionAd <= index) {
                index++;
            }
            // Rebuilds the pager from the extended list and reopens at the adjusted index.
            configureView();
        }
    }

    @Override
    public void onFailureRequestAdsDAONativeAds() {
        // On failure the list and pager stay as they are.
        AdsDAO.getInstance().removeAdsDAONativeAdsListeners(this);

    }

    @Override
    public void onFailureNoNetworkAdsDAONativeAds() {
        AdsDAO.getInstance().removeAdsDAONativeAdsListeners(this);
    }

}
