/*
 * Shows the stored playlist in a drag-sortable list and keeps it in step with the audio player and
 * the playlist store. On every resume, and on each player start, stop, pause or failure callback,
 * configureEditablePlaylist rebuilds the adapter from a clone of the database items, so the cell
 * highlight follows the current track. The host decides the mode once, in onActivityCreated. In
 * HomePageActivity, cells play when tapped and the top button opens the editing screen. In any
 * other host, cells get delete buttons and the top button clears the whole playlist. Reorders and
 * deletions go to the adapter and to PlaylistDAO with the same indexes, and in home mode the right
 * menu's playlist is then refreshed.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.activities.subactivities.EditablePlaylistActivity;
import com.valdavio.replicapp.dao.model.database.PlaylistItem;
import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.DatabaseManagerDAO;
import com.valdavio.replicapp.dao.reader.OmnitureDAO;
import com.valdavio.replicapp.dao.reader.PlaylistDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.utils.FontUtils;

import java.util.ArrayList;

/**
 * Registered with AudioPlayerDAO for both kinds of listener on first creation. Most callbacks
 * below only rebuild the list.
 */
public class EditablePlaylistSectionFragment extends GeneralFragment implements AudioPlayerDAO.StreamingPlayerListener, AudioPlayerDAO.AudioPlayerListener {

    /**
     * Replaced by a new instance on each configureEditablePlaylist call. It stays null until a
     * rebuild finds at least one item.
     */
    private EditablePlaylistAdapter playlistAdapter;
    private DragSortListView editablePlaylist;
    /**
     * Set once in onActivityCreated from the host type. getView reads it both when a cell is
     * inflated and on every bind.
     */
    private boolean listIsEditable = false;

