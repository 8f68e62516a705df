/*
 * Binds each ConponsInfo to one coupon row; BaseQuickAdapter inflates the layout passed in and
 * calls convert for each item it shows.
 */
package bike.school.com.xiaoan.recadapter;

import java.util.List;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.entity.ConponsInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Coupon rows (item_re_conpons): name, value, minimum spend and valid dates.
 */
public class HomeAdapter extends BaseQuickAdapter<ConponsInfo, BaseViewHolder> {

    public HomeAdapter(int layoutResId, List<ConponsInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConponsInfo item) {
        helper.setText(R.id.tv_con_name, item.getConname());
        // The value was already truncated when the coupon was built, so it shows as e.g. "¥5".
        helper.setText(R.id.tv_con_value, "¥" + item.getConvalue());
        // A limit of "20", for example, shows as "满20元可用".
        helper.setText(R.id.tv_con_limit, "满" + item.getLimit() + "元可用");
        // The dates arrive preformatted and are only joined with " - " between them.
        helper.setText(R.id.tv_con_time, item.getStarttime() + " - " + item.getEndtime());
    }
}
