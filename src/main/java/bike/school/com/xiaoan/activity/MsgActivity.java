/*
 * Shows the server's message list in a RecyclerView whose rows slide open to reveal a delete
 * control, with pull-to-refresh. onCreate injects the views, builds the SlideAdapter over the
 * messages list and then loads it through initData. onRefresh empties the list and calls initData
 * again. A tap on a row's slide-out view calls delet with that row's n_id, and delet removes the
 * matching entry once the server confirms. The list, the adapter and both request callbacks all
 * work on the one messages field, so the adapter has to be built before any load answer can
 * arrive.
 */
package bike.school.com.xiaoan.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.entity.MsgList;
import bike.school.com.xiaoan.utils.CommonUtils;
import bike.school.com.xiaoan.utils.HttpUitls;
import bike.school.com.xiaoan.utils.PostUtils;

import com.wyh.slideAdapter.ItemBind;
import com.wyh.slideAdapter.ItemView;
import com.wyh.slideAdapter.SlideAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils reads this layout id and sets it as the content view when x.view().inject runs in
 * onCreate.
 */
@ContentView(R.layout.activity_msg)
public class MsgActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {


    @ViewInject(R.id.msg_mytrip)
    RecyclerView msgRecycler;

    @ViewInject(R.id.msg_swplayout)
    SwipeRefreshLayout swipeRefresh;

    private SlideAdapter adapter;

    private Dialog mWeiboDialog;

    String latitude = "36";
    String longitude = "120";



    /**
     * These are the rows the adapter draws. They are filled only by a successful initData answer
     * and shrunk by onRefresh and by a confirmed delete.
     */
    List<MsgList> messages = new ArrayList<>();
    /**
     * xUtils binds this private method to clicks on the fl_back view during injection, so it only
     * fires after inject has run.
     */
    @Event(R.id.fl_back)
    private void clicks(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection sets the content view and fills msgRecycler and swipeRefresh. Until it runs,
        // both fields are null, so it must come before any use of them.
        x.view().inject(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        msgRecycler.setLayoutManager(layoutManager);
        // The adapter is created before the first request, because the success callback calls
        // adapter.notifyDataSetChanged and would hit a null adapter otherwise.
        initAdap();
        swipeRefresh.setOnRefreshListener(this);
        initData();
    }


    /**
     * Posts an empty parameter map to the list endpoint. Every callback outcome stops the refresh
     * spinner, so a failed or cancelled load never leaves it spinning.
     */
    private void initData() {
        Map<String, String> map = new HashMap<>();

        PostUtils.post(this, HttpUitls.msg_getLists, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                swipeRefresh.setRefreshing(false);
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    // error_code may come back as a number or as a string, and String.valueOf
                    // turns both 0 and "0" into "0". Any other code leaves the current list
                    // untouched.
                    if (String.valueOf(jsonobject.get("error_code")).equals("0")) {
                        JSONObject jo = jsonobject.getJSONObject("data");
                        JSONArray jsonarray = jo.getJSONArray("list");
                        // Each answer replaces the list, so two loads that overlap do not add
                        // their rows twice.
                        messages.clear();
                        adapter.notifyDataSetChanged();
                        // With three rows in data.list, the loop adds them at indexes 0, 1 and 2
                        // and redraws after each one.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject o = jsonarray.getJSONObject(i);
                            String n_id = o.getString("n_id");
                            String title = o.getString("title");
                            String create_time = o.getString("create_time");
                            String content = o.getString("content");
                            MsgList msgList = new MsgList(n_id, title, content, create_time);
                            // Inserting at index i keeps the server's order, as the list was
                            // cleared above.
                            messages.add(i, msgList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or a row that lacks any of the four keys, throws
                    // here. This ends the loop, and the rows already added stay in place.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFinished() {
                swipeRefresh.setRefreshing(false);
            }
        });

    }

    /**
     * Builds the adapter over messages, with item_msg as the visible row and item_silding as the
     * part that slides out. onBind fills in the title, the content and the formatted time, and
     * wires the slide-out view to delete its row.
     */
    private void initAdap() {
        ItemBind itemBind = new ItemBind<MsgList>() {
            @Override
            public void onBind(final ItemView itemView, MsgList item, final int position) {
                itemView.setText(R.id.item_msg_title, item.getTitle());
                itemView.setText(R.id.item_msg_content, item.getContent());
                itemView.setText(R.id.item_msg_time, CommonUtils.getDate(item.getCreate_time()));
                itemView.setOnClickListener(R.id.item_sliding, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured when the row was bound only picks which n_id to
                        // send. delet itself finds the entry again by that n_id.
                        delet(messages.get(position).getN_id(), position);
                    }
                });
            }
        };

        adapter = SlideAdapter.load(messages)
                .item(R.layout.item_msg, 0, 0.0f, R.layout.item_silding, 0.2f)
                .bind(itemBind).into(msgRecycler);

    }


    /**
     * Clears and redraws at once, so old rows disappear while the reload is in flight. The success
     * path of initData clears the list again before refilling it.
     */
    @Override
    public void onRefresh() {
        messages.clear();
        adapter.notifyDataSetChanged();
        initData();
    }

    /**
     * Posts the single n_id to the delete endpoint. If the server reports error_code "0", the
     * matching entry is removed; any other code shows the server's msg text in a long toast.
     */
    private void delet(String n_id, final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("n_id", n_id);

        PostUtils.post(this, HttpUitls.msg_delNews, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    if (String.valueOf(jsonobject.get("error_code")).equals("0")) {
                        // The message is found by n_id, as an earlier delete or a refresh may
                        // have moved it from the position its row was bound at.
                        for (int i = 0; i < messages.size(); i++) {
                            // If the list holds ids A, B and C and B is deleted, the match is
                            // found at i = 1 and the loop stops there, leaving A and C. If no
                            // entry matches, nothing is removed.
                            if (messages.get(i).getN_id().equals(n_id)) {
                                messages.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        String msg = jsonobject.getString("msg");
                        Toast.makeText(MsgActivity.this, "" + msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or a failure response with no msg key, ends up
                    // here, so no toast is shown and the list stays as it was.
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
            }
        });

    }
}
