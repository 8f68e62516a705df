/*
 * Loads a finished order's settlement and the user's coupons in two separate requests, then pays
 * the order. onCreate resets the shared conid, reads the order id from the intent and fires
 * getpayinfo and getcoupons. The coupon answer becomes ConponsInfo rows handed to SecondMenu,
 * which sets conid when the user picks one. The pay button posts the order id with conid and, on
 * success, passes the formatted ride and pause durations to SussesActivity and closes this screen.
 * The durations are kept as fields because the pay step reuses what getpayinfo formatted.
 */
package bike.school.com.xiaoan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.entity.ConponsInfo;
import bike.school.com.xiaoan.utils.CommonUtils;
import bike.school.com.xiaoan.utils.HttpUitls;
import bike.school.com.xiaoan.utils.PostUtils;
import bike.school.com.xiaoan.utils.SecondMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * Settles a finished ride: shows its cost and times, lets the user pick a coupon and pays.
 */
@ContentView(R.layout.activity_balance)
public class BalanceActivity extends AppCompatActivity {
    /** c_id of the coupon chosen in SecondMenu; "" means none. */
    public static String conid = "";

    /**
     * Order id from the intent extra "orderid"; it is sent as "id" in both the settlement request
     * and the pay request.
     */
    String orderId;
    /**
     * Formatted durations that keep these defaults until getpayinfo succeeds, so paying before
     * that passes zeros to the next screen.
     */
    String runTime = "00:00:00";
    String suspendTime = "00:00:00";
    /**
     * Filled by getcoupons and then passed to SecondMenu; it starts empty each time the activity
     * is created.
     */
    List<ConponsInfo> coupons = new ArrayList<>();

    @ViewInject(R.id.blan_top)
    LinearLayout topBar;
    @ViewInject(R.id.con_yh)
    ConstraintLayout couponLayout;
    @ViewInject(R.id.tv_money)
    TextView moneyText;
    @ViewInject(R.id.tv_ridetime)
    TextView rideTimeText;
    @ViewInject(R.id.tv_pausetime)
    TextView pauseTimeText;
    @ViewInject(R.id.tv_starttime)
    TextView startTimeText;
    @ViewInject(R.id.tv_endtime)
    TextView endTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // conid is static, so without this reset a coupon picked for an earlier order would still
        // be sent with this order's payment.
        conid = "";
        orderId = getIntent().getStringExtra("orderid");
        // The two requests do not depend on each other, and their answers may arrive in either
        // order.
        getpayinfo();
        getcoupons();
    }

    /**
     * Takes a View so it has the shape of a click handler; it only closes the screen.
     */
    public void finish(View view) {
        finish();
    }

    /**
     * 获取订单结算信息
     */
    public void getpayinfo() {
        Map<String, String> params = new HashMap<>();
        params.put("id", orderId);
        PostUtils.post(this, HttpUitls.cycl_paymeninfo, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only error_code "0" counts as success; any other answer shows the server's
                    // msg instead.
                    if (jsonObject.getString("error_code").equals("0")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // run_time and suspend_time are seconds, e.g. "3725" becomes "01:02:05".
                        runTime = hms(data.getString("run_time"));
                        suspendTime = hms(data.getString("suspend_time"));
                        moneyText.setText(data.getString("money") + "元");
                        rideTimeText.setText(runTime);
                        pauseTimeText.setText(suspendTime);
                        startTimeText.setText(CommonUtils.getDate(data.getString("start_time")));
                        endTimeText.setText(CommonUtils.getDate(data.getString("end_time")));
                    } else {
                        Toast.makeText(BalanceActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed answer is only logged, and the screen keeps whatever texts it
                    // already had.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 获取优惠券列表，放入下拉选择框
     */
    public void getcoupons() {
        // Posts with an empty parameter map, unlike the settlement and pay requests, which send
        // the order id.
        PostUtils.post_nodialog(this, HttpUitls.coupons, new HashMap<String, String>(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("error_code").equals("0")) {
                        JSONArray array = jsonObject.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject conp = array.getJSONObject(i);
                            // The value is truncated to a whole number for display, e.g. "5.80"
                            // parses to 5.8 and the cast makes it "5".
                            String money = "" + (int) Double.valueOf(conp.getString("money")).doubleValue();
                            // The start and end of the active period are second stamps that date()
                            // turns into "yyyy.MM.dd" before they are stored.
                            coupons.add(new ConponsInfo(conp.getString("name"), conp.getString("c_id"), money,
                                    conp.getString("use_time"), conp.getString("school_number"), conp.getString("status"),
                                    date(conp.getString("start_active_time")), date(conp.getString("end_active_time")),
                                    conp.getString("climit")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when the answer was an error or failed to parse, so the menu is built
                // from whatever coupons were added, possibly none.
                SecondMenu.initPopup(BalanceActivity.this, topBar, couponLayout, coupons);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Event(R.id.btn_pay)
    private void onViewClicked(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("id", orderId);
        // conid is "" when no coupon was chosen, and it is sent as is.
        params.put("c_id", conid);
        PostUtils.post(this, HttpUitls.cycl_payment, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("error_code").equals("0")) {
                        // Hands the durations on under the extra keys "ai" (pause time) and "bi"
                        // (ride time).
                        Intent intent = new Intent(BalanceActivity.this, SussesActivity.class);
                        intent.putExtra("ai", suspendTime);
                        intent.putExtra("bi", runTime);
                        startActivity(intent);
                        // Closing here keeps the back button from returning to an order that is
                        // already paid.
                        finish();
                    } else {
                        Toast.makeText(BalanceActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are reported only for payment; the two loading requests ignore
                // them.
                Toast.makeText(BalanceActivity.this, "网络错误,请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** Seconds as "HH:MM:SS". */
    static String hms(String seconds) {
        // Hours are not wrapped, so a ride longer than a day shows more than 24, e.g. 90000
        // seconds gives 25, 1500 % 60 = 0 and 0, which is "25:00:00".
        long s = Long.valueOf(seconds);
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** A seconds stamp as "yyyy.MM.dd", like the coupon page. */
    static String date(String stamp) {
        // The stamp is multiplied by 1000 because Date takes milliseconds; the text uses the
        // device's time zone.
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(Long.valueOf(stamp) * 1000));
    }
}
