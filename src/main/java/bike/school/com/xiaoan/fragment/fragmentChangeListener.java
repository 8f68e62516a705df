/*
 * Callback a host implements so a fragment can switch views by string id.
 */
package bike.school.com.xiaoan.fragment;

public interface fragmentChangeListener {

    void toChange(String id);

}
