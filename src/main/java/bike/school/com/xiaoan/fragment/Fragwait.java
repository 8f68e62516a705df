/*
 * Shows the user's verification and deposit state, and moves the host activity to another step.
 * When the view is created, and again when the refresh icon is tapped, it posts to the myInfo
 * endpoint and stores the returned is_real and is_deposit strings. It then passes them to
 * initstate, which either updates the image, text and button on this screen or calls toChange on
 * the activity. The submit button runs initData on the last stored values, and initData calls
 * toChange on every path.
 */
package bike.school.com.xiaoan.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.utils.HttpUitls;
import bike.school.com.xiaoan.utils.PostUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_ver_identity_next)
public class Fragwait extends Fragment {
    @ViewInject(R.id.btn_cxtj)
    Button submitButton;
    @ViewInject(R.id.imageView)
    ImageView statusImage;
    @ViewInject(R.id.textView7)
    TextView statusText;
    /**
     * Set in onCreateView by casting the host activity, so an activity that does not implement
     * fragmentChangeListener makes view creation throw ClassCastException.
     */
    private fragmentChangeListener changeListener;
    Boolean pending = false;
    /**
     * Last values from a successful myInfo response; both stay null until one arrives, and the
     * submit button reads them again.
     */
    String isReal;
    String isDeposit;
    @ViewInject(R.id.imageView3)
    ImageView refreshIcon;
    String reserved1, reserved2;


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout, fills the @ViewInject fields and binds the @Event handler. This
        // must come before the request below, because its result writes to those views.
        View root = x.view().inject(this, inflater, container);
        changeListener = (fragmentChangeListener) getActivity();
        // Each new view starts a fresh status request, which fills isReal and isDeposit for later
        // clicks.
        getifyanzhegn();
        return root;
    }

    /**
     * xUtils binds clicks on both ids to this private method through the annotation, so no
     * listener is set by hand.
     */
    @Event({R.id.btn_cxtj, R.id.imageView3})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imageView3:
                // Repeats the same request, so the stored status and the screen can change after a
                // refresh.
                getifyanzhegn();
                break;

            case R.id.btn_cxtj:
                // Before a status request has succeeded, isReal is null and this resubmits, as it
                // does for every status but "1".
                initData(isReal, isDeposit);
                break;
        }
    }

    public void getifyanzhegn() {
        Map<String, String> params = new HashMap<>();
        // The parameter map is sent empty, and this uses PostUtils.post, not the post_nodialog
        // variant the main model uses.
        PostUtils.post(getActivity(), HttpUitls.myInfo, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject rootobject = new JSONObject(result);
                    // getJSONObject and getString throw JSONException when "data" or a key is
                    // missing. The view then keeps its state, and the error is shown, as onError
                    // shows its own, while this view is still on screen.
                    JSONObject dataobject = rootobject.getJSONObject("data");
                    // getString never returns null; it throws when the key is missing. initstate
                    // depends on this because it calls equals on both values.
                    isReal = dataobject.getString("is_real");
                    isDeposit = dataobject.getString("is_deposit");
                    initstate(isReal, isDeposit);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), e + "", Toast.LENGTH_SHORT).show();
                    }
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The toast shows the exception's own string, while this view is still on screen.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), ex + "", Toast.LENGTH_SHORT).show();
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
     * This maps the status to the id passed to toChange. Real "1" with deposit "1" gives "3", real
     * "1" with any other deposit gives "2", and every other real value, null included, gives "4".
     */
    public void initData(String isReal, String isDeposit) {

        if ("1".equals(isReal)) {
            if ("1".equals(isDeposit)) {
                statusImage.setImageResource(R.mipmap.img_ver5);
                changeListener.toChange("3");
                submitButton.setText("立即用车");
            } else {

                changeListener.toChange("2");
            }
        } else if ("0".equals(isReal)) {
            changeListener.toChange("4");
        } else if ("3".equals(isReal)) {
            changeListener.toChange("4");
        } else {
            changeListener.toChange("4");
        }

    }

    /**
     * Applies a freshly fetched status. Real "1" with deposit "1" shows img_ver5, sets the button
     * text, switches to "3" and toasts; real "1" with any other deposit switches to "2". Real "0"
     * switches to "1", where initData would give "4". Real "3" with deposit "1" stays here with
     * img_ver4 and a waiting message; without it, it switches to "2". Any other real value, such
     * as "2", stays with red failure text. Both arguments must be non-null.
     */
    public void initstate(String isReal, String isDeposit) {

        if (isReal.equals("1")) {
            if (isDeposit.equals("1")) {
                statusImage.setImageResource(R.mipmap.img_ver5);
                submitButton.setText("立即用车");
                changeListener.toChange("3");
                Toast.makeText(getActivity(), "您已经可以用车啦", Toast.LENGTH_SHORT).show();
            } else {

                changeListener.toChange("2");
            }
        } else if (isReal.equals("0")) {
            changeListener.toChange("1");
            Toast.makeText(getActivity(), "验证信息未提交成功，请重新提交", Toast.LENGTH_SHORT).show();

        } else if (isReal.equals("3")) {
            if (isDeposit.equals("1")) {
                statusImage.setImageResource(R.mipmap.img_ver4);
                statusText.setText("押金已缴纳，请等待信息审核");
                submitButton.setText("重新提交");
            } else {
                changeListener.toChange("2");
            }
        } else {
            // This branch changes only views here and never calls toChange, so the user stays on
            // this step until the submit button sends them to "4".
            statusText.setText("认证失败，请重新提交");
            statusText.setTextColor(Color.RED);
            submitButton.setText("重新提交");
        }

    }


}
