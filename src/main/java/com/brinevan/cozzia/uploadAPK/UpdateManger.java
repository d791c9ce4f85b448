/*
 * Checks for an app update, then downloads and installs a new APK. The constructor sends a version
 * request whose reply is only logged. checkUpdateInfo builds an AlertView on a new Looper thread
 * and shows it when currentVersion differs from the installed version code. Confirming starts a
 * download thread that streams apkUrl into the cache directory. That thread reports to mHandler,
 * which updates the progress bar, installs the file or shows a failure toast. Cancelling dismisses
 * the dialog and sets interceptFlag, which the download loop checks after each chunk.
 */
package com.brinevan.cozzia.uploadAPK;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brinevan.cozzia.Log.FLog;
import com.brinevan.cozzia.R;
import com.brinevan.cozzia.alertView.AlertView;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;

public class UpdateManger {
    private Context mContext;
    private String updateMsg = "有最新的软件包，请下载！";
    private AlertView showDialog;
    private ProgressBar mProgressBar;
    private Thread downLoadThread;
    /**
     * volatile because the cancel button writes it on the dialog thread while the download thread
     * reads it in its loop.
     */
    private volatile boolean interceptFlag = false;
    private LayoutInflater layoutInflater;
    private TextView showProgressBarNumber;
    /**
     * Written by the download thread and read by mHandler on DOWN_UPDATE, so the bar shows the
     * value at handling time, not at sending time.
     */
    private int progress;
    /**
     * Message codes sent from the download thread to mHandler.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_FAIL = 3;

    private String apkUrl;
    private TextView Msg;
    private int currentVersion;
    public UpdateManger(Context context) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        initVersionCode();
    }

    //请求服务器版本信息
    private void initVersionCode() {

        // Without a network, only a toast is shown and no request is made.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "请先链接网络", Toast.LENGTH_SHORT).show();
        } else {
            String url = "http://api.example/api/version/getlist?token=YOUR_API_TOKEN&type=1";
            final String COMMENT_TOKEN = "YOUR_API_TOKEN";

            // Both callbacks only log; neither changes any field of this object.
            OkHttpUtils
                    .get()
                    .url(url)
                    .addParams("token", COMMENT_TOKEN)
                    .addParams("type", "1")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            FLog.e("onError-------------->" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String json, int id) {
                            FLog.e("json-------------->" + json);
                        }
                    });
        }

    }

    public void checkUpdateInfo() {
        // Looper.prepare lets the dialog and its click handling live on this new thread, and
        // Looper.loop then keeps the thread dispatching messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                showNoticeDialog();
                Looper.loop();
            }
        }).start();
    }

    private void showNoticeDialog() {
        showDialog = new AlertView(null, null, null, null, null, mContext, AlertView.Style.Alert, null);
        View inflate = layoutInflater.inflate(R.layout.alert_show_update, null);
        showDialog.addExtView(inflate);
        mProgressBar = (ProgressBar) inflate.findViewById(R.id.mProgressBar2);
        Msg = (TextView) inflate.findViewById(R.id.showContent);
        showProgressBarNumber = (TextView) inflate.findViewById(R.id.showProgressBarNumber);
        final TextView tvSure = (TextView) inflate.findViewById(R.id.tvSure);
        final TextView tvCancle = (TextView) inflate.findViewById(R.id.tvCancle);
        final TextView showTitle = (TextView) inflate.findViewById(R.id.showTitle);

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the prompt and shows the progress widgets before starting the download;
                // the cancel button stays visible so the user can stop it.
                Msg.setVisibility(View.GONE);
                tvSure.setVisibility(View.GONE);
                showTitle.setVisibility(View.GONE);
                showProgressBarNumber.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                downloadApk();
            }
        });

        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog.dismiss();
                // The download loop reads this after writing each chunk and stops early.
                interceptFlag = true;
            }
        });

        showTitle.setText("提示");
        Msg.setText(updateMsg);

        //查询本地版本号
        int localAppVersionCode = getAppVersionCode(mContext);
        // The dialog is built either way but shown only when the two version codes differ.
        if (currentVersion != localAppVersionCode) {
            FLog.e("当前线上版本号  = " + currentVersion);
            FLog.e("当前本地版本号  = " + localAppVersionCode);
            showDialog.show();
        }
    }

    private void downloadApk() {
        // A cancel of an earlier download must not stop this one.
        interceptFlag = false;
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds UpdateManger, so
     * messages from the download thread are handled there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgressBar.setProgress(progress);
                    showProgressBarNumber.setText(progress + "%");
                    break;
                case DOWN_OVER:
                    // The install runs on the handler's thread once the whole file is written.
                    installApk();
                    break;
                case DOWN_FAIL:
                    Toast.makeText(mContext, "下载失败，请到下面页面下载", Toast.LENGTH_SHORT).show();
                    showDialog.dismiss();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream ins = null;
            FileOutputStream outStream = null;
            try {
                URL url = new URL(apkUrl);

                conn = (HttpURLConnection) url
                        .openConnection();
                conn.connect();
                // Total size from the response header, used as the divisor for the percentage.
                int length = conn.getContentLength();
                ins = conn.getInputStream();
                File dir = StorageUtils.getCacheDirectory(mContext);
                // Takes the part of the URL after the last slash, so ".../files/app.apk" gives
                // "app.apk". installApk derives the same name to find the file.
                String apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.length());
                final File ApkFile = new File(dir, apkName);
                outStream = new FileOutputStream(ApkFile);
                int count = 0;
                byte[] buf = new byte[1024];
                while (true) {
                    int numread = ins.read(buf);
                    count += numread;
                    // Float division before scaling: 512 of 2048 bytes gives 0.25 × 100 = 25,
                    // where integer division would give 0.
                    progress = (int) (((float) count / length) * 100);
                    FLog.e(progress);
                    // 更新进度条
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // A read of -1 marks the end of the stream. DOWN_UPDATE has already been sent
                    // for it, and DOWN_OVER then triggers the install.
                    if (numread <= 0) {
                        // 下载完成通知安装
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    outStream.write(buf, 0, numread);
                    // Checked after the write, so a cancel keeps the chunk just read and leaves
                    // without sending DOWN_OVER, which leaves a partial file in the cache.
                    if (interceptFlag) {
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e("Exception", e.getMessage() + "");
                // Any exception, including one from an unparsable URL, leads to the failure toast
                // and dialog dismissal through mHandler.
                mHandler.sendEmptyMessage(DOWN_FAIL);
                e.printStackTrace();
            } finally {
                // Closed on every path, the error path too.
                try {
                    if (outStream != null) {
                        outStream.close();
                    }
                    if (ins != null) {
                        ins.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The connection is released after both streams, whichever path led here.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    };

    // 下载完成安装
    protected void installApk() {
        File dir = StorageUtils.getCacheDirectory(mContext);

        String apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.length());
        File ApkFile = new File(dir, apkName);
        // Nothing happens if the file is missing, for example after a failed download.
        if (ApkFile.exists()) {
            Log.e("File.toString()", ApkFile.toString() + "");
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Sets mode 644 on the cached file so other processes can read it. The process is
            // started but not waited for.
            String[] command = {"chmod", "644", ApkFile.toString()};
            ProcessBuilder builder = new ProcessBuilder(command);
            try {
                builder.start();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // NEW_TASK is required when startActivity is called from a Context that is not an
            // Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A file URI with the package-archive MIME type asks the system to open its installer
            // for this file.
            i.setDataAndType(Uri.parse("file://" + ApkFile.toString()),
                    "application/vnd.android.package-archive");
            if (showDialog != null && showDialog.isShowing()) {
                showDialog.dismiss();
            }
            mContext.startActivity(i);
        }
    }


    /**
     * 获取本地版本号
     */
    public static int getAppVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // Flags 0 request only basic package info, which includes versionCode and versionName.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        int versioncode = pi.versionCode;

        Log.e("versioncode", versioncode + "");

        FLog.e("返回当前程序版本名versionCode = " + versioncode);

        FLog.e("返回当前程序版本名versionName = " + pi.versionName);

        return versioncode;
    }

}
