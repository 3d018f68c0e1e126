// Stand-in for the support library's AppCompatActivity under its shrunk name: a toolbar becomes the
// framework action bar (Activity.setActionBar); f() gives it, wrapped as a_2.
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.a.i;
import android.support.v7.widget.Toolbar;

public class c extends i {
    /** Sets the toolbar as the action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar, or null when the window has none. */
    public a_2 f() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a_2(bar);
    }
}
