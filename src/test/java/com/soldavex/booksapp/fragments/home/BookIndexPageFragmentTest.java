/*
 * Drives the home list that HomeActivity hosts. launch starts the activity from the manifest's
 * launch intent, row builds and binds one row by hand, and tap clicks it. The tests check which
 * intent or service a tap starts and what GlobalVariable holds afterwards. They also cover how
 * progress broadcasts move the download bar, the last-read button, the scroll label and the
 * storage permission flow.
 */
package com.soldavex.booksapp.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.soldavex.booksapp.AppTesting;
import com.soldavex.booksapp.activities.HomeActivity;
import com.soldavex.booksapp.activities.PdfReaderActivity;
import com.soldavex.booksapp.global.GlobalVariable;
import com.soldavex.booksapp.models.models.Download;
import com.soldavex.booksapp.services.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import islamicbooks.kitabulfitan.R;

@RunWith(RobolectricTestRunner.class)
public class BookIndexPageFragmentTest {

    private Application app;
    private ShadowApplication shadowApp;
    private HomeActivity home;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Clears the download statics so that a row left downloading by another test does not
        // block taps.
        AppTesting.reset();
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    private void launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        list = home.findViewById(R.id.recycler_view);
    }

    private TextView row(int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // BooksAdapter has one view type, 0, so passing 0 for every position holds only while that
        // stays true.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return (TextView) holder.itemView;
    }

    private void tap(int position) {
        row(position).performClick();
    }

    private String string(int id) {
        return app.getString(id);
    }

    @Test
    public void listShowsTheChaptersAndTheStoreRows() {
        launch();
        assertEquals(67, list.getAdapter().getItemCount());
        assertEquals("সূচিপত্র", row(0).getText().toString());
        assertEquals("বছর মাস", row(64).getText().toString());
        assertEquals(GlobalVariable.MORE_ISLAMIC_APPS, row(65).getText().toString());
        assertEquals(GlobalVariable.MORE_ISLAMIC_APPS2, row(66).getText().toString());

        // Swapping in an empty fragment and popping back recreates the list's view; still 67 means
        // the rows were not added a second time.
        home.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        home.getSupportFragmentManager().executePendingTransactions();
        home.getSupportFragmentManager().popBackStackImmediate();
        list = home.findViewById(R.id.recycler_view);
        assertEquals(67, list.getAdapter().getItemCount());
    }

    @Test
    public void tapOnDownloadedChapterOpensTheReader() throws Exception {
        AppTesting.writeBook("chapter_1", 1);
        launch();
        tap(2);

        Intent intent = shadowApp.getNextStartedActivity();
        assertEquals(PdfReaderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra(GlobalVariable.BOOK_ID_));
        assertEquals(string(R.string.app_name) + " " + row(2).getText(), intent.getStringExtra(GlobalVariable.BOOK_NAME_));
        assertEquals("chapter_1", intent.getStringExtra(GlobalVariable.BOOK_TAG_));
        assertEquals("https://drive.google.com/file/d/0SampleDriveFileId/preview", intent.getStringExtra(GlobalVariable.BOOK_URL_));
        assertEquals(row(2).getText().toString(), intent.getStringExtra(GlobalVariable.TOOLBAR_TITLE_));
    }

    @Test
    public void withAnInterstitialLoadedTheReaderOpensWhenTheAdCloses() throws Exception {
        AppTesting.writeBook("chapter_1", 1);
        MobileAds.setServingAds(true);
        launch();
        tap(5);

        Intent intent = shadowApp.getNextStartedActivity();
        assertEquals(PdfReaderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5", intent.getStringExtra(GlobalVariable.BOOK_ID_));
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void tapOnMissingChapterStartsTheDownload() {
        launch();
        tap(3);

        assertEquals(DownloadService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals("3", GlobalVariable.downloadFileID);
        assertEquals("uc?export=download&id=0SampleDriveFileId", GlobalVariable.BOOK_URL);
        assertEquals("chapter_1", GlobalVariable.BOOK_TAG);
        // The bar shows with the name being downloaded.
        assertEquals(View.VISIBLE, home.findViewById(R.id.download_bar).getVisibility());
        assertEquals(GlobalVariable.BOOK_NAME, ((TextView) home.findViewById(R.id.book_name)).getText().toString());
    }

    @Test
    public void downloadWithoutNetworkOrWhileAnotherRunsIsRefused() {
        launch();
        // With no active network there is a toast, no service, and the bar stays hidden.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(3);
        assertEquals(string(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowApp.getNextStartedService());
        assertEquals(View.GONE, home.findViewById(R.id.download_bar).getVisibility());

        // The running-download check wins even with no network, and while it holds, the store rows
        // start nothing either.
        GlobalVariable.isIntentServiceRunning = true;
        tap(3);
        assertEquals(string(R.string.current_file_downloading), ShadowToast.getTextOfLatestToast());
        tap(65);
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void progressBroadcastsMoveTheBarUntilTheDownloadCompletes() {
        launch();
        GlobalVariable.downloadFileID = "3";
        ProgressBar bar = home.findViewById(R.id.progress);
        TextView label = home.findViewById(R.id.progress_text);
        boolean[] refreshed = {false};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });

        broadcast(new Download(40, 13));
        assertEquals(32, bar.getProgress());
        assertEquals("(13/40) MB", label.getText().toString());
        assertEquals("3", GlobalVariable.downloadFileID);

        broadcast(new Download(100, 40));
        assertEquals(View.GONE, home.findViewById(R.id.download_bar).getVisibility());
        assertEquals("-1", GlobalVariable.downloadFileID);
        assertTrue(refreshed[0]);
        assertEquals(string(R.string.download_completed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Uses the same action and extra name as DownloadService. Idling delivers it, since local
     * broadcasts arrive through the main looper.
     */
    private void broadcast(Download download) {
        Intent intent = new Intent("message_progress");
        intent.putExtra("download", download);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void storeRowsOpenTheirDeveloperPages() {
        launch();
        tap(65);
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Publisher",
                shadowApp.getNextStartedActivity().getDataString());
        tap(66);
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio",
                shadowApp.getNextStartedActivity().getDataString());
    }

    @Test
    public void lastReadButtonReopensTheSavedBookAtTheSavedPage() {
        launch();
        View lastRead = home.findViewById(R.id.fab_full_btn);
        lastRead.performClick();
        assertEquals(string(R.string.not_last_read), ShadowToast.getTextOfLatestToast());
        assertNull(shadowApp.getNextStartedActivity());

        app.getSharedPreferences("", 0).edit()
                .putString(GlobalVariable.BOOK_ID_Prefs, "7")
                .putString(GlobalVariable.BOOK_TAG_Prefs, "chapter_1")
                .putString(GlobalVariable.Toolbar_Title_Prefs, "title")
                .putInt(GlobalVariable.BOOK_PAGE_Prefs, 4)
                .commit();
        lastRead.performClick();
        Intent intent = shadowApp.getNextStartedActivity();
        assertEquals(PdfReaderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra(GlobalVariable.BOOK_ID_));
        assertEquals("title", intent.getStringExtra(GlobalVariable.TOOLBAR_TITLE_));
        assertEquals(4, intent.getIntExtra(GlobalVariable.BOOK_PAGE_, 0));
    }

    @Test
    public void continueReadingLabelHidesWhileTheListScrollsDown() {
        launch();
        View label = home.findViewById(R.id.chat_fab_text);
        list.scrollBy(0, 300);
        assertEquals(View.GONE, label.getVisibility());
        list.scrollBy(0, -100);
        assertEquals(View.VISIBLE, label.getVisibility());
    }

    @Test
    public void belowApi30GrantingTheAskedStoragePermissionStartsTheDownload() {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            // A denied write gives a toast and no service. A granted one starts the download as a
            // plain tap would, with its own toast.
            answerPermissionRequest(PackageManager.PERMISSION_DENIED);
            assertEquals(string(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
            assertNull(shadowApp.getNextStartedService());

            answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Checked after SDK_INT is restored; the service was already started inside the try.
        assertEquals(DownloadService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals("3", GlobalVariable.downloadFileID);
        assertEquals(View.VISIBLE, home.findViewById(R.id.download_bar).getVisibility());
        assertEquals(string(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
    }

    /** A missing chapter's tap asks for storage; the write permission's answer is given, read is granted. */
    private void answerPermissionRequest(int write) {
        launch();
        tap(3);
        // The results array follows the requested order, write then read, as this helper assumes;
        // each call launches a fresh home.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{write, PackageManager.PERMISSION_GRANTED});
    }
}
