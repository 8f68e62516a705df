/*
 * Runs the main map screen of a bike service. It follows the phone's position, keeps a bouncing
 * pin fixed at the map centre, and each time the camera settles it asks the server for parking
 * stops and nearby bikes around that centre and plots them. A bike is looked up by a number that
 * is typed or read from a scanned code: queryBikeRunnable sends it through the presenter, the
 * reply arrives in getBike, and isstart either reposts the query every 2 s or closes the shared
 * loading dialog and opens the matching screen. The presenter also supplies the account state used
 * by checkState, the unread-message dot and an update link. Callbacks share the torch flag, the
 * loading dialog, the retry counter and the stage flags for the first location fix and the first
 * empty bike list.
 */
package bike.school.com.xiaoan.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.entity.Carnumber;
import bike.school.com.xiaoan.entity.LocationInfo;
import bike.school.com.xiaoan.entity.UserInforEntity;
import bike.school.com.xiaoan.mvp.contract.MainCon;
import bike.school.com.xiaoan.mvp.presenter.MainPresenterP;
import bike.school.com.xiaoan.utils.CustomShapeImageView;
import bike.school.com.xiaoan.utils.DataUtils;
import bike.school.com.xiaoan.utils.DialogCallback;
import bike.school.com.xiaoan.utils.HttpUitls;
import bike.school.com.xiaoan.utils.Myutils;
import bike.school.com.xiaoan.utils.PostUtils;
import bike.school.com.xiaoan.utils.Untilslist;
import bike.school.com.xiaoan.utils.Utils;
import bike.school.com.xiaoan.utils.WeiboDialogUtils;

