package com.valdavio.replicapp.activities.home.fragments;

import static com.valdavio.replicapp.activities.home.fragments.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.taptap.nativeads.NativeItem;
import com.valdavio.replicapp.R;
import com.valdavio.replicapp.activities.home.HomePageActivity;
import com.valdavio.replicapp.dao.model.ads.Ads;
import com.valdavio.replicapp.dao.model.ads.ObjectType;
import com.valdavio.replicapp.dao.model.news.NewsElement;
import com.valdavio.replicapp.dao.model.podcast.PodcastDetail;
import com.valdavio.replicapp.dao.model.podcast.PodcastProgram;
import com.valdavio.replicapp.dao.model.ranking.RankingItem;
import com.valdavio.replicapp.dao.reader.AdsDAO;
import com.valdavio.replicapp.dao.reader.AppTentiveStreamDAO;
import com.valdavio.replicapp.dao.reader.AudioPlayerDAO;
import com.valdavio.replicapp.dao.reader.LogTrustDAO;
import com.valdavio.replicapp.utils.FragmentAdapter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * Ads and tracking from the app's start, against the content server stand-in (stubs/content/ads)
 * and the ad stand-ins, which deliver only when a test has set them to. The served station has
 * LogTrust switched on with a one-second keep-alive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsAndTrackingTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void serve() throws Exception {
        Path from = Paths.get("stubs/content");
        Path content = folder.getRoot().toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, content.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path station = content.resolve("config/espana.xml");
        String xml = new String(Files.readAllBytes(station), StandardCharsets.UTF_8)
                .replace("<LogTrustEnabled>false<", "<LogTrustEnabled>true<")
                .replace("<LogtrustKeepAliveTimer>60<", "<LogtrustKeepAliveTimer>1<");
        Files.write(station, xml.getBytes(StandardCharsets.UTF_8));
        AppScreens.startServer(content.toFile());
    }

    @AfterClass
    public static void stop() {
        // Each start plays the stream: the class's last LogTrust session ends here.
        LogTrustDAO.getInstance(null).stopTrack();
        AppScreens.stopServer();
    }

    @After
    public void noFill() {
        PublisherAdView.setFillForTests(false);
        PublisherInterstitialAd.setFillForTests(false);
        AdLoader.setFillForTests(null);
    }

    /** The ads plist gives the sections' positions (as text), the sizes and the native positions. */
    @Test
    public void adConfigurationAtStart() throws Exception {
        AppScreens.start();
        AdsDAO dao = AdsDAO.getInstance();
        assertTrue(waitFor(() -> dao.getAds().getSections() != null && dao.getNativeAds() != null, 5));
        Ads ads = dao.getAds();
        assertEquals(Arrays.asList("4", "9"), ads.getSections().get("6").getPositions());
        assertEquals(Arrays.asList("2"), ads.getSections().get("5").getAdsSectionDetailItem().getPositions());
        assertEquals(2, ads.getSizes().length);
        // The news native at 4 meets the banner at 4 and moves one row later.
        assertEquals(Arrays.asList("5", "12"), dao.getNativeAds().getSections().get("6").getPositions());
        assertEquals(Arrays.asList("1"), dao.getNativeAds().getSections().get("0").getPositions());
    }

    /** No interstitial fill, then the section's bottom banner with its ad tag. */
    @Test
    public void sectionEntryAdsEndInTheBottomBanner() throws Exception {
        PublisherAdView.setFillForTests(true);
        HomePageActivity home = AppScreens.start();
        AppScreens.openSection(home, "6");
        ViewGroup bottom = home.findViewById(R.id.bannerLayout);
        assertTrue(waitFor(() -> bottomBanner(bottom) != null, 5));
        assertEquals("/1000000/alborada_app/noticias", bottomBanner(bottom).getAdUnitId());
    }

    /**
     * Banners among the rows of news, the chart, the programmes and their episodes at the
     * plist's positions (one past the end fits, further ones do not), and in a rich article's ad block.
     */
    @Test
    public void inListBannersAtThePlistPositions() throws Exception {
        PublisherAdView.setFillForTests(true);
        HomePageActivity home = AppScreens.start();
        AppScreens.openSection(home, "6");
        NewsSectionFragment news = AppScreens.shown(home, NewsSectionFragment.class);
        assertNotNull(news);
        assertTrue(waitFor(() -> !rows(news, ObjectType.AD_BANNER).isEmpty(), 10));
        // The feed's four news leave room for the banner at 4, not for the one at 9.
        assertEquals(Integer.valueOf(4), rows(news, ObjectType.AD_BANNER).get(0));
        assertEquals("/1000000/alborada_app/noticias/mpu1", news.newsAdapter.getItem(4).getPublisherAdView().getAdUnitId());

        // The rich article's "publicidad" block holds the article's banner.
        ListView list = news.getView().findViewById(R.id.contentNews);
        list.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> adUnits(home.getWindow().getDecorView()).contains("/1000000/alborada_app/noticias/detalle/mpu1"), 5));

        // The chart's four songs take the banner at 2, not the one at 15.
        ListView chart = FortyListSectionTest.openChart(home);
        assertTrue(waitFor(() -> chart.getCount() == 5, 10));
        assertEquals("/1000000/alborada_app/lista40/mpu1", ((RankingItem) chart.getAdapter().getItem(2)).getAdView().getAdUnitId());
        // Back from a song's page, the chart is built again with one banner, and no empty row.
        chart.performItemClick(chart.getChildAt(0), 0, 0);
        assertTrue(waitFor(() -> AppScreens.shown(home, FortyListDetailFragment.class) != null, 5));
        home.onBackPressed();
        assertTrue(waitFor(() -> AppScreens.shown(home, FortyListSectionFragment.class) != null, 5));
        ListView again = AppScreens.shown(home, FortyListSectionFragment.class).getView().findViewById(R.id.contentRanking);
        waitFor(() -> false, 2);
        assertEquals(5, again.getCount());
        assertEquals(1, adRows(again));

        ListView programmes = PodcastsSectionTest.openProgrammes(home).getView().findViewById(R.id.podcastsList);
        // The search bar, then three programmes and the banner at 3.
        assertTrue(waitFor(() -> programmes.getCount() == 5, 10));
        assertEquals(ObjectType.AD_BANNER, ((PodcastProgram) programmes.getAdapter().getItem(4)).getObjectType());
        assertEquals("/1000000/alborada_app/alacarta/mpu1", ((PodcastProgram) programmes.getAdapter().getItem(4)).getAddView().getAdUnitId());

        ListView episodes = PodcastsSectionTest.openEpisodes(home, 1).getView().findViewById(R.id.podcastsList);
        assertTrue(waitFor(() -> episodes.getCount() == 4, 10));
        assertEquals("/1000000/alborada_app/alacarta/detalle/mpu1", ((PodcastDetail) episodes.getAdapter().getItem(2)).getAdView().getAdUnitId());
    }

    /**
     * A delivered native content ad fills the home's native tile and a news row (the news
     * natives served at 2 and 12 here), and the news pager shows it as its own page; a delivered
     * sponsored article becomes a home tile and a news row.
     */
    @Test
    public void nativeAdsInHomeTilesNewsRowsAndTheNewsPager() throws Exception {
        Path plist = folder.getRoot().toPath().resolve("ads/ads.plist");
        byte[] served = serveNewsNativesAt2(plist);
        try {
            AdLoader.setFillForTests(contentAd(new NativeAd.Image() { public Drawable getDrawable() { return null; } }));
            // The sponsored-article network (nativeads.plist: home at 2, news at 3).
            NativeItem sponsored = new NativeItem();
            sponsored.sponsoredText = "Patrocinado";
            sponsored.title = "Sponsored";
            com.taptap.nativeads.NativeAds.setFillForTests("ALB_HOME", Arrays.asList(sponsored));
            com.taptap.nativeads.NativeAds.setFillForTests("ALB_NOTICIAS", Arrays.asList(sponsored));
            // A returning user: the first run opens the countries screen instead of the home tiles.
            RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", 0).edit().putBoolean("firstRun", false).commit();
            HomePageActivity home = AppScreens.start();
            assertTrue(waitFor(() -> find(home.getWindow().getDecorView(), NativeContentAdView.class) != null, 10));
            assertTrue(waitFor(() -> AdsDAO.getInstance().getCachedNativeAdsItems("ALB_HOME") != null, 10));
            assertTrue(waitFor(() -> text(home.getWindow().getDecorView(), "Patrocinado"), 5));
            AppScreens.openSection(home, "6");
            NewsSectionFragment news = AppScreens.shown(home, NewsSectionFragment.class);
            assertTrue(waitFor(() -> rows(news, ObjectType.AD_CONTENT_BANNER).equals(Arrays.asList(2)), 10));
            // The sponsored article goes in at 3 among the news, then the native at 2 moves it to 4.
            assertTrue(waitFor(() -> news.newsAdapter.getCount() > 4 && news.newsAdapter.getItem(4).isNativeAds()
                    && "Sponsored".equals(news.newsAdapter.getItem(4).getTitle()), 10));

            ListView list = news.getView().findViewById(R.id.contentNews);
            list.performItemClick(null, 2, 2);
            assertTrue(waitFor(() -> nativePage(home) != null, 5));
            View page = nativePage(home).getView();
            assertTrue(page instanceof NativeContentAdView);
            assertEquals("Headline", ((TextView) page.findViewById(R.id.company_name)).getText().toString());
            assertEquals("Go", ((TextView) page.findViewById(R.id.offert)).getText().toString());
        } finally {
            Files.write(plist, served);
            com.taptap.nativeads.NativeAds.setFillForTests("ALB_HOME", null);
            com.taptap.nativeads.NativeAds.setFillForTests("ALB_NOTICIAS", null);
        }
    }

    /** A native content ad without its optional logo shows as a news row and as its own page. */
    @Test
    public void aContentAdWithoutALogoShowsInTheNewsListAndThePager() throws Exception {
        Path plist = folder.getRoot().toPath().resolve("ads/ads.plist");
        byte[] served = serveNewsNativesAt2(plist);
        try {
            AdLoader.setFillForTests(contentAd(null));
            HomePageActivity home = AppScreens.start();
            AppScreens.openSection(home, "6");
            NewsSectionFragment news = AppScreens.shown(home, NewsSectionFragment.class);
            assertTrue(waitFor(() -> rows(news, ObjectType.AD_CONTENT_BANNER).equals(Arrays.asList(2)), 10));
            ListView list = news.getView().findViewById(R.id.contentNews);
            assertNotNull(list.getAdapter().getView(2, null, list));
            list.performItemClick(null, 2, 2);
            assertTrue(waitFor(() -> nativePage(home) != null && nativePage(home).getView() != null, 5));
            assertEquals("Headline", ((TextView) nativePage(home).getView().findViewById(R.id.company_name)).getText().toString());
        } finally {
            Files.write(plist, served);
        }
    }

    /** A sponsored article that arrives while the last article is open joins the pager before it (news at 3); that article stays in view and shares. */
    @Test
    public void aSponsoredArticleArrivingUnderAnOpenArticleJoinsThePager() throws Exception {
        try {
            HomePageActivity home = AppScreens.start();
            AppScreens.openSection(home, "6");
            NewsSectionFragment news = AppScreens.shown(home, NewsSectionFragment.class);
            assertTrue(waitFor(() -> news.newsAdapter != null && news.newsAdapter.getCount() == 4, 10));
            String title = news.newsAdapter.getItem(3).getTitle();
            ((ListView) news.getView().findViewById(R.id.contentNews)).performItemClick(null, 3, 3);
            assertTrue(waitFor(() -> AppScreens.shown(home, NewsDetailFragment.class) != null, 5));
            NativeItem sponsored = new NativeItem();
            sponsored.title = "Sponsored";
            com.taptap.nativeads.NativeAds.setFillForTests("ALB_NOTICIAS", Arrays.asList(sponsored));
            AdsDAO.getInstance().requestNativeAd("noticias");
            ViewPager pager = AppScreens.shown(home, NewsDetailFragment.class).getView().findViewById(R.id.viewPager);
            assertTrue(waitFor(() -> pager.getAdapter().getCount() == 5, 5));
            assertEquals(4, pager.getCurrentItem());
            assertEquals("Sponsored", page(pager, 3).getTitle());
            assertEquals(title, page(pager, 4).getTitle());
            home.findViewById(R.id.rightMenuButtonShare).performClick();
            assertNotNull(org.robolectric.Shadows.shadowOf(home).getNextStartedActivity());
        } finally {
            com.taptap.nativeads.NativeAds.setFillForTests("ALB_NOTICIAS", null);
        }
    }

    private static NewsElement page(ViewPager pager, int i) {
        return (NewsElement) ((FragmentAdapter) pager.getAdapter()).getItem(i).getArguments().getSerializable("NewsElement");
    }

    /**
     * The stream that starts with the home screen opens a LogTrust session (event16, then
     * event20 every second, event17 on pause) answered by the content server stand-in, starts the
     * Apptentive stream tracking for the home screen, and opening the player reaches Omniture as a screen view.
     */
    @Test
    public void trackingReachesTheStandIns() throws Exception {
        HomePageActivity home = AppScreens.start();
        assertTrue(waitFor(AudioPlayerDAO.getInstance()::isPlayingAudio, 60));
        assertTrue(waitFor(() -> logged("evento: ", "event20") >= 2, 10));
        assertEquals(1, logged("evento: ", "event16"));
        assertTrue(waitFor(() -> logged("Response: ", "200") >= 3, 30));
        // Stream events go out every 15 minutes once this is on.
        Field tracking = AppTentiveStreamDAO.class.getDeclaredField("tracking");
        tracking.setAccessible(true);
        assertTrue((Boolean) tracking.get(AppTentiveStreamDAO.getInstance(home)));

        home.findViewById(R.id.rightMenuButton).performClick();
        assertTrue(ShadowLog.getLogsForTag("ADMS_Measurement").stream().anyMatch(log -> log.msg.startsWith("track ")
                && log.msg.contains("state=aplicacion_android:wradiopanama:reproductor:radio:reproductor ") && log.msg.contains("events=event2")
                && log.msg.contains("32=wradiopanama")));

        home.getSlidingMenu().getSecondaryMenu().findViewById(R.id.playButton).performClick();
        assertTrue(waitFor(() -> logged("evento: ", "event17") == 1, 5));
    }

    private static long logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> message.equals(log.msg)).count();
    }

    private static List<String> adUnits(View view) {
        List<String> units = new ArrayList<String>();
        if (view instanceof PublisherAdView) {
            units.add(((PublisherAdView) view).getAdUnitId());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                units.addAll(adUnits(((ViewGroup) view).getChildAt(i)));
            }
        }
        return units;
    }

    private static boolean text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (text(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int adRows(ListView chart) {
        int ads = 0;
        for (int i = 0; i < chart.getCount(); i++) {
            ads += ((RankingItem) chart.getAdapter().getItem(i)).getAdView() != null ? 1 : 0;
        }
        return ads;
    }

    /** Serves the news natives at 2 and 12 instead of 4 and 12; returns the plist as it was. */
    private static byte[] serveNewsNativesAt2(Path plist) throws Exception {
        byte[] served = Files.readAllBytes(plist);
        Files.write(plist, new String(served, StandardCharsets.UTF_8)
                .replace("<integer>4</integer><integer>12</integer>", "<integer>2</integer><integer>12</integer>").getBytes(StandardCharsets.UTF_8));
        return served;
    }

    private static NativeContentAd contentAd(NativeAd.Image logo) {
        return new NativeContentAd() {
            public CharSequence getHeadline() { return "Headline"; }
            public List<NativeAd.Image> getImages() { return null; }
            public CharSequence getBody() { return "Body"; }
            public NativeAd.Image getLogo() { return logo; }
            public CharSequence getCallToAction() { return "Go"; }
            public CharSequence getAdvertiser() { return "Advertiser"; }
        };
    }

    /** The native ad page among the news pager's pages. */
    private static NewsDetailNativeAdFragment nativePage(HomePageActivity home) {
        NewsDetailFragment pager = AppScreens.shown(home, NewsDetailFragment.class);
        if (pager != null) {
            for (Fragment page : pager.getChildFragmentManager().getFragments()) {
                if (page instanceof NewsDetailNativeAdFragment) {
                    return (NewsDetailNativeAdFragment) page;
                }
            }
        }
        return null;
    }

    private static PublisherAdView bottomBanner(ViewGroup bottom) {
        for (int i = 0; i < bottom.getChildCount(); i++) {
            View child = bottom.getChildAt(i);
            if (child instanceof PublisherAdView) {
                return (PublisherAdView) child;
            }
        }
        return null;
    }

    private static ArrayList<Integer> rows(NewsSectionFragment news, ObjectType type) {
        ArrayList<Integer> found = new ArrayList<Integer>();
        if (news.newsAdapter != null) {
            for (int i = 0; i < news.newsAdapter.getCount(); i++) {
                if (news.newsAdapter.getItem(i).getObjectType() == type) {
                    found.add(i);
                }
            }
        }
        return found;
    }
}
