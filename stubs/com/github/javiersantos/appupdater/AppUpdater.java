/*
 * Stand-in for AppUpdater (com.github.javiersantos), which no registry serves, and for the app
 * store it asks, which cannot be had here. start() compares the installed versionName with the
 * newest version the store is known to have and, with Display.DIALOG, offers the store page in a
 * dialog when the store's is newer. The store knows no version unless a test's own call sets one.
 */
package com.github.javiersantos.appupdater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.github.javiersantos.appupdater.enums.Display;

public class AppUpdater {

    private static String storeVersion = null;

    private final Context context;
    private Display display = Display.DIALOG;

    public AppUpdater(Context context) {
        this.context = context;
    }

    /** For tests only: the newest version the store stand-in has. */
    public static void setStoreVersion(String version) {
        storeVersion = version;
    }

    public AppUpdater setDisplay(Display display) {
        this.display = display;
        return this;
    }

    public void start() {
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (storeVersion == null || installed == null || !isNewer(storeVersion, installed)
                || display != Display.DIALOG) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Update available")
                .setMessage("Version " + storeVersion + " is available in the store.")
                .setPositiveButton("Update", (dialog, which) -> context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()))))
                .setNegativeButton("Later", null)
                .show();
    }

    private static boolean isNewer(String version, String than) {
        String[] a = version.split("\\.");
        String[] b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
