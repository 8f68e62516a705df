/*
 * Runs the in-ride screen for one order. It loads the fare tiers and the order's riding and paused
 * seconds from the server, then runs a one-second timer that advances the riding seconds, redraws
 * the elapsed time and recomputes the fare from the tiers. A location client saves each successful
 * fix and flags failures, and a failed fix blocks the end-ride request. Pausing and ending each
 * post a request and, while the server reports another status, repost themselves every two seconds
 * up to a retry cap, then open the locking or balance screen. A "finish" string on the EventBus
 * closes the screen.
 */
package bike.school.com.xiaoan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.entity.PriceInfo;
import bike.school.com.xiaoan.utils.ArcProgress;
import bike.school.com.xiaoan.utils.DataUtils;
import bike.school.com.xiaoan.utils.DialogCallback;
import bike.school.com.xiaoan.utils.HttpUitls;
import bike.school.com.xiaoan.utils.PostUtils;
import bike.school.com.xiaoan.utils.Untilslist;
import bike.school.com.xiaoan.utils.WeiboDialogUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_riding)
public class RidingActivity extends AppCompatActivity {
    @ViewInject(R.id.arc_progressjs23)
    ArcProgress arcProgress;

    @ViewInject(R.id.tv_lccoast)
    TextView priceText;

    @ViewInject(R.id.textView19)
    TextView insuranceText;


    @ViewInject(R.id.btn_endride)
    Button endRideButton;

    @ViewInject(R.id.btn_lockriding)
    Button lockRideButton;
    /**
     * Order id from the launching intent; it is sent as "id" in every order request and passed to
     * the next screen.
     */
    String orderId;
    String tempString;
    @ViewInject(R.id.imageView)
    ImageView avatarImage;

    @ViewInject(R.id.shengyu_shuju)
    TextView remainingDataText;

    @ViewInject(R.id.tv_sydy)
    TextView mileageText;
    /**
     * Seconds the ride has run, as a decimal string from the server. The timer adds one each tick.
     * An empty string makes jishi show an error instead of a time and fare.
     */
    String runTime;
    /**
     * Paused seconds from the server. The timer does not advance this value, so the pause charge
     * stays at what was loaded when the screen opened.
     */
    String suspendTime;
    /**
     * One loading dialog shared by all four requests. Each request creates it only when the field
     * is null, and every close path sets the field back to null so the next request builds a new
     * one.
     */
    private Dialog mWeiboDialog;

    @ViewInject(R.id.tv_hh)
    TextView timeText;


    String lastCode = "0";
    /**
     * Counts pause retries while the server has not yet reported status "2"; it is reset to zero
     * once the cap is passed.
     */
    int signalRetryCount = 0;
    /**
     * Set to 1 after the latest fix failed and to 0 after a success; the end-ride button refuses
     * to proceed while it is 1. It starts at 0, so ending is allowed before the first fix arrives.
     */
    int locationErrorFlag = 0;
    public int T = 60;
    /**
     * Main-thread handler for the timer and for the pause and end retries; onDestroy clears all of
     * them in one call.
     */
    private Handler mHandler = new Handler();

    /**
     * Riding-fare tiers filled by getamoutmoney; each entry covers a range of whole minutes, and
     * jishi takes the price of the range holding the ride's minutes.
     */
    List<PriceInfo> runPriceList = new ArrayList<>();
    /**
     * Pause-fare tiers, matched against paused minutes in the same way.
     */
    List<PriceInfo> suspendPriceList = new ArrayList<>();

    String unusedText = "";

    /**
     * Counts end-ride retries separately from the pause counter.
     */
    int endRetryCount = 0;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds every @ViewInject field and wires the @Event click handler. The request callbacks
        // write to those views, so this must run before the requests start.
        x.view().inject(this); //绑定视图;
        orderId = getIntent().getStringExtra("orderid");
        getamoutmoney();
        insuranceText.setText(Html.fromHtml("您的本次出行已购买<font color='#1cb7ef'>《安全保险》</font>放心骑行"));
        // Registered so mystate receives posted strings; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Both requests share the one loading dialog created by the price request, and whichever
        // response arrives first closes it. The timer starts only when this response arrives, so
        // jishi never runs before runTime and suspendTime are set.
        getcarendinfo(orderId);


        mLocationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        // 初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);

