/*
 * Covers app updates. A stub server whose audit offers 1.2.0 makes start-up show the update
 * dialog, and that update takes the place of sign-in. The dialog's positive button queues a
 * DownloadManager request for the apk. checkUpate's comparison of version parts is pinned by
 * direct cases.
 */
package com.mivivan.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;

import com.coden.an.netfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void aNewerVersionInTheAuditOpensTheUpdateDialogThatDownloads() throws Exception {
        // A separate server offering 1.2.0 is stopped in the finally block, so it never outlives
        // the test.
        GameServer updating = GameServer.start(AppRig.appSetting("gwSecret"), "1.2.0");
        try {
            AppRig.point(updating);
            MainActivity activity = AppRig.startHere();
            AppRig.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.update_message), shadowOf(dialog).getMessage().toString());

            // The update stands in for the sign-in.
            AppRig.page(activity).login("", "");
            AppRig.await(() -> true);
            assertTrue(AppRig.calls("login").isEmpty());

            // Long.MIN_VALUE marks "nothing queued", so the wait ends once enqueue holds the id of
            // a real request.
            AppUpdate.enqueue = Long.MIN_VALUE;
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRig.await(() -> AppUpdate.enqueue != Long.MIN_VALUE);
            DownloadManager.Request request = shadowOf(AppUpdate.dm).getRequest(AppUpdate.enqueue);
            assertEquals(updating.baseUrl() + "update/game-1.2.0.apk", shadowOf(request).getUri().toString());
        } finally {
            updating.stop();
        }
    }

    @Test
    public void checkUpateComparesVersionParts() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertTrue(AppUpdate.checkUpate(context, "1.0.1", false));
        assertTrue(AppUpdate.checkUpate(context, "2.0.0", false));
        // 1.1 counts as newer despite having fewer parts, 1.0 does not, and an empty string is
        // never newer.
        assertTrue(AppUpdate.checkUpate(context, "1.1", false));
        assertFalse(AppUpdate.checkUpate(context, "1.0.0", false));
        assertFalse(AppUpdate.checkUpate(context, "0.9.9", false));
        assertFalse(AppUpdate.checkUpate(context, "1.0", false));
        assertFalse(AppUpdate.checkUpate(context, "", false));
        // Asked to update, an equal first part is enough once the last two parts are reached.
        assertTrue(AppUpdate.checkUpate(context, "1.0.0", true));
        assertFalse(AppUpdate.checkUpate(context, "0.9.9", true));
    }
}
