// Replacement for BaseRecyclerViewAdapterHelper 2.x's BaseViewHolder (not served here; 3.x is
// AndroidX), written from this app's calls.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * A row's holder with shortcuts to its views.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // Each call searches the row again; BRVAH's holder caches the views it has found.
        return (T) itemView.findViewById(viewId);
    }
}