	/**
	 * Called after the user drops a dragged row. The adapter and PlaylistDAO get the same from/to
	 * pair. For example, dragging row 0 to 2 in [A,B,C] gives [B,C,A] in the adapter. Dropping a
	 * row where it started (from equal to to) writes nothing.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				if (from != to) {
					playlistAdapter.changePlaylistItemPosition(from, to);
                    PlaylistDAO.getInstance().changePlaylistItemPosition(from, to);

                    // Only the home host has a right menu to refresh, so in the editing activity
                    // this step is skipped.
                    Activity parentActivity = getActivity();

                    if (parentActivity instanceof HomePageActivity) {
                        ((HomePageActivity) getActivity()).getRightMenuSection().updatePlaylist();
                    }
				}
			}
		};
		
		private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
			@Override
			public void remove(int which) {
				editablePlaylist.removeItem(which);
                playlistAdapter.notifyDataSetChanged();
			}
		};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		generalView = inflater.inflate(R.layout.fragment_editable_playlist_section, container, false);
		// The content container starts hidden. The posted Runnable makes it visible 1000 ms later.
		generalView.findViewById(R.id.genericContainer).setVisibility(View.GONE);
		
           // A Handler made here binds to the looper of the thread running onCreateView, which is
           // the UI thread, so the Runnable may touch views.
           final Handler handler = new Handler();
	     handler.postDelayed(new Runnable() {
	         @Override
	         public void run() {
	        	 generalView.findViewById(R.id.genericContainer).setVisibility(View.VISIBLE);
	     }
	}, 1000);		
		
		return generalView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume, so database changes made while the fragment was away show up,
		// and so does the current track highlight.
		configureEditablePlaylist();

        Activity parentActivity = getActivity();

        // showAds comes from the base class. Clearing it after one launch means the ad request and
        // the Omniture hit happen once each time the flag is set, not on every resume.
        if (parentActivity != null && parentActivity instanceof HomePageActivity && showAds) {

           String adTag = AdsDAO.getInstance().getAdTag("adPlaylistPortada");
           ((HomePageActivity) parentActivity).launchAdserver(adTag, true);

            showAds = false;

            callToOmniture(parentActivity);
        }
    }

    private void callToOmniture(Activity parentActivity) {

        // With no stationItem, the screen hit is sent with an empty title.
        String sectionTitle = "";
        if (stationItem != null) {
            sectionTitle = stationItem.getTitle();
        }

        OmnitureDAO.sendStaticsWithScreen(sectionTitle, null, null, OmnitureDAO.getOmnitureType(), OmnitureDAO.getProperty("omniture_playlist_home"), null, "anonimo");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Listeners and top buttons are set up only when there is no saved state, which is the
        // first creation.
        if (savedInstanceState == null) {
           Activity parentActivity = getActivity();

            // The list can only be edited outside the home page
            if (parentActivity instanceof HomePageActivity) {
                listIsEditable = false;
            } else {
                listIsEditable = true;
            }

            configureListeners();
            configureView();

        }

        // Retaining the instance keeps fields such as listIsEditable and the registered listeners
        // alive across configuration changes, so skipping setup when state is restored does not
        // lose them.
        setRetainInstance(true);
	}
	
	@Override
	public void configureActionBarButtons() {

        // Only the home activity gets a section-button configuration. Any other host gets nothing
        // here.
        Activity parentActivity = getActivity();

        if (parentActivity instanceof HomePageActivity) {
            // ArrayList.clone makes a shallow copy. The item objects are shared, but changes to
            // this list do not reach the list the database manager returned.
            ArrayList<PlaylistItem> playlistItems = (ArrayList<PlaylistItem>) DatabaseManagerDAO.getInstance().getAllPlaylistItems().clone();
            int topSectionButtons;

            if (playlistItems != null && playlistItems.size() > 0) {
                // The two values are passed unchanged to configureSectionButtons. Which buttons
                // they select is decided there.
                topSectionButtons = 37;
            } else {
                topSectionButtons = 5;
            }

            ((HomePageActivity) getActivity()).configureSectionButtons(topSectionButtons);
        }
	}

    @Override
    public View getViewToAdjustBanner() {
        // The list view is the view handed to the base class for banner adjustment.
        View view = generalView.findViewById(R.id.editablePlaylist);

        return view;
    }


    private void configureListeners() {
 		AudioPlayerDAO.getInstance().addStreamingPlayerListener(this);
        AudioPlayerDAO.getInstance().addAudioPlayerListener(this);
    }

    private void configureView() {
        // Title first, then top buttons. Both run only on first creation.
        configureSectionTitle();
        configureTopButtons();
    }

    private void configureTopButtons() {

        // The buttons are looked up in the activity, not in the fragment's view, so they must be
        // in the host's layout. A missing id gives null and the setOnClickListener call throws.
        Activity parentActivity = getActivity();

        if (parentActivity instanceof HomePageActivity) {

            // Add listener to the right menu button to show the editable playlist screen
            ImageView editPlaylistView = ((ImageView) ((HomePageActivity) getActivity()).findViewById(R.id.right_menu_button_edit_playlist));
            editPlaylistView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // We call the method showEditablePlaylistModalScreen() from the context of the HomePage Activity.
                    openEditablePlaylistScreen();
                }
            });

        } else {

            // Add listener to the right menu button to delete the whole playlist
            ImageView deletePlaylistView = ((ImageView) ((EditablePlaylistActivity) getActivity()).findViewById(R.id.right_menu_button_delete_playlist));
            deletePlaylistView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                    // Setting Dialog Title
                    alertDialogBuilder.setTitle(R.string.playlist_label);
                    alertDialogBuilder.setMessage(R.string.delete_all_playlist_title).setIcon(R.drawable.ic_launcher);
                    alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The store is cleared first and then the visible list, the same order
                            // used for single-item deletes.
                            PlaylistDAO.getInstance().removeAllPlaylist();
                            playlistAdapter.removeAllItems();

                            Activity parentActivity = getActivity();

                            if (parentActivity instanceof HomePageActivity) {
                                ((HomePageActivity) getActivity()).getRightMenuSection().updatePlaylist();
                            }

                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Do nothing
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }
            });
        }
    }

    private void configureSectionTitle() {
        // Called from onActivityCreated, which is already on the UI thread, so runOnUiThread runs
        // the Runnable at once.
        getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				TextView sectionTitleView = (TextView) generalView.findViewById(R.id.sectionTitle);
				FontUtils.setCustomfont(mContext, sectionTitleView, "RobotoLight");
				
				// Get the title from the RemoteConfigDAO
				String headerTitle = RemoteConfigDAO.getInstance().getTitleForSelectedSection();
				
				// The remote config title wins whenever it is not null, even if it is empty. The
				// fragment argument is used only as a fallback.
				if (headerTitle != null) {
					sectionTitleView.setText(headerTitle);
				} else {
					// Set the title of the selected section got from the arguments of this fragment
					sectionTitleView.setText(getArguments().getString("editable_playlist_title"));
				}
			}
			
		});
    }

    private void configureEditablePlaylist() {

        // Each call builds a new adapter from the database. Edits held only by the previous
        // adapter therefore survive only if the database already has them.
        ArrayList<PlaylistItem> playlistItems = (ArrayList<PlaylistItem>) DatabaseManagerDAO.getInstance().getAllPlaylistItems().clone();

        // An empty playlist, or a layout without the list view, shows the no-playlist error view
        // instead of the list.
        if (playlistItems != null && playlistItems.size() > 0) {
            hideNoContentView();
            playlistAdapter = new EditablePlaylistAdapter(mContext, playlistItems);

            editablePlaylist = (DragSortListView) generalView.findViewById(R.id.editablePlaylist);
            if (editablePlaylist != null) {

                editablePlaylist.setAdapter(playlistAdapter);
                editablePlaylist.setDropListener(onDrop);

                // Drags start when the user drags a row (ON_DRAG), and swipe removal is off. Rows
                // can only be reordered here; deletes go through the cell buttons. The controller
                // is also the float view manager, which draws the row being dragged.
                DragSortController controller = new DragSortController(editablePlaylist);
                controller.setRemoveEnabled(false);
                controller.setSortEnabled(true);
                controller.setDragInitMode(DragSortController.ON_DRAG);
                editablePlaylist.setDragEnabled(true);

                editablePlaylist.setFloatViewManager(controller);
                editablePlaylist.setDivider(null);

            } else {
                showNoContentView();
            }
        } else {
            showNoContentView();
        }
    }

    private void openEditablePlaylistScreen() {
        ((HomePageActivity) getActivity()).showEditablePlaylistModalScreen();
    }

    private void showNoContentView() {

        // The error view is disabled if present, then shown with the empty-playlist icon and text
        // through the base class.
        if (generalView!= null && generalView.findViewById(R.id.errorView) != null) {
            generalView.findViewById(R.id.errorView).setEnabled(false);
        }
        showErrorView(R.drawable.icn_noplaylist, R.string.no_playlist_title);
    }

    private void hideNoContentView() {
        hideErrorView();
    }

	/**
	 * EditablePlaylistAdapter class
	 * 
	 * This class represents the adapter for the list to be able to display the items in the editable playlist
	 */
	private class EditablePlaylistAdapter extends BaseAdapter {

