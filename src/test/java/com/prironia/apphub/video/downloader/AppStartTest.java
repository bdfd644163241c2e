/*
 * Starts the app's launcher activity as the system would and checks that all six main menu tiles
 * are on screen.
 */
package com.prironia.apphub.video.downloader;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestBase {

    /** Starts the app as the host does: the manifest's launcher activity in VideoDownloaderApp. */
    @Test
    public void launcherActivityShowsTheMainMenuTiles() throws Exception {
        assertTrue(app instanceof VideoDownloaderApp);
        // The launcher activity is looked up from the manifest rather than named here, so the test
        // follows whichever activity is declared.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);

        // setup() takes the activity through create, start and resume, so its layout is visible.
        Activity menu = Robolectric.buildActivity(launcherClass, main).setup().get();

        // isShown requires the view and all of its parents to be visible.
        for (int id : new int[]{R.id.lyt_video_searching, R.id.lyt_gallery, R.id.lyt_help, R.id.lyt_rate_us, R.id.lyt_share_app, R.id.lyt_more_app}) {
            assertTrue(menu.findViewById(id).isShown());
        }
    }
}
