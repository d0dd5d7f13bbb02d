/*
 * Lists the available radio applications, labelled by name or by country, and changes the selected
 * one when a row or its play button is tapped. On a fresh start it registers with RemoteConfigDAO
 * for station-change results, sets the header and fills the list through an inner adapter that
 * highlights the selected entry. A selection shows the loading view and asks RemoteConfigDAO to
 * switch application; on the first selection it may also update the notification tag. Ads and
 * statistics are sent from onResume, only once the first selection has been made.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.settings.ApplicationConfiguration;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.NotificationDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.utils.AlertManager;
import com.valdavio.replicapp.utils.Configuration;
import com.valdavio.replicapp.utils.FontUtils;

import java.util.ArrayList;

public class RadioStationsCountriesSectionFragment extends GeneralFragment implements RemoteConfigDAO.RequestChangeStationListener {

    //Views
    private ListView radioStationsListView;


    //Metodos de ciclo de vida
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        generalView = inflater.inflate(R.layout.fragment_radio_stations_section_mr, container, false);
        return generalView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Cargamos vistas
        if(savedInstanceState == null) {
            //Objetos para el cambio de emisora
            configureListeners();

            //Configuramos vistca
            configureView();
        }

        //Ahora se conserva la información
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        HomePageActivity parentActivity = (HomePageActivity) getActivity();
        if (parentActivity != null) {
            boolean isFirstExecution = RemoteConfigDAO.getInstance().isFirstStationSelection();
            // Nothing is launched while the first station choice is still pending, and showAds
            // then stays true. The ad for adPaisesPortada and the statistics therefore go out on a
            // later resume, and clearing the flag limits them to one time.
            if (showAds && !isFirstExecution) {
                String adTag = AdsDAO.getInstance().getAdTag("adPaisesPortada");
                parentActivity.launchAdserver(adTag, true);
                showAds = false;

                //Sacamos Omniture
                String title = "";
                if (stationItem != null) {
                    title = stationItem.getTitle();
                }
                // Reports the station title, which is empty when stationItem is null, together
                // with the countries list property.
                OmnitureDAO.sendStaticsWithScreen(
                        title, null, null, OmnitureDAO.getOmnitureType(), OmnitureDAO.getProperty("omniture_countrieslist"), null, "anonimo");
            }
        }
    }

    @Override
    public View getViewToAdjustBanner() {
        // Looks the list up in the inflated layout, so this requires onCreateView to have run.
        return generalView.findViewById(R.id.radioStationsList);
    }


    //Metodos de configuracion

    @Override
    public void removeListeners() {
        RemoteConfigDAO.getInstance().removeChangeStationListener(this);
    }

    private void configureListeners(){
        RemoteConfigDAO.getInstance().addChangeStationListener(this);
    }

    private void configureView(){
        //Titulo de seccion
        configureSectionTitle();

        //Lista de radios
        configureRadioStationsListView();
    }


    private void configureSectionTitle() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final TextView sectionTitleView = (TextView) generalView.findViewById(R.id.sectionTitle);

                FontUtils.setCustomfont(mContext, sectionTitleView, "RobotoLight");

                // Prefers the title that RemoteConfigDAO gives for the selected section. Only a
                // null value falls back to the radio_stations_countries_title argument, so an
                // empty string is shown as is.
                String headerTitle = RemoteConfigDAO.getInstance().getTitleForSelectedSection();
                if (headerTitle != null) {
                    sectionTitleView.setText(headerTitle);
                } else {
                    sectionTitleView.setText(getArguments().getString("radio_stations_countries_title"));
                }
            }
        });
    }

    private void configureRadioStationsListView() {
        //Cogemos la lista de aplicaciones
        ArrayList<ApplicationConfiguration> applications = RemoteConfigDAO.getInstance().getApplications();

        radioStationsListView = (ListView) generalView.findViewById(R.id.radioStationsList);
        // The adapter keeps the very list object returned by RemoteConfigDAO at this moment.
        RadioStationsListAdapter radioStationAdapter = new RadioStationsListAdapter(mContext, applications);
        radioStationsListView.setAdapter(radioStationAdapter);

    }

    /**
     * isFirstExecution is the value the adapter read when it was built, not a fresh one. After a
     * later selection this writes false to the first-selection flag. On the first selection it
     * instead updates the notification tag, but only when the notifications section is available
     * and notifications are enabled.
     */
    private void radioStationSelected(ApplicationConfiguration application, boolean isFirstExecution) {
        //Pedimos cambio de estación
        showLoadingView();

        RemoteConfigDAO.getInstance().changeSelectedApplication(application);

        if (!isFirstExecution) {
            RemoteConfigDAO.getInstance().setFirstStationSelection(false);
        } else {
            boolean notificationsEnabled = NotificationDAO.getInstance().notificationsAreEnabled();
            boolean notificationSectionEnabled = RemoteConfigDAO.getInstance().isNotificationsAvailable();
            if (notificationSectionEnabled && notificationsEnabled) {
                // The tag source follows isByName, the same choice that labels the rows, and is
                // then passed through normalizeTag.
                String tag = NotificationDAO.getInstance().normalizeTag((isByName() ? application.getName() : application.getCountry()));
                NotificationDAO.getInstance().updateTag(tag, true);
            }
        }
    }

    //Indica si las emisoras se identifican por nombre en lugar de por país
    private boolean isByName() {
        // Linear scan of Configuration.NOTIFICATION_FOR_NAME for this app's package name; an empty
        // list gives false. It is called several times per row, so every bind repeats the scan.
        boolean isByName = false;
        for (String notificationName : Configuration.NOTIFICATION_FOR_NAME) {
            if (notificationName.equals(mContext.getPackageName())) {
                isByName = true;
                break;
            }
        }
        return isByName;
    }

    //Listener para el cambio de emisora
    @Override
    public void onSuccessChangeStation(){
    }

    @Override
    public void onFailureChangeStation(){
        // Shows an error alert with the attention title, then hides the loading view started in
        // radioStationSelected.
        String title = mContext.getString(R.string.attention);
        String message = mContext.getString(R.string.station_not_available_title);
        AlertManager.showAlertErrorDialog(getActivity(), message, title);

        hideLoadingView();
    }

    /**
     * Binds each application to a reusable row cell. The first-selection flag is read once in the
     * constructor, so rows keep that value until the adapter is rebuilt.
     */
    private class RadioStationsListAdapter extends BaseAdapter {

        //Datos e inflater
        private ArrayList<ApplicationConfiguration> mData = new ArrayList<ApplicationConfiguration>();
        private LayoutInflater mInflater;
        private Context ctx;
        private ApplicationConfiguration currentApplication;
        /**
         * Snapshot of RemoteConfigDAO's first-selection flag, used both for click handling and for
         * suppressing the highlight.
         */
        boolean isFirstExecution = false;

        public RadioStationsListAdapter(Context ctx, ArrayList<ApplicationConfiguration> applications){
            super();
            this.ctx = ctx;
            this.mData = applications;
            mInflater = (LayoutInflater)this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            currentApplication = RemoteConfigDAO.getInstance().getSelectedApplication();
            isFirstExecution = RemoteConfigDAO.getInstance().isFirstStationSelection();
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
            // Positions double as ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            final ApplicationConfiguration application = getItem(position);
            if (convertView == null) {
                // Rows are reused through convertView, so everything below is reset on every bind.
                convertView = mInflater.inflate(R.layout.radio_station_cell_mr, null);
            }

            TextView radioStationTitle = (TextView) convertView.findViewById(R.id.radioStationTitle);
            FontUtils.setCustomfont(mContext, radioStationTitle, "RobotoLight");

            //Mostramos el nombre o el país según la aplicación
            radioStationTitle.setText((isByName()) ? application.getName() : application.getCountry());
            // Listeners are replaced on every bind, because a recycled row would otherwise select
            // the application of the row it showed before. The row and its play button trigger the
            // same selection.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioStationSelected(application, isFirstExecution);
                }
            });

            ImageButton playButton = (ImageButton) convertView.findViewById(R.id.playButton);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioStationSelected(application, isFirstExecution);
                }
            });

            View selectedBackground = convertView.findViewById(R.id.selectedBackground);

            // The selected application is read fresh on each bind and compared on the same
            // name-or-country key; TextUtils.equals treats two nulls as equal. For rows Chile and
            // Peru with Peru selected, only Peru's row matches.
            ApplicationConfiguration selectedApplication = RemoteConfigDAO.getInstance().getSelectedApplication();
            boolean isSame = TextUtils.equals((isByName() ? application.getName() : application.getCountry()), (isByName() ? selectedApplication.getName() : selectedApplication.getCountry()));

            // Both branches set both views, because a recycled cell keeps the visibility of its
            // previous row. While the first selection is pending, no row is highlighted.
            if (isSame && !isFirstExecution) {
                playButton.setVisibility(View.INVISIBLE);
                selectedBackground.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.VISIBLE);
                selectedBackground.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

    }
}
