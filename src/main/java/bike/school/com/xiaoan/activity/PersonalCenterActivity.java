/*
 * Shows the signed-in user's profile and routes taps to trips, purse, coupons, sharing, web help
 * pages, identity verification or logout. The profile covers the name, an avatar chosen by
 * identity type and gender, the verification status and the balance. onCreate starts two
 * independent posts: getshareInfo fills the four share fields used by the con_4 share sheet, and
 * getuserinfor fills the profile fields, stores money under "depositmoney" and calls intview to
 * paint the views. onViewClicked sends every annotated view id through one switch. The
 * verification and share branches read fields that stay null until the matching answer arrives.
 */
package bike.school.com.xiaoan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.entity.NiceImageView;
import bike.school.com.xiaoan.utils.DataUtils;
import bike.school.com.xiaoan.utils.DialogCallback;
import bike.school.com.xiaoan.utils.HttpUitls;
import bike.school.com.xiaoan.utils.PostUtils;
import bike.school.com.xiaoan.utils.Untilslist;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_personal_center)
public class PersonalCenterActivity extends AppCompatActivity {

    @ViewInject(R.id.im_headpic)
    NiceImageView headPic;

    @ViewInject(R.id.con_1)
    ConstraintLayout tripLayout;

    @ViewInject(R.id.tv_pcmnm)
    TextView moneyText;

    @ViewInject(R.id.con_2)
    ConstraintLayout purseLayout;

    @ViewInject(R.id.con_3)
    ConstraintLayout couponLayout;

    @ViewInject(R.id.con_4)
    ConstraintLayout shareLayout;

    @ViewInject(R.id.con_5)
    ConstraintLayout helpLayout;

    /**
     * gender, phone, identityType, depositStatus and realStatus are set only by a successful
     * getuserinfor answer and are null before that.
     */
    String gender;
    String phone;
    private String isdis;
    String extraInfo;
    String identityType;
    String depositStatus;


    @ViewInject(R.id.textView10)
    TextView nameText;
    /**
     * The verification-status click branch reads this field and checks it for null, so taps made
     * before the profile loads do nothing.
     */
    String realStatus;
    @ViewInject(R.id.im_state)
    ImageView stateIcon;
    @ViewInject(R.id.tv_state)
    TextView stateText;
    @ViewInject(R.id.btn_tcdl)
    Button logoutButton;

    /**
     * These four fields are filled by getshareInfo and read only by the con_4 share branch. A
     * share started before that answer arrives builds its card from null values.
     */
    String shareImageUrl;
    String shareTitle;
    String shareDescription;
    String shareUrl;

