/*
 * Builds and shows the app's dialogs: a loading dialog driven by a frame animation, confirm and
 * tip dialogs on shared layouts, and prize, run-card, text-input, verification-code and long-press
 * menu dialogs. Most follow one sequence: inflate a layout, build a non-cancelable AlertDialog,
 * call show(), install the layout with setContentView, then find views and wire click listeners
 * that dismiss the dialog and report back. Results go back to callers through the two nested
 * callback interfaces or other listener types passed in. No state is kept between calls; each call
 * creates its own views and dialog.
 */
package com.dalravik.windrun.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalravik.windrun.R;
import com.dalravik.windrun.amusement.adapter.WordsListAdataper;
import com.dalravik.windrun.bean.MyDataFile;
import com.dalravik.windrun.bean.chart.RunBeanPrize;
import com.dalravik.windrun.component.myinterface.OnAddPrizeListClickInterface;
import com.dalravik.windrun.member.activity.PrizeListActivity;

import java.util.Random;

public class LoadingDialogUtills {

    /**
     * Ignores both arguments and stores nothing; every helper below is static and is called on the
     * class itself.
     */
    public LoadingDialogUtills(Context context, String msg) {
    }

    /**
     * Inflates the loading layout, puts msg into the text view, and passes the image's background
     * drawable to createDialog with a null Animation, so createDialog takes the branch that starts
     * the AnimationDrawable. The dialog is returned unshown; the caller must call show() and later
     * dismiss it.
     */
    public static Dialog createUploadGifDialog(Context context, String msg) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_upload_gif_loading, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        ImageView img_loading = (ImageView) v.findViewById(R.id.img_loading);
        TextView txt_message = (TextView) v.findViewById(R.id.txt_message);
        // The cast requires img_loading's background in the layout to be an animation-list
        // drawable; any other background type throws ClassCastException here, before any dialog
        // exists.
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) img_loading.getBackground();
        // 提示内容
        txt_message.setText(msg);

        // 创建自定义样式dialog
        Dialog loadingDialog = createDialog(context, layout, null, img_loading, mAnimationDrawable);
        return loadingDialog;
    }

    /**
     * Another name for createUploadGifDialog with the same arguments and result.
     */
    public static Dialog createUploadDialog(Context context, String msg) {
        return createUploadGifDialog(context, msg);
    }

    /**
     * Wraps the layout in a plain Dialog themed with R.style.Dialog and sized to fill its window.
     * When mAnimation is non-null it is applied to the image view; otherwise animationDrawable is
     * started, so with a null Animation the drawable must be non-null.
     */
    private static Dialog createDialog(Context context, LinearLayout layout, Animation mAnimation,
                                       final ImageView iamgeview, final AnimationDrawable animationDrawable) {
        Dialog loadingDialog = new Dialog(context, R.style.Dialog);
        //进行布局
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        // Only outside touches are blocked; the back key can still cancel this dialog, because
        // setCancelable is left at its default here.
        loadingDialog.setCanceledOnTouchOutside(false);//触摸其他地方，不会 关闭
        //开启动画
        loadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            // onShow runs on every show() of this dialog, so the animation starts each time the
            // window is displayed rather than while the dialog is still being built.
            @Override
            public void onShow(DialogInterface dialog) {
                // 开始动画
                if (null != mAnimation)
                    iamgeview.startAnimation(mAnimation);
                else
                    animationDrawable.start();
            }
        });
        return loadingDialog;
    }

    /**
     * Loads loading_tip and replaces its interpolator with a linear one, so the motion runs at a
     * constant rate with no easing at the ends. Each call returns a new Animation instance.
     */
    public static Animation setAnimation(Context context) {
        Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_tip);
        mAnimation.setInterpolator(new LinearInterpolator());
        return mAnimation;
    }

    /**
     * 跑步时距离太短。设不允许保存
     */
    public static void showUesLessConfirmDialog(Context mContext, final ShowDialogCallBack showUesLessInterface) {
        //定义Dialog布局和参数
        LayoutInflater factory = LayoutInflater.from(mContext);
        // Every dialog built on alert_dialog depends on the layout holding the ids dialog_msg,
        // dialog_ok and dialog_cacel.
        LinearLayout layout = (LinearLayout) factory.inflate(R.layout.alert_dialog, null);
        // 顶部提示 “取消 提示” “确定”

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        // With cancelable false, neither the back key nor an outside touch closes the dialog; only
        // the button handlers below dismiss it.
        builder.setCancelable(false);
        //定义一个AlertDialog.Builder,设置相关属性.
        final AlertDialog noticeDialog = builder.create();
        // show() comes before setContentView because the AlertDialog installs its own content when
        // it is first shown. Setting the custom layout afterwards replaces that content; in the
        // reverse order the installed content would cover the layout.
        noticeDialog.show();//显示对话框
        noticeDialog.setContentView(layout);//加载布局
        TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
        dialog_msg.setText("本次运动的距离太短，将不会保存运动数据，确定结束本次运动吗?");
        Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
        Button btnCacel = (Button) layout.findViewById(R.id.dialog_cacel);
        // The callback runs before dismiss, and there is no null check, so showUesLessInterface
        // must be non-null when OK is tapped or the click throws and the dialog stays open.
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showUesLessInterface.onClickOk();
                noticeDialog.dismiss();
            }
        });
        // Cancel only closes the dialog; the caller gets no notice that the user backed out.
        btnCacel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });
    }

    /**
     * Delegates to the three-argument overload with a fixed default message; since that overload
     * checks the callback for null, showInterface may be null here too.
     */
    public static void showConfirmDialog(Context mContext, final ShowDialogCallBack showInterface) {
        showConfirmDialog(mContext, "确定关闭吗", showInterface);
    }

    /**
     * Builds the same alert_dialog confirm as showConfirmDialog with the given text, but both
     * buttons only dismiss; showInterface is not invoked by either handler.
     */
    public static void test(final Context mContext, String text, final ShowDialogCallBack showInterface) {
        {
            LayoutInflater factory = LayoutInflater.from(mContext);
            LinearLayout layout = (LinearLayout) factory.inflate(R.layout.alert_dialog, null);
            // 顶部提示 “取消 提示” “确定”

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("提示");
            builder.setCancelable(false);
            //定义一个AlertDialog.Builder,设置相关属性.
            final AlertDialog noticeDialog = builder.create();

            noticeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            noticeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            noticeDialog.show();//显示对话框
            noticeDialog.setContentView(layout);//加载布局
            final TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
            dialog_msg.setText(text);
            Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
            Button btnCacel = (Button) layout.findViewById(R.id.dialog_cacel);
            btnOK.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    noticeDialog.dismiss();
                }
            });
            btnCacel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    noticeDialog.dismiss();
                }
            });
        }
    }

    /**
     * 显示警告窗口
     */
    public static void showConfirmDialog(Context mContext, String text, final ShowDialogCallBack showInterface) {
        //定义Dialog布局和参数
        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout layout = (LinearLayout) factory.inflate(R.layout.alert_dialog, null);
        // 顶部提示 “取消 提示” “确定”

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setCancelable(false);
        //定义一个AlertDialog.Builder,设置相关属性.
        AlertDialog noticeDialog = builder.create();
        noticeDialog.show();//显示对话框
        noticeDialog.setContentView(layout);//加载布局
        TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
        dialog_msg.setText(text);
        Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
        Button btnCacel = (Button) layout.findViewById(R.id.dialog_cacel);
        // The copy into a final local lets the anonymous listeners capture the dialog, because
        // noticeDialog itself is not declared final.
        final AlertDialog finalNoticeDialog = noticeDialog;
        // OK dismisses first and then calls back only when showInterface is non-null, so a null
        // callback turns OK into a plain close.
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finalNoticeDialog.dismiss();
                if(showInterface!=null){
                    showInterface.onClickOk();
                }
            }
        });
        btnCacel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finalNoticeDialog.dismiss();
            }
        });

    }

    /**
     * Same flow and null handling as showConfirmDialog, but the shown dialog is returned so the
     * caller can keep it and dismiss it from code, for example if the screen's state changes while
     * it is open.
     */
    public static AlertDialog showTips(Context mContext, String text, final ShowDialogCallBack showInterface) {
        //定义Dialog布局和参数
        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout layout = (LinearLayout) factory.inflate(R.layout.alert_dialog, null);
        // 顶部提示 “取消 提示” “确定”

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setCancelable(false);
        //定义一个AlertDialog.Builder,设置相关属性.
        final AlertDialog noticeDialog = builder.create();
        noticeDialog.show();//显示对话框
        noticeDialog.setContentView(layout);//加载布局
        TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
        dialog_msg.setText(text);
        Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
        Button btnCacel = (Button) layout.findViewById(R.id.dialog_cacel);
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                if(showInterface!=null){
                    showInterface.onClickOk();
                }
            }
        });
        btnCacel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });
        return noticeDialog;
    }

    /**
     * Same confirm flow as showConfirmDialog on alert_address_dialog, which must provide
     * dialog_msg, dialog_ok and dialog_cacel.
     */
    public static void showAddressConfirmDialog(Context mContext, String text, final ShowDialogCallBack showInterface) {
        //定义Dialog布局和参数
        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout layout = (LinearLayout) factory.inflate(R.layout.alert_address_dialog, null);
        // 顶部提示 “取消 提示” “确定”

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setCancelable(false);
        //定义一个AlertDialog.Builder,设置相关属性.
        final AlertDialog noticeDialog = builder.create();
        noticeDialog.show();//显示对话框
        noticeDialog.setContentView(layout);//加载布局
        TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
        dialog_msg.setText(text);
        Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
        Button btnCacel = (Button) layout.findViewById(R.id.dialog_cacel);
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No null check here: showInterface must be non-null, or tapping OK throws after
                // the dialog has already been dismissed.
                noticeDialog.dismiss();
                showInterface.onClickOk();
            }
        });
        btnCacel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });

    }
    /**
     * Previews a prize before exchange with its picture, name and cost; OK dismisses and calls the
     * required callback, Cancel only dismisses. data must be non-null, since its getters are
     * called while the views are filled.
     */
    public static void showSureExchangePrizeDialog(Context mContext, RunBeanPrize data, final ShowDialogCallBack showInterface) {
        //定义Dialog布局和参数
        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout layout = (LinearLayout) factory.inflate(R.layout.alert_show_exchange_prize_dialog, null);
        // 顶部提示 “取消 提示” “确定”

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setCancelable(false);
        //定义一个AlertDialog.Builder,设置相关属性.
        final AlertDialog noticeDialog = builder.create();
        noticeDialog.show();//显示对话框
        noticeDialog.setContentView(layout);//加载布局
        ImageView iv_pic = (ImageView) layout.findViewById(R.id.iv_pic);
        // ImageLoader fetches data.getPic() into iv_pic in the background with the shared options
        // from ImageLoaderUtils, so the dialog is already visible before the picture arrives.
        ImageLoader.getInstance().displayImage(data.getPic(), iv_pic, ImageLoaderUtils.getDisplayImageOptions());
        TextView tv_name = (TextView) layout.findViewById(R.id.tv_name);
        // When giftname is null or empty, tv_name keeps whatever text the layout defines.
        if(!TextUtils.isEmpty(data.getGiftname())){
            tv_name.setText(data.getGiftname());
        }

        TextView tv_cost = (TextView) layout.findViewById(R.id.tv_cost);
        // Converting to a String matters if getShopbeans returns a number: TextView.setText(int)
        // would look up a value such as 500 as a string resource id instead of showing it.
        tv_cost.setText(String.valueOf(data.getShopbeans()));

        Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
        Button btnCacel = (Button) layout.findViewById(R.id.dialog_cacel);
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback; showInterface must be non-null here.
                noticeDialog.dismiss();
                showInterface.onClickOk();
            }
        });
        btnCacel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });

    }
    /**
     * 显示提示窗口
     *
     * @param mContext
     */
    public static void showTipDialog(Context mContext){
        // Shows alert_tip_dialog with no title and a single OK button that only dismisses.
        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout layout = (LinearLayout) factory.inflate(R.layout.alert_tip_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        //定义一个AlertDialog.Builder,设置相关属性.
        final AlertDialog noticeDialog = builder.create();
        noticeDialog.show();//显示对话框
        // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the dialog window take focus
        // and receive the soft keyboard for a text field in the custom layout, and
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to open right away.
        noticeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        noticeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        noticeDialog.setContentView(layout);//加载布局
        Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });

    }
    /**
     * Reuses alert_show_runben_info_dialog, forcing lly_two visible and lly_help gone, in the
     * R.style.Dialog theme; its one OK button only dismisses.
     */
    public static void showHowTogetRunBeanDialog(Context mContext) {
        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout layout = (LinearLayout) factory.inflate(R.layout.alert_show_runben_info_dialog, null);

        // The two-argument builder applies R.style.Dialog as the theme of the resulting dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.Dialog);
        builder.setTitle("提示");
        builder.setCancelable(false);
        //定义一个AlertDialog.Builder,设置相关属性.
        final AlertDialog noticeDialog = builder.create();
        noticeDialog.show();//显示对话框
        noticeDialog.setContentView(layout);//加载布局
        LinearLayout lly_two =(LinearLayout) layout.findViewById(R.id.lly_two);
        lly_two.setVisibility(View.VISIBLE);
        LinearLayout lly_help =(LinearLayout) layout.findViewById(R.id.lly_help);
        lly_help.setVisibility(View.GONE);
        Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });

    }
    /**
     * type 1 shows lly_one and type 2 shows lly_two. Any other value, for example 0, changes no
     * visibility, so both sections keep their layout defaults; lly_help is never touched here.
     */
    public static void showRunBeanInfoDialog(Context mContext,int type) {
        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout layout = (LinearLayout) factory.inflate(R.layout.alert_show_runben_info_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.Dialog);
        builder.setTitle("提示");
        builder.setCancelable(false);
        //定义一个AlertDialog.Builder,设置相关属性.
        final AlertDialog noticeDialog = builder.create();
        noticeDialog.show();//显示对话框
        noticeDialog.setContentView(layout);//加载布局
        LinearLayout lly_one =(LinearLayout) layout.findViewById(R.id.lly_one);
        LinearLayout lly_two =(LinearLayout) layout.findViewById(R.id.lly_two);
        if(type==1){
            lly_one.setVisibility(View.VISIBLE);
        }else if(type==2){
            lly_two.setVisibility(View.VISIBLE);
        }
        Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });

    }

    /**
     * Shows a post-run summary card with distance, time, speed, calories and earned beans, and
     * returns the dialog. activity must be non-null, since OK calls it without a check.
     */
    public static AlertDialog showRunCardDialog(final Context mContext, MyDataFile mdf, final ShowDialogCallBack activity) {
        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout layout = (LinearLayout) factory.inflate(R.layout.alert_show_runcard_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.Dialog2);
        builder.setTitle("提示");
        builder.setCancelable(false);
        //定义一个AlertDialog.Builder,设置相关属性.
        final AlertDialog noticeDialog = builder.create();
        noticeDialog.show();//显示对话框
        noticeDialog.setContentView(layout);//加载布局

        // The close icon dismisses without any callback; only dialog_ok reaches
        // activity.onClickOk().
        ImageView iv_cancle =(ImageView) layout.findViewById(R.id.iv_cancle);
        iv_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });
        TextView tv_card_km =(TextView) layout.findViewById(R.id.tv_card_km);
        TextView tv_card_time =(TextView) layout.findViewById(R.id.tv_card_time);
        TextView tv_card_speed =(TextView) layout.findViewById(R.id.tv_card_speed);
        TextView tv_card_kcal =(TextView) layout.findViewById(R.id.tv_card_kcal);
        TextView tv_beanCount =(TextView)layout.findViewById(R.id.tv_beanCount);
        TextView tv_showtip_two =(TextView)layout.findViewById(R.id.tv_showtip_two);
        //给文字加下划线
        tv_showtip_two.setText(Html.fromHtml("<u>" + tv_showtip_two.getText().toString()+ "</u>"));
        // Opens PrizeListActivity from mContext while the card stays open behind it; this handler
        // does not dismiss the dialog.
        tv_showtip_two.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_exchange =new Intent(mContext,PrizeListActivity.class);
                mContext.startActivity(intent_exchange);
            }
        });
        tv_card_km.setText(mdf.getJourney());
        // getTimer must hold an integer string: "" or "abc" throws NumberFormatException here,
        // after the dialog is already shown, leaving it open with only the distance filled in.
        tv_card_time.setText(StringUtils.getHMSTime(Integer.parseInt(mdf.getTimer())));
        tv_card_speed.setText(mdf.getSpeed());
        // Converted to a String so the count is shown as text rather than looked up as a resource
        // id.
        tv_beanCount.setText(String.valueOf(mdf.getAddbeans()));

        // Calories come from AppUtils with the fixed 68.0F, the parsed timer and the journey
        // parsed as a double. The journey must therefore be numeric here as well, even though it
        // is shown above as raw text.
        tv_card_kcal.setText(String.valueOf(AppUtils.getRunCostKcal(68.0F,Integer.parseInt(mdf.getTimer()),Double.parseDouble(mdf.getJourney()))));
        // In this layout dialog_ok is cast as a TextView, so the cast must match the view type the
        // layout declares.
        TextView btnOK = (TextView) layout.findViewById(R.id.dialog_ok);
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                activity.onClickOk();
            }
        });
        return  noticeDialog;
    }
    /**
     * Asks for a free-text reason and reports it through ShowInputDialogCallBack; Cancel only
     * dismisses.
     */
    public static void showInputDialog(Context mContext, String text, final ShowInputDialogCallBack showInterface) {
        //定义Dialog布局和参数
        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout layout = (LinearLayout) factory.inflate(R.layout.alert_input_dialog, null);
        // 顶部提示 “取消 提示” “确定”

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("拒绝理由");
        builder.setCancelable(false);
        //定义一个AlertDialog.Builder,设置相关属性.
        final AlertDialog noticeDialog = builder.create();
        noticeDialog.show();//显示对话框
        // As in showTipDialog, these two window calls let the EditText take focus and open the
        // keyboard as soon as the dialog appears.
        noticeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        noticeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        noticeDialog.setContentView(layout);//加载布局
        Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
        Button btnCacel = (Button) layout.findViewById(R.id.dialog_cacel);
        final EditText et_resaon = (EditText) layout.findViewById(R.id.et_resaon);
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports the trimmed text: "  late  " becomes "late", while
                // empty or whitespace-only input is reported as "". The callback never receives
                // null, but showInterface itself must be non-null.
                noticeDialog.dismiss();
                if (!TextUtils.isEmpty(et_resaon.getText().toString().trim()))
                    showInterface.onClickOk(et_resaon.getText().toString().trim());
                else
                    showInterface.onClickOk("");
            }
        });
        btnCacel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });
    }


    /**
     * Long-press menu with copy, delete and close. The view goes in through builder.setView before
     * create(), so the show-then-setContentView order used elsewhere is not needed here.
     * Cancelable true lets the back key or an outside touch close it with no callback.
     */
    public static void showLongClickChoice(final Context mContext, final WordsListAdataper.OnTextLongclick longclickInterface, final String text, final int id) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final View funcitonView = LayoutInflater.from(mContext).inflate(R.layout.list_longclick_menu, null);
        Button bt_one = (Button) funcitonView.findViewById(R.id.bt_one);
        Button bt_two = (Button) funcitonView.findViewById(R.id.bt_two);
        Button bt_three = (Button) funcitonView.findViewById(R.id.bt_three);
        builder.setView(funcitonView);
        builder.setCancelable(true);
        final AlertDialog functionDialog = builder.create();
        functionDialog.show();
        bt_one.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // copyText receives the same text passed into this method, and the menu closes
                // only after the callback returns.
                longclickInterface.copyText(text);
                functionDialog.dismiss();
            }
        });
        bt_two.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteText receives id unchanged; this method does not check its value.
                longclickInterface.deleteText(id);
                functionDialog.dismiss();
            }
        });
        bt_three.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                functionDialog.dismiss();
            }
        });
    }

    /**
     * Reuses the long-press menu layout: the first button copies text with AppUtils, the second is
     * relabelled to dial, and the third closes the menu.
     */
    public static void showTelClick(final Context mContext, final String text) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final View funcitonView = LayoutInflater.from(mContext).inflate(R.layout.list_longclick_menu, null);
        Button bt_one = (Button) funcitonView.findViewById(R.id.bt_one);
        Button bt_two = (Button) funcitonView.findViewById(R.id.bt_two);
        bt_two.setText("拨打电话");
        Button bt_three = (Button) funcitonView.findViewById(R.id.bt_three);
        builder.setView(funcitonView);
        builder.setCancelable(true);
        final AlertDialog functionDialog = builder.create();
        functionDialog.show();
        bt_one.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyToboard(mContext, text);
                functionDialog.dismiss();
            }
        });
        bt_two.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and waits for the user to
                // place the call, so it needs no call permission; text is appended to "tel:" as
                // given.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + text));
                mContext.startActivity(intent);
                functionDialog.dismiss();
            }
        });
        bt_three.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                functionDialog.dismiss();
            }
        });
    }

    /**
     * Same menu with the second button set to GONE, which also removes its space from the layout,
     * leaving only copy and close.
     */
    public static void showCodeClick(final Context mContext, final String text) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final View funcitonView = LayoutInflater.from(mContext).inflate(R.layout.list_longclick_menu, null);
        Button bt_one = (Button) funcitonView.findViewById(R.id.bt_one);
        Button bt_two = (Button) funcitonView.findViewById(R.id.bt_two);
        bt_two.setVisibility(View.GONE);
        Button bt_three = (Button) funcitonView.findViewById(R.id.bt_three);
        builder.setView(funcitonView);
        builder.setCancelable(true);
        final AlertDialog functionDialog = builder.create();
        functionDialog.show();
        bt_one.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.copyToboard(mContext, text);
                // A fixed toast confirms the copy before the menu closes.
                Toast.makeText(mContext, "邀请码已复制到粘贴板", Toast.LENGTH_SHORT).show();
                functionDialog.dismiss();
            }
        });
        bt_three.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                functionDialog.dismiss();
            }
        });
    }


    /**
     * Confirm dialog on namelist_url_dialog with its own title, and the same dialog_msg, dialog_ok
     * and dialog_cacel ids.
     */
    public static void showNameListUrlDialog(Context mContext, String text, final ShowDialogCallBack showInterface) {
        //定义Dialog布局和参数
        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout layout = (LinearLayout) factory.inflate(R.layout.namelist_url_dialog, null);
        // 顶部提示 “取消 提示” “确定”

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("活动名单");
        builder.setCancelable(false);
        //定义一个AlertDialog.Builder,设置相关属性.
        final AlertDialog noticeDialog = builder.create();
        noticeDialog.show();//显示对话框
        noticeDialog.setContentView(layout);//加载布局
        TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
        dialog_msg.setText(text);
        Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
        Button btnCacel = (Button) layout.findViewById(R.id.dialog_cacel);
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback; showInterface must be non-null.
                noticeDialog.dismiss();
                showInterface.onClickOk();
            }
        });
        btnCacel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });

    }

    /**
     * Same confirm as showConfirmDialog, but the callback is called without a null check, so
     * showInterface is required.
     */
    public static void showCommonDialog(Context mContext, String text, final ShowDialogCallBack showInterface) {
        //定义Dialog布局和参数
        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout layout = (LinearLayout) factory.inflate(R.layout.alert_dialog, null);
        // 顶部提示 “取消 提示” “确定”

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setCancelable(false);
        //定义一个AlertDialog.Builder,设置相关属性.
        final AlertDialog noticeDialog = builder.create();
        noticeDialog.show();//显示对话框
        noticeDialog.setContentView(layout);//加载布局
        TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
        dialog_msg.setText(text);
        Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
        Button btnCacel = (Button) layout.findViewById(R.id.dialog_cacel);
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                showInterface.onClickOk();
            }
        });
        btnCacel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });

    }
    /**
     * Confirm dialog that only calls back once the user types the four-digit code shown in the
     * dialog; Cancel closes it without a callback.
     */
    public static void showCommonByRadomCodeDialog(Context mContext, String text, final ShowDialogCallBack showInterface) {
        //定义Dialog布局和参数
        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout layout = (LinearLayout) factory.inflate(R.layout.alert_radon_code_dialog, null);
        // 顶部提示 “取消 提示” “确定”

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setCancelable(false);
        //定义一个AlertDialog.Builder,设置相关属性.
        final AlertDialog noticeDialog = builder.create();
        noticeDialog.show();//显示对话框
        noticeDialog.setContentView(layout);//加载布局
        // Here setContentView runs before the window flags are cleared; both still happen after
        // show(), which is all the keyboard setup needs.
        noticeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        noticeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
        final TextView dialog_code = (TextView) layout.findViewById(R.id.dialog_code);
        // nextInt(8999) returns 0 to 8998, so the code is 1000 to 9998 and always four digits: 0
        // gives "1000" and 8998 gives "9998". The empty-string concatenation makes it text for
        // setText.
        dialog_code.setText("" + (new Random().nextInt(8999) + 1000));
        dialog_msg.setText(text);
        final EditText et_code = (EditText) layout.findViewById(R.id.et_code);
        Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
        Button btnCacel = (Button) layout.findViewById(R.id.dialog_cacel);

        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only turns the hint red and returns, so the dialog stays open for
                // another try.
                if (TextUtils.isEmpty(et_code.getText().toString())) {
                    et_code.setHintTextColor(mContext.getResources().getColor(R.color.red));
                    et_code.setHint("请输入上方四位验证码");
                    return;
                } else {
                    // The comparison is an exact string match with the shown code, so " 1234" or
                    // "01234" fails against "1234". On failure the input is cleared, which makes
                    // the red error hint visible.
                    if (!et_code.getText().toString().equals(dialog_code.getText().toString())) {
                        et_code.setHintTextColor(mContext.getResources().getColor(R.color.red));
                        et_code.setText("");
                        et_code.setHint("验证码错误");
                        return;
                    }
                }
                // Reached only when the input matches; the callback runs before the dialog is
                // dismissed, and showInterface must be non-null.
                showInterface.onClickOk();
                noticeDialog.dismiss();
            }
        });
        btnCacel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });

    }

    /**
     * Single-button notice: Cancel is hidden and the dialog cannot be cancelled, so OK is the only
     * way out; OK dismisses and then calls the required callback.
     */
    public static void showCommonOkDialog(Context mContext, String text, final ShowDialogCallBack showInterface) {
        //定义Dialog布局和参数
        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout layout = (LinearLayout) factory.inflate(R.layout.alert_dialog, null);
        // 顶部提示 “取消 提示” “确定”

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setCancelable(false);
        //定义一个AlertDialog.Builder,设置相关属性.
        final AlertDialog noticeDialog = builder.create();
        noticeDialog.show();//显示对话框
        noticeDialog.setContentView(layout);//加载布局
        TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
        dialog_msg.setText(text);
        Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
        Button btnCacel = (Button) layout.findViewById(R.id.dialog_cacel);
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                showInterface.onClickOk();
            }
        });
        btnCacel.setVisibility(View.GONE);

    }

    /**
     * Prize-level picker with up to three radio buttons. Choosing one reports its label and closes
     * the dialog; there is no separate confirm button.
     */
    public static void showPrizListDialog(Context mContext, String[] leveles, final int checkPozition, final OnAddPrizeListClickInterface onAddPrizeListClickInterface) {
        //定义Dialog布局和参数
        LayoutInflater factory = LayoutInflater.from(mContext);
        LinearLayout layout = (LinearLayout) factory.inflate(R.layout.alert_prize_list_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setCancelable(false);

        final RadioButton r1 = (RadioButton) layout.findViewById(R.id.r1);
        final RadioButton r2 = (RadioButton) layout.findViewById(R.id.r2);
        final RadioButton r3 = (RadioButton) layout.findViewById(R.id.r3);
        // checkPozition 1 to 3 pre-checks r1 to r3; any other value, for example 0, leaves all
        // three as the layout defines them.
        switch (checkPozition) {
            case 1:
                r1.setChecked(true);
                break;
            case 2:
                r2.setChecked(true);
                break;
            case 3:
                r3.setChecked(true);
                break;
        }

        // Each label that matches one of the three level strings makes its radio visible; radios
        // with no match keep their layout visibility. leveles and each of its elements must be
        // non-null, because length and equals are called on them, and a repeated label only sets
        // the same radio visible again.
        for (int i = 0; i < leveles.length; i++) {
            if (leveles[i].equals("一等奖")) {
                r1.setVisibility(View.VISIBLE);
            }
            if (leveles[i].equals("二等奖")) {
                r2.setVisibility(View.VISIBLE);
            }
            if (leveles[i].equals("三等奖")) {
                r3.setVisibility(View.VISIBLE);
            }
        }


        //定义一个AlertDialog.Builder,设置相关属性.
        final AlertDialog noticeDialog = builder.create();
        // Reports the radio's displayed text, not the matching entry from leveles, and dismisses
        // after the listener returns.
        r1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddPrizeListClickInterface.onItemClick(r1.getText().toString());
                noticeDialog.dismiss();
            }
        });
        r2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddPrizeListClickInterface.onItemClick(r2.getText().toString());
                noticeDialog.dismiss();
            }
        });
        r3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddPrizeListClickInterface.onItemClick(r3.getText().toString());
                noticeDialog.dismiss();
            }
        });
        // The listeners are attached to the layout's views before show(), which works because they
        // are tied to the views, not to the dialog's content; show then setContentView keeps the
        // same order as the other dialogs.
        noticeDialog.show();//显示对话框
        noticeDialog.setContentView(layout);//加载布局

    }

    /**
     * Called when the user confirms with OK, never on Cancel or close; some helpers above accept a
     * null callback and others require one.
     */
    public interface ShowDialogCallBack {
        public void onClickOk();
    }

    /**
     * Receives the trimmed text from showInputDialog, or "" when the field was left blank.
     */
    public interface ShowInputDialogCallBack {
        public void onClickOk(String input);
    }
}
