/*
 * Holds one coupon as strings, exactly as BalanceActivity builds it from the coupon list answer,
 * with the value already truncated to whole units and the dates already formatted as "yyyy.MM.dd".
 * Nothing changes after construction. use_time, school_number and status are stored but have no
 * getter here.
 */
package bike.school.com.xiaoan.entity;

/**
 * One coupon: name, id, value, usage and the dates it is valid between.
 */
public class ConponsInfo {
    private String conname;
    /**
     * The id that is sent as c_id when paying with this coupon.
     */
    private String c_id;
    private String convalue;
    private String use_time;
    private String school_number;
    private String status;
    private String starttime;
    private String endtime;
    /**
     * Minimum spend; HomeAdapter shows it inside "满...元可用".
     */
    private String limit;

    public ConponsInfo(String conname, String c_id, String convalue, String use_time, String school_number,
                       String status, String starttime, String endtime, String limit) {
        this.conname = conname;
        this.c_id = c_id;
        this.convalue = convalue;
        this.use_time = use_time;
        this.school_number = school_number;
        this.status = status;
        this.starttime = starttime;
        this.endtime = endtime;
        this.limit = limit;
    }

    public String getConname() {
        return conname;
    }

    public String getC_id() {
        return c_id;
    }

    public String getConvalue() {
        return convalue;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getLimit() {
        return limit;
    }
}