        //设置高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A fix every 3000 ms keeps the saved coordinates and the failure flag current during the
        // ride.
        mLocationOption.setInterval(3000);//设置两次定位之间的时间间隔
        // 将配置好的option设置到定位客户端中
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.stopLocation();//停止定位
        //开始定位
        mLocationClient.startLocation();

    }


    /**
     * Closes the ride screen when the string "finish" is posted on the default bus; other strings
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mystate(String s) {
        if (s.equals("finish")) {
            finish();
        }
    }

    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Saves each successful fix as strings under phone_lat and phone_lon and sets the failure flag
     * from the error code; a null location leaves both unchanged.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {

            if (aMapLocation != null)//可在其中解析amapLocation获取相应内容。
            {   //errCode等于0代表定位成功，其他的为定位失败
                if (aMapLocation.getErrorCode() == 0) {
                    locationErrorFlag = 0;
                    double latitude = aMapLocation.getLatitude();
                    double longitude = aMapLocation.getLongitude();
                    DataUtils.saveString(RidingActivity.this, "phone_lat", aMapLocation.getLatitude() + "");
                    DataUtils.saveString(RidingActivity.this, "phone_lon", aMapLocation.getLongitude() + "");

                } else {
                    locationErrorFlag = 1;

                }
            }
        }


    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes the timer and any pending pause or end retry, so none runs after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        mLocationClient.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates pause while the screen is hidden; onResume restarts them.
        mLocationClient.stopLocation();
    }

    /**
     * Fetches the order's riding and paused seconds and its mileage against a total. It fills the
     * arc gauge and the mileage text, then starts the one-second timer. On a JSON error or a
     * failed request the timer never starts.
     */
    public void getcarendinfo(String orderid) {

        if (mWeiboDialog == null) {
            mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        }

        Map<String, String> parem = new HashMap<String, String>();
        parem.put("id", orderid);


        PostUtils.post_nodialog(this, HttpUitls.cycl_getinfo, parem, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject objectData = jsonObject.getJSONObject("data");


                    runTime = objectData.getString("run_time");
                    suspendTime = objectData.getString("suspend_time");

                    // Both mileage values are parsed as int, so they must arrive as whole-number
                    // strings.
                    arcProgress.setMax(Integer.valueOf(objectData.getString("total_mil")));
                    arcProgress.setProgress(Integer.valueOf(objectData.getString("mil")));
                    arcProgress.setBottomText("总里程: " + objectData.getString("total_mil"));
                    mileageText.setText(objectData.getString("mil"));

                    // The timer starts only here, and each later tick reposts itself. A second
                    // call to this method would start a second chain, and the clock would then
                    // advance twice per second.
                    mHandler.postDelayed(timerTask, 1000);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Event(value = {R.id.imageView, R.id.jifei_sad,
            R.id.textView19, R.id.btn_endride, R.id.btn_lockriding})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imageView:
                startActivity(new Intent(RidingActivity.this, PersonalCenterActivity.class));
                break;
            case R.id.jifei_sad:
                //计费规则
                startActivity(new Intent(RidingActivity.this, WebActivity.class)
                        .putExtra("urls", "1003"));
                break;
            case R.id.textView19:
                //保险
                startActivity(new Intent(RidingActivity.this, WebActivity.class)
                        .putExtra("urls", "1002"));
                break;
            case R.id.btn_endride:
                // The flag reflects only the latest fix, so one failed update blocks ending until
                // a later fix succeeds.
                if (locationErrorFlag == 1) {
                    Toast.makeText(getApplicationContext(), "定位失败,请重启APP再试", Toast.LENGTH_SHORT).show();
                } else {
                    // The return notice appends text stored under the key 001s; ending starts only
                    // when the user confirms.
                    Untilslist.showCommonDialog(this, "还车提示", "需要在换车点归还车辆，您周围换车点：" + DataUtils.getString(this, "001s"), new DialogCallback() {
                        @Override
                        public void onSure() {
                            // Posting the Runnable sends the first attempt and later retries
                            // through the same endCarTask.
                            mHandler.post(endCarTask);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                }
                break;
            case R.id.btn_lockriding:

                // Pausing has no location check and no confirmation step.
                mHandler.post(stopCarTask);

                break;

        }
    }

    /**
     * Asks the server to pause the order. With error_code 0 and status "2" it opens the locking
     * screen and closes this one; any other status retries after 2 s. A nonzero error_code closes
     * the dialog and shows the server's msg.
     */
    public void stopcar(String orderid) {


        if (mWeiboDialog == null) {
            mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        }

        Map<String, String> parem = new HashMap<String, String>();
        parem.put("id", orderid);


        PostUtils.post_nodialog(this, HttpUitls.cycl_suspend, parem, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getInt("error_code") == 0) {
                        JSONObject objectData = jsonObject.getJSONObject("data");
                        String status = objectData.getString("status");
                        String run_time = (String) objectData.get("run_time");
                        String suspend_time = (String) objectData.get("suspend_time");

                        if (status.equals("2")) {
                            if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                mWeiboDialog = null;
                            }
                            Intent intent = new Intent(getApplicationContext(), LockingActivity.class);
                            intent.putExtra("orderid", orderId);
                            startActivity(intent);

                            finish();
                            Toast.makeText(getApplicationContext(), "已经成功暂停", Toast.LENGTH_SHORT).show();
                        } else {


                            // The counter is incremented after each retry is scheduled. Responses
                            // 1 through 21 each schedule a retry (counter 0 to 20), and the 22nd
                            // sees 21 > 20 and gives up, so 21 retries follow the first request.
                            if (signalRetryCount > 20) {
                                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    mWeiboDialog = null;
                                }
                                signalRetryCount = 0;
                                Toast.makeText(getApplicationContext(), "当前位置信号不好,请到室外开阔位置重试", Toast.LENGTH_SHORT).show();
                            } else {
                                // The dialog stays open across retries, so the user sees one
                                // continuous wait.
                                mHandler.postDelayed(stopCarTask, 2000);
                                signalRetryCount++;
                            }

                        }

                    } else {


                        if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                            mWeiboDialog = null;
                        }

                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }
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
     * Adds one second to the server's run_time on every tick and reposts itself until onDestroy
     * removes it.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // An empty runTime is left as it is; otherwise it is parsed, incremented and turned
            // back into text, e.g. "59" becomes "60".
            runTime = runTime.equals("") ? runTime : (Long.valueOf(runTime) + 1) + "";

            // jishi reads the updated value, so the increment must come first.
            jishi();
            // The repost is unconditional, so with an empty time the error toast appears again
            // each second.
            mHandler.postDelayed(timerTask, 1000);
        }
    };

    Runnable stopCarTask = new Runnable() {
        @Override
        public void run() {
            stopcar(orderId);
        }
    };

    Runnable endCarTask = new Runnable() {
        @Override
        public void run() {
            endcar(orderId);
        }
    };


    /**
     * Asks the server to end the order. Status "0" means ended and opens the balance screen for
     * the same order id. Other statuses retry every 2 s, with the same 21-retry cap as pausing but
     * a separate counter.
     */
    public void endcar(String orderid) {
        if (mWeiboDialog == null) {
            mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        }

        Map<String, String> parem = new HashMap<String, String>();
        parem.put("id", orderid);


        PostUtils.post_nodialog(this, HttpUitls.cycl_end, parem, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getInt("error_code") == 0) {
                        JSONObject objectData = jsonObject.getJSONObject("data");
                        String status = objectData.getString("status");
                        if (status.equals("0")) {

                            if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                mWeiboDialog = null;
                            }
                            Intent intent = new Intent(getApplicationContext(), BalanceActivity.class);
                            intent.putExtra("orderid", orderId);
                            startActivity(intent);
                            finish();
                        } else {

                            if (endRetryCount > 20) {
                                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    mWeiboDialog = null;
                                }
                                endRetryCount = 0;
                                Toast.makeText(getApplicationContext(), "当前位置信号不好,请到室外开阔位置重试", Toast.LENGTH_SHORT).show();
                            } else {
                                mHandler.postDelayed(endCarTask, 2000);
                                endRetryCount++;
                            }


                        }


                    } else {
                        if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                            mWeiboDialog = null;
                        }

                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }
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
     * Loads the fare table for request type "1": list1 fills the riding tiers and list2 the pause
     * tiers. It then shows the first riding tier's price as the starting fare. Entries are
     * appended, never cleared.
     */
    public void getamoutmoney() {
        if (mWeiboDialog == null) {
            mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
        }
        Map<String, String> parem = new HashMap<String, String>();
        parem.put("type", "1");
        PostUtils.post_nodialog(this, HttpUitls.cycl_price, parem, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }
                try {
                    JSONObject objectModel = new JSONObject(result);

                    if (objectModel.getInt("error_code") == 0) {
                        JSONObject objectData = objectModel.getJSONObject("data");
                        JSONArray list1 = objectData.getJSONArray("list1");       //骑行计费列表
                        JSONArray list2 = objectData.getJSONArray("list2");          //暂停计费列表

                        for (int i = 0; i < list1.length(); i++) {
                            JSONObject list1Object = list1.getJSONObject(i);
                            // All three fields arrive as strings and are parsed. Start and end are
                            // whole minutes, compared with the ride's minutes in jishi.
                            long end_time = Long.valueOf(list1Object.getString("end_time"));   //计费结束时间
                            long start_time = Long.valueOf(list1Object.getString("start_time"));   //计费开始时间
                            double price = Double.valueOf(list1Object.getString("price"));     //价格

                            PriceInfo priceInfo = new PriceInfo(start_time, end_time, price);
                            runPriceList.add(priceInfo);
                        }


                        for (int i = 0; i < list2.length(); i++) {
                            JSONObject list2Object = list2.getJSONObject(i);
                            long end_time = Long.valueOf(list2Object.getString("end_time"));   //计费结束时间
                            long start_time = Long.valueOf(list2Object.getString("start_time"));   //计费开始时间
                            double price = Double.valueOf(list2Object.getString("price"));     //价格

                            PriceInfo priceInfo = new PriceInfo(start_time, end_time, price);
                            suspendPriceList.add(priceInfo);
                        }

                        // Requires list1 to hold at least one tier.
                        priceText.setText(runPriceList.get(0).getPrice() + "元");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }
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
     * 骑行--计时
     */
    public void jishi() {

        // This check runs on every tick, so a missing value shows the toast once a second.
        if (runTime.equals("") || suspendTime.equals("")) {
            Toast.makeText(getApplicationContext(), "时间错误", Toast.LENGTH_LONG).show();
        } else {


            // Example: runTime "3725" gives hour 3725/3600 = 1, minute (3725%3600)/60 = 125/60 =
            // 2, second 125 - 2*60 = 5, shown as "01:02:05".
            long hour = Long.valueOf(runTime) / 3600;
            long minute = (Long.valueOf(runTime)) % 3600 / 60;
            long sencond = Long.valueOf(runTime) % 3600 - minute * 60;


            // Values 1 to 9 get a leading zero, 0 or less becomes "00", and 10 or more print as
            // is; hours are not capped, so 100 hours prints "100".
            String hour_str = (hour > 0 && hour < 10) ? "0" + String.valueOf(hour) : (hour <= 0) ? "00" : hour + "";
            String minute_str = (minute > 0 && minute < 10) ? "0" + String.valueOf(minute) : (minute <= 0) ? "00"
                    : minute + "";
            String sencond_str = (sencond > 0 && sencond < 10) ? "0" + String.valueOf(sencond)
                    : (sencond <= 0) ? "00" : sencond + "";


            timeText.setText(hour_str + ":" + minute_str + ":" + sencond_str);

            double run_cost = 0.0;               //骑行花费
            double suspend_cost = 0.0;          //暂停花费

            // Integer division drops partial minutes, so 119 seconds counts as minute 1.
            long currentRunTime = Long.valueOf(runTime) / 60;  //传入秒 骑行总分钟
            long currentSuspendTime = Long.valueOf(suspendTime) / 60;   // 原始数据是暂停秒
            // Each match overwrites run_cost, so where tiers overlap the later one in the list
            // wins, and a minute inside no tier leaves the cost at 0.0. The charge is the tier's
            // price itself, not a rate times minutes.
            for (int i = 0; i < runPriceList.size(); i++) {
                if (currentRunTime >= runPriceList.get(i).getStarttime() && currentRunTime <= runPriceList.get(i).getEndtime()) {
                    run_cost = runPriceList.get(i).getPrice();
                }
            }


            // Zero paused seconds skips the pause tiers entirely. A tier starting at minute 0
            // applies only once some pause exists; e.g. suspendTime "30" gives minute 0 and can
            // match it.
            if (!suspendTime.equals("0")) {

                for (int i = 0; i < suspendPriceList.size(); i++) {
                    if (currentSuspendTime >= suspendPriceList.get(i).getStarttime() && currentSuspendTime <= suspendPriceList.get(i).getEndtime()) {
                        suspend_cost = suspendPriceList.get(i).getPrice();
                    }
                }
            }


            // The sum is shown as Java's default double text, with no rounding or fixed number of
            // decimals.
            priceText.setText((run_cost + suspend_cost) + "元");

        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the location updates stopped in onStop.
        mLocationClient.startLocation();
        // The ride notice appears on every resume, including returns from the personal center or
        // web pages, not only on first open.
        Untilslist.showCommonDialog(this, "用车提示", "行程已经开始，若校外骑车，请确保车辆可回校归还！1分钟之内更换车辆不收费！", new DialogCallback() {
            @Override
            public void onSure() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }
}
