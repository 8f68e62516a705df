/*
 * Runs a bike fault-report screen: the user taps a fault category icon, types a bike number and an
 * optional description, and may attach a camera photo. onCreate starts getdate, which fetches the
 * storage credentials and upload path into static fields that beginupload reads later. Submitting
 * without a photo posts the report at once through updatefaut. With a photo, beginupload first
 * sends the captured file to object storage under the key path + imageName, and its success
 * callback then posts the report with that key as img_url. The submit button is disabled while an
 * upload runs and is enabled again on the failure and completion paths.
 */
package bike.school.com.xiaoan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.utils.DialogCallback;
import bike.school.com.xiaoan.utils.HttpUitls;
import bike.school.com.xiaoan.utils.PostUtils;
import bike.school.com.xiaoan.utils.Untilslist;
import bike.school.com.xiaoan.utils.VersionBugUtil;
import bike.school.com.xiaoan.utils.WeiboDialogUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is set by x.view().inject in onCreate, not by setContentView. That same call fills
 * every ViewInject field, so those views are null until it has run.
 */
@ContentView(R.layout.activity_reportfault)
public class ReportfaultActivity extends AppCompatActivity {

    static Bitmap bitmap;
    private Dialog mWeiboDialog;
    /**
     * Set once in onCreate. Both the submit handler and the upload success callback append it to
     * path, so the key that is uploaded and the img_url that is reported are the same string.
     */
    static String imageName = "";
    @ViewInject(R.id.btn_ss)
    ImageView btnSs;

    @ViewInject(R.id.btn_dc)
    ImageView btnDc;

    @ViewInject(R.id.btn_sc)
    ImageView btnSc;

    @ViewInject(R.id.btn_ewm)
    ImageView btnZx;
    @ViewInject(R.id.btn_cb)
    ImageView btnCb;
    @ViewInject(R.id.btn_qt)
    ImageView btnQt;
    @ViewInject(R.id.edt_bz)
    EditText edtBz;
    @ViewInject(R.id.btn_cl)
    ImageView btnCl;
    @ViewInject(R.id.edt_qcbh)
    EditText edtQcbh;
    static String imageDir;
    /**
     * Holds the numeric code sent as "type". It stays empty until a category icon is tapped, and
     * each icon writes its own fixed code, such as lock "1", brake "2" and battery "3".
     */
    String faultType = "";
    @ViewInject(R.id.btn_rptj)
    Button btnRptj;

