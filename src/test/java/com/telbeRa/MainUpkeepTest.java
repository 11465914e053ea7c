/*
 * Drives TabMainActivity and the application under Robolectric to check upkeep that happens
 * outside any single page. When the download whose id the application keeps finishes, the
 * installer is started. Certain system-dialog broadcasts arm a timer, and resuming cancels it. The
 * timer's message reloads home and selects the home tab. The field initializers build a fresh
 * resumed activity for each test, and tearDown takes it down so no armed timer outlives the test.
 * Broadcasts take effect only after the main looper is idled.
 */
package com.telbeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.telbeRa.activity.TabMainActivity;
import com.telbeRa.common.KplusApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainUpkeepTest {

    private final KplusApplication app = KplusApplication.getInstance();
    /**
     * setup() runs create, start and resume, so main is already resumed when each test body
     * begins.
     */
    private final ActivityController<TabMainActivity> controller =
            Robolectric.buildActivity(TabMainActivity.class).setup();
    private final TabMainActivity main = controller.get();

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // cancels any armed timer
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery on the paused main looper; idling runs the receivers
        // before the assertions read what they changed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void leave(String reason) {
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
    }

    private Object timer() throws Exception {
        // The timer field is private and has no getter, so it is read by reflection; null means no
        // timer is armed.
        Field field = TabMainActivity.class.getDeclaredField("timer");
        field.setAccessible(true);
        return field.get(main);
    }

    @Test
    public void keptDownloadFinishedStartsInstallerOtherIdDoesNothing() {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://app.groupbuy.example/shop.apk"))
                .setDestinationUri(Uri.parse("file:///sdcard/Download/shop.apk")));
        // The application keeps this id as the one download whose completion should open the
        // installer.
        app.setApkReference(id);

        // An id one past the kept reference must be ignored, so no activity starts.
        broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        assertNull(shadowOf(app).getNextStartedActivity());

        broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The expected install Uri is built from the local file name that the download manager
        // reports for the kept id.
        Cursor row = dm.query(new DownloadManager.Query().setFilterById(id));
        assertTrue(row.moveToFirst());
        String file = row.getString(row.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        assertEquals(Uri.fromFile(new File(file)), install.getData());
    }

    @Test
    public void homeKeyArmsTimerAndResumeCancelsIt() throws Exception {
        // The activity is stopped first, as leaving with the home key would leave it, and then the
        // broadcast arms the timer.
        controller.pause().stop();
        leave("homekey");
        assertNotNull(timer());

        // Bringing the activity back to resumed must cancel the timer and clear the field.
        controller.restart().start().resume();
        assertNull(timer());
    }

    @Test
    public void onlyHomeKeyOrRecentAppsArmTimer() throws Exception {
        leave("globalactions");
        // A broadcast with no reason extra at all also arms nothing.
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        assertNull(timer());

        leave("recentapps");
        assertNotNull(timer());
    }

    @Test
    public void timerFiredReloadsHomeAndShowsHomeTabOnNextStart() {
        app.setLogin(true);
        WebView home = main.findViewById(R.id.home_webView);
        // Switching to the order tab lets the test show that the fired timer brings the home tab
        // back.
        main.findViewById(R.id.tabMain_tab_orderLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop();

        Message fired = Message.obtain();
        // A message with what set to 1 is handed straight to handleMessage, so the test does not
        // wait on the real timer.
        fired.what = 1;
        main.handleMessage(fired);
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one reload of the home web view is expected, with the index tab selected and the
        // order tab no longer selected.
        assertEquals(1, shadowOf(home).getReloadInvocations());
        assertTrue(main.findViewById(R.id.tabMain_tab_indexLayout).isSelected());
        assertFalse(main.findViewById(R.id.tabMain_tab_orderLayout).isSelected());
        assertNotNull(main.findViewById(R.id.home_webView));
    }
}
