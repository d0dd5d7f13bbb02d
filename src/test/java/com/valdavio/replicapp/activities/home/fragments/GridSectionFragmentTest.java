/*
 * Checks the programme grid end to end on a 360x640 dp screen. The app starts, section "2" opens,
 * and the test polls until the fragment's list has an adapter. It then checks the list's sections
 * and row count, which row is highlighted as current, and that tapping a row leads to that
 * programme's podcasts. The content server runs once for the whole class: it starts before the
 * first test and stops after the last.
 */
package com.valdavio.replicapp.activities.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.grid.Program;
import com.valdavio.replicapp.dao.reader.GridDAO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** Programme grid, section "2", from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GridSectionFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, so every test in it reads the same served feeds.
        AppScreens.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppScreens.stopServer();
    }

    @Test
    public void sevenDaysWithTheCurrentProgrammeMarkedAndAProgrammeOpensItsPodcasts() throws Exception {
        HomePageActivity home = AppScreens.start();
        AppScreens.openSection(home, "2");
        AppScreens.waitFor(() -> {
            GridSectionFragment f = AppScreens.shown(home, GridSectionFragment.class);
            // Both the fragment and its list's adapter must exist before the counts below mean
            // anything; the poll gives up after 20 seconds.
            return f != null && ((AmazingListView) f.getView().findViewById(R.id.programList)).getAdapter() != null;
        }, 20);
        AmazingListView list = AppScreens.shown(home, GridSectionFragment.class).getView().findViewById(R.id.programList);
        AmazingAdapter adapter = (AmazingAdapter) list.getAdapter();
        assertEquals(7, adapter.getSections().length);
        assertEquals(42, adapter.getCount());

        // The grid DAO's index for the programme on air now; the adapter must show the selected
        // background on that row.
        int current = GridDAO.getInstance().getCurrentProgramIndex();
        View currentRow = adapter.getView(current, null, list);
        assertEquals(View.VISIBLE, currentRow.findViewById(R.id.leftSelectedBackground).getVisibility());
        // A row other than the current one (row 1 when the current index is 0, otherwise row 0),
        // whose selected background must stay hidden.
        assertEquals(View.INVISIBLE, adapter.getView(current == 0 ? 1 : 0, null, list).findViewById(R.id.leftSelectedBackground).getVisibility());

        // A row built without a recycled view; clicking it must open the podcasts of the programme
        // at position 3.
        View tardes = adapter.getView(3, null, list);
        assertEquals("Tardes abiertas", ((Program) adapter.getItem(3)).getDescription());
        tardes.performClick();
        AppScreens.waitFor(() -> AppScreens.shown(home, PodcastsDetailFragment.class) != null, 10);
        PodcastsDetailFragment podcasts = AppScreens.shown(home, PodcastsDetailFragment.class);
        assertNotNull(podcasts);
        // Its episodes arrive before the test ends, so the shared episodes reader is not left busy for the next test.
        assertTrue(AppScreens.waitFor(() -> ((ListView) podcasts.getView().findViewById(R.id.podcastsList)).getCount() > 0, 10));
        // The podcasts screen's title repeats the tapped programme's description.
        assertEquals("Tardes abiertas", ((TextView) podcasts.getView().findViewById(R.id.sectionTitle)).getText().toString());
    }
}
