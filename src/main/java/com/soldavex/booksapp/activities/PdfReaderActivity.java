/*
 * Shows one volume of a book as a fixed range of pages from a PDF stored in the app's external
 * files directory, with ads, sharing, bookmarking and last-read tracking around it. onCreate reads
 * the volume id, tag, URL, title and start page from the launching intent, picks the page range
 * for that id into the shared GlobalVariable.pages, and loads the PDF in light or dark mode. Every
 * later reload (scroll direction, night mode, page search, last read) rebuilds the PDFView from
 * the same file path and page range. These reloads keep the current page and read the isHorizontal
 * and isNightModeON flags. If the PDF has no pages after one second, the book URL is shown in a
 * WebView instead. Bookmarks go to the Room-style database behind GlobalVariable, and the last
 * book and page go to shared preferences on pause, destroy, back and up navigation.
 */
package com.soldavex.booksapp.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.soldavex.booksapp.database.entity.User;
import com.soldavex.booksapp.global.GlobalVariable;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;

import islamicbooks.kitabulfitan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import static com.soldavex.booksapp.global.GlobalVariable.BOOK_ID_;
import static com.soldavex.booksapp.global.GlobalVariable.BOOK_ID_Prefs;
import static com.soldavex.booksapp.global.GlobalVariable.BOOK_NAME_;
import static com.soldavex.booksapp.global.GlobalVariable.BOOK_NAME_Prefs;
import static com.soldavex.booksapp.global.GlobalVariable.BOOK_PAGE_;
import static com.soldavex.booksapp.global.GlobalVariable.BOOK_PAGE_Prefs;
import static com.soldavex.booksapp.global.GlobalVariable.BOOK_TAG_;
import static com.soldavex.booksapp.global.GlobalVariable.BOOK_TAG_Prefs;
import static com.soldavex.booksapp.global.GlobalVariable.BOOK_URL_;
import static com.soldavex.booksapp.global.GlobalVariable.BOOK_URL_Prefs;
import static com.soldavex.booksapp.global.GlobalVariable.TOOLBAR_TITLE_;
import static com.soldavex.booksapp.global.GlobalVariable.Toolbar_Title_Prefs;

public class PdfReaderActivity extends AppCompatActivity {

    /**
     * Menu of floating buttons; every button handler closes it after acting, and the share flow
     * hides it until the screenshot is taken.
     */
    FloatingActionMenu floatingActionMenu;
    FloatingActionButton fullScreen, exitFullScreen, nightModeOn, nightModeOFF, markAsLastRead, openLastRead, shareFab, draw;
    EditText editTextSearch;
    CardView searchBar;
    PDFView pdfView;
    /**
     * Set only in onCreateOptionsMenu; handlers that change icons through menu.getItem assume the
     * options menu has already been created.
     */
    private Menu menu;
    Context context;
    /**
     * BOOK_TAG is the PDF file name without extension; every loader builds the path as external
     * files dir + "/" + BOOK_TAG + ".pdf".
     */
    private String BOOK_TAG = "", TOOLBAR_TITLE = "";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Zero-based page the first load opens on, taken from the intent extra with 0 when the extra
     * is absent.
     */
    private int PAGE_NO = 0;
    Button refresh, back;
    RelativeLayout notFoundLayout, shareAppLayout;
    private TextView message, appLink, appName;
    /**
     * Key for the single last-read page in the "mypref" file; one value is kept for all books, not
     * one per book.
     */
    public static final String page = "page";
    public static final String mypreference = "mypref";
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Toggled by the search menu item to show or hide the page-number search bar.
     */
    private boolean isSearchOpen = false;
    /**
     * Despite the name, false means the view currently swipes horizontally (the first load uses
     * swipeHorizontal(true)); the scroll menu item flips it after switching to the other
     * direction.
     */
    private boolean isHorizontal = false;
    /**
     * Mirrors whether this volume id has a bookmark row; set from the database in setBookMarkIcon
     * and flipped by the bookmark menu item.
     */
    private boolean isBookmarked = false;
    /**
     * False means portrait was last requested; the rotate menu item alternates between portrait
     * and landscape.
     */
    private boolean isRotate = false;
    private boolean isNightModeON = false;
    /**
     * Drives screenTapped: false shows the toolbar on the next tap, true hides it.
     */
    private boolean isTapped = false;
    /**
     * Filled by rate() from the application context before building the store URIs.
     */
    public static String PACKAGE_NAME;
    /**
     * Loaded once here in onCreate and reloaded by every listener event in backWithAds, so a ready
     * ad is usually available when leaving.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private SpinKitView spinKitView;
    private WebView webView;
    private String BOOK_ID = "",
            BOOK_NAME = "",
            BOOK_URL = "";

    /**
     * Sets up the whole screen in order: views, ads, preferences, the volume's page range, the
     * first PDF load, then every click and editor listener.
     */
    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Keeps the screen awake while reading.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // set home as back
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // getting book id, name, tag, url and last updated page number
        BOOK_ID = getIntent().getStringExtra(BOOK_ID_);
        // BOOK_ID must be present: the page-range chain below calls equalsIgnoreCase on it, and
        // the bookmark code parses it with Integer.parseInt.
        BOOK_NAME = getIntent().getStringExtra(BOOK_NAME_);
        BOOK_TAG = getIntent().getStringExtra(BOOK_TAG_);
        BOOK_URL = getIntent().getStringExtra(BOOK_URL_);
        TOOLBAR_TITLE = getIntent().getStringExtra(TOOLBAR_TITLE_);
        // Page index to open first; 0 when the launcher passes no page.
        PAGE_NO = getIntent().getIntExtra(BOOK_PAGE_, 0);
        // getting toolbar title
        Objects.requireNonNull(getSupportActionBar()).setTitle(TOOLBAR_TITLE);
        // set any context
        context = this;

