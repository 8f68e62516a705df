/*
 * Lets a user pay a deposit, or buy one of up to two deposit-free plans, through Alipay or WeChat.
 * When the view is created it injects the views, asks the server for the user's is_real and
 * is_deposit state, and fetches the type 3 plan list. Depending on that state it either prefetches
 * the deposit orders for both payment channels or tells the host activity to switch screens
 * through fragmentChangeListener.toChange. Clicks record payType and selectedCard, and the pay
 * button combines them to choose between a per-plan order request and a prefetched deposit order.
 * Alipay results return through mHandler and WeChat results through an EventBus string; both lead
 * to getState, which re-reads the state and then runs paysuccess.
 */
package bike.school.com.xiaoan.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.entity.RechargeInfo;
import bike.school.com.xiaoan.utils.AuthResult;
import bike.school.com.xiaoan.utils.DataUtils;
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

/**
 * * A simple {@link Fragment} subclass.
 */
@ContentView(R.layout.fragment_ver_deposit)
public class Fragdeposit extends Fragment {


    /**
     * Message.what value set by the Alipay worker thread so that mHandler treats msg.obj as a pay
     * result map.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Host activity, cast in onCreateView; the activity must implement fragmentChangeListener, or
     * the cast throws ClassCastException. It receives the screen codes "3", "4" and "5".
     */
    private fragmentChangeListener changeListener;
    /**
     * Alipay order string for the plain deposit, filled by getdate. It stays null until that reply
     * arrives, and payV2 refuses to start while it is null or empty.
     */
    String alipayParams;
    /**
     * WeChat prepay fields for the plain deposit, read by getdate_weixin from the reply's "alipay"
     * key; pay_weixin refuses to start while this is null.
     */
    JSONObject weixinParams;
    @ViewInject(R.id.btn_payyj)
    Button payButton;
    @ViewInject(R.id.pay_fragment)
    ConstraintLayout payFragment;
    @ViewInject(R.id.wait_page)
    ConstraintLayout waitPage;
    @ViewInject(R.id.btn_fg_zfb)
    ImageView alipayCheck;
    @ViewInject(R.id.btn_fg_wx)
    ImageView wxCheck;
    @ViewInject(R.id.goreharge)
    TextView goRechargeText;
    @ViewInject(R.id.goreharge1)
    RelativeLayout goRechargeLayout;
    @ViewInject(R.id.card_layout)
    ConstraintLayout cardLayout;
    @ViewInject(R.id.con_mcard)
    ConstraintLayout mCardLayout;
    @ViewInject(R.id.con_ycard)
    ConstraintLayout yCardLayout;
    @ViewInject(R.id.btn_fg_ycard)
    ImageView yCardCheck;
    @ViewInject(R.id.btn_fg_mcard)
    ImageView mCardCheck;
    @ViewInject(R.id.textView51s)
    TextView secondCardText;
    @ViewInject(R.id.card_m_text)
    TextView firstCardText;
    String unusedText;
    @ViewInject(R.id.tv_mnum)
    TextView moneyText;

    /**
     * Plans of type "3" from getpaylist. Index 0 backs the first card (selectedCard "3") and index
     * 1 backs the second card (selectedCard "4").
     */
    List<RechargeInfo> rechargeInfos = new ArrayList<>();
    /**
     * Empty until a payment icon is tapped, then "1" for Alipay or "2" for WeChat. It is also read
     * again inside the getpayinfor reply.
     */
    String payType = "";
    /**
     * An empty string or "0" means no plan is chosen, so the pay button pays the plain deposit;
     * "3" and "4" pick rechargeInfos index 0 and index 1.
     */
    String selectedCard = "";
    /**
     * Holds is_real from the last myInfo reply. It is empty before the first reply, which sends
     * paysuccess to its error toast.
     */
    String realStatus = "";
    String depositStatus = "未获取";

