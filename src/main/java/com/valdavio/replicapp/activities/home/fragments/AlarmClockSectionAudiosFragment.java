/*
 * Lists the alarm-clock audios for the current country, marks one with a radio image and saves it
 * when the save button is pressed. On a fresh start the selected index comes from AlarmClockDAO,
 * and configureView sets up the action bar, title, list and save button. Tapping a row changes
 * selectedItem and redraws the list. The save handler reads the audio at that index from the same
 * DAO list, stores it as selected and in preferences, and goes back. Each resume sends an Omniture
 * screen call.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.alarm.AlarmClockAudio;
import com.valdavio.replicapp.dao.reader.AlarmClockDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.utils.FontUtils;

import java.util.ArrayList;

public class AlarmClockSectionAudiosFragment extends GeneralFragment {

	protected Context mContext;
	protected View generalView;
	
	private ListView audiosListView;
	private AudiosListAdapter audiosListAdapter;
	
	
	/**
	 * Shared by the row click listeners and the save handler. It is a position in the country
	 * audio list, so it must stay below that list's size.
	 */
	int selectedItem = 0; //Índice del audio seleccionado
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		generalView = inflater.inflate(R.layout.fragment_alarm_clock_section_audios, container, false);		
		return generalView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loading the index and building the view happen only when there is no saved state.
		// setRetainInstance(true) keeps this instance and its fields across configuration changes.
		if (savedInstanceState == null) {
			selectedItem = AlarmClockDAO.getInstance().getSelectedAlarmClockAudioIndex();
			configureView();
		}

		setRetainInstance(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// getActivity() is null once the fragment is detached, so the call is skipped. The cast
		// assumes the host is HomePageActivity.
		HomePageActivity parentActivity = (HomePageActivity) getActivity();
		if (parentActivity != null) {
			callToOmniture(parentActivity);
		}
	}

	/**
	 * Se envía una invocacion de Omniture con el screen, tipo de screen y espacio
	 * @param parentActivity
	 */
	private void callToOmniture(HomePageActivity parentActivity) {
		String sectionTitle = "";
		// If there is no station item, the screen is reported with an empty title.
		if(this.stationItem != null) {
			sectionTitle = this.stationItem.getTitle();
		}
		OmnitureDAO.sendStaticsWithScreen(sectionTitle, null, null, OmnitureDAO.getOmnitureType(), OmnitureDAO.getProperty("omniture_alarm_clock_sound"), null, "anonimo");
	}

	/**
	 * Configuracion general de la vista.
	 */
	private void configureView() {
		configureActionBarButtons();
		configureTopSection();
		configureAlarmClockAudiosList();
		configureBottomSection();
		
		//Ocultar el banner para esta sección.
		hideBanner();
	}
	
	
	
	/**
	 * Configuracion de la parte superior de la sección.
	 */
	private void configureTopSection() {
		TextView audioSelectTitle = (TextView) generalView.findViewById(R.id.audioSelectTitle);
		FontUtils.setCustomfont(mContext, audioSelectTitle, "RobotoLight");
	}
	
	/**
	 * Configura los botones del panel superior para esta seccion
	 */
	@Override
	public void configureActionBarButtons() {
		int topSectionButtons = 14;
		((HomePageActivity) getActivity()).configureSectionButtons(topSectionButtons);
	}
	
	
	/**
	 * Configuracion de la parte inferior de la sección.
	 */
	private void configureBottomSection() {
		Button saveAlarmClockAudio = (Button) generalView.findViewById(R.id.saveAlarmClockAudio);

		FontUtils.setCustomfont(mContext, saveAlarmClockAudio, "RobotoLight");

		String firstGeneralColor = RemoteConfigDAO.getInstance().getFirstTextColor();
		if (firstGeneralColor != null && !firstGeneralColor.equalsIgnoreCase("")) {
		}
		
		saveAlarmClockAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is fetched again here and indexed by selectedItem. It must have the
				// same order as the adapter's list. If it has become shorter than the index, get
				// throws.
				AlarmClockAudio alarmClockAudio = AlarmClockDAO.getInstance().getAlarmClockAudiosForCurrentCountry()
						.get(selectedItem);
				AlarmClockDAO.getInstance().setSelectedAlarmClockAudio(alarmClockAudio);
				AlarmClockDAO.getInstance().setSelectedLocalAlarmClockAudio(alarmClockAudio);
				// Only the audio's file name is persisted. The two setters above hold the whole
				// object.
				AlarmClockDAO.getInstance().storeCurrentSelectedAudioFileInPreferences(alarmClockAudio.getFile());
				((HomePageActivity) getActivity()).onBackPressed();
				
			}
		});
	}
	
	
	
	private class AudiosListAdapter extends BaseAdapter {

		private ArrayList<AlarmClockAudio> mData = new ArrayList<AlarmClockAudio>();
		private LayoutInflater mInflater;
		private Context ctx;

		public AudiosListAdapter(Context context, ArrayList<AlarmClockAudio> alarmClockAudios) {
			ctx = context;
			mData = alarmClockAudios;
			mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public AlarmClockAudio getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are their positions, matching how selectedItem identifies a row.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AlarmClockAudio alarmClockAudio = getItem(position);
			if (convertView == null) {
				// The font is set only when a new row is inflated, because recycled rows already
				// have it.
				convertView = mInflater.inflate(R.layout.alarm_clock_audios_cell, null);
				TextView audioTitle = (TextView) convertView.findViewById(R.id.audioTitle);
				FontUtils.setCustomfont(mContext, audioTitle, "RobotoLight");
				}
			// The listener is replaced on every bind, since a recycled view may now show a
			// different position. The final position is captured for the click.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the row that is already selected does nothing. Otherwise
					// notifyDataSetChanged rebinds the visible rows, so the old row's radio image
					// turns off and the new one turns on.
					if (selectedItem != position){
						selectedItem = position;
						audiosListAdapter.notifyDataSetChanged();
					}
				}
			});
			
			
			TextView audioTitle = (TextView) convertView.findViewById(R.id.audioTitle);
			audioTitle.setText(alarmClockAudio.getName());
			ImageView radioButton = (ImageView)convertView.findViewById(R.id.radioButton);
			
			// For example, with selectedItem 2 only row 2 gets the "on" image and every other row
			// gets "off". Both branches are needed because recycled views keep their old
			// background.
			if (selectedItem == position){
				radioButton.setBackgroundResource(R.drawable.check_despertador_on);
			} else {
				radioButton.setBackgroundResource(R.drawable.check_despertador_off);
			}
			
			return convertView;
		}
	}
	

	/**
	 * Configuracion de la lista de audios para mostrar.
	 */
	private void configureAlarmClockAudiosList() {

		ArrayList<AlarmClockAudio> alarmClockAudios = AlarmClockDAO.getInstance().getAlarmClockAudiosForCurrentCountry();
		audiosListView = (ListView) generalView.findViewById(R.id.audiosListView);
		audiosListAdapter = new AudiosListAdapter(mContext, alarmClockAudios);
		audiosListView.setAdapter(audiosListAdapter);
		// A null divider draws no separators between rows.
		audiosListView.setDivider(null);


	}
}
