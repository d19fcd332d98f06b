/*
 * Launches the app by placing the home list fragment in the window's content area.
 */
package com.soldavex.booksapp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soldavex.booksapp.fragments.home.BookIndexPageFragment;

/**
 * The launcher: shows the home list.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so replacing it
        // again would build a second, fresh copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new BookIndexPageFragment())
                    .commit();
        }
    }
}
