/*
 * Immutable trip row, with every value kept as the string received. MyTripAdapter turns status and
 * pay_status into a label, and create_time is a seconds stamp that it formats with
 * CommonUtils.getDate.
 */
package bike.school.com.xiaoan.entity;

/**
 * One trip: status "0" ended, "1" riding, "2" paused; pay_status "1" paid.
 */
public class TripInfo {
    private String id;
    private String expenses;
    private String create_time;
    private String number;
    private String status;
    private String pay_status;

    public TripInfo(String id, String expenses, String create_time, String number, String status, String pay_status) {
        this.id = id;
        this.expenses = expenses;
        this.create_time = create_time;
        this.number = number;
        this.status = status;
        this.pay_status = pay_status;
    }

    public String getId() {
        return id;
    }

    public String getExpenses() {
        return expenses;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getNumber() {
        return number;
    }

    public String getStatus() {
        return status;
    }

    public String getPay_status() {
        return pay_status;
    }
}
