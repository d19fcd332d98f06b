/*
 * Test helpers. reset puts GlobalVariable's download fields and the ad and update switches back to
 * defaults. writeBook creates a blank PDF with PDFBox where the app looks for a downloaded tag.
 * waitFor drives the main looper until the app's background loads finish.
 */
package com.soldavex.booksapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.github.javiersantos.appupdater.AppUpdater;
import com.google.android.gms.ads.MobileAds;
import com.soldavex.booksapp.global.GlobalVariable;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Shared by the tests: fresh app state, a small book and waiting on the app's real threads. */
public final class AppTesting {

    private AppTesting() {
    }

    public static void reset() {
        // Static fields outlive a single test, so a download flag left set would make the home
        // screen refuse taps in the next one.
        GlobalVariable.isIntentServiceRunning = false;
        GlobalVariable.downloadFileID = "-1";
        GlobalVariable.BOOK_NAME = "";
        GlobalVariable.BOOK_TAG = "";
        GlobalVariable.BOOK_URL = "";
        // No interstitial and no update dialog show unless a test turns them on.
        MobileAds.setServingAds(false);
        AppUpdater.setStoreVersion(null);
    }

    /** Writes "<external files dir>/<tag>.pdf" with the given number of pages. */
    public static File writeBook(String tag, int pages) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getExternalFilesDir(null), tag + ".pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage(new PDRectangle(200, 300)));
            }
            document.save(file);
        }
        return file;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idles first, so work posted back from background threads has run before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test after ten seconds rather than letting it hang.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
