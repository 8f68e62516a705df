/*
 * Hosts a barcode scanner through the journeyapps CaptureManager. The manager is built from the
 * launching intent and starts decoding at once. The activity forwards pause, resume and destroy to
 * it, so scanning follows the screen's lifecycle. One control toggles the torch and is hidden when
 * the device has no flash; the other posts a string on the default EventBus and closes the screen.
 */
package bike.school.com.xiaoan.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import bike.school.com.xiaoan.R;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

public class ScanActivity extends AppCompatActivity implements View.OnClickListener {
    DecoratedBarcodeView scannerView;
    LinearLayout torchButton;
    LinearLayout backButton;

    private CaptureManager captureManager;
    /**
     * Tracks the torch as this screen last set it; it starts true, so the first tap turns the
     * torch on.
     */
    private boolean torchOff = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        scannerView = findViewById(R.id.dbv_custom);

        torchButton = findViewById(R.id.lin1);
        backButton = findViewById(R.id.lin2);

        backButton.setOnClickListener(this);
        torchButton.setOnClickListener(this);


        // if the device does not have flashlight in its camera,
        // then remove the switch flashlight button...
        if (!hasFlash()) {
            torchButton.setVisibility(View.GONE);

        }


        captureManager = new CaptureManager(this, scannerView);
        // Reads the scan options from the launching intent and any saved state; decode then starts
        // scanning.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }


    public void finish(View view) {
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at each key press; only keys it does not consume
        // reach the default handling.
        return scannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }


    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }


    /**
     * Looks for a public method named enableNoAutoConnect on the adapter's runtime class and
     * returns its result. Any reflection failure falls back to adapter.enable(). If no such method
     * exists, no exception occurs and false is returned.
     */
    private boolean toEnable(BluetoothAdapter adapter) {
        boolean enabled = false;
        try {
            Class adapterClass = Class.forName(adapter.getClass().getName());
            for (Method m : adapterClass.getMethods()) {
                if (m.getName().equals("enableNoAutoConnect")) {
                    enabled = (Boolean) m.invoke(adapter);
                }
            }
        } catch (Exception ex) {
            enabled = adapter.enable();
            ex.printStackTrace();
        }
        return enabled;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin2:
                // The string is posted before finishing, so subscribers receive it while this
                // screen still exists.
                EventBus.getDefault().post("sss");
                finish();
                break;
            case R.id.lin1:
                if (torchOff) {
                    torchOff = false;
                    //闪光灯切换为开 状态
                    scannerView.setTorchOn();
                } else {
                    torchOff = true;
                    //闪光灯切换为关 状态
                    scannerView.setTorchOff();
                }
                break;
            default:
                break;

        }


    }

}
