/*
 * Builds and shows a modal loading dialog, without a title, that displays the dialog_loading
 * layout with the given message. The caller keeps the returned Dialog and passes it back to
 * closeDialog when the work is done.
 */
package bike.school.com.xiaoan.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import bike.school.com.xiaoan.R;

/**
 * The loading dialog: a spinner and a line of text, shown until closed.
 */
public class WeiboDialogUtils {

    /**
     * Creates and shows the loading dialog; back closes it, touches outside do not.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        ((TextView) view.findViewById(R.id.tv_loading)).setText(msg);
        Dialog dialog = new Dialog(context);
        // requestWindowFeature must be called before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        // A null dialog, or one already dismissed, is skipped, so closing the same dialog twice
        // does nothing the second time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
