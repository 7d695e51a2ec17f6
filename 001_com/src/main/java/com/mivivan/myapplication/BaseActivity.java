/*
 * Base for activities that need runtime permissions. On create, it lets the window draw into the
 * display cutout (through AndroidOadapter before Android P) and keeps the activity in full-screen
 * immersive mode, hiding the system bars again whenever they reappear. requestRunPermisssion()
 * stores one listener and asks only for permissions not yet granted, under a fixed request code.
 * onRequestPermissionsResult() then reports back to that listener.
 */
package com.mivivan.myapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivivan.myapplication.AdapterUtil.AndroidOadapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有需要动态注册权限的Activity继承该类
 *
 */
public class BaseActivity extends Activity {
    /**
     * Fixed code that ties results back to requestRunPermisssion(). Results with any other code
     * are ignored.
     */
    private static final int PERMISSION_REQUESTCODE = 100;
    /**
     * Only one listener is kept. A second request made before the first answers replaces it, so
     * the results go to the newer listener.
     */
    private IPermissionListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // >= android p ，支持防穿孔屏
        // 0, DEFAULT：没有覆盖区域，不会使用固定区域。
        // 1, SHORT_EDGES: 短边区域，全面屏手机上为裁剪屏幕短边区域。
        // 2, NEVER: 不覆盖
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Short-edges mode lets content extend into the cutout on the screen's short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        } else {
            // Before P, the notch check and the cutout layout both come from AndroidOadapter.
            if (AndroidOadapter.hasNotchInScreen(getApplicationContext())) {
                AndroidOadapter.setFullScreenWindowLayoutInDisplayCutout(getWindow());
            }
        }

        // Hidden once on create. The listener below repeats this whenever the bars come back.
        hideBottomUIMenu();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // 系统栏重新出现时再次隐藏
                if (visibility != (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN)) {
                    hideBottomUIMenu();
                }
            }
        });
    }

    /**
     * KitKat and later use sticky immersive mode, so bars swiped into view hide again on their
     * own. Older versions only get hidden navigation and full screen.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * 申请权限
     *
     * @param permissions 权限列表
     * @param listener    申请结果监听事件
     */
    public void requestRunPermisssion(String[] permissions, IPermissionListener listener) {
        mListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            // Only ungranted permissions are requested. If the list ends up empty, onGranted()
            // runs right away on this call, with no dialog.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), PERMISSION_REQUESTCODE);
        } else {
            mListener.onGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUESTCODE:
                // An empty result, which happens when the request is interrupted, calls neither
                // onGranted() nor onDenied().
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    // grantResults and permissions are matched by index to collect the names of
                    // denied permissions.
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permission);
                        }
                    }
                    if (deniedPermissions.isEmpty()) {
                        // 只有权限均通过时，才走granted
                        Log.d("", "应用已授权完毕");
                        mListener.onGranted();
                    } else {
                        mListener.onDenied(deniedPermissions);
                    }
                }
                break;
            default:
                break;
        }
    }
}
