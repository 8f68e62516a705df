/*
 * Collects the user's real name, ID number, role and school, saves them locally and asks the host
 * activity to move to the next step. onCreateView binds the inputs and wires the click listeners.
 * It then builds the school picker popup in initPopu before starting the school-list request in
 * initSchoolState, because that request's success callback refreshes the adapter that initPopu
 * creates. Fetched schools go into the shared list field, which both the adapter and each row's
 * click handler read. Picking a school saves its code under "schoolcode" for the photo step.
 */
package bike.school.com.xiaoan.fragment;

import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bike.school.com.xiaoan.R;
import bike.school.com.xiaoan.entity.SchoolEntity;
import bike.school.com.xiaoan.utils.DataUtils;
import bike.school.com.xiaoan.utils.HttpUitls;
import bike.school.com.xiaoan.utils.PostUtils;

import com.google.gson.Gson;
import com.wyh.slideAdapter.ItemBind;
import com.wyh.slideAdapter.ItemView;
import com.wyh.slideAdapter.SlideAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 输入用户名和证件号的碎片界面
 */

public class Fragnamenum extends Fragment {

    /**
     * Set in onCreateView by casting the host activity; toChange("1") hands control to the next
     * step once the form passes validation.
     */
    private fragmentChangeListener changeListener;//fragment跳转监听器
    private ConstraintLayout my_staterel; //总布局
    private EditText  edtTurename,edtPersonnum;//输入姓名 证件号
    private ConstraintLayout   conJs,conXs;//选择角色
    private Button   btn_js,btn_xs;//选择角色按钮
    private TextView chose_school;//选择的学校
    private String schoolid;//选中的学校id
    /**
     * Stays "0" until a role card is tapped: the student card sets "1" and the teacher card sets
     * "2". The value is saved under "inden_typeq" on submit.
     */
    private String yonghuleixing="0";//用户类型
    private RelativeLayout goreharge1;//选择学校的布局
    /**
     * 学校的条目
     */
    private PopupWindow window;
    /**
     * 学校的条目ListBean内容
     */
    private ArrayList<SchoolEntity.DataBean.ListBean> list=new ArrayList<>();
    /**
     * Adapter
     */
    private SlideAdapter adapter;

    /**
     * 这次的碎片
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_realname, container, false);
        // The cast throws ClassCastException if the host activity does not implement
        // fragmentChangeListener.
        changeListener = (fragmentChangeListener) getActivity();
        /**
         * 拿到控件  输入姓名 证件号 角色 学校的控件
         */

        my_staterel = view.findViewById(R.id.my_staterel);
        edtTurename = view.findViewById(R.id.edt_turename);
        edtPersonnum = view.findViewById(R.id.edt_personnum);
        conJs = view.findViewById(R.id.con_js);
        conXs = view.findViewById(R.id.con_xs);
        btn_xs = view.findViewById(R.id.btn_xs);
        btn_js = view.findViewById(R.id.btn_js);
        chose_school = view.findViewById(R.id.goreharge);
        goreharge1 = view.findViewById(R.id.goreharge1);

        goreharge1.setOnClickListener(new View.OnClickListener() {
            /**
             * 点击事件  去选择学校
             * @param view
             */
            @Override
            public void onClick(View view) {
                // 弹出选择框时让背景变暗
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                // An alpha of 0.4 dims the whole activity window while the picker is open; the
                // popup's dismiss listener in initPopu sets it back to 1.
                lp.alpha = 0.4f;
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getActivity().getWindow().setAttributes(lp);
                // window is created by initPopu, which onCreateView calls before returning the
                // view, so it exists before any click can arrive.
                window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        });
        view.findViewById(R.id.con_xs).setOnClickListener(new View.OnClickListener() {
            /**
             * 学生身份的点击事件
             * @param view
             */
            @Override
            public void onClick(View view) {
                // Each role tap overwrites the previous one, so only the last card tapped is
                // submitted.
                yonghuleixing="1";
                btn_xs.setBackgroundResource(R.mipmap.yj_uncheck);
                btn_js.setBackgroundResource(R.mipmap.yj_check);
            }
        });
        view.findViewById(R.id.con_js).setOnClickListener(new View.OnClickListener() {
            /**
             * 老师身份的点击事件
             * @param view
             */
            @Override
            public void onClick(View view) {
                yonghuleixing="2";
                btn_xs.setBackgroundResource(R.mipmap.yj_check);
                btn_js.setBackgroundResource(R.mipmap.yj_uncheck);

            }
        });
        //确认并认证 的位置状态控制
        view.findViewById(R.id.btn_qrz).setOnClickListener(new View.OnClickListener() {
            /**
             * 点击跳转到 用户自拍的界面
             * @param view
             */
            @Override
            public void onClick(View view) {
                // Neither value is trimmed, so spaces count toward the lengths checked below.
                String personnum = edtPersonnum.getText().toString();
                String turename = edtTurename.getText().toString();
                //判断用户输入信息的合法性
                if (personnum.length()==18&&turename.length()>1&&turename.length()<5&&turename.length()>1){
                    // Even with valid text, nothing is saved until a role card has replaced the
                    // initial "0".
                    if (yonghuleixing.equals("0")){
                        Toast.makeText(getActivity(),"请选择角色信息",Toast.LENGTH_SHORT).show();
                    }else{
                        // These keys are read back by Fragperpicture.getwebkey, which sends the
                        // values with the photo. The school code was already stored when a school
                        // was tapped.
                        DataUtils.saveString(getActivity(),"nameq",turename);
                        DataUtils.saveString(getActivity(),"pernumberq",personnum);
                        DataUtils.saveString(getActivity(),"inden_typeq",yonghuleixing);
                        // Called only after all three values are written, so the next step can
                        // read them as soon as it is created.
                        changeListener.toChange("1");
                    }


                }else{
                    Toast.makeText(getActivity(),"请输入正确的身份信息",Toast.LENGTH_SHORT).show();
                }

            }
        });
        // This order is required: initPopu builds adapter, and initSchoolState's onSuccess calls
        // adapter.notifyDataSetChanged.
        initPopu();
        initSchoolState();
        return view;

    }

