/*
 * Builds a notification settings screen with a global on/off switch and a list of per-country
 * application rows and per-tag rows, each with its own switch. On first activity creation it
 * registers with NotificationDAO, sets the title and the global switch, and requests the
 * notification tags. When that request succeeds or fails, the list is built from RemoteConfigDAO
 * data. A no-network result only hides the loader. Each row reads NotificationDAO state when it is
 * bound, so toggling the global switch refreshes the adapter, which re-enables or greys out the
 * rows. onResume launches the notifications ad and sends one analytics call while showAds is true,
 * except on the first station selection.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.settings.ApplicationConfigType;
import com.valdavio.replicapp.dao.model.settings.ApplicationConfiguration;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.NotificationDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.utils.DialogUtils;
import com.valdavio.replicapp.utils.FontUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class NotificationSectionFragment extends GeneralFragment implements NotificationDAO.RequestNotificationTagsListener {
    private static final String TAG = NotificationSectionFragment.class.getSimpleName();

    private LayoutInflater mInflater;
    private ListView radioStationsListView;
    /**
     * Backing list for the adapter, with header rows mixed in among the item rows. It is replaced
     * by a new list on each configureRadioStationsListView call, and the adapter holds that same
     * reference.
     */
    ArrayList<ApplicationConfiguration> applications;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        generalView = inflater.inflate(R.layout.fragment_radio_notifications_section, container, false);

        mInflater = inflater;
        radioStationsListView = (ListView) generalView.findViewById(R.id.radioStationsList);

        // The container starts hidden and is shown 1000 ms later by a Handler created here on the
        // UI thread, so the screen shows a fixed delay rather than waiting on real loading.
        generalView.findViewById(R.id.genericContainer).setVisibility(View.GONE);
        // Start Loader Simulation
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                generalView.findViewById(R.id.genericContainer).setVisibility(View.VISIBLE);
            }
        }, 1000);
        // End Loader simulation

        return generalView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners and view setup run only when there is no saved state, so a recreated fragment
        // does not register with NotificationDAO a second time or send a second tag request.
        if (savedInstanceState == null) {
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
            boolean isFirstExecution = RemoteConfigDAO.getInstance().isFirstStationSelection();

            // Clearing showAds after the ad and analytics call means later onResume calls skip
            // both while it stays false.
            if (showAds && !isFirstExecution) {
                String adTag = AdsDAO.getInstance().getAdTag("adNotificaciones");
                parentActivity.launchAdserver(adTag, true);

                showAds = false;

                // The analytics call uses an empty station name when no stationItem is set.
                String radiostation = "";
                if (stationItem != null) {
                    radiostation = stationItem.getTitle();
                }
                OmnitureDAO.sendStaticsWithScreen(radiostation, null, null, OmnitureDAO.getOmnitureType(), OmnitureDAO.getProperty("omniture_countrieslist"), null, "anonimo");
            }
        }
    }

    @Override
    public View getViewToAdjustBanner() {
        return generalView.findViewById(R.id.radioStationsList);
    }

    @Override
    public void removeListeners() {
        NotificationDAO.getInstance().removeRequestNotificationTagsListeners(this);
    }

    /**
     * Configure listeners.
     */
    private void configureListeners() {
        NotificationDAO.getInstance().addRequestNotificationTagsListeners(this);
    }

    /**
     * Configure view.
     */
    private void configureView() {
        configureSectionTitle();
        configureDisableNotificationsSwitch();
        requestNotificationTags();
    }

    private void configureSectionTitle() {
        // runOnUiThread runs the block at once when the caller is already on the UI thread, and
        // posts it otherwise.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                TextView sectionTitleView = (TextView) generalView.findViewById(R.id.sectionTitle);
                FontUtils.setCustomfont(mContext, sectionTitleView, "RobotoLight");
                String headerTitle = RemoteConfigDAO.getInstance().getTitleForSelectedSection();
                sectionTitleView.setText(headerTitle);
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void configureDisableNotificationsSwitch() {
        // The switch is checked only when both the general flag and the local flag are true. If
        // either is false, the switch is unchecked, the disabled background is shown and the
        // disabled text is used.
        boolean notificationsEnabled = NotificationDAO.getInstance().notificationsAreEnabled();
        boolean notificationsEnabledLocally = NotificationDAO.getInstance().notificationAreEnabledLocally();

        ImageView enabledBackgroundView = (ImageView) generalView.findViewById(R.id.enabledBackgroundView);
        ImageView disabledBackgroundView = (ImageView) generalView.findViewById(R.id.disabledBackgroundView);
        final Switch disableNotifSwitchButton = (Switch) generalView.findViewById(R.id.disableNotifSwitchButton);
        String disableNotificationsText;
        if (notificationsEnabled && notificationsEnabledLocally) {
            disableNotifSwitchButton.setChecked(true);
            enabledBackgroundView.setVisibility(View.VISIBLE);
            disabledBackgroundView.setVisibility(View.INVISIBLE);
            disableNotificationsText = getActivity().getString(R.string.push_notifications_enabled);
        } else {
            disableNotifSwitchButton.setChecked(false);
            enabledBackgroundView.setVisibility(View.INVISIBLE);
            disabledBackgroundView.setVisibility(View.VISIBLE);
            disableNotificationsText = getActivity().getString(R.string.push_notifications_disabled);
        }
        // A click listener is used instead of a checked-change listener, so the setChecked calls
        // made while re-running this method do not loop back into it. By the time onClick runs,
        // the Switch has already flipped, so isChecked is the new state the user chose.
        disableNotifSwitchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean isChecked = disableNotifSwitchButton.isChecked();

                if (isChecked) {
                    NotificationDAO.getInstance().enableNotificationsLocally();
                } else {
                    NotificationDAO.getInstance().disableNotificationsLocally();
                }

                // Re-running the setup re-syncs the switch, backgrounds and text from
                // NotificationDAO and installs a fresh listener. For example, enabling locally
                // while notificationsAreEnabled is false leaves the switch unchecked.
                // notifyDataSetChanged re-binds every row, so row switches become enabled, or
                // disabled at half opacity.
                configureDisableNotificationsSwitch();
                RadioApplicationsListAdapter adapter = (RadioApplicationsListAdapter) radioStationsListView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        TextView disableNotifTitleView = (TextView) generalView.findViewById(R.id.disableNotifTitle);
        // The title text is set only when the view is found in the layout.
        if (disableNotifTitleView != null) {
            disableNotifTitleView.setText(disableNotificationsText);
        }
    }

    /**
     * Configure radio stations list view.
     */
    private void configureRadioStationsListView() {

        RemoteConfigDAO remoteConfigDAO = RemoteConfigDAO.getInstance();
        // LinkedHashMap keeps insertion order, so the tag rows appear in the map's order. Each key
        // is used as the tag and each value as the display name.
        LinkedHashMap<String, String> mapTags = remoteConfigDAO.getSelectedStationDetail().getNotificationsMap();

        radioStationsListView = (ListView) generalView.findViewById(R.id.radioStationsList);

        // The list is rebuilt from scratch. First comes an optional country header followed by
        // every application, added only when countries are available and the applications span two
        // or more distinct countries. Then comes an optional tags header followed by one TAG row
        // per map entry. For example, two applications that both have country "X" produce no
        // country section.
        applications = new ArrayList<ApplicationConfiguration>();
        //Agregar cabecera
        if (RemoteConfigDAO.getInstance().isCountriesAvailable() && RemoteConfigDAO.getInstance().getApplications().size() != 0
                && isMoreThanOneCountry(RemoteConfigDAO.getInstance().getApplications())) {
            ApplicationConfiguration headerItem = new ApplicationConfiguration();
            headerItem.setName(getResources().getString(R.string.header_country_notifications));
            headerItem.setApplicationConfigType(ApplicationConfigType.HEADER);

            this.applications.add(headerItem);

            applications.addAll(RemoteConfigDAO.getInstance().getApplications());
        }

        if (mapTags != null && !mapTags.isEmpty()) {

            ApplicationConfiguration headerItem = new ApplicationConfiguration();
            headerItem.setApplicationConfigType(ApplicationConfigType.HEADER);
            headerItem.setName(getResources().getString(R.string.header_tags_notifications));

            applications.add(headerItem);

            for (Map.Entry<String, String> entry : mapTags.entrySet()) {
                ApplicationConfiguration appCon = new ApplicationConfiguration();
                // A TAG row stores its trimmed display name as the name and its tag key in the
                // country field. getView later reads that field as the tag for the switch.
                appCon.setName(entry.getValue().toString().trim());
                appCon.setCountry(entry.getKey().toString());
                appCon.setApplicationConfigType(ApplicationConfigType.TAG);

                applications.add(appCon);
            }
        }


        RemoteConfigDAO.getInstance().getApplications();
        radioStationsListView.setAdapter(new RadioApplicationsListAdapter(getActivity(), applications));
    }

    /**
     * Counts distinct getCountry values in a HashSet, so duplicates collapse and a null country
     * counts as one value. Two or more distinct values give true; an empty list or a single
     * country gives false.
     */
    private boolean isMoreThanOneCountry(ArrayList<ApplicationConfiguration> applicationConfigurations) {
        boolean result = true;

        ArrayList<String> list = new ArrayList<String>();

        Set<String> country = new HashSet<String>();

        for (ApplicationConfiguration app : applicationConfigurations) {
            country.add(app.getCountry());
        }

        if (country.size() <= 1) {
            result = false;
        }

        return result;
    }

    private void clearDuplicateOrSingleAplicationsConfig() {
        Iterator<ApplicationConfiguration> it = applications.iterator();

        while (it.hasNext()) {
            ApplicationConfiguration appC = it.next();
            int count = 0;

            for (int i = 0; i < applications.size(); i++) {
                ApplicationConfiguration appC2 = applications.get(i);

                if (appC.getCountry().equals(appC2.getCountry())) {
                    ++count;
                    if (count > 1) {
                        it.remove();
                    }
                }
            }
        }

        if (applications.size() == 2 && applications.get(0).getName().equals(getResources().getString(R.string.header_country_notifications))) {
            applications.clear();
        }

    }

    private class RadioApplicationsListAdapter extends BaseAdapter {

        private ArrayList<ApplicationConfiguration> mData = new ArrayList<ApplicationConfiguration>();
        private Context ctx;

        public RadioApplicationsListAdapter(Context context, ArrayList<ApplicationConfiguration> applications) {
            super();
            this.ctx = context;
            this.mData = applications;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public ApplicationConfiguration getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through a ViewApplicationHolder stored as the view's tag, so each call
         * must reset every visibility and listener it touches.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ApplicationConfiguration application = getItem(position);

            ViewApplicationHolder holder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.radio_station_notification_cell, null);

                holder = new ViewApplicationHolder();
                holder.radioStationTitle = (TextView) convertView.findViewById(R.id.radioStationTitle);
                holder.mainContainer = (RelativeLayout) convertView.findViewById(R.id.main_container);
                holder.headerContainer = (RelativeLayout) convertView.findViewById(R.id.header_container);
                holder.headerTitle = (TextView) convertView.findViewById(R.id.title_header);
                holder.radioStationSubtitle = (TextView) convertView.findViewById(R.id.radioStationDescription);

                FontUtils.setCustomfont(mContext, holder.radioStationTitle, "RobotoRegular");
                holder.switchButton = (Switch) convertView.findViewById(R.id.switchButton);

                convertView.setTag(holder);
            } else {
                holder = (ViewApplicationHolder) convertView.getTag();
            }

            // Set Fields
            holder.mainContainer.setVisibility(View.VISIBLE);
            // Both containers are reset before branching because a recycled view may last have
            // shown the other row type.
            holder.headerContainer.setVisibility(View.GONE);

            if (application.getApplicationConfigType().equals(ApplicationConfigType.APPLICATION)
                    || application.getApplicationConfigType().equals(ApplicationConfigType.TAG)) {
                if (application.getApplicationConfigType().equals(ApplicationConfigType.APPLICATION)) {
                    holder.radioStationTitle.setText(application.getCountry());
                } else {
                    // A name containing "-" is split into a title and a subtitle. "Sports-Daily"
                    // gives the title "Sports" and the subtitle "Daily". The limit -1 keeps
                    // trailing empty parts, so "News-" gives an empty subtitle. Only the first two
                    // parts are shown, so "a-b-c" shows "a" and "b".
                    if (application.getName().contains("-")) {
                        holder.radioStationSubtitle.setVisibility(View.VISIBLE);
                        holder.radioStationTitle.setText(application.getName().split("-", -1)[0]);
                        holder.radioStationSubtitle.setText(application.getName().split("-", -1)[1]);
                    } else {
                        holder.radioStationTitle.setText(application.getName());
                        holder.radioStationSubtitle.setVisibility(View.GONE);
                    }
                }

                final Switch switchButton = holder.switchButton;

                // APPLICATION rows get their tag by normalizing the country through
                // NotificationDAO. TAG rows use the map key stored in the country field. Both are
                // trimmed.
                String tag;
                if (application.getApplicationConfigType().equals(ApplicationConfigType.APPLICATION)) {
                    tag = NotificationDAO.getInstance().normalizeTag(application.getCountry()).trim();
                } else {
                    tag = application.getCountry().trim();
                }

                // The tag is stored on the switch so the click handler reads the tag of the row
                // the view is currently bound to.
                switchButton.setTag(tag);

                // A row shows as checked only when local notifications are on and NotificationDAO
                // reports that tag as active.
                if (NotificationDAO.getInstance().notificationAreEnabledLocally() && NotificationDAO.getInstance().isActiveAlert(tag)) {
                    switchButton.setChecked(true);
                } else {
                    switchButton.setChecked(false);
                }

                switchButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        boolean isChecked = switchButton.isChecked();

                        boolean notificationsEnabled = NotificationDAO.getInstance().notificationsAreEnabled();

                        // When notifications are off at the general level, the tap is undone by
                        // unchecking the switch and an alert is shown instead. No tag is updated
                        // in that case.
                        if (notificationsEnabled) {
                            String tag = (String) switchButton.getTag();

                            changeChecked(tag, isChecked);
                        } else {
                            switchButton.setChecked(false);

                            String alertTitle = getActivity().getString(R.string.attention);
                            String alertMessage = getActivity().getString(R.string.push_notifications_should_be_enabled);

                            DialogUtils.showAlertDialog(getActivity(), alertMessage, alertTitle);
                        }
                    }
                });


                boolean notificationsEnabledLocally = NotificationDAO.getInstance().notificationAreEnabledLocally();
                // While local notifications are off, the row switch is disabled and the whole row
                // is drawn at 0.5 alpha. The global switch listener refreshes the adapter so this
                // state follows the global switch.
                if (notificationsEnabledLocally) {
                    switchButton.setEnabled(true);
                    convertView.setAlpha(1);
                } else {
                    switchButton.setEnabled(false);
                    convertView.setAlpha(0.5f);
                }

            } else if (application.getApplicationConfigType().equals(ApplicationConfigType.HEADER)) {
                holder.mainContainer.setVisibility(View.GONE);
                holder.headerContainer.setVisibility(View.VISIBLE);

                holder.headerTitle.setText(application.getName());
            }

            return convertView;
        }
    }

    /**
     * A null tag is ignored; any other tag is forwarded to NotificationDAO.updateTag with the new
     * checked state.
     */
    protected void changeChecked(String tag, boolean isChecked) {
        if (tag != null) {
            NotificationDAO.getInstance().updateTag(tag, isChecked);
        }
    }

    /**
     * Request notification tags.
     */
    public void requestNotificationTags() {
        // The loader stays up until one of the three listener callbacks below hides it.
        showLoadingView();
        NotificationDAO.getInstance().requestNotificationTags();
    }

    /**
     * Success and failure both build the list from RemoteConfigDAO and the current NotificationDAO
     * state. The tag set passed in is not needed for that.
     */
    @Override
    public void onSuccessRequestNotificationTags(Set<String> notificationTags) {
        hideLoadingView();
        configureRadioStationsListView();
    }

    @Override
    public void onFailureRequestNotificationTags() {
        hideLoadingView();
        configureRadioStationsListView();
    }

    /**
     * With no network the loader is hidden but no list is built, so no adapter is set.
     */
    @Override
    public void onFailureNoNetworkNotificationTags() {
        hideLoadingView();
    }

    /**
     * Caches the row's view lookups so a recycled row does not call findViewById again.
     */
    static class ViewApplicationHolder {
        private RelativeLayout mainContainer;
        private RelativeLayout headerContainer;
        public TextView headerTitle;
        public TextView radioStationTitle;
        public TextView radioStationSubtitle;
        public Switch switchButton;
    }

}
