/*
 * Lists the user's trips from the server with pull-to-refresh, shows emptyText when the returned
 * list is empty, and opens a screen chosen by a trip's status when it is tapped. gettriplist posts
 * to the trip-list endpoint and, when error_code is "0", rebuilds trips from data.list, calling
 * initAdapter to install a new MyTripAdapter over that list. onRefresh clears trips and loads
 * again. A tap on status "0" opens BalanceActivity unless pay_status is "1". Status "1" opens
 * RidingActivity and status "2" opens LockingActivity, each passing the trip id as "orderid".
 */
package bike.school.com.xiaoan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.entity.TripInfo;
import bike.school.com.xiaoan.recadapter.MyTripAdapter;
import bike.school.com.xiaoan.utils.HttpUitls;
import bike.school.com.xiaoan.utils.PostUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mytrip)
public class MytripActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {


    @ViewInject(R.id.re_mytrip)
    RecyclerView tripRecycler;

    @ViewInject(R.id.text)
    TextView emptyText;
    @ViewInject(R.id.swplayout)
    SwipeRefreshLayout swipeRefresh;
    private Dialog mWeiboDialog;

    String latitude = "36";
    String longitude = "120";

    /**
     * This single list is handed to every adapter that initAdapter makes, and the click handler
     * reads from it by index, so taps and rows line up only while it holds what was last shown.
     */
    List<TripInfo> trips = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection sets the layout and fills the three view fields. Until it runs they are null,
        // so it must come before the layout manager is set.
        x.view().inject(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        tripRecycler.setLayoutManager(layoutManager);
        // The first load starts before the refresh listener is attached. The listener only affects
        // later pull gestures.
        gettriplist();
        swipeRefresh.setOnRefreshListener(this);
    }

    /**
     * Posts an empty parameter map. Only a response with error_code "0" changes the list or
     * emptyText.
     */
    public void gettriplist() {

        Map<String, String> map = new HashMap<>();

        PostUtils.post(this, HttpUitls.tripList, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonobject = new JSONObject(result);
                    if (String.valueOf(jsonobject.get("error_code")).equals("0")) {

                        JSONObject jo = jsonobject.getJSONObject("data");
                        JSONArray jsonarray = jo.getJSONArray("list");
                        // Each answer replaces the list, so two loads that overlap do not add
                        // their trips twice.
                        trips.clear();
                        // No adapter is set until the first row has been parsed, so this null
                        // check keeps the very first clear from failing.
                        if (tripRecycler.getAdapter() != null) {
                            tripRecycler.getAdapter().notifyDataSetChanged();
                        }
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject o = jsonarray.getJSONObject(i);
                            String c_id = o.getString("c_id");
                            String expenses = o.getString("expenses");
                            String create_time = o.getString("create_time");
                            String number = o.getString("number");
                            String status = o.getString("status");
                            String pay_status = o.getString("pay_status");
                            TripInfo tripinfo = new TripInfo(c_id, expenses, create_time, number, status, pay_status);

                            // Insertion at i mirrors the server order, as trips was cleared
                            // above.
                            trips.add(i, tripinfo);
                            // A new adapter is created and set for each row. With three rows,
                            // three adapters are made, and the one that stays is the last, showing
                            // all three trips. The spinner is stopped inside the loop, so an empty
                            // list relies on onFinished to stop it instead.
                            initAdapter();
                            swipeRefresh.setRefreshing(false);
                        }
                        // emptyText shows only for an empty list. A failed response leaves it as
                        // it was.
                        if (trips.size() > 0) {
                            emptyText.setVisibility(View.GONE);
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    // A missing key in any row ends parsing there. The rows already added stay,
                    // and the emptyText update below is skipped.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // The error and cancel handlers do nothing, so this is the only place the spinner
                // stops when a request fails.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Builds a MyTripAdapter with the item_mytrip row layout and an opening animation. The click
     * listener is attached before the adapter replaces the RecyclerView's current one.
     */
    private void initAdapter() {
        BaseQuickAdapter<TripInfo, BaseViewHolder> adapter = new MyTripAdapter(R.layout.item_mytrip, trips);
        adapter.openLoadAnimation();

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {

                // i is the tapped row's index into trips. Status "0" with pay_status "1" does
                // nothing, and so does any status other than "0", "1" or "2".
                if (trips.get(i).getStatus().equals("0")) {
                    if (!trips.get(i).getPay_status().equals("1")) {
                        Intent intent = new Intent(getApplicationContext(), BalanceActivity.class);
                        intent.putExtra("orderid", trips.get(i).getId());
                        startActivity(intent);
                    }

                } else if (trips.get(i).getStatus().equals("1")) {
                    Intent intent = new Intent(getApplicationContext(), RidingActivity.class);
                    intent.putExtra("orderid", trips.get(i).getId());
                    startActivity(intent);
                } else if (trips.get(i).getStatus().equals("2")) {
                    Intent intent = new Intent(getApplicationContext(), LockingActivity.class);
                    intent.putExtra("orderid", trips.get(i).getId());
                    startActivity(intent);

                }
            }
        });
        tripRecycler.setAdapter(adapter);
    }

    /**
     * Having a public method with a single View parameter lets a layout's android:onClick
     * attribute call it. It closes the screen.
     */
    public void finish(View view) {
        finish();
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
        // The old adapter holds this same list, so it is told the rows are gone until the reload
        // sets a new one.
        trips.clear();
        // Before the first successful load there is no adapter to notify, hence the null check.
        if (tripRecycler.getAdapter() != null) {
            tripRecycler.getAdapter().notifyDataSetChanged();
        }
        gettriplist();
    }
}
