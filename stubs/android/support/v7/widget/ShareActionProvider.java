// Stand-in for the support library's ShareActionProvider: the menu item's default action opens
// the framework's share sheet (Intent.createChooser) with the intent given. (The framework's own
// android.widget.ShareActionProvider builds its chooser model on a package-monitor service that
// Robolectric, the host here, does not provide.)
package android.support.v7.widget;

import android.content.Context;
import android.content.Intent;
import android.view.ActionProvider;
import android.view.View;

public class ShareActionProvider extends ActionProvider {

    public interface OnShareTargetSelectedListener {
        boolean onShareTargetSelected(ShareActionProvider source, Intent intent);
    }

    private final Context context;
    private Intent shareIntent;
    private OnShareTargetSelectedListener listener;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    public void setShareIntent(Intent intent) {
        shareIntent = intent;
    }

    public void setOnShareTargetSelectedListener(OnShareTargetSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateActionView() {
        // Returns no action view, unlike the support library's provider, which returns its own
        // chooser view.
        return null;
    }

    @Override
    public boolean onPerformDefaultAction() {
        if (shareIntent == null) {
            return false;
        }
        if (listener != null) {
            // Called before any target is picked, and with the intent as given.
            listener.onShareTargetSelected(this, shareIntent);
        }
        context.startActivity(Intent.createChooser(shareIntent, null));
        return true;
    }
}
