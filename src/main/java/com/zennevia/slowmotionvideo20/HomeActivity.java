/*
 * Shows the device's videos in a grid, newest first, and opens the tapped video in
 * VLCVideoActivity once an interstitial ad closes or fails. onCreate loads the grid from
 * MediaStore and uses a stored launch counter to decide whether to show a rating prompt. It then
 * starts a background check that reads the first line of a remote text file and shows an update
 * button only when that line differs from a bundled version string and the rating prompt is
 * hidden. Each options-menu choice is sent to Google Analytics before it runs. Any activity result
 * that comes back as RESULT_OK reloads the grid.
 */
package com.zennevia.slowmotionvideo20;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zennevia.slowmotionvideo20.utils.CustomGridAdapter;
import com.zennevia.slowmotionvideo20.utils.ExpandableHeightGridView;
import com.zennevia.slowmotionvideo20.video_player.VLCVideoActivity;
import com.staticads.lib.BannerPosition;
import com.staticads.lib.InterstitialCallback;
import com.staticads.lib.StaticAds;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class HomeActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    ExpandableHeightGridView firstGrid, secondGrid;
    Cursor videoCursor;
    String[] videoProjection;
    /**
     * These static fields are set in onCreate, and the rating and menu listeners read tracker, so
     * those listeners rely on onCreate having finished first.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    private CustomGridAdapter gridAdapter;
    String selectedVideoPath;
    LinearLayout rateUsLayout;
    RatingBar ratingBar;
    int launchCount;
    private SharedPreferences prefs;
    /**
     * ratingShown keeps the update button hidden for any launch where the rating prompt is
     * visible, so the two never appear together.
     */
    boolean haveRated= false, ratingShown = false;
    private boolean updateDismissed = false, loadingVideos = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        // Registers this activity with StaticAds, which is also told about onStart, onStop and
        // onDestroy below.
        StaticAds.onCreateActivity(this);
        StaticAds.placeBanner(this, "MainScreenBottomBanner", BannerPosition.BOTTOM);
        Fabric.with(this, new Crashlytics());

        firstGrid = (ExpandableHeightGridView) findViewById(R.id.grid_view1);
        secondGrid = (ExpandableHeightGridView) findViewById(R.id.grid_view2);
        rateUsLayout = (LinearLayout) findViewById(R.id.rate_us_in_gallery);


        loadVideoGrid();
        setupRatingPrompt();

        // setupRatingPrompt has already set ratingShown by this point, so onPostExecute always
        // sees its final value. fetchVersionInfo ignores the single empty string, which only fills
        // the varargs.
        new UpdateCheckTask().execute(new String[]{""});

        analytics = GoogleAnalytics.getInstance(this);
        // Google Analytics batches hits locally and sends them every 1800 seconds.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        tracker.setScreenName("Home Activity");

    }

    /**
     * Counts launches in this activity's private preferences and shows the rating prompt on every
     * third launch until the user rates. The stored count defaults to 1 and is written back
     * incremented before the check, so the check uses the value from before this launch. For
     * example, launch one reads 1, launch two reads 2, and launch three reads 3 and shows the
     * prompt; launches six and nine show it again.
     */
    private void setupRatingPrompt() {

        prefs = getPreferences(MODE_PRIVATE);
        haveRated = prefs.getBoolean("haveRated", false);
        launchCount = prefs.getInt("num_times_app_has_run", 1);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("num_times_app_has_run", launchCount + 1);
        // commit writes synchronously, so the incremented count is stored before the prompt is
        // wired up.
        editor.commit();

        if (!haveRated && (launchCount % 3 ==0)) {

            final TextView ratingQuestion = (TextView) findViewById(R.id.rating_question);
            rateUsLayout.setVisibility(View.VISIBLE);
            ratingShown = true;

            ratingBar = (RatingBar) findViewById(R.id.ratingBar);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                @Override
                public void onRatingChanged(RatingBar ratingBar, float userSetRating, boolean fromUser) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("haveRated", true);
                    editor.apply();

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ratingBar.getProgressDrawable().setTint(getResources().getColor(R.color.colorPrimary));
                    }

                    ratingQuestion.setText(getResources().getString(R.string.thank_you));

                    // A rating of 4 or more opens the store page with request code 1017.
                    // onActivityResult matches that code and hides the prompt. Lower ratings hide
                    // the prompt here after 2.5 seconds.
                    if(userSetRating >= 4) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getResources().getString(R.string.app_package)));
                        startActivityForResult(intent, 1017);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rateUsLayout.setVisibility(View.GONE);
                            }
                        }, 2500);
                    }

                    // The label is the float rating turned to text, for example "4.5".
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Home Page Action").setAction("Rating").setLabel(String.valueOf(userSetRating)).build());

                }
            });
        }
    }

    /**
     * Queries MediaStore for external videos and builds a new adapter. onActivityResult calls it
     * again after a RESULT_OK so that a newly recorded video appears. Calling loadInBackground
     * directly runs the query on the calling thread, which here is the UI thread.
     */
    private void loadVideoGrid() {

        ArrayList<String[]> videoData;

        videoProjection = new String[] {MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.DATE_TAKEN,
                MediaStore.Video.VideoColumns.DESCRIPTION
        };

        // Querying the MediaStore for all videos on external storage, newest first
        videoCursor = new CursorLoader(this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null, MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC").loadInBackground();
        // All rows are copied out before the cursor is closed, so the adapter never holds the
        // cursor.
        videoData = cursorToRows(videoCursor);
        if(videoCursor != null) videoCursor.close();

        // getDimension returns pixels as a float, and the cast drops the fractional part.
        int itemSize = (int) getResources().getDimension(R.dimen.item_height_small);
        gridAdapter = new CustomGridAdapter(this, itemSize, videoData);
        firstGrid.setAdapter(gridAdapter);
        firstGrid.setExpanded(true);
        firstGrid.setOnItemClickListener(this);

    }

    /**
     * Copies each cursor row into a four-string array ordered path, date taken, duration,
     * description. Date and duration swap places compared with the projection order, so readers of
     * these arrays must use this order. A null cursor gives an empty list.
     */
    private ArrayList<String[]> cursorToRows(Cursor videoCursor) {

        ArrayList<String[]> videoData = new ArrayList<>();

        if(videoCursor != null) {
            // Moving to -1 makes the first moveToNext land on row 0 wherever the cursor was left.
            videoCursor.moveToPosition(-1);

            while (videoCursor.moveToNext()) {
                String videoPath = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                String duration = String.valueOf(videoCursor.getInt(videoCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)));
                String timeRecorded = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN));
                String description = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DESCRIPTION));
                videoData.add(new String[]{videoPath, timeRecorded, duration, description });
            }
        }
        return videoData;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // The path is read from the tag on the cell's image view, not looked up by position.
        selectedVideoPath = (String) view.findViewById(R.id.image).getTag();
        // Both callbacks open the player with the same path, so playback goes ahead even when the
        // ad fails. Request code 17 comes back through onActivityResult.
        StaticAds.showInterstitial("Interstitial", new InterstitialCallback() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(HomeActivity.this, VLCVideoActivity.class);
                intent.putExtra("videoPath", selectedVideoPath);
                startActivityForResult(intent,17);
            }

            @Override
            public void onError() {
                Intent intent = new Intent(HomeActivity.this, VLCVideoActivity.class);
                intent.putExtra("videoPath", selectedVideoPath);
                startActivityForResult(intent,17);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu ids not matched below are tracked with an empty label.
        String actionDescr = "";
        switch(item.getItemId()) {
            case R.id.remove_ads:
                actionDescr = "Remove Ads"; break;

            case R.id.record:
                actionDescr = "Record Video"; break;

            case R.id.share_app:
                actionDescr = "Share App"; break;
        }

        // Every selection is sent to analytics before the action below runs.
        tracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("click").setLabel(actionDescr).build());

        switch (item.getItemId()) {
            case R.id.remove_ads:

                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=com.zennevia.slowmotionvideopro"));
                startActivity(marketIntent);
                break;

            case R.id.share_app:

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=" +
                        getResources().getString(R.string.app_package));
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_app)));
                break;

            case R.id.record:

                // A RESULT_OK return from the camera reloads the grid, so the new recording
                // appears in the list.
                Intent recordIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                startActivityForResult(recordIntent, 0);
                break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Res code is", "res code is " + resultCode);
        // 1017 marks a return from the store page opened by a high rating. This hides the prompt
        // with the same 2.5-second delay used for low ratings.
        if(requestCode == 1017) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rateUsLayout.setVisibility(View.GONE);
                }
            }, 2500);
        }
        // RESULT_OK reloads the grid for any request code, including returns from the player and
        // the camera.
        if(resultCode == RESULT_OK) {
            loadVideoGrid();
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        StaticAds.onStartActivity(this);
    }

    @Override
    public void onStop() {

        super.onStop();
        StaticAds.onStopActivity(this);


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        StaticAds.onDestroyActivity(this);
    }

    /**
     * This is a raw AsyncTask, so its typed helpers cast the Object arrays back. execute must be
     * given a String[] for the cast in doInBackground to hold.
     */
    private class UpdateCheckTask extends AsyncTask {

        /**
         * Written on the background thread and read in onPostExecute on the UI thread; AsyncTask
         * makes the write visible before that read.
         */
        boolean updateAvailable = false;


        @Override
        protected Object doInBackground(Object[] params) {
            return fetchVersionInfo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showUpdateButton((String) o);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            handleProgressUpdate((Void[]) values);
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Reads the remote file line by line, but compares only the first line with the bundled
         * version string; later lines are just counted. Any IOException, including a malformed URL
         * or an unreachable server, leaves updateAvailable false. The return value is always an
         * empty string and only passes through to showUpdateButton.
         */
        protected String fetchVersionInfo(String... params) {

            URL versionCheckerUrl;
            try {
                versionCheckerUrl = new URL("http://www.videoapps.example/"+ getResources().getString(R.string.webserver_code) +".txt");

                // try-with-resources closes the reader and the underlying stream, even when
                // reading throws.
                try (BufferedReader in = new BufferedReader(new InputStreamReader(versionCheckerUrl.openStream()))) {
                    String str;

                    int count = 0;
                    while((str = in.readLine()) != null) {

                        if (count == 0 && !str.equals(getResources().getString(R.string.version_to_check_on_webserver))) {
                            updateAvailable = true;
                        }

                        count++;
                    }
                }
            }catch (IOException e) {
                // Server or connection problems are ignored; no update prompt is shown
            }

            return "";
        }

        protected void handleProgressUpdate(Void... progress) {

        }
        /**
         * Runs on the UI thread after the check. The button appears only when an update was
         * flagged and the rating prompt is not showing on this launch.
         */
        protected void showUpdateButton(String result) {

            if(updateAvailable && !ratingShown) {

                TextView updateButton = (TextView) findViewById(R.id.update_now);
                updateButton.setVisibility(View.VISIBLE);
                updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent updateIntent = new Intent(Intent.ACTION_VIEW);
                        updateIntent.setData(Uri.parse("market://details?id=" + getResources().getString(R.string.app_package)));
                        startActivity(updateIntent);
                    }
                });

            }
        }
    }
}
