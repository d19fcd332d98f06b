/*
 * Shows a fixed list of book chapters in a RecyclerView and decides what a tapped row does: open a
 * Play Store page, open the downloaded PDF in PdfReaderActivity (with or without an interstitial
 * ad first), or start DownloadService to fetch it. onCreateView wires views, ads and the list in a
 * set order. The row click handler reads and writes shared GlobalVariable state such as the
 * running-download flag, the current book name, tag and URL, and the download id. Download
 * progress arrives as local broadcasts with the action "message_progress", which the receiver
 * turns into progress bar and text updates while the fragment is resumed. A separate button
 * reopens the last-read book from shared preferences.
 */
package com.soldavex.booksapp.fragments.home;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.booksapp.activities.PdfReaderActivity;
import com.soldavex.booksapp.adapters.BooksAdapter;
import com.soldavex.booksapp.global.GlobalVariable;
import com.soldavex.booksapp.global.Helper;
import com.soldavex.booksapp.models.BookModel;
import com.soldavex.booksapp.models.models.Download;
import com.soldavex.booksapp.services.DownloadService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import islamicbooks.kitabulfitan.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Must be created through onCreateView before onResume runs, because the broadcast manager and
 * filter that onResume registers with are built there.
 */
public class BookIndexPageFragment extends Fragment {

    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Handed to the first adapter in updateEvents; the row behaviour in use comes from the lambda
     * given to the second adapter.
     */
    BooksAdapter.OnItemClickListener itemClickListener;
    /**
     * Taken from the inflated view in onCreateView and used for file paths, toasts, intents and
     * preferences; it is null until that method runs.
     */
    Context context;
    TextView appName, appTitle;
    LinearLayout lastReadFab;
    /**
     * Both this and the filter are created in registerReceiver during onCreateView, and are only
     * used for registration in onResume and removal in onPause and onDestroy.
     */
    LocalBroadcastManager bManager;
    IntentFilter intentFilter;
    ProgressBar mProgressBar;
    TextView mProgressText;
    /**
     * Container for the name, progress bar and progress text. Its visibility follows
     * GlobalVariable.isIntentServiceRunning on create and resume, and it is hidden on pause and
     * when a broadcast reports progress 100.
     */
    LinearLayout downloadLayout;
    /**
     * One interstitial shared by all rows: preloaded in setupAds, and reloaded after each ad event
     * or when a row opens while no ad was ready.
     */
    private InterstitialAd mInterstitialAd;
    private RecyclerView recyclerView;
    /**
     * Ends up holding the second adapter built in updateEvents, which is the one the receiver
     * refreshes.
     */
    private BooksAdapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private TextView fabText;

