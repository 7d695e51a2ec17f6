/*
 * Drives an in-app update. run() takes a JSON string with update_url and update_type, and
 * updateApk() shows a prompt that cannot be cancelled. The prompt's button either opens the URL in
 * a browser, opens a store app, or queues the APK with DownloadManager. A queued download is
 * tracked by the static enqueue id and dm: showDialog() polls them for a progress bar, and
 * onReceive() reads them on completion to launch the package installer. Each constructor call
 * replaces the shared weak reference to the activity, which every later step uses for context,
 * strings and finishing. The browser, store and install paths finish that activity and end the
 * process with System.exit(0).
 */
package com.mivivan.myapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Toast;

import com.coden.an.netfun.R;
import com.mivivan.myapplication.AdapterUtil.AppUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdate extends BroadcastReceiver {

    /**
     * Download id of the APK being fetched. Long.MIN_VALUE means none has been queued, and
     * onReceive() checks for it before querying.
     */
    public static long enqueue = Long.MIN_VALUE;
    /**
     * Set by download() and shared with the polling thread and onReceive(). It stays null until a
     * download starts.
     */
    public static DownloadManager dm;
    /**
     * Static, so the most recently constructed AppUpdate decides which activity all instances use.
     * It is held weakly and read through get() at each use, so the activity must stay alive while
     * an update is in progress.
     */
    public static WeakReference<MainActivity> activity;

    public AppUpdate(MainActivity mainActivity) {
        activity = new WeakReference<>(mainActivity);
    }

    @SuppressLint("StaticFieldLeak")
    public void run(String updateInfo) {
        // The background step only hands the string back. JSON parsing and the dialog both happen
        // in onPostExecute on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return updateInfo;
            }

            @Override
            protected void onPostExecute(String info) {

                if (info == null || info.isEmpty()) {
                    return;
                }
                // A missing update_url or update_type, or malformed JSON, lands in the catch, and
                // no prompt is shown.
                try {
                    JSONObject downInfo = new JSONObject(info);
                    String downUrl = downInfo.getString("update_url");
                    int update_type = downInfo.getInt("update_type");
                    updateApk(downUrl, update_type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void updateApk(final String updateUrl, final int update_type) {
        if (updateUrl == null || updateUrl.isEmpty()) {
            GameUtils.log("updateUrl为空");
            return;
        }
        // Posted to the UI thread because the dialog must be built there, and this public method
        // may be called from any thread.
        activity.get().runOnUiThread(new Runnable(){
            public void run(){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
                builder.setMessage(activity.get().getResources().getString(R.string.update_message));
                builder.setTitle(activity.get().getResources().getString(R.string.update_title));
                // The only button. Which path runs depends on update_type; a value other than 1, 2
                // or 3 just closes the dialog.
                builder.setPositiveButton(activity.get().getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (update_type) {
                            case 1:
                                jump2Html(activity.get(), updateUrl);
                                break;
                            case 2:
                                download(updateUrl);
                                break;
                            case 3:
                                // 跳转到应用商店
                                jump2Store(activity.get(), updateUrl);
                                break;
                        }
                        dialog.dismiss();

                    }

                });

                AlertDialog updateAlert=builder.create();
                // Neither back nor an outside tap closes the prompt, so the button is the only way
                // out.
                updateAlert.setCanceledOnTouchOutside(false);
                updateAlert.setCancelable(false);
                updateAlert.show();
            }
        });
    }

    /**
     * Compares dot-separated version parts from the left, over the shorter of the two lengths. The
     * first differing part decides, and an equal prefix returns false. Each part goes through
     * Integer.parseInt, so a non-numeric part throws NumberFormatException to the caller.
     */
    public static boolean checkUpate(Context context, String netVersion, boolean isNeedUpdate) {

        // A null or empty netVersion returns false before the current version is read.
        if (netVersion == null || (netVersion != null && netVersion.length() == 0)) {
            GameUtils.log("checkUpate 缺少新版本信息");
            return false;
        }

        String curVersion = GameUtils.getAppVersion(context);
        String[] netVersionCodestr = netVersion.split("\\.");
        String[] curVersionCodestr = curVersion.split("\\.");
        int len = Math.min(netVersionCodestr.length, curVersionCodestr.length);
        boolean ret = false;
        int netVersionCode;
        int curVersionCode;

        for (int i = 0; i < len; i++) {
            netVersionCode = Integer.parseInt(netVersionCodestr[i]);
            curVersionCode = Integer.parseInt(curVersionCodestr[i]);
            // With isNeedUpdate set, reaching the second-to-last or last index of netVersion
            // returns true without comparing. Example: net 1.2.3 against current 1.2.0 gives true
            // at i=1 when isNeedUpdate is true, and true at i=2 (3 > 0) when it is false. Net
            // 1.0.0 against current 2.0.0 stops at i=0 with false either way.
            if (isNeedUpdate && (i == netVersionCodestr.length - 2 || i == netVersionCodestr.length - 1)) {
                ret = true;
                break;
            }
            if (netVersionCode > curVersionCode) {
                ret = true;
                break;
            } else if (netVersionCode < curVersionCode) {
                break;
            }
        }
        return ret;
    }

    /**
     * Queues the APK and opens the progress dialog. Completion and installing are handled
     * separately by onReceive().
     */
    private void download(String url) {
        dm = (DownloadManager) activity.get().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Allows Wi-Fi or mobile data, but not roaming. The file name carries the current time in
        // milliseconds, so repeated downloads never reuse a name in the public Downloads folder.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle("Download Apk")
                .setDescription("Apk Downloading...")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "game" + System.currentTimeMillis() + ".apk");
        // The id returned here is what showDialog() and onReceive() filter their queries on.
        enqueue = dm.enqueue(request);
        showDialog(enqueue);
    }

    /**
     * market is the package name of the store app the intent is pinned to, while the listing
     * opened is this app's own package. If an activity can handle the intent, the store opens and
     * the process exits. Otherwise an error dialog appears whose button also finishes and exits.
     * Any exception on the way only shows a toast.
     */
    public static void jump2Store(final Context context, String market) {
        final String packagename = activity.get().getPackageName();
        try {
            Uri uri = Uri.parse("market://details?id=" + packagename);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(market);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (AppUtils.isIntentAvailable(activity.get(), intent)) {
                context.startActivity(intent);
                activity.get().finish();
                System.exit(0);
            }
            // Reached only when no activity can take the intent, since the branch above ends the
            // process.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.update_title));
            builder.setMessage(context.getResources().getString(R.string.update_store_err));
            builder.setPositiveButton(context.getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) context).finish();
                    dialog.dismiss();
                    System.exit(0);
                }
            });
            AlertDialog clearDailog = builder.create();
            // A dim amount of 0 leaves the screen behind the dialog undimmed.
            clearDailog.getWindow().setDimAmount(0f);
            clearDailog.setCancelable(false);
            clearDailog.setCanceledOnTouchOutside(false);
            clearDailog.show();
        } catch (Exception e) {
            Toast.makeText(activity.get(), context.getString(R.string.update_err_tip), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens html in whatever handles ACTION_VIEW, then finishes the activity and ends the process,
     * so nothing on the update path runs after this.
     */
    private static void jump2Html(Context context, String html) {
        Uri uri = Uri.parse(html);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        activity.get().finish();
        System.exit(0);
    }

    /**
     * Shows a 0–100 progress dialog that back cannot close. A new thread then polls
     * DownloadManager every 500 ms until the fraction reaches 1 or the download ends, and cancels
     * the dialog either way.
     */
    public void showDialog(final long enqueue) {
        final ProgressDialog dialogView = new ProgressDialog(activity.get());
        dialogView.setProgressStyle(dialogView.STYLE_HORIZONTAL);
        dialogView.setTitle(activity.get().getResources().getString(R.string.update_download_title));
        dialogView.setMessage(activity.get().getResources().getString(R.string.update_download_message));
        dialogView.setMax(100);
        dialogView.setProgress(0);
        dialogView.setSecondaryProgress(0);
        dialogView.setIndeterminate(false);
        dialogView.setCancelable(false);
        dialogView.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming back keeps the dialog up for the whole download.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        dialogView.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(enqueue);
                    Cursor c;
                    float progress = 0;
                    while (progress < 1) {
                        c = dm.query(query);
                        // No row means the download was removed; a failed one is over too.
                        boolean ended = c == null || !c.moveToFirst()
                                || c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED;
                        if (!ended) {
                            int index = c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                            int down = c.getInt(index);
                            int max = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            // Example: 2,500,000 of 5,000,000 bytes gives 0.5, shown on the bar as
                            // 50.
                            progress = (float) down / max;
                        }
                        // Closed on every pass, before any break, so no cursor is left open.
                        if (c != null) {
                            c.close();
                        }
                        if (ended) {
                            break;
                        }
                        // Set only after the ended check, so a removed or failed download never
                        // moves the bar.
                        dialogView.setProgress((int) (progress * 100));
                        Thread.sleep(500);
                    }
                    // Reached when progress hits 1 or the download ended. Installing waits for
                    // onReceive().
                    dialogView.cancel();
                } catch (Exception e) {
                    // Any error while polling, including an interrupt during sleep, also closes
                    // the dialog.
                    dialogView.cancel();
                }
            }
        }.start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The query is always for the stored id, so a completion broadcast for any download
        // re-checks this app's download. It installs only if that download's status is successful.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // Nothing is queried before download() has set both the id and the manager.
            if (enqueue != Long.MIN_VALUE && dm != null) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(enqueue);
                Cursor c = dm.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            Uri uri = dm.getUriForDownloadedFile(enqueue);
                            installApk(uri);
                        }
                    } else if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        String apkpath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        installApk(apkpath);
                    }
                }
                c.close();
            }
        }
    }

    /**
     * Opens the package installer for a content URI with read permission granted, then finishes
     * the activity and exits. A null URI does nothing.
     */
    private void installApk(Uri apkpath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (apkpath != null) {
            intent.setDataAndType(apkpath, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.get().startActivity(intent);
            activity.get().finish();
            System.exit(0);
        }
    }

    /**
     * Path variant for versions before N: wraps the file in a file URI. A null path does nothing.
     */
    private void installApk(String apkpath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (apkpath != null) {
            final File file = new File(apkpath);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.get().startActivity(intent);
            activity.get().finish();
            System.exit(0);
        }
    }
}
