/*
 * Shows two Chronometer views whose text comes straight from the launch intent extras "ai" and
 * "bi", after xUtils sets the layout and fills the annotated fields. The button3 click opens
 * MainActivity and closes this screen, and any key press also closes it.
 */
package bike.school.com.xiaoan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;

import bike.school.com.xiaoan.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_susses)
public class SussesActivity extends AppCompatActivity {


//锁车时间
@ViewInject(R.id.chr_lock)
Chronometer lockTimer;
    @ViewInject(R.id.chr_ride)
    Chronometer rideTimer;
    @ViewInject(R.id.button3)
    Button mainButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the setText calls below, because the layout and the annotated
        // Chronometer and Button fields are only set by this injection.
        x.view().inject(this);
        // The chronometer is never started, so it shows the passed string as is rather than
        // counting.
        lockTimer.setText(getIntent().getStringExtra("ai"));
        rideTimer.setText(getIntent().getStringExtra("bi"));
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Event(R.id.button3)
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button3:
                Intent intent = new Intent(SussesActivity.this,MainActivity.class);
                startActivity(intent);
                // Finishing after the start keeps this screen off the back stack, so Back from
                // MainActivity does not return here.
                SussesActivity.this.finish();
                break;
            case R.id.im_grzx:
                startActivity(new Intent(SussesActivity.this, PersonalCenterActivity.class));
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Closes the screen on every key, not only Back, then lets the superclass handle the key
        // as usual.
        this.finish();
        return super.onKeyDown(keyCode, event);
    }
}