    /**
     * Starts at "0" and is replaced by the server's money field, which is also written to local
     * storage under "depositmoney".
     */
    String money = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The two requests do not depend on each other, and their answers may arrive in either
        // order.
        getshareInfo();
        getuserinfor();
    }

    /**
     * xUtils routes clicks on every listed id to this one private method. The switch below needs a
     * case for any id added here.
     */
    @Event({R.id.btn_tcdl, R.id.im_back, R.id.tv_state, R.id.im_state, R.id.im_headpic, R.id.con_1, R.id.con_2, R.id.con_3, R.id.con_4, R.id.con_5, R.id.con_6})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_tcdl:
                // Only onSure acts. Cancelling closes the dialog and keeps the user signed in.
                Untilslist.showCommonDialog(PersonalCenterActivity.this, "提示", "退出程序，您将无法使用app", new DialogCallback() {
                    @Override
                    public void onSure() {
                        // The stored user is cleared before LoginActivity starts, so the login
                        // screen opens with no saved session.
                        Untilslist.clearuser(getApplicationContext());
                        Intent intent = new Intent(PersonalCenterActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        // The plain string "finish" goes to the default EventBus, so any
                        // subscriber that receives String events elsewhere will get it after this
                        // screen finishes.
                        EventBus.getDefault().post("finish");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.im_back:
                finish();
                break;
            case R.id.tv_state:
            case R.id.im_state:
                // Status "0" and status "2" both open VerificationActivity with is_real and
                // is_deposit set to "0". Status "1", any other value, or a profile that has not
                // loaded yet does nothing.
                if (realStatus != null && realStatus.equals("0")) {
                    Intent intent = new Intent(PersonalCenterActivity.this, VerificationActivity.class);
                    intent.putExtra("is_real", "0");
                    intent.putExtra("is_deposit", "0");
                    startActivity(intent);
                }
                if (realStatus != null && realStatus.equals("2")) {
                    Intent intent = new Intent(PersonalCenterActivity.this, VerificationActivity.class);
                    intent.putExtra("is_real", "0");
                    intent.putExtra("is_deposit", "0");
                    startActivity(intent);
                }
                break;
            // The head picture is bound to this handler but has no action.
            case R.id.im_headpic:
                break;
            case R.id.con_1:
                startActivity(new Intent(PersonalCenterActivity.this, MytripActivity.class));
                break;
            case R.id.con_2:
                startActivity(new Intent(PersonalCenterActivity.this, PersonalPurseActivity.class));
                break;
            case R.id.con_3:
                startActivity(new Intent(PersonalCenterActivity.this, ConponsActivity.class));
                break;
            case R.id.con_4:
                // The share card takes its link, title, thumbnail image and description from the
                // values getshareInfo stored.
                UMWeb web = new UMWeb(shareUrl);
                web.setTitle(shareTitle);
                web.setThumb(new UMImage(PersonalCenterActivity.this, shareImageUrl));
                //缩略图
                web.setDescription(shareDescription);
                //描述


                new ShareAction(this).withMedia(web)
                        .withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onResult(SHARE_MEDIA platform) {
                            }

                            @Override
                            public void onError(SHARE_MEDIA platform, Throwable t) {
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA platform) {
                            }
                        }).open();
                break;
            case R.id.con_5:
                // WebActivity receives a code under the "urls" key: con_5 sends "1004" and con_6
                // sends "1005".
                startActivity(new Intent(PersonalCenterActivity.this, WebActivity.class).putExtra("urls", "1004"));
                break;
            case R.id.con_6:
                startActivity(new Intent(PersonalCenterActivity.this, WebActivity.class).putExtra("urls", "1005"));
                break;
            default:
                break;
        }
    }

    /**
     * Reads data from the response without checking error_code. If data or any key is missing, the
     * remaining assignments, the save and intview are all skipped, and an error toast is shown.
     */
    public void getuserinfor() {

        Map<String, String> map = new HashMap<>();

        PostUtils.post(this, HttpUitls.myInfo, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonobject = new JSONObject(result);
                    JSONObject jo = jsonobject.getJSONObject("data");

                    phone = jo.getString("phone");

                    String name = jo.getString("name");
                    money = jo.getString("money");

                    depositStatus = jo.getString("is_deposit");

                    gender = jo.getString("gender");
                    identityType = jo.getString("identity_type");
                    realStatus = jo.getString("is_real");
                    // The balance is saved and shown before intview runs, so a failure inside
                    // intview still leaves the balance updated.
                    DataUtils.saveString(getApplicationContext(), "depositmoney", money);
                    moneyText.setText(money + "元");

                    intview(name, realStatus, money, gender, identityType);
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
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Paints the name, avatar and verification status from the values passed in. Every argument
     * except name must be non-null, because equals is called on each without a check.
     */
    public void intview(String name, String realStatus, String money, String gender, String identityType) {

        // fall back to the phone number when no name is set
        if (name == null || name.equals("") || name.equals("null")) {
            nameText.setText(phone);
        } else {
            nameText.setText(name);
        }

        // identityType "1" and "2" each choose between two images, the first when gender is "1"
        // and the second otherwise. Any other identity type gets img_nanstudent.
        if (identityType.equals("1")) {
            if (gender.equals("1")) {//  女
                headPic.setImageResource(R.mipmap.img_nvstudent);
            } else {
                headPic.setImageResource(R.mipmap.img_nanstudent);
            }
        } else if (identityType.equals("2")) {
            if (gender.equals("1")) {//  女
                headPic.setImageResource(R.mipmap.img_nv2bb);
            } else {
                headPic.setImageResource(R.mipmap.img_nan2b);
            }
        } else {
            headPic.setImageResource(R.mipmap.img_nanstudent);
        }

        // Status "1", "2" and "0" each get their own icon and label. Any other value, for example
        // "3", shows the under-review label.
        if (realStatus.equals("1")) {
            stateIcon.setImageResource(R.mipmap.img_yrzh);
            stateText.setText("已认证");
        } else if (realStatus.equals("2")) {
            stateIcon.setImageResource(R.mipmap.img_unyz);
            stateText.setText("认证失败");
        } else if (realStatus.equals("0")) {
            stateIcon.setImageResource(R.mipmap.img_unyz);
            stateText.setText("未认证");
        } else {
            stateIcon.setImageResource(R.mipmap.img_unyz);
            stateText.setText("认证审核中");
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    /**
     * Reads data from the response without checking error_code. If it fails to parse, the same
     * profile-error toast is shown and the share fields keep their previous values.
     */
    public void getshareInfo() {

        Map<String, String> map = new HashMap<>();

        PostUtils.post(this, HttpUitls.shareurl, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonobject = new JSONObject(result);
                    JSONObject jo = jsonobject.getJSONObject("data");

                    shareImageUrl = jo.getString("img_url");
                    shareTitle = jo.getString("name");
                    shareDescription = jo.getString("describe");
                    shareUrl = jo.getString("share_url");

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "获取个人信息错误", Toast.LENGTH_SHORT).show();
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
