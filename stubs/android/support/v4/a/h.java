// Stand-in for the support library's Fragment under its shrunk name: only the members the app
// calls, bridged to the framework's android.app.Fragment, which does the work.
package android.support.v4.a;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class h extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        f(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        h(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        j(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        t();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    // Lifecycle under the shrunk names; the subclasses override these.
    public void f(Bundle savedInstanceState) {
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void a(View view, Bundle savedInstanceState) {
    }

    public void h(Bundle savedInstanceState) {
    }

    public void j(Bundle outState) {
    }

    public void a(Activity activity) {
    }

    public void t() {
    }

    public void a(Menu menu, MenuInflater inflater) {
    }

    public boolean a(MenuItem item) {
        return false;
    }

    // Helpers
    public final Activity e() {
        return getActivity();
    }

    public final Resources f() {
        return getResources();
    }

    public final Bundle b() {
        return getArguments();
    }

    public void b(Bundle args) {
        setArguments(args);
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public void b(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    public void c(boolean retain) {
        setRetainInstance(retain);
    }
}
