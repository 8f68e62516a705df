// Replacement for slideAdapter's ItemBind (not served here), written from this app's calls.
package com.wyh.slideAdapter;

/**
 * Fills one row of a SlideAdapter with its item.
 */
public interface ItemBind<T> {
    void onBind(ItemView itemView, T data, int position);
}
