/*
 * Gson maps the school list answer into nested beans by field name. error_code and msg have no
 * fields, so callers see only data.list. A list missing from the answer reads as null, not as an
 * empty list.
 */
package bike.school.com.xiaoan.entity;

import java.util.List;

/**
 * The school list, mapped by Gson: {"error_code":"0","msg":"...","data":{"list":[{"name","school_code"}]}}.
 */
public class SchoolEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String name;
            private String school_code;

            public String getName() {
                return name;
            }

            public String getSchool_code() {
                return school_code;
            }
        }
    }
}
