/*
 * Shows the channels of the current section (stationItem) as a grid of square cells, two to a row,
 * and opens ChannelDetailSectionFragment when a cell is tapped. onViewCreated attaches
 * pull-to-refresh, sets the section title and calls requestChannels. requestChannels registers
 * this fragment as a listener on the shared ChannelDAO and starts a request. Each of the three
 * callbacks unregisters it, hides the loading view, and then builds the grid from the DAO's list
 * for the section's content type or shows an error or empty view. The ad and analytics calls
 * depend on the inherited showAds flag, which callToAds clears.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.channel.Channel;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.ChannelDAO;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.utils.FontUtils;
import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;

import java.util.ArrayList;

public class ChannelsSectionFragment extends
        GeneralFragment implements ChannelDAO.RequestChannelsListener {

    /**
     * Fragment's own copy of the channel list: requestChannels replaces it with an empty list,
     * onSuccessRequestChannels refills it, and both the grid and openChannelDetail index into it.
     */
    private ArrayList<Channel> channels;
    private LayoutInflater inflater;

    /**
     * Every cell's image gets this id so the title's ALIGN_BOTTOM rule can point at it;
     * RelativeLayout resolves the rule among each cell's own children, so the repeated id is
     * matched within each cell.
     */
    private static final int idImageReal = 7030;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        generalView = inflater.inflate(
                R.layout.fragment_channels_section, container, false);
        this.inflater = inflater;
        return generalView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Retaining the instance keeps fields such as channels and showAds across configuration
        // changes.
        setRetainInstance(true);

        if (showAds)
            onShowInterstitial();


    }

    @Override
    public void onResume() {
        super.onResume();

        if (showAds)
            onShowFragmentReloadData();
    }

    private void onShowInterstitial() {

        HomePageActivity parentActivity = (HomePageActivity) getActivity();

        if (parentActivity != null) {

            callToAds(parentActivity);
            // An empty tag records that no detail fragment is current; openChannelDetail sets it
            // to "CHANNEL_DETAIL".
            parentActivity.setCurrentDetailFragmentTag("");
        }
    }


    @Override
    public void onShowFragmentReloadData() {

        HomePageActivity parentActivity = (HomePageActivity) getActivity();

        if (parentActivity != null) {

            callToOmniture(parentActivity);
            parentActivity.setCurrentDetailFragmentTag("");

        }
    }

    private void callToOmniture(Activity parentActivity) {
        // Falls back to an empty screen title when stationItem is null.
        String sectionTitle = "";
        if (stationItem != null)
            sectionTitle = stationItem.getTitle();
        OmnitureDAO.sendStaticsWithScreen(sectionTitle, null, null, OmnitureDAO.getOmnitureType(),
                OmnitureDAO.getProperty("omniture_channels_list"),
                null, "anonimo");
    }

    private void callToAds(HomePageActivity parentActivity) {

        if (parentActivity != null) {


            String adTag = AdsDAO.getInstance().getAdTag("adCanalesPortada");
            parentActivity.launchAdserver(adTag, true);
            // Cleared only when an activity was present, so the interstitial launches once per
            // retained instance.
            showAds = false;
        }
    }

    @Override
    public View getViewToAdjustBanner() {
        // The same scroll view is registered for pull-to-refresh in
        // configurePullToRefreshFunction.
        return generalView.findViewById(R.id.channelsScroll);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Must come before requestChannels, because the success and failure callbacks call
        // setRefreshComplete on mPullToRefreshAttacher.
        configurePullToRefreshFunction();

        configureListeners();

        configureView();

        requestChannels();
    }

    @Override
    public void removeListeners() {

        // Unregistering stops the shared ChannelDAO from calling back into this fragment.
        ChannelDAO.getInstance(mContext).removeRequestChannelsListener(this);

    }

    /**
     * Configure PullToRefresh
     */
    private void configurePullToRefreshFunction() {

        mPullToRefreshAttacher = ((HomePageActivity) getActivity()).getPullToRefreshAttacher();
        // Passing this makes a pull call onRefreshStarted, which repeats requestChannels.
        mPullToRefreshAttacher.addRefreshableView(generalView.findViewById(R.id.channelsScroll), this);
    }

    /**
     * configure listeners
     */
    private void configureListeners() {

    }

    /**
     * Configure View
     */
    private void configureView() {

        configureSectionTitle();

    }

    private void configureSectionTitle() {

        TextView sectionTitleView = (TextView) generalView.
                findViewById(R.id.sectionTitle);
        // Requires stationItem to be set before the view is created; unlike callToOmniture there
        // is no null fallback here.
        sectionTitleView.setText(stationItem.getTitle());

        FontUtils.setCustomfont(mContext, sectionTitleView, "RobotoLight");
    }

    /**
     * METHOD TO CONFIGURE THE CHANNELS VIEW
     */
    private void configureChannelsView() {


        // Counts the cells in the row being filled; it goes 1, 2, then back to 0 when the row is
        // added.
        int currentElementsInLayout = 0;

        // Only called from onSuccessRequestChannels after checking the list is non-empty, so
        // numElements is at least 1.
        int numElements = channels.size();

        LinearLayout channelsLayoutContent = (LinearLayout) getView().findViewById(R.id.channelsLayoutContent);

        // Removing old rows makes a refresh replace the grid rather than append to it.
        channelsLayoutContent.removeAllViews();

        LinearLayout horizontalLayout = new LinearLayout(mContext);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Three margins (left, between columns, right) are taken from the screen width and the
        // rest is split in two. For example, width 720 and margin 16 give (720 - 48) / 2 = 336.
        // The dimension is cast to int before it is multiplied.
        int sizeSide = (getWidhtScreen() - ((int) mContext.getResources().getDimension(R.dimen.margin_side_grid)) * 3) / 2;

        for (int i = 0; i < numElements; i++) {

            View cell = getChannelCell(i);
            currentElementsInLayout++;

            LinearLayout.LayoutParams paramsCell = new LinearLayout.LayoutParams(sizeSide, sizeSide);
            // Only the first cell of a row gets a right margin, forming the gap between the
            // columns; the row's own margins supply the outer edges.
            if (currentElementsInLayout == 1) //si es el primer espacio, coloco los margenes que correspondan
                paramsCell.setMargins(0, 0, (int) mContext.getResources().getDimension(R.dimen.margin_side_grid), 0);

            cell.setLayoutParams(paramsCell);

            horizontalLayout.addView(cell);

            // A full row is given full width with side and top margins, then added, and the
            // counter resets.
            if (currentElementsInLayout == 2) { //tengo dos items en el HorizontalLayout y lo añado
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                params.setMargins((int) mContext.getResources().getDimension(R.dimen.margin_side_grid),
                        (int) mContext.getResources().getDimension(R.dimen.margin_top_grid),
                        (int) mContext.getResources().getDimension(R.dimen.margin_side_grid), 0);
                horizontalLayout.setLayoutParams(params);
                channelsLayoutContent.addView(horizontalLayout);
                currentElementsInLayout = 0;

                //creo un nuevo LinearLayout si no he llegado al final de mi lista
                if (i + 1 < numElements) {
                    horizontalLayout = new LinearLayout(mContext);
                    horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                }
            }
        }

        //si tengo un solo item completo mi horizontalLayout con una vista vacia
        if (currentElementsInLayout != 0) {


            // With an odd count the last row holds one cell. For 5 channels, the third row gets an
            // empty cell-sized FrameLayout so the lone cell keeps column width and left alignment.
            FrameLayout extraView = new FrameLayout(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeSide, sizeSide);
            extraView.setLayoutParams(params);

            horizontalLayout.addView(extraView);

            //de los LayoutParams seteo mis margenes para tener todo igual
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // This trailing row also gets a bottom margin of margin_side_grid, which rows added
            // inside the loop do not get.
            params.setMargins((int) mContext.getResources().getDimension(R.dimen.margin_side_grid),
                    (int) mContext.getResources().getDimension(R.dimen.margin_top_grid),
                    (int) mContext.getResources().getDimension(R.dimen.margin_side_grid),
                    (int) mContext.getResources().getDimension(R.dimen.margin_side_grid));
            horizontalLayout.setLayoutParams(params);
            channelsLayoutContent.addView(horizontalLayout);
        }
    }

    /**
     * Builds one cell: an outer RelativeLayout holding a masked container. The container holds the
     * channel icon filling it, loaded through ImageDAO with a placeholder, an ImageView aligned to
     * the bottom with no drawable set here, and a black title of up to five lines aligned to the
     * image's bottom.
     */
    private View getChannelCell(int currentPostion) {

        Channel currentChannel = channels.get(currentPostion);

        RelativeLayout channel_item = new RelativeLayout(mContext);

        RelativeLayout relativeContent = new RelativeLayout(mContext);

        relativeContent.setBackgroundResource(R.drawable.canales_icn_mask);

        RelativeLayout.LayoutParams paramsRelativeContent = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        relativeContent.setLayoutParams(paramsRelativeContent);

        channel_item.addView(relativeContent);

        RecyclingImageView imageCell = new RecyclingImageView(mContext);
        imageCell.setId(idImageReal);
        RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        imageCell.setLayoutParams(paramsImage);
        imageCell.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String currentIconURL = currentChannel.getIcon();
        ImageDAO.getInstance().loadImage(currentIconURL,
                imageCell, R.drawable.loading_fotos01);

        relativeContent.addView(imageCell);

        //le añado la imagen alpha intermedia a la vista y selecciono su posicion por encima de la imagen real
        ImageView imageShadow = new ImageView(mContext);

        RelativeLayout.LayoutParams paramsImageShadow = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        paramsImageShadow.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        imageShadow.setLayoutParams(paramsImageShadow);
        relativeContent.addView(imageShadow);

        //añado el textview del item alineado con la parte inferior de la imagen
        TextView textTitle = new TextView(mContext);
        textTitle.setSingleLine(false);
        textTitle.setMaxLines(5);
        textTitle.setBackgroundColor(getResources().getColor(R.color.black));
        textTitle.setPadding(5, 5, 5, 5);
        textTitle.setTextColor(getResources().getColor(R.color.white));
        FontUtils.setCustomfont(mContext, textTitle, "RobotoBold");

        String currentTitle = currentChannel.getTitle();

        textTitle.setText(currentTitle);

        RelativeLayout.LayoutParams paramsTextView = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        paramsTextView.addRule(RelativeLayout.ALIGN_BOTTOM, imageCell.getId());
        textTitle.setLayoutParams(paramsTextView);
        relativeContent.addView(textTitle);

        // The position is stored as a string tag and parsed back in the click listener.
        channel_item.setTag(String.valueOf(currentPostion));

        channel_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HomePageActivity parentActivity = (HomePageActivity) getActivity();

                if (parentActivity != null
                        && parentActivity instanceof HomePageActivity) {

                    // Taps that arrive before the activity allows another click are dropped;
                    // otherwise the click time is recorded.
                    if (!parentActivity.clickIsAvailable())
                        return;
                    parentActivity.updateLastClickTime();
                }

                int position = Integer.valueOf((String) v.getTag());
                openChannelDetail(position);
            }
        });

        return channel_item;
    }

    private int getWidhtScreen() {
        // Casts mContext to Activity, so it must be the hosting activity, not an application
        // context.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        return display.getWidth();
    }

    protected void openChannelDetail(int position) {

        // Guards taps on stale cells: while a refresh is running, channels is the new empty list,
        // so any tap returns here.
        if (position >= channels.size())
            return;

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = new ChannelDetailSectionFragment();
        Bundle args = new Bundle();

        // The detail gets the section's content type, the tapped position, the whole stationItem,
        // and the channel icon url under "urlBackground".
        args.putString("channelType", stationItem.getContentType());
        args.putInt("position", position);
        args.putSerializable("stationItem", stationItem);
        args.putSerializable("urlBackground", channels.get(position).getIcon());

        fragment.setArguments(args);

        fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.push_left_in, R.anim.push_right_out);
        // Replaces the section container with the tag "CHANNEL_DETAIL" and adds it to the back
        // stack so Back returns to the grid. commitAllowingStateLoss still commits after the state
        // has been saved, and that change can be lost on restore.
        fragmentTransaction.replace(R.id.section_fragment, fragment, "CHANNEL_DETAIL");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();

        ((HomePageActivity) getActivity()).setCurrentDetailFragmentTag("CHANNEL_DETAIL");

    }


    @Override
    public void onRefreshStarted(View view) {
        requestChannels();
    }


    /**
     * Request the channels
     */
    public void requestChannels() {

        // A new empty list means taps made during loading hit the bounds check in
        // openChannelDetail.
        channels = new ArrayList<>();

        showLoadingView();

        // The listener is registered before the request starts, so an answer that comes at once is
        // not missed.
        ChannelDAO.getInstance(mContext).addRequestChannelsListener(
                this);
        ChannelDAO.getInstance(mContext).requestChannels();
    }


    /**
     * ON SUCCESS
     */
    @Override
    public void onSuccessRequestChannels() {

        // Each callback unregisters first, so a later DAO notification does not reach this
        // fragment until the next requestChannels.
        ChannelDAO.getInstance(mContext).removeRequestChannelsListener(
                this);

        hideLoadingView();

        mPullToRefreshAttacher.setRefreshComplete();

        // The local list below shadows the field, so the field is named as this.channels when it
        // is refilled.
        channels.clear();

        String channelType = stationItem.getContentType();

        ArrayList<Channel> channels = ChannelDAO.getInstance(mContext)
                .getChannelsList(channelType);

        // A null or empty list for this content type shows the empty view instead of a grid.
        if (channels != null && channels.size() > 0) {
            this.channels.addAll(channels);
            configureChannelsView();
        }
        else
            showNoContentView();
    }

    /**
     * ON ERROR
     */
    @Override
    public void onFailureRequestChannels() {

        ChannelDAO.getInstance(mContext).removeRequestChannelsListener(
                this);
        hideLoadingView();
        mPullToRefreshAttacher.setRefreshComplete();

        showErrorView(R.drawable.error02, R.string.empty_space_message);
    }


    /**
     * ON NO NETWORK
     */
    @Override
    public void onFailureNoNetwork() {

        ChannelDAO.getInstance(mContext).removeRequestChannelsListener(
                this);

        hideLoadingView();

        showErrorView(R.drawable.nointernet, R.string.error_noConnection);

    }


    private void showNoContentView() {

        // The error view is disabled before it is shown with the empty-list icon; the failure
        // paths leave it as it is.
        generalView.findViewById(R.id.errorView).setEnabled(false);
        showErrorView(R.drawable.icn_noplaylist, R.string.empty_space_message);

    }
}
