/*
 * Shows the local radio stations section as a separate screen, built the same way as the other
 * section screens. onCreate either builds the view, back button first and then the section
 * fragment, or hands control to MainActivity when restored from saved state. The fragment receives
 * the remote config's radio section under "stationItem". Lifecycle callbacks keep
 * ApplicationStateIndicator and comScore in step, and back exits with RESULT_CANCELED and a
 * slide-right animation.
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
import com.valdavio.replicapp.activities.home.fragments.RadioStationsLocalSectionFragment;
import com.valdavio.replicapp.dao.model.settings.StationItem;
import com.valdavio.replicapp.dao.reader.ImageDAO;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;

public class RadioStationsLocalActivity extends FragmentActivity {

    /**
     * Only assigned on a fresh creation; null after a restore.
     */
    Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation no layout is inflated. MainActivity is started with CLEAR_TOP, which drops
        // anything stacked above an existing MainActivity instance.
        if (savedInstanceState != null) {
            Intent reLaunchMain = new Intent(this, MainActivity.class);
            reLaunchMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(reLaunchMain);
        } else {
            mContext = this;
            setContentView(R.layout.activity_radio_stations_section_tr);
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
        // Frees both the main and the small image caches when the system reports low memory.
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
        // Must follow super.onBackPressed to override the exit animation of the finishing
        // activity.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /*
     * Initial config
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
                // The arrow reuses onBackPressed, so it yields the same result and animation as
                // the back key.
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
        StationItem stationItem = RemoteConfigDAO.getInstance().getRadioStationsSection();
        // When the remote config returns no radio section, a fallback StationItem is built, so the
        // fragment always receives a non-null "stationItem" argument.
        if(stationItem==null){
            stationItem = new StationItem("10");
        }
        args.putSerializable("stationItem", stationItem);

        RadioStationsLocalSectionFragment fragment = new RadioStationsLocalSectionFragment();
        fragment.setArguments(args);
        fragmentTransaction.replace(R.id.section_fragment, fragment, "");
        // Tolerates a commit after state was saved; the fragment change might then be lost if the
        // activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

}
