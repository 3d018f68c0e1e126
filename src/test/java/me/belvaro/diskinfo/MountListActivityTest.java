/*
 * Robolectric tests of the mount list in its two layouts. On a phone, tapping a row starts
 * MountDetailActivity; the test builds that activity from the captured intent, then leaves it with
 * Up. On a large screen, the same tap fills a detail view inside the list activity. Both tests
 * share startAndTapSecond, which checks the three rows before it clicks.
 */
package me.belvaro.diskinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import me.belvaro.diskinfo.prp.R;

public class MountListActivityTest extends AppTest {

    private MountListActivity startAndTapSecond() {
        MountListActivity activity = Robolectric.buildActivity(MountListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.mount_list).findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Item 1", "Item 2", "Item 3"), rows(list));
        // Position 1 is the second row, "Item 2", the text both tests then expect in the detail
        // view.
        shadowOf(list).performItemClick(1);
        idle();
        return activity;
    }

    @Test
    public void phoneOpensTheDetailScreenAndUpGoesBack() {
        startAndTapSecond();

        Intent detail = nextStarted();
        assertEquals(MountDetailActivity.class.getName(), detail.getComponent().getClassName());
        MountDetailActivity activity = Robolectric.buildActivity(MountDetailActivity.class, detail).setup().get();
        assertEquals("Item 2", ((TextView) activity.findViewById(R.id.mount_detail)).getText().toString());

        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        // Up finishes the detail activity and starts the list again, so the next captured intent
        // names MountListActivity.
        assertEquals(MountListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void tabletShowsTheDetailBesideTheList() {
        // The sw600dp qualifier selects the two-pane layout, so no intent is followed; the detail
        // text must appear in the list activity's own view tree.
        MountListActivity activity = startAndTapSecond();

        assertEquals("Item 2", ((TextView) activity.findViewById(R.id.mount_detail)).getText().toString());
    }
}
