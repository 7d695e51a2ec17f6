/*
 * Screen-fitting helpers for the game activity. AndroidOadapter calls a vendor notch API by
 * reflection and falls back silently when its classes are absent. AppUtils tells whether an Intent
 * has a handler, and KeyboardTools resizes the content view on each global layout pass. The three
 * share no state, and each KeyboardTools instance is kept alive only by the layout listener it
 * registers.
 */
package com.mivivan.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class AdapterUtil {

    // Notch screens before Android P, through the vendor notch API where the device has one.
    public static class AndroidOadapter {
        private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

        public static boolean hasNotchInScreen(Context context) {
            try {
                Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                // The static method is invoked by reflection; a missing class or method, or any
                // other failure, ends in the catch and reads as no notch.
                return (Boolean) util.getMethod("hasNotchInScreen").invoke(util);
            } catch (Exception e) {
                return false;
            }
        }

        public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
            if (window == null) {
                return;
            }
            WindowManager.LayoutParams params = window.getAttributes();
            // The vendor class wraps the window's current attributes and addHwFlags sets the flag
            // on them. The decor view's layout is then re-applied so the window manager picks up
            // the change, and any reflective failure is only logged.
            try {
                Class<?> exClass = Class.forName("com.huawei.android.view.LayoutParamsEx");
                Constructor<?> con = exClass.getConstructor(WindowManager.LayoutParams.class);
                Object ex = con.newInstance(params);
                Method addFlags = exClass.getMethod("addHwFlags", int.class);
                addFlags.invoke(ex, FLAG_NOTCH_SUPPORT);
                window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());
            } catch (Exception e) {
                GameUtils.log("no notch support: " + e);
            }
        }
    }

    public static class AppUtils {
        public static boolean isIntentAvailable(Context context, Intent intent) {
            PackageManager pm = context.getPackageManager();
            // MATCH_DEFAULT_ONLY counts only activities that accept the default category, as
            // startActivity does, so true means launching this intent can resolve.
            return !pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
        }
    }

    // Shrinks the content to the visible area while the soft keyboard is up, so a focused input stays above it.
    public static class KeyboardTools {
        private final View mChild;
        /**
         * Height of the last visible frame acted on; it starts at 0, so the first layout pass
         * always runs the resize.
         */
        private int mVisibleHeight;

        public static void assistActivity(Activity activity) {
            new KeyboardTools(activity);
        }

        /**
         * Must run after setContentView, since mChild is the first child of android.R.id.content;
         * the lambda keeps this instance reachable through the observer.
         */
        private KeyboardTools(Activity activity) {
            FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
            mChild = content.getChildAt(0);
            mChild.getViewTreeObserver().addOnGlobalLayoutListener(this::fitVisibleArea);
        }

        private void fitVisibleArea() {
            Rect visible = new Rect();
            mChild.getWindowVisibleDisplayFrame(visible);
            int height = visible.bottom - visible.top;
            if (height == mVisibleHeight) {
                return;
            }
            int fullHeight = mChild.getRootView().getHeight();
            ViewGroup.LayoutParams params = mChild.getLayoutParams();
            // A hidden part larger than a quarter of the root is taken as the keyboard. With root
            // 2000 and a frame from 80 to 1100, the hidden 980 exceeds 500, so the height becomes
            // 1100; with the bottom back at 2000, the hidden 80 restores MATCH_PARENT.
            params.height = fullHeight - height > fullHeight / 4 ? visible.bottom : ViewGroup.LayoutParams.MATCH_PARENT;
            mChild.requestLayout();
            mVisibleHeight = height;
        }
    }
}
