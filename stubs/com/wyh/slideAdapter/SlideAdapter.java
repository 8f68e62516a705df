// Replacement for slideAdapter (not served here), written from this app's calls: rows from a
// layout, with optional menus beside them at a share of the list's width, revealed by a
// horizontal swipe.
package com.wyh.slideAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * RecyclerView adapter built in a chain: load(data).item(...).bind(...).padding(...).into(list).
 * Each row is a horizontal scroller holding [left menu][content][right menu]; a swipe snaps it
 * closed or open on one side.
 */
public class SlideAdapter<T> extends RecyclerView.Adapter<SlideAdapter.Holder> {
    private final List<T> data;
    private int layoutId;
    private int leftMenuId;
    private float leftRatio;
    private int rightMenuId;
    private float rightRatio;
    private ItemBind<T> itemBind;
    private int paddingDp;

    private SlideAdapter(List<T> data) {
        this.data = data;
    }

    public static <T> SlideAdapter<T> load(List<T> data) {
        return new SlideAdapter<>(data);
    }

    public SlideAdapter<T> item(int layoutId) {
        return item(layoutId, 0, 0f, 0, 0f);
    }

    /** Content layout, then each menu's layout (0 for none) and its width as a share of the list's. */
    public SlideAdapter<T> item(int layoutId, int leftMenuId, float leftRatio, int rightMenuId, float rightRatio) {
        this.layoutId = layoutId;
        this.leftMenuId = leftMenuId;
        this.leftRatio = leftRatio;
        this.rightMenuId = rightMenuId;
        this.rightRatio = rightRatio;
        return this;
    }

    public SlideAdapter<T> bind(ItemBind<T> itemBind) {
        this.itemBind = itemBind;
        return this;
    }

    /** Gap below each row, in dp. */
    public SlideAdapter<T> padding(int dp) {
        this.paddingDp = dp;
        return this;
    }

    public SlideAdapter<T> into(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        return this;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int width = parent.getMeasuredWidth();
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout line = new LinearLayout(context);
        int left = addPart(inflater, line, leftMenuId, (int) (width * leftRatio));
        addPart(inflater, line, layoutId, width);
        int right = addPart(inflater, line, rightMenuId, (int) (width * rightRatio));
        Row row = new Row(context, left, right);
        row.addView(line);
        row.setPadding(0, 0, 0, Math.round(paddingDp * context.getResources().getDisplayMetrics().density));
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    private static int addPart(LayoutInflater inflater, LinearLayout line, int layoutId, int width) {
        if (layoutId == 0) {
            return 0;
        }
        View part = inflater.inflate(layoutId, line, false);
        line.addView(part, new LinearLayout.LayoutParams(width, part.getLayoutParams().height));
        return width;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Row row = (Row) holder.itemView;
        // A rebound row starts closed (scrolled past its left menu) once it has been laid out.
        row.post(new Runnable() {
            @Override
            public void run() {
                row.scrollTo(row.left, 0);
            }
        });
        itemBind.onBind(holder.item, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** A row's holder. */
    public static class Holder extends RecyclerView.ViewHolder {
        final ItemView item;

        Holder(Row row) {
            super(row);
            item = new ItemView(row);
        }
    }

    /** Horizontal scroller that snaps to closed, left menu open or right menu open. */
    static class Row extends HorizontalScrollView {
        final int left;
        final int right;

        Row(Context context, int left, int right) {
            super(context);
            this.left = left;
            this.right = right;
            setHorizontalScrollBarEnabled(false);
            setOverScrollMode(OVER_SCROLL_NEVER);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean handled = super.onTouchEvent(event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                int x = getScrollX();
                smoothScrollTo(x < left / 2 ? 0 : x > left + right / 2 ? left + right : left, 0);
            }
            return handled;
        }
    }
}
