/*
 * Lets section tests reach the home screen and move between sections as a user would. startHome
 * follows AppRunner's launch and keeps the ActivityController so that a test can send the home
 * screen a new intent. open shows the left menu, clicks the row whose item has the given object
 * id, and waits until the shown fragment's tag matches that section's title.
 */
package com.valdavio.replicapp;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.activities.home.fragments.GeneralFragment;
import com.valdavio.replicapp.dao.model.settings.StationItem;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The user's way to a section for the section tests: the home screen from the start (its
 * controller kept, so that a new intent can reach it), and a section picked in the left menu.
 */
public final class AppSections {

    private AppSections() {
    }

    /** From the launcher to the home screen, as AppRunner.startApp, keeping the controller. */
    public static ActivityController<HomePageActivity> startHome() throws InterruptedException, java.io.IOException {
        // Unlike startApp, a null intent (no home within 30 s) is not checked here.
        Intent home = AppRunner.waitForHome(AppRunner.launchSplash());
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class, home).setup();
        // A one-second pause so the home screen can load its first section.
        AppRunner.waitFor(() -> false, 1);
        return controller;
    }

    /** The fragment the home screen shows. */
    public static GeneralFragment current(HomePageActivity home) {
        // Returns null when no fragment is attached and throws ClassCastException if the fragment
        // is not a GeneralFragment.
        return (GeneralFragment) home.getSupportFragmentManager().findFragmentById(R.id.section_fragment);
    }

    /** Picks the section with this object id in the left menu and waits until it shows. */
    public static GeneralFragment open(HomePageActivity home, String objectId) throws InterruptedException {
        home.getSlidingMenu().showMenu();
        ListView sections = home.getSlidingMenu().findViewById(R.id.sectionList);
        for (int i = 0; i < sections.getCount(); i++) {
            StationItem section = (StationItem) sections.getItemAtPosition(i);
            if (section.getObjectId().equals(objectId)) {
                // The row view comes from the adapter so that the click carries a real view; the
                // position is passed as the id as well.
                sections.performItemClick(sections.getAdapter().getView(i, null, sections), i, i);
                // The wait ends when the fragment tag equals the section title, or after 5 s; the
                // fragment is returned either way, so callers must check it.
                AppRunner.waitFor(() -> current(home) != null && section.getTitle().equals(current(home).getTag()), 5);
                return current(home);
            }
        }
        // Reached only when no row's object id matches.
        throw new AssertionError("no section " + objectId + " in the left menu");
    }
}
