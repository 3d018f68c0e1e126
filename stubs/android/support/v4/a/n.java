// Stand-in for the support library's FragmentManager (shrunk name), bridged to the framework's
// android.app.FragmentManager.
package android.support.v4.a;

import android.app.Fragment;
import android.app.FragmentManager;

public class n {
    private final FragmentManager manager;

    n(FragmentManager manager) {
        this.manager = manager;
    }

    /** Finds a fragment by id. */
    public Fragment a(int id) {
        return manager.findFragmentById(id);
    }

    /** Begins a transaction. */
    public s a() {
        return new s(manager.beginTransaction());
    }
}
