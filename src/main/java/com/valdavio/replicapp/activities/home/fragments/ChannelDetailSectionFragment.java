/*
 * Shows the items of one channel as a list and lets the user play, share or add them to the
 * playlist. On view creation it finds the channel from the "channelType" and "position" arguments,
 * sets up the title, background and pull to refresh, then asks ChannelDAO for the channel's items.
 * It registers itself as the ChannelDAO listener and removes itself on each outcome. A successful
 * reply feeds ChannelDetailAdapter, whose rows and list clicks call rowSelectedAction. That method
 * opens a web fragment, starts a video, or starts or toggles a podcast in the right menu player.
 * AudioPlayerDAO callbacks then update the shared current button, spinner and item fields and
 * rebuild the list.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.channel.Channel;
import com.valdavio.replicapp.dao.model.channel.ChannelItem;
import com.valdavio.replicapp.dao.model.database.PlaylistItem;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.ChannelDAO;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.squareup.picasso.Picasso;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.PlaylistDAO;
import com.valdavio.replicapp.utils.DialogUtils;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Fragment to show the items of a channel
 */
public class ChannelDetailSectionFragment extends GeneralFragment implements PullToRefreshAttacher.OnRefreshListener, ChannelDAO.RequestChanneDetailListener, AudioPlayerDAO.AudioPlayerListener {

    /**
     * Pull to refresh util
     */
    private PullToRefreshAttacher mPullToRefreshAttacher;

    /**
     * Item to load their details
     */
    private Channel currentChannel = null;

    /**
     * List of channel items
     */
    private ArrayList<ChannelItem> channelDetails = null;

    /**
     * Adapter of the podcasts list
     */
    private ChannelDetailAdapter channelDetailAdapter = null;

    /**
     * Position of the current playing content
     */
    private int currentPlayingAudio = -1;

    /**
     * Button to play current audio
     */
    private ImageButton currentPlayingButton = null;

    /**
     * Animation icon while playing an audio
     */
    private ImageView currentPlayingAnimation = null;

    /**
     * Current selected audio
     */
    private ChannelItem currentChannelItem = null;

    /**
     * Rotate animation to show while streaming an audio
     */
    private RotateAnimation rotateAnimation = null;

    /**
     * Initialize fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is kept in the inherited generalView, which later code uses to find the list,
        // title and error views and to return the banner view.
        generalView = inflater.inflate(R.layout.fragment_channel_detail_section, container, false);
        return generalView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The player listener is added only on a first creation, not when restoring from saved
        // state; removeListeners is where it is taken off again.
        if (savedInstanceState == null) {
            configureListeners();
        }
        // A retained instance survives configuration changes, so fields such as currentChannel,
        // channelDetails and the current playing row keep their values.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        HomePageActivity parentActivity = (HomePageActivity) getActivity();
        // The ad and the statistics call run together and only while the inherited showAds flag is
        // true; clearing it here makes later resumes skip both until the flag is set true again.
        if (parentActivity != null && showAds) {
            String adTag
                    = AdsDAO.getInstance().getAdTag("adCanalesDetalle");
            parentActivity.launchAdserver(adTag, false); //Launch the ad and show in case is required
            showAds = false;
            callToOmniture(parentActivity);
        }
    }

    private void callToOmniture(Activity parentActivity) {
        // The section title defaults to an empty string when there is no stationItem, while the
        // channel name stays null when no channel was resolved; both go unchanged to the screen
        // statistics call.
        String sectionTitle = "";
        if (stationItem != null) {
            sectionTitle = stationItem.getTitle();
        }
        String name = null;
        if (currentChannel != null) {
            name = currentChannel.getTitle();
        }
        OmnitureDAO.sendStaticsWithScreen(sectionTitle, null, null, OmnitureDAO.getOmnitureType(), name, null, "anonimo");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // configureView must run first because it resolves currentChannel from the arguments, and
        // requestChannelDetail sends that channel to the DAO.
        configureView();
        requestChannelDetail();
    }

    /**
     * Remove listeners of this fragment
     */
    @Override
    public void removeListeners() {
        // Each request outcome already removes the channel-detail listener, so removing it here
        // matters when the fragment goes away while a request is still pending.
        ChannelDAO.getInstance(mContext).removeRequestChannelDetailsListener(this);
        AudioPlayerDAO.getInstance().removeAudioPlayerListener(this);
    }

    @Override
    public View getViewToAdjustBanner() {
        return generalView.findViewById(R.id.channelsDetailListView);
    }

