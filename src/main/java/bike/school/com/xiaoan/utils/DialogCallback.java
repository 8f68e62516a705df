/*
 * Listener with one method for each answer a dialog can report back to its caller.
 */
package bike.school.com.xiaoan.utils;

/**
 * The two answers of Untilslist.showCommonDialog.
 */
public interface DialogCallback {
    void onSure();

    void onCancel();
}
