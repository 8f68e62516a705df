/*
 * Sends login and verification-code requests through PostUtils and turns each JSON reply into a
 * call on the injected LoginView. Both requests treat an "error_code" equal to "0" as success.
 * Anything else is treated as a server-side failure, and transport errors from xUtils reach the
 * view through onError.
 */
package bike.school.com.xiaoan.mvp.presenter

import android.content.Context
import android.widget.Toast

import bike.school.com.xiaoan.entity.LoginEntity
import bike.school.com.xiaoan.mvp.contract.LoginCon
import bike.school.com.xiaoan.utils.HttpUitls
import bike.school.com.xiaoan.utils.PostUtils

import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject
import org.xutils.common.Callback

class LoginPresenter(view: LoginCon.LoginView) : LoginCon.LoginPresenterC {

    var view: LoginCon.LoginView
    init {
        this.view = view
    }

    /**
     * Posts the login form map; the response callbacks run later, so the method returns before any
     * view method is called.
     */
    override fun doLogin(context: Context, map: Map<String, String>?) {
        PostUtils.post(context, HttpUitls.login, map, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                val obj = JSONObject(result)
                // A string compare is used, so the code must arrive as "0" or as a number that
                // JSONObject renders as "0".
                if (obj.getString("error_code").equals("0")) {
                    // The whole response body is re-parsed into LoginEntity, not only the part
                    // already read into obj.
                    val entity = Gson().fromJson(result, LoginEntity::class.java)
                    view.onSuccess(entity)
                } else {
                    // A server-side login failure only shows a toast, and the view gets no
                    // onFailed call in this case.
                    Toast.makeText(context, "" + obj.getString("msg"), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onCancelled(cex: Callback.CancelledException?) {
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                // Kotlin's nullable toString yields "null" if ex is null, so the view always
                // receives a non-null string.
                view.onFailed(ex.toString())
            }

            override fun onFinished() {
            }
        })
    }

    /**
     * Requests a login code; unlike doLogin, both the success and the server-failure outcomes are
     * passed to the view with the server's "msg" text.
     */
    override fun getCode(context: Context, map: Map<String, String>?) {
        PostUtils.post(context, HttpUitls.login_code, map, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                try {
                    val obj = JSONObject(result)
                    if (obj.getString("error_code").equals("0")) {
                        view.onCodeSucces(obj.getString("msg"))
                    } else {
                        view.onCodeFailed(obj.getString("msg").toString())
                    }

                } catch (e: JSONException) {
                    // A malformed body or missing key is only logged here, so the view gets
                    // neither callback.
                    e.printStackTrace()
                }

            }

            override fun onCancelled(cex: Callback.CancelledException?) {
            }

            override fun onError(ex: Throwable?, isOnCallback: Boolean) {
                view.onCodeFailed(ex.toString())
            }

            override fun onFinished() {
            }
        })
    }


}