    /**
     * Attach listeners to this fragment
     */
    private void configureListeners() {
        AudioPlayerDAO.getInstance().addAudioPlayerListener(this);
    }

    private void configureView() {
        Bundle args = getArguments();
        // If either key is missing or the DAO has no list for the type, currentChannel stays null.
        // The title is then left unset and the detail request is sent with null.
        if (args.containsKey("channelType") && args.containsKey("position")) {
            ArrayList<Channel> channels = ChannelDAO.getInstance(mContext).getChannelsList(args.getString("channelType"));
            if (channels != null) {
                currentChannel = channels.get(args.getInt("position"));
            }
        }
        configurePullToRefreshFunction();
        configureActionBarButtons();
        configureSectionTitle();
        // The background is only configured when the argument is present; configureBackground also
        // ignores a null or empty value.
        if (args.containsKey("urlBackground")) {
            configureBackground(args.getString("urlBackground"));
        }
    }

    /**
     * Method to configure the blur background of the view
     *
     * @param url
     */
    private void configureBackground(String url) {
        if (url != null && url.length() > 0) {
            RecyclingImageView backgroundBlurChannel = (RecyclingImageView) getView().findViewById(R.id.backgroundBlurChannel);
            // The blurred image is loaded straight into the background view found through getView,
            // which is available because this runs from onViewCreated.
            ImageDAO.getInstance().loadImageWithBlur(url, backgroundBlurChannel, 1);
        }
    }


    /**
     * Method required set the view as a pull to refresh util. It allows reload lists content
     */
    private void configurePullToRefreshFunction() {
        // The attacher belongs to the host activity and is shared. Registering this fragment's
        // list makes a pull on it call onRefreshStarted here.
        mPullToRefreshAttacher = ((HomePageActivity) getActivity()).getPullToRefreshAttacher();
        mPullToRefreshAttacher.addRefreshableView(generalView.findViewById(R.id.channelsDetailListView), this);
    }

    /**
     * Configure side buttons
     */
    @Override
    public void configureActionBarButtons() {
        int topSectionButtons = 6;
        ((HomePageActivity) getActivity()).configureSectionButtons(topSectionButtons);
    }

    /**
     * Method to configure the title of the section on the top of the screen
     */
    private void configureSectionTitle() {
        TextView sectionTitleView = (TextView) generalView.findViewById(R.id.sectionTitle);
        // Without a resolved channel the title view keeps its layout text and font.
        if (currentChannel != null) {
            sectionTitleView.setText(currentChannel.getTitle());
            FontUtils.setCustomfont(mContext, sectionTitleView, "RobotoLight");
        }
    }

