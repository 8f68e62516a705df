/*
 * Builds a full-screen drop-down popup that lists coupons and wires it to a toggle view in the
 * given activity. Choosing a row closes the popup, shows the coupon's value in a text view and
 * stores its id in BalanceActivity.conid. The popup, its RecyclerView and the animations live in
 * static fields, so each call to initPopup replaces what the previous call built.
 */
package bike.school.com.xiaoan.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.activity.BalanceActivity;
import bike.school.com.xiaoan.entity.ConSimpleInfo;
import bike.school.com.xiaoan.entity.ConponsInfo;
import bike.school.com.xiaoan.recadapter.HomeAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券选择下拉弹窗
 */
public class SecondMenu{
    /**
     * Set by initPopup. The toggle and item listeners read this static field when they fire, so
     * they always act on the popup from the most recent call.
     */
    public static PopupWindow popupWindow;
    public static PopupWindow popupWindow2;
    public static PopupWindow popupWindow3;
    public static PopupWindow popupWindow6;
    public static RecyclerView leftLV;
    public static View darkView;


    public static List<Integer> imageList;
    List<ConSimpleInfo> conSimpleInfos = new ArrayList<>();
    public static EditText sjqbfl;

    public static Animation animIn, animOut;
    public static Intent intent;


    /**
     * The activity's current layout must contain con_yh, blan_top and tv_youhui. If con_yh is
     * missing, findViewById returns null and setOnClickListener throws. The list is kept and
     * indexed on every click, so it must still match the adapter's rows when the user taps.
     */
    public static void initPopup(final Activity activity, LinearLayout blan_top,
                                 final ConstraintLayout youhuican, final List<ConponsInfo> list) {

        final LinearLayout blankTop = activity.findViewById(R.id.blan_top);
        final ConstraintLayout conYhLayout = activity.findViewById(R.id.con_yh);
        // 初始化动画
        animIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in_anim);
        animOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out_anim);
        final TextView youhuiText = activity.findViewById(R.id.tv_youhui);
        // Toggles the popup: a tap while it is showing dismisses it, otherwise it drops down below
        // blankTop. popupWindow is assigned further down in this method, so it exists before any
        // tap can arrive.
        conYhLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return;
                } else {
                    activity.findViewById(R.id.blan_top);
                    // showAsDropDown places the popup just below the blankTop view.
                    popupWindow.showAsDropDown(blankTop);
                    popupWindow.setAnimationStyle(-1);
                }
            }
        });

        // PopupWindow浮动下拉框布局
        final View popupWindow_view = LayoutInflater.from(activity).inflate(R.layout.pop_money,
                null, false);

        // The RecyclerView that holds the coupon rows comes from the inflated pop_money layout,
        // not from the activity.
        leftLV = popupWindow_view.findViewById(R.id.rec_conponlist);

        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(activity);
        // 将要显示的视图视图添加到PopupWindow中
        popupWindow.setContentView(popupWindow_view);
        // 设置背景
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        // A focusable popup takes key input, so the back key dismisses it.
        popupWindow.setFocusable(true);
        // Sized to the full screen height and width reported by ScreenUtils, so the list covers
        // everything below the anchor.
        popupWindow.setHeight(ScreenUtils.getScreenH(activity));
        popupWindow.setWidth(ScreenUtils.getScreenW(activity));

        // 弹出窗口消失时的监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // 为RecyclerView添加数据
        leftLV.setLayoutManager(new GridLayoutManager(activity,1));
        BaseQuickAdapter<ConponsInfo, BaseViewHolder> homeAdapter = new HomeAdapter(R.layout.item_re_conpons,list);
        homeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes straight into list, so list must be the same list the
                // adapter shows. The chosen coupon's id goes into the static
                // BalanceActivity.conid, and its value text goes into tv_youhui.
                popupWindow.dismiss();
                youhuiText.setText(list.get(position).getConvalue());
                BalanceActivity.conid = list.get(position).getC_id();
            }
        });
        leftLV.setAdapter(homeAdapter);


    }




}
