// Stand-in for the support library's ListFragment under its shrunk name: a fragment (h) whose view
// is a framework ListView; only the members the app calls.
package android.support.v4.a;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class u extends h {
    private ListView list;
    private ListAdapter adapter;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(e());
        list.setId(android.R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                a((ListView) parent, view, position, id);
            }
        });
        if (adapter != null) {
            list.setAdapter(adapter);
        }
        return list;
    }

    /** The list view, or null before the view is created. */
    public ListView Z() {
        return list;
    }

    public ListAdapter aa() {
        return adapter;
    }

    public void a(ListAdapter listAdapter) {
        adapter = listAdapter;
        if (list != null) {
            list.setAdapter(listAdapter);
        }
    }

    /** Item click. */
    public void a(ListView listView, View view, int position, long id) {
    }
}
