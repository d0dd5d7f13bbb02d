/*
 * Builds the scrolling detail view for one news element taken from the fragment arguments: it
 * fills the fixed header views (section, caption, title, description, header image) and then walks
 * the element's rich element list in order, appending one view per supported type to contentNews.
 * Taps are throttled through HomePageActivity and routed to the parent NewsDetailFragment for
 * picture detail, to the activity for audio and video playback, or to a web fragment pushed over
 * this one. Shared state includes mpuBannerCount, which numbers banner slots, and widthSmall,
 * which sizes gallery thumbnails. onCreateView must run before onActivityCreated, because
 * configureView needs mainView, contentNews and mInflater; the ad banner listener registered there
 * is removed in onDestroy.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nordetor.google_ads.ads.PBSDFPAdDAO;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.ads.Ads;
import com.valdavio.replicapp.dao.model.news.NewsElement;
import com.valdavio.replicapp.dao.model.news.NewsRichAudioElement;
import com.valdavio.replicapp.dao.model.news.NewsRichElement;
import com.valdavio.replicapp.dao.model.news.NewsRichGalleryElement;
import com.valdavio.replicapp.dao.model.news.NewsRichPictureElement;
import com.valdavio.replicapp.dao.model.news.NewsRichTextElement;
import com.valdavio.replicapp.dao.model.news.NewsRichVideoElement;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.utils.AlertManager;
import com.valdavio.replicapp.utils.DimenUtils;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.HtmlTagHandler;
import com.valdavio.replicapp.utils.VideoUtils;
import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;
import com.valdavio.replicapp.utils.scroll.ScrollIntercept;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Fragment containing rich news detail view.
 */
public class NewsItemRichDetailFragment extends GeneralFragment implements PBSDFPAdDAO.AdDAOBannerListener,Serializable {

	private static final int NUM_CHILDS_IN_GALLERY = 4;
	/**
	 * Read from the arguments in onActivityCreated and null before that; every builder method
	 * reads it, including the click handlers.
	 */
	private NewsElement newsElement;

	private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	/**
	 * Kept from onCreateView so getTitleElement and getTextChild can inflate the subtitle and text
	 * layouts after onCreateView has returned.
	 */
	private LayoutInflater mInflater;
	/**
	 * The scrollDetail view; its descendant focusability is changed only when a "publicidad"
	 * element is found.
	 */
	private ScrollIntercept scrollIntercept;
	/**
	 * Assigned from outside this class; picture, gallery and header image taps call it without a
	 * null check, so it must be set before any of those taps.
	 */
	public NewsDetailFragment mNewsDetailFragment;
	/**
	 * Starts at 1 and is read, then incremented, once per banner built, so the first slot is named
	 * "mpu1", the second "mpu2", and so on.
	 */
	private int mpuBannerCount = 1;
	private View mainView;
    private LinearLayout contentNews;
    /**
     * Side length of each square gallery thumbnail; configureView sets it before any gallery child
     * is built.
     */
    private int widthSmall;
    private boolean bannerAdded = false;

    /**
     * Sets no arguments; the caller must put a NewsElement under the key "NewsElement" before the
     * fragment reaches onActivityCreated.
     */
    public static NewsItemRichDetailFragment newInstance() {
        NewsItemRichDetailFragment f = new NewsItemRichDetailFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is inherited; the application context is what the programmatic views and font
        // calls below are built with.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mainView = inflater.inflate(R.layout.fragment_richnews_item_detail, container, false);

        contentNews = (LinearLayout) mainView.findViewById(R.id.contentNews);
        scrollIntercept = (ScrollIntercept) mainView.findViewById(R.id.scrollDetail);

        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing or wrongly typed argument fails here or in configureView, which dereferences
        // newsElement without a null check.
        newsElement = (NewsElement) getArguments().getSerializable("NewsElement");
        // The ad DAO is a singleton; the matching removeBannerListener in onDestroy keeps it from
        // calling back into a destroyed fragment.
        PBSDFPAdDAO.getInstance().addBannerListener(this);
        configureView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PBSDFPAdDAO.getInstance().removeBannerListener(this);
    }

    /** Returns the detail scroll view. */
    @Override
    public View getViewToAdjustBanner() {
        // Looks up the same scrollDetail view that scrollIntercept already holds.
        View view = mainView.findViewById(R.id.scrollDetail);
        return view;
    }

