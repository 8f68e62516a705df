/*
 * Contract for the main screen, split into three roles. The view calls MainPresenter, the
 * presenter asks MainModel to send HTTP requests with an xUtils callback it supplies, and results
 * come back through MainView. Most results reach the view as raw response strings; only the user
 * status arrives parsed into UserInforEntity.
 */
package bike.school.com.xiaoan.mvp.contract;

import android.content.Context;

import bike.school.com.xiaoan.entity.UserInforEntity;

import java.util.Map;

import org.xutils.common.Callback;

public interface MainCon {

    interface MainPresenter {

        public void getMyState(Context context, Map<String, String> params);

        public void getBikes(Context context, Map<String, String> params);

        public void getBikeDocState(Context context, Map<String, String> params);


        public void getBikeState(Context context, Map<String, String> params);
        public void upData(Context context, Map<String, String> params);


    }

    /**
     * Every method takes the caller's callback, so the model only sends requests and leaves
     * parsing and error handling to whoever supplies the callback.
     */
    interface MainModel {
        public void getState_auditModel(Context context, Map<String, String> params, Callback.CommonCallback<String> callback);

        public void getBikesModel(Context context, Map<String, String> params, Callback.CommonCallback<String> callback);

        public void getBikeDocStModel(Context context, Map<String, String> params, Callback.CommonCallback<String> callback);


        public void getBikeModel(Context context, Map<String, String> params, Callback.CommonCallback<String> callback);

        public void getState_cycleModel(Context context, Map<String, String> params, Callback.CommonCallback<String> callback);

        public void getMsgPointModel(Context context, Map<String, String> params, Callback.CommonCallback<String> callback);
        public void getVerifid(Context context, Map<String, String> params, Callback.CommonCallback<String> callback);
    }


    /**
     * onFailed is a single error channel, so the view cannot tell from the call which request
     * failed.
     */
    interface MainView {


        public void onFailed(String err);

        public void bikes(String bikes);
        /**
         * Receives the parsed entity, unlike the other methods here, which get raw strings.
         */
        public void myState_audit(UserInforEntity userInforEntity);
        public void getBike(String bikeObj);

        public void bikeDockingStations(String bikeDockingStations);
        public void myState_cycle(String myState_cycle);
        /**
         * Receives the url of a newer build, passed only when an update is offered.
         */
        public void doUpdata(String url);
        public void getMsgPoint(String msg);
        public void onVrifids(String msg);
    }


}
