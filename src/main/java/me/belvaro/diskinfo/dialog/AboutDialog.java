/*
 * Shows the about dialog and turns its neutral button into a send-log action. Each click starts a
 * new LogsGatherer with this object as listener. onLogsReady reads the finished file into a
 * plain-text share intent, opens a chooser and only then closes the dialog.
 */
package me.belvaro.diskinfo.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

import me.belvaro.diskinfo.mounts.LineReader;
import me.belvaro.diskinfo.prp.R;
import me.belvaro.diskinfo.tasks.logs.LogsGatherer;

/**
 * The app's name and version; its send-log action gathers a diagnostic log and shares it as text.
 */
public class AboutDialog implements LogsGatherer.LogsListener {
    private final Activity activity;
    /**
     * Set by show and dismissed in onLogsReady, so show must run before any log arrives.
     */
    private AlertDialog dialog;

    public AboutDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // The neutral button gets a null listener here; its real listener is attached after show,
        // since getButton has a button only once the dialog is created.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(LogsGatherer.getAppName(activity) + " " + versionName())
                .setMessage(R.string.about_text)
                .setPositiveButton(R.string.ok, null)
                .setNeutralButton(R.string.send_log, null)
                .show();
        // Set on the shown button, so that it does not dismiss: the shown dialog keeps this
        // listener, which LogsGatherer holds only weakly, until the log is shared.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LogsGatherer(activity, AboutDialog.this).execute();
            }
        });
    }

    private String versionName() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // With no package info, the title is the app name followed by a space.
            return "";
        }
    }

    @Override
    public void onLogsReady(File logFile) {
        // On a null file nothing is shared and the dialog stays open for another try.
        if (logFile == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, LogsGatherer.getAppName(activity) + " log");
        // The log goes as the message text itself, its lines joined with newlines, not as an
        // attachment; the test looks for its partitions and df sections in this text.
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", new LineReader().readLines(logFile.getPath())));
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.send_log)));
        dialog.dismiss();
    }
}
