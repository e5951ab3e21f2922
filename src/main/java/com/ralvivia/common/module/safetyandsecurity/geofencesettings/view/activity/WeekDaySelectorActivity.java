/*
 * Shows the seven week days as a multiple-choice list in the device's language and pre-checks the
 * days passed in the week_days extra. On Done it writes the checked days as two-letter codes to
 * the session's geofence data. Every menu item ends the screen, but only Done stores anything.
 */
package com.ralvivia.common.module.safetyandsecurity.geofencesettings.view.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.hondalink.connect.R;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Locale;

import base.BaseActivity;
import session.AppSession;

/**
 * Picks the week days a geofence repeats on; Done leaves the pick ("MO" ... "SU") in the session
 * for the details step, Back leaves it as it was.
 */
public class WeekDaySelectorActivity extends BaseActivity {
    public static final String EXTRA_DAYS = "week_days";
    private ListView dayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_days);
        Toolbar toolbar = findViewById(R.id.toolbar_week_days);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
        getSupportActionBar().setTitle(getString(R.string.geofence_repeat_label));
        ArrayList<String> names = new ArrayList<>();
        // DayOfWeek.values() runs from Monday to Sunday, so list position i is day i both when
        // checking and when reading.
        for (DayOfWeek day : DayOfWeek.values()) {
            names.add(day.getDisplayName(TextStyle.FULL, Locale.getDefault()));
        }
        dayList = findViewById(R.id.lv_week_days);
        dayList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        dayList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        ArrayList<String> picked = getIntent().getStringArrayListExtra(EXTRA_DAYS);
        // Without the extra, no day is checked. A code that is not among the seven is ignored.
        for (int i = 0; picked != null && i < DayOfWeek.values().length; i++) {
            dayList.setItemChecked(i, picked.contains(code(DayOfWeek.values()[i])));
        }
    }

    private static String code(DayOfWeek day) {
        // Takes the first two letters of the enum name: MONDAY gives "MO" and SUNDAY gives "SU",
        // whatever the shown language.
        return day.name().substring(0, 2);
    }

    @Override
    protected void onAction(Object data, int action) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_change_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            ArrayList<String> days = new ArrayList<>();
            // Unchecked positions, and positions never touched, read false, so only checked days
            // are added, in Monday-to-Sunday order. With none checked, an empty list is stored.
            SparseBooleanArray checked = dayList.getCheckedItemPositions();
            for (int i = 0; i < DayOfWeek.values().length; i++) {
                if (checked.get(i)) {
                    days.add(code(DayOfWeek.values()[i]));
                }
            }
            AppSession.getInstance().getGeofenceData().setSelectedDays(days);
        }
        // Reached for Done and for any other item, such as home; home leaves the session
        // unchanged.
        finish();
        return true;
    }
}