        floatingActionMenu = findViewById(R.id.fab_menu);
        fullScreen = findViewById(R.id.full_screen);
        exitFullScreen = findViewById(R.id.exit_full_screen);
        nightModeOn = findViewById(R.id.night_mode_on);
        nightModeOFF = findViewById(R.id.night_mode_off);
        markAsLastRead = findViewById(R.id.last_read_mark);
        openLastRead = findViewById(R.id.last_read_open);
        shareFab = findViewById(R.id.share_fab);
        refresh = findViewById(R.id.refresh);
        back = findViewById(R.id.back);
        notFoundLayout = findViewById(R.id.not_found_layout);
        shareAppLayout = findViewById(R.id.share_app_layout);
        message = findViewById(R.id.message);
        appLink = findViewById(R.id.app_link);
        appName = findViewById(R.id.book_name);
        webView = findViewById(R.id.webview);
        spinKitView = findViewById(R.id.spin_kit);

        // The share overlay stays hidden except during the short window in which the share button
        // captures a screenshot.
        shareAppLayout.setVisibility(View.GONE);

        /*------------------------------------------------------
        this method checks for a new update
        -------------------------------------------------------*/
        AppUpdater appUpdater = new AppUpdater(this);
        // Shows any available app update as a dialog.
        appUpdater.setDisplay(Display.DIALOG);
        appUpdater.start();


