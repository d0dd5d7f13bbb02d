/*
 * Drives the app from the splash to the home screen under Robolectric for each test, with a
 * freshly started content server, then opens the photo-gallery and specials sections from the left
 * menu and checks what their screens show and what taps on them do. The tests share the server,
 * the activity controller and the home activity, which start creates and stop tears down. The
 * helpers look for views only inside visible fragments and poll for loaded content instead of
 * expecting it at once. Taps and touches are wrapped in idle pauses so that posted work has run
 * before the next check.
 */
package com.valdavio.replicapp.activities.home.fragments;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.replicapp.AppRunner;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.settings.StationItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photo galleries (menu section 7) and specials (section 8), each from the app's start against the
 * content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleriesAndSpecialsTest {

    private ContentServer server;
    /**
     * Kept so that stop can take the activity through pause, stop and destroy; it is built only
     * after the splash has handed over the home intent.
     */
    private ActivityController<HomePageActivity> homeController;
    private HomePageActivity home;

    /** A returning user (the first run opens the countries screen): splash, then the home section. */
    @Before
    public void start() throws Exception {
        server = AppRunner.startServer();
        RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", 0).edit().putBoolean("firstRun", false).commit();
        // AppRunner.launchSplash starts the splash, and waitForHome yields the Intent that the
        // home activity is built with; setup runs the lifecycle up to resumed, so the home screen
        // is live before any test touches it.
        homeController = Robolectric.buildActivity(HomePageActivity.class, AppRunner.waitForHome(AppRunner.launchSplash())).setup();
        home = homeController.get();
        // One idle pause lets the home section's first posted work run before a test opens the
        // menu.
        idle();
    }

    /**
     * Each member is null-checked, so a failure part way through start still lets the rest be torn
     * down.
     */
    @After
    public void stop() {
        if (homeController != null) {
            homeController.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void galleriesGridOpensThePhotoPager() throws Exception {
        openSection("PicturesSectionFragment");
        ViewGroup grid = (ViewGroup) waitForView(R.id.picturesScrollView);
        // The grid is filled only after its feed arrives, and until then it has no child, so this
        // waits for the single child that holds the columns.
        assertTrue(waitFor(() -> grid.getChildCount() == 1));
        ViewGroup columns = (ViewGroup) grid.getChildAt(0);
        assertEquals(2, columns.getChildCount());
        // The three tiles are split two and one across the two columns, and the second column's
        // only tile carries the gallery title checked next.
        assertEquals(2, ((ViewGroup) columns.getChildAt(0)).getChildCount());
        assertEquals(1, ((ViewGroup) columns.getChildAt(1)).getChildCount());
        assertEquals("Un día en nuestros estudios", texts(columns.getChildAt(1)));

        // Tapping the first tile of the first column opens that gallery as a pager of three
        // photos, and page 0's caption belongs to the first photo.
        tap(((ViewGroup) columns.getChildAt(0)).getChildAt(0));
        ViewPager pager = (ViewPager) waitForView(R.id.viewPager);
        assertTrue(waitFor(() -> pager.getAdapter() != null));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("El público llena el 100% del recinto antes de empezar.", pageCaption(pager, 0));
    }

    @Test
    public void photoPageTogglesBarsAndSharesThePhoto() throws Exception {
        openSection("PicturesSectionFragment");
        ViewGroup grid = (ViewGroup) waitForView(R.id.picturesScrollView);
        assertTrue(waitFor(() -> grid.getChildCount() == 1));
        tap(((ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getChildAt(0));
        ViewPager pager = (ViewPager) waitForView(R.id.viewPager);
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0));

        // The page's own fragment is fetched through the adapter, so its bottom bar can be checked
        // alongside the activity's action bar.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        View bottomBar = page.findViewById(R.id.bottomBar);
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        // A touch on the picture hides both bars and a second touch shows them again, so the state
        // toggles; idle lets each change run before it is checked.
        touch(page.findViewById(R.id.pictureImage));
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.ActionBar).getVisibility());
        assertEquals(View.GONE, bottomBar.getVisibility());
        touch(page.findViewById(R.id.pictureImage));
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ActionBar).getVisibility());
        assertEquals(View.VISIBLE, bottomBar.getVisibility());

        // Sharing goes through a chooser, so the real share intent is the chooser's EXTRA_INTENT;
        // its text is a Spanned and is turned back into HTML before the checks look for the
        // photo's URL and part of its caption.
        home.findViewById(R.id.rightMenuButtonShare).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertNotNull(chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = Html.toHtml((Spanned) share.getCharSequenceExtra(Intent.EXTRA_TEXT));
        assertTrue(text, text.contains("http://localhost:8089/img/concierto/1.jpg"));
        assertTrue(text, text.contains("100% del recinto"));
    }

    @Test
    public void specialsTilesOpenWebPageStoreLinkAndEditorialText() throws Exception {
        openSection("SpecialSectionFragment");
        ViewGroup tiles = (ViewGroup) waitForView(R.id.specialsContainer);
        // Two rows: the first row's first tile is a web special; in the second row the first tile
        // holds editorial text and the second tile a store link.
        assertTrue(waitFor(() -> tiles.getChildCount() == 2));
        View webTile = ((ViewGroup) tiles.getChildAt(0)).getChildAt(0);
        ViewGroup secondRow = (ViewGroup) tiles.getChildAt(1);
        assertEquals("Festival de la Alborada", texts(webTile));

        tap(webTile);
        WebView page = (WebView) waitForView(R.id.webView);
        assertTrue(waitFor(() -> "http://localhost:8089/especiales/festival.html".equals(shadowOf(page).getLastLoadedUrl())));
        assertEquals("Festival de la Alborada", texts(waitForView(R.id.sectionTitle)));

        home.onBackPressed();
        // The store-link tile adds no fragment: it starts an ACTION_VIEW activity whose data is
        // the tile's link.
        tap(secondRow.getChildAt(1));
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://localhost:8089/apps/juego.html", store.getDataString());

        // The editorial tile changes the section title first; its WebView then gets its HTML
        // through loadDataWithBaseURL instead of a URL, and the loading view is gone once that is
        // done.
        tap(secondRow.getChildAt(0));
        assertTrue(waitFor(() -> "Elecciones 2027".equals(texts(shown(R.id.sectionTitle)))));
        WebView editorial = (WebView) waitForView(R.id.webView);
        assertTrue(waitFor(() -> shadowOf(editorial).getLastLoadDataWithBaseURL() != null));
        assertEquals("<p>Sigue la noche electoral con nosotros.</p>", shadowOf(editorial).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, waitForView(R.id.loadingView).getVisibility());
    }

    /** Picks the section with this controller in the left menu; it loads once the menu has closed. */
    private void openSection(String controllerName) throws Exception {
        home.getSlidingMenu().showMenu();
        ListView sections = home.getSlidingMenu().findViewById(R.id.sectionList);
        // Matches on each StationItem's controller name; performItemClick with a null view passes
        // the index as both position and id.
        for (int i = 0; i < sections.getAdapter().getCount(); i++) {
            if (controllerName.equals(((StationItem) sections.getAdapter().getItem(i)).getControllerName())) {
                sections.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Without a match the test fails here with the controller name, instead of going on
        // without opening any section.
        throw new AssertionError("No section " + controllerName);
    }

    private View waitForView(int id) throws Exception {
        // After the wait the view is looked up again; if it never appears, the assertion fails
        // before null is returned.
        assertTrue(waitFor(() -> shown(id) != null));
        return shown(id);
    }

    /** The view of that id in the fragment on screen, if any. */
    private View shown(int id) {
        // Walks every fragment in the activity's manager and keeps the last visible one whose view
        // holds the id, so with stacked screens the later fragment in the list wins; the result is
        // null when none does.
        View found = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getView() != null && fragment.getView().findViewById(id) != null) {
                found = fragment.getView().findViewById(id);
            }
        }
        return found;
    }

    private static String pageCaption(ViewPager pager, int index) {
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
        return ((TextView) page.findViewById(R.id.pictureTitle)).getText().toString();
    }

    /**
     * A TextView gives its own text, a group gives its descendants' texts joined depth first with
     * no separator, and any other view gives an empty string; a tile with "A" over "B" reads "AB".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * Pausing before the click lets pending layout run, and pausing after it lets the click's
     * posted work run; the assertion fails if performClick returns false because the view has no
     * click listener.
     */
    private static void tap(View view) throws Exception {
        idle();
        assertTrue(view.performClick());
        idle();
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a short tap that reaches the view's
        // touch handling, not just its click listener.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static void idle() throws InterruptedException {
        // The condition never holds, so this only lets the main looper and background work run for
        // the shortest wait used here; the false result is ignored.
        AppRunner.waitFor(() -> false, 1);
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // All conditions in this class share a limit of 10; the result is whether the condition
        // held in time.
        return AppRunner.waitFor(condition, 10);
    }
}
