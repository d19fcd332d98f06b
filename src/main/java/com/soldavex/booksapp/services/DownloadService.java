/*
 * Runs one download per start intent on IntentService's worker thread. It reads the chosen row
 * from GlobalVariable, streams it into the app's external files directory, and sends local
 * progress broadcasts only when the numbers change.
 */
package com.soldavex.booksapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soldavex.booksapp.global.GlobalVariable;
import com.soldavex.booksapp.models.models.Download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the row recorded in GlobalVariable (its download path, resolved against
 * GlobalVariable.DOWNLOAD_URL) into "<external files dir>/<tag>.pdf", and broadcasts
 * "message_progress" with a Download as it goes; the last one has progress 100.
 */
public class DownloadService extends IntentService {

    private static final int MB = 1024 * 1024;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The flag is set for the whole run and cleared in finally, so a failed download does not
        // leave the home screen refusing new ones.
        GlobalVariable.isIntentServiceRunning = true;
        try {
            download();
        } catch (IOException e) {
            // Failures are only logged, and no final broadcast is sent for them.
            Log.e("DownloadService", "download failed", e);
        } finally {
            GlobalVariable.isIntentServiceRunning = false;
        }
    }

    private void download() throws IOException {
        URLConnection connection = new URL(new URL(GlobalVariable.DOWNLOAD_URL), GlobalVariable.BOOK_URL).openConnection();
        // This is -1 when the server sends no length.
        long total = connection.getContentLengthLong();
        File file = new File(getExternalFilesDir(null), GlobalVariable.BOOK_TAG + ".pdf");

        // FileOutputStream truncates, so an existing file for this tag is rewritten from the
        // start.
        try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            // Starts at -1 so that the first chunk always differs and is sent.
            Download last = new Download(-1, -1);
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
                done += count;
                // the length may be unknown: the size in MB still moves the home screen's bar
                Download download = new Download(total > 0 ? (int) (done * 100 / total) : 0, (int) (done / MB));
                // A chunk is sent only when the percent or the whole-MB count changed, and never
                // at 100, which is kept for the final message. Example: with total 41943040 bytes
                // (40 MB) and done 13631488 bytes (13 MB), 13631488*100/41943040 = 32.5, which
                // truncates to 32. Nothing more goes out until 33% or 14 MB.
                if (download.getProgress() < 100 && (download.getProgress() != last.getProgress()
                        || download.getCurrentFileSize() != last.getCurrentFileSize())) {
                    sendProgress(download);
                    last = download;
                }
            }
            output.flush();
            // Sent after the flush, so the 100 message follows the write of every byte read.
            sendProgress(new Download(100, (int) (done / MB)));
        }
    }

    private void sendProgress(Download download) {
        // This is a local broadcast, so it stays inside the process. The "message_progress" action
        // and the "download" key must match what the receiver registers for.
        Intent intent = new Intent("message_progress");
        intent.putExtra("download", download);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
