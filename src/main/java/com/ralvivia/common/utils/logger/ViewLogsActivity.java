/*
 * Screen that shows either the general log or the audit log. The "logType" intent extra picks
 * which one: "log" means the general log and any other value means audit. onCreate starts a
 * background thread that reads the file, cuts it to 200 lines and posts the text to the TextView.
 * It also hands the type to a LogPresenter, whose showFormattedText and showPlainText callbacks
 * write to the same view, so the later write is what stays shown. The options menu shares or
 * deletes the current date's log file, with paths relative to LOG_DIRECTORY.
 */
package com.ralvivia.common.utils.logger;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.PrecomputedText;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.text.PrecomputedTextCompat;
import androidx.core.widget.TextViewCompat;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;
import base.ClickListenerFactory;

import java.io.File;

import logfile.AppLogUtils;
import logging.LogFileReader;
import logging.LogModel;
import logging.LogPresenter;
import logging.LogPresenterImpl;
import logging.LogView;

public class ViewLogsActivity extends BaseActivity implements LogView {
    /**
     * Resolved once, when the class loads, from the application's external files directory with a
     * trailing slash. The share and delete paths are joined onto it.
     */
    public static final String LOG_DIRECTORY = HondaApplication.getInstance().getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
     TextView logView;
    private LogPresenter presenter;
     ProgressBar progressBar;
    String logType;

    private void loadLogInBackground() {
        String logDir = "log";

        try {
            // Example: "log" reads the general log, while "audit" or any other value reads the
            // audit log. A null logType throws here and is routed to showLoadError by the catch
            // below.
            String type = logType.equals(logDir) ? logDir : "audit";
            String logContent = LogFileReader.readLog(type);

            // Limit to 200 lines
            logContent = LogFileReader.limitLines(logContent, 200);

            // An effectively final copy is needed so the lambda can capture the reassigned
            // content.
            String finalLogContent = logContent;
            // The view may only be touched on the main thread, hence runOnUiThread from this
            // worker thread.
            runOnUiThread(() -> showLogText(finalLogContent));
        } catch (Exception e) {
            runOnUiThread(() -> showLoadError(e));
        }
    }

    private void deleteLogFile(String filePath, DialogInterface dialog, int which){
        // The path is relative to LOG_DIRECTORY. The view is cleared and the dialog dismissed
        // whether or not the delete succeeded.
        File fileToDelete = new File(LOG_DIRECTORY, filePath);
        boolean isDeleted = fileToDelete.delete();
        Log.e("File Delete Status", "Status" + isDeleted);
        logView.setText("");
        dialog.dismiss();
    }

    private void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            String logDir = "log";
            // logType must be non-null here; this runs outside any try block.
            if (logType.equals(logDir))
                getSupportActionBar().setTitle(getString(R.string.log_activity_label));
            else
                getSupportActionBar().setTitle(getString(R.string.log_activity_audit_label));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
        }
    }

    private void showLogText(String logText) {
        // Whitespace-only content counts as empty and shows the placeholder.
        if (logText.trim().isEmpty()) {
            logView.setText("No logs found.");
        } else {
            logView.setText(logText);
        }
    }

    private void showLoadError(Exception e) {
        AppUtils.logException(e);
        logView.setText("Failed to load log file.");
    }

    @Override
    protected void onAction(Object data, int action) {

    }

    @Override
    public void showFormattedText(String baseLogText) {
        try {
            // PrecomputedText is used on API 28 and above, and the androidx compat version below
            // that. If either throws, the error is logged and the progress bar stays visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // For Android 9 (Pie) and above, use PrecomputedText
                PrecomputedText precomputedText = PrecomputedText.create(baseLogText, logView.getTextMetricsParams());
                logView.setText(precomputedText);
            } else {
                // For older versions, use the fallback from androidx.core
                PrecomputedTextCompat precomputedText = PrecomputedTextCompat.create(baseLogText, TextViewCompat.getTextMetricsParams(logView));
                TextViewCompat.setPrecomputedText(logView, precomputedText);
            }
            progressBar.setVisibility(View.INVISIBLE);
        }catch (Exception e){
            AppUtils.logException(e);
        }
    }

    @Override
    public void showPlainText(String baseLogText) {
        logView.setText(baseLogText);
        progressBar.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.activity_view_logs);

        logView = findViewById(R.id.tv_logs);
        Toolbar toolbar = findViewById(R.id.log_toolbar);
        progressBar = findViewById(R.id.logsProgressBar);
        // Must be read before the background thread starts, because loadLogInBackground reads this
        // field.
        logType = getIntent().getStringExtra("logType");

        new Thread(this::loadLogInBackground).start();
        setupToolbar(toolbar);

        LogModel model = new LogModel();
        presenter = new LogPresenterImpl(model, this);
        presenter.loadLog(logType);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_logs_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        String logFilePath;
        // Example: if getLogFileDate() returns D, the general log is "Honda/Honda/log/D_log.txt"
        // under LOG_DIRECTORY. Only that one dated file is shared or deleted.
        if (logType.equals("log")) {
            logFilePath = "Honda/Honda/log/" + AppLogUtils.getLogFileDate() + "_log.txt";
        } else {
            logFilePath = "Honda/Honda/audit/" + AppLogUtils.getLogFileDate() + "_audit.txt";
        }

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_share) {
            try {
                File file = new File(LOG_DIRECTORY, logFilePath);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority must match a FileProvider declared for the app. getUriForFile
                // throws if the file is outside the provider's configured paths, and that is
                // caught and logged below.
                Uri fileUrl = FileProvider.getUriForFile(getApplicationContext(), "com.ralvivia.hondalink.connect.fileprovider", file);
                shareIntent.setType("text/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUrl);
                startActivity(Intent.createChooser(shareIntent, ""));
            }catch(Exception e){
                AppUtils.logException(e);
            }
        } else if (id == R.id.action_delete) {
            // Deletion runs only from the positive button; the cancel button just dismisses the
            // dialog.
            new AppUtils.AlertDialogBuilder(this)
                    .showWithTwoButtons(getString(R.string.clear_log_title), getString(R.string.clear_log_msg), getString(R.string.change_password_mismatch_positive), getString(R.string.vin_add_myvehicle_cancel).toUpperCase(),
                            ClickListenerFactory.create(ClickListenerFactory.create((dialog, which) -> this.deleteLogFile(logFilePath, dialog, which))),
                            ClickListenerFactory.create((dialog, which) -> dialog.dismiss()));
        }
        // The superclass is called for every item, including after finish() for the home button.
        return super.onOptionsItemSelected(item);
    }
}
