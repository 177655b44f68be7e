/*
 * Compares the installed version code with one from a server JSON object, offers an optional or
 * forced update, downloads the APK on a background thread and starts its installation. Control
 * runs from promptUpdate through isNewVersion to a dialog, then to startOptionalDownload or
 * startForceDownload, and on to DownloadThread. The thread reports back through handler messages:
 * 1 refreshes the bar from the shared progress field and 2 runs installApk. downloadUrl is set
 * only in isNewVersion, so that check must run before any download. installApk launches the
 * installer only for a file whose package name and signature set match the running app, then ends
 * the process.
 */
package com.telvivia.eask.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telvivia.eask.R;
import com.telvivia.eask.session.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class UpdateChecker {

    private Activity activity;
    private JSONObject versionJson;
    private String downloadUrl;
    private ProgressBar progressBar;
    private Dialog dialog;
    /**
     * Written by the download thread and read on the handler's thread when message 1 arrives.
     */
    private int progress;
    /**
     * Set by the optional dialog's cancel button and checked once per loop iteration of the
     * download.
     */
    private boolean cancelled = false;
    /**
     * Set by DownloadThread and read by installApk, so installation works only after a download
     * has set it.
     */
    private String savePath;

    /**
     * A Handler built without a Looper binds to the creating thread's looper, so the worker
     * thread's messages update the UI on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(progress);
                    break;

                case 2:
                    installApk();
                    break;
            }
        }

    };

    public UpdateChecker(Activity activity, JSONObject versionJson) {
        this.activity = activity;
        this.versionJson = versionJson;
    }

    public void promptUpdate(boolean showToastIfNoUpdate) {
        // The result is recorded in UserSession.spareFlag either way.
        if (isNewVersion()) {
            //弹出可选择升级版本提示
            UserSession.spareFlag = true;
            showOptionalDialog();
        } else {
            UserSession.spareFlag = false;
            // The "no update" toast appears only when the caller asks for it.
            if (showToastIfNoUpdate) {
                Toast.makeText(activity.getBaseContext(), R.string.soft_update_no, Toast.LENGTH_LONG).show();
            }
        }
    }

    public boolean isNewVersion() {
        boolean isNewVersion = false;
        try {
            // 获取当前软件版本
            int versionCode = 1;
            try {
                versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (versionJson != null) {
                // "verCode", "verName" and "url" must all be present. A missing key throws, the
                // catch below handles it, and false is returned.
                int newVerCode = versionJson.getInt("verCode");
                versionJson.getString("verName");
                downloadUrl = versionJson.getString("url");
                // Only a strictly higher server code counts as new. An equal code does not.
                if (newVerCode > versionCode) {
                    isNewVersion = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNewVersion;
    }

    // 下载apk(可选择升级)
    public void showOptionalDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.soft_update_title);
        dialog.setMessage(R.string.soft_update_info);
        dialog.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss(); // 关闭dialog

                // 下载apk并安装
                startOptionalDownload();
            }
        });
        dialog.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    // 下载apk(强制升级)
    public void showForceDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.soft_update_title);
        dialog.setMessage(R.string.soft_update_info_force);
        // The forced dialog cannot be dismissed with back and has no later button.
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss(); // 关闭dialog

                // 下载apk并安装
                startForceDownload();
            }
        });
        dialog.create().show();
    }

    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Asks for both read and write access when write is missing, and says whether write access is
     * there already. The answer reaches the activity asynchronously with request code 1.
     */
    public static boolean requestStoragePermission(Activity activity) {
        // Only write access is checked, but both permissions are requested together.
        int permission = android.support.v4.app.ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(activity, storagePermissions, 1);
            return false;
        }
        return true;
    }

    /**
     * 显示强制升级软件更新对话框
     */
    private void startForceDownload() {
        // The download waits for storage access: without it, access is asked for and the update offered again.
        if (!requestStoragePermission(activity)) {
            showForceDialog();
            return;
        }
        // 发出通知
        handler.sendEmptyMessage(3);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        // The forced download offers no cancel, so it always runs to the end or to an error.
        dialog.setCancelable(false);
        dialog.setTitle(R.string.soft_updating); // 正在更新

        View view = LayoutInflater.from(activity).inflate(R.layout.softupdate_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
        dialog.setView(view);

        // Kept in a field so DownloadThread can dismiss it when it finishes.
        this.dialog = dialog.create();
        this.dialog.show();

        // 下载文件
        downloadApk();
    }

    private void startOptionalDownload() {
        if (!requestStoragePermission(activity)) {
            showOptionalDialog();
            return;
        }
        // 发出通知
        handler.sendEmptyMessage(3);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.soft_updating); // 正在更新
        View view = LayoutInflater.from(activity).inflate(R.layout.softupdate_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
        dialog.setView(view);

        dialog.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 设置取消状态
                dialog.dismiss();
                // The loop checks the flag after writing, so one more chunk may land. Message 2 is
                // then never sent and the partial file is not installed.
                cancelled = true;
            }
        });

        this.dialog = dialog.create();
        this.dialog.show();

        // 下载文件
        downloadApk();
    }

    /**
     * 下载apk文件
     */
    private void downloadApk() {
        // 检查读写文件的权限
        requestStoragePermission(activity);

        // 启动新线程下载软件
        new DownloadThread().start();
    }

    /**
     * 连接网络并下载文件
     *
     */
    private class DownloadThread extends Thread {
        /**
         * Saves the download to the external storage directory as download/mamiso.apk. If storage
         * is not mounted, nothing is downloaded and only the dialog is dismissed.
         */
        @Override
        public void run() {
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    savePath = Environment.getExternalStorageDirectory() + "/download";
                    // downloadUrl comes from isNewVersion. A missing or bad URL throws here, and
                    // the catch below handles it.
                    URL url = new URL(downloadUrl);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();

                    File file = new File(savePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        // mkdir creates only the last directory level.
                        file.mkdir();
                    }
                    File apkFile = new File(savePath, "mamiso.apk");
                    // An older file is removed so the download starts from an empty file.
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];

                    // 写入到文件中
                    do {
                        // read returns -1 at end of stream. That pass still posts a progress
                        // update, then sends message 2 and leaves the loop without writing.
                        int numread = is.read(buf);
                        count += numread;
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        handler.sendEmptyMessage(1);
                        // Progress is a percentage of the reported content length: 512 of 2048
                        // bytes gives 25.
                        if (numread <= 0) {
                            // 下载完成 - 也就是没有数据
                            handler.sendEmptyMessage(2);
                            break;
                        } else {
                            // 写入文件
                            fos.write(buf, 0, numread);
                        }
                    } while (!cancelled); // 点击取消就停止下载.

                    fos.close();
                    is.close();
                }
            } catch (Exception e) {
                // Errors are printed. The finally block still dismisses the progress dialog.
                e.printStackTrace();
            } finally {
                // 取消下载对话框显示
                dialog.dismiss();
            }
        }
    }

    /**
     * 下载完成后自动安装apk
     */
    private void installApk() {

        // Same directory and name that DownloadThread writes.
        File file = new File(savePath, "mamiso.apk");

        // 如果文件存在
        if (!file.exists()) {
            return;
        }
        // 安装包须与当前应用同包名、同签名
        if (!hasSameSignatures(file)) {
            // A file that fails the package and signature check is deleted instead of installed.
            file.delete();
            return;
        }
        // 安装apk
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");

        activity.startActivity(intent);
        // The app ends its own process right after starting the installer.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * True only when the archive declares this app's package name and its signature set equals the
     * installed one, in any order. Missing archive info, empty signatures or any exception give
     * false.
     */
    private boolean hasSameSignatures(File apkFile) {
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            if (!activity.getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