import com.allenliu.versionchecklib.callback.APKDownloadListener;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.reflect.Method;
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
 * Serves as the presenter's view (MainCon.MainView) and as the map's listener for location
 * changes, map taps, camera moves and custom info windows.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends AppCompatActivity implements MainCon.MainView, AMap.OnMyLocationChangeListener, AMap.OnMapClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener {
    /**
     * Set by x.view().inject in onCreate and null before that call, so all map setup has to come
     * after it.
     */
    @ViewInject(R.id.map)
    MapView mapView;
    /**
     * Taken from mapView once, in intamap.
     */
    private AMap aMap;
    private MainCon.MainPresenter presenter;
    /**
     * The last tapped marker whose info window is open, or null; clickInitInfo hides its window
     * and clears it.
     */
    private Marker clickedMarker;
    /**
     * Panel for typing a bike number. The "sss" event shows it; back, use and re-scan hide it.
     */
    @ViewInject(R.id.ooll)
    LinearLayout carPanel;
    @ViewInject(R.id.ed_carnum)
    EditText carNumberInput;
    /**
     * Unread-message dot, driven by getMsgPoint and hidden when the message or personal screens
     * are opened.
     */
    @ViewInject(R.id.rev_infor)
    ImageView messageDot;
    /**
     * Instruction popup built by initPopu in onCreate; it must exist before the shuoming tap shows
     * it.
     */
    private PopupWindow window;
    /**
     * Used only by the API 23+ torch path in lightSwitch.
     */
    private CameraManager manager;
    /**
     * Icon for the user's own location in MyLocationStyle; moveBitmap is the icon of the centre
     * pin.
     */
    private BitmapDescriptor initBitmap;
    private BitmapDescriptor moveBitmap;
    boolean isReady;
    /**
     * Every full bike number already placed into availableBikes or unavailableBikes. It only
     * grows, so a bike returned by several requests is added once.
     */
    List<Carnumber> carNumbers = new ArrayList<>();
    private Object userinfo;
    private UserInforEntity state;
    /**
     * Whether this screen last switched the light on. Each lightSwitch call is paired with
     * flipping this flag.
     */
    boolean torchOn = false;
    /**
     * 1 until the first location fix has been handled, 2 after that.
     */
    private int locationStage = 1;
    /**
     * 1 until the first empty bike list arrives, then 2; controls whether the "no bikes nearby"
     * toast appears.
     */
    private int emptyResultStage = 1;
    /**
     * Stop and bike entries hold map coordinates after conversion and are passed whole to the
     * Utils drawing helpers.
     */
    List<LocationInfo> stopLocations = new ArrayList<>();
    List<LocationInfo> availableBikes = new ArrayList<>();
    List<LocationInfo> unavailableBikes = new ArrayList<>();
    private List<String> usernames;
    /**
     * Null until the first location fix; the refresh button checks it before recentring.
     */
    private Location lastLocation;
    private Marker mInitialMark;
    private LatLng mRecordPositon;
    private Marker mPositionMark;
    @ViewInject(R.id.shuoming)
    RelativeLayout instructionLayout;
    /**
     * Map centre recorded at the last finished camera move.
     */
    private LatLng mStartPosition;
    private View infoWindow = null;
    private boolean isConnect = false;
    private ValueAnimator animator = null;
    /**
     * Loading dialog for a bike lookup. Null means none is owned, and each close path sets it back
     * to null.
     */
    private Dialog mWeiboDialog;
    /**
     * Number of delayed re-queries made for the current lookup; isstart raises it on each "200"
     * reply and resets it otherwise.
     */
    private int qingqiushu = 0;
    /**
     * Bound to the thread that creates the activity, so posted runnables run on the UI thread.
     * onDestroy drops all pending posts.
     */
    private Handler handler = new Handler();
    /**
     * Sends the number in the input field to the presenter. A loading dialog is created only if
     * none exists. Each path that ends a lookup closes it and sets it back to null, so the next
     * lookup can show a fresh one.
     */
    Runnable queryBikeRunnable = new Runnable() {
        @Override
        public void run() {
            Map<String, String> map = new HashMap<>();
            // The number is read from the field at each run, so a delayed repost queries whatever
            // the field holds at that moment.
            map.put("number", carNumberInput.getText().toString().trim());
            presenter.getBikeState(MainActivity.this, map);
            if (mWeiboDialog == null) {
                mWeiboDialog = WeiboDialogUtils.createLoadingDialog(MainActivity.this, "加载中...");
            }
        }
    };

    @Event(value = {R.id.saomiao, R.id.btn_refresh, R.id.lin1main, R.id.shuoming, R.id.lin2main, R.id.btn_fix, R.id.btn_use, R.id.im_grzx, R.id.relativeLayout2},
            type = View.OnClickListener.class)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void click(View view) {
        switch (view.getId()) {
            case R.id.saomiao:
                // Scanning is offered only when checkState returns 1. Any other value has already
                // shown a toast or opened the verification screen.
                if (checkState() == 1) {
                    RxPermissions rxPermissions = new RxPermissions(this);
                    // RxPermissions emits one Boolean for the combined request, true only when all
                    // three permissions are granted.
                    rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    // The scanner's result comes back in onActivityResult, which
                                    // starts the bike lookup.
                                    if (granted) {//同意或者已经同意过
                                        new IntentIntegrator(MainActivity.this)
                                                .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                                                .setPrompt("将二维码/条码放入框内，即可自动扫描")//底部的提示文字，设为""可以置空
                                                .setOrientationLocked(false)//不锁定扫描方向
                                                .setCaptureActivity(ScanActivity.class) //设置自定义的扫描activity
                                                .initiateScan(); //初始化扫描
                                    } else {
                                        // On refusal, a dialog whose confirm button opens this
                                        // app's system settings through Myutils.
                                        Untilslist.showCommonDialog(MainActivity.this, "提示", "摄像头权限关闭，应用将无法使用，建议您在设置中开启摄像头功能", new DialogCallback() {
                                            @Override
                                            public void onSure() {
                                                Myutils.toSelfSetting(MainActivity.this);
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                                    }
                                }
                            });
                }
                break;
            case R.id.btn_refresh:
                // clickRefresh reads lastLocation, so until the first fix only a "locating" toast
                // is shown.
                if (lastLocation != null) {
                    clickRefresh();
                } else {
                    Toast.makeText(MainActivity.this, "正在定位,请稍后", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.lin1main://手电筒
                // lightSwitch receives the current state, not the wanted one: false switches the
                // light on and true switches it off. The flag is flipped after the call.
                if (torchOn) {
                    lightSwitch(torchOn);
                    torchOn = false;
                } else {
                    lightSwitch(torchOn);
                    torchOn = true;
                }
                break;
            case R.id.shuoming:
                // Shows the full-screen instruction popup at the top-left of the window.
                window.showAtLocation(instructionLayout, Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.lin2main:
                // Every case that leaves the screen or starts a lookup first switches the light
                // off, so it does not stay lit behind another screen.
                if (torchOn) {
                    lightSwitch(torchOn);
                    torchOn = false;
                }
                // Unlike saomiao, this scan starts directly, without checkState or a permission
                // request. The panel is cleared and hidden as soon as the scanner is launched.
                new IntentIntegrator(MainActivity.this)
                        .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                        .setPrompt("将二维码/条码放入框内，即可自动扫描")//底部的提示文字，设为""可以置空
                        .setOrientationLocked(false)//不锁定扫描方向
                        .setCaptureActivity(ScanActivity.class) //设置自定义的扫描activity
                        .initiateScan(); //初始化扫描
                carNumberInput.setText("");
                carPanel.setVisibility(View.GONE);
                break;
            case R.id.btn_fix://故障
                if (torchOn) {
                    lightSwitch(torchOn);
                    torchOn = false;
                }
                startActivity(new Intent(getBaseContext(), ReportfaultActivity.class));
                break;
            case R.id.relativeLayout2:
                if (torchOn) {
                    lightSwitch(torchOn);
                    torchOn = false;
                }
                startActivity(new Intent(MainActivity.this, MsgActivity.class));
                // The dot is hidden on entering the message screen; a later getMsgPoint reply can
                // show it again.
                messageDot.setVisibility(View.GONE);
                break;
            case R.id.btn_use:

                if (torchOn) {
                    lightSwitch(torchOn);
                    torchOn = false;
                }
                // Typed numbers must be exactly 7 characters, so "1234567" passes while "123456"
                // shows a toast and sends nothing. Scanned codes reach queryBikeRunnable as 6
                // characters through onActivityResult, which does not apply this check.
                if (carNumberInput.getText().length() != 7) {
                    Toast.makeText(MainActivity.this, "请输入正确车牌", Toast.LENGTH_LONG).show();
                    return;
                }
                // Posts the same runnable that isstart reposts while waiting, so typed and scanned
                // lookups share one retry path.
                handler.post(queryBikeRunnable);
                carPanel.setVisibility(View.GONE);
                break;
            case R.id.im_grzx://个人中心
                if (torchOn) {
                    lightSwitch(torchOn);
                    torchOn = false;
                }
                startActivity(new Intent(MainActivity.this, PersonalCenterActivity.class));
                messageDot.setVisibility(View.GONE);
                break;
        }
    }

    // 返回1可以用车，0未缴押金，2未实名认证
    public int checkState() {
        // Before myState_audit has delivered data, the result is 0 with a loading toast and no
        // screen opened.
        if (state == null) {
            Toast.makeText(this, "加载中...", Toast.LENGTH_SHORT).show();
            return 0;
        }
        // Outcomes: is_real "1" and is_deposit not "0" gives 1. is_real "1" with is_deposit "0"
        // opens verification and gives 0. Any other is_real with is_deposit "0" opens verification
        // and gives 0. All remaining cases open verification and give 2.
        if (state != null && state.getData().getIs_real().equals("1")) {
            if (state.getData().getIs_deposit().equals("0")) {
                Intent intent = new Intent(this, VerificationActivity.class);
                intent.putExtra("is_real", state.getData().getIs_real());
                intent.putExtra("is_deposit", state.getData().getIs_deposit());
                startActivity(intent);
                return 0;
            }
            return 1;
        }
        if (state.getData().getIs_deposit().equals("0")) {
            Intent intent = new Intent(this, VerificationActivity.class);
            intent.putExtra("is_real", state.getData().getIs_real());
            intent.putExtra("is_deposit", state.getData().getIs_deposit());
            startActivity(intent);
            return 0;
        }
        // Reached only when is_real is not "1" and is_deposit is not "0".
        Intent intent = new Intent(this, VerificationActivity.class);
        intent.putExtra("is_real", state.getData().getIs_real());
        intent.putExtra("is_deposit", state.getData().getIs_deposit());
        startActivity(intent);
        return 2;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The presenter is created before any request; upData and onResume's getMyState both use
        // it.
        presenter = new MainPresenterP(this);
        // Injection fills mapView and the other @ViewInject fields, so it must come before
        // mapView.onCreate and intamap.
        x.view().inject(this);
        mapView.onCreate(savedInstanceState);
        // Map setup needs mapView.onCreate to have run first, because getMap and the listeners
        // depend on a created map view.
        intamap();
        // Registers events() for EventBus posts; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] list = manager.getCameraIdList();
            for (String str : list) {

            }
        } catch (CameraAccessException e) {
            Log.e("error", e.getMessage());
        }
        HashMap<String, String> maps = new HashMap<>();
        // Asks for update information with an empty map; a download link comes back in doUpdata.
        presenter.upData(MainActivity.this, maps);
        // initPopu must run before getViewpager, because getViewpager's reply calls
        // pageAdapter.notifyDataSetChanged and pageAdapter is created in initPopu.
        initPopu();
        getViewpager();
    }

    public void intamap() {
        initBitmap();
        // getMap is asked only once; later calls reuse the stored aMap.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnCameraChangeListener(this);
        // 设置希望展示的地图缩放级别
        CameraUpdate mCameraUpdate = CameraUpdateFactory.zoomTo(17.0f);
        aMap.moveCamera(mCameraUpdate);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Position updates arrive about every 1000 ms through onMyLocationChange.
        myLocationStyle.interval(1000);
        myLocationStyle.myLocationType(6);
        // Zero alpha makes the accuracy circle's border, and below its fill, invisible, leaving
        // only the icon.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.myLocationIcon(initBitmap);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false); // 隐藏默认的放大缩小按钮
        aMap.getUiSettings().setGestureScaleByMapCenter(true);  // 设置以地图中心点缩放
        aMap.setOnMapClickListener(this);
        // markerClickListener is a field initialized when the activity is constructed, so it is
        // non-null by the time this runs.
        aMap.setOnMarkerClickListener(markerClickListener);
        aMap.setInfoWindowAdapter(this);
        aMap.getUiSettings().setCompassEnabled(true);
    }

    /**
     * Must run before MyLocationStyle takes initBitmap and before createMovingPosition takes
     * moveBitmap; intamap calls it first for that reason.
     */
    private void initBitmap() {
        initBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location_marker);
        moveBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_loaction_start);
    }

    /**
     * Adds the centre pin at (0,0) and then fixes it to the pixel centre of the map view; a
     * 1080x1920 view gives pixel (540, 960). It is not clickable, so taps reach the map and other
     * markers. Only the first location fix calls it.
     */
    private void createMovingPosition() {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(new LatLng(0, 0));
        markerOption.icon(moveBitmap);
        mPositionMark = aMap.addMarker(markerOption);
        mPositionMark.setPositionByPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
        mPositionMark.setClickable(false);
    }


    /**
     * Bounces the centre pin up 30 px and back. With a view height of 1600 the y position goes 800
     * to 770 in 150 ms and back to 800 in another 150 ms, since one repeat in REVERSE mode plays
     * it backwards.
     */
    private void animMarker() {

        // The animator is built once. Later calls restart it with the pixel values taken at that
        // first build.
        if (null != animator) {
            animator.start();
            return;
        }
        animator = ValueAnimator.ofFloat(mapView.getHeight() / 2, mapView.getHeight() / 2 - 30);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(150);
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float val = (Float) animation.getAnimatedValue();
                // x is read from the view on each frame while y comes from the animated value,
                // rounded to whole pixels.
                mPositionMark.setPositionByPixels(mapView.getWidth() / 2, Math.round(val));
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets the pin's icon when each bounce ends.
                mPositionMark.setIcon(moveBitmap);
            }
        });

        animator.start();
    }


    /**
     * Runs on the main thread for any String posted on EventBus. "sss" opens an empty number
     * panel; every other string closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void events(String event) {
        if (event.equals("sss")) {
            carNumberInput.setText("");
            carPanel.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> map = new HashMap<>();
        // Account state is fetched again each time the screen returns, so checkState sees current
        // values; the reply arrives in myState_audit.
        presenter.getMyState(MainActivity.this, map);
        // The map view needs each lifecycle call forwarded; onPause, onSaveInstanceState and
        // onDestroy do the same.
        mapView.onResume();
        // Session-time statistics need onResume and onPause paired.
        MobclickAgent.onResume(MainActivity.this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPause(MainActivity.this); // 统计时长
        // locationStage reaches 2 only after onMyLocationChange has set lastLocation, so
        // clickRefresh has a location here. It hides the open info window and recentres the map.
        if (locationStage == 2) {
            clickRefresh();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A null token removes every pending callback, including a queued queryBikeRunnable retry,
        // so polling stops with the screen.
        handler.removeCallbacksAndMessages(null);
        // Only the pre-API-23 torch path opens m_Camera, so it is usually null here.
        if (m_Camera != null) {
            m_Camera.release();
        }
        mapView.onDestroy();
    }

    @Override
    public void myState_cycle(String cycle) {

    }

    @Override
    public void myState_audit(UserInforEntity data) {
        // The only place state is set; checkState reads it.
        state = data;
    }

    @Override
    public void bikeDockingStations(String bikeDockingStations) {

    }

    @Override
    public void bikes(String bikes) {

    }

    @Override
    public void getBike(String bikesStates) {
        // Reply to presenter.getBikeState sent from queryBikeRunnable.
        getBike_init(bikesStates);
    }

    /**
     * Parses the bike-lookup reply. error_code 0 passes the data's "code" and "c_id" to isstart,
     * which decides whether the loading dialog closes. A non-zero error_code closes it and shows
     * the server's msg, and a parse failure closes it and only logs.
     */
    private void getBike_init(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int error_code = jsonObject.getInt("error_code");
            if (error_code == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                String code = (String) data.get("code");
                String orderid = (String) data.get("c_id");
                String total_voltage = (String) data.get("total_voltage");
                String voltage = (String) data.get("voltage");
                String status = (String) data.get("status");
                String run_time = (String) data.get("run_time");
                String suspend_time = (String) data.get("suspend_time");
                isstart(code, orderid);
            } else {
                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }
                Toast.makeText(this, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                mWeiboDialog = null;
            }
            e.printStackTrace();
        }
    }

    @Override
    public void getMsgPoint(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A count of "0" hides the dot; any other text, such as "3", shows it.
            String count = jsonObject.getJSONObject("data").getString("count");  //0无消息
            if (count.equals("0")) {
                messageDot.setVisibility(View.GONE);
            } else {
                messageDot.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVrifids(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // error_code is read as text here; only "0" is acted on, and other values are dropped
            // without a message.
            String error_code = jsonObject.getString("error_code");
            if (error_code.equals("0")) {
                JSONObject data = jsonObject.getJSONObject("data");
                String code = data.getString("code");
                String orderid = data.getString("c_id");
                // Routed through isstartcys, which handles a smaller set of codes than isstart and
                // leaves the loading dialog alone.
                isstartcys(code, orderid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doUpdata(String url) {
        // A null link means there is no update, so nothing is shown.
        if (url != null) {
            upDatas(url);
        }
    }

    private void upDatas(String url) {
        UIData uiData = UIData.create();
        uiData.setDownloadUrl(url);
        uiData.setTitle("新版本更新");
        uiData.setContent("有新版本更新，点击确定下载更新");
        // downloadOnly shows a dialog built from uiData whose confirm button downloads the file at
        // the given link. Only a failed download produces feedback.
        DownloadBuilder builder = AllenVersionChecker
                .getInstance()
                .downloadOnly(uiData);
        builder.setApkDownloadListener(new APKDownloadListener() {
            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadSuccess(File file) {
            }

            @Override
            public void onDownloadFail() {
                Toast.makeText(MainActivity.this, "下载失败,请检查网络和存储空间", Toast.LENGTH_LONG).show();
            }
        });
        builder.executeMission(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null when the request was not a scan; those results go to the superclass.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // handle scan result
            String contents = scanResult.getContents();
            // Null contents mean the scan was cancelled, so nothing happens.
            if (null != contents) {
                // A code of 6 or more characters keeps its last six, so "NO123456" becomes
                // "123456". A code such as "12345" shows a toast instead.
                if (contents.length() > 5) {
                    String substring = contents.substring(contents.length() - 6, contents.length());
                    //判断是否可使用
                    carNumberInput.setText(substring);
                    // Starts the lookup with those six characters; the 7-character check in click
                    // is not applied on this path.
                    handler.post(queryBikeRunnable);
                } else {
                    Toast.makeText(MainActivity.this, "请扫描正确的二维码", Toast.LENGTH_LONG).show();
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Asks the server about the bike with this number. Any data code other than "200" puts the
     * number in the input field and starts the normal lookup; "200" and request failures do
     * nothing.
     */
    private void getBleState(final String number) {
        Map<String, String> map = new HashMap<>();
        map.put("number", number);
        PostUtils.post(MainActivity.this, HttpUitls.getBleStates, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    String code = data.getString("code");
                    if (!code.equals("200")) {
                        carNumberInput.setText(number);
                        handler.post(queryBikeRunnable);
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
     * Handles the onVrifids reply. "200" is ignored, "501" opens the riding screen and "502" the
     * locking screen, both with the order id; any other code does nothing.
     */
    public void isstartcys(String code, String orderid) {
        switch (code) {
            case "200":
                break;
            case "501":
                Intent intent = new Intent(this, RidingActivity.class);
                intent.putExtra("orderid", orderid);
                startActivity(intent);
                break;
            case "502"://车辆锁定中

                Toast.makeText(this, "车辆锁定中", Toast.LENGTH_LONG).show();
                Intent intent_lock = new Intent(this, LockingActivity.class);
                intent_lock.putExtra("orderid", orderid);
                startActivity(intent_lock);
                break;
        }
    }

    /**
     * Routes the server code of a bike lookup. Code "200" means keep waiting: the lookup is
     * reposted every 2000 ms while qingqiushu is 20 or less. Every other code sets qingqiushu back
     * to zero, so each lookup gets at most 22 queries and about 42 s of delay before the
     * weak-signal message. Every other handled code closes the loading dialog first; an unlisted
     * code leaves it open.
     */
    public void isstart(String code, String orderid) {
        if (!code.equals("200")) {
            qingqiushu = 0;
        }
        switch (code) {
            case "200":
                // The retry chain ends once the counter passes 20, with the weak-signal toast and
                // the dialog closed.
                if (qingqiushu > 20) {
                    qingqiushu = 0;
                    if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                        WeiboDialogUtils.closeDialog(mWeiboDialog);
                        mWeiboDialog = null;
                    }
                    Toast.makeText(MainActivity.this, "当前位置信号不好,请到室外开阔位置重试", Toast.LENGTH_LONG).show();
                } else {
                    // The delayed repost runs the same runnable, which rereads the input field.
                    handler.postDelayed(queryBikeRunnable, 2000);
                    qingqiushu++;
                }
                break;
            case "301": //车辆已被使用
                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }
                Toast.makeText(MainActivity.this, "车辆已经被使用", Toast.LENGTH_LONG).show();
                break;
            case "302":
                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }
                Toast.makeText(MainActivity.this, "车辆锁定中", Toast.LENGTH_LONG).show();
                // Locked bike: the locking screen gets the order id from the reply.
                Intent intent_lock = new Intent(this, LockingActivity.class);
                intent_lock.putExtra("orderid", orderid);
                startActivity(intent_lock);
                break;
            case "303": //电量不足

                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }
                Toast.makeText(MainActivity.this, "电量不足,请选择其他车辆", Toast.LENGTH_LONG).show();
                break;
            case "304":  //故障车辆

                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }
                Toast.makeText(MainActivity.this, "故障车辆", Toast.LENGTH_LONG).show();
                break;
            case "401":  //骑行中

                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }
                // Already riding: the riding screen resumes that order.
                Intent intent_riding = new Intent(this, RidingActivity.class);
                intent_riding.putExtra("orderid", orderid);
                startActivity(intent_riding);
                break;
            case "402":  // 未支付
                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }
                // Unpaid order: the balance screen opens for that order id; "406" below does the
                // same.
                Intent intent_noPay = new Intent(this, BalanceActivity.class);
                intent_noPay.putExtra("orderid", orderid);
                startActivity(intent_noPay);
                Toast.makeText(MainActivity.this, "您有尚未支付的订单", Toast.LENGTH_LONG).show();
                break;
            case "403":  // 未缴押金

                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }
                Intent intent_noDeposit = new Intent(this, VerificationActivity.class);
                intent_noDeposit.putExtra("orderid", orderid);
                // Fixed extras is_real "1" and is_deposit "0" give the verification screen the
                // same inputs as checkState's real-name-but-no-deposit case.
                intent_noDeposit.putExtra("is_real", "1").putExtra("is_deposit", "0");
                startActivity(intent_noDeposit);
                Toast.makeText(MainActivity.this, "您未缴纳押金，请先缴纳押金后再骑车", Toast.LENGTH_LONG).show();
                break;
            case "404":  // 未实名认证

                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }
                Toast.makeText(MainActivity.this, "您未实名认证", Toast.LENGTH_LONG).show();
                break;
            case "405":  //账户异常

                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }
                Toast.makeText(MainActivity.this, "您的账户有异常", Toast.LENGTH_LONG).show();
                break;
            case "406":  //尚未支付的订单

                if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    mWeiboDialog = null;
                }
                Intent intent_pays = new Intent(this, BalanceActivity.class);
                intent_pays.putExtra("orderid", orderid);
                startActivity(intent_pays);
                Toast.makeText(MainActivity.this, "您有尚未支付的订单", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Markers with no title get no custom window. For the rest, a fresh layout is inflated on
        // each call and the last one is kept in infoWindow.
        if (marker.getTitle() == null) {
            return null;
        }
        infoWindow = getLayoutInflater().inflate(
                R.layout.info_window, null);
        render(marker, infoWindow);
        return infoWindow;
    }

    public void render(Marker marker, View view) {
        TextView tv_time = view.findViewById(R.id.tv_time);
        TextView tv_distance = view.findViewById(R.id.tv_distance);
        tv_time.setText(marker.getTitle().toString().trim());
        // The snippet is shown only if it is non-null, not blank and not the literal text "null";
        // otherwise tv_distance keeps the layout's text.
        if (marker.getSnippet() != null && !marker.getSnippet().toString().trim().equals("") && !marker.getSnippet().toString().trim().equals("null")) {
            tv_distance.setText(marker.getSnippet().toString().trim());
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returns null; any custom window comes from getInfoWindow.
        return null;
    }

    /**
     * Needs lastLocation to be non-null. It recentres at zoom 17, the same level set at start-up.
     */
    private void clickRefresh() {
        clickInitInfo();
        LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 17);
        aMap.animateCamera(update);
    }

    /**
     * Called on map taps and on refresh, so at most one tapped marker is tracked at a time.
     */
    private void clickInitInfo() {
        if (clickedMarker != null) {
            clickedMarker.hideInfoWindow();
            clickedMarker = null;
        }
    }

    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        // marker 对象被点击时回调的接口
        // 返回 true 则表示接口已响应事件，否则返回false
        @Override
        public boolean onMarkerClick(Marker marker) {
            marker.showInfoWindow();//开启窗口
            // Remembered so a later map tap or refresh can hide this window.
            clickedMarker = marker;
            return true;
        }
    };

    /**
     * Every fix is kept and its coordinates saved as text under "phone_lat" and "phone_lon". Only
     * the first fix (locationStage 1) creates the centre pin and recentres the map; locationStage
     * then stays 2.
     */
    @Override
    public void onMyLocationChange(Location location) {
        lastLocation = location;
        // Stored as decimal text for other screens, for example "30.123456".
        DataUtils.saveString(MainActivity.this, "phone_lat", "" + lastLocation.getLatitude());
        DataUtils.saveString(MainActivity.this, "phone_lon", "" + lastLocation.getLongitude());
        if (locationStage == 1) {
            // The centre pin is created before the first recentring and never again, since
            // locationStage does not return to 1.
            createMovingPosition();
            clickRefresh();
            locationStage = 2;
        }
    }

    //地图拖拽
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // Called after each pan or zoom has settled, including the animated move in clickRefresh.
        mStartPosition = position.target;
        // The stop and bike requests are independent and not cancelled by later moves, so replies
        // from several camera stops may arrive in any order.
        gettingche(position.target.latitude, position.target.longitude);
        getnearbycar(position.target.latitude, position.target.longitude);
        // Raising both pins keeps them above the stop and bike markers drawn by the replies.
        if (null != mInitialMark) {
            mInitialMark.setToTop();
        }
        if (null != mPositionMark) {
            mPositionMark.setToTop();
            animMarker();
        }
    }

    /**
     * Requests parking stops near the given centre without a loading dialog, then converts and
     * draws them.
     */
    private void gettingche(double latitude, double longitude) {
        Map<String, String> map = new HashMap<>();
        map.put("lat", "" + latitude);
        map.put("lon", "" + longitude);
        PostUtils.post_nodialog(MainActivity.this, HttpUitls.stoplist, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.v("=bikeDockingStations", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray list = data.getJSONArray("list");
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0, size = list.length(); i < size; i++) {
                        JSONObject stop = list.getJSONObject(i);
                        String lats = stop.getString("lat");
                        String lons = stop.getString("lon");
                        Double lat = Double.valueOf(lats);
                        Double lon = Double.valueOf(lons);
                        // Server coordinates are treated as GPS and converted into the map's
                        // coordinate system before drawing; a new converter is built for each
                        // stop.
                        CoordinateConverter converter = new CoordinateConverter(getApplicationContext());
                        converter.from(CoordinateConverter.CoordType.GPS);
                        LatLng sourceLatLng = new LatLng(lat, lon);
                        converter.coord(sourceLatLng);
                        LatLng convert = converter.convert();
                        String mapLat = String.valueOf(convert.latitude);
                        String mapLon = String.valueOf(convert.longitude);
                        // Stop names are joined with a trailing space, so stops "A" and "B" give
                        // "A B ".
                        stringBuilder.append(stop.getString("name") + " ");
                        LocationInfo locationInfo = new LocationInfo(mapLat, mapLon, stop.getString("name"), null);
                        stopLocations.add(i, locationInfo);
                    }
                    DataUtils.saveString(MainActivity.this, "001s", stringBuilder.toString());
                    // Draws the whole stopLocations list on the map.
                    Utils.addstopcarlocation(aMap, stopLocations);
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
     * Requests bikes near the given centre without a loading dialog and sorts new ones into
     * available and unavailable lists before drawing.
     */
    private void getnearbycar(double latitude, double longitude) {

        Map<String, String> map = new HashMap<>();
        map.put("lat", "" + latitude);
        map.put("lon", "" + longitude);
        PostUtils.post_nodialog(MainActivity.this, HttpUitls.bikelist, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.v("===bikes", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String error_code = jsonObject.getString("error_code");
                    if (error_code.equals("0")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        for (int j = 0, cycles = list.length(); j < cycles; j++) {
                            JSONObject bike = list.getJSONObject(j);
                            String lats = bike.getString("lat");
                            String lons = bike.getString("lon");
                            String num = bike.getString("number");
                            // The last six characters of the number become the marker label; the
                            // full number is used for de-duplication.
                            String carnumber = num.substring(num.length() - 6, num.length());
                            Double dlat = Double.valueOf(lats);
                            Double dlon = Double.valueOf(lons);
                            LatLng sourceLatLng = new LatLng(dlat, dlon);
                            CoordinateConverter converter = new CoordinateConverter(getApplicationContext());
                            // CoordType.GPS 待转换坐标类型
                            converter.from(CoordinateConverter.CoordType.GPS);
                            // sourceLatLng待转换坐标点
                            converter.coord(sourceLatLng);
                            // 执行转换操作
                            LatLng convert = converter.convert();
                            String mapLat = String.valueOf(convert.latitude);
                            String mapLon = String.valueOf(convert.longitude);
                            String voltage = bike.getString("voltage");
                            String total_voltage = bike.getString("total_voltage");
                            Double volt = Double.valueOf(voltage);
                            Double total_volt = Double.valueOf(total_voltage);
                            // Battery percent is voltage over total voltage, truncated: "36.5"
                            // over "48" gives 76.04 and the label "76%". A total of 0 gives
                            // Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or
                            // 0.
                            Double baifen = volt / total_volt * 100;
                            int percent = (int) (baifen + 0);
                            String status = bike.getString("status");
                            LocationInfo locationInfo = new LocationInfo(mapLat, mapLon, carnumber, percent + "%");
                            // true means this number was already plotted by an earlier reply, so
                            // it is skipped.
                            if (checkCarNumber(num)) {

                            } else {
                                // Only status "1" counts as available; every other value,
                                // including an empty one, goes to the locked list.
                                if (!status.equals("1")) {
                                    unavailableBikes.add(locationInfo);
                                } else {
                                    availableBikes.add(locationInfo);
                                }
                            }
                        }
                        // The first empty result is silent, because emptyResultStage moves from 1 to 2.
                        // Every later empty result shows the "no bikes nearby" toast.
                        if (list.length() == 0) {
                            if (emptyResultStage == 1) {
                                emptyResultStage = 2;
                            } else {
                                Toast.makeText(MainActivity.this, "附近没有车辆", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Draws the whole accumulated available list, not only this reply's
                            // bikes.
                            Utils.addcarlocation(aMap, availableBikes);
                        }
                        if (unavailableBikes.size() > 0) {
                            Utils.addlockedcarlocation(aMap, unavailableBikes);
                        }
                    } else if (jsonObject.getString("error_code").equals("203") || jsonObject.getString("error_code").equals("204") || jsonObject.getString("error_code").equals("205")) {
                        Toast.makeText(MainActivity.this, "登录失败,请重新登录", Toast.LENGTH_SHORT).show();
                        DataUtils.deltall(MainActivity.this, "");
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        MainActivity.this.finish();
                    } else {
                        Toast.makeText(MainActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply shows a generic "error getting nearby bikes" toast.
                    Toast.makeText(MainActivity.this, "获取周围车辆错误", Toast.LENGTH_SHORT).show();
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
     * Records a number the first time it is seen and reports false; later calls with the same text
     * report true. With "A1", the first call adds it and returns false, and the second returns
     * true. Matching is exact and uses a linear scan.
     */
    boolean checkCarNumber(String number) {
        for (int i = 0; i < carNumbers.size(); i++) {
            if (carNumbers.get(i).getCarnumber().equals(number)) {
                return true;
            }
        }
        carNumbers.add(new Carnumber(number));
        return false;
    }

    /**
     * Pager adapter over image URLs. It holds the same list object as list_imgs, so URLs added by
     * getViewpager appear after notifyDataSetChanged.
     */
    class pageadate extends PagerAdapter {
        private ArrayList<String> list;

        public pageadate(ArrayList<String> list) {
            this.list = list;
        }

        /**
         * 用于返回ViewPager有多少个view
         */
        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * 初始化每一个View
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh; Glide loads the URL into the image view in the
            // background.
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_layouts_shape, null);
            CustomShapeImageView imageView = view.findViewById(R.id.form_img);

            Glide.with(MainActivity.this).load(list.get(position)).into(imageView);
            // The page must be added to the container here. The returned view is the key that
            // isViewFromObject compares by identity and that destroyItem removes.
            container.addView(view);
            return view;
        }

        /**
         * 删除要销毁的view
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        /**
         * 判断当前View是否为用户需要的view,如果是则返回true
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // With the number panel open, back only closes it and switches the light off, without
            // starting the exit timer.
            if (carPanel.getVisibility() == View.VISIBLE) {
                carPanel.setVisibility(View.GONE);
                if (torchOn) {
                    lightSwitch(torchOn);
                    torchOn = false;
                }
                return true;
            } else if ((secondTime - firstTime) < 2000) {
                finish();
            } else {
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = System.currentTimeMillis();
            }
            // Every back press is consumed here, so the default back handling never runs.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private long firstTime = 0; // 记录第一次点击的时间


    /**
     * Switches the light using the current state as input: false switches it on and true switches
     * it off.
     */
    private void lightSwitch(boolean torchOn) {
        if (!torchOn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // API 23+ sets torch mode on camera id "0" through CameraManager without
                    // holding a Camera object; failures are only printed.
                    manager.setTorchMode("0", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Below API 23 the light needs an open Camera in torch flash mode with a running
                // preview. The Camera is opened once and kept in m_Camera until it is switched
                // off or the screen is destroyed.
                PackageManager pm = getPackageManager();
                FeatureInfo[] features = pm.getSystemAvailableFeatures();
                for (FeatureInfo f : features) {
                    // Only a device that reports the flash feature gets the Camera opened.
                    if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
                        if (m_Camera == null) {
                            m_Camera = Camera.open();
                        }
                        Camera.Parameters parameters = m_Camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        m_Camera.setParameters(parameters);
                        m_Camera.startPreview();
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    manager.setTorchMode("0", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Stops the preview and releases the camera, which turns the light off and lets
                // onDestroy skip the release.
                if (m_Camera != null) {
                    m_Camera.stopPreview();
                    m_Camera.release();
                    m_Camera = null;
                }
            }
        }
    }


    private boolean isM() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    /**
     * Filled by getViewpager; the same list object is handed to pageAdapter in initPopu.
     */
    private ArrayList<String> list_imgs = new ArrayList<>();
    pageadate pageAdapter;


    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping the map closes any open info window.
        clickInitInfo();
    }

    /**
     * Non-null only while the pre-API-23 light is on.
     */
    private Camera m_Camera = null;

    public void initPopu() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_populs, null, false);
        // Full-screen popup created focusable; it is shown by the shuoming tap.
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ViewPager viewp = view.findViewById(R.id.poppus_viewp);
        ImageView imdelet = view.findViewById(R.id.popu_delet);
        pageAdapter = new pageadate(list_imgs);
        viewp.setAdapter(pageAdapter);
        // The close icon dismisses the popup; outside touches are turned off just below.
        imdelet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
        window.setBackgroundDrawable(new ColorDrawable(16777215));
        window.setOutsideTouchable(false);
        window.setTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }


    /**
     * Same reply handling as getBike_init, routed through isstart, except that a parse failure
     * only logs and leaves the loading dialog as it is.
     */
    public void getBleRiding(String number) {
        Map<String, String> map = new HashMap<>();
        map.put("number", number);
        PostUtils.post_nodialog(MainActivity.this, HttpUitls.getBleRiding, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.v("===viewp", "" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int error_code = jsonObject.getInt("error_code");
                    if (error_code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String code = (String) data.get("code");
                        String orderid = (String) data.get("c_id");
                        String total_voltage = (String) data.get("total_voltage");
                        String voltage = (String) data.get("voltage");
                        String status = (String) data.get("status");
                        String run_time = (String) data.get("run_time");
                        String suspend_time = (String) data.get("suspend_time");
                        isstart(code, orderid);
                    } else {
                        if (mWeiboDialog != null && mWeiboDialog.isShowing()) {
                            WeiboDialogUtils.closeDialog(mWeiboDialog);
                            mWeiboDialog = null;
                        }
                        Toast.makeText(MainActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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

    // 获取轮播图片
    public void getViewpager() {

        HashMap<String, String> map_vp = new HashMap<>();
        PostUtils.post_nodialog(MainActivity.this, HttpUitls.viewpager, map_vp, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.v("===viewp", "" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only error_code "0" with a "number" above 0 adds images; for example, "2"
                    // with two URLs gives two pages. Each call appends to the list and does not
                    // replace it.
                    if (jsonObject.getString("error_code").equals("0")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int number = Integer.valueOf(data.getString("number"));
                        if (number > 0) {
                            JSONArray array = data.getJSONArray("url");
                            for (int i = 0; i < array.length(); i++) {
                                Log.v("===viewp11", "" + array.getString(i));
                                list_imgs.add(array.getString(i));
                            }
                            pageAdapter.notifyDataSetChanged();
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
     * Looks for a public method named enableNoAutoConnect on the adapter's class and returns its
     * boolean result. If no such method exists the result stays false and enable is not called.
     * Any exception during lookup or invocation falls back to enable() and returns its result.
     */
    private boolean toEnable(BluetoothAdapter bluetoothAdapter) {
        boolean enabled;
        try {
            Class<?> baClass = Class.forName(bluetoothAdapter.getClass().getName());
            Method[] methods = baClass.getMethods();
            enabled = false;
            for (Method method : methods) {
                if (method.getName().equals("enableNoAutoConnect")) {
                    enabled = (boolean) method.invoke(bluetoothAdapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            enabled = bluetoothAdapter.enable();
        }
        return enabled;
    }

    @Override
    public void onFailed(String error) {

    }
}
