package me.belvaro.diskinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import me.belvaro.diskinfo.prp.R;
import me.belvaro.diskinfo.util.ProPurchase;

public class ProFeaturesActivity extends Activity {

  /**
   * Sets up the toolbar
   */
  private void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    if (toolbar != null) {
      setActionBar(toolbar);
      ActionBar ab = getActionBar();
      if (ab != null) {
        ab.setDisplayHomeAsUpEnabled(true);
      }
    }
  }


  /**
   * Public, with a single View parameter, as a layout onClick handler requires. It starts the same
   * purchase flow as the get_pro menu item.
   */
  public void getPro(View v) {
    ProPurchase.launch(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pro_features);

    setupToolbar();

    // Added only on first creation. After recreation the restored fragment is reused, so no second
    // copy is stacked in the container.
    if (savedInstanceState == null) {
      getFragmentManager().beginTransaction()
              .add(R.id.container, new ProFeaturesFragment())
              .commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_pro_features, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.get_pro) {
      ProPurchase.launch(this);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Fragment showing the pro features.
   */
  public static class ProFeaturesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_pro_features, container, false);
      // Below API 21 the button colour is set in code from colorAccent; from 21 on, the layout's
      // styling is left as is. Skipped when getActivity() returns null.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        if (getActivity() != null) {
          Button button = (Button) rootView.findViewById(R.id.button);
          if (button != null) {
            button.setBackgroundColor(getResources().getColor(R.color.colorAccent));
          }
        }
      }
      return rootView;
    }
  }
}
