/*
 * Takes the user's photo with the system camera, uploads it to Alibaba Cloud OSS with temporary
 * STS credentials, then submits the saved identity details and the image path to the server.
 * onCreateView prepares the image folder, starts getdatea to fetch the OSS path, bucket, endpoint
 * and credentials, builds a file name and reads the previous step's values with getwebkey. The
 * camera button requests permissions and runs openCamera; onActivityResult shows the photo and
 * sets photoTaken. The submit button then runs beginupload, and only a successful upload leads to
 * getdate. path and fileName are static, and getdate sends path plus fileName, the same key the
 * upload used.
 */
package bike.school.com.xiaoan.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.utils.DataUtils;
import bike.school.com.xiaoan.utils.DialogCallback;
import bike.school.com.xiaoan.utils.HttpUitls;
import bike.school.com.xiaoan.utils.Myutils;
import bike.school.com.xiaoan.utils.PostUtils;
import bike.school.com.xiaoan.utils.Untilslist;
import bike.school.com.xiaoan.utils.VersionBugUtil;
import bike.school.com.xiaoan.utils.WeiboDialogUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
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

/**
 * 用户自拍
 */

public class Fragperpicture extends Fragment {
    /**
     * Taken from the host activity. getdate calls toChange("2") when the server returns error_code
     * "0" and toChange("4") for any other code.
     */
    private fragmentChangeListener changeListener;//fragment的跳转监听
    private ImageView picture;//头像显示的地方
    private Dialog mWeiboDialog;
    /**
     * 定义OSS键Id、密钥
     */
    public String accessKeyId, accessKeySecret, bucket, endpoint;
    /**
     * Filled by getdatea from the "sts" object; beginupload passes it with the key id and secret
     * to OSSStsTokenCredentialProvider.
     */
    String securityToken;
    /**
     * identityType, realName and idNumber are filled by getwebkey and sent by getdate.
     */
    String identityType,realName, idNumber, spareNote, spareText;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_ver_identity, container, false);
        changeListener = (fragmentChangeListener) getActivity();
        picture = inflate.findViewById(R.id.img_person);//拿到头像显示的控件
        // This is the same folder openCamera writes tempFile into, so it is created here before
        // the camera can run.
        imageDir = Environment.getExternalStorageDirectory() + "/CoolImage/";
        File file = new File(imageDir);
        if (!file.exists()) {
            file.mkdirs();// 文件夹的创建
            imageUri = Uri.parse(imageDir);
        }
        // This first points at the folder. openCamera replaces it with the photo's Uri, which
        // onActivityResult loads into picture.
        imageUri = Uri.parse(imageDir);
        // The request is asynchronous. Until it succeeds, the credentials are unset and path keeps
        // its earlier value, and beginupload stops with a toast when path is null or empty.
        getdatea();//获取token等参数
        // 用当前时间加随机数生成图片文件名
        fileName = "" + System.currentTimeMillis() + (int) ((Math.random() * 9 + 1) * 1000) + ".jpg";//图片名称的标识 用于oss标识图片
        // Reads the name, ID number and role that Fragnamenum saved before switching to this step.
        getwebkey();//获取上一步提交的数据 用于提交给服务器
        inflate.findViewById(R.id.btn_tjtp).setOnClickListener(new View.OnClickListener() {
            /**
             * 点击提交照片 用于拿到token上传数据
             * @param view
             */
            @Override
            public void onClick(View view) {
                // photoTaken becomes true only after the camera returns RESULT_OK, which means
                // openCamera has already set tempFile.
                if (photoTaken) {
                    // The OSS object key is path + fileName. fileName is the current millisecond
                    // time followed by (int)((random*9+1)*1000), a number from 1000 to 9999; for
                    // example, random 0.5 gives 5500. The local file is the one the camera wrote.
                    beginupload(path + fileName, tempFile.getAbsolutePath(), getActivity());

                } else {
                    Toast.makeText(getActivity(), "请先拍照", Toast.LENGTH_LONG).show();
                }
            }
        });
        //拍照上传
        inflate.findViewById(R.id.ll_pic_upload).setOnClickListener(new View.OnClickListener() {
            /**
             * 点击拿到相机权限   获取相机的权限
             * @param v
             */
            @Override
            public void onClick(View v) {
                // All three permissions are requested together, and RxPermissions emits a single
                // true only when every one is granted.
                new RxPermissions(getActivity())

                        .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    // Even after the grant, checkPermission must pass, which
                                    // depends on VersionBugUtil.isCameraCanUse; otherwise it shows
                                    // a toast and the camera stays closed.
                                    if (!checkPermission()) {
                                        return;
                                    }

                                    try {
                                        // Any failure while starting the camera is only printed,
                                        // so the user sees nothing.
                                        openCamera(getActivity());//打开相机
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // On denial, the dialog's confirm button opens this app's
                                    // system settings page through Myutils.toSelfSetting; cancel
                                    // does nothing.
                                    Untilslist.showCommonDialog(getActivity(), "提示", "摄像头权限关闭，应用将无法使用，建议您在设置中开启摄像头相关功能", new DialogCallback() {
                                        @Override
                                        public void onSure() {
                                            // 跳系统 设置界面
                                            Myutils. toSelfSetting(getActivity());
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                }
                            }
                        });
            }
        });
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    static String ossBaseUrl=" http://oss-bucket.example/";//OSS根目录
    /**
     * 提交认证信息
     */
   public void  getdate(){
       // This matches the objectPath beginupload uploaded to, so the server receives the OSS key
       // of the stored photo.
       String imgUrl=path+fileName;
       Map<String, String> params = new HashMap<String, String>();
       // The school code was saved by Fragnamenum when the user tapped a school in its picker.
       params.put("school_code",DataUtils.getString(getActivity(),"schoolcode"));
       params.put("identity_type",identityType);
       params.put("name",realName);
       params.put("number",idNumber);
       params.put("img_url",imgUrl);
       PostUtils. post(getActivity(), HttpUitls.setMessage, params, new Callback.CommonCallback<String>() {
           @Override
           public void onSuccess(String data) {
               // The loading dialog from beginupload is closed before the response is examined,
               // whatever its content.
               if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                   WeiboDialogUtils.closeDialog(mWeiboDialog);
               }
               JSONObject jsonObject = null;
               try {
                   jsonObject = new JSONObject(data);
                   String erorcode=jsonObject.getString("error_code");
                   String msg=jsonObject.getString("msg");
                   // "0" advances to step "2". Any other code goes to step "4" and shows the
                   // server's msg. A missing key throws JSONException, which is only printed, so
                   // no step change happens.
                   if (erorcode.equals("0")){
                       changeListener.toChange("2");
                   }else{
                       changeListener.toChange("4");
                       Toast.makeText(getActivity(), "msg"+msg, Toast.LENGTH_SHORT).show();
                   }
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }
           @Override
           public void onError(Throwable ex, boolean isOnCallback) {
               if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                   WeiboDialogUtils.closeDialog(mWeiboDialog);
               }
               // getActivity() is null once the fragment is detached, so the toast is skipped
               // then.
               if (getActivity() != null) {
                   Toast.makeText(getActivity(), ""+ex, Toast.LENGTH_LONG).show();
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
     *   获取提交的参数
     */
    public void getwebkey() {
        try {
             // These keys were written by Fragnamenum's confirm button. If reading throws, a toast
             // is shown and the fields keep their earlier values.
             realName = DataUtils.getString(getActivity(), "nameq");
             idNumber=DataUtils.getString(getActivity(), "pernumberq");
             identityType=DataUtils.getString(getActivity(), "inden_typeq");
        } catch (Exception e) {

            Toast.makeText(getActivity(), "获取值错误", Toast.LENGTH_LONG).show();
            e.printStackTrace();

        }

    }
    /*-------------------------------------------------照片的处理-------------------------------------------------*/
    //上传oss的路径
    public static String path = "";
    //请求码常量
    public static final int PHOTO_REQUEST_CAREMA = 1011;

    public static final int CROP_PHOTO = 2;

    //拍照得到的文件
    public static File tempFile;
    //转换后的图片Uri
    private static Uri imageUri;

    /**
     * Static, and regenerated in each onCreateView, so it names the object for the current screen.
     */
    static String fileName = "";
    static String imageDir;
    private Button takePhoto;
    /**
     * Set only in onActivityResult after the camera returns RESULT_OK; the submit button refuses
     * to upload while it is false.
     */
    private boolean photoTaken = false;
    Boolean spareFlag = false;

    /**
     * @Description : 判断拍照权限
     */
    private boolean checkPermission() {
        int i = PermissionChecker.checkPermission(getActivity(), Manifest.permission.CAMERA,
                android.os.Process.myPid(), android.os.Process.myUid(),
                getActivity().getPackageName());

        // Only VersionBugUtil.isCameraCanUse decides the result here: false shows a toast and
        // blocks the camera.
        if (!VersionBugUtil.isCameraCanUse()) {
            Toast.makeText(getActivity(), "此功能需要相机权限，请手动授权", Toast.LENGTH_SHORT).show();

            return false;
        }

        return true;
    }
    /**
     * 打开相机拍照，按系统版本设置照片的输出Uri
     */
    public void openCamera(Activity activity) {
        //获取系统版本
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;

        // 激活相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {
            // The name has one-second resolution, so two shots in the same second reuse the same
            // file.
            SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                    "yyyy_MM_dd_HH_mm_ss");
            String filename = timeStampFormat.format(new Date());
            tempFile = new File(Environment.getExternalStorageDirectory() + "/CoolImage",
                    filename + ".jpg");
            // Below Android 7.0 a file Uri is passed. From 7.0 on, handing a file Uri to another
            // app throws FileUriExposedException, so a MediaStore entry whose DATA column points
            // at tempFile is inserted, and its content Uri is used instead.
            if (currentApiVersion < Build.VERSION_CODES.N) {
                imageUri = Uri.fromFile(tempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else {

                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
                int write = PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Without write permission the method returns before starting the camera, so
                // tempFile is set but no photo is taken.
                if (write != PermissionChecker.PERMISSION_GRANTED) {
                    Toast.makeText(activity, "请开启存储权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            }
        }
        // When no storage is mounted, the intent carries no output Uri and tempFile is left as it
        // was.
        startActivityForResult(intent, PHOTO_REQUEST_CAREMA);

    }
    /**
     * 上传图片到oss，成功后提交认证信息
     */
    public void beginupload(String objectPath, String uploadFilePath, final Activity activity) {
        //创建加载提示框
        if (mWeiboDialog == null) {
            // The dialog is created once and reused on later submits; each callback closes it only
            // if it is showing.
            mWeiboDialog = WeiboDialogUtils.createLoadingDialog(getActivity(), "加载中...");
        }

        // Uses the values getdatea stored, so it relies on that request having succeeded first.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        OSS oss = new OSSClient(activity, endpoint, credentialProvider);
        PutObjectRequest put = new PutObjectRequest(bucket, objectPath, uploadFilePath);
        if (path == null || path.equals("")) {
            // 上传对象的名称不能为空
            Toast.makeText(activity, "文件名为空", Toast.LENGTH_SHORT).show();
            if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
            }
            return;
        }
        // The upload callbacks are run through activity.runOnUiThread before they touch dialogs,
        // toasts or start the next request.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");

                // getdate runs only after the object is stored, so the server never gets an
                // img_url for a failed upload.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 这里调用请求
                        getdate();
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 网络异常
                    clientExcepion.printStackTrace();
                }
                // As on success, this goes to the UI thread: the loading dialog is closed and the
                // error shown, as getdate's onError does.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                        }
                        // Shows the client-side exception when there is one, and the service
                        // exception otherwise.
                        Toast.makeText(activity, "" + (clientExcepion != null ? clientExcepion : serviceException), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * 获取oss的路径、bucket、endpoint和临时凭证
     */
    public void getdatea() {

        // An empty parameter map is sent; the credentials come back in the response.
        PostUtils.post(getActivity(), HttpUitls.oos_auth, new HashMap<String, String>(), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The response holds top-level "path", "bucket" and "ossCallbackHost" (used as
                    // the OSS endpoint), plus an "sts" object with the key id, secret and token. A
                    // parse failure is only printed and leaves the earlier values in place.
                    JSONObject sts = jsonObject.getJSONObject("sts");
                    // path is static, so the value is shared with getdate and beginupload on every
                    // instance.
                    path = (String) jsonObject.get("path");
                     bucket= (String) jsonObject.get("bucket");
                     endpoint=(String)  jsonObject.get("ossCallbackHost");
                     accessKeyId = (String) sts.get("AccessKeyId");
                     accessKeySecret= (String) sts.get("AccessKeySecret");
                     securityToken = (String) sts.get("SecurityToken");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), ""+ex, Toast.LENGTH_LONG).show();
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
     * 检查设备是否存在SDCard的工具方法
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount or missing card returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 有存储的SDCard
            return true;
        } else {
            return false;
        }
    }

   
    /**
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // openCamera starts the camera with PHOTO_REQUEST_CAREMA, so that case is the one that
        // marks the photo as taken.
        switch (requestCode) {

            case CROP_PHOTO:

                if (resultCode == Activity.RESULT_OK) {


                    try {
                        Glide.with(getActivity())
                                .load(imageUri)
                                .into(picture);


                    } catch (Exception e) {

                        Toast.makeText(getActivity(),"获取错了",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();

                    }


                }
                break;
            // 调用相机拍照ok
            case PHOTO_REQUEST_CAREMA:
                // imageUri points at the camera's output, as set in openCamera. Marking photoTaken
                // allows the submit button to upload tempFile.
                if (resultCode == Activity.RESULT_OK) {

                    Glide.with(getActivity())
                            .load(imageUri)
                            .into(picture);

                    photoTaken = true;
                }
                break;

            default:
                break;

        }
       

    }

   

}
