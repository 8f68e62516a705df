/*
 * Immutable row of the balance history, with all values kept as the strings received. f_id and
 * type are stored but have no getter. pirceAdater formats time with CommonUtils.getDate and
 * appends the currency unit to money and price.
 */
package bike.school.com.xiaoan.entity;

/**
 * One line of the balance details: amount, kind, time (seconds), remark and the balance after it.
 */
public class Prices {
    private String f_id;
    private String money;
    private String type;
    private String time;
    private String remark;
    private String price;

    public Prices(String f_id, String money, String type, String time, String remark, String price) {
        this.f_id = f_id;
        this.money = money;
        this.type = type;
        this.time = time;
        this.remark = remark;
        this.price = price;
    }

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }

    public String getRemark() {
        return remark;
    }

    public String getPrice() {
        return price;
    }
}