    /**
     * Fills the header views and then appends the rich content; it adds to contentNews without
     * clearing it first, so it is meant to run once per view.
     */
    protected void configureView() {

        Point p = DimenUtils.getSize(getActivity().getWindowManager());
        // A quarter of the x value DimenUtils returns; for example, 1080 gives thumbnails 270 px
        // on a side.
        widthSmall = p.x /4;

        TextView sectionText = (TextView) mainView.findViewById(R.id.sectionText);

        // The section label is shown upper-cased only when it is non-null and non-empty; otherwise
        // it is GONE and takes no space in the layout.
        if(newsElement.getSection()!=null && !newsElement.getSection().equalsIgnoreCase("")) {
            FontUtils.setCustomfont(mContext, sectionText, "RobotoRegular");
            sectionText.setText(newsElement.getSection().toUpperCase());
            sectionText.setVisibility(View.VISIBLE);
        }
        else
            sectionText.setVisibility(View.GONE);

        ImageView image = (ImageView) mainView.findViewById(R.id.image);
        ImageView imageBack = (ImageView) mainView.findViewById(R.id.imageBack);

        TextView imageText = (TextView) mainView.findViewById(R.id.imageText);
        FontUtils.setCustomfont(mContext, imageText, "RobotoRegular");
        // Native ads caption the image with their name instead of the enclosure text; both go
        // through Html.fromHtml, so markup becomes styled spans.
        if(!newsElement.isNativeAds())
            imageText.setText(Html.fromHtml(newsElement.getEnclosureText()));
        else
            imageText.setText(Html.fromHtml(newsElement.getName()));

        TextView title = (TextView) mainView.findViewById(R.id.title);

        // normalizeText drops leading spaces, newlines and tabs, so an all-space title becomes ""
        // and is hidden, while "\t  x" becomes "\tx" and is shown.
        String titleText = normalizeText(newsElement.getTitle());
        if(titleText!=null && !titleText.equalsIgnoreCase("")) {
            FontUtils.setCustomfont(mContext, title, "RobotoRegular");
            title.setVisibility(View.VISIBLE);
            title.setText(titleText);
        }
        else
            title.setVisibility(View.GONE);

        TextView description = (TextView) mainView.findViewById(R.id.description);
        String descriptionText = newsElement.getDescription();
        // The description is set as plain text, unlike the caption, so any markup in it is shown
        // as-is.
        if(descriptionText!=null && !descriptionText.equalsIgnoreCase("")) {
            FontUtils.setCustomfont(mContext, description, "RobotoBold");
            description.setVisibility(View.VISIBLE);
            description.setText(descriptionText);
        }
        else
            description.setVisibility(View.GONE);

        // With an enclosure URL, the real image is shown and imageBack is hidden; without one, the
        // image turns INVISIBLE, which keeps its space, and imageBack is shown.
        if(newsElement.getEnclosureUrl()!=null && !newsElement.getEnclosureUrl().equalsIgnoreCase("")){
            image.setVisibility(View.VISIBLE);
            imageBack.setVisibility(View.GONE);
            ImageDAO.getInstance().loadImage(newsElement.getEnclosureUrl(), image, R.drawable.img_carga_seccionnoticias);

            // Native ads get no click listener, so tapping their image does nothing.
            if(!newsElement.isNativeAds()) {
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final HomePageActivity parentActivity = (HomePageActivity) getActivity();

                        //comprobamos si se ha clickado antes
                        if (parentActivity != null && parentActivity instanceof HomePageActivity) {
                            // A false result drops this tap; otherwise the click time is stored so
                            // the next tap can be checked against it. With no activity, the tap
                            // goes through unthrottled.
                            if (!(parentActivity).clickIsAvailable()) {
                                return;
                            }
                            (parentActivity).updateLastClickTime();
                        }

                        // The short overload passes no rich element, no gallery and index -1.
                        openNewsPictureDetailFragment(newsElement);
                    }
                });
            }
        }
        else{
            image.setVisibility(View.INVISIBLE);
            imageBack.setVisibility(View.VISIBLE);
        }

        // Views are appended in list order. Types are matched ignoring case, and an unknown type
        // adds nothing. Each cast relies on the type string matching the element's class. Only the
        // element at the last index gets isLast true; with 3 elements, only index 2 does.
        int size = newsElement.getRichElements().size();
        for (int i=0; i < size; i++) {
            NewsRichElement richElement = newsElement.getRichElements().get(i);

            if(richElement.getType().equalsIgnoreCase("texto")) {
                contentNews.addView(getTextChild((NewsRichTextElement) richElement, i == size - 1));
            } else if(richElement.getType().equalsIgnoreCase("imagen")) {
                contentNews.addView(getPictureChild((NewsRichPictureElement) richElement));
            } else if(richElement.getType().equalsIgnoreCase("video")) {
                contentNews.addView(getVideoChild((NewsRichVideoElement) richElement));
            } else if(richElement.getType().equalsIgnoreCase("audio")) {
                contentNews.addView(getAudioChild((NewsRichAudioElement) richElement));
            } else if(richElement.getType().equalsIgnoreCase("fotogaleria")) {
                contentNews.addView(getGalleryChild((NewsRichGalleryElement)richElement));
            } else if(richElement.getType().equalsIgnoreCase("publicidad")) {
                // FOCUS_BLOCK_DESCENDANTS stops any child of the scroll view, including the ad
                // view, from taking focus.
                scrollIntercept.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                contentNews.addView(getBannerContainerView());
            }
        }
	}

    private void openNewsPictureDetailFragment(NewsElement newsElement) {
        // -1 is passed as the picture index, with both rich arguments null.
        openNewsPictureDetailFragment(newsElement, null, null, -1);
    }

    private void openNewsPictureDetailFragment(NewsElement newsElement, NewsRichPictureElement richPictureElement, NewsRichGalleryElement richGalleryElement, Integer picture) {
        // All picture detail navigation goes through the parent fragment.
        mNewsDetailFragment.openNewsPictureDetailFragment(newsElement,richPictureElement,richGalleryElement,picture);
    }

    @Override
    public void configureActionBarButtons() {
        //Not needed.
    }

    /**
     * One thumbnail per gallery picture in a horizontally scrolling row; a gallery with no
     * pictures gives an empty strip that keeps its bottom margin.
     */
    private View getGalleryChild(NewsRichGalleryElement richElement) {
        HorizontalScrollView content = new HorizontalScrollView(mContext);
        content.setVerticalScrollBarEnabled(false);
        content.setHorizontalScrollBarEnabled(false);

        LinearLayout linearContent = new LinearLayout(mContext);
        linearContent.setOrientation(LinearLayout.HORIZONTAL);

        for (int i=0; i<richElement.getPictures().size(); i++) {
            linearContent.addView(getSmallPictureChild(richElement, i));
        }
        content.addView(linearContent);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins in LayoutParams are raw pixels, not dp.
        params.bottomMargin = 20;
        content.setLayoutParams(params);

        return content;
    }

    /** Returns the thief banner container view. */
    private View getBannerContainerView() {

        // Inflating with a null root drops the XML root's layout params; params are set below only
        // when a banner view is created.
        View bannerContainer = getActivity().getLayoutInflater().inflate(R.layout.thief_pbs_container, null, false);

        bannerContainer.findViewById(R.id.bottomSectionTitleSeparator).setVisibility(View.GONE);

        bannerContainer.findViewById(R.id.bottom_section_rich_detail).setVisibility(View.VISIBLE);
        bannerContainer.findViewById(R.id.top_rich_detail_separator).setVisibility(View.VISIBLE);

        // The tag is set before callThiefPages increments the counter, so it matches the banner's
        // name. With mpuBannerCount at 2, the tag is "mpu2", the ad unit is adTag + "/mpu2", and
        // the counter becomes 3.
        bannerContainer.findViewById(R.id.content_add_banner).setTag("mpu" + String.valueOf(mpuBannerCount));

        View bannerView = callThiefPages();
        // When no ad view comes back, the container is still returned, empty, without margins and
        // not clickable.
        if (bannerView != null) {
            ((ViewGroup) bannerContainer.findViewById(R.id.content_add_banner)).addView(bannerView);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = 20;
            bannerContainer.setLayoutParams(params);
            bannerContainer.setClickable(true);
        }
        return bannerContainer;
    }

    /** Returns a PublisherAdView with a call to adNoticiasDetalle at the AdsDAO. */
    private PublisherAdView callThiefPages() {
        // The ad unit path comes from the tag stored under "adNoticiasDetalle"; the sizes come
        // from the Ads object AdsDAO holds.
        String adTag = AdsDAO.getInstance().getAdTag("adNoticiasDetalle");
        Ads ads = AdsDAO.getInstance().getAds();

        PublisherAdView adView = PBSDFPAdDAO.getInstance().createBannerWithTargetAndSizes(adTag + "/mpu" + Integer.toString(mpuBannerCount), ads.getSizes(), "mpu"+Integer.toString(mpuBannerCount));

        // Incremented after the slot name is built, so each call gets a distinct slot number.
        mpuBannerCount++;
        return adView;
    }

	/**
	 * Builds a podcast cover with a play/pause button centred on top of it, with text placed
	 * according to the element's alignment; the button's first icon reflects the shared player
	 * state.
	 */
	private View getAudioChild(final NewsRichAudioElement richElement) {
		RecyclingImageView image = new RecyclingImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER);
        ImageDAO.getInstance().loadImageWithMask(richElement.getPictureUrl(), image, R.drawable.img_playing_loading, R.drawable.img_playing_loading);

        RelativeLayout.LayoutParams paramsImageBackground = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsImageBackground.addRule(RelativeLayout.CENTER_IN_PARENT);
        image.setLayoutParams(paramsImageBackground);

        final RecyclingImageView playButton = new RecyclingImageView(mContext);
        NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getNowPlayingTrack();
        // Pause shows only when the player's current track URL equals this element's URL, ignoring
        // case, and audio is playing. In that case the button is also registered with the parent
        // so a tap on another podcast can reset it.
        if(nowPlaying!=null && nowPlaying.getTrackUrl()!=null && nowPlaying.getTrackUrl().equalsIgnoreCase(richElement.getUrl())){
            if(AudioPlayerDAO.getInstance().isPlayingAudio())
            {
                playButton.setBackgroundResource(R.drawable.button_pause_podcast);
                ((NewsDetailFragment) getParentFragment()).setCurrentPlayButton(playButton);
            }
            else
            {
                playButton.setBackgroundResource(R.drawable.button_play_podcast);
            }
        }
        else {
            playButton.setBackgroundResource(R.drawable.button_play_podcast);
        }

        RelativeLayout.LayoutParams paramsPlay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsPlay.addRule(RelativeLayout.CENTER_IN_PARENT);
        playButton.setLayoutParams(paramsPlay);

        RelativeLayout contentImage = new RelativeLayout(getActivity());
        contentImage.addView(image);
        contentImage.addView(playButton);

        LinearLayout content = new LinearLayout(mContext);
        // BOTTOM and UPPER stack the cover and the text vertically; LEFT and RIGHT put them side
        // by side. An element with text and any other alignment value gets no children. Without
        // text, only the cover is added.
        if(richElement.getText()!=null && !richElement.getText().equalsIgnoreCase("")) {
            if(richElement.getAlignText().equalsIgnoreCase("BOTTOM") || richElement.getAlignText().equalsIgnoreCase("UPPER")) {

                content.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams paramsContentImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1.0f);
                paramsContentImage.gravity = Gravity.CENTER_HORIZONTAL;
                contentImage.setLayoutParams(paramsContentImage);

                if (richElement.getAlignText().equalsIgnoreCase("BOTTOM")) {
                    content.addView(contentImage);
                    content.addView(getTitleElement(richElement.getText(), "BOTTOM"));
                } else {
                    content.addView(getTitleElement(richElement.getText(), "UPPER"));
                    content.addView(contentImage);
                }
            } else if(richElement.getAlignText().equalsIgnoreCase("LEFT") || richElement.getAlignText().equalsIgnoreCase("RIGHT")) {
                content.setOrientation(LinearLayout.HORIZONTAL);
                // Width 0 with weight 1 here, and the same for the title from getTitleElement,
                // makes the cover and the text split the row equally.
                LinearLayout.LayoutParams paramsContentImage = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                paramsContentImage.gravity = Gravity.CENTER_VERTICAL;
                contentImage.setLayoutParams(paramsContentImage);

                if (richElement.getAlignText().equalsIgnoreCase("LEFT")) {
                    content.addView(getTitleElement(richElement.getText(),"LEFT"));
                    content.addView(contentImage);
                }
                else {
                    content.addView(contentImage);
                    content.addView(getTitleElement(richElement.getText(),"RIGHT"));
                }
            }
        }
        else {
            content.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams paramsContentImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1.0f);
            paramsContentImage.gravity = Gravity.CENTER_HORIZONTAL;
            contentImage.setLayoutParams(paramsContentImage);
            content.addView(contentImage);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 30;
        content.setLayoutParams(params);

        // The podcast URL is kept as the view's tag.
        content.setTag(richElement.getUrl());
        content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Three outcomes: a different or no current track starts this podcast; the same
                // track while playing pauses it; the same track while paused resumes it. The icon
                // is switched to match each case.
                boolean podcastIsAlreadyOnPlayer = false;
                NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getNowPlayingTrack();

                if(nowPlaying!=null && nowPlaying.getTrackUrl()!=null && nowPlaying.getTrackUrl().equalsIgnoreCase(richElement.getUrl()))
                    podcastIsAlreadyOnPlayer = true;

                RecyclingImageView currentPlayButton = ((NewsDetailFragment) getParentFragment()).getCurrentPlayButton();
                // Resets the previously active button, if it belongs to another podcast, back to
                // the play icon, so at most one button shows pause.
                if(currentPlayButton!=null && currentPlayButton != playButton)
                    currentPlayButton.setBackgroundResource(R.drawable.button_play_podcast);

                ((NewsDetailFragment) getParentFragment()).setCurrentPlayButton(playButton);

                if(!podcastIsAlreadyOnPlayer){
                    // The now-playing track is built from the rich element and handed to the
                    // activity's right menu section, which owns playback.
                    NowPlayingTrack nowPlayingTrack = new NowPlayingTrack(richElement);
                    ((HomePageActivity) getActivity()).getRightMenuSection().playPodcastInPlayer(nowPlayingTrack);
                    playButton.setBackgroundResource(R.drawable.button_pause_podcast);
                }
                else{
                    if(AudioPlayerDAO.getInstance().isPlayingAudio()) {
                        ((HomePageActivity) getActivity()).getRightMenuSection().pausePlaying();
                        playButton.setBackgroundResource(R.drawable.button_play_podcast);
                    }
                    else {
                        ((HomePageActivity) getActivity()).getRightMenuSection().startPlaying();
                        playButton.setBackgroundResource(R.drawable.button_pause_podcast);
                    }
                }
            }
        });

		return content;
	}

	/**
	 * Builds a full-width video still with a centred play icon. With text, BOTTOM, LEFT and RIGHT
	 * all put the caption below, and any other alignment value puts it above; a tap opens the
	 * video through goToVideo.
	 */
	private View getVideoChild(final NewsRichVideoElement richElement) {
		RecyclingImageView image = new RecyclingImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageDAO.getInstance().loadImageWithMask(richElement.getPictureUrl(), image, R.drawable.img_carga_seccionnoticias, R.drawable.img_carga_seccionnoticias);

        RelativeLayout.LayoutParams paramsImageBackground = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsImageBackground.addRule(RelativeLayout.CENTER_IN_PARENT);
        image.setLayoutParams(paramsImageBackground);

        RecyclingImageView playButton = new RecyclingImageView(mContext);
        playButton.setBackgroundResource(R.drawable.button_play_podcast);
        RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsImage.addRule(RelativeLayout.CENTER_IN_PARENT);
        playButton.setLayoutParams(paramsImage);

        RelativeLayout contentImage = new RelativeLayout(mContext);
        LinearLayout.LayoutParams paramsContentImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsContentImage.gravity = Gravity.CENTER;
        paramsContentImage.weight = 1;
        contentImage.setLayoutParams(paramsContentImage);
        contentImage.addView(image);
        contentImage.addView(playButton);


        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        if(richElement.getText()!=null && !richElement.getText().equalsIgnoreCase("")) {
            // Videos are always stacked vertically, so the LEFT and RIGHT alignments reuse the
            // BOTTOM layout.
            if(richElement.getAlignText().equalsIgnoreCase("BOTTOM") || richElement.getAlignText().equalsIgnoreCase("LEFT") || richElement.getAlignText().equalsIgnoreCase("RIGHT")) {
                content.addView(contentImage);
                content.addView(getTitleElement(richElement.getText(), "BOTTOM"));
            }
            else {
                content.addView(getTitleElement(richElement.getText(), "UPPER"));
                content.addView(contentImage);
            }
        }
        else {
            content.addView(contentImage);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 30;
        content.setLayoutParams(params);

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final HomePageActivity parentActivity = (HomePageActivity) getActivity();

                if (parentActivity != null && parentActivity instanceof HomePageActivity) {
                    if (!(parentActivity).clickIsAvailable()) {
                        return;
                    }
                    (parentActivity).updateLastClickTime();
                }

                // The element's text is passed as the video description.
                goToVideo(richElement.getUrl(), richElement.getText());
            }
    });
		return content;
	}

    /**
     * Routes a video URL. A null or empty URL shows an error alert. A URL that VideoUtils sees as
     * media pauses the podcast and plays in the activity's player as "vod". Any other URL opens in
     * a VideoWebFragment added over section_fragment, with the podcast paused first only for
     * YouTube URLs.
     */
    private void goToVideo(String url, String description) {

        if(url!=null && !url.equalsIgnoreCase("")) {

            if(VideoUtils.isMediaUrl(url)) {
                ((HomePageActivity) getActivity()).getRightMenuSection().pausePlaying();
                ((HomePageActivity) getActivity()).playVideoWithUrl(url, description, null, "vod", null);
            }else {

                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                final Fragment fragment = new VideoWebFragment();
                Bundle args = new Bundle();
                args.putSerializable("url",url);
                fragment.setArguments(args);
                if(VideoUtils.isVideoYoutubeUrl(url)) {
                    ((HomePageActivity) getActivity()).getRightMenuSection().pausePlaying();
                }
                fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.push_left_in, R.anim.push_right_out);
                fragmentTransaction.add(R.id.section_fragment, fragment, "NEWS_DETAIL");
                // Hiding instead of replacing keeps this fragment's built views, and
                // addToBackStack lets Back pop the web fragment and show this one again.
                fragmentTransaction.hide(this);
                fragmentTransaction.addToBackStack(null);
                // commitAllowingStateLoss does not throw if the activity has already saved its
                // state; in that case the transaction can be lost on restore.
                fragmentTransaction.commitAllowingStateLoss();
                ((HomePageActivity) getActivity()).setCurrentDetailFragmentTag("NEWS_DETAIL");
            }
        } else {
            String title = getString(R.string.attention);
            String message = getString(R.string.error_loading_video);
            AlertManager.showAlertErrorDialog(getActivity(), message, title);
        }
    }

	/**
	 * Lays out one picture with optional text, using the same alignment rules as audio but without
	 * weights; a tap opens the picture detail at index 0.
	 */
	private View getPictureChild(final NewsRichPictureElement richElement) {
		LinearLayout content = new LinearLayout(mContext);
        if(richElement.getText()!=null && !richElement.getText().equalsIgnoreCase("")) {
            if(richElement.getAlignText().equalsIgnoreCase("BOTTOM") || richElement.getAlignText().equalsIgnoreCase("UPPER")) {
                content.setOrientation(LinearLayout.VERTICAL);
                if(richElement.getAlignText().equalsIgnoreCase("BOTTOM")) {
                    content.addView(getImageElement(richElement.getPictureUrl(), richElement.isResize()));
                    content.addView(getTitleElement(richElement.getText(), "BOTTOM"));
                } else {
                    content.addView(getTitleElement(richElement.getText(),"UPPER"));
                    content.addView(getImageElement(richElement.getPictureUrl(), richElement.isResize()));
                }
            } else if(richElement.getAlignText().equalsIgnoreCase("LEFT") || richElement.getAlignText().equalsIgnoreCase("RIGHT")) {
                content.setOrientation(LinearLayout.HORIZONTAL);
                if (richElement.getAlignText().equalsIgnoreCase("LEFT")) {
                    content.addView(getTitleElement(richElement.getText(),"LEFT"));
                    content.addView(getImageElement(richElement.getPictureUrl(), richElement.isResize()));
                }
                else {
                    content.addView(getImageElement(richElement.getPictureUrl(), richElement.isResize()));
                    content.addView(getTitleElement(richElement.getText(),"RIGHT"));
                }
            }
        }
        else {
            content.setOrientation(LinearLayout.VERTICAL);
            content.addView(getImageElement(richElement.getPictureUrl(), richElement.isResize()));
        }

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		content.setLayoutParams(params);
		// params is the same object already set on content, so this margin still applies at the
		// next layout.
		params.bottomMargin = 10;

		// A lone picture is always index 0, which the click handler reads back from the tag.
		content.setTag(0);
		content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

            final HomePageActivity parentActivity = (HomePageActivity) getActivity();

            if (parentActivity != null && parentActivity instanceof HomePageActivity) {
                if (!(parentActivity).clickIsAvailable()) {
                    return;
                }
                (parentActivity).updateLastClickTime();
            }

            openNewsPictureDetailFragment(newsElement, richElement, null, (Integer) v.getTag());
			}
		});
		return content;
	}

    /**
     * Each thumbnail is a widthSmall square with 5 px side margins. Its gallery index is stored as
     * the tag, so a tap opens the detail at that picture; the second thumbnail passes 1.
     */
    private View getSmallPictureChild(final NewsRichGalleryElement richElement, final int i) {
        RecyclingImageView image = new RecyclingImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER);
        ImageDAO.getInstance().loadImageWithMask(richElement.getPictures().get(i).getPictureUrl(), image, R.drawable.img_playing_loading, R.drawable.img_playing_loading);


        LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(widthSmall, widthSmall);
        paramsImage.rightMargin=5;
        paramsImage.leftMargin=5;
        image.setLayoutParams(paramsImage);

        image.setTag(i);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final HomePageActivity parentActivity = (HomePageActivity) getActivity();

                if (parentActivity != null && parentActivity instanceof HomePageActivity) {
                    if (!(parentActivity).clickIsAvailable()) {
                        return;
                    }
                    (parentActivity).updateLastClickTime();
                }

                openNewsPictureDetailFragment(newsElement, null, richElement, (Integer) v.getTag());
            }
        });

        return image;
    }

    /**
     * Builds a caption whose layout params suit the parent: LEFT and RIGHT take an equal share of
     * a horizontal row, and any other position fills the width and shares the height of a vertical
     * column.
     */
    private View getTitleElement(String titleText, String position) {
        TextView text = (TextView) mInflater.inflate(R.layout.fragment_richnews_item_detail_subtitle, null);

        FontUtils.setCustomfont(mContext, text, "RobotoBold");
        text.setText(titleText);

        LinearLayout.LayoutParams paramsText;

        if(position.equalsIgnoreCase("LEFT") || position.equalsIgnoreCase("RIGHT")) {
            paramsText = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            if(position.equalsIgnoreCase("LEFT")) {
                paramsText.leftMargin = 10;
                paramsText.rightMargin = 5;
                // Text placed left of the image is right-aligned, and text placed right of it is
                // left-aligned, so the text sits against the image; the wider margin is on the
                // outer side.
                text.setGravity(Gravity.RIGHT);
            }
            else {
                paramsText.leftMargin = 5;
                paramsText.rightMargin = 10;
                text.setGravity(Gravity.LEFT);
            }
        } else {
            // Height 0 with weight 1 shares vertical space with the weighted image container in
            // audio children; in the picture layout, the image has no weight.
            paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
            paramsText.topMargin = 10;
            paramsText.bottomMargin = 10;
            text.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        text.setLayoutParams(paramsText);
        return text;
    }

    /**
     * toResize picks loadImage with a loading placeholder or loadImageNoScale without one;
     * adjustViewBounds lets the view keep the image's aspect ratio once it is loaded.
     */
    private RecyclingImageView getImageElement(String pictureUrl, boolean toResize) {
        RecyclingImageView image = new RecyclingImageView(mContext);
        image.setAdjustViewBounds(true);
        if(toResize)
            ImageDAO.getInstance().loadImage(pictureUrl, image, R.drawable.img_carga_seccionnoticias);
        else
            ImageDAO.getInstance().loadImageNoScale(pictureUrl, image);
        LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsImage.gravity=Gravity.CENTER;
        paramsImage.topMargin=0;
        paramsImage.bottomMargin=0;
        image.setLayoutParams(paramsImage);

        return image;
    }

	/**
	 * Turns one HTML text element into a vertical column of TextViews and images. Every inline img
	 * is pulled out as a separate image view, and the remaining HTML goes into one final TextView
	 * whose link taps are handled by hand.
	 */
	private View getTextChild(final NewsRichTextElement richElement, final boolean isLast) {
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        String text = richElement.getText();
        // Each "<img" splits the HTML: the text before it becomes its own TextView, the tag up to
        // the first ">" after it becomes an image, and the loop goes on with what follows. For
        // example "a<img src=\"x.jpg\"/>b" gives a TextView for "a", a resized image of "x.jpg",
        // and leaves "b" for the final TextView.
        while(text.contains("<img")) {
            // Each text piece before an img gets its own TextView with the default
            // LinkMovementMethod, not the custom touch handling given to the final piece.
            TextView textElement = (TextView) mInflater.inflate(R.layout.fragment_richnews_item_detail_text, null);
            FontUtils.setCustomfont(mContext, textElement, "RobotoRegular");

            int start = text.indexOf("<img");
            String textAux = text.substring(0, start);
            textElement.setText(Html.fromHtml(textAux));
            textElement.setMovementMethod(LinkMovementMethod.getInstance());
            content.addView(textElement);

            text = text.substring(start, text.length());
            // The tag is taken to end at the first ">" after "<img"; the length of ">" is added
            // so the cut falls just past it.
            int end = text.indexOf(">") + ">".length();
            textAux = text.substring(0, end);
            textAux = getImageUrl(textAux);
            // Inline body images always use the resizing loader.
            content.addView(getImageElement(textAux, true));

            text = text.substring(end, text.length());
        }

        // Holds whatever text follows the last img tag, or the whole text when there is none.
        TextView textElement = (TextView) mInflater.inflate(R.layout.fragment_richnews_item_detail_text, null);
        textElement.setMovementMethod(LinkMovementMethod.getInstance());
        FontUtils.setCustomfont(mContext, textElement, "RobotoRegular");

        textElement.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                boolean ret = false;
                CharSequence text = ((TextView) v).getText();
                // The text is copied into a Spannable so its URLSpans can be queried at a
                // character offset.
                Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
                TextView widget = (TextView) v;
                int action = ev.getAction();

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    // Converts the touch point into text layout coordinates: padding is subtracted
                    // and scroll is added. A tap at x=50 with 10 px left padding and no scroll
                    // maps to x=40, which is then turned into a line and a character offset.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    URLSpan[] link = stext.getSpans(off, off, URLSpan.class);

                    // Both DOWN and UP on a link return true, so the TextView does not handle them
                    // itself; only UP opens the link. In the last text element, URLSpan.onClick
                    // handles the link; elsewhere, it opens in the in-app web view.
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            if (isLast) link[0].onClick(widget);
                            else goToWebView(link[0], widget);
                        }
                        ret = true;
                    }
                }
                // false lets touches that miss a link fall through to the TextView's normal
                // handling.
                return ret;
            }
        });

        // HtmlTagHandler receives the tags that Html.fromHtml does not handle itself.
        Html.TagHandler tagHandler = new HtmlTagHandler();
        try {
            textElement.setText(Html.fromHtml(text,null,tagHandler));
            content.addView(textElement);
        }catch(Exception e) {
            Log.d("peta: ","" + text);
        }

		return content;
	}

    /**
     * Opens the link's URL in a NewsItemsDetailWebViewFragment added over section_fragment, hiding
     * this fragment and using the back stack, the same way goToVideo opens web videos.
     */
    protected void goToWebView(final URLSpan link, TextView widget) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        final Fragment fragment = new NewsItemsDetailWebViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("url",link.getURL());
        fragment.setArguments(args);
        fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.push_left_in, R.anim.push_right_out);
        fragmentTransaction.add(R.id.section_fragment, fragment, "NEWS_WEBVIEW");
        fragmentTransaction.hide(this);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        ((HomePageActivity) getActivity()).setCurrentDetailFragmentTag("NEWS_WEBVIEW");
    }

    /**
     * Expects a double-quoted src attribute. For <img src="x.jpg"/>, the cut starts after src="
     * giving x.jpg"/>, and the text up to the next quote gives x.jpg.
     */
    private String getImageUrl(String htmlPicture) {
        String SRC_TAG = "src=\"";
        String END_TAG = "\"";
        final String imageUrl;

        int start = htmlPicture.indexOf(SRC_TAG) + SRC_TAG.length();
        int end = htmlPicture.length();

        String imageAux = htmlPicture.substring(start, end);
        end = imageAux.indexOf(END_TAG);
        imageUrl = imageAux.substring(0, end);

        return imageUrl;
    }

    /**
     * Strips leading newlines, tabs and spaces, then puts back one tab if any tab was removed;
     * "\n\t  Hi" becomes "\tHi".
     */
    private String normalizeText(String htmlText) {
        boolean tab = false;

        while(htmlText.startsWith("\n") || htmlText.startsWith("\t") || htmlText.startsWith(" ")) {
            if(htmlText.startsWith("\t"))
                tab = true;

            htmlText = htmlText.substring(1,htmlText.length());
        }

        if(tab)
            htmlText = "\t"+htmlText;


        return htmlText;
    }

    @Override
    public void onShowBanner(PublisherAdView adView) {
        // Only logs the element's name; the banner is not inserted here.
        Log.d("Banner recibido", "Banner recibido de " + newsElement.getName());
    }

    @Override
    public void onHideBanner(PublisherAdView adView) {

    }

    @Override
    public void onAlertBanner(PublisherAdView adView, String adCode) {

    }

    private void findAndInsertBanner(PublisherAdView adView, String tag) {
        ViewGroup viewGroup = (ViewGroup) mainView.findViewWithTag(tag);
        if (viewGroup != null && viewGroup.getChildCount() == 0) {
            viewGroup.removeAllViews();
            viewGroup.addView(adView);
        }
    }
}
