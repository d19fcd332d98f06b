/*
 * Runs DownloadService under Robolectric against a local JDK HttpServer and checks the request
 * path, the saved file and the progress broadcasts. setUp seeds the book bytes, starts the server
 * on a free port and points GlobalVariable.DOWNLOAD_URL at it, and tearDown stops the server. Each
 * test sets the GlobalVariable book fields, then download() collects the broadcasts until the
 * service has finished.
 */
package com.soldavex.booksapp.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soldavex.booksapp.AppTesting;
import com.soldavex.booksapp.global.GlobalVariable;
import com.soldavex.booksapp.models.models.Download;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * 3 * 1024 * 1024 + 500 = 3,146,228 bytes, just over 3 MiB, so the final size of 3 that the
     * tests expect is this length in whole MiB, rounded down.
     */
    private final byte[] book = new byte[3 * 1024 * 1024 + 500];
    private final List<String> requested = new ArrayList<>();
    private HttpServer server;
    private boolean lengthKnown = true;

    @Before
    public void setUp() throws Exception {
        AppTesting.reset();
        // The fixed seed gives the same bytes on every run, so the saved file can be compared byte
        // for byte.
        new Random(1).nextBytes(book);
        // Port 0 lets the system pick a free port, which is read back when DOWNLOAD_URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().toString());
            // A length of 0 makes HttpServer send the body chunked with no Content-Length, which
            // is how the second test hides the size.
            exchange.sendResponseHeaders(200, lengthKnown ? book.length : 0);
            // Closing the body ends the exchange; if it stayed open, the client would keep waiting
            // for more data.
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(book);
            }
        });
        server.start();
        // The trailing slash means the first test's BOOK_URL "uc?export=download&id=abc" is
        // expected to arrive as the request "/uc?export=download&id=abc".
        GlobalVariable.DOWNLOAD_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private List<Download> download() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<Download> progress = new ArrayList<>();
        // The receiver is registered before the service starts, so no early broadcast is missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getParcelableExtra("download"));
            }
        }, new IntentFilter("message_progress"));

        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        AppTesting.waitFor(() -> !progress.isEmpty() && progress.get(progress.size() - 1).getProgress() == 100);
        // Reaching 100 is not enough, so the test also waits for the running flag to clear before
        // it reads the file.
        AppTesting.waitFor(() -> !GlobalVariable.isIntentServiceRunning);
        return progress;
    }

    @Test
    public void downloadsTheRecordedRowAndBroadcastsItsProgress() throws Exception {
        GlobalVariable.BOOK_TAG = "chapter_9";
        GlobalVariable.BOOK_URL = "uc?export=download&id=abc";
        List<Download> progress = download();

        assertEquals(List.of("/uc?export=download&id=abc"), requested);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "chapter_9.pdf");
        assertArrayEquals(book, Files.readAllBytes(file.toPath()));
        assertEquals(3, progress.get(progress.size() - 1).getCurrentFileSize());
        // More than a start and a finish broadcast means that some in-between progress was
        // reported.
        assertTrue(progress.size() > 2);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i).getProgress() >= progress.get(i - 1).getProgress());
            assertTrue(progress.get(i).getCurrentFileSize() >= progress.get(i - 1).getCurrentFileSize());
        }
    }

    @Test
    public void withoutALengthTheSizeStillMoves() throws Exception {
        lengthKnown = false;
        GlobalVariable.BOOK_TAG = "chapter_1";
        List<Download> progress = download();

        // With no total to divide by, the test expects the percentage to stay at 0 until the last
        // broadcast, which download() waits to be 100.
        assertEquals(0, progress.get(progress.size() - 2).getProgress());
        // The expected sizes are 0 at the start, then 1, 2 and 3 as the 3,146,228 bytes pass each
        // whole MiB, then 3 again with the last broadcast.
        assertEquals(List.of(0, 1, 2, 3, 3), progress.stream().map(Download::getCurrentFileSize).toList());
    }
}