        /* ---------- load Interstitial ad ------------ */
        MobileAds.initialize(this, getString(R.string.app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        /* ---------- load Interstitial ad ------------ */


        /* --------- load banner ad --------- */
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        /* --------- load banner ad --------- */

        pref = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        // This editor writes to "mypref" and is used only for the last-read mark.
        editor = pref.edit();
        pdfView = findViewById(R.id.pdfView);
        editTextSearch = findViewById(R.id.search);
        searchBar = findViewById(R.id.search_bar);


        // for setting pages dedicated for each book
        if (BOOK_ID.equalsIgnoreCase("0")) {
            // Each volume id selects the PDF page indices the viewer may show, and every later
            // load passes the same array to pages(). Neighbouring volumes often share a boundary
            // page; for example id "1" ends at 33 and id "2" starts at 33. An id not listed leaves
            // GlobalVariable.pages as it was, because the field is static.
            GlobalVariable.pages = new int[]{0, 1, 2, 3};
        } else if (BOOK_ID.equalsIgnoreCase("1")) {
            GlobalVariable.pages = new int[]{4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
                    14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
                    25, 26, 27, 28, 29, 30, 31, 32, 33};
        } else if (BOOK_ID.equalsIgnoreCase("2")) {
            GlobalVariable.pages = new int[]{33, 34, 35, 36, 37, 38, 39, 40};
        } else if (BOOK_ID.equalsIgnoreCase("3")) {
            GlobalVariable.pages = new int[]{40, 41, 42, 43, 44, 45, 46, 47, 48, 49};
        } else if (BOOK_ID.equalsIgnoreCase("4")) {
            GlobalVariable.pages = new int[]{49, 50, 51, 52, 53, 54, 55};
        } else if (BOOK_ID.equalsIgnoreCase("5")) {
            GlobalVariable.pages = new int[]{55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69};
        } else if (BOOK_ID.equalsIgnoreCase("6")) {
            GlobalVariable.pages = new int[]{69, 70, 71, 72, 73};
        } else if (BOOK_ID.equalsIgnoreCase("7")) {
            GlobalVariable.pages = new int[]{74, 75, 76, 77, 78, 79, 80};
        } else if (BOOK_ID.equalsIgnoreCase("8")) {
            GlobalVariable.pages = new int[]{81, 82, 83, 84, 85, 86, 87, 88, 89,
                    90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100,
                    101, 102, 103, 104, 105, 106, 107, 108, 109, 110,
                    111, 112, 113, 114, 115, 116, 117, 118,
                    119, 120, 121, 122, 123, 124, 125, 126, 127, 128,
                    129, 130, 131, 132, 133};
        } else if (BOOK_ID.equalsIgnoreCase("9")) {
            GlobalVariable.pages = new int[]{133, 134, 135, 136, 137, 138, 139};
        } else if (BOOK_ID.equalsIgnoreCase("10")) {
            GlobalVariable.pages = new int[]{139, 140, 141, 142, 143, 144, 145, 146, 147, 148};
        } else if (BOOK_ID.equalsIgnoreCase("11")) {
            GlobalVariable.pages = new int[]{148, 149, 150, 151, 152, 153, 154, 155, 156, 157, 158, 159, 160, 161};
        } else if (BOOK_ID.equalsIgnoreCase("12")) {
            GlobalVariable.pages = new int[]{161, 162, 163, 164, 165, 166, 167};
        } else if (BOOK_ID.equalsIgnoreCase("13")) {
            GlobalVariable.pages = new int[]{167, 168, 169, 170, 171, 172};
        } else if (BOOK_ID.equalsIgnoreCase("14")) {
            GlobalVariable.pages = new int[]{172, 173, 174, 175, 176, 177, 178, 179, 180, 181, 182, 183};
        } else if (BOOK_ID.equalsIgnoreCase("15")) {
            GlobalVariable.pages = new int[]{183, 184, 185, 186, 187, 188, 189, 190};
        } else if (BOOK_ID.equalsIgnoreCase("16")) {
            GlobalVariable.pages = new int[]{191, 192, 193, 194, 195, 196};
        } else if (BOOK_ID.equalsIgnoreCase("17")) {
            GlobalVariable.pages = new int[]{197, 198, 199, 200, 201, 202, 203, 204, 205, 206, 207, 208};
        } else if (BOOK_ID.equalsIgnoreCase("18")) {
            GlobalVariable.pages = new int[]{208, 209, 210, 211};
        } else if (BOOK_ID.equalsIgnoreCase("19")) {
            GlobalVariable.pages = new int[]{211, 212, 213, 214, 215};
        } else if (BOOK_ID.equalsIgnoreCase("20")) {
            GlobalVariable.pages = new int[]{215, 216, 217, 218, 219, 220, 221, 222, 223, 224, 225, 226, 227, 228};
        } else if (BOOK_ID.equalsIgnoreCase("21")) {
            GlobalVariable.pages = new int[]{228, 229, 230, 231, 232, 233};
        } else if (BOOK_ID.equalsIgnoreCase("22")) {
            GlobalVariable.pages = new int[]{233, 234, 235, 236};
        } else if (BOOK_ID.equalsIgnoreCase("23")) {
            GlobalVariable.pages = new int[]{236};
        } else if (BOOK_ID.equalsIgnoreCase("24")) {
            GlobalVariable.pages = new int[]{236, 237, 238, 239, 240, 241, 242, 243, 244};
        } else if (BOOK_ID.equalsIgnoreCase("25")) {
            GlobalVariable.pages = new int[]{244, 245, 246, 247, 248};
        } else if (BOOK_ID.equalsIgnoreCase("26")) {
            GlobalVariable.pages = new int[]{248, 249, 250, 251, 252, 253, 254, 255, 256};
        } else if (BOOK_ID.equalsIgnoreCase("27")) {
            GlobalVariable.pages = new int[]{256, 257, 258, 259};
        } else if (BOOK_ID.equalsIgnoreCase("28")) {
            GlobalVariable.pages = new int[]{259, 260, 261};
        } else if (BOOK_ID.equalsIgnoreCase("29")) {
            GlobalVariable.pages = new int[]{261, 262, 263, 264, 265, 266, 267};
        } else if (BOOK_ID.equalsIgnoreCase("30")) {
            GlobalVariable.pages = new int[]{267, 268, 269, 270};
        } else if (BOOK_ID.equalsIgnoreCase("31")) {
            GlobalVariable.pages = new int[]{275, 276, 277, 278, 279, 280};
        } else if (BOOK_ID.equalsIgnoreCase("32")) {
            GlobalVariable.pages = new int[]{280, 281, 282, 283, 284, 285, 286, 287, 288, 289, 290};
        } else if (BOOK_ID.equalsIgnoreCase("33")) {
            GlobalVariable.pages = new int[]{290, 291, 292, 293, 294, 295, 296, 297};
        } else if (BOOK_ID.equalsIgnoreCase("34")) {
            GlobalVariable.pages = new int[]{296, 297};
        } else if (BOOK_ID.equalsIgnoreCase("35")) {
            GlobalVariable.pages = new int[]{297, 298, 299, 300, 301, 302, 303, 304, 305, 306, 307, 308};
        } else if (BOOK_ID.equalsIgnoreCase("36")) {
            GlobalVariable.pages = new int[]{308, 309, 310, 311, 312, 313, 314, 315};
        } else if (BOOK_ID.equalsIgnoreCase("37")) {
            GlobalVariable.pages = new int[]{315, 316, 317};
        } else if (BOOK_ID.equalsIgnoreCase("38")) {
            GlobalVariable.pages = new int[]{317, 318, 319, 320, 321, 322, 323, 324, 325, 326, 327, 328, 329, 330, 331, 332, 333};
        } else if (BOOK_ID.equalsIgnoreCase("39")) {
            GlobalVariable.pages = new int[]{333, 334, 335, 336, 337, 338};
        } else if (BOOK_ID.equalsIgnoreCase("40")) {
            GlobalVariable.pages = new int[]{338, 339, 340, 341, 342, 343, 344, 345, 346, 347, 348, 349, 350, 351, 352, 353,
                    354, 355, 356, 357, 358, 359, 360, 361, 362, 363, 364, 365, 366, 367, 368, 369, 370, 371, 372, 373,
                    374, 375, 376, 377, 378, 379, 380, 381, 382, 383};
        } else if (BOOK_ID.equalsIgnoreCase("41")) {
            GlobalVariable.pages = new int[]{383, 384, 385};
        } else if (BOOK_ID.equalsIgnoreCase("42")) {
            GlobalVariable.pages = new int[]{385, 386, 387, 388, 389};
        } else if (BOOK_ID.equalsIgnoreCase("43")) {
            GlobalVariable.pages = new int[]{389, 390, 391, 392, 393, 394, 395, 396, 397, 398, 399, 400, 401, 402, 403, 404,
                    405, 406, 407, 408, 409, 410, 411, 412, 413, 414, 415, 416, 417, 418, 419, 420, 421, 422, 423, 424, 425,
                    426, 427, 428};
        } else if (BOOK_ID.equalsIgnoreCase("44")) {
            GlobalVariable.pages = new int[]{428, 429, 430, 431, 432, 433, 434, 435, 436, 437, 438, 439, 440, 441, 442, 443, 444,
                    445, 446, 447, 448, 449, 450, 451, 452, 453, 454, 455, 456, 457, 458, 459, 460, 461, 462, 463, 464, 465,
                    466, 467, 468, 469, 470, 471, 472, 473, 474};
        } else if (BOOK_ID.equalsIgnoreCase("45")) {
            GlobalVariable.pages = new int[]{474, 475, 476, 477, 478, 479};
        } else if (BOOK_ID.equalsIgnoreCase("46")) {
            GlobalVariable.pages = new int[]{479, 480, 481, 482, 483, 484, 485};
        } else if (BOOK_ID.equalsIgnoreCase("47")) {
            GlobalVariable.pages = new int[]{485, 486, 487, 488, 489, 490, 491, 492, 493};
        } else if (BOOK_ID.equalsIgnoreCase("48")) {
            GlobalVariable.pages = new int[]{493, 494, 495, 496, 497};
        } else if (BOOK_ID.equalsIgnoreCase("49")) {
            GlobalVariable.pages = new int[]{497, 498, 499, 500, 501, 502, 503, 504, 505, 506, 507, 508, 509, 510, 511, 512,
                    513, 514, 515, 516, 517};
        } else if (BOOK_ID.equalsIgnoreCase("50")) {
            GlobalVariable.pages = new int[]{517, 518, 519, 520, 521, 522};
        } else if (BOOK_ID.equalsIgnoreCase("51")) {
            GlobalVariable.pages = new int[]{522, 523, 524, 525, 526, 527};
        } else if (BOOK_ID.equalsIgnoreCase("52")) {
            GlobalVariable.pages = new int[]{527, 528, 529, 530, 531, 532, 533, 534, 535, 536, 537, 538, 539};
        } else if (BOOK_ID.equalsIgnoreCase("53")) {
            GlobalVariable.pages = new int[]{539, 540, 541, 542};
        } else if (BOOK_ID.equalsIgnoreCase("54")) {
            GlobalVariable.pages = new int[]{542, 543, 544, 545, 546, 547, 548, 549, 550, 551, 552, 553, 554, 555, 556, 557,
                    558, 559, 560, 561, 562, 563, 564};
        } else if (BOOK_ID.equalsIgnoreCase("55")) {
            GlobalVariable.pages = new int[]{564, 565, 566, 567, 568, 569, 570, 571, 572, 573, 574, 575, 576, 577, 578, 579};
        } else if (BOOK_ID.equalsIgnoreCase("56")) {
            GlobalVariable.pages = new int[]{579, 580, 581, 582, 583, 584, 585, 586, 587, 588, 589, 590};
        } else if (BOOK_ID.equalsIgnoreCase("57")) {
            GlobalVariable.pages = new int[]{590, 591, 592, 593, 594, 595, 596};
        } else if (BOOK_ID.equalsIgnoreCase("58")) {
            GlobalVariable.pages = new int[]{596, 597, 598, 599, 600, 601, 602, 603, 604, 605, 606, 607, 608, 609, 610, 611};
        } else if (BOOK_ID.equalsIgnoreCase("59")) {
            GlobalVariable.pages = new int[]{611, 612, 613, 614, 615, 616};
        } else if (BOOK_ID.equalsIgnoreCase("60")) {
            GlobalVariable.pages = new int[]{616, 617, 618, 619, 620, 621, 622, 623};
        } else if (BOOK_ID.equalsIgnoreCase("61")) {
            GlobalVariable.pages = new int[]{623, 624, 625};
        } else if (BOOK_ID.equalsIgnoreCase("62")) {
            GlobalVariable.pages = new int[]{625, 626, 627, 628, 629, 630, 631, 632};
        } else if (BOOK_ID.equalsIgnoreCase("63")) {
            GlobalVariable.pages = new int[]{632, 633, 634, 635, 636, 637, 638, 639, 640, 641, 642};
        } else if (BOOK_ID.equalsIgnoreCase("64")) {
            GlobalVariable.pages = new int[]{642, 643, 644, 645, 646, 647, 648, 649, 650, 651, 652, 653, 654, 655, 656,
                    657, 658, 659, 660, 661, 662, 663, 664, 665, 666, 667, 668};
        }


        // --------------- for night mode ----------------- //
        SharedPreferences preferences = getSharedPreferences("", MODE_PRIVATE);
        // Night mode is read from the same preference file that saveLastReadBookAndPage writes, so
        // it has to be set before the first PDF load chooses dark or light.
        isNightModeON = preferences.getBoolean("", false);
        if (isNightModeON) {
            // A white back arrow is used so the up button stays visible on the dark theme.
            Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_white_24);

            getDarkViewMode();
        } else {
            Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_24);
            getLightViewMode();
        }


        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the app cache directory, then swaps the refresh button for a back button
                // with a message telling the user to reopen a volume from home.
                deleteCache(PdfReaderActivity.this);
                message.setText("Please go back to Home page and open a volume.");
                refresh.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the home screen and finishes this activity so it is not left on the
                // back stack.
                Intent intent = new Intent(PdfReaderActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });


        // One second after onCreate, the page count shows whether the PDF loaded; 0 pages means
        // the file was missing or unreadable, so the not-found layout and the WebView take over.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("isRenderingPdf", String.valueOf(pdfView.getPageCount()));

                if (pdfView.getPageCount() < 1) {
                    spinKitView.setVisibility(View.VISIBLE);
                    notFoundLayout.setVisibility(View.VISIBLE);
                    pdfView.setVisibility(View.GONE);

                    // Falls back to the book's web address when the local PDF could not be
                    // rendered.
                    loadWebview();

                    spinKitView.setVisibility(View.GONE);
                } else {
                    spinKitView.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.GONE);
                    // The PDF loaded, so the fallback layout and spinner are removed and the
                    // viewer is shown.
                    pdfView.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);


        // Only the search action is consumed. Returning false hands every other editor action back
        // to the default handling. A number beyond Integer.MAX_VALUE gets the same toast as an
        // empty box.
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (editTextSearch.getText().toString().length() > 0) {
                        try {
                            // Keeps the current direction: isHorizontal true means the view
                            // scrolls vertically, so the vertical loader is used. Typing "12"
                            // while horizontal calls makeSearchHorizontal(12), which opens
                            // zero-based page 11.
                            if (isHorizontal) {
                                makeSearchVertical(Integer.parseInt(editTextSearch.getText().toString()));
                            } else {
                                makeSearchHorizontal(Integer.parseInt(editTextSearch.getText().toString()));
                            }
                        } catch (NumberFormatException e) {
                            Toast.makeText(PdfReaderActivity.this, "Please enter search page number", Toast.LENGTH_SHORT).show();
                        }
                        // The box is cleared after both a successful jump and a number that fails
                        // to parse.
                        editTextSearch.setText("");
                        floatingActionMenu.close(true);
                        //hide keyboard here
                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    } else {
                        Toast.makeText(PdfReaderActivity.this, "Please enter search page number", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });


        // Hides the menu, share button and banner and shows the share overlay with the app name
        // and store link, so that the screenshot captures the overlay instead of the controls.
        shareFab.setOnClickListener(view -> {
            //hide FAB buttons
            floatingActionMenu.close(true);
            if (floatingActionMenu.isMenuHidden()) ;
            {
                floatingActionMenu.close(true);
                shareFab.setVisibility(View.GONE);
                floatingActionMenu.setVisibility(View.GONE);
                mAdView.setVisibility(View.GONE);
                shareAppLayout.setVisibility(View.VISIBLE);
                //set app name instead of book name
                appName.setText(getString(R.string.app_name));
                appLink.setText("https://play.google.com/store/apps/details?id=islamicbooks.kitabulfitan");

                // Waits 100 ms so the view changes above are drawn before the screen is captured.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        takeScreenshot();
                    }
                }, 100);
            }

        });


        fullScreen.setOnClickListener(view -> {
            // Hides the action bar and status bar for reading; the exit button or screenTapped
            // brings them back.
            hideToolbar();
            floatingActionMenu.close(true);
        });


        exitFullScreen.setOnClickListener(view -> {
            showToolbar();
            floatingActionMenu.close(true);
        });

        // Turns night mode on, then reloads the PDF in the direction it already scrolls, so only
        // the colours change. isHorizontal false means horizontal swiping, so setHorizontalScroll
        // is used. The choice stays in the in-memory flag; nothing here writes it to preferences.
        nightModeOn.setOnClickListener(view -> {
            isNightModeON = true;
            if (!isHorizontal) {
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_vert_black_24dp));
                setHorizontalScroll();
            } else {
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_horiz_black_24dp));
                setVerticalScroll();
            }

            floatingActionMenu.close(true);
        });

        // Same reload as the night-on button, with the night flag cleared first so the rebuilt
        // view uses normal colours.
        nightModeOFF.setOnClickListener(view -> {
            isNightModeON = false;
            if (!isHorizontal) {
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_vert_black_24dp));
                setHorizontalScroll();
            } else {
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_horiz_black_24dp));
                setVerticalScroll();
            }

            floatingActionMenu.close(true);
        });

        markAsLastRead.setOnClickListener(view -> {
            // Stores the current zero-based page with commit(), which writes synchronously before
            // the snackbar confirms it; lastRead reads this value back.
            editor.putInt(PdfReaderActivity.page, pdfView.getCurrentPage());
            editor.commit();
            Snackbar.make(view, "This page is marked as last read page ", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            floatingActionMenu.close(true);
        });

        openLastRead.setOnClickListener(view -> {
            // Jumps to the page stored by the mark button, or to page 0 if none was stored.
            lastRead();
            floatingActionMenu.close(true);
        });


    }

    /**
     * Called only from the delayed page-count check when the PDF has no pages; shows BOOK_URL with
     * JavaScript enabled.
     */
    private void loadWebview() {
        // show html web page given the url
        webView.getSettings().setJavaScriptEnabled(true);

        // Returning true keeps every navigation inside this WebView, which loads the requested
        // address.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Loads the requested address into this same view and returns true so the system
                // does not hand the link to another app.
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });

        webView.loadUrl(BOOK_URL);
    }

    /**
     * Shows the interstitial if one is ready; otherwise it only requests one, and the caller
     * finishes the activity either way. The listener reloads a fresh ad on load, failure, open,
     * leaving the app and close, so the single InterstitialAd object always has a request pending.
     */
    private void backWithAds() {
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "This is why: " + errorCode);
            }

            @Override
            public void onAdOpened() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "opened");
            }

            @Override
            public void onAdLeftApplication() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "left page");
            }

            @Override
            public void onAdClosed() {
                Log.d("home", "closed");
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }


    /**
     * First load in normal colours: horizontal swiping, one page per fling, starting at PAGE_NO
     * inside the volume's page range.
     */
    private void getLightViewMode() {

        // getting current application directory to read pdf file
        File currentApplicationDirectory = getExternalFilesDir(null);
        // setting actual path
        File file = new File(currentApplicationDirectory.getPath() + "/" + BOOK_TAG + ".pdf");


        // The empty link handler makes taps on PDF links do nothing.
        pdfView.fromFile(file)
                .defaultPage(PAGE_NO)
                .pages(GlobalVariable.pages)
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(this))
                .autoSpacing(true) // add dynamic spacing to fit each page on its own on the screen
                .pageFling(true) // make a fling change only a single page like ViewPager
                .swipeHorizontal(true)
                .linkHandler(new LinkHandler() {
                    @Override
                    public void handleLinkEvent(LinkTapEvent event) {

                    }
                })
                .load();


        // Returning true consumes every drag event that reaches the view.
        pdfView.setOnDragListener((v, event) -> true);


        // Allows zooming up to 20x.
        pdfView.setMaxZoom(20.0f);


    }

    /**
     * Same first load as getLightViewMode, with nightMode(true) added; onCreate picks one of the
     * two from the stored night flag.
     */
    private void getDarkViewMode() {


        // getting current application directory to read pdf file
        File currentApplicationDirectory = getExternalFilesDir(null);
        // setting actual path
        File file = new File(currentApplicationDirectory.getPath() + "/" + BOOK_TAG + ".pdf");


        pdfView.fromFile(file)
                .defaultPage(PAGE_NO)
                .pages(GlobalVariable.pages)
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(this))
                .autoSpacing(true) // add dynamic spacing to fit each page on its own on the screen
                .pageFling(true) // make a fling change only a single page like ViewPager
                .nightMode(true) // toggle night mode
                .swipeHorizontal(true)
                .linkHandler(new LinkHandler() {
                    @Override
                    public void handleLinkEvent(LinkTapEvent event) {

                    }
                })
                .load();


        pdfView.setOnDragListener((v, event) -> true);


        pdfView.setMaxZoom(20.0f);


    }


    /**
     * Alternates on each call: the first tap shows the toolbar and sets isTapped, the next hides
     * it and clears the flag.
     */
    public void screenTapped(View view) {
        if (isTapped) {
            hideToolbar();
            isTapped = !isTapped;
        } else {
            showToolbar();
            isTapped = !isTapped;
        }
    }


    /**
     * Rebuilds the viewer with vertical scrolling, reading the current page first so the reader
     * stays on the same page after the reload. Both branches are the same except for
     * nightMode(true).
     */
    void setVerticalScroll() {
        if (isNightModeON) {
            int currentPage = pdfView.getCurrentPage();

            File currentApplicationDirectory = getExternalFilesDir(null);
            File file = new File(currentApplicationDirectory.getPath() + "/" + BOOK_TAG + ".pdf");
            pdfView.fromFile(file)
                    .defaultPage(currentPage)
                    .pages(GlobalVariable.pages)
                    .enableAnnotationRendering(true)
                    .nightMode(true) // toggle night mode
                    .scrollHandle(new DefaultScrollHandle(this))
                    .pageFling(true) // make a fling change only a single page like ViewPager
                    .autoSpacing(true)
                    .swipeHorizontal(false)
                    .load();
        } else {
            int currentPage = pdfView.getCurrentPage();

            File currentApplicationDirectory = getExternalFilesDir(null);
            File file = new File(currentApplicationDirectory.getPath() + "/" + BOOK_TAG + ".pdf");
            pdfView.fromFile(file)
                    .defaultPage(currentPage)
                    .pages(GlobalVariable.pages)
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .pageFling(true) // make a fling change only a single page like ViewPager
                    .autoSpacing(true)
                    .swipeHorizontal(false)
                    .load();
        }

        // Closes the menu here as well, since the night-mode buttons call this method directly.
        floatingActionMenu.close(true);

    }

    /*-------------------------------------------------------------
    this function sets the horizontal scrolling
    --------------------------------------------------------------*/
    void setHorizontalScroll() {
        // Horizontal counterpart of setVerticalScroll: it keeps the current page and night setting
        // and only changes swipeHorizontal to true.
        if (isNightModeON) {
            int currentPage = pdfView.getCurrentPage();

            File currentApplicationDirectory = getExternalFilesDir(null);
            File file = new File(currentApplicationDirectory.getPath() + "/" + BOOK_TAG + ".pdf");
            pdfView.fromFile(file)
                    .defaultPage(currentPage)
                    .pages(GlobalVariable.pages)
                    .enableAnnotationRendering(true)
                    .nightMode(true) // toggle night mode
                    .scrollHandle(new DefaultScrollHandle(this))
                    .pageFling(true) // make a fling change only a single page like ViewPager
                    .autoSpacing(true)
                    .swipeHorizontal(true)
                    .load();
        } else {
            int currentPage = pdfView.getCurrentPage();

            File currentApplicationDirectory = getExternalFilesDir(null);
            File file = new File(currentApplicationDirectory.getPath() + "/" + BOOK_TAG + ".pdf");
            pdfView.fromFile(file)
                    .defaultPage(currentPage)
                    .pages(GlobalVariable.pages)
                    .enableAnnotationRendering(true)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .pageFling(true) // make a fling change only a single page like ViewPager
                    .autoSpacing(true)
                    .swipeHorizontal(true)
                    .load();
        }

        floatingActionMenu.close(true);
    }


    /**
     * this function is called from search page number box
     *
     * @param pageNumber
     */
    private void makeSearchHorizontal(int pageNumber) {
        // Sets the scroll menu icon to the one the horizontal layout shows; index 1 is the second
        // item of the inflated menu.
        menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_vert_black_24dp));

        // getting current application directory to read pdf file
        File currentApplicationDirectory = getExternalFilesDir(null);
        // setting actual path
        File file = new File(currentApplicationDirectory.getPath() + "/" + BOOK_TAG + ".pdf");


        // The typed number is one-based, so 1 opens index 0; the night flag is passed through so a
        // search does not change the colour mode.
        pdfView.fromFile(file)
                .defaultPage(pageNumber - 1)
                .pages(GlobalVariable.pages)
                .enableAnnotationRendering(true)
                .nightMode(isNightModeON)
                .scrollHandle(new DefaultScrollHandle(this))
                .autoSpacing(true)
                .pageFling(true)
                .swipeHorizontal(true)
                .load();

        searchBar.setVisibility(View.GONE);

        // Hides the keyboard through the static helper, then again through the focused view below.
        PdfReaderActivity.hideKeyboard(PdfReaderActivity.this);

        //hide keyboard here
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Vertical counterpart of makeSearchHorizontal: same page arithmetic and night setting, with
     * swipeHorizontal(false) and the matching icon.
     */
    private void makeSearchVertical(int pageNumber) {

        menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_horiz_black_24dp));

        // getting current application directory to read pdf file
        File currentApplicationDirectory = getExternalFilesDir(null);
        // setting actual path
        File file = new File(currentApplicationDirectory.getPath() + "/" + BOOK_TAG + ".pdf");


        pdfView.fromFile(file)
                .defaultPage(pageNumber - 1)
                .pages(GlobalVariable.pages)
                .enableAnnotationRendering(true)
                .nightMode(isNightModeON)
                .scrollHandle(new DefaultScrollHandle(this))
                .autoSpacing(true)
                .pageFling(true)
                .swipeHorizontal(false)
                .load();

        searchBar.setVisibility(View.GONE);

        PdfReaderActivity.hideKeyboard(PdfReaderActivity.this);

        //hide keyboard here
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * this function hides keyboard from pdf reader activity
     *
     * @param activity
     */
    public static void hideKeyboard(Activity activity) {
        // With no focused view, a new unattached View supplies the window token so the call can
        // still be made.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /*-------------------------------------------------------------
      this function is called from the FAB button from last read
    --------------------------------------------------------------*/
    private void lastRead() {

        // Reopens the stored page in the current direction: isHorizontal false means horizontal
        // swiping. This path uses fixed 10 dp spacing instead of autoSpacing.
        if (!isHorizontal) {
            menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_vert_black_24dp));

            // getting last read page number
            int lastPage = pref.getInt(PdfReaderActivity.page, 0);

            // getting current application directory to read pdf file
            File currentApplicationDirectory = getExternalFilesDir(null);
            File file = new File(currentApplicationDirectory.getPath() + "/" + BOOK_TAG + ".pdf");

            pdfView.fromFile(file)
                    .defaultPage(lastPage)
                    .pages(GlobalVariable.pages)
                    .enableAnnotationRendering(true)
                    .nightMode(isNightModeON)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .spacing(10) // in dp
                    .pageFling(true)
                    .swipeHorizontal(true)
                    .load();

        } else {
            menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_horiz_black_24dp));

            // getting last read page number
            int lastPage = pref.getInt(PdfReaderActivity.page, 0);

            // getting current application directory to read pdf file
            File currentApplicationDirectory = getExternalFilesDir(null);
            File file = new File(currentApplicationDirectory.getPath() + "/" + BOOK_TAG + ".pdf");


            pdfView.fromFile(file)
                    .defaultPage(lastPage)
                    .pages(GlobalVariable.pages)
                    .enableAnnotationRendering(true)
                    .nightMode(isNightModeON)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .spacing(10) // in dp
                    .swipeHorizontal(false)
                    .pageFling(true)
                    .load();
        }

    }

    /**
     * Inflates the menu and keeps a reference for later icon changes. Other methods address items
     * by position: 0 is rotate, 1 is the scroll direction and 3 is the bookmark.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;
        // Needs this.menu set first, because it changes item 3's icon.
        setBookMarkIcon();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Adds or removes the bookmark row for this volume id, swaps the icon and flips the
            // flag so the next tap does the opposite.
            case R.id.bookmark:
                if (this.isBookmarked) {
                    deleteByBookIdOfBookmarkData();

                    menu.getItem(3).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_baseline_bookmark_border_24));

                    isBookmarked = !isBookmarked;
                } else {
                    saveBookmarkData();

                    menu.getItem(3).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_baseline_bookmark_24));

                    isBookmarked = !isBookmarked;
                }

                return true;
            case R.id.more_apps:
                moreApps();
                return true;
            case R.id.rate:
                rate();
                return true;
            case R.id.screen_rotate:

                // Alternates between forced portrait and forced landscape; the icon stays the same
                // in both states.
                if (this.isRotate) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_baseline_screen_rotation_24));
                    isRotate = !isRotate;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_baseline_screen_rotation_24));
                    isRotate = !isRotate;
                }

                return true;
            case R.id.search:

                if (this.isSearchOpen) {
                    searchBar.setVisibility(View.GONE);
                    this.isSearchOpen = !this.isSearchOpen;
                } else {
                    searchBar.setVisibility(View.VISIBLE);
                    this.isSearchOpen = !this.isSearchOpen;
                }

                return true;
            case R.id.vertical_horizontal:

                // Switches to the opposite direction, keeping the current page, and flips the flag
                // to match.
                if (this.isHorizontal) {
                    setHorizontalScroll();
                    menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_vert_black_24dp));
                    isHorizontal = !isHorizontal;
                } else {
                    setVerticalScroll();
                    menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_swap_horiz_black_24dp));
                    isHorizontal = !isHorizontal;
                }

                return true;

            // Every other item, including the up arrow enabled in onCreate, saves the reading
            // position, offers an ad and closes the screen.
            default:

                // save last read data here
                saveLastReadBookAndPage();
                backWithAds();
                finish();
                return super.onOptionsItemSelected(item);
        }


    }

    /**
     * this function deletes app cache
     *
     * @param context
     */
    public static void deleteCache(Context context) {
        // Errors from the delete are printed and swallowed, so a failed cache clear never reaches
        // the caller.
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * this is a helper function to delete app cache
     *
     * @param dir
     * @return
     */
    public static boolean deleteDir(File dir) {
        // Deletes depth first: a directory is removed only after every child is deleted, and the
        // first child that fails stops the walk and returns false. A null path or one that is
        // neither a file nor a directory returns false.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * this function is called from menu item for other apps
     */
    private void moreApps() {
        // Opens the developer's store page with a view intent; the catch branch tries the same
        // intent again.
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Islamic+Books"));
            startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Islamic+Books"));
            startActivity(viewIntent);
        }
    }


    /**
     * this function is called from menu item for rating the app
     */
    private void rate() {
        // Tries the store app's market: scheme first and falls back to the web details page when
        // no app handles it.
        PdfReaderActivity.PACKAGE_NAME = getApplicationContext().getPackageName();
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + PdfReaderActivity.PACKAGE_NAME));
            startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + PdfReaderActivity.PACKAGE_NAME));
            startActivity(viewIntent);
        }
    }

    /**
     * this method hides the appbar layout
     */
    void hideToolbar() {
        // The full-screen flag also hides the status bar; showToolbar clears it by setting the
        // visible flag.
        Objects.requireNonNull(getSupportActionBar()).hide();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * this method shows the appbar layout
     */
    void showToolbar() {
        Objects.requireNonNull(getSupportActionBar()).show();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }


    /**
     * Captures the whole window as a JPEG in external storage and passes it to the share chooser.
     * The finally block always restores the controls and hides the share overlay, whether the
     * capture succeeded or failed.
     */
    final void takeScreenshot() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        Date now = new Date();
        // The file name comes from the current time in 12-hour format, so captures in the same
        // second overwrite each other.
        CharSequence date = DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            // image naming and path  to include sd card  appending name you choose for file
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + date + ".jpg";

            // create bitmap screen capture
            View v1 = getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            // Copies the drawing cache so the bitmap stays valid after the cache is turned off on
            // the next line.
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            // Reached only after the file is fully written and closed.
            openScreenshot(imageFile);

        } catch (Throwable e) {
            // errors may come out of file handling
            e.printStackTrace();
            // Any error from file handling, compression or the share intent ends here as a short
            // failure toast.
            Toast.makeText(this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();

        } finally {
            showToolbar();
            shareFab.setVisibility(View.VISIBLE);
            floatingActionMenu.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.VISIBLE);
            shareAppLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shares the saved image as a file URI together with a text link, through a chooser so the
     * user picks the target app.
     */
    private void openScreenshot(File file) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/developer?id=Islamic+Books");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(R.string.choise_one)));
    }


    /*--------------------------------------------------------------------------------------------------------------------
    functions below
    save and handle the last read book and page and the bookmarks
    --------------------------------------------------------------------------------------------------------------------*/

    private void saveLastReadBookAndPage() {
        // Writes to the same preference file that onCreate reads the night flag from. apply()
        // saves in the background, which matters because this runs on pause, destroy and just
        // before finish().
        SharedPreferences sp = getSharedPreferences("", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(BOOK_ID_Prefs, BOOK_ID);   // saving book id
        editor.putString(BOOK_URL_Prefs, BOOK_URL);   // saving book url
        editor.putString(BOOK_NAME_Prefs, BOOK_NAME);   // saving book name
        editor.putString(BOOK_TAG_Prefs, BOOK_TAG);   // saving book tag
        // Stores the viewer's current zero-based page, so a later launch can pass it back as the
        // start page.
        editor.putInt(BOOK_PAGE_Prefs, pdfView.getCurrentPage());    // saving book page no
        editor.putString(Toolbar_Title_Prefs, TOOLBAR_TITLE);  // saving toolbar title
        editor.apply();

    }


    /**
     * Inserts a bookmark row only when none exists for this id, so repeated taps do not create
     * duplicates. BOOK_ID must parse as an int.
     */
    private void saveBookmarkData() {

        if (!findBookMarkByBookId()) {
            User user = new User();
            user.setBookID(Integer.parseInt(BOOK_ID));    // saving book id
            user.setName(BOOK_NAME);    // saving book name
            user.setTag(BOOK_TAG);    // saving book tag
            user.setUrl(BOOK_URL);    // saving book url

            GlobalVariable.getDatabase(PdfReaderActivity.this).daoClass().addUser(user);

            Toast.makeText(this, getString(R.string.book_saved), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes every row stored under this volume's numeric id and confirms with a toast.
     */
    private void deleteByBookIdOfBookmarkData() {

        GlobalVariable.getDatabase(PdfReaderActivity.this).daoClass().deleteById(Integer.parseInt(BOOK_ID));

        Toast.makeText(this, getString(R.string.book_removed), Toast.LENGTH_SHORT).show();
    }


    /**
     * Shows the number of stored bookmark rows as a toast.
     */
    private void getBookmarkData() {
        List<User> userList = GlobalVariable.getDatabase(PdfReaderActivity.this).daoClass().getUsers();
        Toast.makeText(PdfReaderActivity.this, Integer.toString(userList.size()), Toast.LENGTH_SHORT).show();
    }


    /**
     * True when the database already holds a row for this volume's id; the answer drives both the
     * initial icon and the duplicate check.
     */
    private boolean findBookMarkByBookId() {
        return GlobalVariable.getDatabase(PdfReaderActivity.this).daoClass().getUserById(Integer.parseInt(BOOK_ID));
    }


    /**
     * Matches the bookmark icon and the toggle's flag to the database when the menu is created.
     */
    private void setBookMarkIcon() {
        // Loading the flag from the database keeps the bookmark menu toggle in step with what is
        // stored, even after the activity is recreated.
        isBookmarked = findBookMarkByBookId();
        if (isBookmarked) {
            menu.getItem(3).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_baseline_bookmark_24));
        } else {
            menu.getItem(3).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_baseline_bookmark_border_24));
        }
    }


    /*
     ****************************************************************************
     LifeCycle Starts Here
     ****************************************************************************
    */
    @Override
    protected void onPause() {

        // Saves before super so the position is stored each time the reader leaves the foreground.
        saveLastReadBookAndPage();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Saves once more in case the page changed after the last pause.
        saveLastReadBookAndPage();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Saves, offers the interstitial and finishes directly instead of calling super, so back
        // always closes the reader the same way as the up button.
        saveLastReadBookAndPage();
        backWithAds();
        finish();
    }
}
