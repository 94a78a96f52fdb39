/*
 * Shows a radio station's current song and its current and next programmes, plays the station's
 * audio stream on request, and shows a banner ad. onCreate starts two AsyncTasks. One fetches a
 * JSON document and fills the artist and title views, then wires a video-search button and a share
 * button that read those views back when tapped. The other parses an XML feed through
 * NowOnAirHandler, decodes the first programme's image off the main thread, and fills two
 * programme names and time ranges. The menu's refresh reruns only the song task, and play toggles
 * the one MediaPlayer the activity owns, tracked by isPlaying and released in onDestroy.
 */
package lanrinix.nowplaying.havekes.eu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class mainActivity extends SherlockActivity {
	 private static final String MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" ;

	/**
	 * Log tag shared by every log call in the activity and its tasks.
	 */
	private static final String TAG = "3fmNowPlaying";
	/**
	 * One player per activity instance, reused across play and pause taps through reset() rather
	 * than recreated.
	 */
	private MediaPlayer player = new MediaPlayer();
	/**
	 * Becomes true only inside the onPrepared callback, not at the play tap, so a second tap
	 * before the stream is ready takes the start branch again and resets and prepares anew.
	 */
	private boolean isPlaying = false;
	
	 /**
	  * Both downloads are started before the ad is set up; they run in the background, so the
	  * screen does not wait on either one, and each shows its own progress dialog.
	  */
	 public void onCreate(Bundle savedInstanceState) 
	    {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.main);

	      // The title is hidden so the action bar carries only the menu items.
	      ActionBar ab = getSupportActionBar();
	      ab.setDisplayShowTitleEnabled(false);
	      new DownloadNowPlayingTask().execute();
	      new DownloadNowOnAirTask().execute();
	      
	      
          // The banner is built in code and appended to the addMod container from the layout, then
          // loaded asynchronously.
          AdView adviews = new AdView(this);
          adviews.setAdUnitId(MY_AD_UNIT_ID);
          adviews.setAdSize(AdSize.BANNER);

          /// now create the ads and add the ad to main.xml linearlayout
          LinearLayout  addLayout = (LinearLayout) findViewById(R.id. addMod );
         addLayout.addView(adviews);

          //now load the ad in the background
         AdRequest adRequest = new AdRequest.Builder().build();
  	  
        // Start loading the ad .
        adviews .loadAd(adRequest );


	      }	
	 
	protected void onDestroy() {
		super.onDestroy();
		// A new instance (after rotation or the home item) makes its own player: this one lets
		// go of its stream.
		player.release();
	}

	/**
	 * Returning true makes the inflated items, including refresh and play, appear in the action
	 * bar.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		    
		    	/*-------- refresh ma,. ---*/
		    case R.id.refresh:
		        // Only the song is refetched; the programme names and image stay as loaded when
		        // the activity was created.
		        new DownloadNowPlayingTask().execute();
		        return true;
		        
		        /*-------- Lister modus ---*/
		    case R.id.play: 
		    	
		    	// The flag, not the player's own state, decides between stopping and starting.
		    	if (isPlaying == true) {
		    		
		    		try {
		    		   player.stop();
		    		   // reset() puts the player back in its idle state, ready for the next play
		    		   // tap.
		    		   player.reset();
		    		   isPlaying = false;
		    		   // The icon returns to play only after stop() and reset() succeed; if either
		    		   // throws, isPlaying stays true and the icon keeps showing pause.
		    		   item.setIcon(R.drawable.ic_action_play);

		    		}
		    		 catch(Exception e)
		    	      {
		    	        Log.e(TAG, "Oeps...", e);
		    	      }
		    		
		    	} else {
		    		
		    		try {
		     	      // After a failed preparation the player is in its error state; reset() makes it
		     	      // idle again, so setDataSource() works on every tap.
		     	      player.reset();
		     	      // The stream type must be set before preparation for it to take effect.
		     	      player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		     	      player.setDataSource("http://icecast.omroep.nl/3fm-sb-mp3");
		     	      // prepareAsync() returns at once, so a slow stream does not block the screen;
		     	      // start() follows when the stream is ready.
		     	      player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		     	        // The icon and flag change only once playback actually begins, so a stream
		     	        // that never prepares leaves the play icon in place.
		     	        public void onPrepared(MediaPlayer mp) {
		     	      player.start();
		     	      item.setIcon(R.drawable.ic_action_pause);
		     	      isPlaying = true;
		     	        }
		     	      });
		     	      // Any exception from setDataSource() or prepareAsync() is logged, and the
		     	      // icon and flag stay as they were.
		     	      player.prepareAsync();

		     	    }
		     	    catch(Exception e)
		     	    {
		     	      Log.e(TAG, "Oeps...", e);
		     	    }
		     		
		    	}
		    	
		    	
		    	return true;
		    	
		    	
		        // With CLEAR_TOP and no SINGLE_TOP, the running instance is finished and a fresh
		        // one is created, which reruns onCreate and both downloads.
		        case android.R.id.home:
		        		Intent intent = new Intent(this, mainActivity.class);
		        		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		startActivity(intent);
		        		return true;
		        default:
		            return super.onOptionsItemSelected(item);
	    }
	    		
	}
	/**
	 * Fetches the now-playing JSON and yields its songfile object, or null on any failure;
	 * onPostExecute then fills the views or shows an alert.
	 */
	private class DownloadNowPlayingTask extends AsyncTask<Void, Void, JSONObject> 
	{
      /**
       * Bound to the activity that started the task; each execution gets its own dialog.
       */
      private final ProgressDialog dialog = new ProgressDialog(mainActivity.this);

      // Can use UI thread here
      protected void onPreExecute() 
      {
        this.dialog.setMessage("Ophalen huidige nummer");
        this.dialog.show();
      }
      
      /**
       * If the request fails, builder stays empty, parsing it below throws, and the outer catch
       * logs and returns null.
       */
      protected JSONObject doInBackground(final Void ... args) 
      {
        try 
        {
        	 HttpClient client = new DefaultHttpClient();  
      	     StringBuilder builder = new StringBuilder();
      	     
      	     // Expected shape: {"results":[{"songfile":{"artist":"...","title":"..."}}]}; only the
      	     // first result is used.
      	     HttpGet get = new HttpGet("http://radiobox2.omroep.nl/data/radiobox2/nowonair/3.json");
        	 
            try 
            {
              HttpResponse response = client.execute(get);
              HttpEntity entity = response.getEntity();
              InputStream content = entity.getContent();
              InputStreamReader input = new InputStreamReader(content);
              BufferedReader reader = new BufferedReader(input);

              String line;
              // Lines are joined without separators, which is harmless for JSON because newlines
              // there are only whitespace.
              while ((line = reader.readLine()) != null) 
              {
                builder.append(line);
              }
              
            } 
            catch(Exception e)
         	{
         	      Log.e(TAG, "Oeps...", e);
         	      AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(mainActivity.this);
                  dlgAlert.setTitle("oeps");
                  dlgAlert.setMessage("Er ging iets mis met het ophalen of verwerken van de informatie...");
                  dlgAlert.setNeutralButton("OK", null);
                  dlgAlert.show();
         	 }
            // Closes the connection, and with it the response stream.
            client.getConnectionManager().shutdown();
           
        
            final JSONObject json = new JSONObject(builder.toString());
            // An empty results array or a missing key throws a JSONException here, which leads to
            // the null return.
            final JSONObject map = (JSONObject)json.getJSONArray("results").get(0);
            final JSONObject file = map.getJSONObject("songfile");
            
            return file;
        } 
        catch(Exception e)
     	{
     	      Log.e(TAG, "3fm", e);
     	}
        return null;
      }
      
      // Can use UI thread here -- beetje kopieren voor verwerking
      protected void onPostExecute(final JSONObject lanrinixDataSet) 
      {
        // A dismissal error is only logged, so the view updates below still run.
        try
        {
          if (this.dialog.isShowing()) 
          {
            this.dialog.dismiss();
          }
        }
        catch(Exception e)
      	{
      	      Log.e(TAG, "Progressbar was al weg", e);
      	}
        
        try
        {
        	TextView tvArtist = (TextView)findViewById(R.id.artist);
        	TextView tvTitle = (TextView)findViewById(R.id.title);
            // A null data set raises a NullPointerException and a missing key a JSONException;
            // both reach the catch below, which shows the alert.
            final String artist = lanrinixDataSet.getString("artist");
            final String title = lanrinixDataSet.getString("title");
            
            tvArtist.setText(artist);
            tvTitle.setText(title);
            
        } 
        catch(Exception e)
     	{
     	    Log.e(TAG, "Oeps...", e);
     	    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(mainActivity.this);
            dlgAlert.setTitle("oeps");
            dlgAlert.setMessage("Er ging iets mis met het ophalen of verwerken van de informatie...");
            dlgAlert.setNeutralButton("OK", null);
            dlgAlert.show();
     	 }
        
        
        //intents zetten op buttons voor deze track
        try
        {
        	// Listeners are replaced on every completion; they read the text views at tap time, so
        	// they use whatever artist and title are shown then.
        	ImageView youtubeButton=(ImageView)findViewById(R.id.youtubeImage);
        			youtubeButton.setOnClickListener(new OnClickListener() {
        			public void onClick(View v) {
        				TextView tvArtist = (TextView)findViewById(R.id.artist);
        	        	TextView tvTitle = (TextView)findViewById(R.id.title);
        	            final String artist = (String) tvArtist.getText();
        	            final String title = (String) tvTitle.getText();
        				
        			    // Uri.encode escapes the combined query; for artist "A" and title "B c"
        			    // the query becomes "A%20B%20c".
        			    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/results?search_query=" + Uri.encode(artist + " " + title)));
        			    startActivity(myIntent);
        			}
        			});
        		
        		
        		
        		ImageView shareButton=(ImageView)findViewById(R.id.shareImage);
        		shareButton.setOnClickListener(new OnClickListener() {
        			public void onClick(View v) {
        				TextView tvArtist = (TextView)findViewById(R.id.artist);
        	        	TextView tvTitle = (TextView)findViewById(R.id.title);
        	            final String artist = (String) tvArtist.getText();
        	            final String title = (String) tvTitle.getText();
        			    // Subject and body carry the same sentence, and the chooser lets the user
        			    // pick the target app.
        			    Intent intent = new Intent(Intent.ACTION_SEND);
        			    intent.setType("text/plain");
        			    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Ik luister naar '" +  artist + " - " +  title + "' #3fm #nowplaying");
        			    intent.putExtra(android.content.Intent.EXTRA_TEXT, "Ik luister naar '" +  artist + " - " +  title + "' #3fm #nowplaying");
        			    startActivity(Intent.createChooser(intent, "Deel dit nummer"));
        			}
        			});
        } 
        catch(Exception e)
     	{
     	   	Log.e(TAG, "Kon intents niet zetten op buttons", e);
     	 }	
          
      }
    }	
	
    /**
     * Parses the programme feed into a NowOnAirDataSet and decodes the first programme's image,
     * then fills two programme rows; a null result means the feed itself failed.
     */
    private class DownloadNowOnAirTask extends AsyncTask<Void, Void, NowOnAirDataSet>
    {
        private final ProgressDialog dialog = new ProgressDialog(mainActivity.this);
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible to the main thread.
         */
        private Bitmap bmp;
        protected NowOnAirDataSet doInBackground(final Void ... args)
        {
          try
          {
        	 
        	 URL url = new URL("http://www.3fm.nl/data/cache/xml/nowonair.xml");
             SAXParserFactory spf = SAXParserFactory.newInstance();
             // NowOnAirHandler matches on localName, which only a namespace-aware parser fills.
             spf.setNamespaceAware(true);
             SAXParser sp = spf.newSAXParser();
             XMLReader xr = sp.getXMLReader();
             NowOnAirHandler myHandler = new NowOnAirHandler();
             xr.setContentHandler(myHandler);
             // The handler collects the parsed values, which getParsedData() returns afterwards.
             xr.parse(new InputSource(url.openStream()));
             // The first programme's image is network I/O too, which the main thread may not do.
             try {
               // getContent() on an HTTP URL yields the response stream; decodeStream returns null
               // for data it cannot decode, leaving bmp null.
               bmp = BitmapFactory.decodeStream((InputStream) new URL(myHandler.getParsedData().getImageDj1()).getContent());
             } catch (MalformedURLException e) {
               e.printStackTrace();
             } catch (IOException e) {
               e.printStackTrace();
             }
             
             // A failed image load is caught above, so the programme data is still returned
             // without a picture.
             return myHandler.getParsedData();
          }
          catch(Exception e)
          {
                Log.e(TAG, "3fm", e);
          }
          // A null return makes onPostExecute fail on its first getter, so it shows the alert
          // instead.
          return null;
        }
        
        
          // Can use UI thread here
        protected void onPreExecute() 
        {
            // Shown before doInBackground starts and dismissed at the top of onPostExecute.
            this.dialog.setMessage("Ophalen Programma's");
        	this.dialog.show();
         }
        
        // Can use UI thread here -- beetje kopieren voor verwerking
        protected void onPostExecute(final NowOnAirDataSet nowOnAirDataSet)
        {
            try
            {
              if (this.dialog.isShowing()) 
              {
                this.dialog.dismiss();
              }
            }
            catch(Exception e)
        	{
        	      Log.e(TAG, "Progressbar was al weg", e);
        	}
        	
        	try
            {
        		TextView tvTijd1 = (TextView)findViewById(R.id.programmatijd1);
            	TextView tvNaam1 = (TextView)findViewById(R.id.programmanaam1);
            	TextView tvTijd2 = (TextView)findViewById(R.id.programmatijd2);
            	TextView tvNaam2 = (TextView)findViewById(R.id.programmanaam2);
            	
            	final String startTime1 = nowOnAirDataSet.getStartTime1();
            	final String endTime1 = nowOnAirDataSet.getEndTime1();
            	final String startTime2 = nowOnAirDataSet.getStartTime2();
            	final String endTime2 = nowOnAirDataSet.getEndTime2();
            	final String naam1 = nowOnAirDataSet.getName1();
            	final String naam2 = nowOnAirDataSet.getName2();
            	// Captured as final so the image's click listener can open the first programme's
            	// link.
            	final String programmaLink= nowOnAirDataSet.getLinkProgram1();
            	
            	// An image that did not load in the background leaves the view and its tap unset; the
            	// names and times below are still set.
            	if (bmp != null) {
            	  ImageView programmaView = (ImageView) findViewById(R.id.programmaimage);
                  programmaView.setImageBitmap(bmp);
                  programmaView.setOnClickListener(new OnClickListener() {
        			public void onClick(View v) {
        				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(programmaLink));
        				startActivity(myIntent);
        			}
                  });
                  
            	}
            	
            	tvNaam1.setText(naam1);
            	tvNaam2.setText(naam2);
            	// Each row shows its range as start and end joined by a dash, e.g. "14:00" and
            	// "16:00" give "14:00 - 16:00".
            	tvTijd1.setText(startTime1+" - "+endTime1);
            	tvTijd2.setText(startTime2+" - "+endTime2);
            	
            	
        	} 
            catch(Exception e)
         	{
         	    // A failure here may leave some views already set and others showing their
         	    // previous text.
         	    Log.e(TAG, "Oeps...", e);
         	    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(mainActivity.this);
                dlgAlert.setTitle("oeps");
                dlgAlert.setMessage("Er ging iets mis met het ophalen of verwerken van de informatie...");
                dlgAlert.setNeutralButton("OK", null);
                dlgAlert.show();
         	 }
  
          
          
      }
    }
}
