// Stand-in for the support library's ActionBar (shrunk name), bridged to android.app.ActionBar.
package android.support.v7.app;

import android.app.ActionBar;

public class a_2 {
    private final ActionBar bar;

    a_2(ActionBar bar) {
        this.bar = bar;
    }

    /** Home as up. */
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void a(int titleRes) {
        bar.setTitle(titleRes);
    }

    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    public void b(CharSequence subtitle) {
        bar.setSubtitle(subtitle);
    }
}
