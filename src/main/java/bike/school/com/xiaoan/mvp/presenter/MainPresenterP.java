/*
 * Drives the main screen by starting asynchronous requests and passing their results to MainView.
 * It owns one MainModelM for most requests but posts the version check directly through PostUtils.
 * getMyState starts three independent requests with the same params, so their callbacks can reach
 * the view in any order and each can fail on its own through onFailed. upData compares the
 * server's version number with the installed versionCode.
 */
package bike.school.com.xiaoan.mvp.presenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import bike.school.com.xiaoan.entity.UserInforEntity;
import bike.school.com.xiaoan.mvp.contract.MainCon;
import bike.school.com.xiaoan.mvp.model.MainModelM;
import bike.school.com.xiaoan.utils.HttpUitls;
import bike.school.com.xiaoan.utils.PostUtils;

import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class MainPresenterP implements MainCon.MainPresenter {
    /**
     * Set once in the constructor; every result and error this presenter handles goes to this
     * view.
     */
    private MainCon.MainView view;
    private MainCon.MainModel model;

    public MainPresenterP(MainCon.MainView view) {
        this.view = view;
        // The model is created here rather than passed in, so every presenter gets its own
        // MainModelM.
        model = new MainModelM();
    }

    @Override
    public void getMyState(Context context, Map<String, String> params) {
        // First of three requests sent back to back without waiting for one another; all three
        // share the caller's params map.
        model.getState_auditModel(context, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.v("===myinfo", s);
                // Gson maps the whole body onto UserInforEntity; a body it cannot parse throws
                // inside onSuccess rather than reaching onFailed.
                UserInforEntity userInforEntity = new Gson().fromJson(s, UserInforEntity.class);
                view.myState_audit(userInforEntity);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Only the exception's string reaches the view, which matches what the other two
                // requests here send.
                view.onFailed(throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
        // Message count request; its raw reply goes to getMsgPoint.
        model.getMsgPointModel(context, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                view.getMsgPoint(s);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                view.onFailed(throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
        // Third request; its raw reply goes to onVrifids.
        model.getVerifid(context, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                view.onVrifids(s);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                view.onFailed(throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void getBikes(Context context, Map<String, String> params) {

    }

    @Override
    public void getBikeDocState(Context context, Map<String, String> params) {

        // Errors and cancellations here are only logged, so the view hears nothing when this
        // request does not succeed.
        model.getBikeDocStModel(context, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                view.bikeDockingStations(s);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Log.v("===persserro", "" + throwable);
            }

            @Override
            public void onCancelled(CancelledException e) {
                Log.v("===persserro1", "" + e);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void getBikeState(Context context, Map<String, String> params) {
        // Raw reply goes to getBike and errors go to onFailed; cancel and finish are only logged.
        model.getBikeModel(context, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                view.getBike(s);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                view.onFailed(throwable.toString());
            }


            @Override
            public void onCancelled(CancelledException e) {
                Log.v("===onCancelled", "" + e);
            }

            @Override
            public void onFinished() {
                Log.v("===onFinished", "");
            }
        });
    }


    @Override
    public void upData(final Context context, Map<String, String> params) {

        // Goes straight to PostUtils instead of the model, posting to the versions endpoint
        // without a dialog.
        PostUtils.post_nodialog(context, HttpUitls.versions, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject backJson = new JSONObject(result);
                    // Only an "error_code" of "0" can offer an update; a missing key throws
                    // JSONException, which the catch below swallows, so the user sees nothing.
                    if (backJson.getString("error_code").equals("0")) {
                        //恭喜返回成功
                        JSONObject dataObj = backJson.getJSONObject("data");
                        PackageInfo packageInfo = getPackageInfo(context);
                        int versionCode = packageInfo.versionCode;
                        // The server sends the version as a string; Integer.valueOf throws
                        // NumberFormatException on non-numeric text, which the JSONException catch
                        // does not handle.
                        int versonBack = Integer.valueOf(dataObj.getString("version"));
                        // For example, installed versionCode 5 and server "7" calls doUpdata with
                        // the url, while a server value of "5" or "4" does nothing.
                        if (versonBack > versionCode) {
                            view.doUpdata(dataObj.getString("url"));
                        }
                    }
                } catch (JSONException e) {

                }
            }

            // Network errors are ignored, so a failed check offers no update and shows no message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Returns null if the lookup throws; otherwise returns this app's own package info.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Queries the app's own package name; upData reads only versionCode from the result.
            return pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
