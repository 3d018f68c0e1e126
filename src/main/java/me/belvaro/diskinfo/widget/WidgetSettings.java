/*
 * Holds one widget's five settings, passed between the configuration screen's listeners, shared
 * preferences and the widget update. The no-argument constructor gives the defaults used for
 * unconfigured widgets: empty path, type, theme and click 0, and transparency 10. An empty path is
 * the marker for a widget that was never saved.
 */
package me.belvaro.diskinfo.widget;

/**
 *  Class representing widget settings useful for passing object around.
 */

public class WidgetSettings {
    private String storagePath;
    public final String defaultPath = "";
    
    private Integer storageType;
    private Integer theme;
    private Integer transparency;
    private Integer onClick;

    public WidgetSettings() {
        this.storagePath = "";
        this.storageType = 0;
        this.theme = 0;
        this.transparency = 10;
        this.onClick = 0;
    }
    
    /**
     * Values are stored as given, with no range checks; loadSettings supplies them from
     * preferences.
     */
    public WidgetSettings(String storagePath, Integer storageType, Integer theme, Integer transparency, Integer onClick) {
        this.storagePath = storagePath;
        this.storageType = storageType;
        this.theme = theme;
        this.transparency = transparency;
        this.onClick = onClick;
    }

    public String getStoragePath() {
        return this.storagePath;
    }

    public void setStorageType(Integer storageType) {
        this.storageType = storageType;
    }

    public void setStoragePath(String path) {
        this.storagePath = path;
    }

    public Integer getStorageType() {
        return this.storageType;
    }

    public void setTheme(Integer theme) { 
    	this.theme = theme;
	}
	public Integer getTheme() {
		return this.theme;
	}
    
	public void setTransparency(Integer transparency) {
		this.transparency = transparency;
	}
	public Integer getTransparency() {
		return this.transparency;
	}
    
	public void setOnClick(Integer onClick) {
		this.onClick = onClick;
	}
	public Integer getOnClick() {
		return this.onClick;
	}
    
    
    /**
     * True only for "", the marker that loadSettings and deleteStaleWidgets treat as unsaved;
     * calling equals on a null path would throw NullPointerException.
     */
    public boolean isPathEmpty() {
        return this.storagePath.equals("");
    }
}