    public static Boolean enabled = false;
    /**
     * path, bucket, endpoint and the keys below are filled only by getdate's success handler. They
     * are static, so they keep the last fetched values across instances. If the fetch has not
     * finished or has failed, they are empty or stale when the user submits.
     */
    public static String path = "";
    public static String bucket = "";
    public static String accessKeyId = "";
    public static String accessKeySecret = "";
    public static String endpoint = "";
    /**
     * Set by openCamera to the file the camera writes into. The submit handler uploads this file.
     */
    public static File tempFile;
    /**
     * Starts as the directory path parsed in onCreate. openCamera replaces it with a file Uri
     * below API N, or a MediaStore content Uri from N on. The capture result loads whichever Uri
     * it holds into the preview.
     */
    private static Uri imageUri;
    @ViewInject(R.id.rev_camera)
    RelativeLayout revCamera;
    @ViewInject(R.id.btn_jss)
    ImageView btnJss;
    ImageView preview;
    @ViewInject(R.id.im_picvb)
    ImageView imPicvb;
    @ViewInject(R.id.im_center)
    ImageView imCenter;
    String defaultSizeText = "36";
    String limitText = "120";
    /**
     * The third part of the temporary STS credentials, passed with the key id and secret to
     * OSSStsTokenCredentialProvider.
     */
    static String securityToken = "";
    static String ossBaseUrl = " http://bucket.example/";
    /**
     * Set only by a successful capture result (request 1011). It decides whether submitting
     * uploads a file first. A cancelled later capture leaves it as it was.
     */
    boolean hasPhoto = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after super.onCreate and before any injected view is touched, because it sets
        // the layout and binds the fields.
        x.view().inject(this);
        imageDir = Environment.getExternalStorageDirectory() + "/CoolImage/";//设置图片保存目录名
        File file = new File(imageDir);
        if (!file.exists()){
            file.mkdirs();//创建目录
            imageUri = Uri.parse(imageDir);//创建Uri
        }
        // Assigned whether or not the directory already existed, so the assignment inside the if
        // has no lasting effect.
        imageUri = Uri.parse(imageDir);
        // Starts the credential request right away so the values are usually ready by the time the
        // user submits. Nothing waits for it.
        getdate();
        // The name is the millisecond count followed by a four-digit number from 1000 to 9999. For
        // example, Math.random() returning 0.5 gives (0.5*9+1)*1000 = 5500, which is cast to int
        // and appended.
        imageName = "" + System.currentTimeMillis() + (int) ((Math.random() * 9 + 1) * 1000) + ".jpg";//生成随机的图片文件名
    }

    /**
     * xUtils routes clicks on every listed id to this one method, which then branches on the view
     * id.
     */
    @Event({R.id.btn_ss, R.id.btn_dc, R.id.btn_sc, R.id.btn_ewm,
            R.id.btn_cb, R.id.btn_qt, R.id.btn_rptj, R.id.btn_cl, R.id.contentWaite,R.id.btn_jss,R.id.rev_camera})
    private void onViewClicked(View view) {

        switch (view.getId()) {


            case R.id.contentWaite:
                // Shows a dialog with the support contact number and copies it to the clipboard
                // only when the user confirms. Cancelling does nothing.
                final ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                final String qq = "123456789";
                Untilslist.showCommonDialog(ReportfaultActivity.this, "联系客服", "请您添加我们的QQ客服:" + qq + "," +
                        "点击确定即可复制到粘贴板", new DialogCallback() {
                    @Override
                    public void onSure() {

                        cmb.setPrimaryClip(ClipData.newPlainText(null, qq));
                        Toast.makeText(ReportfaultActivity.this, "已复制客服QQ到粘贴板", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onCancel() {

                    }
                });

                break;
            case R.id.rev_camera:
                // RxPermissions emits a single true only when all three permissions are granted.
                // Even then, checkPermission probes whether the camera can really be used. Any
                // exception from openCamera, such as no app handling the capture intent, becomes a
                // toast.
                RxPermissions rxPermissions = new RxPermissions(ReportfaultActivity.this);
                rxPermissions
                        .request(Manifest.permission.CAMERA,
                                //相机
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    if (!checkPermission()) {
                                        return;
                                    }
                                    try {
                                        openCamera(ReportfaultActivity.this);
                                    }catch (Exception er){
                                        Toast.makeText(ReportfaultActivity.this,"请在权限管理中设置摄像头权限",Toast.LENGTH_LONG).show();
                                        er.printStackTrace();
                                    }
                                } else {
                                    // Oups permission denied
                                    Toast.makeText(ReportfaultActivity.this,"请在权限管理中设置摄像头权限",Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                break;
            case R.id.btn_ss:
                // Each category case follows the same order: set the code, reset all icons, then
                // highlight this one. Reversing the last two steps would let clearlist overwrite
                // the highlight.
                faultType = "1";
                clearlist();
                btnSs.setImageResource(R.mipmap.bg_report_lock_1);
                break;
            case R.id.btn_dc:
                faultType = "3";
                clearlist();
                btnDc.setImageResource(R.mipmap.bg_report_battery_3);
                break;
            case R.id.btn_sc:
                faultType = "2";
                clearlist();
                btnSc.setImageResource(R.mipmap.bg_report_brake_2);
                break;
            case R.id.btn_ewm:
                faultType = "4";
                clearlist();
                btnZx.setImageResource(R.mipmap.bg_report_battery_4);
                break;
            case R.id.btn_cb:
                faultType = "5";
                clearlist();
                btnCb.setImageResource(R.mipmap.bg_report_handlebar_5);
                break;
            case R.id.btn_qt:
                faultType = "7";
                clearlist();
                btnQt.setImageResource(R.mipmap.bg_report_other_7);
                break;
            case R.id.btn_cl:
                faultType = "6";
                clearlist();
                btnCl.setImageResource(R.mipmap.bg_report_wheel_6);
                break;

            case R.id.btn_rptj:
                String describe = "" + edtBz.getText().toString().trim();
                String bicycle_number = "" + edtQcbh.getText().toString().trim();


                String url = path + imageName;
                // The bike number must have at least six characters after trimming, so "12345" is
                // rejected before anything is sent.
                if (bicycle_number.length() < 6) {
                    Toast.makeText(ReportfaultActivity.this,"输入正确的车辆编号",Toast.LENGTH_SHORT).show();
                    return;
                }
                // A report needs a category or a description. Either one alone passes, and only
                // both empty is rejected.
                if(faultType.length()<1&&describe.length()<1){
                    Toast.makeText(ReportfaultActivity.this,"请描述故障类型",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Without a photo, the report is posted directly with an empty img_url and no
                // storage upload.
                if (!hasPhoto){
                    if (mWeiboDialog == null){
                        mWeiboDialog= WeiboDialogUtils.createLoadingDialog(ReportfaultActivity.this, "加载中...");
                    }
                updatefaut(faultType, bicycle_number, "", describe);
                    return;
                }

                // The loading dialog is created once and kept in the field, so later submits reuse
                // it.
                if (mWeiboDialog == null){
                    mWeiboDialog= WeiboDialogUtils.createLoadingDialog(ReportfaultActivity.this, "加载中...");
                }

                // tempFile is assigned in openCamera, which runs before the capture result that
                // sets hasPhoto. So on this path it points at the file the camera wrote into.
                // The button is disabled before the upload starts. It is enabled again by the
                // upload failure handler, beginupload's early returns, the empty-path branch, or
                // any updatefaut callback.
                btnRptj.setClickable(false);
                beginupload(url, tempFile.getAbsolutePath(), ReportfaultActivity.this);

                break;


            case R.id.btn_jss:
                faultType = "8";
                clearlist();
                btnJss.setImageResource(R.mipmap.bg_report_jjs_7);
                break;
        }
    }

    /**
     * Sets all eight category icons back to their unselected images. Callers then highlight the
     * chosen icon.
     */
    public void clearlist() {


        btnSs.setImageResource(R.mipmap.bg_report_un_lock_1);
        btnSc.setImageResource(R.mipmap.bg_report_un_brake_2);
        btnDc.setImageResource(R.mipmap.bg_report_un_battery_3);
        btnZx.setImageResource(R.mipmap.bg_report_un_zx_4);
        btnCb.setImageResource(R.mipmap.bg_report_un_handlebar_5);
        btnCl.setImageResource(R.mipmap.bg_report_un_wheel_6);
        btnJss.setImageResource(R.mipmap.bg_report_un_jjs_7);
        btnQt.setImageResource(R.mipmap.bg_report_un_other_7);
    }

    /**
     * Sends the four report fields through PostUtils.post_nodialog to HttpUitls.msg_add. Every
     * callback enables the submit button again. On success, error_code "0" shows thanks and
     * finishes the activity; any other code shows the server's msg. Both outcomes close the
     * loading dialog.
     */
    public void updatefaut(String faultType, final String bicycle_number, String url, String describe) {

        Map<String, String> param = new HashMap<>();

        param.put("type", faultType);
        param.put("number", bicycle_number);
        param.put("img_url", url);
        param.put("remarks", describe);

        PostUtils.post_nodialog(ReportfaultActivity.this, HttpUitls.msg_add, param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                btnRptj.setClickable(true);
                try {
                    JSONObject jsonObject = new JSONObject(result);


                    // getString throws JSONException when the key is missing, and that goes to the
                    // catch below. The catch closes the dialog and shows an error toast.
                    if (jsonObject.getString("error_code").equals("0")) {

                        Toast.makeText(getApplicationContext(), "感谢您的反馈，我们会尽快落实", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {

                        Toast.makeText(getApplicationContext(), "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                    }
                } catch (JSONException e) {
                    if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                    }
                    Toast.makeText(getApplicationContext(), "上传出错", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                btnRptj.setClickable(true);
                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                }

            }

            @Override
            public void onCancelled(CancelledException cex) {
                btnRptj.setClickable(true);
            }

            @Override
            public void onFinished() {

                btnRptj.setClickable(true);

            }
        });
    }

    /**
     * Expects a response with top-level path, bucket and ossCallbackHost, and an "sts" object
     * holding AccessKeyId, AccessKeySecret and SecurityToken. ossCallbackHost becomes the storage
     * endpoint. A missing key throws part-way through, so fields assigned before it keep their new
     * values and the rest keep their old ones. Errors are only printed.
     */
    public void getdate() {
        Map<String, String> param = new HashMap<>();

        PostUtils.post(ReportfaultActivity.this, HttpUitls.msg_auth, param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.getJSONObject("sts");
                    path = (String) json.get("path");
                    bucket = (String) json.get("bucket");
                    endpoint = (String) json.get("ossCallbackHost");
                    accessKeyId = (String) data.get("AccessKeyId");
                    accessKeySecret = (String) data.get("AccessKeySecret");
                    securityToken = (String) data.get("SecurityToken");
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
     * True only in the MEDIA_MOUNTED state, meaning external storage is present with read and
     * write access. A read-only mount counts as absent.
     */
    public static boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    try {
                        // Hides the center placeholder so the loaded image shows in imPicvb.
                        imCenter.setVisibility(View.INVISIBLE);
                        Toast.makeText(this,"请开启存储权限",Toast.LENGTH_SHORT).show();
                        Glide.with(ReportfaultActivity.this).load(imageUri).into(imPicvb);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case 1011://拍照返回，显示照片
                if(resultCode == RESULT_OK){
                    hasPhoto = true;

                    try {
                        imCenter.setVisibility(View.INVISIBLE);
                        Glide.with(ReportfaultActivity.this).load(imageUri).into(imPicvb);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Checks the key and the local file first, and each failed check enables the button, closes
     * the dialog and shows a toast. It then builds a client from the STS credentials and endpoint
     * and sends the file asynchronously to bucket under key url.
     */
    public void beginupload(String url, String file, final Activity activity) {
        if (url.equals("")) {
            btnRptj.setClickable(true);
            if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
            }
            Toast.makeText(activity, "上传路径为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // This guards against a capture that never wrote its output, such as when the camera was
        // launched without EXTRA_OUTPUT.
        if(!new File(file).exists()){
            btnRptj.setClickable(true);
            if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
            }
            Toast.makeText(activity, "文件路径为空", Toast.LENGTH_SHORT).show();
            return;
        }
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        final OSS oss = new OSSClient(activity, endpoint, credentialProvider);
        final PutObjectRequest put = new PutObjectRequest(bucket, url, file);
        // An empty path means getdate has not supplied the upload settings, so nothing is sent.
        if (path != null && !path.equals("")) {
            // The storage SDK calls back off the main thread, so both callbacks switch to the UI
            // thread before touching views.
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The fields are read again after the upload instead of being passed
                            // in, so edits made while the upload ran are included in the report.
                            String describe = "" + edtBz.getText().toString().trim();
                            String bicycle_number = "" + edtQcbh.getText().toString().trim();
                            String url = path + imageName;
                            updatefaut(faultType, bicycle_number, url, describe);



                        }
                    });

                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // 回调不在主线程，切回主线程提示
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ReportfaultActivity.this, "上传失败，请重试", Toast.LENGTH_SHORT).show();
                            btnRptj.setClickable(true);
                            if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                                WeiboDialogUtils.closeDialog(mWeiboDialog);
                            }
                        }
                    });

                }
            });

        } else {
            btnRptj.setClickable(true);
            Toast.makeText(activity, "文件名为空", Toast.LENGTH_SHORT).show();
            if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
            }
        }
    }

    /**
     * Launches the system camera with request code 1011. An output file is attached only when
     * external storage is mounted; otherwise the intent has no EXTRA_OUTPUT, and tempFile and
     * imageUri keep their earlier values.
     */
    public void openCamera(Activity activity) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (hasSdcard()) {
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String filename = timeStampFormat.format(new Date());
            // The name has one-second resolution, so two captures within the same second reuse one
            // file. The file goes into the directory onCreate creates, made here again in case
            // storage permission came only after onCreate.
            tempFile = new File(Environment.getExternalStorageDirectory() + "/CoolImage",filename + ".jpg");
            tempFile.getParentFile().mkdirs();
            if (currentapiVersion < Build.VERSION_CODES.N) {
                imageUri = Uri.fromFile(tempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
                // From API N on, the MediaStore insert needs write permission. Without it the
                // method returns before launching the camera.
                if (ContextCompat.checkSelfPermission(ReportfaultActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,"请开启存储权限",Toast.LENGTH_SHORT).show();
                    return;
                }
                imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
        }

        // Request code 1011 must match the case in onActivityResult, or the photo would never set
        // hasPhoto.
        activity.startActivityForResult(intent, 1011);
    }

    /**
     * Takes a View parameter so it can be wired as a click handler that closes the screen.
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

    /**
     * The result of the PermissionChecker call is discarded. The return value depends only on
     * VersionBugUtil.isCameraCanUse, and false shows a toast asking for manual authorisation.
     */
    private boolean checkPermission() {
        // 检查相机权限
        PermissionChecker.checkPermission(this,
                Manifest.permission.CAMERA,
                Process.myPid(),
                Process.myUid(),
                getPackageName());
        // 验证是否许可权限
        if (!VersionBugUtil.isCameraCanUse()) {
            Toast.makeText(this, "此功能需要相机权限，请手动授权", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }

    }

}
