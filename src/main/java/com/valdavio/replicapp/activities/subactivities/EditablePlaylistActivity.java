/*
 * Hosts the editable playlist section in its own screen. A fresh launch inflates the layout, wires
 * the back arrow and places an EditablePlaylistSectionFragment in the section_fragment container.
 * A recreation from saved state builds no view and starts MainActivity instead. Resume and pause
 * report to ApplicationStateIndicator and comScore as a pair, and leaving closes with
 * RESULT_CANCELED and a slide-down animation.
 */
package com.valdavio.replicapp.activities.subactivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.comscore.analytics.comScore;
import com.valdavio.replicapp.ApplicationStateIndicator;
import com.valdavio.replicapp.MainActivity;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.fragments.EditablePlaylistSectionFragment;
import com.valdavio.replicapp.dao.model.settings.StationItem;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;

public class EditablePlaylistActivity extends FragmentActivity {

    /**
     * Set only on a fresh creation; it stays null when the activity is recreated from saved state.
     */
    Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the system is recreating this activity. Rather than rebuilding
        // the section, control goes back to MainActivity, and CLEAR_TOP removes any activities
        // above an existing MainActivity in the task.
        if (savedInstanceState != null) {
            Intent reLaunchMain = new Intent(this, MainActivity.class);
            reLaunchMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(reLaunchMain);
        } else {
            mContext = this;
            setContentView(R.layout.activity_editable_playlist_section);
            configureView();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        ApplicationStateIndicator.activityResumed();
        comScore.onEnterForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationStateIndicator.activityPaused();
        comScore.onExitForeground();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Both image caches are dropped so memory can be reclaimed; images are fetched again when
        // next needed.
        ImageDAO.getInstance().clearCache();
        ImageDAO.getInstance().clearSmallImageCache();
    }

    /*
     * BackButton and animations
     */

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        // Called after super.onBackPressed so this animation replaces the default one for the
        // closing transition.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }

    /*
     * Initial configuration
     */

    private void configureView() {
        configureTopButtons();
        loadSectionFragment();
    }

    /*
     * Top buttons config
     */

    private void configureTopButtons() {
        ImageView backButton = (ImageView)findViewById(R.id.back_menu_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Sends the on-screen arrow through the same path as the hardware back key, so
                // both give the same result code and animation.
                onBackPressed();
            }
        });
    }

    /*
     * Section fragment
     */

    private void loadSectionFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle args = new Bundle();
        StationItem stationItem = RemoteConfigDAO.getInstance().getEditablePlaylistSection();
        // Fallback section for when the remote config has none, so the fragment always gets a
        // "stationItem" argument.
        if(stationItem==null){
            stationItem = new StationItem("13");
        }
        args.putSerializable("stationItem", stationItem);

        EditablePlaylistSectionFragment fragment = new EditablePlaylistSectionFragment();
        fragment.setArguments(args);
        fragmentTransaction.replace(R.id.section_fragment, fragment, "");
        // Lets the commit go through even if state was already saved, at the cost that the
        // fragment change may not survive a later restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

}
