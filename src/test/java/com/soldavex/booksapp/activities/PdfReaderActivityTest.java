/*
 * Drives PdfReaderActivity under Robolectric. open starts it with the six intent extras, and
 * openBook first writes a 45-page chapter_1.pdf and waits until book "2" shows its 8 pages at the
 * asked page. Each test then works the toolbar menu, buttons, search box and lifecycle, and checks
 * the PDFView, preferences, bookmarks database and started intents. Page numbers in the checks are
 * zero-based, as PDFView counts them. Waits go through AppTesting.waitFor because the pages load
 * off the main thread.
 */
package com.soldavex.booksapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.javiersantos.appupdater.AppUpdater;
import com.google.android.material.snackbar.Snackbar;
import com.soldavex.booksapp.AppTesting;
import com.soldavex.booksapp.global.GlobalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import islamicbooks.kitabulfitan.R;

@RunWith(RobolectricTestRunner.class)
public class PdfReaderActivityTest {

    /**
     * Web address passed as the book's URL; the reader shows it when the PDF is missing.
     */
    private static final String WEB = "https://example.org/chapter/preview";

    private Application app;
    private ShadowApplication shadowApp;
    private ActivityController<PdfReaderActivity> controller;
    private PdfReaderActivity reader;
    private PDFView pdfView;

