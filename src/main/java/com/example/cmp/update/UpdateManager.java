/*
 * Checks a server for a newer app version, downloads the reported APK with progress notifications,
 * and installs it, first through a root `pm install` and otherwise through the system installer
 * screen. start runs the version check on a worker thread and calls the listener only when the
 * server's version is newer; loadApk then downloads an ApkInfo, and its completion callback starts
 * installSilenceApk. Each finished install attempt and each failed download increments
 * Constant.number_installed. One shared instance keeps the Context from its first creation, and
 * all notifications and installs use that Context.
 */
package com.example.cmp.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.example.cmp.App;
import com.example.cmp.R;
import com.example.cmp.network.GetData;
import com.example.cmp.util.Constant;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateManager {

    private Context mContext;
    /**
     * Created lazily by getInstance; later calls ignore their context argument and reuse the first
     * one.
     */
    private static UpdateManager instance;

    private UpdateManager(Context context) {
        mContext = context;
    }

    public static UpdateManager getInstance(Context context) {

        if (instance == null) {

            instance = new UpdateManager(context);

        }

        return instance;
    }

    public interface UpdateListener {
        void updateResult(UpdadeBean updadeBean);
    }

    /**
     * Clears update notifications, then on a new thread reads the installed versionName and checks
     * it against the update URL; the listener is therefore called on that worker thread, not the
     * UI thread.
     */
    public void start(final Activity activity, final UpdateListener listener) {

        NotificationUtils.clearNotification(activity);

        new Thread(new Runnable() {

            @Override
            public void run() {

                // 添加一个延迟时间
                try {

                    Thread.sleep(500);

                } catch (InterruptedException e1) {

                    // An interrupt only prints the trace; the check still goes ahead.
                    e1.printStackTrace();

                }

                // If the package lookup fails this stays empty, and compareVersion then compares
                // "" as text with the server's first part, e.g. "" against "1.2" gives
                // "".compareTo("1") < 0, so any server version counts as newer.
                String versionInfo = "";
                try {
                    PackageManager pm = activity.getPackageManager();
                    PackageInfo pinfo = pm.getPackageInfo(activity.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS);
                    versionInfo += pinfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Blocks this worker thread until checkUpdate's request has finished or failed.
                checkUpdate(listener, GetData.getUpdateVersion(), versionInfo);

            }
        }).start();

    }

    /**
     * 更新公用方法
     * @param listener 回调监听
     * @param url 服务器地址
     * @param versionInfo 版本信息
     */
    public void checkUpdate(UpdateListener listener, String url, String versionInfo) {

        // A fresh client per call; the finally block shuts its connection manager down on every
        // path, success or exception.
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);

        InputStream is = null;
        UpdadeBean updateInfo;

        try {

            HttpResponse res = client.execute(get);

            int status = res.getStatusLine().getStatusCode();

            // Any other status ends the check without calling the listener.
            if (status == Constant.STATE.REQUEST_SUCCESS) {

                is = res.getEntity().getContent();
                // convertStreamToString also closes the stream itself.
                String content = convertStreamToString(is);

                Gson gson = new Gson();
                // Malformed JSON, like a network error, lands in the catch below and only prints a
                // trace, so the listener is never called.
                updateInfo = gson.fromJson(content, UpdadeBean.class);

                // With no info block the server version is taken as "0", so an installed "1.0"
                // compares greater (1 > 0 in the first part) and no update is reported.
                if (listener != null && compareVersion(versionInfo, updateInfo.getInfo() == null ? "0" :
                        updateInfo.getInfo().getAPP_BBH()) < 0) {
                    // 服务器版本大于当前的版本
                    listener.updateResult(updateInfo);
                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            client.getConnectionManager().shutdown();

            if (is != null) {

                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Compares dotted version names part by part as numbers, so 1.10 is newer than 1.9; a missing
     * part counts as 0 and text that is no number compares as text.
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        // Runs over the longer array; the shorter one is padded with "0", so "2" and "2.0" compare
        // equal.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            // Numbers compare by value only when both parts are all digits; "0-beta" against "0"
            // falls back to String.compareTo and sorts after it, so "1.0-beta" counts as newer
            // than "1.0".
            int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Reads line by line with the platform default charset and appends without separators, so
     * "a\nb" becomes "ab"; on a read error it returns what was read so far, and it closes is in
     * every case.
     */
    public static String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        try {

            while ((line = reader.readLine()) != null) {

                sb.append(line);

            }

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            try {

                is.close();

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

        return sb.toString();

    }

    /**
     * Returns the external storage root only when it is mounted and writable by this app,
     * otherwise null.
     */
    public static String getExternalStoragePath() {
        String sdcardPath = null;
        String sDStateString = android.os.Environment.getExternalStorageState();

        // 判断SD卡是否存在，并且是否具有读写权限
        if (android.os.Environment.MEDIA_MOUNTED.equals(sDStateString)) {

            if (Environment.getExternalStorageDirectory().canWrite()) {
                // 获取SD卡的目录

                sdcardPath = Environment.getExternalStorageDirectory().getPath();
            } else {
                sdcardPath = null;
            }
        } else {
            sdcardPath = null;
        }

        return sdcardPath;
    }

    /**
     * Returns "" when the service lookup or getDeviceId throws, for example a SecurityException
     * without the phone-state permission; a null device id is concatenated as the text "null".
     */
    public String obtainImei(Context context) {

        TelephonyManager telephonyManager = null;
        String deviceId = "";

        try {

            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId += telephonyManager.getDeviceId();

        } catch (Exception e) {

        }

        return deviceId;
    }

    /**
     * Opens the system installer for the file through ACTION_VIEW; NEW_TASK is needed because
     * mContext need not be an Activity. Locking on the shared context makes fallbacks from
     * parallel install threads start one at a time, and if startActivity throws, an install-failed
     * notification is shown instead.
     */
    private void installApk(ApkInfo apk) {
        synchronized (mContext) {
            try {
                File file = new File(apk.path);
                Intent intent = new Intent();
                //执行动作
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                //执行的数据类型
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                mContext.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
                installFailed(apk);
            }
        }
    }

    /**
     * Starts "su", writes the command and then "exit $?", so the shell's exit code equals the
     * command's and waitFor returns it; 0 means root was granted and the command succeeded, and -1
     * means su could not run or something threw.
     */
    public static int suCommandLine(String command) {
        Process process = null;
        int i = -1;
        try {
            process = Runtime.getRuntime().exec("su");
            DataOutputStream dos = new DataOutputStream(process.getOutputStream());
            dos.writeBytes(command);
            dos.writeBytes("\nexit $?\n");
            dos.flush();
            dos.close();
            i = process.waitFor();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * synchronized only guards starting the thread; the installs themselves run on separate
     * threads that can overlap.
     */
    public synchronized void installSilenceApk(final ApkInfo apk) {
        new Thread() {
            @Override
            public void run() {
                // Set before installing so UpdateService's receiver can match the package-added
                // broadcast against it; null if the archive can't be parsed.
                apk.packageName = getApkPackageName(apk.path);
                OutputStream stdin = null;
                InputStream stdout = null;
                try {
                    // Listing /data/local/ through su succeeds only with root access; without it
                    // the code goes straight to the installer screen.
                    if (suCommandLine("ls /data/local/") == 0) {
                        Process p = Runtime.getRuntime().exec("su");
                        stdin = p.getOutputStream();
                        // The path is quoted so spaces or quote characters in it stay one shell
                        // argument.
                        String command = "pm install -r " + shellQuote(apk.path) + "\n";
                        stdin.write(command.getBytes());
                        stdout = p.getInputStream();
                        byte[] buffer = new byte[256];
                        try {
                            // Waits one second, then makes a single read of up to 256 bytes; only
                            // an exact "Success\n" in that read counts as success, and any other
                            // text, including output that arrives later, falls back to installApk.
                            // If the stream ends first, read returns -1, the String constructor
                            // throws, and the catch also falls back.
                            sleep(1000);
                        } catch (Exception e) {
                        }
                        int read = stdout.read(buffer);
                        String result = new String(buffer, 0, read);
                        if (!result.equals("Success\n")) {
                            installApk(apk);
                        }
                    } else {
                        installApk(apk);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    installApk(apk);
                } finally {
                    Constant.number_installed++;//安装流程结束，计数加一
                    try {
                        if (stdin != null) {
                            stdin.flush();
                            stdin.close();
                        }
                        if (stdout != null) {
                            stdout.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private static String shellQuote(String value) {
        // Each ' becomes '\'' (close quote, escaped quote, reopen), so a'b becomes 'a'\''b'; a
        // null value is quoted as 'null'.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Reads the package name from the archive's manifest without installing it; null if the file
     * can't be parsed.
     */
    public String getApkPackageName(String path) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info.packageName;
        } else {
            return null;
        }
    }

    /**
     * Returns the bytes currently available on external storage, not its total size, e.g. 1000
     * free blocks of 4096 bytes give 4,096,000.
     */
    public long getTotalExternalMemorySize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public void loadApk(final ApkInfo apk) {
        // This error notification uses whatever Id the ApkInfo already carried, since a new one is
        // assigned only below.
        if (!isNetworkAvailable()) {
            // 网络异常
            NotificationUtils.updateNotication(
                    null,
                    mContext,
                    mContext.getString(R.string.notification_update_error, apk.name),
                    mContext.getString(R.string.newwork_unavailable), apk.Id, null);
            return;
        }
        // Each download takes a fresh id from the shared counter, so parallel downloads get
        // separate notifications.
        apk.Id = Constant.baseId++;
        ApkDownLoader.load(apk, new ApkDownLoader.LoadListener() {
            @Override
            public void loading(ApkInfo apk, long currLen, long maxLen) {
                int percentage = 0;
                if (maxLen != 0) {
                    // Multiplying before dividing keeps the integer precision: 512 of 2048 bytes
                    // gives 51200 / 2048 = 25; an unknown length of 0 shows 0%.
                    percentage = (int) (currLen * 100 / maxLen);
                }
                NotificationUtils.updateNotication(null, mContext,
                        mContext.getString(R.string.notification_updating, apk.name),
                        percentage + "%", apk.Id, null);
            }

            @Override
            public void loadStart(ApkInfo apk) {
                // 开始更新
                NotificationUtils.updateNotication(
                        null,
                        mContext,
                        mContext.getString(R.string.notification_update_start_title, apk.name),
                        mContext.getString(R.string.notification_update_start, apk.name), apk.Id,
                        null);
            }

            @Override
            public void loadFailed(ApkInfo apk, String errorMsg) {
                // 更新失败
                NotificationUtils.updateNotication(
                        null,
                        mContext,
                        mContext.getString(R.string.notification_update_error, apk.name),
                        errorMsg, apk.Id, null);
                // A failed download still counts as one finished install, and the "isAutoUpdate"
                // preference is set to true.
                Constant.number_installed++;
                App application = App.getInstance();
                SharedPreferences sp = application.getSharedPreferences("isAutoUpdate", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isAutoUpdate", true);
                editor.commit();
            }

            @Override
            public void loadComplete(ApkInfo apk) {
                // The install runs on its own thread, so this success notification appears at
                // once, before the install has finished.
                installSilenceApk(apk);
                NotificationUtils.showInstallNotication(
                        mContext,
                        apk.Id,
                        mContext.getString(R.string.notification_update_success_title, apk.name),
                        mContext.getString(R.string.notification_update_success, apk.name),
                        apk.path);
            }
        });
    }

    /**
     * True only when an active network exists and reports itself connected; any exception gives
     * false.
     */
    public static boolean isNetworkAvailable() {
        try {
            App application = App.getInstance();
            // 获取手机所有连接管理对象（包括对wi-fi,,net等连接的管理）
            ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            } else {
                // 获取网络连接管理的对象
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Unlike the other notifications, this one passes the installed packageName; UpdateService's
     * receiver calls it when the matching package is added.
     */
    public void installSuccess(ApkInfo apk) {
        NotificationUtils.updateNotication(
                null,
                mContext,
                mContext.getString(R.string.notification_install_success_title, apk.name),
                mContext.getString(R.string.notification_install_success, apk.name), apk.Id,
                apk.packageName);
    }

    /**
     * The same string resource is used for both the title and the text.
     */
    public void installFailed(ApkInfo apk) {
        NotificationUtils.updateNotication(
                null,
                mContext,
                mContext.getString(R.string.notification_install_failed, apk.name),
                mContext.getString(R.string.notification_install_failed, apk.name), apk.Id,
                null);
    }

}
