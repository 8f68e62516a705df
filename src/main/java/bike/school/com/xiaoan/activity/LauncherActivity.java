/*
 * A start screen that checks the location service and permissions, then routes to the login or
 * main screen. onResume calls gps whenever no permission request is in progress. If the GPS
 * provider is on, gps requests location and storage permissions. Once all are granted, it posts a
 * message whose handler opens LoginActivity when the saved token is empty and MainActivity
 * otherwise, then closes this screen. With GPS off, the first check opens the system location
 * settings, and a later check with GPS still off closes this screen. If a permission is refused, a
 * dialog offers the app's settings page or closing.
 */
package bike.school.com.xiaoan.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.utils.DataUtils;
import bike.school.com.xiaoan.utils.DialogCallback;
import bike.school.com.xiaoan.utils.Myutils;
import bike.school.com.xiaoan.utils.Untilslist;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class LauncherActivity extends AppCompatActivity {
    private LocationManager locationManager;
    /**
     * Set when a permission request starts and cleared by either dialog button, so onResume does
     * not start a second request while one is pending.
     */
    private boolean isRequesting = false;
    public final int MSG_FINISH_LAUNCHERACTIVITY=500;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
    }
/**
 * Stays 1 until the location settings have been opened once and is then 2, so that settings screen
 * is opened at most once.
 */
private int promptStage = 1;
    public  Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FINISH_LAUNCHERACTIVITY){
                  String token  =  DataUtils.getString(LauncherActivity.this,"token");
                  if(token.equals("")){
                      Intent intent =new Intent(LauncherActivity.this,LoginActivity.class);
                      startActivity(intent);
                  }else {
                      Intent intent =new Intent(LauncherActivity.this,MainActivity.class);
                      startActivity(intent);
                  }
                finish();
            }
        }
    };

    public void gps() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location being on does not count.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isRequesting = true;
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest
                    .permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isAllOpen) throws Exception {
                            if (isAllOpen) {
                                // A zero delay still goes through the message queue, so the screen
                                // switch runs after this callback returns.
                                mHandler.sendEmptyMessageDelayed(MSG_FINISH_LAUNCHERACTIVITY, 0);
                            } else {
                                Untilslist.showCommonDialog(LauncherActivity.this, "提示", "关闭定位或存储功能，应用将无法使用，建议您在设置中开启相关功能", new DialogCallback() {
                                    @Override
                                    public void onSure() {
                                        // Cleared so that returning from the settings page lets
                                        // onResume check and ask again.
                                        isRequesting = false;
                                        Myutils.toSelfSetting(LauncherActivity.this);
                                    }

                                    @Override
                                    public void onCancel() {
                                        isRequesting = false;
                                        finish();
                                    }
                                });
                            }
                        }
                    });
        } else {
            if (promptStage == 1) {
                Toast.makeText(this, "请手动打开位置信息服务，否则会造成定位不准确", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // 设置启动动作
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // 跳转到原生设置系统
                startActivity(intent);
                promptStage = 2;
            } else {
                // Reached when the user comes back from the location settings with GPS still off.
                finish();
            }
        }
    }
    /**
     * 未在申请权限时，重新检查定位和权限
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isRequesting) {
            gps();
        }
    }
}
