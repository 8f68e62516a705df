/*
 * Gathers unrelated static helpers. They read the app's version code, route the user after a
 * ride-start response code, toast a ride state and show a two-button confirm dialog. They also
 * turn two numeric strings into a whole percentage and wipe the "User" preferences. Private
 * polynomial and bounding-box helpers for latitude/longitude work sit beside them. Every public
 * helper needs a Context, and isstart persists the order id before it branches.
 */
package bike.school.com.xiaoan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.activity.BalanceActivity;
import bike.school.com.xiaoan.activity.LockingActivity;
import bike.school.com.xiaoan.activity.RidingActivity;
import bike.school.com.xiaoan.activity.VerificationActivity;
import bike.school.com.xiaoan.dialog.dialog.FRDialog;

public class Untilslist {
    private static SharedPreferences sp;

    /**
     * Returns the installed package's versionCode as a string. If the package lookup throws
     * NameNotFoundException, it falls back to "1".
     */
    public static String getVersionCode(Context ctx) {
        String versionCode = "1";
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);

            versionCode = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 根据返回码去处理接下来的跳转
     */

    public static void isstart(String code, String orderid, Context context) {
        // The order id is saved before the switch, so it is stored even when the code matches no
        // case. Codes "200" and "401" open RidingActivity, "402" and "406" open BalanceActivity,
        // "403" opens VerificationActivity and "302" opens LockingActivity. The other listed codes
        // only show a toast, and unlisted codes do nothing more. A null code throws
        // NullPointerException at the switch.
        DataUtils.saveString(context, "orderid", orderid);
        Intent intent;
        switch (code) {
            case "200":
                intent = new Intent(context, RidingActivity.class);
                intent.putExtra("orderid", orderid);
                context.startActivity(intent);
                break;
            case "301":
                Toast.makeText(context, "车辆已经被使用", Toast.LENGTH_LONG).show();
                break;
            case "302":
                Toast.makeText(context, "车辆锁定中", Toast.LENGTH_LONG).show();
                intent = new Intent(context, LockingActivity.class);
                intent.putExtra("orderid", orderid);
                context.startActivity(intent);
                break;
            case "303":
                Toast.makeText(context, "电量不足,请选择其他车辆", Toast.LENGTH_LONG).show();
                break;
            case "304":
                Toast.makeText(context, "故障车辆", Toast.LENGTH_LONG).show();
                break;
            case "401":
                intent = new Intent(context, RidingActivity.class);
                intent.putExtra("orderid", orderid);
                context.startActivity(intent);
                break;
            case "402":
                intent = new Intent(context, BalanceActivity.class);
                intent.putExtra("orderid", orderid);
                context.startActivity(intent);
                Toast.makeText(context, "您有尚未支付的订单", Toast.LENGTH_LONG).show();
                break;
            case "403":
                intent = new Intent(context, VerificationActivity.class);
                intent.putExtra("orderid", orderid);
                // The verification screen receives is_real "1" and is_deposit "0" along with the
                // order id.
                intent.putExtra("is_real", "1").putExtra("is_deposit", "0");
                context.startActivity(intent);
                Toast.makeText(context, "您未缴纳押金，请先缴纳押金后再骑车", Toast.LENGTH_LONG).show();
                break;
            case "404":
                Toast.makeText(context, "您未实名认证", Toast.LENGTH_LONG).show();
                break;
            case "405":
                Toast.makeText(context, "您的账户有异常", Toast.LENGTH_LONG).show();
                break;
            case "406":
                intent = new Intent(context, BalanceActivity.class);
                intent.putExtra("orderid", orderid);
                context.startActivity(intent);
                Toast.makeText(context, "您有尚未支付的订单", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Maps ride states "0", "1" and "2" to a toast each. Any other value shows nothing, and null
     * throws NullPointerException.
     */
    public static void endcar(String isstart, Context context) {
        switch (isstart) {
            case "0":
                Toast.makeText(context, "已经结束", Toast.LENGTH_LONG).show();
                break;
            case "1":
                //骑行中
                Toast.makeText(context, "骑行中 ", Toast.LENGTH_LONG).show();
                break;
            case "2":
                Toast.makeText(context, "暂停", Toast.LENGTH_LONG).show();
                break;
        }
    }

    private static final double pi = 3.14159265358979324;

    // 坐标转换用的椭球参数
    private static final double a = 6378245.0;
    private static final double ee = 0.00669342162296594323;

    /**
     * Returns a polynomial in x and y plus three sine series, each scaled by 2/3. At x=0, y=0
     * every sine and the square root vanish, so the result is -100.0.
     */
    private static double calLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Same structure as calLat, with different coefficients, and the series run on x only. At x=0,
     * y=0 the result is 300.0.
     */
    private static double calLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * True when the point lies outside the box of longitude 72.004–137.8347 and latitude
     * 0.8293–55.8271. The comparisons are strict, so points exactly on an edge count as inside.
     * For example, (39.9, 116.4) returns false.
     */
    private static boolean isOutOfChina(double latitude, double longitude) {
        return ((longitude < 72.004 || longitude > 137.8347) || (latitude < 0.8293 || latitude > 55.8271));
    }

    /**
     * 弹出通用对话框
     */
    public static void showCommonDialog(Context mActivity, String title, String content, final DialogCallback mCallBack) {
        // Built with FRDialog's builder and not cancellable by touching outside. The id
        // dcu_tv_cancel carries the "确定" label and fires onSure, while dcu_tv_confirm carries "取消"
        // and fires onCancel. Keep each label paired with its listener when editing.
        FRDialog commonDialog = new FRDialog.CommonBuilder(mActivity)
                //设置dialog布局
                .setContentView(R.layout.dialog_common)
                //设置界外不取消
                .setCancelableOutside(false)
                //使用默认动画
                .setDefaultAnim()
                //设置确定按钮文本
                .setText(R.id.dcu_tv_cancel, "确定")
                //设置取消按钮文本
                .setText(R.id.dcu_tv_confirm, "取消")
                //设置标题
                .setText(R.id.dcu_tv_title, title)
                //设置内容
                .setText(R.id.dcu_tv_content, content)
                .show();
        //设置确定按钮点击事件
        commonDialog.setOnClickListener(R.id.dcu_tv_cancel, view -> {
            // A null callback is allowed; the click then runs no callback.
            if (mCallBack != null) {
                mCallBack.onSure();
            }
            return true;
        });
        //设置取消按钮点击事件
        commonDialog.setOnClickListener(R.id.dcu_tv_confirm, view -> {
            if (mCallBack != null) {
                mCallBack.onCancel();
            }
            return true;
        });


    }

    /**
     * Returns yali/Max*100 truncated toward zero, for example "36" and "48" give 75. yali is
     * parsed only when both strings are non-empty. An empty Max leaves 0.0/0.0 = NaN, which casts
     * to 0. A Max of "0" with a positive yali gives Infinity, which casts to Integer.MAX_VALUE.
     * Non-numeric text throws NumberFormatException, and null throws NullPointerException.
     */
    public static int getdianya(String yali, String Max, Context context) {
        Double yaliValue = 0.0;
        Double maxValue = 0.0;
        if (!yali.isEmpty() && !Max.isEmpty()) {
            yaliValue = Double.valueOf(yali);

        }
        if (!Max.isEmpty()) {
            maxValue = Double.valueOf(Max);
        }
        double p = yaliValue / maxValue * 100;
        return (int) p;
    }

    /**
     * Erases every key in the "User" preferences file. commit writes synchronously before the
     * method returns.
     */
    public static void clearuser(Context context) {
        SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    public static void getYanzheng(Context context, String name, String sex, String nation, String school, String idnumber, String status) {

    }
}
