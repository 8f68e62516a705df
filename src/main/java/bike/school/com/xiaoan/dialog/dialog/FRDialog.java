/*
 * Builds a dialog without a title around a layout the caller supplies. CommonBuilder inflates the
 * layout, fills texts into it and records the options; show() then creates the FRDialog, applies
 * the options and displays it. Callers attach click handlers by view id afterwards, and each
 * handler's return value decides whether the dialog closes. setContentView must be called on the
 * builder before setText, because setText looks its views up in the inflated layout.
 */
package bike.school.com.xiaoan.dialog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A dialog over a layout of the caller's, built with {@link CommonBuilder}.
 */
public class FRDialog extends Dialog {
    private final View view;

    private FRDialog(Context context, View view) {
        super(context);
        this.view = view;
        // Must run before setContentView, because Android rejects window features requested after
        // the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    /**
     * Sets the click on the view with that id; the dialog closes when the listener returns true.
     */
    public void setOnClickListener(int viewId, final OnViewClickListener listener) {
        // An id that is not in the layout makes findViewById return null, and this call then
        // fails.
        view.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener that returns false keeps the dialog open, e.g. so it can check input
                // first.
                if (listener.onClick(v)) {
                    dismiss();
                }
            }
        });
    }

    public interface OnViewClickListener {
        boolean onClick(View view);
    }

    /**
     * Collects the layout, texts and options, then shows the dialog.
     */
    public static class CommonBuilder {
        private final Context context;
        private View view;
        /**
         * Touching outside the dialog cancels it unless the caller turns this off.
         */
        private boolean cancelableOutside = true;
        private boolean defaultAnim;

        public CommonBuilder(Context context) {
            this.context = context;
        }

        public CommonBuilder setContentView(int layoutId) {
            // Inflated without a parent, so the root's layout params are dropped and the dialog
            // window decides its size.
            view = LayoutInflater.from(context).inflate(layoutId, null);
            return this;
        }

        public CommonBuilder setCancelableOutside(boolean cancelable) {
            cancelableOutside = cancelable;
            return this;
        }

        /**
         * Shows and hides the dialog with the system's dialog animation.
         */
        public CommonBuilder setDefaultAnim() {
            defaultAnim = true;
            return this;
        }

        public CommonBuilder setText(int viewId, CharSequence text) {
            ((TextView) view.findViewById(viewId)).setText(text);
            return this;
        }

        public FRDialog show() {
            // Each call creates a new dialog, so calling show twice displays two dialogs.
            FRDialog dialog = new FRDialog(context, view);
            dialog.setCanceledOnTouchOutside(cancelableOutside);
            if (defaultAnim) {
                dialog.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
            }
            dialog.show();
            return dialog;
        }
    }
}
