/*
 * Tests the home-screen widget through ShadowWidgetHost, which hands each provider-wide update to
 * every placed widget of that provider. Before each test, a copy of the sample feed is served
 * locally and two widgets are placed. Placing them starts the update service, and the tests either
 * drain that start intent or use it to build the service. Tests then read the widgets' hosted
 * views and wait for the service's Timer thread to redraw them. They also rewrite the feed's track
 * file to force new text and send the provider the broadcasts a launcher would.
 */
package lanrinix.nowplaying.havekes.eu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class LanrinixWidgetTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Path feed;
    private HttpServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowWidgetHost host = Shadow.extract(manager);
    private int[] ids;

    @Before
    public void placeWidgets() throws IOException {
        // A private copy, so tests that rewrite the track leave the sample intact; the server
        // binds a fixed port and is stopped after each test so the next one can bind it.
        feed = MainActivityTest.copySampleFeed(folder.getRoot().toPath());
        server = FeedServer.start(feed);
        // Creates two widgets of this provider, which runs its update and starts the service.
        ids = host.createWidgets(LanrinixWidget.class, R.layout.widget_layout, 2);
    }

    @After
    public void stopFeed() {
        server.stop(0);
    }

    private String text(int id, int viewId) {
        return ((TextView) host.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    /** The widget's tap, as the launcher runs it: the activity that it starts. */
    private String tapOpens(int id) {
        // Empties the queue first, so the activity read below is the one this click started.
        shadowOf(app).clearNextStartedActivities();
        host.getViewFor(id).findViewById(R.id.full_widget).performClick();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private ServiceController<UpdateWidgetService> createService() {
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateWidgetService.class.getName(), start.getComponent().getClassName());
        // Each update now builds fresh views from the RemoteViews instead of reapplying them onto
        // the old views, so a view read after an update holds only what that update set, click
        // handlers included.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        return Robolectric.buildService(UpdateWidgetService.class, start).create();
    }

    /** The widget's text once it is expected, or after five seconds. */
    private String awaitText(int id, int viewId, String expected) throws InterruptedException {
        // Checks every 10 ms, up to 500 times; the current text is returned even when it never
        // matched, so the caller's assertion shows what was there.
        for (int wait = 0; wait < 500 && !text(id, viewId).equals(expected); wait++) {
            Thread.sleep(10);
        }
        return text(id, viewId);
    }

    @Test
    public void updateBroadcastStartsServiceWithAllWidgetIdsAndTapOpensMainScreen() {
        // The empty loop consumes every queued start, so the start read after the broadcast is the
        // one that broadcast caused.
        while (shadowOf(app).getNextStartedService() != null) {
            // the services that placing the widgets started
        }
        tellWidget(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {ids[0]}));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateWidgetService.class.getName(), start.getComponent().getClassName());
        // The broadcast named only the first widget, yet the service receives the ids of both.
        assertArrayEquals(ids, start.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        assertEquals(mainActivity.class.getName(), tapOpens(ids[1]));
    }

    @Test
    public void updateWidgetContentShowsTheTrack() {
        // Called on the test thread; both widgets show the track because the shadow hands the
        // provider-wide update to each of them.
        LanrinixWidget.updateWidgetContent(app, manager);
        assertEquals("The Sample Band", text(ids[0], R.id.artist));
        assertEquals("Test Song", text(ids[1], R.id.title));
    }

    @Test
    public void startedServiceFetchesOffTheMainThreadAndShowsTrackOrSilenceForShortValues()
            throws Exception {
        ServiceController<UpdateWidgetService> service = createService();
        // The timer's first run adds two spaces to each value; its next run is a minute away.
        awaitText(ids[0], R.id.artist, "The Sample Band  ");
        // A start command fetches at once, and its values come without the trailing spaces.
        service.startCommand(0, 1);
        assertEquals("The Sample Band", awaitText(ids[0], R.id.artist, "The Sample Band"));
        assertEquals("Test Song", text(ids[0], R.id.title));
        // On a device the main thread may not use the network.
        assertNotSame(Thread.currentThread(), host.lastUpdateThread);

        // An artist of two letters counts as too short, so both labels show silence even though
        // the title is long enough.
        MainActivityTest.writeTrack(feed, "ab", "Long Enough");
        service.startCommand(0, 2);
        assertEquals("-", awaitText(ids[0], R.id.artist, "-"));
        assertEquals("Stilte", text(ids[0], R.id.title));
        service.destroy();
    }

    @Test
    public void timerRefreshShowsChangedTrackAndTapStillOpensMainScreen() throws Exception {
        ServiceController<UpdateWidgetService> service = createService().startCommand(0, 1);
        MainActivityTest.writeTrack(feed, "Timer Artist", "Timer Title");
        // The task updates the widgets one by one: the last one shows when it is done.
        awaitText(ids[1], R.id.artist, "Timer Artist  ");
        // Destroyed before reading, so that no further timer run changes the labels during the
        // assertions.
        service.destroy();
        // The timer's task adds two spaces to each value.
        assertEquals("Timer Artist  ", text(ids[0], R.id.artist));
        assertEquals("Timer Title  ", text(ids[1], R.id.title));
        // The views were rebuilt by the timer's update, and the rebuilt widget still carries the
        // click that opens the main screen.
        assertEquals(mainActivity.class.getName(), tapOpens(ids[0]));
    }

    @Test
    public void removingOrDisablingTheWidgetStopsTheService() {
        tellWidget(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        // Removing one widget already stops the service, and disabling the provider stops it
        // again; each stop is taken off the queue once.
        assertEquals(UpdateWidgetService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        tellWidget(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(UpdateWidgetService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** A broadcast from the widget host to the provider. */
    private void tellWidget(Intent intent) {
        // The explicit component makes the broadcast reach the provider; idling the main looper
        // runs its onReceive before the caller checks.
        app.sendBroadcast(intent.setComponent(new ComponentName(app, LanrinixWidget.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
