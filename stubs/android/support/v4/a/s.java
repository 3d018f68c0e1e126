// Stand-in for the support library's FragmentTransaction (shrunk name), bridged to the
// framework's android.app.FragmentTransaction.
package android.support.v4.a;

import android.app.FragmentTransaction;

public class s {
    private final FragmentTransaction transaction;

    s(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds a fragment to a container. */
    public s a(int containerId, h fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    /** Replaces the fragment in a container. */
    public s b(int containerId, h fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    /** Commits. */
    public int b() {
        return transaction.commit();
    }
}
