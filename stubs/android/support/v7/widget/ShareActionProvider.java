// Stand-in for the support library's ShareActionProvider (listener under its shrunk name a_2): the
// menu item's default action opens the framework's share sheet (Intent.createChooser) with the
// intent given. (The framework's own android.widget.ShareActionProvider builds its chooser model
// on a package-monitor service that Robolectric, the host here, does not provide.)
package android.support.v7.widget;

import android.content.Context;
import android.content.Intent;
import android.view.ActionProvider;
import android.view.View;

public class ShareActionProvider extends ActionProvider {

    public interface a_2 {
        boolean a(ShareActionProvider source, Intent intent);
    }

    private final Context context;
    private Intent shareIntent;
    private a_2 listener;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    public void setShareIntent(Intent intent) {
        shareIntent = intent;
    }

    public void setOnShareTargetSelectedListener(a_2 listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean onPerformDefaultAction() {
        if (shareIntent == null) {
            return false;
        }
        if (listener != null) {
            listener.a(this, shareIntent);
        }
        context.startActivity(Intent.createChooser(shareIntent, null));
        return true;
    }
}
