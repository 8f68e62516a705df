// Replacement for the version-check library's download callback (not served here), written from
// this app's calls.
package com.allenliu.versionchecklib.callback;

import java.io.File;

/**
 * Progress and outcome of an update download, called on the main thread.
 */
public interface APKDownloadListener {
    void onDownloading(int progress);

    void onDownloadSuccess(File file);

    void onDownloadFail();
}
