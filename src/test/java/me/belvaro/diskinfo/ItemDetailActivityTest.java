/*
 * Checks the handset details screen. Some tests tap a row of a real list, which also checks the
 * extras the list sends; others start the screen for an item placed in the app-wide list by hand.
 * Each test then reads the toolbar, the pie's texts and the label/value rows beneath it.
 */
package me.belvaro.diskinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

import me.belvaro.diskinfo.item.BasicEntry;
import me.belvaro.diskinfo.item.MountPoint;
import me.belvaro.diskinfo.item.Partition;
import me.belvaro.diskinfo.device.BlockMajor;
import me.belvaro.diskinfo.prp.R;

public class ItemDetailActivityTest extends AppTest {

    /** Taps the list row that starts with the text and opens the details screen it starts. */
    private ItemDetailActivity tapRow(String rowStart) {
        ItemListActivity activity = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        // Lets the list load finish, so its rows exist before they are searched.
        idle();
        ListView list = activity.findViewById(R.id.item_list).findViewById(android.R.id.list);
        int row = rowStarting(list, rowStart);
        // The row index is passed as both position and id, which for an ArrayAdapter are the same.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        Intent details = nextStarted();
        assertEquals(row, details.getIntExtra("item_position", -1));
        // 0 marks the single-pane layout.
        assertEquals(0, details.getIntExtra("two_pane", -1));
        return Robolectric.buildActivity(ItemDetailActivity.class, details).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The label/value rows under the pie. */
    private static String rows(ItemDetailActivity activity) {
        ListView list = pie(activity).findViewById(android.R.id.list);
        StringBuilder rows = new StringBuilder();
        // Starting after the header views leaves only the label/value rows.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.append(Start.rowText(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return rows.toString();
    }

    private static View pie(ItemDetailActivity activity) {
        // The fragment's root view holds both the pie texts and the rows list.
        return activity.getFragmentManager().findFragmentById(R.id.item_detail_container).getView();
    }

    @Test
    public void ramRowShowsItsPie() {
        ItemDetailActivity activity = tapRow("RAM");

        View pie = pie(activity);
        assertEquals("RAM", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // 6 GB used of 8 GB is 75 %.
        assertEquals("75%", text(pie, R.id.piePercentage));
        assertEquals("6 GB", text(pie, R.id.details_used));
        assertEquals("2 GB", text(pie, R.id.details_free));
        assertEquals("8 GB", text(pie, R.id.details_total));
        // 6 * 1,073,741,824 = 6,442,450,944 bytes, printed with grouping commas.
        assertEquals("(6,442,450,944 B)", text(pie, R.id.details_used_b));
    }

    @Test
    public void mountRowShowsPathFileSystemAccessAndSizes() {
        // 1000 blocks, 600 free, 250 available, each of the shadow's 4096 bytes.
        ShadowStatFs.registerStats("/dev/shm", 1000, 600, 250);
        // Expert mode and tmpfs must both be on for the /dev/shm row to be listed.
        setPrefs("expert_mode", "show_tmpfs");
        ItemDetailActivity activity = tapRow("/dev/shm");

        assertEquals("Mount path:   /dev/shm\nFile system:   tmpfs\nAccess:   read and write\n", rows(activity));
        // Used counts the blocks that are not available: (1000 - 250) * 4096 = 3,072,000. The 600
        // free blocks play no part.
        assertEquals("(3,072,000 B)", text(pie(activity), R.id.details_used_b));
        // 250 * 4096 = 1,024,000.
        assertEquals("(1,024,000 B)", text(pie(activity), R.id.details_free_b));
        // 750 of 1000 blocks is 75 %.
        assertEquals("75%", text(pie(activity), R.id.piePercentage));
    }

    @Test
    public void partitionShowsItsBlockSizeAndNames() {
        // Built by hand, so the test does not depend on the partitions of the machine it runs on.
        Partition partition = new Partition("", "mmcblk0p9", 8 * GB, "mmcblk0", BlockMajor.MMC, 9, 179);
        MountPoint data = new MountPoint("/dev/block/mmcblk0p9", "/data", "ext4", "rw", false);
        data.setBlockSize(4096L);
        data.setSizes(8 * GB, 5 * GB);
        partition.addMount(data);
        // The list was cleared before the test, so position 0 in the intent below names this item.
        App.getItems().add(partition);

        Intent intent = new Intent(app, ItemDetailActivity.class).putExtra("item_position", 0).putExtra("two_pane", 0);
        ItemDetailActivity activity = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();

        String rows = rows(activity);
        // 4096 bytes show as 4 KB; startsWith leaves any later rows unchecked.
        assertTrue(rows, rows.startsWith("Mount path:   /data\nFile system:   ext4\nAccess:   read and write\n"
                + "Block size:   4 KB\nPartition name:   mmcblk0p9\n"));
        // 5 GB of 8 GB is 62.5 %, shown as 62.
        assertEquals("62%", text(pie(activity), R.id.piePercentage));
    }

    @Test
    public void rowWithoutTotalHasNoTotalRow() {
        String notice = app.getString(R.string.lvm_message);
        App.getItems().add(new BasicEntry(notice));

        Intent intent = new Intent(app, ItemDetailActivity.class).putExtra("item_position", 0).putExtra("two_pane", 0);
        ItemDetailActivity activity = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();

        assertEquals(notice, ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // No label/value rows at all, not even an empty total row.
        assertEquals("", rows(activity));
    }

    @Test
    public void positionWithoutItemGoesBackToTheList() {
        // The list is empty, so position 3 names no item.
        Intent intent = new Intent(app, ItemDetailActivity.class).putExtra("item_position", 3).putExtra("two_pane", 0);
        ItemDetailActivity activity = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();

        // The screen finishes itself, and the list screen is started instead through navigateUp.
        assertTrue(activity.isFinishing());
        assertEquals(ItemListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
