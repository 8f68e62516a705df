/*
 * Binds each TripInfo to a trip row, formatting the start stamp and choosing a state label from
 * status and pay_status.
 */
package bike.school.com.xiaoan.recadapter;

import java.util.List;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.entity.TripInfo;
import bike.school.com.xiaoan.utils.CommonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Trip rows (item_mytrip): bike number, start time, cost and state.
 */
public class MyTripAdapter extends BaseQuickAdapter<TripInfo, BaseViewHolder> {

    public MyTripAdapter(int layoutResId, List<TripInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TripInfo item) {
        helper.setText(R.id.tv_trip_number, "车辆编号: " + item.getNumber());
        // create_time must be a numeric seconds string, because getDate parses it with
        // Long.valueOf.
        helper.setText(R.id.tv_trip_time, CommonUtils.getDate(item.getCreate_time()));
        helper.setText(R.id.tv_trip_money, item.getExpenses() + "元");
        helper.setText(R.id.tv_trip_status, state(item));
    }

    /**
     * Status "1" or "2" decides the label whatever the payment state; any other status, "0"
     * included, falls through to pay_status, e.g. status "0" with pay_status "0" gives 待支付.
     */
    private static String state(TripInfo item) {
        switch (item.getStatus()) {
            case "1":
                return "骑行中";
            case "2":
                return "暂停中";
            default:
                return item.getPay_status().equals("1") ? "已支付" : "待支付";
        }
    }
}
