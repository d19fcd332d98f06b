/*
 * Holds process-wide statics: intent and preference keys, the row chosen for download, the
 * reader's page slice, and a lazily built Room database that every caller shares through
 * getDatabase.
 */
package com.soldavex.booksapp.global;

import android.content.Context;

import androidx.room.Room;

import com.soldavex.booksapp.database.DatabaseClass;

/**
 * State shared by the home screen, the reader and the download service, and the keys they use for
 * intent extras and preferences.
 */
public class GlobalVariable {

    // intent extras of the reader
    public static final String BOOK_ID_ = "book_id";
    public static final String BOOK_NAME_ = "book_name";
    public static final String BOOK_TAG_ = "book_tag";
    public static final String BOOK_URL_ = "book_url";
    public static final String BOOK_PAGE_ = "book_page";
    public static final String TOOLBAR_TITLE_ = "toolbar_title";

    // last read book, in the preferences
    public static final String BOOK_ID_Prefs = "book_id_prefs";
    public static final String BOOK_NAME_Prefs = "book_name_prefs";
    public static final String BOOK_TAG_Prefs = "book_tag_prefs";
    public static final String BOOK_URL_Prefs = "book_url_prefs";
    public static final String BOOK_PAGE_Prefs = "book_page_prefs";
    public static final String Toolbar_Title_Prefs = "toolbar_title_prefs";

    // titles of the two store rows of the home list
    public static final String MORE_ISLAMIC_APPS = "More Islamic Apps";
    public static final String MORE_ISLAMIC_APPS2 = "More Islamic Books";
    public static final String EMPTY_URL = "";

    // the address the rows' download paths are resolved against
    public static String DOWNLOAD_URL = "https://drive.google.com/";

    // the page slice of the volume being read
    public static int[] pages;

    // the row being downloaded, set by the home screen before it starts DownloadService
    public static boolean isIntentServiceRunning = false;
    public static String BOOK_NAME = "";
    public static String BOOK_TAG = "";
    public static String BOOK_URL = "";
    /**
     * Id of the row now downloading, as a string. "-1" means none, and the home screen resets it
     * to that when the final 100% broadcast arrives.
     */
    public static String downloadFileID = "-1";

    public static boolean isLastRead = false;

    /**
     * Built once and then reused by every caller.
     */
    private static DatabaseClass database;

    /**
     * synchronized, so two threads calling first cannot both see null and build two databases.
     */
    public static synchronized DatabaseClass getDatabase(Context context) {
        if (database == null) {
            // The application context keeps the singleton from holding on to whichever activity or
            // service called first. allowMainThreadQueries lets the DAO run on the calling thread,
            // which the reader test's direct getUserById calls rely on.
            database = Room.databaseBuilder(context.getApplicationContext(), DatabaseClass.class, "bookmarks")
                    .allowMainThreadQueries()
                    .build();
        }
        return database;
    }
}
