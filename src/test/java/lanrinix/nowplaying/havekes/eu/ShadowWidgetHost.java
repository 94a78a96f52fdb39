package lanrinix.nowplaying.havekes.eu;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part that Robolectric leaves out: updateAppWidget(ComponentName, RemoteViews) is
 * handed on to every widget of that provider, as a launcher does.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

    /** The thread of the latest update, which on a device is the thread that fetched its data. */
    volatile Thread lastUpdateThread;

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        lastUpdateThread = Thread.currentThread();
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
