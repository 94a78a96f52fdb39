/*
 * Tests the main screen against a locally served copy of the sample feed. Each test gets its own
 * copy in a temporary folder, so it may rewrite the track file. AsyncTask work is held in a paused
 * executor: open() builds the activity, then runs the queued downloads and idles the main looper
 * so their results reach the views. Menu items are tapped through the window callbacks the action
 * bar uses, started activities are read from the shadow, and the media player is driven through
 * Robolectric's ShadowMediaPlayer. copySampleFeed and writeTrack are shared with the widget tests.
 */
package lanrinix.nowplaying.havekes.eu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Path, under the feed folder, of the JSON file from which the current artist and title are
     * read.
     */
    static final String TRACK = "data/radiobox2/nowonair/3.json";

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Path feed;
    private HttpServer server;
    private final PausedExecutorService executor = new PausedExecutorService();

    /** A copy of the sample feed, served by the stand-in, that a test may change. */
    static Path copySampleFeed(Path to) throws IOException {
        // A relative path, resolved against the working directory, so the tests must run from the
        // project root.
        Path from = Paths.get("stubs/feed");
        try (var files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(file)) {
                    // The relative path is resolved as a string under the target folder,
                    // rebuilding the same tree; Files.copy fails if a target already exists, so
                    // the target folder should hold none of these files.
                    Path target = to.resolve(from.relativize(file).toString());
                    Files.createDirectories(target.getParent());
                    Files.copy(file, target);
                }
            }
        }
        return to;
    }

    static void writeTrack(Path feed, String artist, String title) throws IOException {
        // The values are pasted into the JSON unescaped, so they must not contain quotes or
        // backslashes; the shape is results, then songfile with artist and title.
        Files.writeString(feed.resolve(TRACK), "{\"results\":[{\"songfile\":{\"artist\":\""
                + artist + "\",\"title\":\"" + title + "\"}}]}");
    }

    @Before
    public void startFeed() throws IOException {
        feed = copySampleFeed(folder.getRoot().toPath());
        server = FeedServer.start(feed);
        // From here on, every AsyncTask's background work waits in executor until runAll.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void stopFeed() {
        server.stop(0);
        executor.shutdown();
    }

    private mainActivity open() {
        mainActivity activity = Robolectric.buildActivity(mainActivity.class).setup().get();
        finishDownloads();
        return activity;
    }

    private void finishDownloads() {
        // Background parts run first, then the main looper for their posted results; in reverse
        // order the idle would find nothing to deliver yet.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(mainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The options menu as the window builds it for the action bar. */
    private static RoboMenu optionsMenu(mainActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        // onCreatePanelMenu returns false when no menu should be shown, which would fail the test
        // here.
        assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        return menu;
    }

    private static void tap(mainActivity activity, MenuItem item) {
        // Goes through the window's callback, as a tap on the action bar does, rather than calling
        // the item handler directly.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    @Test
    public void mainScreenOpensWithActionBarMenuAndAdBanner() {
        mainActivity activity = open();
        // Only the title bit is checked: it must be cleared, so the action bar shows no title.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        RoboMenu menu = optionsMenu(activity);
        assertNotNull(menu.findItem(R.id.refresh));
        assertNotNull(menu.findItem(R.id.play));
        LinearLayout addMod = (LinearLayout) activity.findViewById(R.id.addMod);
        // The banner must be the first child of the addMod layout.
        assertTrue(addMod.getChildAt(0) instanceof AdView);
    }

    @Test
    public void currentTrackIsShown() {
        mainActivity activity = open();
        assertEquals("The Sample Band", text(activity, R.id.artist));
        assertEquals("Test Song", text(activity, R.id.title));
    }

    @Test
    public void programmesAreShownAndImageTapOpensProgrammeLink() {
        mainActivity activity = Robolectric.buildActivity(mainActivity.class).setup().get();
        // The background parts run while the server is still up.
        executor.runAll();
        // On a device the main thread may not use the network: all is fetched in the background.
        server.stop(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The sample feed has three programmes; the first two are shown.
        assertEquals("Ochtendprogramma", text(activity, R.id.programmanaam1));
        assertEquals("10:00 - 12:00", text(activity, R.id.programmatijd1));
        assertEquals("Muziek & Meer", text(activity, R.id.programmanaam2));
        assertEquals("12:00 - 14:00", text(activity, R.id.programmatijd2));
        // The programme image was downloaded in the background and set on the main thread.
        assertNotNull(((ImageView) activity.findViewById(R.id.programmaimage)).getDrawable());
        assertTrue(activity.findViewById(R.id.programmaimage).performClick());
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.3fm.nl/programmas/ochtend", link.getDataString());
    }

    @Test
    public void refreshFetchesTheChangedTrack() throws IOException {
        mainActivity activity = open();
        writeTrack(feed, "Next Artist", "Next Title");
        // Tapping refresh queues a new download, and finishDownloads runs it.
        tap(activity, optionsMenu(activity).findItem(R.id.refresh));
        finishDownloads();
        assertEquals("Next Artist", text(activity, R.id.artist));
        assertEquals("Next Title", text(activity, R.id.title));
    }

    @Test
    public void playPreparesInTheBackgroundRetriesAfterAnErrorStopsAndIsReleasedWithTheScreen() {
        // The same stream address the activity sets on its player, so the media info registered
        // below applies to it.
        DataSource stream = DataSource.toDataSource("http://icecast.omroep.nl/3fm-sb-mp3");
        // The network is gone: the stream never gets ready.
        ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(1000, -1));
        ActivityController<mainActivity> screen = Robolectric.buildActivity(mainActivity.class).setup();
        finishDownloads();
        mainActivity activity = screen.get();
        // The activity keeps its MediaPlayer in the private field player, which is read by
        // reflection to reach its shadow.
        ShadowMediaPlayer player = Shadow.extract(ReflectionHelpers.<MediaPlayer>getField(activity, "player"));
        // As on a device, a call in the wrong state throws IllegalStateException.
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        MenuItem play = optionsMenu(activity).findItem(R.id.play);

        tap(activity, play);
        // Play starts an asynchronous prepare, so the player waits in PREPARING rather than
        // blocking.
        assertEquals(ShadowMediaPlayer.State.PREPARING, player.getState());
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // After the error the button shows play again; the icon is identified by the resource it
        // was created from.
        assertEquals(R.drawable.ic_action_play, shadowOf(play.getIcon()).getCreatedFromResId());

        // The network is back: the stream is ready after half a second.
        ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(1000, 500));
        // This second play succeeds only if the activity's calls after the error are valid in the
        // player's state, since invalid calls now throw.
        tap(activity, play);
        // Advancing the main looper by the 500 ms delay lets the prepare complete and the player
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(R.drawable.ic_action_pause, shadowOf(play.getIcon()).getCreatedFromResId());

        tap(activity, play);
        // Stopping leaves the player IDLE, so the next play can set it up again.
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
        assertEquals(R.drawable.ic_action_play, shadowOf(play.getIcon()).getCreatedFromResId());

        tap(activity, play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The player was started again before this; destroying the screen must leave it in END,
        // the state that releasing it leads to.
        screen.destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void homeStartsMainActivityWithClearTop() {
        mainActivity activity = open();
        // clickMenuItem sends the action bar's home item through the activity's menu handling.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(mainActivity.class.getName(), home.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked; other flags may be set as well.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void lookUpOpensSearchForArtistAndTitle() {
        mainActivity activity = open();
        assertTrue(activity.findViewById(R.id.youtubeImage).performClick());
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The query joins artist and title with a space, and each space is encoded as %20.
        assertEquals("http://www.youtube.com/results?search_query=The%20Sample%20Band%20Test%20Song",
                search.getDataString());
    }

    @Test
    public void shareOpensChooserWithTheTrack() {
        mainActivity activity = open();
        assertTrue(activity.findViewById(R.id.shareImage).performClick());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Deel dit nummer", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Ik luister naar 'The Sample Band - Test Song' #3fm #nowplaying",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void failedFetchShowsAlertAndKeepsLabels() throws IOException {
        mainActivity activity = open();

        // Valid JSON without results: the fetch fails even though the server answers.
        Files.writeString(feed.resolve(TRACK), "{}");
        tap(activity, optionsMenu(activity).findItem(R.id.refresh));
        AlertDialog withoutResults = assertOepsAlertAfterDownloads();
        // The earlier artist stays on screen when a fetch fails.
        assertEquals("The Sample Band", text(activity, R.id.artist));

        // Now the connection itself fails.
        server.stop(0);
        tap(activity, optionsMenu(activity).findItem(R.id.refresh));
        // The second failure must show a new dialog object rather than the first one again.
        assertTrue(withoutResults != assertOepsAlertAfterDownloads());
        assertEquals("Test Song", text(activity, R.id.title));
    }

    private AlertDialog assertOepsAlertAfterDownloads() {
        finishDownloads();
        // getLatestAlertDialog returns the last dialog created, so this check holds only if the
        // failed fetch showed one.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("oeps", shadowOf(alert).getTitle().toString());
        return alert;
    }
}
