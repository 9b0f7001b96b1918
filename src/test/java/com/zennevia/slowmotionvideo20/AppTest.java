/*
 * Drives the app's screens under Robolectric against stubbed libraries. Outcomes are checked
 * through what the stubs log (tags Tracker, StaticAds, InitLib, Fabric) and through the intents
 * each screen starts. Before each test, setUp installs the in-memory video provider and makes
 * AsyncTasks run inline. Videos are added before HomeActivity is opened, because the grid is
 * filled when the activity is set up. Tests that need the update check start a local HTTP server,
 * which stopServer shuts down afterwards. Within one test, repeated openHome calls share app state
 * such as the launch count that the rate-prompt tests count on.
 */
package com.zennevia.slowmotionvideo20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;
import com.zennevia.slowmotionvideo20.stubs.VideoLibraryProvider;
import com.zennevia.slowmotionvideo20.video_player.VLCVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Null until serveVersion runs, so stopServer skips tests that never started a server.
     */
    private HttpServer server;
    /**
     * Read on each request, not when the server starts, so a test can change it after serveVersion
     * and the next check sees the new value.
     */
    private String servedVersion;

    @Before
    public void setUp() {
        // The update check runs where it is started, so its result is posted before setup() ends.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers the stub under authority "media", the authority of
        // MediaStore.Video.Media.EXTERNAL_CONTENT_URI, so the app's queries and addVideo's inserts
        // reach one in-memory table that starts empty in each test.
        Robolectric.setupContentProvider(VideoLibraryProvider.class, "media");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serveVersion() throws Exception {
        // Binds port 80 on the loopback address; if the port is taken or needs privileges, create
        // throws and the test fails before the app is opened.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/slowmotionvideo20.txt", exchange -> {
            // For servedVersion "1.1" the body is "1.1\n2.0\n", 8 bytes, and that length is also
            // sent as the content length.
            byte[] body = (servedVersion + "\n2.0\n").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * Writes a row using MediaStore's column names; duration is in milliseconds, and datetaken
     * decides the gallery order, newest first.
     */
    private static void addVideo(String path, int duration, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("duration", duration);
        values.put("datetaken", dateTaken);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static HomeActivity openHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static GridView grid(HomeActivity home) {
        return (GridView) home.findViewById(R.id.grid_view1);
    }

    /**
     * A null convertView forces a fresh inflation. The result is the image tag (the video path)
     * and the shown duration, e.g. "/sdcard/new.mp4 1:05". It is package-private so StartApp can
     * print cells the same way.
     */
    static String cell(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return cell.findViewById(R.id.image).getTag() + " " + ((TextView) cell.findViewById(R.id.duration)).getText();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false. A missing view makes findViewById
     * return null, and this then throws.
     */
    static boolean shows(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Matches a substring against every message logged under the tag, so order and repeats do not
     * matter.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /**
     * Drains the queue of started activities until one matches. Intents read before the match, or
     * all of them when none matches, are consumed and unavailable to later calls. Intents without
     * an explicit component are skipped.
     */
    private static boolean started(Activity activity, Class<?> next) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(next.getName())) {
                return true;
            }
        }
        return false;
    }

    private static void assertStorePage(String packageName, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + packageName, intent.getDataString());
    }

    @Test
    public void launcherReportsConversionAndReachesHomeThroughSplashWhenStorageIsReadable() {
        // Granting first lets the launcher's permission check pass without a request, so it goes
        // on at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PermissionCheckActivity check = Robolectric.buildActivity(PermissionCheckActivity.class).setup().get();
        assertTrue(logged("InitLib", "conversion reported"));
        assertTrue(check.isFinishing());
        assertTrue(started(check, SplashActivity.class));
        // Robolectric does not launch a started activity by itself, so Splash is built here from
        // scratch and its own start is checked.
        assertTrue(started(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class));
    }

    @Test
    public void permissionRequestGoesOnOnlyWhenGranted() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // 0 is PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED; an empty array is
        // what Android delivers for an interrupted request. Every case must finish the activity,
        // but only {0} must start Splash.
        int[][] results = {{0}, {-1}, {}};
        for (int[] result : results) {
            PermissionCheckActivity check = Robolectric.buildActivity(PermissionCheckActivity.class).setup().get();
            // Without a grant, setup makes the activity request the permission and stay open while
            // it waits.
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(check).getLastRequestedPermission().requestedPermissions[0]);
            assertFalse(check.isFinishing());
            check.onRequestPermissionsResult(check.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, permissions, result);
            assertTrue(check.isFinishing());
            assertEquals(result.length == 1 && result[0] == 0, started(check, SplashActivity.class));
        }
    }

    @Test
    public void galleryListsVideosNewestFirstWithTheirDurations() {
        // The first open runs against an empty library, so an empty result must give zero cells.
        assertEquals(0, grid(openHome()).getAdapter().getCount());
        addVideo("/sdcard/old.mp4", 5000, 100);
        addVideo("/sdcard/new.mp4", 65000, 300);
        // Inserted out of date order (100, 300, 200), so only sorting by datetaken descending
        // yields new, middle, old.
        addVideo("/sdcard/middle.mp4", 600000, 200);
        GridView grid = grid(openHome());
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("/sdcard/new.mp4 1:05", cell(grid, 0));
        assertEquals("/sdcard/middle.mp4 10:00", cell(grid, 1));
        assertEquals("/sdcard/old.mp4 0:05", cell(grid, 2));
    }

    @Test
    public void tappedVideoShowsInterstitialThenPlaysAtHalfSpeed() {
        addVideo("/sdcard/one.mp4", 5000, 100);
        HomeActivity home = openHome();
        GridView grid = grid(home);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The stub treats an enabled, registered interstitial as shown and closed at once, so the
        // player is started in the same click. This line appears only if ads were enabled and the
        // placement "Interstitial" was registered.
        assertTrue(logged("StaticAds", "interstitial Interstitial shown"));
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(17, started.requestCode);
        assertEquals(VLCVideoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("/sdcard/one.mp4", started.intent.getStringExtra("videoPath"));

        // Built from the captured intent, so the player reads the same videoPath extra.
        Activity player = Robolectric.buildActivity(VLCVideoActivity.class, started.intent).setup().get();
        // The VideoView is the whole content view, so it is the only child of
        // android.R.id.content.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("/sdcard/one.mp4", shadowOf(video).getVideoPath());
        float[] speed = {1};
        // Robolectric never prepares media, so the test invokes the prepared listener itself with
        // a MediaPlayer that only records the speed. speed starts at 1, so a missing
        // setPlaybackParams call fails the assertion.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public void setPlaybackParams(PlaybackParams params) {
                speed[0] = params.getSpeed();
            }
        });
        assertEquals(0.5f, speed[0], 0);
    }

    @Test
    public void recordReloadsTheGridOnlyWhenARecordingComesBack() {
        HomeActivity home = openHome();
        shadowOf(home).clickMenuItem(R.id.record);
        IntentForResult record = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        assertEquals(0, record.requestCode);
        // The video is added before any result arrives, so the cancelled result shows the grid is
        // not reloaded even though the library changed.
        addVideo("/sdcard/recorded.mp4", 3000, 500);
        shadowOf(home).receiveResult(record.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, grid(home).getAdapter().getCount());
        shadowOf(home).receiveResult(record.intent, Activity.RESULT_OK, null);
        assertEquals("/sdcard/recorded.mp4 0:03", cell(grid(home), 0));
    }

    @Test
    public void shareOffersTheStoreLinkAsText() {
        HomeActivity home = openHome();
        shadowOf(home).clickMenuItem(R.id.share_app);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Sharing sends the free app's https store link as plain text, wrapped in a chooser.
        assertEquals("https://play.google.com/store/apps/details?id=com.zennevia.slowmotionvideo", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void removeAdsOpensTheProVersionsStorePage() {
        HomeActivity home = openHome();
        shadowOf(home).clickMenuItem(R.id.remove_ads);
        assertStorePage("com.zennevia.slowmotionvideopro", shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void ratePromptShowsEveryThirdLaunchUntilRatedAndHighRatingsOpenTheStorePage() {
        // Launches one to five: only the third shows the prompt.
        boolean[] expected = {false, false, true, false, false};
        for (boolean shows : expected) {
            assertEquals(shows, shows(openHome(), R.id.rate_us_in_gallery));
        }
        HomeActivity home = openHome();
        RatingBar bar = (RatingBar) home.findViewById(R.id.ratingBar);
        // fromUser true mimics a tap; 4 leads to the store, whereas 3 in the next test does not.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4, true);
        assertTrue(logged("Tracker", "label=4.0"));
        IntentForResult store = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1017, store.requestCode);
        assertStorePage("com.zennevia.slowmotionvideo", store.intent);
        // Cancelling the store still leaves the prompt to hide on its timer.
        shadowOf(home).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertPromptHidesAfterTwoAndAHalfSeconds(home);
        // The sixth launch above showed the prompt. Launch 9 would show it again under the
        // every-third rule, but it stays hidden because a rating was given.
        for (int launch = 7; launch <= 9; launch++) {
            assertFalse(shows(openHome(), R.id.rate_us_in_gallery));
        }
    }

    @Test
    public void lowRatingThanksAndHidesWithoutTheStorePage() {
        openHome();
        openHome();
        // Two earlier opens make this the third launch, the one that shows the prompt.
        HomeActivity home = openHome();
        RatingBar bar = (RatingBar) home.findViewById(R.id.ratingBar);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 3, true);
        // A rating of 3 replaces the question with thanks and starts no activity.
        assertEquals("Thank you!", ((TextView) home.findViewById(R.id.rating_question)).getText().toString());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertPromptHidesAfterTwoAndAHalfSeconds(home);
    }

    private static void assertPromptHidesAfterTwoAndAHalfSeconds(HomeActivity home) {
        // Idling 2499 ms and then 1 ms on the main looper's clock pins the hide to exactly 2500 ms
        // after the rating.
        ShadowLooper.idleMainLooper(2499, TimeUnit.MILLISECONDS);
        assertTrue(shows(home, R.id.rate_us_in_gallery));
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertFalse(shows(home, R.id.rate_us_in_gallery));
    }

    @Test
    public void updateButtonShowsForAnotherVersionAndOpensTheStorePage() throws Exception {
        servedVersion = "1.1";
        serveVersion();
        HomeActivity home = openHome();
        assertTrue(shows(home, R.id.update_now));
        home.findViewById(R.id.update_now).performClick();
        assertStorePage("com.zennevia.slowmotionvideo", shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void updateButtonStaysHiddenWithoutServerForTheSameVersionAndUnderTheRatePrompt() throws Exception {
        // No server is bound yet, so the failed check leaves the button hidden.
        assertFalse(shows(openHome(), R.id.update_now));
        servedVersion = "1.0";
        serveVersion();
        // A served "1.0" counts as the app's own version, so no button shows.
        assertFalse(shows(openHome(), R.id.update_now));
        servedVersion = "1.1";
        // The server is still up and now serves "1.1", but this is the third launch; the rate
        // prompt shows, and the update button must stay hidden under it.
        HomeActivity home = openHome();
        assertTrue(shows(home, R.id.rate_us_in_gallery));
        assertFalse(shows(home, R.id.update_now));
    }

    @Test
    public void homePlacesTheRegisteredBottomBanner() {
        openHome();
        // Passes only if ads were enabled and MainScreenBottomBanner registered before placement;
        // otherwise the stub logs "not registered".
        assertTrue(logged("StaticAds", "banner MainScreenBottomBanner at BOTTOM"));
    }

    @Test
    public void homeStartsCrashReportsAndTracksEachMenuItem() {
        HomeActivity home = openHome();
        assertTrue(logged("Fabric", "started Crashlytics"));
        // The toolbar serves as the action bar, so its menu is reached through appcompat's
        // action_bar id.
        Menu menu = ((Toolbar) home.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        String[] labels = {"Record Video", "Share App", "Remove Ads"};
        assertEquals(labels.length, menu.size());
        for (int i = 0; i < labels.length; i++) {
            // Each item is fired through the menu and must log a Tracker hit with screen name
            // "Home Activity" and the item's title as the label.
            menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            assertTrue(logged("Tracker", "Home Activity {category=UX, action=click, label=" + labels[i] + "}"));
        }
    }
}
