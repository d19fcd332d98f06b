/* Stand-in for AppUpdater's Display (see AppUpdater): how an update is shown. */
package com.github.javiersantos.appupdater.enums;

public enum Display {
    /**
     * Only DIALOG exists here; the library also offers SNACKBAR and NOTIFICATION.
     */
    DIALOG
}
