/*
 * Runs the app as a plain Java program and prints its storage list. main hands this class to
 * JUnit, whose single test first loads the host's mount sizes and memory into Robolectric's StatFs
 * and ActivityManager shadows. It then launches the launcher activity, polls until the list has an
 * adapter, and prints every row as text. feedHostFigures runs before startAndLoad so that the
 * figures are registered before the activity and its load start.
 */
package me.belvaro.diskinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.StatFs;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Starts the app in Robolectric as a user starts it and prints what its list shows. The host's
 * part: StatFs and ActivityManager's memory info answer this machine's real figures.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        // The exit status is 0 only when the test passed; each failure's stack trace goes to
        // standard error first.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Registers every mount point of this machine with its real size, as StatFs would read it. */
    static void feedHostFigures() throws Exception {
        for (String line : Files.readAllLines(Paths.get("/proc/self/mountinfo"))) {
            // Index 4, the fifth field of a mountinfo line, is the mount point. Escapes such as
            // \040 are not decoded, so such a path names no existing file, and File reports 0 for
            // its sizes.
            String path = line.split(" ")[4];
            File mount = new File(path);
            // Byte counts from java.io.File become whole blocks of ShadowStatFs.BLOCK_SIZE,
            // rounded down: total, free, then usable.
            ShadowStatFs.registerStats(path, (int) (mount.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (mount.getFreeSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (mount.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        }
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            // Meminfo values are in kB: "MemTotal:  8000000 kB" splits into "MemTotal:",
            // "8000000", "kB", and 8000000 * 1024 gives 8192000000 bytes. A file without a
            // MemAvailable line leaves availMem at 0.
            String[] fields = line.split("\\s+");
            if (fields[0].equals("MemTotal:")) memory.totalMem = Long.parseLong(fields[1]) * 1024;
            if (fields[0].equals("MemAvailable:")) memory.availMem = Long.parseLong(fields[1]) * 1024;
        }
        Context context = RuntimeEnvironment.getApplication();
        // The figures go on the application's ActivityManager shadow, which the app's later memory
        // query reads.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /** Starts the launcher activity and waits until the background load has filled its list. */
    static ListView startAndLoad() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Resolves the activity the manifest marks as launcher, as the home screen would; get(0)
        // throws IndexOutOfBoundsException if none matches.
        String name = context.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        ListView list = activity.findViewById(me.belvaro.diskinfo.prp.R.id.item_list).findViewById(android.R.id.list);
        // Polls at most 600 times, 50 ms apart (about 30 seconds), running the main looper's
        // queued work on each pass. The list counts as loaded once it has an adapter; if none ever
        // arrives, the list is returned with a null adapter.
        for (int i = 0; i < 600 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    /** A row as a user reads it: its texts, left to right. */
    static String rowText(View view) {
        // A TextView yields its text. A ViewGroup joins its children's non-empty texts, depth
        // first, with three spaces, so a row holding "sda" and "8 GB" reads "sda   8 GB". Any
        // other view yields "".
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String part = rowText(((ViewGroup) view).getChildAt(i));
            if (!part.isEmpty()) text.append(text.length() > 0 ? "   " : "").append(part);
        }
        return text.toString();
    }

    @Test
    public void run() throws Exception {
        feedHostFigures();
        ListView list = startAndLoad();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Rows the adapter reports as enabled are indented by two spaces and disabled ones are
            // not. getView receives no view to recycle, so every row is built anew.
            System.out.println((adapter.isEnabled(i) ? "  " : "") + rowText(adapter.getView(i, null, list)));
        }
    }
}
