/*
 * Builds a POST request whose body holds the caller's map plus three values read from local
 * storage, and sends it through xUtils' shared HTTP manager. post wraps the caller's callback so
 * that a blocking loading dialog stays up from the call until the request finishes. post_nodialog
 * hands the caller's callback straight to xUtils. Both build their requests with params, so every
 * request carries the same token and phone position fields.
 */
package bike.school.com.xiaoan.utils;

import android.app.Dialog;
import android.content.Context;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * POSTs to the server with xUtils: the caller's params as form fields plus the stored "token",
 * "phone_lat" and "phone_lon". The caller's callback gets the answer as it comes.
 */
public class PostUtils {

    /**
     * Shows the loading dialog until the request finishes.
     */
    public static void post(Context context, String url, Map<String, String> map, final Callback.CommonCallback<String> callback) {
        // The dialog is shown before the request starts, so the context has to be one that can
        // show a window, such as an activity.
        final Dialog dialog = WeiboDialogUtils.createLoadingDialog(context, "加载中...");
        x.http().post(params(context, url, map), new Callback.CommonCallback<String>() {
            // The success, error and cancel callbacks are passed through untouched; only
            // onFinished adds work.
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancellation alike, so the
                // dialog closes on every outcome. The caller's onFinished runs after the dialog is
                // gone.
                WeiboDialogUtils.closeDialog(dialog);
                callback.onFinished();
            }
        });
    }

    public static void post_nodialog(Context context, String url, Map<String, String> map, Callback.CommonCallback<String> callback) {
        x.http().post(params(context, url, map), callback);
    }

    private static RequestParams params(Context context, String url, Map<String, String> map) {
        RequestParams params = new RequestParams(url);
        // A null map is allowed; the request then carries only the three stored fields.
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        // These are read from storage on every request, so a login or position saved between two
        // calls reaches the next request.
        params.addBodyParameter("token", DataUtils.getString(context, "token"));
        params.addBodyParameter("phone_lat", DataUtils.getString(context, "phone_lat"));
        params.addBodyParameter("phone_lon", DataUtils.getString(context, "phone_lon"));
        return params;
    }
}
