/*
 * Keeps the widget's now-playing text current. onCreate starts a named Timer that runs updateTask
 * one second later and then a minute after each run ends; each start request through onStart puts
 * one more immediate fetch on the same Timer, and onDestroy cancels it. Each task downloads the
 * station's now-on-air JSON, takes the artist and title from results[0].songfile, builds fresh
 * views with a tap that opens mainActivity, and sends them to every LanrinixWidget instance. The
 * two kinds of task differ in how they treat short names.
 */
package lanrinix.nowplaying.havekes.eu;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateWidgetService extends Service {

  private static final String LOG = "update3fmwidgerservice";
  /**
   * Created in onCreate, which the system runs before the first onStart, and dropped in onDestroy.
   */
  private Timer timer;

	@Override
  public IBinder onBind(Intent intent) {
    // The service is only started, never bound.
    return null;
  }

  /**
   * A TimerTask can be scheduled only once, so this instance is handed to the timer only in
   * onCreate.
   */
  private TimerTask updateTask = new TimerTask() {
    
    @Override
    public void run() {
        
        // Fetch the song that is currently on air
      HttpClient httpclient = new DefaultHttpClient();
      StringBuilder stringBuilder = new StringBuilder();
      HttpGet httpget = new HttpGet("http://radiobox2.omroep.nl/data/radiobox2/nowonair/3.json");
      HttpResponse response = null;
      try {
        response = httpclient.execute(httpget);
        HttpEntity entity = response.getEntity();
        InputStream content = entity.getContent();
        InputStreamReader is = new InputStreamReader(content);
        BufferedReader reader = new BufferedReader(is);
        String line;
        // Dropping line breaks leaves the JSON readable, since a valid JSON string holds no raw
        // line break.
        while ((line = reader.readLine()) != null) {
      	  stringBuilder.append(line);
        }
      } catch (Exception e) {
        // If the request fails the text stays empty, the JSON parse throws, songfile stays null
        // and the NullPointerException at songfile.getString is caught below; the views then carry
        // only the tap, and the widget loses its song text.
        Log.e(LOG, "Oeps...", e);
      }
      // Closes the connection, and with it the response stream.
      httpclient.getConnectionManager().shutdown();
      JSONObject jsonResponse = null;
  	JSONArray jsonMainNode = null;
  	JSONObject songfile = null;
      try {  
  	    jsonResponse = new JSONObject(stringBuilder.toString());
  	    jsonMainNode = jsonResponse.getJSONArray("results");
  	    JSONObject jsonChildNode = (JSONObject) jsonMainNode.get(0);
  	    songfile = jsonChildNode.getJSONObject("songfile");
      } catch (JSONException e) {
  			e.printStackTrace();
  	}
      // Build the widget update
  	RemoteViews remoteView = new RemoteViews(getPackageName(), 
  	      R.layout.widget_layout);
  	// updateAppWidget replaces the views whole, so the tap must be set here too.
  	remoteView.setOnClickPendingIntent(R.id.full_widget, PendingIntent.getActivity(UpdateWidgetService.this,
  	    0, new Intent(UpdateWidgetService.this, mainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
  	String artist;
  	String title; 
  	try {
  	 // The two spaces make the length check below pass for any value of one character or more:
  	 // "AB" becomes "AB  ", four characters.
  	 artist = songfile.getString("artist")+"  ";
  	 title = songfile.getString("title")+"  ";
  	// With no else, an empty artist or title (two characters after padding) sends views with no
  	// text set.
  	if (artist.length() > 2 && title.length() > 2){
  		remoteView.setTextViewText(R.id.title, title);
  		remoteView.setTextViewText(R.id.artist, artist);
  		}

  	} catch (Exception e) {
  		Log.e(LOG, "Oeps...", e);
  	}
        
      ComponentName thisWidget = new ComponentName(getBaseContext(), LanrinixWidget.class);

      AppWidgetManager manager = AppWidgetManager.getInstance(getBaseContext());
      manager.updateAppWidget(thisWidget, remoteView);
    }
  };

	@Override
  public void onStart(Intent intent, int startId) {
    // Runs on each startService, as from LanrinixWidget.onUpdate; each call queues one more fetch.
    Log.i(LOG, "Onstart Called");
    // The fetch below is network I/O, which the main thread may not do: it runs on the Timer's
    // thread, before or after the minute's update and never at the same time.
    timer.schedule(new TimerTask() { public void run() {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

	  HttpClient httpclient = new DefaultHttpClient();
	  StringBuilder stringBuilder = new StringBuilder();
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
	    Log.e(LOG, "Oeps...", e);
	  }
	  // Closes the connection, and with it the response stream.
	  httpclient.getConnectionManager().shutdown();
	  JSONObject jsonResponse = null;
	  JSONArray jsonMainNode = null;
	  JSONObject songfile = null;
	  try {  
	    jsonResponse = new JSONObject(stringBuilder.toString());
	    jsonMainNode = jsonResponse.getJSONArray("results");
	    JSONObject jsonChildNode = (JSONObject) jsonMainNode.get(0);
	    songfile = jsonChildNode.getJSONObject("songfile");
	  } catch (JSONException e) {
		e.printStackTrace();
	  }
	  // Build the widget update
	  RemoteViews remoteView = new RemoteViews(getPackageName(), 
      R.layout.widget_layout);
	  Intent launchAppIntent = new Intent(UpdateWidgetService.this, mainActivity.class);
	  PendingIntent launchAppPendingIntent = PendingIntent.getActivity(
            UpdateWidgetService.this, 0, launchAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	  remoteView.setOnClickPendingIntent(R.id.full_widget, launchAppPendingIntent);
      String artist;
      String title; 
      try {
        artist = songfile.getString("artist");
        title = songfile.getString("title");
       Log.i(LOG, artist+title);
        // Unlike updateTask there is no padding here: "AB" has two characters, fails the check,
        // and the widget shows "Stilte" and "-" instead.
        if (artist.length() > 2 && title.length() > 2){
      	remoteView.setTextViewText(R.id.title, title);
      	remoteView.setTextViewText(R.id.artist, artist);
        }else{
          remoteView.setTextViewText(R.id.title, "Stilte");
      	  remoteView.setTextViewText(R.id.artist, "-");
        }
      } catch (Exception e) {
     	Log.e(LOG, "Oeps...", e);
	  }
      ComponentName lanrinixWidget = new ComponentName(UpdateWidgetService.this, LanrinixWidget.class);
      appWidgetManager.updateAppWidget(lanrinixWidget, remoteView);
    }}, 0);
      super.onStart(intent, startId);
    }

  @Override
  public void onCreate() {
      super.onCreate();

      timer = new Timer("3fmTimer");
      // This gives 1000 ms before the first run, then 60 000 ms between runs; schedule keeps a
      // fixed delay, so a slow fetch moves every later run back.
      int freq = 1; // Delay in seconds before the first update; then every minute
      timer.schedule(updateTask, freq * 1000, 60 * 1000);
  }

  @Override
  public void onDestroy() {
      super.onDestroy();
      // cancel drops the queued tasks and ends the timer thread once any task in progress has
      // finished; it does not interrupt that task.
      timer.cancel();
      timer = null;
  }
}
