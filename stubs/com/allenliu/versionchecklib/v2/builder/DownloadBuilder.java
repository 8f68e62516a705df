// Replacement for the version-check library's download task (not served here), written from this
// app's calls: a dialog with the title and content; confirming downloads the URL with
// HttpURLConnection (which honours the JVM's http.proxyHost) into the app's files folder.
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.allenliu.versionchecklib.callback.APKDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers the download in a dialog and reports progress, success or failure on the main thread.
 */
public class DownloadBuilder {
    private final UIData uiData;
    private APKDownloadListener listener;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public DownloadBuilder setApkDownloadListener(APKDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void executeMission(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(uiData.title)
                .setMessage(uiData.content)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File dir = context.getExternalFilesDir(null);
                        download(new File(dir != null ? dir : context.getCacheDir(), "update.apk"));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void download(final File file) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(uiData.downloadUrl).openConnection();
                    int total = connection.getContentLength();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int shown = -1;
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            final int percent = total > 0 ? (int) (done * 100 / total) : -1;
                            if (percent != shown) {
                                shown = percent;
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onDownloading(percent);
                                    }
                                });
                            }
                        }
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    Log.w("AllenVersionChecker", "download of " + uiData.downloadUrl + " failed", e);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadFail();
                        }
                    });
                }
            }
        }).start();
    }
}