    /**
     * Created without a Looper argument, so the Handler binds to the thread that builds the
     * fragment. Pay results therefore reach the toasts and getState on that thread and not on the
     * pay thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                        // Success only triggers a new query to the server; the screen changes
                        // later, in paysuccess, once the fresh state arrives.
                        getState();
                    } else {
                        Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 授权结果目前不做处理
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills every @ViewInject field. This
        // must run before any field such as moneyText is used.
        View view = x.view().inject(this, inflater, container);
        //注册 传送上级引用 添加监听事件
        changeListener = (fragmentChangeListener) getActivity();

        // Both requests are asynchronous, so their replies can arrive in either order; each reply
        // touches separate state.
        getifyanzhegn();
        getpaylist();

        // The amount shown comes from the value DataUtils keeps under "depositmoney", not from the
        // server replies below.
        moneyText.setText("¥ " + DataUtils.getString(getActivity(), "depositmoney") + "元");

        // The subscriber is registered here and unregistered in onDestroyView, so it is active
        // only while the view exists; a recreated view registers again after the earlier
        // unregister.
        EventBus.getDefault().register(this);

        return view;
    }

    /**
     * Receives every String posted on the default EventBus, on the main thread. Only "12" triggers
     * a state refresh; all other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxState(String status) {
        if (status.equals("12")) {
            getState();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    //获取服务器的支付宝参数
    public void getdate() {

        // Posts an empty form to getDeposit and, on success, keeps data.alipay as the deposit
        // order string. A failed request or a malformed reply leaves alipayParams as it was, so
        // payV2 keeps showing its toast.
        Map<String, String> map = new HashMap<>();
        PostUtils.post(getActivity(), HttpUitls.getDeposit, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject rootobject = new JSONObject(result);
                    JSONObject dataobject = rootobject.getJSONObject("data");
                    alipayParams = dataobject.getString("alipay");


                } catch (JSONException e) {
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

    //获取微信的参数
    public void getdate_weixin() {

        // Same request pattern as getdate, against getDeposit_weixin, but data.alipay is read as a
        // JSON object. Any exception, including a missing key, only logs the raw reply and leaves
        // weixinParams unchanged.
        Map<String, String> map = new HashMap<>();
        PostUtils.post(getActivity(), HttpUitls.getDeposit_weixin, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject rootobject = new JSONObject(result);
                    JSONObject dataobject = rootobject.getJSONObject("data");
                    weixinParams = dataobject.getJSONObject("alipay");


                } catch (Exception e) {
                    Log.v("===chongz1wx", result);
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

    /**
     * 支付宝支付业务
     */
    public void payV2() {
        if (alipayParams == null || alipayParams.equals("")) {
            Toast.makeText(getActivity(), "数据不正确，请选择则其他金额", Toast.LENGTH_SHORT).show();
            return;
        }

        // The orderInfo field is set when the Runnable is constructed, so the order string is
        // captured at this point. Later changes to alipayParams do not affect a payment that has
        // already started.
        Runnable payRunnable = new Runnable() {
            String orderInfo = alipayParams;

            @Override
            public void run() {
                // PayTask.payV2 blocks until the Alipay flow ends, which is why it runs on its own
                // thread; the result map goes back to the Handler's thread through mHandler.
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //支付成功后调用这个方法
    public void paysuccess() {
        // Branches on the is_real value refreshed by getState. "3" swaps the pay form for the wait
        // page, and "1" sends screen code "3" to the host. Any other value, including "2" or an
        // empty string, shows the error toast. is_deposit is not checked here.
        if (realStatus.equals("3")) {
            payFragment.setVisibility(View.GONE);
            waitPage.setVisibility(View.VISIBLE);
        } else if (realStatus.equals("1")) {
            changeListener.toChange("3");
            Toast.makeText(getActivity(), "您已经验证成功", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), "错误", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * xUtils binds these ids to this private method by reflection, so every id in the list must
     * also have a case below or its click does nothing.
     */
    @Event({R.id.btn_cxtjqq, R.id.btn_payyj, R.id.btn_fg_zfb, R.id.btn_fg_wx, R.id.imageView3az, R.id.con_mcard, R.id.con_ycard})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_cxtjqq:
                changeListener.toChange("4");
                break;
            case R.id.btn_payyj:
                // The decision takes two inputs: payType picks the channel, and selectedCard picks
                // the order. For example, payType "2" with selectedCard "4" requests a WeChat
                // order for rechargeInfos.get(1). payType "1" with selectedCard "0" pays the
                // prefetched Alipay deposit order.
                if (payType.equals("1")) {
                    if (selectedCard.equals("3")) {
                        getpayinfor(rechargeInfos.get(0).getId(), "1");
                    } else if (selectedCard.equals("4")) {
                        getpayinfor(rechargeInfos.get(1).getId(), "1");
                    } else {
                        payV2();
                    }

                } else if (payType.equals("2")) {
                    if (selectedCard.equals("3")) {
                        getpayinfor(rechargeInfos.get(0).getId(), "2");
                    } else if (selectedCard.equals("4")) {
                        getpayinfor(rechargeInfos.get(1).getId(), "2");
                    } else {
                        pay_weixin(weixinParams);
                    }

                } else {
                    Toast.makeText(getActivity(), "请选择支付方式", Toast.LENGTH_SHORT).show();
                }
                break;
            // Lets the user re-run the verification check, which may prefetch the deposit orders
            // again or switch screens.
            case R.id.imageView3az:
                getifyanzhegn();
                break;
            // Throughout this class the chosen option gets the yj_uncheck background and the other
            // option gets yj_check. Choosing Alipay here therefore marks the Alipay icon and
            // clears the WeChat icon.
            case R.id.btn_fg_zfb:
                payType = "1";
                alipayCheck.setBackgroundResource(R.mipmap.yj_uncheck);
                wxCheck.setBackgroundResource(R.mipmap.yj_check);
                break;
            case R.id.btn_fg_wx:
                payType = "2";
                wxCheck.setBackgroundResource(R.mipmap.yj_uncheck);
                alipayCheck.setBackgroundResource(R.mipmap.yj_check);
                break;
            // The first card toggles. Tapping it while it is selected resets selectedCard to "0"
            // and clears both icons; otherwise it selects the first card and clears the second.
            // Example: "" becomes "3", then "0".
            case R.id.con_mcard:
                if (selectedCard.equals("3")) {
                    selectedCard = "0";
                    mCardCheck.setBackgroundResource(R.mipmap.yj_check);
                    yCardCheck.setBackgroundResource(R.mipmap.yj_check);
                } else {
                    selectedCard = "3";
                    mCardCheck.setBackgroundResource(R.mipmap.yj_uncheck);
                    yCardCheck.setBackgroundResource(R.mipmap.yj_check);
                }
                break;
            // Mirrors the first card's toggle with the value "4"; selecting one card always clears
            // the other.
            case R.id.con_ycard:
                if (selectedCard.equals("4")) {
                    selectedCard = "0";
                    mCardCheck.setBackgroundResource(R.mipmap.yj_check);
                    yCardCheck.setBackgroundResource(R.mipmap.yj_check);
                } else {
                    selectedCard = "4";
                    mCardCheck.setBackgroundResource(R.mipmap.yj_check);
                    yCardCheck.setBackgroundResource(R.mipmap.yj_uncheck);
                }
                break;

        }
    }

    //用户验证信息
    public void getifyanzhegn() {
        // Branches on the new is_real and is_deposit. "3" or "1" with is_deposit "0" shows a toast
        // and prefetches both deposit orders. "3" with any other is_deposit goes to screen "5",
        // and "1" with any other is_deposit goes to screen "3". "2" always goes to screen "5". Any
        // other is_real does nothing beyond storing the fields.
        Map<String, String> map = new HashMap<>();
        PostUtils.post(getActivity(), HttpUitls.myInfo, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject rootobject = new JSONObject(result);
                    JSONObject dataobject = rootobject.getJSONObject("data");
                    realStatus = dataobject.getString("is_real");
                    depositStatus = dataobject.getString("is_deposit");

                    if (realStatus.equals("3")) {

                        if (depositStatus.equals("0")) {
                            Toast.makeText(getActivity(), "您的资料正在审核，请先交付押金", Toast.LENGTH_LONG).show();
                            getdate();
                            getdate_weixin();
                        } else {
                            changeListener.toChange("5");

                        }
                    } else if (realStatus.equals("2")) {
                        changeListener.toChange("5");

                    } else if (realStatus.equals("1")) {
                        if (depositStatus.equals("0")) {
                            Toast.makeText(getActivity(), "您的资料已经审核成功，交押金后可立即开始用车", Toast.LENGTH_LONG).show();
                            getdate();
                            getdate_weixin();
                        } else {
                            changeListener.toChange("3");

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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //支付后获取验证状态
    public void getState() {
        // Sends the same myInfo request as getifyanzhegn but does not branch on is_deposit; it
        // always hands the refreshed is_real to paysuccess.
        Map<String, String> map = new HashMap<>();
        PostUtils.post(getActivity(), HttpUitls.myInfo, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject rootobject = new JSONObject(result);
                    JSONObject dataobject = rootobject.getJSONObject("data");
                    realStatus = dataobject.getString("is_real");
                    depositStatus = dataobject.getString("is_deposit");

                    paysuccess();

                } catch (JSONException e) {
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

    public void getpaylist() {
        Map<String, String> map = new HashMap<>();
        // The server is asked for type "3" plans, and the loop below also skips any entry whose
        // own type is not "3".
        map.put("type", "3");
        PostUtils.post(getActivity(), HttpUitls.payList, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Log.v("===chongz1", result);
                try {
                    JSONObject responsejson = new JSONObject(result);
                    // Reading the field with get and String.valueOf lets both a numeric 0 and a
                    // string "0" pass the check.
                    String codes = String.valueOf(responsejson.get("error_code"));
                    if (codes.equals("0")) {
                        JSONObject dataobject = responsejson.getJSONObject("data");
                        JSONArray list = dataobject.getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject json = list.getJSONObject(i);
                            String id = json.getString("p_id");
                            String number = json.getString("number");
                            String type = json.getString("type");
                            String price = json.getString("price");
                            String give_money = json.getString("give_money");
                            String discount = json.getString("discount");
                            String real_price = json.getString("real_price");
                            String status = json.getString("status");
                            String create_time = json.getString("create_time");
                            String update_time = json.getString("update_time");
                            String day = json.getString("day");
                            if (type.equals("3")) {
                                RechargeInfo rechargeinfotime = new RechargeInfo(
                                        id, number, type, price, give_money, discount, real_price, status, create_time, update_time, day);
                                rechargeInfos.add(i, rechargeinfotime);
                            }

                        }
                        // The card area is built only when at least one plan was kept; otherwise
                        // it stays as the layout defines it.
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Shows the card area and labels one card per plan. Only the first two plans have cards, so
     * the second card is shown only when there are two or more plans.
     */
    public void intczbtn() {
        cardLayout.setVisibility(View.VISIBLE);
        // The second card is offered only when a second plan backs it.
        yCardLayout.setVisibility(rechargeInfos.size() > 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < rechargeInfos.size(); i++) {
            btnzu(i, rechargeInfos.get(i));
        }

    }

    @SuppressLint("SetTextI18n")
    public void btnzu(int i, RechargeInfo rechargeInfo) {
        // Plans at index 2 and above have no card and are ignored here.
        switch (i) {
            case 0:
                // The label joins price and day. For example, price "10" and day "30" give "10元
                // 30天免押金".
                firstCardText.setText(rechargeInfo.getPrice() + "元 " + rechargeInfo.getDay() + "天免押金");
                break;
            case 1:
                secondCardText.setText(rechargeInfo.getPrice() + "元 " + rechargeInfo.getDay() + "天免押金");
                break;
        }

    }

    /**
     * planId is sent as p_id, and payMethod as pay_type, where "1" means Alipay and "2" means WeChat.
     */
    public void getpayinfor(String planId, String payMethod) {
        // Posts to payData. The reply is parsed according to payType as it stands when the reply
        // arrives, not according to payMethod.
        Map<String, String> map = new HashMap<>();
        map.put("p_id", planId);
        map.put("pay_type", payMethod);

        PostUtils.post(getActivity(), HttpUitls.payData, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (payType.equals("1")) {
                    try {
                        JSONObject rootobject = new JSONObject(result);
                        JSONObject dataobject = rootobject.getJSONObject("data");
                        // payV2 takes the card's order from alipayParams when it starts; the
                        // deposit's order is then put back for the plain deposit.
                        String depositParams = alipayParams;
                        alipayParams = dataobject.getString("alipay");

                        payV2();
                        alipayParams = depositParams;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject rootobject = new JSONObject(result);
                        JSONObject dataobject = rootobject.getJSONObject("data");
                        // The WeChat order object is passed straight to pay_weixin. A missing data
                        // or alipay key only logs the raw reply, so no payment starts.
                        pay_weixin(dataobject.getJSONObject("alipay"));

                    } catch (Exception e) {
                        Log.v("===chongz1", result);
                    }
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

    public void pay_weixin(JSONObject payParams) {
        // Stops the payment when the parameters have not arrived yet, as payV2 does.
        if (payParams == null) {
            Toast.makeText(getActivity(), "数据不正确，请选择则其他金额", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // registerApp must run before sendReq and must use the same app ID as req.appId, or
            // the WeChat app rejects the request.
            IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
            api.registerApp("YOUR_WX_APP_ID");
            PayReq req = new PayReq();
            req.appId = "YOUR_WX_APP_ID";
            // Every field comes from the server's prepay object. If any of partnerid, prepayid,
            // noncestr, timestamp or sign is missing, getString throws, the catch below logs it,
            // and no request is sent.
            req.partnerId = payParams.getString("partnerid") + "";
            req.prepayId = payParams.getString("prepayid") + "";
            req.nonceStr = payParams.getString("noncestr") + "";
            req.timeStamp = payParams.getString("timestamp") + "";
            // The WeChat SDK's app payment expects the fixed package value "Sign=WXPay" rather
            // than one supplied by the server.
            req.packageValue = "Sign=WXPay";
            req.sign = payParams.getString("sign") + "";
            // sendReq only hands the request to WeChat. The outcome is not returned here; this
            // class learns of it only through wxState.
            api.sendReq(req);
        } catch (JSONException e) {
            Log.v("===chongz1", "112" + e);
            e.printStackTrace();
        }
    }
}