    /**
     * 获取能选的的学校列表 查询学校
     */
    private void initSchoolState() {
        Map<String, String> params = new HashMap<String, String>();//创建Map里面存入键值对
        RequestParams requestParams = new RequestParams("");//创建requestParams
        requestParams.setAsJsonContent(true);//作为json类型传输
        params.put("u_id","");
        requestParams.setBodyContent(new Gson().toJson(params));//设置传输内容
        //网络访问
        PostUtils.post(getActivity(), HttpUitls.getschool, params, new Callback.CommonCallback<String>() {
            //请求成功的回调
            @Override
            public void onSuccess(String data) {
                // The response is parsed into SchoolEntity and its data list is appended to the
                // field. Because the list is a field, each run of onCreateView adds the whole
                // school list again.
                SchoolEntity allListResult = new Gson().fromJson(data, SchoolEntity.class);
                list.addAll(allListResult.getData().getList());
                adapter.notifyDataSetChanged();
            }
            //请求失败的回调
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shown only while this step is still on screen.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "" + ex, Toast.LENGTH_SHORT).show();
                }
            }
            //请求取消的回调
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
            //请求完成的回调 不管成功失败都会回调
            @Override
            public void onFinished() {

            }

        });
    }

    /**
     * 初始化Popup 选择学校的popup
     */
    public void  initPopu(){
        // Each row shows the school name. Tapping a row closes the picker, puts the name in
        // chose_school and stores that school's school_code.
        ItemBind itemBind = new ItemBind<SchoolEntity.DataBean.ListBean>() {
            //给弹框里面每个条目赋值
            @Override
            public void onBind(ItemView itemView, final SchoolEntity.DataBean.ListBean itemData, final int position) {
                itemView.setText(R.id.item_food_names, itemData.getName())
                        .setOnClickListener(R.id.item_foodcli, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dismissing runs the OnDismissListener set below, which restores
                                // the window alpha.
                                window.dismiss();
                                // position comes from the bind call for the adapter built over
                                // this same list, so list.get(position) is the tapped school.
                                chose_school.setText(list.get(position).getName());//设置学校名称
                                // Fragperpicture.getdate reads this key and sends it as
                                // school_code.
                                DataUtils.saveString(getActivity(), "schoolcode", list.get(position).getSchool_code());
                                // 学校编码保存到本地，下个页面可以直接取到

                            }
                        });
            }
        };
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.item_foodlist, null, false);
        window = new PopupWindow(getActivity());
        window.setContentView(inflate);
        RecyclerView recyclerView = inflate.findViewById(R.id.item_list_recycler);//拿到recycler的布局
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));//布局加载控件的设置
        // The adapter is loaded with the list field, which initSchoolState appends to before
        // asking the adapter to redraw its rows.
        adapter = SlideAdapter.load(list)
                .item(R.layout.item_foodlist_item)
                .bind(itemBind)
                .padding(2)
                .into(recyclerView);
        recyclerView.setAdapter(adapter);
        // 宽高铺满
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup fills the screen and is shown from the bottom by the school row's click
        // handler.
        window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置背景
        window.setBackgroundDrawable(new BitmapDrawable());

        // With outside touches ignored, the picker is closed by tapping a school, which calls
        // dismiss.
        window.setOutsideTouchable(false);//点击PopupWindow外部区域不关闭
        window.setTouchable(true);//设置PopupWindow可点击

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //在dismiss中恢复透明度
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                // Undoes the 0.4 dimming applied when the picker was opened.
                lp.alpha = 1f;
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getActivity().getWindow().setAttributes(lp);
            }
        });

    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


}
