/*
 * Runs the app on the JVM and prints what its screens show, for a person to read rather than to
 * assert. A local HTTP server serves the feed folder, and background downloads wait in a paused
 * executor so the test decides when they run. The activity is built and its downloads drained, and
 * its labels are printed. Then one widget is placed and the service that placing it started is
 * run. The widget's artist label is polled until the fetch lands, and then the widget's labels are
 * printed too.
 */
package lanrinix.nowplaying.havekes.eu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app with Robolectric as its host: serves the feed folder (-Dfeed, the sample by
 * default), launches mainActivity as the launcher does, places one widget, and prints what both
 * show. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The folder comes from the feed system property, or stubs/feed when it is unset; the
        // server binds a fixed port, so the finally block must stop it before another run can
        // start.
        HttpServer server = FeedServer.start(Paths.get(System.getProperty("feed", "stubs/feed")));
        try {
            PausedExecutorService downloads = new PausedExecutorService();
            // From here on, AsyncTask background work waits in this executor until runAll, so
            // nothing is fetched before the screen exists.
            ShadowPausedAsyncTask.overrideExecutor(downloads);
            Activity screen = Robolectric.buildActivity(mainActivity.class).setup().get();
            // Background parts run first, then idling the main looper delivers their posted
            // results to the views; in the other order the idle would find nothing to deliver and
            // the labels would print unfilled.
            downloads.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Main screen");
            print(screen.getWindow().getDecorView(), R.id.artist, R.id.title, R.id.programmanaam1,
                    R.id.programmatijd1, R.id.programmanaam2, R.id.programmatijd2);

            Application app = RuntimeEnvironment.getApplication();
            ShadowWidgetHost host = Shadow.extract(AppWidgetManager.getInstance(app));
            // Placing the widget runs the provider's update, which starts the update service; that
            // start intent is taken back off the queue on the next line to build the service.
            int widget = host.createWidget(LanrinixWidget.class, R.layout.widget_layout);
            ServiceController<UpdateWidgetService> service = Robolectric.buildService(
                    UpdateWidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            // The service fetches on its Timer's thread.
            TextView artist = (TextView) host.getViewFor(widget).findViewById(R.id.artist);
            // Polls every 10 ms while the artist still shows the placeholder, at most 500 times,
            // so about five seconds; on timeout the placeholder is printed as it is.
            for (int wait = 0; wait < 500 && "...".contentEquals(artist.getText()); wait++) {
                Thread.sleep(10);
            }
            System.out.println("Widget");
            print(host.getViewFor(widget), R.id.artist, R.id.title);
            service.destroy();
        } finally {
            server.stop(0);
        }
    }

    private static void print(View root, int... ids) {
        for (int id : ids) {
            // Prints each label under its resource entry name, such as artist; every id must name
            // a TextView under root, or the cast or the lookup returning null throws.
            System.out.println("  " + root.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) root.findViewById(id)).getText());
        }
    }
}
