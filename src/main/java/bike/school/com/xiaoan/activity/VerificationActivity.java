/*
 * Chooses which verification step fragment fills the frag_ver container, starting from the
 * "is_real" and "is_deposit" string flags in the launch intent, which are copied into a
 * UserInforEntity. Hosted fragments move between steps by calling toChange through
 * fragmentChangeListener, and code "4" resets both flags and reruns the same start-up choice. An
 * EventBus String event "finish" closes the activity. The bus registration made in onCreate is
 * released in onDestroy.
 */
package bike.school.com.xiaoan.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.entity.UserInforEntity;
import bike.school.com.xiaoan.fragment.Fragdeposit;
import bike.school.com.xiaoan.fragment.Fragnamenum;
import bike.school.com.xiaoan.fragment.Fragperpicture;
import bike.school.com.xiaoan.fragment.Fragwait;
import bike.school.com.xiaoan.fragment.fragmentChangeListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 认证页面模块
 **/
public class VerificationActivity extends AppCompatActivity implements fragmentChangeListener {
    Fragnamenum nameFragment;
    Fragperpicture pictureFragment;
    Fragdeposit depositFragment;
    Fragwait waitFragment;
    /**
     * Holds the two flags read by setDefaultFragment; toChange changes them in place before
     * running that choice again.
     */
    private UserInforEntity userInforEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        Intent intent = getIntent();
        userInforEntity = new UserInforEntity();
        UserInforEntity.DataBean dataBean = new UserInforEntity.DataBean();
        dataBean.setIs_real(intent.getStringExtra("is_real"));
        dataBean.setIs_deposit(intent.getStringExtra("is_deposit"));
        userInforEntity.setData(dataBean);
        setDefaultFragment(userInforEntity);
        // Registration comes after the first fragment is chosen; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }


    /**
     * Delivered on the main thread so finish runs on the UI thread; any other String posted on the
     * default bus is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mystate(String str) {
        if (str.equals("finish")) {
            finish();
        }
    }

    /**
     * Picks the step: is_real "0" shows Fragnamenum; is_real "1" with is_deposit "0" shows
     * Fragdeposit, and with any other is_deposit there is no step left, so the activity finishes;
     * any other is_real shows Fragwait with an "under review, please wait" toast.
     */
    private void setDefaultFragment(UserInforEntity userInforEntity) {

        if (userInforEntity.getData().getIs_real().equals("0")) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            nameFragment = new Fragnamenum();
            // replace removes whatever step fragment is in frag_ver, so only one step is shown at
            // a time.
            ft.replace(R.id.frag_ver, nameFragment);
            ft.commit();
        } else if (userInforEntity.getData().getIs_real().equals("1")) {
            if (userInforEntity.getData().getIs_deposit().equals("0")) {

                depositFragment = new Fragdeposit();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frag_ver, depositFragment);
                fragmentTransaction.commit();
            } else {
                finish();
            }
        } else {
            Fragwait fragwait = new Fragwait();
            Toast.makeText(getApplication(), "审核中 请等待", Toast.LENGTH_SHORT).show();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frag_ver, fragwait);
            fragmentTransaction.commit();
        }
    }

    /**
     * Starts PersonalCenterActivity and leaves this activity open; it overloads finish by its View
     * parameter and does not close the screen.
     */
    public void finish(View view) {

        Intent intent = new Intent(VerificationActivity.this, PersonalCenterActivity.class);
        startActivity(intent);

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
     * Maps step codes: "1" shows Fragperpicture, "2" shows Fragdeposit, "3" opens MainActivity and
     * closes this screen, "4" starts over, and any other code shows Fragwait.
     */
    @Override
    public void toChange(String id) {
        if (id.equals("1")) {
            Fragperpicture fragperpicture = new Fragperpicture();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frag_ver, fragperpicture);
            fragmentTransaction.commit();
        } else if (id.equals("2")) {
            depositFragment = new Fragdeposit();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frag_ver, depositFragment);
            fragmentTransaction.commit();
        } else if (id.equals("3")) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (id.equals("4")) {

            // Example: is_real "1", is_deposit "1" becomes "0"/"0", so setDefaultFragment takes
            // its first branch and shows Fragnamenum again.
            userInforEntity.getData().setIs_real("0");
            userInforEntity.getData().setIs_deposit("0");
            setDefaultFragment(userInforEntity);
        } else {
            Fragwait fragwait = new Fragwait();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frag_ver, fragwait);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering lets the bus drop its reference to this destroyed activity and stop
        // delivering "finish" to it.
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
