/*
 * Gson fills the private fields by reflection, so the field names must match the JSON keys; only
 * data.token is mapped.
 */
package bike.school.com.xiaoan.entity;

/**
 * The login answer, mapped by Gson: {"error_code":"0","msg":"...","data":{"token":"..."}}.
 */
public class LoginEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
