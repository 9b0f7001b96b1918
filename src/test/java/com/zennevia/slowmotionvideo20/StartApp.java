/*
 * Prints a walk through the app's startup instead of asserting anything. It fills the video
 * library from stubs/videos.csv and runs the launcher. It then follows each started intent by
 * building the next activity, until HomeActivity. Finally it prints the gallery cells, the menu
 * titles and two visibility flags. The provider and the inline AsyncTask executor must be in place
 * before the first activity is built.
 */
package com.zennevia.slowmotionvideo20;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.GridView;

import com.zennevia.slowmotionvideo20.stubs.VideoLibraryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app in its host, Robolectric: storage readable, the videos of stubs/videos.csv on the
 * device, then the launcher and each screen that the one before opens, up to HomeActivity.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(VideoLibraryProvider.class, "media");
        // Each line must read path,duration,datetaken,description with no commas inside fields.
        // split drops trailing empty strings, so a line with an empty description, or with fewer
        // fields, throws ArrayIndexOutOfBoundsException. The path is relative to the working
        // directory.
        for (String line : Files.readAllLines(Paths.get("stubs/videos.csv"))) {
            String[] field = line.split(",");
            ContentValues values = new ContentValues();
            values.put("_data", field[0]);
            values.put("duration", field[1]);
            values.put("datetaken", field[2]);
            values.put("description", field[3]);
            app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The update check runs where HomeActivity starts it, so the screen is printed after it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(PermissionCheckActivity.class).setup().get();
        System.out.println("Screen: PermissionCheckActivity");
        // Each screen must start another. If one starts nothing, next is null and the loop throws
        // NullPointerException. The earliest queued intent is taken, so a screen's first start
        // must be the next screen.
        while (!(activity instanceof HomeActivity)) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
        }
        GridView grid = (GridView) activity.findViewById(R.id.grid_view1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Same format as the tests: path, then duration as m:ss.
            System.out.println("Video: " + AppTest.cell(grid, i));
        }
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
        System.out.println("Update button shows: " + AppTest.shows(activity, R.id.update_now));
        System.out.println("Rate prompt shows: " + AppTest.shows(activity, R.id.rate_us_in_gallery));
    }
}
