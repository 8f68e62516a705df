/*
 * Login contract pairing a presenter, which takes a context and parameter map, with a view that
 * gets results.
 */
package bike.school.com.xiaoan.mvp.contract;

import android.content.Context;

import bike.school.com.xiaoan.entity.LoginEntity;

import java.util.Map;

public interface LoginCon {
    interface LoginPresenterC {

        void doLogin(Context context,Map<String,String > params);

        void getCode(Context context,Map<String,String > params);
    }


    interface LoginView {
        void onSuccess(LoginEntity loginEntity);
        void onFailed(String errormsg);
        /**
         * Code requests report back through these two methods, separate from login's onSuccess and
         * onFailed.
         */
        void onCodeSucces (String msg);
        void onCodeFailed(String errormsg);
    }
}
