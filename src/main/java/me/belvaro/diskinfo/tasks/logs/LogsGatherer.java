/*
 * Collects diagnostic text on a background thread: app name and version, build properties, a
 * summary of the current items, shell output about partitions, mounts, block IDs and encryption,
 * the in-app logger buffer when it is enabled, and LVM listings. The text is written to
 * logs/logs.txt under the app's files directory, and the File is handed to the listener on the
 * main thread. Context and listener are held weakly, so a collected context means no file and a
 * collected listener means no callback. Control runs doInBackground, buildLogFile, collectLogs,
 * writeLogFile, then onPostExecute and deliverResult.
 */
package me.belvaro.diskinfo.tasks.logs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import me.belvaro.diskinfo.App;
import me.belvaro.diskinfo.ShareHelper;
import me.belvaro.diskinfo.util.FileUtils;
import me.belvaro.diskinfo.util.Logger;

public class LogsGatherer extends AsyncTask<String, Integer, File> {
	/**
	 * Weak references keep the task from holding the caller alive while it runs.
	 */
	private WeakReference<Context> contextRef;
	private WeakReference<LogsListener> callbackRef;

	public LogsGatherer(Context context, LogsListener listener) {
		contextRef = new WeakReference<Context>(context);
		callbackRef = new WeakReference<LogsListener>(listener);
	}

	public interface LogsListener {
		public void onLogsReady(File logFile);
	}

	private File writeLogFile(Context ctx, String text) {
		String fileName = "logs/logs.txt";
		// The same path is used on every run.
		File logFile = new File(ctx.getFilesDir(), fileName);
		FileUtils.ensureParentDir(logFile);
		// Null when the write fails; the listener then receives null.
		return FileUtils.writeString(text, logFile) ? logFile : null;
	}

	public static String getProductName() {
		// Output keeps the trailing newline that runCommand adds.
		return runCommand("getprop ro.product.name").toString();
	}

	public static String getAppName(Context ctx){
		try{
			// Picks the variant name from the package name; any exception gives the default.
			if(ctx.getApplicationContext().getPackageName().equals("me.belvaro.diskinfo.prp")) {return "DiskInfo PRO";}
			return  "DiskInfo";
		}catch (Exception e){
			return  "DiskInfo";
		}
	}
	
	/**
	 * Reads standard output only and ends each line with a newline; on failure it logs the command
	 * and returns what was read so far, and the process is destroyed either way.
	 */
	private static StringBuilder runCommand(String command) {
		StringBuilder builder = new StringBuilder();
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(command);
			BufferedReader inb = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String line = "";
			while ((line = inb.readLine()) != null) {
				builder.append(line).append("\n");
			}
			inb.close();
			p.waitFor();

		} catch (Exception e) {
			Log.d("LogsGatherer", "runS()\n " +command);
		} finally {
			if (p != null) p.destroy();
		}
		return builder;
	}

    /**
     * Text built from the current items, or an empty string if the helper can't be created.
     */
    public static String getAppInfo() {
        ShareHelper helper;
        try {
            // If ShareHelper cannot be built, the item summary is left out rather than stopping
            // collection.
            helper = new ShareHelper(App.peekItems());
        } catch (Exception e) {
            return "";
        }
        return helper.buildText();
    }
	
	private String collectLogs(Context ctx) {
		Log.d("LogsGatherer", "getLogs");
		StringBuilder builder = new StringBuilder();
	
		// A single try covers every step, so the first exception stops collection and the text
		// gathered so far is still returned.
		try {
			String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			builder.append(getAppName(ctx) +" " + versionName+"\n");
			builder.append(runCommand("getprop ro.build.fingerprint"));
			builder.append(" " + getProductName());
			builder.append(getAppInfo());

			builder.append("\n\nsd dir: \n");
			builder.append(Environment.getExternalStorageDirectory().toString());
			
			builder.append("\n\npartitions\n");
			builder.append(runCommand("cat /proc/partitions"));
			builder.append("\n\nmounts\n");
			builder.append(runCommand("cat /proc/mounts"));
			builder.append("\n\nmountinfo\n");
			builder.append(runCommand("cat /proc/self/mountinfo"));
			builder.append("\n\ndf\n");
			builder.append(runCommand("df"));
			builder.append("\n\ndevices\n");
			builder.append(runCommand("cat /proc/devices"));
			builder.append("\n\nblkid\n");
			builder.append(runCommand("blkid"));
			builder.append("\n\nsu blkid\n");
			// Without root this adds little or nothing, but collection carries on.
			builder.append(runCommand("su -c blkid"));
			// Each getprop result ends with a newline, so the next label starts on a new line.
			builder.append("\ncrypto.state: " + runCommand("getprop ro.crypto.state"));
			builder.append("fs_crypto_blkdev: " +runCommand("getprop ro.crypto.fs_crypto_blkdev"));
			builder.append("fs_real_blkdev: " +runCommand("getprop ro.crypto.fs_real_blkdev"));
					
			if (Logger.isEnabled()) {
				builder.append("\nLogg\n"+Logger.getBuffer());
			}
			
			Process p = Runtime.getRuntime().exec("[ -d /lvm ]");
			p.waitFor();
			p.destroy();
			// The LVM listings are added only when that check exits with status 0.
			if (p.exitValue() == 0) {
				builder.append("\n\nlvs\n");
				builder.append(runCommand("su -c /lvm/sbin/lvm lvs"));
				builder.append("\n\npvs\n");
				builder.append(runCommand("su -c /lvm/sbin/lvm pvs"));
			}
		} catch (Exception e) { }
		
		return builder.toString();
	}

	
	/**
	 * Returns null when the context has been collected or the file can't be written, and the
	 * listener then receives null.
	 */
	protected File buildLogFile(String... params) {
		// The context may already be collected, and then nothing is written.
		Context ctx = contextRef.get();
		File result = null;
		if (ctx != null)
			result = writeLogFile(ctx, collectLogs(ctx));
		return result;
	}

	
	protected void deliverResult(File logFile) {
		super.onPostExecute(logFile);
		// If the listener has been collected, the result is dropped.
		if (callbackRef.get() != null)
			callbackRef.get().onLogsReady(logFile);
	}

	
	@Override
	protected File doInBackground(String... params) {
		// Runs on the background thread; all the file work happens here.
		return buildLogFile(params);
	}

	@Override
	protected void onPostExecute(File logFile) {
		// Runs on the main thread, so the listener can touch views.
		deliverResult(logFile);
	}
}
