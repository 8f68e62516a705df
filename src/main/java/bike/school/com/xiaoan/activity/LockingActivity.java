/*
 * Drives a screen for an open order. It loads the order's mileage and its run and suspend seconds,
 * plus two price tier tables, from the server. A one-second timer then advances the suspend
 * seconds and redraws the elapsed time and fare. The start button polls a server call until it
 * reports status "1" and then opens RidingActivity. The end button, after a confirm dialog, polls
 * until status "0" and then opens BalanceActivity. All requests share one loading dialog field,
 * and a high-accuracy location client stores each good fix and flags failures that block ending
 * the ride.
 */
package bike.school.com.xiaoan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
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

@ContentView(R.layout.activity_locking)
public class LockingActivity extends AppCompatActivity {
    public static final String TAG = "LockingActivity";
    /**
     * Run and suspend durations in seconds, kept as the strings the server sent; refreshTimer
     * parses both, so getcarendinfo must set them before timerTask first runs.
     */
    String runTime;
    String suspendTime;
    String defaultStatus = "0";
    /**
     * Price tiers filled by getamoutmoney: list1 goes to runPriceList and list2 to
     * suspendPriceList, each tier covering whole minutes from its start to its end, both
     * inclusive.
     */
    List<PriceInfo> runPriceList = new ArrayList<>();
    List<PriceInfo> suspendPriceList = new ArrayList<>();
    /**
     * Counts automatic start retries; startupcar resets it to 0 when it gives up after more than
     * 20.
     */
    int startupRetries = 0;

    @ViewInject(R.id.btn_startup)
    Button startButton;
    @ViewInject(R.id.btn_endride)
    Button endRideButton;

    private Dialog mWeiboDialog;
    /**
     * Counts automatic end retries from 1; endcar gives up once it exceeds 20 and then resets it
     * to 0.
     */
    int endRetries = 1;
    @ViewInject(R.id.arc_progressjs2)
    ArcProgress progressArc;
    @ViewInject(R.id.tv_sydy)
    TextView mileageText;
    @ViewInject(R.id.tv_hh)
    TextView timeText;
    @ViewInject(R.id.tv_min)
    TextView minuteText;
    @ViewInject(R.id.ch_ss)
    TextView secondText;
    @ViewInject(R.id.tv_lccoast)
    TextView priceText;
    @ViewInject(R.id.im_grzx)
    ImageView personalCenterIcon;
    /**
     * Set to 0 by a successful location fix and 1 by a failed one; while it is 1 the end-ride
     * button only shows a toast.
     */
    int locationErrorState = 0;

