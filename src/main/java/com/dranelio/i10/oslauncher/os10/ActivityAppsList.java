/*
 * Loads the apps once in onCreate and keeps them in apps, so a list position leads straight back
 * to the AppDetail it was built from. The picked package name goes back to the caller as the
 * activity result, and the activity closes.
 */
package com.dranelio.i10.oslauncher.os10;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the launchable apps; a tap returns the chosen app's package under "package".
 */
public class ActivityAppsList extends ListActivity {

    /**
     * Same order as the adapter's names, which is what lets onListItemClick index it by position.
     */
    ArrayList<AppDetail> apps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apps = HomeActivity.loadApps(this);
        ArrayList<CharSequence> names = new ArrayList<CharSequence>();
        for (AppDetail app : apps) {
            names.add(app.appName);
        }
        setListAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1,
                names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        setResult(RESULT_OK,
                new Intent().putExtra("package", apps.get(position).packageName.toString()));
        finish();
    }
}
