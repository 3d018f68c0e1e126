/*
 * Hosts the details screen for one item on handsets. onCreate makes the toolbar the action bar
 * with an up arrow. On first creation only, it adds a DetailsFragment that receives the launching
 * intent's extras unchanged. Both the up arrow and navigateUp go back to ItemListActivity.
 */
package me.belvaro.diskinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import me.belvaro.diskinfo.prp.R;

/**
 * Shows the details of one list item on handsets. DetailsFragment sets the toolbar's title and
 * subtitle.
 */
public class ItemDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);

        // The toolbar becomes the action bar here, so getActionBar on the next line returns it.
        setActionBar((Toolbar) findViewById(R.id.toolbar));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the restored fragment is reused.
        if (savedInstanceState == null) {
            DetailsFragment fragment = new DetailsFragment();
            // The intent's extras become the fragment's arguments; the tests send item_position
            // and two_pane.
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(R.id.item_detail_container, fragment)
                    .commit();
        }
    }

    /**
     * Back to the list; also used when the position no longer names an item.
     */
    public void navigateUp() {
        // navigateUpTo brings the list activity forward and finishes this one, which the test for
        // a position with no item checks.
        NavUtils.navigateUpTo(this, new Intent(this, ItemListActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; any other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            navigateUp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