    /**
     * A single list instance shared by both adapters, so clearing and refilling it in updateData
     * changes what they show without building new lists.
     */
    ArrayList<BookModel> bookModelArrayList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.book_index_fragment, container, false);

        context = view.getContext();

        // Order matters. handleClickEvents needs the views from setupUI and the RecyclerView from
        // setupRecyclerView, and updateEvents needs the filled list and the interstitial from
        // setupAds.
        setupUI(view);
        setupAds(view);
        setupRecyclerView(view);
        handleClickEvents();
        updateData();
        updateEvents(view);
        // Only prepares the broadcast manager and filter; the receiver itself is registered in
        // onResume, which runs after onCreateView.
        registerReceiver(view);

        return view;
    }

    /**
     * Looks up the views used elsewhere. It shows the download bar with the current book name only
     * when GlobalVariable reports a download in progress, for example when the view is rebuilt
     * mid-download.
     */
    private void setupUI(View view) {
        lastReadFab = view.findViewById(R.id.fab_full_btn);
        fabText = view.findViewById(R.id.chat_fab_text);
        appName = view.findViewById(R.id.book_name);
        appTitle = view.findViewById(R.id.app_title);
        downloadLayout = view.findViewById(R.id.download_bar);
        mProgressBar = view.findViewById(R.id.progress);
        mProgressText = view.findViewById(R.id.progress_text);

        if (GlobalVariable.isIntentServiceRunning) {
            downloadLayout.setVisibility(View.VISIBLE);
            appName.setText(GlobalVariable.BOOK_NAME);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Initializes the Mobile Ads SDK with the app id string and starts loading the first
     * interstitial, so a row tapped later can find isLoaded true.
     */
    private void setupAds(View view) {
        MobileAds.initialize(view.getContext(), getString(R.string.app_id));

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * setHasFixedSize(false) lets the RecyclerView re-measure itself when its contents change; the
     * LinearLayoutManager lays rows out one per line.
     */
    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Registers nothing itself. It only keeps the LocalBroadcastManager and a filter for the
     * "message_progress" action for onResume to use.
     */
    private void registerReceiver(View view) {
        bManager = LocalBroadcastManager.getInstance(view.getContext());

        intentFilter = new IntentFilter();
        intentFilter.addAction("message_progress");
    }

    /**
     * Builds the path <external files dir>/<fileName>.pdf and reports whether that file exists;
     * fileName "chapter_1" checks .../chapter_1.pdf. Every chapter row passes that same tag, so
     * one existing file answers true for all of them.
     */
    public boolean isFilePresent(String fileName) {
        String path = context.getExternalFilesDir(null).getPath() + "/";
        String downloadFilePath = path + fileName + ".pdf";

        File file = new File(downloadFilePath);
        return file.exists();
    }

    /**
     * The service intent carries no extras. The row handler sets GlobalVariable.downloadFileID and
     * GlobalVariable.BOOK_NAME before calling here.
     */
    public void downloadFile() {
        startDownload();
    }

    /**
     * Tries a plain startService first. If that throws, it retries with startForegroundService on
     * Android 8.0 (API 26) and later, or with startService again on older versions.
     */
    private void startDownload() {
        Intent intent = new Intent(context, DownloadService.class);
        try {
            getActivity().startService(intent);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
        }
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE, and is consulted only on the below-API-30 download path.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for both storage permissions in one prompt; the answer comes back to
     * onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
            // entries are granted: 0+0 passes, while 0+(-1) or -1+(-1) fails.
            if (grantResults.length > 0 && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // downloadFileID was set by the row handler before the prompt, so the download
                // starts for the book that was tapped.
                downloadFile();
                appName.setText(GlobalVariable.BOOK_NAME);
                downloadLayout.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), getActivity().getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills the shared list with the fixed chapter rows, followed by two store-link rows.
     */
    private void updateData() {
        // A view made again from the back stack refills the list of the same fragment.
        bookModelArrayList.clear();
        // Every chapter row uses the same tag, download path and preview link. Only the id and the
        // title differ, with ids "0" to "64" in order.
        bookModelArrayList.add(new BookModel("0", "সূচিপত্র", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("1", "নবী করীম সঃ এর ইন্তেকাল হতে কেয়ামত পর্যন্ত", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("2", "ফিতনাকালীন মানুষ কাণ্ডজ্ঞানগীন হওয়া", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("3", "বালা মসিবত", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("4", "ফেতনার সময়ে সম্পদ সংরক্ষণ", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("5", "খলীফাদের চিনার উপায়", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("6", "ওমর রঃ এর পুত্র প্রসঙ্গ", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("7", "উমাইয়া বংশের সর্বশেষ বাদশাহ", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("8", "ফেতনাকালীণ আত্মরক্ষা", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("9", "ফেনাকালীন দূরে থাকা", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("10", "বনু উমাইয়ার রাজত্ব্য", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("11", "বনু আব্বাসের আবির্ভাব", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("12", "আব্বাসীয় খিলাফাতের পতন", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("13", "আব্বাসীয় খিলাফত ধ্বংসের কারণ", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("14", "আব্বাসীয় খিলাফাতের পতনের নিদর্শন", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("15", "শামের ফিতনা", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("16", "নিম্ন শ্রেণীর লোকজনের জয়লাভ", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("17", "ফিতনার স্থান", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("18", "বর্বরতার সূচনা", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("19", "পশ্চিমা ফিতনা", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("20", "ফ্যাসাদ", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("21", "সুফীয়ানী বংশ", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("22", "সুফীয়ানির আত্মপ্রকাশ", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("23", "তিন ঝাণ্ডা", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("24", "মিশর-শাম প্রসংগ", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("25", "আহলে মাসরিখ ও শাম", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("26", "সুফিয়ানী আলোচনা", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("27", "বাগদাদ শহরে সুফিয়ানীরা", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("28", "সুফিয়ানীদের কুফায় প্রবেশ", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("29", "বনি আব্বাসের ঝাণ্ডা", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("30", "সুফিয়ানিদের প্রথম কাজ", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("31", "সুফিয়ানীদের মদিনায় সেনা প্রেয়ন", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("32", "মাহদির দিকে রওনা", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("33", "ইমাম মাহদীর আগমনের নিদর্শন", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("34", "ইমাম মাহদীর হাতে বায়াত", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("35", "বায়াতের পরের ঘটনা", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("36", "ইমাম মাহদীর চরিত্র", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("37", "মাহদির নাম", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("38", "মাহদির বংশ", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("39", "মাহদীর শাসন ক্ষমতা", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("40", "মাহদি পরবর্তি ঘটনা", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("41", "হিন্দের যুদ্ধ", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("42", "কাহতানীর রাজত্ব্য", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("43", "আমাক ও কুম্ভনিনিয়া বিজয়", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("44", "আমাক ও কুম্ভনিনিয়া বিজয়ের পরবর্তি আলোচনা", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("45", "আস্কান্দারিয়া", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("46", "দাজ্জালের আগমন", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("47", "দাজ্জানের আবির্ভাবের নিদর্শন", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("48", "দাজ্জানের আবির্ভাবের স্থান", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("49", "দাজ্জালের ফ্যাসাদ", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("50", "দাজ্জালের স্থায়ীত্ব", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("51", "দাজ্জাল থেকে প্রতিরক্ষা", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("52", "ঈসা আঃ এর আগমন", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("53", "ঈসা আঃ এর সময়কাল", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("54", "ইয়াজুজ মাজুজ", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("55", "ভূমিকম্প ভূমিধ্বস", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("56", "আগুন", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("57", "কিয়ামতের আলামত", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("58", "পশ্চিমে সূর্য্য উদয়ের আলামত", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("59", "পশ্চিমে সূর্য্য উদয়", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("60", "দাব্বাতুল আরদের আগমন", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("61", "হাবশিরা", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("62", "হাবশিয়ের আগমন", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("63", "তুর্কিরা", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        bookModelArrayList.add(new BookModel("64", "বছর মাস", "chapter_1", "uc?export=download&id=0SampleDriveFileId", "https://drive.google.com/file/d/0SampleDriveFileId/preview"));
        // The two trailing rows reuse id "0" and have an empty tag. The click handler recognises
        // them by title and opens a store page instead of a PDF.
        bookModelArrayList.add(new BookModel("0", GlobalVariable.MORE_ISLAMIC_APPS, "", GlobalVariable.EMPTY_URL, ""));
        bookModelArrayList.add(new BookModel("0", GlobalVariable.MORE_ISLAMIC_APPS2, "", GlobalVariable.EMPTY_URL, ""));

    }


    private void updateEvents(View view) {

        // Binds the list with the field listener first; the lambda adapter below then takes over
        // as the one that decides what a tap does.
        mAdapter = new BooksAdapter(bookModelArrayList, itemClickListener);
        recyclerView.setAdapter(mAdapter);
        // invalidate asks for a redraw, and notifyDataSetChanged makes the adapter rebind every
        // row from the list.
        recyclerView.invalidate();
        mAdapter.notifyDataSetChanged();

        // This second adapter replaces the first in the field, so the receiver refreshes the one attached.
        mAdapter = new BooksAdapter(bookModelArrayList, (book, v) -> {

            // While any download runs, every row tap only shows a toast, so a second download
            // cannot be started from here.
            if (GlobalVariable.isIntentServiceRunning) {
                Toast.makeText(context, getString(R.string.current_file_downloading), Toast.LENGTH_SHORT).show();
            } else {
                // The display name is the app name, a spacer string and the chapter title. The
                // same value is stored in GlobalVariable.BOOK_NAME for the download bar.
                String BOOK_NAME = getString(R.string.app_name) + getString(R.string.space) + book.book_name;
                String BOOK_TAG = book.tag;
                String BOOK_ID = book.book_id;
                String toolbarTitle = book.book_name;
                // The reader receives book.url, while GlobalVariable.BOOK_URL below receives
                // book.book_url; the two come from separate model fields.
                String BOOK_URL = book.url;

                // These globals are written on every tap that reaches this point, including
                // store-link rows, before any branch is chosen.
                GlobalVariable.BOOK_TAG = book.tag;
                GlobalVariable.BOOK_URL = book.book_url;
                GlobalVariable.BOOK_NAME = getString(R.string.app_name) + getString(R.string.space) + book.book_name;


                // Both sides carry the same prefix, so this matches exactly when book_name equals
                // GlobalVariable.MORE_ISLAMIC_APPS. The intent opens a Play Store developer page.
                if (BOOK_NAME.equals(getString(R.string.app_name) + getString(R.string.space) + GlobalVariable.MORE_ISLAMIC_APPS)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Publisher")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Publisher")));
                    }


                } else if (BOOK_NAME.equals(getString(R.string.app_name) + getString(R.string.space) + GlobalVariable.MORE_ISLAMIC_APPS2)) {
                    // The second store-link row is matched the same way against MORE_ISLAMIC_APPS2
                    // and opens another developer page.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
                    }


                } else if (isFilePresent(book.tag)) {

                    // Reached when the chapter PDF already exists. On Android 11 (API 30) and
                    // later, a ready ad goes through showPDF, which opens the reader only after
                    // the ad closes. Without a ready ad the reader opens at once and a new ad load
                    // starts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        //Check if the inters is loaded or not
                        if (mInterstitialAd.isLoaded()) {

                            //showing ads before showing the intended activity
                            showPDF(BOOK_NAME, BOOK_ID, BOOK_TAG, toolbarTitle, BOOK_URL);
                        } else {
                            //open the intended
                            showPDFwithoutInternet(BOOK_NAME, BOOK_ID, BOOK_TAG, toolbarTitle, BOOK_URL);
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                    } else {
                        // Below API 30, a ready ad goes through showPDFBelow30, which shows the ad
                        // and starts the reader in the same call.
                        if (mInterstitialAd.isLoaded()) {
                            //showing ads before showing the intended activity
                            showPDFBelow30(BOOK_NAME, BOOK_ID, BOOK_TAG, toolbarTitle, BOOK_URL);
                        } else {
                            showPDFwithoutInternet(BOOK_NAME, BOOK_ID, BOOK_TAG, toolbarTitle, BOOK_URL);
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        }

                    }

                } else {
                    // The file is missing. On API 30 and later the download starts with no storage
                    // permission check and needs only a network connection; the bar is shown right
                    // away with the name set above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (GlobalVariable.isIntentServiceRunning) {
                            Toast.makeText(context, getString(R.string.file_downloading), Toast.LENGTH_SHORT).show();
                        } else if (Helper.isNetworkAvailable(context)) {
                            // Records the tapped row's id before the download starts; the receiver
                            // resets it to "-1" when progress reaches 100.
                            GlobalVariable.downloadFileID = book.book_id;
                            downloadFile();
                            appName.setText(GlobalVariable.BOOK_NAME);
                            downloadLayout.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(context, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            // Offline taps also restart the ad load, so an ad may be ready on a
                            // later tap.
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                    } else {
                        // Below API 30 the write permission is needed first. If it is missing, the
                        // prompt is shown and the download continues from
                        // onRequestPermissionsResult.
                        if (GlobalVariable.isIntentServiceRunning) {
                            Toast.makeText(context, getString(R.string.file_downloading), Toast.LENGTH_SHORT).show();
                        } else {
                            // Set before the permission check so the id is already in place if the
                            // download resumes from the permission callback.
                            GlobalVariable.downloadFileID = book.book_id;
                            if (checkPermission()) {
                                if (Helper.isNetworkAvailable(context)) {
                                    downloadFile();
                                    appName.setText(GlobalVariable.BOOK_NAME);
                                    downloadLayout.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(context, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                }
                            } else {
                                requestPermission();
                            }
                        }

                    }

                }

            }
        });

        // Replaces the first adapter on the RecyclerView; from here on, taps run the lambda above.
        recyclerView.setAdapter(mAdapter);

    }

    /**
     * Sets a listener that reloads the interstitial after each ad event and shows the ad if it is
     * loaded. It then starts the reader at once, without waiting for onAdClosed.
     */
    private void showPDFBelow30(String BOOK_NAME, String BOOK_ID, String BOOK_TAG, String toolbarTitle, String BOOK_URL) {
        // setAdListener replaces any listener set earlier, including one from showPDF, so the last
        // caller decides what onAdClosed does.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "This is why: " + errorCode);
            }

            @Override
            public void onAdOpened() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "opened");
            }

            @Override
            public void onAdLeftApplication() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "left page");
            }

            @Override
            public void onAdClosed() {
                Log.d("home", "closed");
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

            }
        });


        // The reader launch below runs whether or not the ad was shown.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }

        // PdfReaderActivity reads these extras under the GlobalVariable key names. No page extra
        // is sent here, unlike the last-read button.
        Intent intent = new Intent(context, PdfReaderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(GlobalVariable.BOOK_ID_, BOOK_ID);
        intent.putExtra(GlobalVariable.BOOK_NAME_, BOOK_NAME);
        intent.putExtra(GlobalVariable.BOOK_TAG_, BOOK_TAG);
        intent.putExtra(GlobalVariable.BOOK_URL_, BOOK_URL);
        intent.putExtra(GlobalVariable.TOOLBAR_TITLE_, toolbarTitle);
        startActivity(intent);
    }


    /**
     * Starts the reader directly with the same extras as the ad paths; it is used when no
     * interstitial is ready.
     */
    private void showPDFwithoutInternet(String BOOK_NAME, String BOOK_ID, String BOOK_TAG, String toolbarTitle, String BOOK_URL) {
        Intent intent = new Intent(context, PdfReaderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(GlobalVariable.BOOK_ID_, BOOK_ID);
        intent.putExtra(GlobalVariable.BOOK_NAME_, BOOK_NAME);
        intent.putExtra(GlobalVariable.BOOK_TAG_, BOOK_TAG);
        intent.putExtra(GlobalVariable.BOOK_URL_, BOOK_URL);
        intent.putExtra(GlobalVariable.TOOLBAR_TITLE_, toolbarTitle);
        startActivity(intent);
    }

    /**
     * Used on API 30 and later. The reader is started inside onAdClosed, so it opens only once the
     * user dismisses the ad.
     */
    private void showPDF(String BOOK_NAME, String BOOK_ID, String BOOK_TAG, String toolbarTitle, String BOOK_URL) {

        // Each ad event triggers a new loadAd, so the next tap can find a ready ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "This is why: " + errorCode);
            }

            @Override
            public void onAdOpened() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "opened");
            }

            @Override
            public void onAdLeftApplication() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("home", "left page");
            }

            @Override
            public void onAdClosed() {
                Log.d("home", "closed");
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                // The extras come from the parameters captured by this anonymous listener, so the
                // reader opens the book that was tapped when showPDF was called.
                Intent intent = new Intent(context, PdfReaderActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra(GlobalVariable.BOOK_ID_, BOOK_ID);
                intent.putExtra(GlobalVariable.BOOK_NAME_, BOOK_NAME);
                intent.putExtra(GlobalVariable.BOOK_TAG_, BOOK_TAG);
                intent.putExtra(GlobalVariable.BOOK_URL_, BOOK_URL);
                intent.putExtra(GlobalVariable.TOOLBAR_TITLE_, toolbarTitle);
                startActivity(intent);
            }

        });

        // If the ad is not loaded, nothing opens, because the reader launch lives only in
        // onAdClosed; the callers check isLoaded before calling.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }


    /**
     * Attaches a scroll listener that hides the button label while scrolling down, and a click
     * listener for the last-read button. It needs recyclerView, fabText and lastReadFab to be set
     * first.
     */
    private void handleClickEvents() {

        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // scrollY greater than oldScrollY means the list moved down; any other change
                // shows the label again.
                if (scrollY > oldScrollY) {
                    fabText.setVisibility(View.GONE);
                } else if (scrollX == scrollY) {
                    fabText.setVisibility(View.VISIBLE);
                } else {
                    fabText.setVisibility(View.VISIBLE);
                }
            }
        });


        lastReadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the stored id is checked, so it stays true even when no last-read
                // book is found.
                GlobalVariable.isLastRead = true;
                // Each value falls back to an empty string, or to page 0, when its key is absent.
                SharedPreferences preferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
                String BOOK_ID = preferences.getString(GlobalVariable.BOOK_ID_Prefs, "");
                String BOOK_NAME = preferences.getString(GlobalVariable.BOOK_NAME_Prefs, "");
                String BOOK_TAG = preferences.getString(GlobalVariable.BOOK_TAG_Prefs, "");
                String BOOK_URL = preferences.getString(GlobalVariable.BOOK_URL_Prefs, "");
                String toolbarTitle = preferences.getString(GlobalVariable.Toolbar_Title_Prefs, "");
                int BOOK_PAGE = preferences.getInt(GlobalVariable.BOOK_PAGE_Prefs, 0);


                // An empty id means nothing has been saved under that key, so a toast is shown
                // instead of opening the reader.
                if (!BOOK_ID.isEmpty()) {
                    Intent intent = new Intent(context, PdfReaderActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra(GlobalVariable.BOOK_ID_, BOOK_ID);
                    intent.putExtra(GlobalVariable.BOOK_NAME_, BOOK_NAME);
                    intent.putExtra(GlobalVariable.BOOK_TAG_, BOOK_TAG);
                    intent.putExtra(GlobalVariable.BOOK_URL_, BOOK_URL);
                    intent.putExtra(GlobalVariable.TOOLBAR_TITLE_, toolbarTitle);
                    // Unlike the list paths, this launch also passes the saved page number.
                    intent.putExtra(GlobalVariable.BOOK_PAGE_, BOOK_PAGE);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, getString(R.string.not_last_read), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Handles "message_progress" broadcasts that carry a Download parcelable under the "download"
     * key. It runs only while registered, between onResume and onPause.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("message_progress")) {
                Download download = intent.getParcelableExtra("download");
                // The bar value is the current size over a fixed 40, scaled to 0–100 with integer
                // math: size 10 gives 10*100/40 = 25, and size 13 gives 1300/40 = 32.
                mProgressBar.setProgress(download.getCurrentFileSize() * 100 / 40);

                // Completion is decided by the Download's own progress value, not by the
                // size-based bar value above.
                if (download.getProgress() == 100) {
                    downloadLayout.setVisibility(View.GONE);
                    // Resets the id that the row handler set when the download began.
                    GlobalVariable.downloadFileID = "-1";
                    mProgressText.setText("100%");

                    recyclerView.invalidate();
                    // This refreshes the attached adapter.
                    mAdapter.notifyDataSetChanged();
                    // Uses the receiver's context parameter, which shadows the fragment's context
                    // field inside onReceive.
                    Toast.makeText(context, context.getString(R.string.download_completed), Toast.LENGTH_SHORT).show();
                } else {
                    // For a current size of 13, the text reads "(13/40) MB".
                    mProgressText.setText(String.format("(%d/%d) MB", download.getCurrentFileSize(), 40));
                }
            }
        }
    };

    /**
     * Registers the receiver each time the fragment resumes and re-syncs the bar with the global
     * flag, since onPause hides it.
     */
    @Override
    public void onResume() {
        super.onResume();
        bManager.registerReceiver(broadcastReceiver, intentFilter);

        if (GlobalVariable.isIntentServiceRunning) {
            downloadLayout.setVisibility(View.VISIBLE);
            appName.setText(GlobalVariable.BOOK_NAME);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops progress updates while the fragment is not in the foreground.
        // The bar is hidden, and onResume shows it again if the download is still running.
        bManager.unregisterReceiver(broadcastReceiver);
        downloadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Runs the same removal and hiding as onPause when the fragment is destroyed.
        super.onDestroy();
        bManager.unregisterReceiver(broadcastReceiver);
        downloadLayout.setVisibility(View.GONE);
    }

}
