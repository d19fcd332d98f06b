/*
 * Boots whatever activity the manifest marks as launcher through Robolectric's full setup. It then
 * prints "<class>: <n> rows" and one numbered line per row title.
 */
package com.soldavex.booksapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import islamicbooks.kitabulfitan.R;

/**
 * Starts the app under Robolectric, its host here: launches the activity the manifest names as
 * launcher and prints the rows the home list shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is null when the manifest has no launcher entry, and the next line then throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        System.out.println(launcher.getSimpleName() + ": " + adapter.getItemCount() + " rows");
        // Each row is created and bound here by hand, because the RecyclerView binds only the rows
        // it lays out. The TextView cast follows BooksAdapter's row type.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Positions print one-based.
            System.out.println((i + 1) + ". " + ((TextView) holder.itemView).getText());
        }
    }
}
