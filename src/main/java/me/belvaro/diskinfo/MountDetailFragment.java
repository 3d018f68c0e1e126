package me.belvaro.diskinfo;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.belvaro.diskinfo.content.Presets;
import me.belvaro.diskinfo.prp.R;

/**
 * A fragment showing the details of a single mount.
 */
public class MountDetailFragment extends Fragment {
    /**
     * The mount item this fragment is presenting.
     */
    private Presets.Item mItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "item_id" argument or an unknown id leaves mItem null.
        if (getArguments().containsKey("item_id")) {
            mItem = Presets.itemsById.get(getArguments().getString("item_id"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the caller adds the view to the container. With a null
        // mItem, the label is left empty.
        View rootView = inflater.inflate(R.layout.fragment_mount_detail, container, false);

        // Show the item's label in a TextView.
        if (mItem != null) {
            ((TextView) rootView.findViewById(R.id.mount_detail)).setText(mItem.label);
        }

        return rootView;
    }
}
