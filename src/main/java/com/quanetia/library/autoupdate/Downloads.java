/*
 * Builds a DownloadManager request from the Version's appUrl, titles it with appName, describes it
 * with newVerName and enqueues it with the system download service, which then carries out the
 * download itself.
 */
package com.quanetia.library.autoupdate;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/** Hands the new version's file to the system DownloadManager. */
public class Downloads {

    public void submit(Application context, Version version) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(version.appUrl));
        request.setTitle(version.appName);
        request.setDescription(version.newVerName);
        manager.enqueue(request);
    }
}
