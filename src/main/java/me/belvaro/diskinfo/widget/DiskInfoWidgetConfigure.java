/*
 * Lets the user pick, for one widget id, a storage source, a display type, a background, a click
 * action and a transparency level, then stores and applies them. onCreate reads the id from the
 * launching intent, deletes other ids of this widget provider whose stored path is empty, then
 * wires spinners and a seek bar whose listeners write straight into one shared settings object.
 * The save menu item stores that object in shared preferences under per-id keys, redraws the
 * widget and returns RESULT_OK. Any other exit keeps RESULT_CANCELED, and onPause deletes the id.
 * loadSettings, saveSettings and deleteSettings are static and take a Context, so they work
 * without this screen.
 */
package me.belvaro.diskinfo.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.belvaro.diskinfo.item.MountEntry;
import me.belvaro.diskinfo.item.RamItem;
import me.belvaro.diskinfo.monitor.DiskMonitor;
import me.belvaro.diskinfo.mounts.MountTable;
import me.belvaro.diskinfo.util.Logger;
import me.belvaro.diskinfo.source.SwapInfoReader;
import me.belvaro.diskinfo.source.VolumeNames;
import me.belvaro.diskinfo.prp.R;

/**
 * Configuration screen for one widget id; the id is deleted when the screen is left without saving.
 */
public class DiskInfoWidgetConfigure extends Activity {
	/**
	 * Stays INVALID_APPWIDGET_ID when the intent carries no id, and onCreate then calls finish.
	 */
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Runs parallel to the partition spinner's adapter: index i holds the path for the label at
	 * position i, so entries must always be appended to both together.
	 */
	List<String> storagePaths = new ArrayList<String>();
	/**
	 * Created in onCreate before any listener exists; every listener mutates this one object and
	 * saveAndExit persists it.
	 */
	WidgetSettings settings;
	private TextView transparencyLabel;
	AppWidgetHost appWidgetHost;
	/**
	 * Only saveAndExit clears this, so onPause keeps the id of a saved widget and deletes any
	 * other.
	 */
	private boolean deleteOnPause = true;
	
	/**
	 * Binds the spinner view to a string-array resource using the platform's simple item layouts;
	 * the caller attaches the listener.
	 */
	private Spinner createSpinner(int id, int resArr) {
		Spinner spinner = (Spinner) findViewById(id);
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, resArr,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return spinner;
	}
	
	/**
	 * Keys are "<name>_<id>", e.g. id 7 reads "storage_path_7". A missing or empty path means the
	 * widget was never saved, so defaults are returned and the other stored keys are ignored.
	 */
	static WidgetSettings loadSettings(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences("me.belvaro.diskinfo.widget", MODE_PRIVATE);
		String storagePath = prefs.getString("storage_path_" + appWidgetId, "");
		if (storagePath.equals("")) return new WidgetSettings();
		
		Integer storageType = prefs.getInt("storage_type_" + appWidgetId, 0);
		Integer theme = prefs.getInt("theme_" + appWidgetId, 0);
		// Default 10 matches the WidgetSettings default and is shown as "100 %" by the seek bar
		// label.
		Integer transparency = prefs.getInt("transparency_" + appWidgetId, 10);
		Integer onClickValue = prefs.getInt("onclick_" + appWidgetId, 0);
		return new WidgetSettings(storagePath, storageType, theme, transparency, onClickValue);
	}
	
