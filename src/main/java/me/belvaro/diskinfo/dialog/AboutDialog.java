package me.belvaro.diskinfo.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;

import me.belvaro.diskinfo.mounts.LineReader;
import me.belvaro.diskinfo.prp.R;
import me.belvaro.diskinfo.tasks.logs.LogsGatherer;

/**
 * The app's name and version; its send-log action gathers a diagnostic log and shares it as text.
 */
public class AboutDialog implements LogsGatherer.LogsListener {
    private final Activity activity;

    public AboutDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(LogsGatherer.getAppName(activity) + " " + versionName())
                .setMessage(R.string.about_text)
                .setPositiveButton(R.string.ok, null)
                .setNeutralButton(R.string.send_log, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new LogsGatherer(activity, AboutDialog.this).execute();
                    }
                })
                .show();
    }

    private String versionName() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public void onLogsReady(File logFile) {
        if (logFile == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, LogsGatherer.getAppName(activity) + " log");
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", new LineReader().readLines(logFile.getPath())));
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.send_log)));
    }
}
