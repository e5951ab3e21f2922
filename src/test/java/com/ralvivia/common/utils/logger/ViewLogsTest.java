/*
 * Exercises ViewLogsActivity on the app's log files in one sequence. An empty audit log comes
 * first. Then 250 written lines show as the newest 200, the day's file is shared through a content
 * URI, and it is deleted after a confirm dialog. open starts the screen for a log type and waits
 * for the reader's text to reach the view. press answers the latest dialog and idles the main
 * looper.
 */
package com.ralvivia.common.utils.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralvivia.hondalink.connect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import logfile.AppLogUtils;
import logging.AppLogger;

@RunWith(RobolectricTestRunner.class)
public class ViewLogsTest {
    private ViewLogsActivity screen;

    private ViewLogsActivity open(String logType) throws InterruptedException {
        screen = Robolectric.buildActivity(ViewLogsActivity.class,
                new Intent().putExtra("logType", logType)).setup().get();
        Thread.sleep(200); // the screen's own reader thread posts its text too
        // Idling after the sleep runs what the reader thread posted, so shown() sees the loaded
        // text.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private String shown() {
        return ((TextView) screen.findViewById(R.id.tv_logs)).getText().toString();
    }

    /** One test for all the jobs: the screen keeps the files' folder of its first start. */
    @Test
    public void showsTheNewestLinesOfTheDaysLogSharesAndClearsIt() throws Exception {
        open("audit");
        assertEquals("Audit log", screen.getSupportActionBar().getTitle().toString());
        assertEquals("No logs found.", shown());

        // The lines go through AppLogger before the reopen with type "log"; keeping the last 200
        // makes 250 - 200 + 1 = 51 the first line shown.
        for (int i = 1; i <= 250; i++) AppLogger.getInstance().log("Test", "line " + i);
        open("log");

        assertEquals("App log", screen.getSupportActionBar().getTitle().toString());
        String[] lines = shown().split("\n");
        assertEquals(200, lines.length);
        assertTrue(lines[0].endsWith("Test: line 51"));
        assertTrue(lines[199].endsWith("Test: line 250"));

        shadowOf(screen).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The date is read at assert time, so the expected URI names the same day's file that was
        // written above.
        assertEquals("content://com.ralvivia.hondalink.connect.fileprovider/logs/log/"
                + AppLogUtils.getLogFileDate() + "_log.txt", file.toString());

        shadowOf(screen).clickMenuItem(R.id.action_delete);
        // Negative keeps both the file and the text shown.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppLogUtils.getLogFile("log").exists());
        assertTrue(shown().endsWith("Test: line 250\n"));

        shadowOf(screen).clickMenuItem(R.id.action_delete);
        // Positive deletes the file and empties the view.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(AppLogUtils.getLogFile("log").exists());
        assertEquals("", shown());
    }

    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
