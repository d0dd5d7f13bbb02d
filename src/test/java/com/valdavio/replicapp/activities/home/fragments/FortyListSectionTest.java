/*
 * Checks the Top 40 section "3" against a copy of the served content folder, so tests can write
 * charts for chosen days without changing the shared folder. openChart opens the section and waits
 * until the ranking list has rows. The other tests then check the fallback to earlier days, the
 * row menu, the birthday picker and the artist detail. Charts written by a test are deleted in a
 * finally block, so later tests again see only the copied feeds.
 */
package com.valdavio.replicapp.activities.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.featured.FeaturedItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.stream.Stream;

/** Top 40 section "3": the chart, a row's menu, the birthday song and the artist, from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FortyListSectionTest {

    /** A copy of the served folder, where a test adds the charts of given days. */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    /**
     * Root of the copied folder, set in startServer and used by chart to place its files.
     */
    private static Path content;

    @BeforeClass
    public static void startServer() throws Exception {
        content = folder.getRoot().toPath();
        Path from = new File("stubs/content").toPath();
        // Files.walk yields each directory before its contents, so every folder exists before the
        // files inside it are copied.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The walk starts with the source root itself; REPLACE_EXISTING lets that entry
                // replace the empty temporary root instead of failing.
                Files.copy(file, content.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        AppScreens.startServer(content.toFile());
    }

    @AfterClass
    public static void stopServer() {
        AppScreens.stopServer();
    }

    @Test
    public void yesterdayWithoutAChartFallsBackToTheDayBefore() throws Exception {
        // Yesterday's chart has no entries, so the section must load the chart from two days ago,
        // which holds a single song.
        Path yesterday = chart(1, "<lista/>");
        Path dayBefore = chart(2, "<lista><files><file pos=\"1\" cue_title=\"Otoño\" track_artist_id=\"124\" track_artist_name=\"Los Andariegos\""
                + " cover_url=\"http://localhost:8089/img/covers/otono.jpg\" last_position=\"3\" pos_two_week_ago=\"5\" num_week_in_list=\"2\" best_pos=\"1\"/></files></lista>");
        try {
            ListView chart = openChart(AppScreens.start());
            assertEquals(1, chart.getCount());
            View row = chart.getChildAt(0);
            assertEquals("1", text(row, R.id.position));
            assertEquals("Otoño", text(row, R.id.song));
            assertEquals("Los Andariegos", text(row, R.id.author));
        } finally {
            // Deleting in finally keeps these charts out of later tests even when an assertion
            // fails.
            Files.delete(yesterday);
            Files.delete(dayBefore);
        }
    }

    @Test
    public void eightDaysWithoutAChartEndTheSearchWithTheEmptyMessage() throws Exception {
        // Charts for days 1 to 8 before today all hold no entries, so the search for a chart ends
        // with the empty message.
        Path[] days = new Path[8];
        for (int i = 0; i < days.length; i++) {
            days[i] = chart(i + 1, "<lista/>");
        }
        try {
            HomePageActivity home = AppScreens.start();
            AppScreens.openSection(home, "3");
            View section = AppScreens.shown(home, FortyListSectionFragment.class).getView();
            // Waits until the error view is visible, then checks that its text is the empty-space
            // message and that the ranking list is empty.
            AppScreens.waitFor(() -> section.findViewById(R.id.errorView).getVisibility() == View.VISIBLE, 30);
            assertEquals(home.getString(R.string.empty_space_message), text(section, R.id.ErrorMessage));
            assertEquals(0, ((ListView) section.findViewById(R.id.contentRanking)).getCount());
        } finally {
            for (Path day : days) {
                Files.delete(day);
            }
        }
    }

    @Test
    public void aRowsMenuSharesTheSongOrPlaysItsVideoLink() throws Exception {
        HomePageActivity home = AppScreens.start();
        ListView chart = openChart(home);
        // Without added files, the copied content gives a chart of four rows.
        assertEquals(4, chart.getCount());

        // Option 0 of row 1's menu shares the song through a chooser; the ACTION_SEND inside it
        // carries the song title.
        chooseInRowMenu(chart, 1, 0);
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = String.valueOf(share.getCharSequenceExtra(Intent.EXTRA_TEXT));
        assertTrue(text, text.contains("Camino del norte"));

        // Option 1 of row 0's menu opens a FeaturedFreeFragment tagged "FORTYLIST"; its
        // "featuredItem" argument holds the video link.
        chooseInRowMenu(chart, 0, 1);
        FeaturedFreeFragment page = (FeaturedFreeFragment) home.getSupportFragmentManager().findFragmentByTag("FORTYLIST");
        assertNotNull(page);
        assertEquals("http://localhost:8089/video/luz.html", ((FeaturedItem) page.getArguments().getSerializable("featuredItem")).getLink());
    }

    @Test
    public void theBirthdaySongIsTheNumberOneOfThePickedWeekAndNoDateIsAfterToday() throws Exception {
        HomePageActivity home = AppScreens.start();
        openChart(home);
        View section = AppScreens.shown(home, FortyListSectionFragment.class).getView();
        home.findViewById(R.id.rightMenuButtonBirthDay).performClick();
        assertEquals(View.VISIBLE, section.findViewById(R.id.homeOpaqueViewBirthDay).getVisibility());
        // The birthday picker opens with 1980 as its year.
        assertEquals("1980", text(section, R.id.year_display));
        section.findViewById(R.id.month_plus).performClick();
        section.findViewById(R.id.date_minus).performClick();
        AppScreens.waitFor(() -> false, 0);
        // After one step up in month and one step down in date, the day shown is 31.
        assertEquals("31", text(section, R.id.date_display));

        // Sixty steps up from 1980 go past the current year, so the year stops at the current one
        // and the day is held back to today's date.
        for (int i = 0; i < 60; i++) {
            section.findViewById(R.id.year_plus).performClick();
        }
        AppScreens.waitFor(() -> false, 0);
        Calendar today = Calendar.getInstance();
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), text(section, R.id.year_display));
        assertEquals(String.valueOf(today.get(Calendar.DATE)), text(section, R.id.date_display));

        // Next asks for the number one of the chosen week; the wait lasts until the song title is
        // filled in.
        section.findViewById(R.id.buttonNext).performClick();
        AppScreens.waitFor(() -> text(section, R.id.songTitle).length() > 0, 30);
        assertEquals("Luz de agosto", text(section, R.id.songTitle));
        assertEquals("Lúa Verde", text(section, R.id.songArtist));
        assertEquals(View.VISIBLE, section.findViewById(R.id.buttonBarBottom).getVisibility());
    }

    @Test
    public void anArtistShowsPhotoBiographyAndDiscographyPages() throws Exception {
        HomePageActivity home = AppScreens.start();
        ListView chart = openChart(home);
        chart.performItemClick(chart.getChildAt(0), 0, 0);
        // The detail fragment is replaced once it loads, so the condition looks it up again on
        // every step and waits for its content view to be visible.
        AppScreens.waitFor(() -> {
            FortyListDetailFragment f = AppScreens.shown(home, FortyListDetailFragment.class);
            return f != null && f.getView().findViewById(R.id.yesContent).getVisibility() == View.VISIBLE;
        }, 30);
        View detail = AppScreens.shown(home, FortyListDetailFragment.class).getView();
        assertEquals("Lúa Verde", text(detail, R.id.sectionTitle));
        AppScreens.waitFor(() -> detail.findViewById(R.id.biography) != null, 2);
        assertTrue(text(detail, R.id.biography).startsWith("Lúa Verde nació en Vigo"));

        // Tapping the discography label moves the pager to page 1, where the album list shows two
        // albums.
        detail.findViewById(R.id.discographyText).performClick();
        AppScreens.waitFor(() -> false, 1);
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewPager)).getCurrentItem());
        ListView albums = detail.findViewById(R.id.listAlbum);
        assertEquals(2, albums.getCount());
        assertEquals("Mar de fondo", text(albums.getChildAt(1), R.id.title));
        assertEquals("2022", text(albums.getChildAt(1), R.id.year));
    }

    /** Writes the chart of the day so many days ago into the served folder. */
    private static Path chart(int daysAgo, String xml) throws Exception {
        Calendar day = Calendar.getInstance();
        // Calendar.add moves back across month and year boundaries, so for example daysAgo 2
        // always names the day two days before today.
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        // The English locale keeps the yyyyMMdd digits in ASCII whatever the default locale is.
        String date = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(day.getTime());
        // Writes feeds/pa/lista40_<date>.xml in the served copy and returns the path so that the
        // test can delete it.
        return Files.write(content.resolve("feeds/pa/lista40_" + date + ".xml"), xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Also used from other test classes; it waits up to 30 seconds for the ranking list to have
     * rows and then returns that list.
     */
    static ListView openChart(HomePageActivity home) throws Exception {
        AppScreens.openSection(home, "3");
        AppScreens.waitFor(() -> {
            FortyListSectionFragment f = AppScreens.shown(home, FortyListSectionFragment.class);
            return f != null && ((ListView) f.getView().findViewById(R.id.contentRanking)).getCount() > 0;
        }, 30);
        return AppScreens.shown(home, FortyListSectionFragment.class).getView().findViewById(R.id.contentRanking);
    }

    /** Opens a row's context menu with its list button and picks an option. */
    private static void chooseInRowMenu(ListView chart, int row, int option) throws Exception {
        chart.getChildAt(row).findViewById(R.id.listaIcon).performClick();
        AppScreens.waitFor(() -> false, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // A click on a list position of the AlertDialog runs the dialog's item listener with that
        // option; the row view is not needed, so it is null.
        menu.getListView().performItemClick(null, option, option);
        AppScreens.waitFor(() -> false, 0);
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }
}
