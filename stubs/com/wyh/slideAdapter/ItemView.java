// Replacement for slideAdapter's ItemView (not served here), written from this app's calls.
package com.wyh.slideAdapter;

import android.view.View;
import android.widget.TextView;

/**
 * One row of a SlideAdapter (its content and its menus), with shortcuts to its views.
 */
public class ItemView {
    private final View root;

    ItemView(View root) {
        this.root = root;
    }

    public ItemView setText(int viewId, CharSequence text) {
        ((TextView) root.findViewById(viewId)).setText(text);
        return this;
    }

    public ItemView setOnClickListener(int viewId, View.OnClickListener listener) {
        root.findViewById(viewId).setOnClickListener(listener);
        return this;
    }
}
