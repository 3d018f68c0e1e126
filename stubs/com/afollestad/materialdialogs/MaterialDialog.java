// Stand-in for material-dialogs' MaterialDialog: a framework AlertDialog; its Builder takes a
// title, a content text and a positive button text.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;

public class MaterialDialog extends AlertDialog {

    protected MaterialDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private int title;
        private int content;
        private int positiveText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title = titleRes;
            return this;
        }

        public Builder content(int contentRes) {
            content = contentRes;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            positiveText = positiveRes;
            return this;
        }

        /** Builds the dialog without showing it. */
        public MaterialDialog build() {
            MaterialDialog dialog = new MaterialDialog(context);
            // Title, content and positive text must all be set, because id 0 fails the resource
            // lookup; the library's builder lets each of them be left out.
            dialog.setTitle(title);
            dialog.setMessage(context.getString(content));
            dialog.setButton(BUTTON_POSITIVE, context.getString(positiveText), (OnClickListener) null);
            return dialog;
        }

        /** Builds and shows the dialog. */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