		/**
		 * The initial empty list is replaced in the constructor by the list passed in. That list
		 * is kept as is, not copied, so edits here change the caller's clone.
		 */
		private ArrayList<PlaylistItem> mData = new ArrayList<PlaylistItem>();
		private LayoutInflater mInflater;
		private Context ctx;

		public EditablePlaylistAdapter(Context context, ArrayList<PlaylistItem> playlistItems) {
			ctx = context;
			mData = playlistItems;
			mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void removeItemAtIndex(int position) {

			// position must be in 0..size-1, or ArrayList throws IndexOutOfBoundsException.
			mData.remove(position);
			notifyDataSetChanged();
		}
		
		public void addItemAtIndex(PlaylistItem playlistItem, int position) {
				
			mData.add(position,playlistItem);			
			notifyDataSetChanged();
		}

		public void removeAllItems() {
			mData.clear();
			notifyDataSetChanged();
		}

		/**
		 * Remove, then insert, so endPosition counts in the list after the removal. For example,
		 * [A,B,C,D] with 3→1 removes D to give [A,B,C], then inserts at 1 to give [A,D,B,C].
		 */
		public void changePlaylistItemPosition(int initialPosition, int endPosition) {

			// The item is read through the fragment's current playlistAdapter. When onDrop calls
			// this method, that adapter is this instance.
			PlaylistItem item = playlistAdapter.getItem(initialPosition);
			
			mData.remove(initialPosition);			
			mData.add(endPosition, item);

			notifyDataSetChanged();
		}


		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public PlaylistItem getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so a row's id changes when it moves.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final PlaylistItem playlistItem = getItem(position);

			if (convertView == null) {
				// Delete button wiring and hidden icons are set only when a cell is first
				// inflated. A recycled cell keeps that setup, and only the tag, highlight, icon,
				// texts and tap listener are rebound below.
				convertView = mInflater.inflate(R.layout.editable_playlist_cell, null);

                if (listIsEditable) {
                    ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.deleteButton);

                    deleteButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

                            // The cell may be recycled, so the position is read from the button tag
                            final int itemPosition = (Integer) v.getTag();

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                            // Setting Dialog Title
                            alertDialogBuilder.setTitle(R.string.playlist_label);
                            alertDialogBuilder.setMessage(R.string.delete_playlist_item_title).setIcon(R.drawable.icon);
                            alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // itemPosition is the row index at click time. The store and
                                    // the adapter both remove that same index.
                                    PlaylistDAO.getInstance().deletePlaylistItem(itemPosition);
                                    removeItemAtIndex(itemPosition);

                                    Activity parentActivity = getActivity();

                                    if (parentActivity instanceof HomePageActivity) {
                                        ((HomePageActivity) getActivity()).getRightMenuSection().updatePlaylist();
                                    }

                                }
                            });
                            alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Do nothing
                                }
                            });

                            AlertDialog alertDialog = alertDialogBuilder.create();

                            alertDialog.show();
						}
					});
                } else {
                    ((ImageButton) convertView.findViewById(R.id.deleteButton)).setVisibility(View.GONE);
                    ((ImageView) convertView.findViewById(R.id.dragAndDropIcon)).setVisibility(View.GONE);
                }
            }

            if (listIsEditable) {
                // Re-tagged on every bind, so a recycled cell's delete button points at the row it
                // shows now.
                convertView.findViewById(R.id.deleteButton).setTag(position);
            }

            // A cell is highlighted and disabled only while the current track URL equals, ignoring
            // case, this item's podcast URL.
            NowPlayingTrack nowPlayingTrack = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();

            // With no current track, or a track without a URL, every cell is drawn plain and
            // enabled.
            if (nowPlayingTrack != null && nowPlayingTrack.getTrackUrl() != null) {
                if (!nowPlayingTrack.getTrackUrl().equalsIgnoreCase(playlistItem.getPodcastUrl())) {
                    convertView.findViewById(R.id.editablePlaylistCellContent).setBackgroundColor(getResources().getColor(R.color.transparent));
                    convertView.setEnabled(true);
                } else {
                    convertView.findViewById(R.id.editablePlaylistCellContent).setBackgroundColor(getResources().getColor(R.color.selected_color));
                    convertView.setEnabled(false);
                }
            } else {
                convertView.findViewById(R.id.editablePlaylistCellContent).setBackgroundColor(getResources().getColor(R.color.transparent));
                convertView.setEnabled(true);
            }

            ImageView playlistItemIcon = (ImageView) convertView.findViewById(R.id.playlistItemIcon);

            // The type check ignores case. Any type other than AUDIO or VIDEO gets the music icon,
            // the same as AUDIO.
            if (playlistItem.getType().equalsIgnoreCase("AUDIO")) {
			    playlistItemIcon.setBackgroundResource(R.drawable.icon_playlist_music);
            } else if (playlistItem.getType().equalsIgnoreCase("VIDEO")) {
                playlistItemIcon.setBackgroundResource(R.drawable.icon_playlist_video);
            } else { // Default case
                playlistItemIcon.setBackgroundResource(R.drawable.icon_playlist_music);
            }

			TextView playlistItemTitle = (TextView)convertView.findViewById(R.id.playlistItemTitle);
			// The font is applied on every bind, including for recycled cells.
			FontUtils.setCustomfont(mContext, playlistItemTitle, "RobotoRegular");
			playlistItemTitle.setText(playlistItem.getTitle());


            TextView playlistItemDescription = (TextView)convertView.findViewById(R.id.playlistItemDescription);
			FontUtils.setCustomfont(mContext, playlistItemDescription, "RobotoRegular");
			playlistItemDescription.setText(playlistItem.getSubtitle());

            // Set the listener for the playlist cell
            if (!listIsEditable) {
                // In play mode a tap plays the item and highlights the tapped cell straight away,
                // before any player callback rebuilds the list. Each bind sets a new listener, so
                // a recycled cell plays the item it shows now.
                convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

                            playPlaylistItem(playlistItem);

                            v.findViewById(R.id.editablePlaylistCellContent).setBackgroundColor(getResources().getColor(R.color.selected_color));
                            v.setEnabled(false);
						}
					});
            }

			return convertView;
		}

	}

    /////////////////////////////////////////////////
    /// Streaming Player Listeners
    /////////////////////////////////////////////////
    @Override
    public void onStartStreamingPlayerRequest() {

    }

    /**
     * Starts, stops and failures rebuild the list so the highlight follows the player. The request
     * and no-network callbacks change nothing.
     */
    @Override
    public void onSuccessStreamingPlayerStarted() {
        configureEditablePlaylist();
    }

    @Override
    public void onSuccessStreamingPlayerStopped() {
        configureEditablePlaylist();
    }

    @Override
    public void onFailureStreamingPlayerStarted() {
        configureEditablePlaylist();
    }

    @Override
    public void onFailureNoNetworkConnection() {

    }

    /////////////////////////////////////////////////
    /// Audio Player Listeners
    /////////////////////////////////////////////////
    @Override
    public void onStartAudioPlayerRequest() {

    }

    @Override
    public void onSuccessAudioPlayerStarted() {
        // Audio start, pause, stop and failure rebuild the list in the same way.
        configureEditablePlaylist();
    }

    @Override
    public void onSuccessAudioPlayerPaused() {
        configureEditablePlaylist();
    }

    @Override
    public void onSuccessAudioPlayerStopped() {
        configureEditablePlaylist();
    }

    @Override
    public void onFailureAudioPlayerStarted() {
        configureEditablePlaylist();
    }

    /**
     * In play mode the item after the one that ended plays next, found by the ended track's URL as
     * the cells find the playing item. The last item ends the playlist.
     */
    @Override
    public void onAudioPlayerCompleted() {
        // The ended track is read from the player before anything else is started, so its URL is
        // still the one that finished.
        NowPlayingTrack endedTrack = AudioPlayerDAO.getInstance().getCurrentPlayingTrack();
        ArrayList<PlaylistItem> playlist = PlaylistDAO.getInstance().getPlaylist();
        // Only home mode advances automatically. In the editing activity a finished track is not
        // followed by another.
        if (getActivity() instanceof HomePageActivity && endedTrack != null && endedTrack.getTrackUrl() != null) {
            // The loop stops before the last index. For example, with three items where the second
            // ends, i=1 matches and item 2 plays. Only the first item whose URL matches counts,
            // and the order comes from PlaylistDAO, not from the adapter.
            for (int i = 0; i < playlist.size() - 1; i++) {
                if (endedTrack.getTrackUrl().equalsIgnoreCase(playlist.get(i).getPodcastUrl())) {
                    playPlaylistItem(playlist.get(i + 1));
                    return;
                }
            }
        }
    }

    /**
     * Both branches cast the host to HomePageActivity. Callers reach this only in home mode:
     * through a cell tap when the list is not editable, or through the completion check above.
     */
    private void playPlaylistItem(PlaylistItem playlistItem) {
        // Any type that is not AUDIO, ignoring case, goes to the video player with the kind "vod"
        // and the duration as text.
        if (playlistItem.getType().equalsIgnoreCase("AUDIO")) {
            NowPlayingTrack nowPlayingTrack = new NowPlayingTrack(playlistItem);
            ((HomePageActivity) getActivity()).getRightMenuSection().playPodcastInPlayer(nowPlayingTrack);
        } else {
            ((HomePageActivity) getActivity()).playVideoWithUrl(playlistItem.getPodcastUrl(), playlistItem.getTitle(), playlistItem.getSubtitle(), "vod", String.valueOf(playlistItem.getDuration()));
        }
    }
}
