/*
 * Receives the callback intent from the WeChat SDK, hands it to an IWXAPI and turns the response
 * code into either an EventBus post or a toast. onCreate and onNewIntent both pass the intent to
 * handleIntent, which calls back onReq or onResp on this activity. Requests are ignored. Once a
 * response arrives, the activity closes itself whatever the outcome.
 */
package bike.school.com.xiaoan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果页：WeChat opens it with the pay result; success posts "12" on EventBus
 * (Fragdeposit refreshes on it), anything else shows a toast.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is built once per activity instance and reused by onNewIntent.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery when the existing activity is
        // reused rather than recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every code other than ERR_OK, a user cancel included, takes the toast branch.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post("12");
        } else {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
        // finish runs on both branches, so the activity never stays on screen after handling a
        // response.
        finish();
    }
}