    public int timeoutSeconds = 60 ;
    private Handler mHandler = new Handler();
    /**
     * Runs once per second: adds one second to suspendTime, redraws time and fare, and reposts
     * itself. getcarendinfo's success callback posts it first, and only onDestroy clearing the
     * handler stops it.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            suspendTime = (Long.valueOf(suspendTime) + 1) + "";
            refreshTimer();
            mHandler.postDelayed(this, 1000);
        }
    };
    /**
     * The two retry bodies are posted 2000 ms later by endcar and startupcar; both read the
     * orderId field, not the argument of the call that scheduled them.
     */
    Runnable endCarTask = new Runnable() {
        @Override
        public void run() {
            endcar(orderId);
        }
    };
    Runnable startCarTask = new Runnable() {
        @Override
        public void run() {
            startupcar(orderId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything touches the injected views, since every later callback writes
        // into them.
        x.view().inject(this);
        // If the extra is absent, getStringExtra returns null and that null replaces the "10"
        // default.
        orderId = getIntent().getStringExtra("orderid");
        getamoutmoney();
        // Paired with unregister in onDestroy, so mystate receives posted strings only while this
        // screen exists.
        EventBus.getDefault().register(this);
        // getamoutmoney has already created the loading dialog, so this call finds the field
        // non-null and reuses it; whichever of the two responses arrives first closes it.
        getcarendinfo(orderId);

        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A new fix every 3000 ms, each delivered to mLocationListener.
        mLocationOption.setInterval(3000);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.stopLocation();
        // Started here and again in onResume, after being stopped in onStop.
        mLocationClient.startLocation();
    }
    /**
     * Runs on the main thread for any String posted on the default EventBus; only "finish" closes
     * this screen, and other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mystate(String state) {
        if (state.equals("finish")) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Passing null removes every pending runnable, which stops timerTask and any scheduled
        // start or end retry so none runs after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        // 结束定位
        mLocationClient.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates stop whenever the screen is hidden, so no fixes arrive while the
        // activity is stopped.
        mLocationClient.stopLocation();
    }

    /**
     * 获取订单结束信息
     */
    public void getcarendinfo(String orderid) {
        if (mWeiboDialog == null) {
            mWeiboDialog = WeiboDialogUtils.createLoadingDialog(LockingActivity.this, "加载中...");
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", orderid);
        // On success the dialog is closed before parsing, so even a body that fails to parse
        // dismisses it. total_mil becomes the arc maximum and mil its progress, both parsed as
        // integers.
        PostUtils.post_nodialog(LockingActivity.this, HttpUitls.cycl_getinfo, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject datajson = jsonObject.getJSONObject("data");
                    runTime = datajson.getString("run_time");
                    suspendTime = datajson.getString("suspend_time");
                    progressArc.setMax(Integer.valueOf(datajson.getString("total_mil")));
                    progressArc.setProgress(Integer.valueOf(datajson.getString("mil")));
                    progressArc.setBottomText("总里程: "+ datajson.getString("total_mil"));
                    mileageText.setText(datajson.getString("mil"));
                    // The timer starts only here, after runTime and suspendTime have been
                    // assigned.
                    mHandler.postDelayed(timerTask,1000);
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
            public void onCancelled(Callback.CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }

    void refreshTimer(){
        //秒
        long hour = (int) (Long.valueOf(suspendTime) / 3600);
        // Splits the suspend seconds into parts; 3725 gives 1 hour, 2 minutes and 5 seconds, shown
        // as "01:02:05".
        long min = ((Long.valueOf(suspendTime) - hour * 3600) / 60);
        long second = Long.valueOf(suspendTime) - hour * 3600 -min * 60;
        String timeHour  = "" ;
        String timeMinute = "" ;
        String timeSecond ="" ;
        // Each part below 10 gets a leading zero, zero or less becomes "00", and hours of 100 or
        // more print in full.
        if (hour > 0 && hour < 10){
            timeHour = "0"+hour ;
        }else if(hour<=0){
            timeHour = "00" ;
        }else {
            timeHour = ""+hour ;
        }
        if (min>0&&min < 10){
            timeMinute = "0"+min ;
        }else if(min<=0){
            timeMinute = "00" ;
        }else {
            timeMinute = ""+min ;
        }
        if (second>0&&second < 10){
            timeSecond = "0"+second ;
        }else if(second<=0){
            timeSecond = "00" ;
        }else {
            timeSecond = ""+second ;
        }
        timeText.setText(timeHour+":"+timeMinute+":"+timeSecond);

        //分
        long suspendMin = Long.valueOf(suspendTime) / 60;
        // Fares use whole minutes, so runTime 600 gives runMin 10. The timer advances only
        // suspendTime, so runMin stays at the loaded value.
        long runMin = Long.valueOf(runTime) / 60;
        double runPrice = 0.0;
        // Picks the run tier whose inclusive range holds runMin; if ranges overlap the last match
        // wins, and with no match the run price stays 0.0.
        for (int i = 0; i < runPriceList.size(); i++) {
            if (runMin >= runPriceList.get(i).getStarttime() && runMin <= runPriceList.get(i).getEndtime()) {
                runPrice = runPriceList.get(i).getPrice();
            }
        }
        // Shows run price plus the matching suspend tier price. With runMin 10 in a 0 to 30 tier
        // at 1.0 and suspendMin 2 in a 0 to 10 tier at 0.5, the text is "1.5元". If no suspend tier
        // matches, the fare text keeps its previous value.
        for (int i = 0; i < suspendPriceList.size(); i++) {
            if (suspendMin >= suspendPriceList.get(i).getStarttime() && suspendMin <= suspendPriceList.get(i).getEndtime()) {
                priceText.setText(runPrice+suspendPriceList.get(i).getPrice() + "元");
            }
        }

    }

    /**
     * Default order id, replaced in onCreate by the "orderid" extra; every request and retry reads
     * this field.
     */
    String orderId = "10";
    String defaultAmount = "10";

    /**
     * xUtils binds clicks on these five views to this method.
     */
    @Event({R.id.btn_startup, R.id.btn_endride, R.id.loke_sad, R.id.jifei_sad, R.id.im_grzx})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_startup:
                startupcar(orderId);
                break;
            case R.id.btn_endride:
                // Ending is refused while the last fix failed; the next successful fix clears the
                // flag.
                if (locationErrorState == 1) {
                    Toast.makeText(getApplicationContext(), "定位失败,请重启APP再试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The end request is sent only after the user confirms; the message appends the
                // string stored under "001s".
                Untilslist.showCommonDialog(this, "还车提示", "需要在换车点归还车辆，您周围换车点：" + DataUtils.getString(this, "001s"),
                        new DialogCallback() {
                            @Override
                            public void onSure() {
                                endcar(orderId);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            case R.id.loke_sad:
                // Both web entries open WebActivity, each with a different "urls" extra.
                this.startActivity(new Intent(this, WebActivity.class).putExtra("urls", "2001"));
                break;
            case R.id.jifei_sad:
                this.startActivity(new Intent(this, WebActivity.class).putExtra("urls", "1003"));
                break;
            case R.id.im_grzx:
                this.startActivity(new Intent(this, PersonalCenterActivity.class));
                break;
        }
    }


    /**
     * Restarts the location updates that onStop halted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mLocationClient.startLocation();
    }

    /*
    *   关车还车
    * */
    public void endcar(String orderid) {
        // Polls the end call: status "0" opens BalanceActivity and closes this screen, and any
        // other status schedules endCarTask 2000 ms later until endRetries exceeds 20.
        if (mWeiboDialog == null) {
            mWeiboDialog = WeiboDialogUtils.createLoadingDialog(LockingActivity.this, "加载中...");
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", orderid);
        PostUtils.post(LockingActivity.this, HttpUitls.cycl_end, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int error = jsonObject.getInt("error_code");
                    // A non-zero error_code stops polling at once and shows the server's msg.
                    if (error == 0) {
                        JSONObject datajson = jsonObject.getJSONObject("data");
                        String statusString = datajson.getString("status");
                        if (statusString.equals("0")) {
                            if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                mWeiboDialog = null;
                            }
                            Intent intent = new Intent(getBaseContext(), BalanceActivity.class);
                            intent.putExtra("orderid",orderId);
                            startActivity(intent);
                            finish();
                        } else {
                            // Because endRetries starts at 1, the first run schedules 20 retries
                            // (21 requests) before the toast; after the reset to 0 the next run
                            // allows one retry more.
                            if (endRetries > 20){
                                endRetries = 0;
                                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    mWeiboDialog = null;
                                }
                                Toast.makeText(getApplicationContext(), "当前位置信号不好,请到室外开阔位置重试", Toast.LENGTH_SHORT).show();
                            }else{
                                endRetries ++ ;
                                mHandler.postDelayed(endCarTask,2000);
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

            // Network failures close the dialog and stop polling without a message; no retry is
            // scheduled.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /*
    * 启动
    * */
    public void startupcar(final String orderid) {
        // Same polling shape as endcar, but against cycl_stopSuspend and waiting for status "1" to
        // open RidingActivity.
        if (mWeiboDialog == null) {
            mWeiboDialog = WeiboDialogUtils.createLoadingDialog(LockingActivity.this, "加载中...");
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", orderid);
        PostUtils.post_nodialog(LockingActivity.this, HttpUitls.cycl_stopSuspend, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int error = jsonObject.getInt("error_code");
                    if (error == 0) {

                        JSONObject datajson = jsonObject.getJSONObject("data");
                        String status = datajson.getString("status");
                        String run_time = (String) datajson.get("run_time");
                        String suspend_time = (String) datajson.get("suspend_time");
                        if (status.equals("1")) {
                            if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                                mWeiboDialog = null;
                            }
                            Intent intent = new Intent(getBaseContext(), RidingActivity.class);
                            intent.putExtra("orderid",orderid);
                            startActivity(intent);
                            finish();
                            Toast.makeText(getApplicationContext(), "已经成功开始", Toast.LENGTH_SHORT).show();
                        } else {
                            // startupRetries starts at 0, so 21 retries (22 requests) are made
                            // before the toast, after which the counter is reset.
                            if (startupRetries > 20){
                                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                                    mWeiboDialog = null;
                                }
                                startupRetries = 0 ;
                                Toast.makeText(getApplicationContext(), "当前位置信号不好,请到室外开阔位置重试", Toast.LENGTH_SHORT).show();
                            }else {
                                mHandler.postDelayed(startCarTask,2000);
                                startupRetries ++ ;
                            }

                        }
                    } else {
                        if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                            mWeiboDialog = null;
                        }
                        Toast.makeText(getApplicationContext(), "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 获取当前金额
     */
    public void getamoutmoney() {
        // Called once from onCreate; the two lists are appended to, not cleared, so each call
        // would add its tiers again.
        if (mWeiboDialog == null) {
            mWeiboDialog = WeiboDialogUtils.createLoadingDialog(LockingActivity.this, "加载中...");
        }
        Map<String, String> params = new HashMap<>();
        params.put("type","1");
        // Requests the price tables with type "1".
        PostUtils.post_nodialog(LockingActivity.this, HttpUitls.cycl_price, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int error = jsonObject.getInt("error_code");
                    if (error == 0) {
                        JSONObject dataJSON = jsonObject.getJSONObject("data");
                        JSONArray list1 = dataJSON.getJSONArray("list1");
                        JSONArray list2 = dataJSON.getJSONArray("list2");
                        // Each tier's start_time, end_time and price arrive as strings and are
                        // parsed here; a value that is not numeric throws NumberFormatException
                        // out of this callback.
                        for (int i = 0; i < list1.length(); i++) {
                            JSONObject json = list1.getJSONObject(i);
                            long endtime = Long.valueOf(json.getString("end_time"));
                            long  starttime = Long.valueOf(json.getString("start_time"));
                            double price = Double.valueOf(json.getString("price"));
                            PriceInfo priceInfo = new PriceInfo(starttime, endtime, price);
                            runPriceList.add(priceInfo);
                        }
                        for (int i = 0; i < list2.length(); i++) {
                            JSONObject json = list2.getJSONObject(i);
                            long endtime = Long.valueOf(json.getString("end_time"));
                            long  starttime = Long.valueOf(json.getString("start_time"));
                            double price = Double.valueOf(json.getString("price"));
                            PriceInfo priceInfo = new PriceInfo(starttime, endtime, price);
                            suspendPriceList.add(priceInfo);
                        }
                        // The first suspend tier's price is the starting fare until the timer's
                        // first refresh redraws it.
                        priceText.setText(suspendPriceList.get(0).getPrice() + "元");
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
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Does nothing beyond the superclass; location keeps running until onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        // A fix with error code 0 clears the failure flag and stores latitude and longitude as
        // strings under "phone_lat" and "phone_lon"; any other code sets the flag, and a null
        // location changes nothing.
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    locationErrorState = 0 ;
                    //可在其中解析amapLocation获取相应内容。
                    amapLocation.getLatitude();//获取纬度
                    amapLocation.getLongitude();//获取经度
                    DataUtils.saveString(LockingActivity.this,"phone_lat",amapLocation.getLatitude()+"");
                    DataUtils.saveString(LockingActivity.this,"phone_lon",amapLocation.getLongitude()+"");
                } else {
                    //定位失败
                    locationErrorState = 1 ;
                }
            }
        }
    };
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
}
