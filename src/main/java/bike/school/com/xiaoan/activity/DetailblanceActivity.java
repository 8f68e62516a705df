/*
 * Shows the account's balance history as a paged list with pull-to-refresh and load-more on
 * scroll. getData posts the current page number and appends each item of data.list to prices, then
 * rebuilds the adapter over that list. onRefresh resets to page 1 and clears the list first. The
 * scroll listener moves to the next page when the last item's bottom reaches the list's padded
 * bottom. The fields pages and isbottom are shared between these paths: isbottom blocks repeated
 * load-more requests, and onError rolls pages back after a failed load-more.
 */
package bike.school.com.xiaoan.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.entity.Prices;
import bike.school.com.xiaoan.recadapter.pirceAdater;
import bike.school.com.xiaoan.utils.HttpUitls;
import bike.school.com.xiaoan.utils.PostUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_detailblance)
public class DetailblanceActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.swipe_refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerView)
    RecyclerView priceList;
    List<Prices> prices = new ArrayList<Prices>();
    /**
     * Holds the page number sent with the next request, starting at 1. A refresh resets it to 1
     * and each load-more adds 1.
     */
    private int pages = 1;
    /**
     * Set while a next-page load is pending and after an empty page, which blocks further
     * load-more requests. A page with items or a failed load-more clears it.
     */
    private boolean isbottom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the content view and fills refreshLayout and priceList, so both can be used only
        // after this line.
        x.view().inject(this);
        intview();
        findViewById(R.id.im_grzx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DetailblanceActivity.this.finish();
            }
        });
        getData();
        refreshLayout.setOnRefreshListener(this);
        priceList.setLayoutManager(new LinearLayoutManager(this));
        priceList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // No load-more runs while a pull-to-refresh is showing, so the two paths do not
                // request pages at the same time.
                if (refreshLayout.isRefreshing())
                    return;
                //拿到最后一个可见的View
                View view = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                int lastItemBottom = view.getBottom();
                //拿到RecyclerView的底部坐标位置
                int containerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                //有多少个Item
                int itemCount = recyclerView.getLayoutManager().getItemCount();
                //根据View拿到当前itemPosition
                int currentItemPosition = recyclerView.getLayoutManager().getPosition(view);
                // Load-more fires only when the last laid-out child ends exactly at the content
                // bottom and is also the adapter's final item. For example, with 10 items,
                // position 9 must be that child.
                if (lastItemBottom == containerBottom) {
                    if (currentItemPosition == itemCount - 1 && !isbottom) {
                        // isbottom is set before the request, so further scroll events during the
                        // load do not ask for another page.
                        isbottom = true;
                        pages = pages + 1;
                        getData();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
    }

    public void intview() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 1. Clearing the list and notifying the current adapter empties
        // the screen before the new data arrives.
        pages = 1;
        prices.clear();
        // The adapter is null until the first non-empty page has been parsed.
        if (priceList.getAdapter() != null)
            priceList.getAdapter().notifyDataSetChanged();
        getData();
    }

    public void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", "" + pages);
        PostUtils.post(this, HttpUitls.moneyDetial, map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject resp = new JSONObject(s);
                    // String.valueOf accepts error_code as either a JSON number or a string, so
                    // both 0 and "0" count as success.
                    if (String.valueOf(resp.get("error_code")).equals("0")) {
                        JSONArray array = resp.getJSONObject("data").getJSONArray("list");
                        // An empty page leaves isbottom true and pages at that empty page's
                        // number. No further load-more happens until a later reply brings items,
                        // as a refresh of page 1 can.
                        if (array.length() > 0) {
                            isbottom = false;
                        } else {
                            isbottom = true;
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String f_id = object.getString("f_id");
                            String money = object.getString("money");
                            String type = object.getString("type");
                            String time = object.getString("time");
                            String reamrk = object.getString("remark");
                            String price = object.getString("price");
                            // Items are appended, so each load-more adds to what earlier pages put
                            // in prices.
                            prices.add(new Prices(f_id, money, type, time, reamrk, price));
                            // This runs once per item; onFinished stops the refresh indicator
                            // however the request ends.
                            initAdapter();
                            refreshLayout.setRefreshing(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A failed load-more gives its page back and clears isbottom, so the next scroll to
            // the end asks for that page again.
            @Override
            public void onError(Throwable throwable, boolean b) {
                if (pages > 1) {
                    pages = pages - 1;
                    isbottom = false;
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                refreshLayout.setRefreshing(false);
            }
        });

    }

    private void initAdapter() {
        // Each call makes a new adapter over the same prices list, so the view shows every page
        // loaded so far.
        final pirceAdater adapter = new pirceAdater(R.layout.item_prices, prices);
        adapter.openLoadAnimation();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter bqaAdapter, View view, int position) {

            }
        });
        priceList.setAdapter(adapter);
    }
}
