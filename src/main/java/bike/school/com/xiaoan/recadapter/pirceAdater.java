/*
 * Binds each Prices line to a balance detail row, formatting its seconds stamp with
 * CommonUtils.getDate and appending 元 to both the amount and the balance after it.
 */
package bike.school.com.xiaoan.recadapter;

import java.util.List;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.entity.Prices;
import bike.school.com.xiaoan.utils.CommonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Balance detail rows (item_prices): remark, time, amount and the balance after it.
 */
public class pirceAdater extends BaseQuickAdapter<Prices, BaseViewHolder> {

    public pirceAdater(int layoutResId, List<Prices> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Prices item) {
        helper.setText(R.id.tv_price_remark, item.getRemark());
        // time must be a numeric seconds string, e.g. "1500000000", or getDate throws.
        helper.setText(R.id.tv_price_time, CommonUtils.getDate(item.getTime()));
        helper.setText(R.id.tv_price_money, item.getMoney() + "元");
        helper.setText(R.id.tv_price_balance, "余额: " + item.getPrice() + "元");
    }
}
