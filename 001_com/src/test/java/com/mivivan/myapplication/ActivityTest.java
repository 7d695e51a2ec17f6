/*
 * Robolectric checks of two activity bases. BaseActivity.requestRunPermisssion must report held
 * permissions at once, ask only for missing ones, and map the results to onGranted or onDenied.
 * BaseActivityProxy must forward lifecycle calls to the class its subclass names. The proxy
 * creates that class itself, so the test reads what it heard through a static list.
 */
package com.mivivan.myapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welvaren.sdk.BaseActivityProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

    /**
     * Static because the delegate instance belongs to the proxy; the lifecycle test clears it
     * before use.
     */
    static final List<String> heard = new ArrayList<>();

    public static class Delegate {
        /**
         * Public no-argument constructor, since the proxy is given only a class name to build
         * from.
         */
        public Delegate() {
        }

        void onCreate(Activity activity, Bundle state) {
            heard.add("onCreate " + activity.getClass().getSimpleName());
        }

        void onResume(Activity activity) {
            heard.add("onResume");
        }

        void onNewIntent(Activity activity, Intent intent) {
            heard.add("onNewIntent " + intent.getAction());
        }

        void onRequestPermissionsResult(Activity activity, int code, String[] permissions, int[] results) {
            heard.add("onRequestPermissionsResult " + code);
        }
    }

    public static class DelegatingActivity extends BaseActivityProxy {
        @Override
        protected String getRealClassName() {
            return Delegate.class.getName();
        }
    }

    @Test
    public void requestRunPermisssionReportsGrantedOrTheDeniedOnes() {
        List<String> results = new ArrayList<>();
        IPermissionListener listener = new IPermissionListener() {
            @Override
            public void onGranted() {
                results.add("granted");
            }

            @Override
            public void onDenied(List<String> denied) {
                results.add("denied " + denied);
            }
        };
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // CAMERA is already granted, so this call reports granted without making a request.
        activity.requestRunPermisssion(new String[]{Manifest.permission.CAMERA}, listener);

        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // Of the two, only RECORD_AUDIO is missing, so only it is asked for.
        activity.requestRunPermisssion(both, listener);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Results are judged per entry: a DENIED second entry gives onDenied with RECORD_AUDIO
        // alone, and the all-GRANTED call after it gives granted, so the listener is still used
        // after its first answer.
        activity.onRequestPermissionsResult(100, both,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(100, both,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("granted", "denied [" + Manifest.permission.RECORD_AUDIO + "]", "granted"), results);
    }

    @Test
    public void theProxyForwardsLifecycleCallsToItsDelegate() {
        heard.clear();
        // setup drives create, start and resume, which give the first two entries; newIntent and
        // the direct permission call give the rest, in order.
        ActivityController<DelegatingActivity> controller = Robolectric.buildActivity(DelegatingActivity.class).setup();
        controller.newIntent(new Intent("open"));
        controller.get().onRequestPermissionsResult(7, new String[0], new int[0]);
        assertEquals(Arrays.asList("onCreate DelegatingActivity", "onResume", "onNewIntent open",
                "onRequestPermissionsResult 7"), heard);
    }
}
