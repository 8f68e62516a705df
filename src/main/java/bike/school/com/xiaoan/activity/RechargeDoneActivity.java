/*
 * Lets the user top up their wallet. onCreate shows the balance text passed in as the yue extra
 * and loads recharge packages from payList into rechargeInfos, labelling the first four tiles.
 * Tapping a tile stores its index in selectItem and highlights it; tapping a channel row sets
 * payType. The recharge button checks both choices and calls getpayinfor. That method fetches
 * signed payment data for the chosen package and hands it either to the Alipay PayTask on a worker
 * thread or to the WeChat SDK. The Alipay result comes back through mHandler, and status 9000
 * sends the user to MainActivity.
 */
package bike.school.com.xiaoan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.entity.RechargeInfo;
import bike.school.com.xiaoan.utils.AuthResult;
import bike.school.com.xiaoan.utils.HttpUitls;
import bike.school.com.xiaoan.utils.PayResult;
import bike.school.com.xiaoan.utils.PostUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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

@ContentView(R.layout.activity_recharge_done)
public class RechargeDoneActivity extends AppCompatActivity {
    /**
     * Launching intent, kept so onCreate can read the yue balance string from it.
     */
    Intent intent_init;
    /**
     * Packages in server order. Index i matches tile i+1, so selectItem indexes straight into this
     * list.
     */
    List<RechargeInfo> rechargeInfos = new ArrayList<>();
    @ViewInject(R.id.tv_mpyue)
    TextView tvMpyue;
    String fwDefaultValue = "36";
    String yjDefaultValue = "120";
    @ViewInject(R.id.tv_rv1_up)
    TextView tvRv1Up;
    @ViewInject(R.id.tv_rv1_down)
    TextView tvRv1Down;
    @ViewInject(R.id.rev_1)
    RelativeLayout rev1;
    @ViewInject(R.id.tv_rv2_up)
    TextView tvRv2Up;
    @ViewInject(R.id.tv_rv2_down)
    TextView tvRv2Down;
    @ViewInject(R.id.rev_2)
    RelativeLayout rev2;
    @ViewInject(R.id.tv_rv3_up)
    TextView tvRv3Up;
    @ViewInject(R.id.tv_rv3_down)
    TextView tvRv3Down;
    @ViewInject(R.id.rev_3)
    RelativeLayout rev3;
    @ViewInject(R.id.tv_rv4_up)
    TextView tvRv4Up;
    @ViewInject(R.id.tv_rv4_down)
    TextView tvRv4Down;
    @ViewInject(R.id.rev_4)
    RelativeLayout rev4;
    @ViewInject(R.id.btn_applpay)
    ImageView btnApplpay;
    @ViewInject(R.id.btn_wechatpay)
    ImageView btnWechatpay;
    @ViewInject(R.id.btn_cz)
    Button btnCz;
    @ViewInject(R.id.mymsgs)
    TextView mymsgs;
    @ViewInject(R.id.con_zhidu)
    ConstraintLayout conZhidu;
    @ViewInject(R.id.con_weiin)
    ConstraintLayout conWeiin;

    /**
     * Alipay order string from the latest payData response. It is cleared on each tile tap and on
     * an Alipay submit, so payV2 only sees the order fetched for the current request.
     */
    String orderInfos;
    String selectPay = "";
    /**
     * Empty until a channel row is tapped. con_zhidu sets "1", which leads to Alipay in
     * getpayinfor; con_weiin sets "2", which leads to WeChat.
     */
    String payType = "";