    /**
     * Method to view the channel items content in the list view
     */
    private void configureChannelItemsView() {

        // With no view there is nothing to rebuild, and channelDetailAdapter keeps whatever it
        // held before.
        if (getView() != null) {
            ListView channelsDetailListView = (ListView) getView().findViewById(R.id.channelsDetailListView);

            // A null divider removes the list's own separators; the rows draw their own separator
            // image instead, handled in getView.
            channelsDetailListView.setDivider(null);
            channelsDetailListView.setCacheColorHint(0);

            // A new adapter is built on every call. Each player event calls this method, so all
            // rows are bound again and getView works out again which row matches the player.
            channelDetailAdapter = new ChannelDetailAdapter(mContext);
            channelsDetailListView.setAdapter(channelDetailAdapter);
            channelDetailAdapter.addItems(channelDetails);

            //On item actions
            channelsDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes channelDetails, the same list handed to the adapter
                    // just above, so the clicked row and the item agree.
                    ChannelItem item = channelDetails.get(position);
                    rowSelectedAction(item, (ImageView) view.findViewById(R.id.playingAnimation), (ImageButton) view.findViewById(R.id.playButton));
                }
            });
        }
    }

    /**
     * Method to play the selected item
     *
     * @param item
     * @param playingAnimation
     * @param playButton
     */
    private void rowSelectedAction(ChannelItem item, ImageView playingAnimation, ImageButton playButton) {
        // The spinner of the previously recorded row is stopped before the clicked row's views
        // become current. The new spinner starts only when the player reports
        // onSuccessAudioPlayerStarted.
        stopAnimatingPlayer();
        currentPlayingButton = playButton;
        currentPlayingAnimation = playingAnimation;

        boolean channelIsAlreadyOnPlayer = false;

        // The item counts as loaded in the player when the now-playing track URL equals its
        // mediaUrl2, ignoring case; a null track or URL leaves the flag false.
        NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getNowPlayingTrack();
        if (nowPlaying != null && item != null
                && nowPlaying.getTrackUrl() != null
                && nowPlaying.getTrackUrl().equalsIgnoreCase(item.getMediaUrl2())) {
            channelIsAlreadyOnPlayer = true;
        }

        // With no stationItem a click does nothing. A video station opens the item's non-empty
        // YouTube URL in a web fragment after pausing audio. Otherwise it plays mediaUrl2 as a
        // "vod" video.
        if (stationItem != null) {
            if (stationItem.isVideo()) { //play video
                if (item.getMediaYoutubeUrl() != null && !item.getMediaYoutubeUrl().equalsIgnoreCase("")) {
                    //entrar en YouTube
                    ((HomePageActivity) getActivity()).getRightMenuSection().pausePlaying();
                    openChannelDetailWeb(item);
                } else {
                    ((HomePageActivity) getActivity()).playVideoWithUrl(item.getMediaUrl2(), item.getCueTitle(), item.getDescription(), "vod", null);
                }

            } else if (stationItem.isAudio()) { //play audio
                // The play/pause toggle applies only when the same item object, compared by
                // reference, is chosen again and the player already holds its URL. For example,
                // tapping the playing row pauses it and a second tap resumes it; any other item
                // becomes current and is sent as a new track.
                if (item == currentChannelItem && channelIsAlreadyOnPlayer) {
                    if (AudioPlayerDAO.getInstance().isPlayingAudio()) {
                        ((HomePageActivity) getActivity()).getRightMenuSection().pausePlaying();
                    } else {
                        ((HomePageActivity) getActivity()).getRightMenuSection().startPlaying();
                    }

                } else {
                    currentChannelItem = item;
                    NowPlayingTrack nowPlayingTrack = new NowPlayingTrack(currentChannelItem);
                    ((HomePageActivity) getActivity()).getRightMenuSection().playPodcastInPlayer(nowPlayingTrack);
                }
            }
        }
    }

    /**
     * Method to show animation when the player is
     * streaming an audio track
     */
    private void startAnimatingPlayer() {

        // A full turn from 0 to 360 degrees around the view's centre, since 0.5 relative on both
        // axes, lasting 1000 ms with linear timing and infinite restarts, gives a steady spin of
        // one turn per second.
        rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setFillEnabled(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);

        // The animation object is always created and stored, but it is only started when a row's
        // spinner view has been recorded.
        if (currentPlayingAnimation != null) {
            currentPlayingAnimation.setVisibility(View.VISIBLE);
            currentPlayingAnimation.startAnimation(rotateAnimation);
        }
    }

    /**
     * Method to stop animation when the player
     * stop stremaing an audio track
     */
    private void stopAnimatingPlayer() {
        // Both steps check for null, so calling this with nothing running changes nothing. The
        // spinner view is hidden rather than removed so the row layout keeps its space.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
        if (currentPlayingAnimation != null) {
            currentPlayingAnimation.clearAnimation();
            currentPlayingAnimation.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Load new content after pull to refresh
     *
     * @param view
     */
    @Override
    public void onRefreshStarted(View view) {
        // A pull sends the same request as the first load; the success and failure callbacks end
        // the attacher's refresh indicator.
        requestChannelDetail();
    }

    /**
     * Adapter to show items of the channel list
     */
    private class ChannelDetailAdapter extends BaseAdapter {

        /**
         * The list starts empty so getCount returns 0 before addItems. addItems then replaces this
         * reference with the caller's list rather than copying it.
         */
        private ArrayList<ChannelItem> items = new ArrayList<ChannelItem>();

        private Context ctx;

        private LayoutInflater mInflater;

        public ChannelDetailAdapter(Context context) {
            this.ctx = context;
            mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItems(ArrayList<ChannelItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ChannelItem getItem(int arg0) {
            return items.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ChannelItem item = getItem(position);

            // Only newly inflated rows get their fonts set; recycled rows keep the fonts from
            // their first inflation. Every item-specific value below is set again on every bind,
            // because a recycled row still shows its previous item.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.channel_detail_item, null);

                FontUtils.setCustomfont(mContext, convertView.findViewById(R.id.channelDetailTitle), "RobotoRegular");

                FontUtils.setCustomfont(mContext, convertView.findViewById(R.id.channelDetailDescription), "RobotoRegular");
            }
            RecyclingImageView currentImage = (RecyclingImageView) convertView.findViewById(R.id.imageDetail);
            TextView titleText = (TextView) convertView.findViewById(R.id.channelDetailTitle);
            titleText.setText(item.getCueTitle());
            TextView descripcion = (TextView) convertView.findViewById(R.id.channelDetailDescription);
            // The second text line shows the item's track artist name, not its description.
            descripcion.setText(item.getTrackArtistName());

            // Covers are loaded only for non-empty URLs that are not one of the two listed default
            // logos. Otherwise a load still running for the row's previous item is cancelled and
            // the image view is cleared.
            if (item.getCoverUrl() != null && !item.getCoverUrl().equalsIgnoreCase("")&&
                    !item.getCoverUrl().equalsIgnoreCase("http://www.los40.com/images/1567231_n_ImgG.jpg")&&
                    !item.getCoverUrl().equalsIgnoreCase("http://urotrosfiles.media.streamtheworld.com/otrosfiles/objetos/logos/CADENASER_DEFECTO.png")) {
                ImageDAO.getInstance().loadImage(item.getCoverUrl(), currentImage, R.drawable.img_playing_loading);
            } else {
                Picasso.with(mContext).cancelRequest(currentImage);
                currentImage.setImageDrawable(null);
            }

            //Line
            ImageView separatorChannel = (ImageView) convertView.findViewById(R.id.channel_separator);
            // Only the last row hides its separator. For example, with 5 items the row at position
            // 4 hides it and positions 0 to 3 show it.
            if (position + 1 == items.size()) {
                separatorChannel.setVisibility(View.INVISIBLE);
            } else {
                separatorChannel.setVisibility(View.VISIBLE);
            }

            final ImageView playingAnimation = (ImageView) convertView.findViewById(R.id.playingAnimation);
            final ImageButton playButton = (ImageButton) convertView.findViewById(R.id.playButton);
            // A new listener is attached on every bind, capturing this row's item and views, so a
            // recycled row never acts on the item it showed before.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rowSelectedAction(item, playingAnimation, playButton);
                }
            });

            NowPlayingTrack nowPlaying = AudioPlayerDAO.getInstance().getNowPlayingTrack();

            // The row whose mediaUrl2 matches the now-playing URL, ignoring case, becomes the
            // recorded current row. Because the list is rebuilt after player events, these fields
            // are reassigned here to point at the fresh row views.
            if (nowPlaying != null && nowPlaying.getTrackUrl() != null
                    && nowPlaying.getTrackUrl().equalsIgnoreCase(item.getMediaUrl2())) {
                currentPlayingButton = playButton;
                currentPlayingAudio = position;
                currentPlayingAnimation = playingAnimation;
                currentChannelItem = item;
                // The pause icon and spinner are applied only while audio is actually playing. A
                // loaded but paused track shows the play icon.
                if (AudioPlayerDAO.getInstance().isPlayingAudio()) {
                    playButton.setBackgroundResource(R.drawable.button_pause_podcast);
                    startAnimatingPlayer();
                } else {
                    playButton.setBackgroundResource(R.drawable.button_play_podcast);
                }
            } else {
                // Non-matching rows are reset to the play icon with a hidden, stopped spinner,
                // clearing any state left on a recycled view.
                playButton.setBackgroundResource(R.drawable.button_play_podcast);
                playingAnimation.clearAnimation();
                playingAnimation.setVisibility(View.INVISIBLE);
            }

            //Click en imagen
            RelativeLayout imageChannelDetail = (RelativeLayout) convertView.findViewById(R.id.imageChannelDetail);
            // The cover area opens an options dialog rather than playing the item.
            imageChannelDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Action on click item
                    //Dialog to show messages
                    currentChannelItem = item; //Set current item
                    // Share is always offered. "Add" appears only when this item is not on the
                    // playlist, and "add all" only when at least one item in the list is missing
                    // from it.
                    List<String> listItems = new ArrayList<String>();
                    listItems.add(getResources().getString(R.string.share_menu_option));

                    if(!PlaylistDAO.getInstance().channelItemIsOnPlaylist(item)){
                        listItems.add(getResources().getString(R.string.add_to_my_playlist));
                    }

                    // The scan stops at the first item not on the playlist, since one missing item
                    // is enough to offer "add all".
                    boolean allChannelItemsAreOnPlaylist = true;
                    for (ChannelItem channelItem : items) {
                        if (!PlaylistDAO.getInstance().channelItemIsOnPlaylist(channelItem)) {
                            allChannelItemsAreOnPlaylist = false;
                            break;
                        }
                    }

                    if (!allChannelItemsAreOnPlaylist) {
                        listItems.add(getResources().getString(R.string.add_all_to_my_playlist));
                    }

                    // Options can be left out, so their positions change from one dialog to the
                    // next; the click handler therefore matches the chosen text, not its index.
                    final CharSequence[] itemsDialog = listItems.toArray(new CharSequence[listItems.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(getResources().getString(R.string.select_option));
                    builder.setItems(itemsDialog, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // The int parameter here is the index of the chosen option in
                            // itemsDialog, not a channel item.
                            String currentSelected = (String) itemsDialog[item];
                            if (currentSelected.equalsIgnoreCase(getResources().getString(R.string.share_menu_option))) {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                // The shared text is the mediaUrl2 of currentChannelItem, which
                                // was set when this dialog was opened.
                                sendIntent.putExtra(Intent.EXTRA_TEXT, currentChannelItem.getMediaUrl2());
                                startActivity(sendIntent);
                            } else if (currentSelected.equalsIgnoreCase(getResources().getString(R.string.add_to_my_playlist))) {
                                //Add item to playlist
                                PlaylistItem playlistItem = new PlaylistItem(currentChannelItem);
                                // After saving to the database, the right menu playlist is
                                // refreshed, the addition is reported to statistics and a
                                // confirmation dialog is shown.
                                PlaylistDAO.getInstance().addItemToPlaylist(playlistItem); //Add the item on the DB
                                ((HomePageActivity) getActivity()).getRightMenuSection().updatePlaylist(); //Update playlist

                                //Omniture
                                OmnitureDAO.getInstance(mContext).sendStatisticsAddToMyPlayList(playlistItem, "", "anonimo");

                                //Alert dialog
                                String alertTitle = getActivity().getString(R.string.playlist_label);
                                String alertMessage = getActivity().getString(R.string.podcast_added_to_playlist_message);
                                DialogUtils.showAlertDialog(getActivity(), alertMessage, alertTitle);

                            } else {
                                //Add all items to playlist
                                for (ChannelItem channelItem : ChannelDetailAdapter.this.items) {
                                    //Add item to playlist
                                    if (!PlaylistDAO.getInstance().channelItemIsOnPlaylist(channelItem)) {
                                        // Only the "add all" option reaches this branch, since the
                                        // other two are matched first. Items already on the
                                        // playlist are skipped, so nothing is added twice, and the
                                        // playlist refresh and confirmation run once after the
                                        // loop.
                                        PlaylistItem playlistItem = new PlaylistItem(channelItem);
                                        PlaylistDAO.getInstance().addItemToPlaylist(playlistItem); //Add the item on the DB
                                        //Omniture
                                        OmnitureDAO.getInstance(mContext).sendStatisticsAddToMyPlayList(playlistItem, "", "anonimo");
                                    }
                                }
                                ((HomePageActivity) getActivity()).getRightMenuSection().updatePlaylist(); //Update playlist

                                //Alert dialog
                                String alertTitle = getActivity().getString(R.string.playlist_label);
                                String alertMessage = getActivity().getString(R.string.podcast_all_added_to_playlist_message);
                                DialogUtils.showAlertDialog(getActivity(), alertMessage, alertTitle);
                            }

                        }
                    });

                    // A new dialog is built and shown on each click of the cover area.
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            return convertView;
        }
    }

    /**
     * Request the channel detail to the DAO
     */
    public void requestChannelDetail() {
        // The loading view is shown and the listener is added before the request is sent, so a
        // reply delivered during the call still reaches this fragment.
        showLoadingView();
        ChannelDAO.getInstance(mContext).addRequestChannelDetailListener(this); //Add listener
        ChannelDAO.getInstance(mContext).requestChannelDetail(currentChannel); //Request channel detail
    }

    @Override
    public void onSuccessRequestChannelDetail(ArrayList<ChannelItem> channelDetails) {
        // The listener is removed first, so each request is handled only once. The loading view
        // and refresh indicator are then ended before the result is shown.
        ChannelDAO.getInstance(mContext).removeRequestChannelDetailsListener(this); //Remove listener
        hideLoadingView();
        mPullToRefreshAttacher.setRefreshComplete();

        this.channelDetails = channelDetails;

        // A null or empty reply shows the no-content view instead of building the list.
        if (this.channelDetails != null && this.channelDetails.size() > 0) {
            configureChannelItemsView();
        } else {
            showNoContentView();
        }
    }

    @Override
    public void onFailureRequestChannelDetail() {
        ChannelDAO.getInstance(mContext).removeRequestChannelDetailsListener(this); //Remove listener
        hideLoadingView();
        mPullToRefreshAttacher.setRefreshComplete();
        // An unknown failure shows the generic error image and message; the no-network case below
        // uses its own image and text.
        showErrorView(R.drawable.error02, R.string.error_unknown);
    }

    @Override
    public void onFailureNoNetwork() {
        ChannelDAO.getInstance(mContext).removeRequestChannelDetailsListener(this); //Remove listener
        hideLoadingView();
        showErrorView(R.drawable.nointernet, R.string.error_noConnection);
    }

    /**
     * Nothing changes when a play request starts; the spinner and pause icon wait for
     * onSuccessAudioPlayerStarted.
     */
    @Override
    public void onStartAudioPlayerRequest() {

    }

    @Override
    public void onSuccessAudioPlayerStarted() {
        // The spinner starts on the row recorded by rowSelectedAction or the last bind, the button
        // switches to pause, and the rebuild makes every row reflect the player again.
        startAnimatingPlayer();
        if (currentPlayingButton != null) {
            currentPlayingButton.setBackgroundResource(R.drawable.button_pause_podcast);
        }
        configureChannelItemsView();
    }

    @Override
    public void onSuccessAudioPlayerPaused() {
        // Pausing stops the spinner and shows the play icon. The recorded row stays current, so
        // tapping it again resumes playback through rowSelectedAction.
        stopAnimatingPlayer();
        if (currentPlayingButton != null) {
            currentPlayingButton.setBackgroundResource(R.drawable.button_play_podcast);
        }
        configureChannelItemsView();
    }

    @Override
    public void onSuccessAudioPlayerStopped() {
        // A stop is handled like a pause: the spinner ends, the play icon returns and the rows are
        // rebuilt from the player's state.
        stopAnimatingPlayer();
        if (currentPlayingButton != null) {
            currentPlayingButton.setBackgroundResource(R.drawable.button_play_podcast);
        }
        configureChannelItemsView();
    }

    @Override
    public void onFailureAudioPlayerStarted() {
        // After a failed start the recorded button goes back to play and the spinner stops before
        // the list is rebuilt.
        if (currentPlayingButton != null) {
            currentPlayingButton.setBackgroundResource(R.drawable.button_play_podcast);
        }
        stopAnimatingPlayer();
        configureChannelItemsView();
    }

    @Override
    public void onAudioPlayerCompleted() {
        // On completion the recorded button, spinner and position are also cleared, with -1
        // meaning no row. After the rebuild a row is marked again only if the player still reports
        // a matching URL.
        stopAnimatingPlayer();
        if (currentPlayingButton != null) {
            currentPlayingButton.setBackgroundResource(R.drawable.button_play_podcast);
            currentPlayingButton = null;
        }
        currentPlayingAnimation = null;
        currentPlayingAudio = -1;
        configureChannelItemsView();
    }

    private void openChannelDetailWeb(ChannelItem channelItem) {
        // The web fragment is added on top and this fragment is hidden rather than replaced, so
        // its state is kept. The back stack entry makes Back return to this list.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = new ChannelDetailWebFragment();

        ((HomePageActivity) getActivity()).getRightMenuSection().pausePlaying();

        Bundle args = new Bundle();
        // The YouTube URL is passed under the "url" key and is the only argument the web fragment
        // gets from here.
        args.putSerializable("url", channelItem.getMediaYoutubeUrl());
        fragment.setArguments(args);

        fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.push_left_in, R.anim.push_right_out);
        fragmentTransaction.add(R.id.section_fragment, fragment, "CHANNEL_DETAIL_WEB");
        fragmentTransaction.hide(this);
        fragmentTransaction.addToBackStack(null);
        // Committing while allowing state loss lets the transaction go ahead even after the
        // activity has saved its state, though it may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showNoContentView() {
        // The error view is disabled before being reused to show the empty-playlist icon and the
        // empty-space message.
        generalView.findViewById(R.id.errorView).setEnabled(false);
        showErrorView(R.drawable.icn_noplaylist, R.string.empty_space_message);
    }

}
