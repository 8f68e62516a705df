/*
 * Sends the phone number to LoginPresenter, either to request an SMS code or, together with the
 * entered code, to log in. The presenter reports back through the LoginCon.LoginView methods. A
 * successful login stores the token under "token" through DataUtils, opens MainActivity and closes
 * this screen. Every failure and every code message is only shown as a toast.
 */
package bike.school.com.xiaoan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.entity.LoginEntity;
import bike.school.com.xiaoan.mvp.contract.LoginCon;
import bike.school.com.xiaoan.mvp.presenter.LoginPresenter;
import bike.school.com.xiaoan.utils.DataUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Login by phone number and SMS code; the token is stored and the main screen opened.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends AppCompatActivity implements LoginCon.LoginView {
    @ViewInject(R.id.et_phone)
    EditText phoneInput;
    @ViewInject(R.id.et_code)
    EditText codeInput;
    private LoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The presenter holds this activity as its view and answers through the callback methods
        // below.
        presenter = new LoginPresenter(this);
    }

    @Event({R.id.btn_getcode, R.id.btn_login})
    private void onViewClicked(View view) {
        // Both buttons send the trimmed phone number; only the login button adds the trimmed code.
        Map<String, String> map = new HashMap<>();
        map.put("phone", phoneInput.getText().toString().trim());
        switch (view.getId()) {
            case R.id.btn_getcode:
                presenter.getCode(this, map);
                break;
            case R.id.btn_login:
                map.put("code", codeInput.getText().toString().trim());
                presenter.doLogin(this, map);
                break;
        }
    }

    @Override
    public void onSuccess(LoginEntity loginEntity) {
        // The token is saved before MainActivity starts, so it is already stored when that screen
        // runs.
        DataUtils.saveString(this, "token", loginEntity.getData().getToken());
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen from the back stack, so back does not return to it.
        finish();
    }

    @Override
    public void onFailed(String errormsg) {
        Toast.makeText(this, errormsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCodeSucces(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCodeFailed(String errormsg) {
        Toast.makeText(this, errormsg, Toast.LENGTH_SHORT).show();
    }
}
