/*
 * Gson fills these beans by field name, while the setters let other code change the values
 * afterwards. Both flags stay strings, and a key missing from the answer leaves its field null.
 */
package bike.school.com.xiaoan.entity;

/**
 * The user's verification state from myinfo, mapped by Gson:
 * {"error_code":"0","msg":"...","data":{"is_real":"1","is_deposit":"0",...}}.
 */
public class UserInforEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String is_real;
        private String is_deposit;

        public String getIs_real() {
            return is_real;
        }

        public void setIs_real(String is_real) {
            this.is_real = is_real;
        }

        public String getIs_deposit() {
            return is_deposit;
        }

        public void setIs_deposit(String is_deposit) {
            this.is_deposit = is_deposit;
        }
    }
}