	static void saveSettings(Context context, int appWidgetId, WidgetSettings settings) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				"me.belvaro.diskinfo.widget", MODE_PRIVATE).edit();
		prefs.putString("storage_path_" + appWidgetId, settings.getStoragePath());
		prefs.putInt("storage_type_" + appWidgetId, settings.getStorageType());
		prefs.putInt("theme_" + appWidgetId, settings.getTheme());
		prefs.putInt("transparency_" + appWidgetId, settings.getTransparency());
		prefs.putInt("onclick_" + appWidgetId, settings.getOnClick());
		// commit writes synchronously; from Gingerbread on, apply writes in the background.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			prefs.commit();
		} else {
			prefs.apply();
		}
	}
	
	/**
	 * Removes each key in its own synchronous commit; afterwards loadSettings returns defaults for
	 * this id.
	 */
	static void deleteSettings(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("me.belvaro.diskinfo.widget", Context.MODE_PRIVATE);
        prefs.edit().remove("storage_path_" + appWidgetId).commit();
        prefs.edit().remove("storage_type_" + appWidgetId).commit();
        prefs.edit().remove("theme_" + appWidgetId).commit();
        prefs.edit().remove("transparency_" + appWidgetId).commit();
        prefs.edit().remove("onclick_" + appWidgetId).commit();
    }

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setActionBar(toolbar);
			final ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setTitle(R.string.widget_config_title);
			}
		}
	}



	/**
	 * Needs widgetId and appWidgetHost set first, which onCreate does before calling this. Every
	 * id with an empty stored path, i.e. never saved, is released from the host.
	 */
	private void deleteStaleWidgets() {
		ComponentName componentName = new ComponentName(getApplicationContext(), DiskInfoWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        if (appWidgetManager != null) {
        	for(int appWidgetId : appWidgetManager.getAppWidgetIds(componentName)){
        		if (widgetId == appWidgetId) continue; // skip the widget being configured
        		if (loadSettings(getApplicationContext(), appWidgetId).isPathEmpty()) {
        			appWidgetHost.deleteAppWidgetId(appWidgetId);
        		}
        	}
        }
	}

	private void setupSpinners() {
		setupPartitionSpinner();
		setupDisplaySpinner();
		setupBackgroundSpinner();
		setupOnClickSpinner();
	}
	
	/**
	 * Lists only mounts that are neither hidden nor tmpfs and that VolumeNames can label, then
	 * appends "RAM", and "Swap" when swap info exists.
	 */
	private void setupPartitionSpinner() {
		Spinner spinner = (Spinner) findViewById(R.id.widget_config_partition);
		final DiskMonitor mi = DiskMonitor.getInstance();
		MountTable t = MountTable.create();

		Logger.log("DiskInfoWidgetConfigure", "[PP] mi " + mi.getState());

		// Storage options shown in the spinner.
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);

		for (MountEntry mountEntry : t.getMounts()) {
			Logger.log("DiskInfoWidgetConfigure", "[PP] mi " + mountEntry.mountPoint);
			String mountPoint = mountEntry.mountPoint;
			if (mountEntry.hidden || (mountEntry.fileSystem.equals("tmpfs"))) {
				continue;
			}

			String label = VolumeNames.labelFor(mountPoint);
			// Unlabelled mounts are skipped in both lists, keeping positions aligned.
			if (label != null) {
				spinnerArrayAdapter.add(label);
				storagePaths.add(mountPoint);
			}
		}

		Logger.log("DiskInfoWidgetConfigure", "[PP] 2 " + mi.getState());

		spinnerArrayAdapter.add("RAM");
		storagePaths.add("RAM");
		// "Swap" is added only when SwapInfoReader returns non-null; "RAM" is always offered.
		final RamItem si = SwapInfoReader.getSwapInfo();
		Logger.log("DiskInfoWidgetConfigure", "[PP] swap " + mi.getState());
		if (si != null) {
			spinnerArrayAdapter.add("Swap");
			storagePaths.add("Swap");
		}

		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);

		// Preselects the entry labelled "Data" when present; otherwise position 0 stays selected.
		int defaultItem = spinnerArrayAdapter.getPosition("Data");
		if (defaultItem != -1) {
			spinner.setSelection(defaultItem);
		}

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A position with no matching path is ignored and leaves the previous path in
				// settings.
				try {
					if (storagePaths != null) {
						settings.setStoragePath(storagePaths.get(position));
					}
				} catch (IndexOutOfBoundsException ignored) {
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});
	}
	
	private void setupDisplaySpinner() {
		Spinner spinner = createSpinner(R.id.widget_config_display, R.array.display_types);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position itself is stored, so the order of R.array.display_types defines
				// each stored value.
				settings.setStorageType(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});
	}
	
	private void setupBackgroundSpinner() {
		Spinner bgSpinner = createSpinner(R.id.widget_config_background, R.array.backgrounds);
		bgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				settings.setTheme(position);
				transparencyLabel = (TextView) findViewById(R.id.transparency_value);
				SeekBar sb = (SeekBar) findViewById(R.id.seekBar);
				// Background index 2 locks the slider at 10. setProgress reaches the seek bar
				// listener when the value changes, which also stores transparency 10 in settings.
				if (position == 2) { // transparency is fixed for this background
					sb.setEnabled(false);
					sb.setProgress(10);
					transparencyLabel.setEnabled(false);
					transparencyLabel.setText("100 %");
				} else {
					transparencyLabel.setEnabled(true);
					sb.setEnabled(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});
	}
	
	private void setupOnClickSpinner() {
		Spinner onClickSpinner = createSpinner(R.id.widget_config_onclick, R.array.on_clicks);
		onClickSpinner.setSelection(0);
		onClickSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				settings.setOnClick(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});
	}
	
	/**
	 * Clearing the flag must happen before finish, because onPause runs afterwards and would
	 * otherwise delete the id just saved.
	 */
	private void saveAndExit() {
    	deleteOnPause = false;
    	final Context context = DiskInfoWidgetConfigure.this;

    	saveSettings(context, widgetId, settings);

    	// Update the widget with the new settings.
    	DiskInfoWidget.updateWidget(context, AppWidgetManager.getInstance(context), widgetId, settings);
        Intent resultValue = new Intent();
        // The result must carry the widget id for the host to accept the new widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new WidgetSettings();
		// Set first so that every exit other than saveAndExit reports cancellation.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.widget_configuration);
		setupToolbar();


		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		// Both deleteStaleWidgets and onPause rely on this host.
		appWidgetHost = new AppWidgetHost(getApplicationContext(), 0);

		deleteStaleWidgets();

		setupSpinners();
		// Setup transparency label.
		transparencyLabel = (TextView) findViewById(R.id.transparency_value);
		SeekBar sb = (SeekBar) findViewById(R.id.seekBar);
	    sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is stored in steps of ten percent: progress 7 is stored as 7 and shown
				// as "70 %".
				settings.setTransparency(progress);
				transparencyLabel.setText((progress*10) + " %");
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.widget_configuration, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Saving is reachable only through this menu item; back navigation leaves RESULT_CANCELED
		// in place.
		if (id == R.id.save) {
			saveAndExit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
	    // Only leaving without saving deletes the widget id; a pause the user returns from keeps it.
	    if (deleteOnPause && isFinishing()) appWidgetHost.deleteAppWidgetId(widgetId);
	    super.onPause();
	}
}
