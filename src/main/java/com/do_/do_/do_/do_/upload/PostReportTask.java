/*
 * Posts one prepared byte array to the uploader's base URL under "/c/v2/" and reports the outcome
 * to the given callback, which may be null.
 */
package com.do_.do_.do_.do_.upload;

import com.do_.do_.do_.do_.callback.UploadCallback;

public final class PostReportTask implements Runnable {
    final byte[] data;
    final UploadCallback callback;
    final ReportUploader uploader;

    public PostReportTask(ReportUploader uploader, byte[] data, UploadCallback callback) {
        this.uploader = uploader;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ReportUploader.postData(uploader.baseUrl + "/c/v2/", this.data, this.callback);
    }
}
