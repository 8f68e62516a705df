/*
 * Shows the signed-in user's wallet. On creation it posts to the myInfo endpoint and fills the
 * balance and deposit views from the response's data object, keeping the deposit amount in moneys.
 * Taps open the balance detail screen, a web page, or the recharge screen, which receives the
 * current balance text. Tapping the deposit row asks for confirmation, and tuiyajin then posts a
 * refund request for the stored amount. A successful refund opens MainActivity and closes this
 * screen.
 */
package bike.school.com.xiaoan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.utils.DialogCallback;
import bike.school.com.xiaoan.utils.HttpUitls;
import bike.school.com.xiaoan.utils.PostUtils;
import bike.school.com.xiaoan.utils.Untilslist;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_personal_purse)
public class PersonalPurseActivity extends AppCompatActivity {

    /**
     * Deposit amount from the last successful getuserinfor response. It stays null until that
     * response is parsed, and tuiyajin sends whatever it holds at the moment it runs.
     */
    private String moneys;

    @ViewInject(R.id.tv_mingxi)
    TextView tvMingxi;
    @ViewInject(R.id.linearLayout4)
    LinearLayout linearLayout4;
    @ViewInject(R.id.btn_yeshuoming)
    Button btnYeshuoming;
    @ViewInject(R.id.btn_chongzhi)
    Button btnChongzhi;
    @ViewInject(R.id.con_p2)
    ConstraintLayout conP2;
    @ViewInject(R.id.my_wallet)
    TextView myWallet;
    @ViewInject(R.id.my_cash)
    TextView myCash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the layout named by @ContentView, the @ViewInject fields and the @Event handler.
        // It has to run before getuserinfor, whose callback writes to myWallet and myCash.
        x.view().inject(this);
        getuserinfor();
    }

    public void getuserinfor() {
        PostUtils.post(PersonalPurseActivity.this, HttpUitls.myInfo, new HashMap<String, String>(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Both values are read as strings from the nested data object. A missing data
                    // object or key makes getJSONObject or getString throw, and the catch shows
                    // the error toast; a view already set before the failing key keeps its new
                    // text.
                    jsonObject = jsonObject.getJSONObject("data");
                    myWallet.setText(jsonObject.getString("money"));
                    moneys = jsonObject.getString("deposit_money");
                    myCash.setText(jsonObject.getString("deposit_money") + "   点击退押金");
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "获取个人信息错误", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(getApplicationContext(), "获取个人信息错误", Toast.LENGTH_SHORT).show();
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
     * Handles all four bound views. The dialog callback reaches tuiyajin only when the user
     * confirms, and cancelling does nothing.
     */
    @Event({R.id.tv_mingxi, R.id.btn_yeshuoming, R.id.btn_chongzhi, R.id.con_p2})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_mingxi:
                startActivity(new Intent(PersonalPurseActivity.this, DetailblanceActivity.class));
                break;
            case R.id.btn_yeshuoming:
                startActivity(new Intent(PersonalPurseActivity.this, WebActivity.class).putExtra("urls", "1006"));
                break;
            case R.id.btn_chongzhi:
                Intent intent = new Intent(PersonalPurseActivity.this, RechargeDoneActivity.class);
                // Passes the balance as displayed. Before the info response arrives, the recharge
                // screen therefore gets the layout's initial text rather than a fetched value.
                intent.putExtra("yue", myWallet.getText() + "");
                startActivity(intent);
                break;
            case R.id.con_p2:
                Untilslist.showCommonDialog(this, "提示", "退出押金，您将无法使用车辆", new DialogCallback() {
                    @Override
                    public void onSure() {

                        tuiyajin();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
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

    public void tuiyajin() {

        // The refund amount comes from moneys, not from the myCash text, because that text also
        // carries the appended tap hint.
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("money", moneys);

        PostUtils.post(PersonalPurseActivity.this, HttpUitls.moneys, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("error_code");
                    // error_code is compared as a string, so only a literal "0" counts as success.
                    // Any other code shows the server's msg and keeps the screen open.
                    if (status.equals("0")) {

                        Toast.makeText(PersonalPurseActivity.this.getApplicationContext(), "押金将会在24小时之内到账", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PersonalPurseActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(getApplicationContext(), "获取个人信息错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