    @Before
    public void setUp() {
        // Resets shared statics so that a download flag or ad switch from another test does not
        // leak in.
        AppTesting.reset();
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    /**
     * setup() brings the activity to resumed, and the idle then runs what its creation posted to
     * the main looper.
     */
    private void open(String bookId, String tag, int page) {
        Intent intent = new Intent(app, PdfReaderActivity.class)
                .putExtra(GlobalVariable.BOOK_ID_, bookId)
                .putExtra(GlobalVariable.BOOK_NAME_, "name")
                .putExtra(GlobalVariable.BOOK_TAG_, tag)
                .putExtra(GlobalVariable.BOOK_URL_, WEB)
                .putExtra(GlobalVariable.TOOLBAR_TITLE_, "title")
                .putExtra(GlobalVariable.BOOK_PAGE_, page);
        controller = Robolectric.buildActivity(PdfReaderActivity.class, intent).setup();
        reader = controller.get();
        pdfView = reader.findViewById(R.id.pdfView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens book "2" (an 8-page slice) of a written chapter_1.pdf at the given page. */
    private void openBook(int page) throws Exception {
        AppTesting.writeBook("chapter_1", 45);
        open("2", "chapter_1", page);
        // Waits for the slice's 8 pages and the start page together, since loading finishes on
        // another thread.
        AppTesting.waitFor(() -> pdfView.getPageCount() == 8 && pdfView.getCurrentPage() == page);
    }

    /**
     * The reader's options live on its Toolbar's menu.
     */
    private Menu menu() {
        return ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu();
    }

    private void select(int itemId) {
        menu().performIdentifierAction(itemId, 0);
    }

    /**
     * Returns the resource id the icon was built from. Index 1 holds the scroll-direction item and
     * index 3 the bookmark, as the checks below use them.
     */
    private int iconOf(int index) {
        return shadowOf(menu().getItem(index).getIcon()).getCreatedFromResId();
    }

    /**
     * Reads PDFView's private nightMode field through reflection, so a renamed field in the
     * library breaks only these checks.
     */
    private boolean nightMode() throws Exception {
        Field field = PDFView.class.getDeclaredField("nightMode");
        field.setAccessible(true);
        return field.getBoolean(pdfView);
    }

    /**
     * Idles after the click so that handlers posted from it have run before the asserts.
     */
    private void click(int viewId) {
        reader.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheVolumesPageSliceFromTheGivenPageInLightMode() throws Exception {
        openBook(3);
        assertEquals(View.VISIBLE, pdfView.getVisibility());
        assertFalse(nightMode());
        assertEquals("title", reader.getSupportActionBar().getTitle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, reader.findViewById(R.id.not_found_layout).getVisibility());
    }

    @Test
    public void savedNightModePreferenceOpensInDarkModeAndEveryReloadKeepsIt() throws Exception {
        app.getSharedPreferences("", 0).edit().putBoolean("", true).commit();
        openBook(0);
        assertTrue(nightMode());

        EditText box = reader.findViewById(R.id.search);
        // Typing 2 means the second page, index 1.
        box.setText("2");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTesting.waitFor(() -> pdfView.getPageCount() == 8 && pdfView.getCurrentPage() == 1);
        assertTrue(nightMode());
        select(R.id.vertical_horizontal);
        AppTesting.waitFor(() -> pdfView.getPageCount() == 8 && pdfView.isSwipeVertical());
        assertTrue(nightMode());
        box.setText("3");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTesting.waitFor(() -> pdfView.getPageCount() == 8 && pdfView.getCurrentPage() == 2);
        assertTrue(nightMode());
        click(R.id.last_read_open);
        // Only the page count is awaited, since the page that opens is not checked here.
        AppTesting.waitFor(() -> pdfView.getPageCount() == 8);
        assertTrue(nightMode());
    }

    @Test
    public void missingFileFallsBackToTheWebAddressAndRefreshLeadsHome() throws Exception {
        // A cache file is planted to prove that refresh clears the cache.
        File cached = new File(app.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        // Tag "missing" has no PDF on disk, so after the one-second idle the reader swaps to the
        // web fallback.
        open("2", "missing", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, reader.findViewById(R.id.not_found_layout).getVisibility());
        assertEquals(View.GONE, pdfView.getVisibility());
        WebView webView = reader.findViewById(R.id.webview);
        assertEquals(WEB, shadowOf(webView).getLastLoadedUrl());
        // The proxy answers every method with the same Uri, which holds only while the client asks
        // for nothing but getUrl.
        WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("https://example.org/other"));
        // true means the reader keeps the link inside its own WebView, as the last loaded URL
        // shows.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals("https://example.org/other", shadowOf(webView).getLastLoadedUrl());

        // Refresh clears the cache directory and swaps itself for a back button, which starts
        // HomeActivity and finishes the reader.
        click(R.id.refresh);
        assertFalse(cached.exists());
        assertEquals(View.GONE, reader.findViewById(R.id.refresh).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.back).getVisibility());
        click(R.id.back);
        assertEquals(HomeActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void bookmarkIsSavedThenDeletedOnReopeningAndItsIconFollows() throws Exception {
        openBook(0);
        assertEquals(R.drawable.ic_baseline_bookmark_border_24, iconOf(3));

        // A bookmark row keyed by book id 2 is written straight to Room, and the icon turns from
        // outline to filled.
        select(R.id.bookmark);
        assertTrue(GlobalVariable.getDatabase(app).daoClass().getUserById(2));
        assertEquals(app.getString(R.string.book_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_baseline_bookmark_24, iconOf(3));

        // The reader is fully destroyed and reopened, so the filled icon must come from the stored
        // row, not from activity state.
        controller.pause().stop().destroy();
        open("2", "chapter_1", 0);
        assertEquals(R.drawable.ic_baseline_bookmark_24, iconOf(3));

        // Selecting again on a bookmarked book deletes the row.
        select(R.id.bookmark);
        assertFalse(GlobalVariable.getDatabase(app).daoClass().getUserById(2));
        assertEquals(app.getString(R.string.book_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_baseline_bookmark_border_24, iconOf(3));
    }

    @Test
    public void pageJumpGoesToTheOneBasedNumberAndRefusesAnEmptyBox() throws Exception {
        openBook(0);
        // The search item only reveals the search bar; the jump runs on the keyboard's search
        // action.
        select(R.id.search);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.search_bar).getVisibility());

        EditText box = reader.findViewById(R.id.search);
        // An empty box gives a toast and no jump.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please enter search page number", ShadowToast.getTextOfLatestToast());

        // One-based entry 5 lands on index 4, then the box empties and the bar hides.
        box.setText("5");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTesting.waitFor(() -> pdfView.getPageCount() == 8 && pdfView.getCurrentPage() == 4);
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, reader.findViewById(R.id.search_bar).getVisibility());

        // 99999999999 is larger than int's 2147483647, and the reader answers it like an empty
        // box: a second toast, and the page stays at 4.
        box.setText("99999999999");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Please enter search page number", ShadowToast.getTextOfLatestToast());
        assertEquals(4, pdfView.getCurrentPage());
    }

    @Test
    public void scrollDirectionSwitchesAndKeepsThePage() throws Exception {
        // Horizontal is the default. Each switch reloads in the other direction at the same page,
        // and the icon alternates between the two swap drawables.
        openBook(2);
        assertFalse(pdfView.isSwipeVertical());
        select(R.id.vertical_horizontal);
        AppTesting.waitFor(() -> pdfView.getPageCount() == 8 && pdfView.isSwipeVertical());
        assertEquals(2, pdfView.getCurrentPage());
        assertEquals(R.drawable.ic_swap_horiz_black_24dp, iconOf(1));

        select(R.id.vertical_horizontal);
        AppTesting.waitFor(() -> pdfView.getPageCount() == 8 && !pdfView.isSwipeVertical());
        assertEquals(2, pdfView.getCurrentPage());
        assertEquals(R.drawable.ic_swap_vert_black_24dp, iconOf(1));
    }

    @Test
    public void rotateSwitchesBetweenLandscapeAndPortrait() throws Exception {
        // Each rotate selection flips the requested orientation, starting with landscape.
        openBook(0);
        select(R.id.screen_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        select(R.id.screen_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
    }

    @Test
    public void fullScreenAndPageTapsToggleTheToolbar() throws Exception {
        // full_screen hides the action bar and exit_full_screen shows it again; in full screen,
        // each tap on the PDF toggles it.
        openBook(0);
        click(R.id.full_screen);
        assertFalse(reader.getSupportActionBar().isShowing());
        click(R.id.exit_full_screen);
        assertTrue(reader.getSupportActionBar().isShowing());

        click(R.id.full_screen);
        pdfView.performClick();
        assertTrue(reader.getSupportActionBar().isShowing());
        pdfView.performClick();
        assertFalse(reader.getSupportActionBar().isShowing());
    }

    @Test
    public void nightModeOnAndOffReloadThePagesInTheCurrentDirection() throws Exception {
        // Night mode on and off each reload the pages, and the reload keeps the chosen direction
        // and its icon.
        openBook(0);
        click(R.id.night_mode_on);
        AppTesting.waitFor(() -> pdfView.getPageCount() == 8);
        assertTrue(nightMode());
        assertFalse(pdfView.isSwipeVertical());

        select(R.id.vertical_horizontal);
        AppTesting.waitFor(() -> pdfView.getPageCount() == 8 && pdfView.isSwipeVertical());
        click(R.id.night_mode_off);
        AppTesting.waitFor(() -> pdfView.getPageCount() == 8);
        assertFalse(nightMode());
        assertTrue(pdfView.isSwipeVertical());
        assertEquals(R.drawable.ic_swap_horiz_black_24dp, iconOf(1));
    }

    @Test
    public void markedPageIsStoredAndReopenedInTheCurrentDirection() throws Exception {
        // Marking stores the current index 3 in the reader's own preference file and confirms with
        // a snackbar. Opening the mark returns to 3 in whichever direction is current.
        openBook(3);
        click(R.id.last_read_mark);
        assertEquals(3, reader.getSharedPreferences(PdfReaderActivity.mypreference, 0).getInt(PdfReaderActivity.page, -1));
        // Found through the material library's own text id inside the shown snackbar.
        View snackbar = reader.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("This page is marked as last read page ", ((TextView) snackbar).getText().toString());

        EditText box = reader.findViewById(R.id.search);
        box.setText("1");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTesting.waitFor(() -> pdfView.getPageCount() == 8 && pdfView.getCurrentPage() == 0);
        click(R.id.last_read_open);
        AppTesting.waitFor(() -> pdfView.getPageCount() == 8 && pdfView.getCurrentPage() == 3);
        assertFalse(pdfView.isSwipeVertical());

        select(R.id.vertical_horizontal);
        AppTesting.waitFor(() -> pdfView.getPageCount() == 8 && pdfView.isSwipeVertical());
        click(R.id.last_read_open);
        AppTesting.waitFor(() -> pdfView.getPageCount() == 8 && pdfView.getCurrentPage() == 3);
        assertTrue(pdfView.isSwipeVertical());
    }

    @Test
    public void shareTakesAScreenshotAndOpensTheChooser() throws Exception {
        // Sharing shows a branded layout with the app name while hiding the fab menu and the ad.
        // After about 100 ms it starts a chooser whose inner intent carries a non-empty image file
        // and the store link, then restores the layout.
        openBook(0);
        click(R.id.share_fab);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.share_app_layout).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.fab_menu).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.adView).getVisibility());
        assertEquals(app.getString(R.string.app_name), ((TextView) reader.findViewById(R.id.book_name)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent chooser = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        assertEquals("https://play.google.com/store/apps/developer?id=Islamic+Books", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(View.GONE, reader.findViewById(R.id.share_app_layout).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.fab_menu).getVisibility());

        // Pointing external storage beneath a regular file makes the directory impossible to
        // create, so saving fails: no chooser, the share_failed toast, and every hidden view shown
        // again.
        File notADirectory = new File(app.getCacheDir(), "file");
        assertTrue(notADirectory.createNewFile());
        ShadowEnvironment.setExternalStorageDirectory(new File(notADirectory, "storage").toPath());
        click(R.id.share_fab);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(shadowApp.getNextStartedActivity());
        assertEquals(app.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, reader.findViewById(R.id.share_app_layout).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.fab_menu).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void moreAppsAndRateOpenTheStore() throws Exception {
        // more_apps opens the developer store page and rate the market page. rate falls back to
        // the web details page when only that intent resolves.
        openBook(0);
        select(R.id.more_apps);
        assertEquals("https://play.google.com/store/apps/developer?id=Islamic+Books", shadowApp.getNextStartedActivity().getDataString());
        select(R.id.rate);
        assertEquals("market://details?id=islamicbooks.kitabulfitan", shadowApp.getNextStartedActivity().getDataString());

        // With checkActivities on, an intent that nothing resolves cannot start, so only the web
        // intent given a ResolveInfo goes through.
        shadowApp.checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=islamicbooks.kitabulfitan"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        select(R.id.rate);
        assertEquals(web.getDataString(), shadowApp.getNextStartedActivity().getDataString());
    }

    @Test
    public void readingPositionIsSavedOnPauseAndOnBackAndUp() throws Exception {
        // Pausing writes the book's id, tag, URL, title and page into the last-read preferences.
        // Back and the toolbar's home item each write the page again and finish.
        openBook(3);
        controller.pause();
        SharedPreferences saved = app.getSharedPreferences("", 0);
        assertEquals("2", saved.getString(GlobalVariable.BOOK_ID_Prefs, ""));
        assertEquals("chapter_1", saved.getString(GlobalVariable.BOOK_TAG_Prefs, ""));
        assertEquals(WEB, saved.getString(GlobalVariable.BOOK_URL_Prefs, ""));
        assertEquals("title", saved.getString(GlobalVariable.Toolbar_Title_Prefs, ""));
        assertEquals(3, saved.getInt(GlobalVariable.BOOK_PAGE_Prefs, -1));

        // Cleared first, so the page found after back must come from the back press itself.
        saved.edit().clear().commit();
        reader.onBackPressed();
        assertEquals(3, saved.getInt(GlobalVariable.BOOK_PAGE_Prefs, -1));
        assertTrue(reader.isFinishing());

        openBook(5);
        // android.R.id.home is the up button's item id.
        reader.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(5, saved.getInt(GlobalVariable.BOOK_PAGE_Prefs, -1));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void updateDialogShowsOnlyWhenTheStoreHasANewerVersion() throws Exception {
        // With no store version there is no dialog; once the store reports 1.1, a newly opened
        // reader shows the update dialog.
        open("2", "missing", 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AppUpdater.setStoreVersion("1.1");
        open("2", "missing", 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
