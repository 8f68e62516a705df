/*
 * Sends the main screen's network requests for the presenter. Each method with a body posts the
 * caller's params to one HttpUitls endpoint through PostUtils.post_nodialog. The caller's callback
 * is handed over unchanged, so parsing and error handling stay with the caller.
 */
package bike.school.com.xiaoan.mvp.model;

import android.content.Context;

import bike.school.com.xiaoan.mvp.contract.MainCon;
import bike.school.com.xiaoan.utils.HttpUitls;
import bike.school.com.xiaoan.utils.PostUtils;

import java.util.Map;

import org.xutils.common.Callback;

public class MainModelM implements MainCon.MainModel {

    @Override
    public void getState_auditModel(Context context, Map<String, String> params, Callback.CommonCallback<String> callback) {
        // myInfo is the same endpoint Fragwait queries, but it is sent here through the no-dialog
        // variant.
        PostUtils.post_nodialog(context, HttpUitls.myInfo, params, callback);
    }

    @Override
    public void getBikesModel(Context context, Map<String, String> params, Callback.CommonCallback<String> callback) {

    }

    @Override
    public void getBikeDocStModel(Context context, Map<String, String> params, Callback.CommonCallback<String> callback) {

    }

    @Override
    public void getBikeModel(Context context, Map<String, String> params, Callback.CommonCallback<String> callback) {
        // Posts to openBike; MainPresenterP.getBikeState passes the raw reply to MainView.getBike.
        PostUtils.post_nodialog(context, HttpUitls.openBike, params, callback);
    }

    @Override
    public void getState_cycleModel(Context context, Map<String, String> params, Callback.CommonCallback<String> callback) {

    }

    @Override
    public void getMsgPointModel(Context context, Map<String, String> params, Callback.CommonCallback<String> callback) {
        // Posts to msg_getCount; the presenter forwards the raw reply to getMsgPoint.
        PostUtils.post_nodialog(context, HttpUitls.msg_getCount, params, callback);
    }

    @Override
    public void getVerifid(Context context, Map<String, String> params, Callback.CommonCallback<String> callback) {
        // Posts to index; the presenter forwards the raw reply to onVrifids.
        PostUtils.post_nodialog(context, HttpUitls.index, params, callback);
    }
}