    /**
     * Zero-based index of the chosen tile. The value -1 means no tile has been chosen yet, and
     * btn_cz rejects it.
     */
    int selectItem = -1;

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * The no-argument Handler uses the looper of the thread that creates the activity, which is
     * the main thread. The pay thread therefore posts its result here so toasts and navigation run
     * on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map that payV2 returned on the pay thread. Only status 9000
                    // triggers paysuccess; any other status shows the failure toast and leaves the
                    // screen as it is.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getApplicationContext(), "支付成功",
                                Toast.LENGTH_SHORT).show();
                        paysuccess();
                    } else {
                        Toast.makeText(getApplicationContext(), "支付失败",
                                Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功；此处不做处理
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        intent_init = getIntent();
        mymsgs.setText("账户充值 支持绿色出行");
        // getpaylist only starts the request. The tiles keep their layout text until intczbtn runs
        // in its callback, so the balance label below is filled first.
        getpaylist();
        tvMpyue.setText("我的余额：" + intent_init.getStringExtra("yue"));
    }

    /**
     * One handler for ten bound views. tv_mpyue is bound but has no case, so tapping it does
     * nothing.
     */
    @Event({R.id.tv_mpyue, R.id.rev_1, R.id.rev_2, R.id.rev_3, R.id.rev_4, R.id.btn_applpay, R.id.btn_wechatpay, R.id.btn_cz, R.id.con_zhidu, R.id.con_weiin})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            // Choosing a channel only records payType and swaps the check icons; nothing is sent
            // until btn_cz. As in Fragdeposit, the chosen channel shows yj_uncheck (the green one).
            case R.id.con_weiin:
                payType = "2";
                btnApplpay.setBackgroundResource(R.mipmap.yj_check);
                btnWechatpay.setBackgroundResource(R.mipmap.yj_uncheck);
                break;
            case R.id.con_zhidu:

                payType = "1";
                btnApplpay.setBackgroundResource(R.mipmap.yj_uncheck);
                btnWechatpay.setBackgroundResource(R.mipmap.yj_check);
                break;
            // Each tile case calls selectId to reset all tiles before highlighting its own;
            // reversing that order would wipe the new highlight. Clearing orderInfos drops any
            // order fetched for the previously chosen package.
            case R.id.rev_1:
                orderInfos=null;
                selectItem = 0;
                selectId();
                selectPay = "1";
                rev1.setBackgroundResource(R.drawable.btn10_shapecheck);
                tvRv1Up.setTextColor(getResources().getColor(R.color.bai));
                tvRv1Down.setTextColor(getResources().getColor(R.color.wuf));
                break;
            case R.id.rev_2:
                orderInfos=null;
                selectPay = "2";
                selectItem = 1;
                selectId();
                rev2.setBackgroundResource(R.drawable.btn10_shapecheck);
                tvRv2Up.setTextColor(getResources().getColor(R.color.bai));
                tvRv2Down.setTextColor(getResources().getColor(R.color.wuf));
                break;
            case R.id.rev_3:
                orderInfos = null;
                selectPay = "3";
                selectItem = 2;
                selectId();
                rev3.setBackgroundResource(R.drawable.btn10_shapecheck);
                tvRv3Up.setTextColor(getResources().getColor(R.color.bai));
                tvRv3Down.setTextColor(getResources().getColor(R.color.wuf));
                break;
            case R.id.rev_4:
                orderInfos = null;
                selectId();
                selectItem = 3;
                selectPay = "4";
                rev4.setBackgroundResource(R.drawable.btn10_shapecheck);
                tvRv4Up.setTextColor(getResources().getColor(R.color.bai));
                tvRv4Down.setTextColor(getResources().getColor(R.color.wuf));
                break;

            case R.id.btn_cz:
                if (payType.equals("1")) {
                    // The size check covers a list that has not loaded yet or holds fewer than
                    // four packages. For example, with two packages, tapping the third tile sets
                    // selectItem to 2; 2 < 2 fails and the choose-amount toast appears.
                    if (selectItem != -1 && selectItem < rechargeInfos.size()) {
                        orderInfos = null;
                        getpayinfor(rechargeInfos.get(selectItem).getId(), "1");
                    } else {
                        Toast.makeText(this, "请选择支付金额", Toast.LENGTH_SHORT).show();
                    }
                } else if (payType.equals("2")) {
                    // The WeChat branch leaves orderInfos as it is because that path never reads
                    // it.
                    if (selectItem != -1 && selectItem < rechargeInfos.size()) {
                        getpayinfor(rechargeInfos.get(selectItem).getId(), "2");
                    } else {
                        Toast.makeText(this, "请选择支付金额", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached when no channel row has been tapped, whichever tile is selected.
                    Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                }


                break;
        }
    }

    /**
     * Restores every tile to the unselected background and text colours. Callers then restyle only
     * the chosen tile.
     */
    void selectId() {

        rev1.setBackgroundResource(R.drawable.btn10_shape);
        rev2.setBackgroundResource(R.drawable.btn10_shape);
        rev3.setBackgroundResource(R.drawable.btn10_shape);
        rev4.setBackgroundResource(R.drawable.btn10_shape);

        tvRv1Up.setTextColor(getResources().getColor(R.color.zhuti));
        tvRv1Down.setTextColor(getResources().getColor(R.color.downc));

        tvRv2Up.setTextColor(getResources().getColor(R.color.zhuti));
        tvRv2Down.setTextColor(getResources().getColor(R.color.downc));

        tvRv3Up.setTextColor(getResources().getColor(R.color.zhuti));
        tvRv3Down.setTextColor(getResources().getColor(R.color.downc));


        tvRv4Up.setTextColor(getResources().getColor(R.color.zhuti));
        tvRv4Down.setTextColor(getResources().getColor(R.color.downc));
    }

    public void getpaylist() {


        PostUtils.post(RechargeDoneActivity.this, HttpUitls.payList, new HashMap<String, String>(), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.v("===chongz", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // String.valueOf accepts error_code as either a JSON number or a string. The
                    // number 0 and the string "0" both become "0".
                    if (String.valueOf(jsonObject.get("error_code")).equals("0")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray arrayObject = dataObject.getJSONArray("list");
                        // Every field is read with getString, so one missing key in any item
                        // throws. The catch then drops that item and all later ones, earlier items
                        // stay in rechargeInfos, and intczbtn is skipped, so the tiles are not
                        // relabelled.
                        for (int a = 0; a < arrayObject.length(); a++) {
                            JSONObject item = arrayObject.getJSONObject(a);
                            String p_id = item.getString("p_id");
                            String number = item.getString("number");
                            String type = item.getString("type");
                            String price = item.getString("price");
                            String give_money = item.getString("give_money");
                            String discount = item.getString("discount");
                            String real_price = item.getString("real_price");
                            String status = item.getString("status");
                            String create_time = item.getString("create_time");
                            String update_time = item.getString("update_time");
                            RechargeInfo recinfo = new RechargeInfo(p_id, number, type, price, give_money, discount, real_price, status, create_time, update_time, "");
                            // Inserting at index a into a list that starts empty appends in order.
                            // getpaylist is called only from onCreate in this class.
                            rechargeInfos.add(a, recinfo);
                        }
                        // Labels tiles only when at least one package came back. An empty list
                        // leaves the layout text in place.
                        if (rechargeInfos.size() != 0) {
                            intczbtn();
                        }
                    }
                } catch (JSONException e) {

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
     * Requests payment data for package p_id on channel payType.
     */
    public void getpayinfor(String p_id, String payType) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("p_id", p_id);
        params.put("pay_type", payType);

        PostUtils.post(RechargeDoneActivity.this, HttpUitls.payData, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.v("===chongz1", result);
                // The channel the request was made for, not the activity's current choice, picks
                // how the response is parsed.
                if (payType.equals("1")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        jsonObject = jsonObject.getJSONObject("data");
                        // For Alipay, data.alipay is a ready-made order string. payV2 rejects it
                        // if it is empty.
                        orderInfos = jsonObject.getString("alipay");
                        payV2();
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), "数据不正确，请选择则其他金额", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        jsonObject = jsonObject.getJSONObject("data");
                        // For WeChat, the same alipay key holds an object with the partnerid,
                        // prepayid, noncestr, timestamp and sign fields that pay_weixin copies. If
                        // a string sits there instead, getJSONObject throws and the toast shows.
                        jsonObject = jsonObject.getJSONObject("alipay");
                        pay_weixin(jsonObject);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "数据不正确，请选择则其他金额", Toast.LENGTH_SHORT).show();
                        Log.v("===chongz1", result);
                    }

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
     * Builds a WeChat PayReq from the signed fields and sends it to the WeChat app. Only the
     * launch happens here; nothing in this activity receives the payment outcome.
     */
    public void pay_weixin(JSONObject jsonObject) {

        PayReq req = new PayReq();

        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        try {
            req.appId = "YOUR_WECHAT_APP_ID";
            req.partnerId = "" + jsonObject.getString("partnerid");
            req.prepayId = "" + jsonObject.getString("prepayid");
            req.nonceStr = "" + jsonObject.getString("noncestr");
            req.timeStamp = "" + jsonObject.getString("timestamp");
            // packageValue is the fixed value the WeChat SDK expects for app payments. The other
            // fields must match what the server signed, so they are copied unchanged.
            req.packageValue = "Sign=WXPay";
            req.sign = "" + jsonObject.getString("sign");
            msgApi.sendReq(req);

        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "数据不正确，请选择则其他金额", Toast.LENGTH_SHORT).show();
            Log.v("===chongz1", "112" + e);
            e.printStackTrace();
        }
    }

    /**
     * Guards against a missing or empty order string, for example when the response's alipay value
     * was "". In that case it shows the toast and starts no payment.
     */
    public void payV2() {

        if (orderInfos == null || orderInfos.equals("")) {
            Toast.makeText(getApplicationContext(), "数据不正确，请选择则其他金额", Toast.LENGTH_SHORT).show();
            return;
        }
        final Runnable payRunnable = new Runnable() {
            // Copies orderInfos when the runnable is built. A tile tap that clears the field while
            // the payment runs therefore does not affect the order being paid.
            String orderInfo = orderInfos;

            @Override
            public void run() {
                // PayTask.payV2 blocks until the Alipay flow finishes, which is why it runs on
                // payThread. The true argument lets the SDK show its loading UI.
                PayTask alipay = new PayTask(RechargeDoneActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result goes back through mHandler because toasts and navigation must happen
                // on the main thread.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void paysuccess() {
        // Called only for Alipay status 9000. It opens MainActivity and closes this screen.
        Intent intent=new Intent(RechargeDoneActivity.this,MainActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Walks all packages, but btnzu only has cases for indices 0 to 3. Packages beyond the fourth
     * therefore get no tile.
     */
    public void intczbtn() {
        for (int i = 0; i < rechargeInfos.size(); i++) {
            RechargeInfo info = rechargeInfos.get(i);
            btnzu(i, info);
        }
    }

    /**
     * Labels tile index+1 with the package's real_price as the amount charged and give_money as
     * the bonus. For example, real_price 50 and give_money 10 produce the texts for "charge 50
     * yuan" and "bonus 10 yuan".
     */
    @SuppressLint("SetTextI18n")
    public void btnzu(int index, RechargeInfo info) {
        switch (index) {
            case 0:
                tvRv1Up.setText("充" + info.getReal_price() + "元");
                tvRv1Down.setText("送" + info.getGive_money() + "元");
                break;
            case 1:
                tvRv2Up.setText("充" + info.getReal_price() + "元");
                tvRv2Down.setText("送" + info.getGive_money() + "元");
                break;
            case 2:
                tvRv3Up.setText("充" + info.getReal_price() + "元");
                tvRv3Down.setText("送" + info.getGive_money() + "元");
                break;
            case 3:
                tvRv4Up.setText("充" + info.getReal_price() + "元");
                tvRv4Down.setText("送" + info.getGive_money() + "元");
                break;

        }
    }


    /**
     * Has the View parameter that an android:onClick handler needs, and simply closes the screen.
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
}
