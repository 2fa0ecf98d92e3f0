/*
 * Starts a download on a worker thread through UpdateManager.loadApk for each start intent, and
 * listens for package-added broadcasts to announce success when the installed package matches the
 * last requested APK. The receiver is registered in onCreate and removed in onDestroy, which also
 * sets the flag that isCloseThread reports.
 */
package com.example.cmp.update;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class UpdateService extends Service {
    /**
     * Holds only the latest request; a second start replaces it, so the receiver then matches only
     * the newer APK.
     */
    private ApkInfo apk;

    private ApkAddReceiver receiver;
    private boolean flag=false;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new ApkAddReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        this.registerReceiver(receiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent can arrive when the system restarts the service after killing it; the
        // service then stops itself without downloading.
        if (intent==null) {
            stopSelf();
            return -1;
        }
        // Expects the serialized ApkInfo under the key "apk".
        apk = (ApkInfo) intent.getSerializableExtra("apk");
        Thread t = new Thread(){
            @Override
            public void run() {
                UpdateManager manager = UpdateManager.getInstance(getApplicationContext());
                manager.loadApk(apk);

            }
        };
        t.start();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 判断服务是否已销毁
     */
    public boolean isCloseThread(){
        return flag;
    }


    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        flag=true;
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    class ApkAddReceiver extends BroadcastReceiver {

        /**
         * The broadcast data has the form "package:<name>", so the name starts right after this
         * prefix.
         */
        private final int PACKAGE_NAME_START_INDEX = "package:".length();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String dataString = intent.getDataString();
            if (dataString == null) {
                return;
            }
            // A data string that is only the prefix, with no name after it, is ignored.
            if (dataString.length() <= PACKAGE_NAME_START_INDEX) {
                return;
            }
            String packageName = dataString.substring(PACKAGE_NAME_START_INDEX);
            // Broadcasts for other packages are ignored; only the package that installSilenceApk
            // recorded raises the install-success notification.
            if (packageName.equals(apk.packageName)) {
                UpdateManager.getInstance(UpdateService.this).installSuccess(apk);
            }

        }

    }

}
