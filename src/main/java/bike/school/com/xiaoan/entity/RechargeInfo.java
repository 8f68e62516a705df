/*
 * Immutable holder for one recharge or card offer, with all values kept as the strings received.
 * Only id, price, give_money, real_price and day can be read; number, type, discount, status and
 * the two time fields are stored without getters. An empty day is what marks a package rather than
 * a card.
 */
package bike.school.com.xiaoan.entity;

/**
 * A recharge package or deposit-free card (day is its number of days, "" for packages).
 */
public class RechargeInfo {
    private String id;
    private String number;
    private String type;
    private String price;
    private String give_money;
    private String discount;
    /**
     * Kept apart from price and give_money; nothing here derives one value from the others.
     */
    private String real_price;
    private String status;
    private String create_time;
    private String update_time;
    private String day;

    public RechargeInfo(String id, String number, String type, String price, String give_money, String discount,
                        String real_price, String status, String create_time, String update_time, String day) {
        this.id = id;
        this.number = number;
        this.type = type;
        this.price = price;
        this.give_money = give_money;
        this.discount = discount;
        this.real_price = real_price;
        this.status = status;
        this.create_time = create_time;
        this.update_time = update_time;
        this.day = day;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getGive_money() {
        return give_money;
    }

    public String getReal_price() {
        return real_price;
    }

    public String getDay() {
        return day;
    }
}
