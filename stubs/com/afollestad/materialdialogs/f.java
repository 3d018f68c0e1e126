// Stand-in for material-dialogs' MaterialDialog under its shrunk name: a framework AlertDialog; the
// builder a_2 takes a title, a content text and a positive button text.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;

public class f extends AlertDialog {

    protected f(Context context) {
        super(context);
    }

    public static class a_2 {
        private final Context context;
        private int title;
        private int content;
        private int positiveText;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(int titleRes) {
            title = titleRes;
            return this;
        }

        public a_2 c(int contentRes) {
            content = contentRes;
            return this;
        }

        public a_2 d(int positiveRes) {
            positiveText = positiveRes;
            return this;
        }

        /** Builds the dialog without showing it. */
        public f b() {
            f dialog = new f(context);
            dialog.setTitle(title);
            dialog.setMessage(context.getString(content));
            dialog.setButton(BUTTON_POSITIVE, context.getString(positiveText), (OnClickListener) null);
            return dialog;
        }

        /** Builds and shows the dialog. */
        public f c() {
            f dialog = b();
            dialog.show();
            return dialog;
        }
    }
}
