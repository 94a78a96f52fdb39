/*
 * Puts the now-playing artist and title on the home-screen widget. onUpdate hands the fetching to
 * UpdateWidgetService, passing the ids of all this provider's widgets, and itself only makes a tap
 * anywhere on the widget open mainActivity. updateWidgetContent does one fetch itself: it
 * downloads the station's now-on-air JSON, takes results[0].songfile, and pushes the artist and
 * title to every instance. onDeleted and onDisabled stop the service.
 */
package lanrinix.nowplaying.havekes.eu;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanrinixWidget extends AppWidgetProvider {

  public static final String TAG = "3fmwidget";

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
      int[] appWidgetIds) {
	    ComponentName thisWidget = new ComponentName(context, LanrinixWidget.class);
	    // The ids come from the manager rather than from appWidgetIds, so the service gets every
	    // instance even when the system updates only some of them.
	    int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
	    Intent intent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
	    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
	    context.startService(intent);
	    
	    RemoteViews remoteView = new RemoteViews(context.getPackageName(), 
	      R.layout.widget_layout);

	    Intent launchAppIntent = new Intent(context, mainActivity.class);
	    PendingIntent launchAppPendingIntent = PendingIntent.getActivity(
	            context, 0, launchAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    remoteView.setOnClickPendingIntent(R.id.full_widget, launchAppPendingIntent);
	    
	    // Updating by component sends the same views to every instance; the texts stay as the
	    // layout sets them until the service writes the song.
	    appWidgetManager.updateAppWidget(thisWidget, remoteView);
  }

  public static void updateWidgetContent(Context context, AppWidgetManager appWidgetManager) {    
    HttpClient httpclient = new DefaultHttpClient();
    StringBuilder stringBuilder = new StringBuilder();
    // execute blocks the calling thread until the server answers, and the loop below reads the
    // whole body before going on.
    HttpGet httpget = new HttpGet("http://radiobox2.omroep.nl/data/radiobox2/nowonair/3.json");
    try {
      HttpResponse response = httpclient.execute(httpget); 
      HttpEntity entity = response.getEntity();
      InputStream content = entity.getContent();
      InputStreamReader is = new InputStreamReader(content);
      BufferedReader reader = new BufferedReader(is);
      String line;
      while ((line = reader.readLine()) != null) {
    	  stringBuilder.append(line);
      }
    } catch (Exception e) {
      // On a network failure the builder stays empty or partial; the JSON parse below then throws,
      // songfile stays null, and the NullPointerException from songfile.getString is caught
      // further down, so the widget gets only the tap target.
      Log.e(TAG, "Oeps...", e);
    }
    // Closes the connection, and with it the response stream.
    httpclient.getConnectionManager().shutdown();
    JSONObject jsonResponse = null;
	JSONArray jsonMainNode = null;
	JSONObject songfile = null;
    try {  
	    jsonResponse = new JSONObject(stringBuilder.toString());
	    jsonMainNode = jsonResponse.getJSONArray("results");
	    // Only the first entry of results is read; an empty array makes get(0) throw a
	    // JSONException, which is handled like a parse failure.
	    JSONObject jsonChildNode = (JSONObject) jsonMainNode.get(0);
	    songfile = jsonChildNode.getJSONObject("songfile");
    } catch (JSONException e) {
			e.printStackTrace();
	}
    // Build the widget update
	RemoteViews remoteView = new RemoteViews(context.getPackageName(), 
	      R.layout.widget_layout);
	String artist;
	String title; 
	try {
	 artist = songfile.getString("artist");
	 title = songfile.getString("title");
	// Both must have at least three characters; if either is shorter no text is set, so the
	// layout's own text shows.
	if (artist.length() > 2 && title.length() > 2){
		remoteView.setTextViewText(R.id.title, title);
		remoteView.setTextViewText(R.id.artist, artist);
		}
	} catch (Exception e) {
		Log.e(TAG, "Oeps...", e);
	}
	Intent launchAppIntent = new Intent(context, mainActivity.class);
	PendingIntent launchAppPendingIntent = PendingIntent.getActivity(
	        context, 0, launchAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	// updateAppWidget replaces the views whole, so the tap has to be set again here.
	remoteView.setOnClickPendingIntent(R.id.full_widget, launchAppPendingIntent);
		    
		ComponentName lanrinixWidget = new ComponentName(context, LanrinixWidget.class);
		appWidgetManager.updateAppWidget(lanrinixWidget, remoteView);
  }
  
  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
      // Stops the service as soon as any instance is removed; a later onUpdate starts it again.
      Intent intent = new Intent(context, UpdateWidgetService.class);
      context.stopService(intent);

      super.onDeleted(context, appWidgetIds);            
  }  

  @Override
  public void onDisabled(Context context) {
      Intent intent = new Intent(context, UpdateWidgetService.class);
      context.stopService(intent);

      super.onDisabled(context);
  }  
}
