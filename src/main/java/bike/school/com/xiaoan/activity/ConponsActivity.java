/*
 * Fetches the user's coupon list from the server once when the screen opens and shows it in a
 * single-column RecyclerView. getcouponlist posts an empty parameter map. On a reply whose
 * error_code is "0", it turns each element of data.list into a ConponsInfo, adds it to coupons,
 * and then builds the adapter over that list. Any other code shows the server's msg as a toast.
 * xUtils sets the layout and injects the text views in onCreate, so the RecyclerView lookup must
 * come after that injection. Request errors and cancellation are ignored.
 */
package bike.school.com.xiaoan.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.entity.ConponsInfo;
import bike.school.com.xiaoan.recadapter.HomeAdapter;
import bike.school.com.xiaoan.utils.HttpUitls;
import bike.school.com.xiaoan.utils.PostUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_conpons)
public class ConponsActivity extends AppCompatActivity {
    @ViewInject(R.id.textView20)
    TextView headerText;
    @ViewInject(R.id.text)
    TextView emptyHint;
    private RecyclerView mRecyclerView;
    private Dialog mWeiboDialog;
    /**
     * getcouponlist fills this list, and the adapter renders the same list object.
     */
    List<ConponsInfo> coupons = new ArrayList<ConponsInfo>();
    private boolean isFailed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the content view and fills headerText and emptyHint; no view lookup works before
        // this line.
        x.view().inject(this);
        mRecyclerView = findViewById(R.id.rec_conponlist);
        //初始化RecycleView里的列表
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        getcouponlist();
    }

    //初始化  adapter
    private void initAdapter() {
        // The adapter is built only after every item has been parsed, so all coupons appear at
        // once; row clicks do nothing.
        final HomeAdapter adapter = new HomeAdapter(R.layout.item_re_conpons, coupons);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter bqaAdapter, View view, int position) {

            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * 获取优惠券列表
     */
    public void getcouponlist() {
        Map<String, String> map = new HashMap<String, String>();
        PostUtils.post(this, HttpUitls.coupons, map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.v("==conps", s);
                try {
                    JSONObject resp = new JSONObject(s);
                    // getString throws JSONException when error_code is missing, and the catch
                    // below only logs it.
                    if (resp.getString("error_code").equals("0")) {
                        JSONArray array = resp.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject conp = array.getJSONObject(i);
                            String c_id = conp.getString("c_id");
                            // The money string is parsed as a double and truncated toward zero,
                            // e.g. "12.90" becomes "12" and "0.5" becomes "0".
                            String money = "" + (int) Double.valueOf(conp.getString("money")).doubleValue();
                            String minimum = conp.getString("minimum");
                            String name = conp.getString("name");
                            String use_time = conp.getString("use_time");
                            String status = conp.getString("status");
                            String start_active_time = conp.getString("start_active_time");
                            String end_active_time = conp.getString("end_active_time");
                            String school_number = conp.getString("school_number");
                            String limit = conp.getString("climit");
                            ConponsInfo conponsInfo = new ConponsInfo(name, c_id, money, use_time, school_number, status, stampToDate(start_active_time), stampToDate(end_active_time), limit);
                            // The list starts empty, so inserting at index i keeps the items in
                            // server order.
                            coupons.add(i, conponsInfo);
                            // The empty-state hint hides as soon as one coupon arrives; with an
                            // empty list it stays visible.
                            if (coupons.size() > 0) {
                                emptyHint.setVisibility(View.INVISIBLE);
                            }
                        }
                        //封装数据后 初始化适配器
                        initAdapter();
                    } else {
                        Toast.makeText(ConponsActivity.this, resp.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed item stops the loop before initAdapter runs, so none of the
                    // parsed coupons are shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 秒级时间戳转为日期（优惠卷活动时间）
    public String stampToDate(String s) {
        String res;
        // Seconds are scaled to milliseconds for Date, e.g. "1500000000" becomes 1500000000000.
        // The date is then formatted in the device's default time zone.
        long lt = Long.valueOf(s) * 1000;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }

    /**
     * 返回键finish
     */
    public void finish(View view) {
        this.finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
