/*
 * Shows the app version and two entries: one opens the feature introduction screen, the other
 * opens a technical support dialog that is visible only on Chinese locales. The support dialog is
 * created on first tap, shown again on later taps, and dismissed when the fragment is destroyed.
 */
package com.quanetia.attendanceassistant.fragment;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetia.android.framework.base.BaseFragment;
import com.quanetia.android.framework.common.utils.ZkframeworkCommonUtil;
import com.quanetia.android.framework.utils.DataAnalyticsHelper;
import com.quanetia.android.framework.utils.StartActivityUtil;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.activity.FunctionIntroduceActivity;
import com.quanetia.attendanceassistant.utils.SystemUtils;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_version;
    private RelativeLayout rlyFunctionIntroduction;
    private RelativeLayout rlyFunctionSupport;
    /**
     * Created lazily on the first support tap and reused after that, so each tap shows the same
     * instance.
     */
    private Dialog supportDialog;

    @Override
    protected int loadLayout() {
        return R.layout.fragment_more;
    }

    @Override
    protected void setView() {
        tv_version = (TextView) contentView.findViewById(R.id.tv_version);
        rlyFunctionIntroduction = (RelativeLayout) contentView.findViewById(R.id.rly_function_introduction);
        rlyFunctionSupport = (RelativeLayout) contentView.findViewById(R.id.rly_function_support);
    }

    @Override
    protected void setValue() {
        setTextTitle(R.string.str_more);
        // When the fragment has no context the version label is left unset rather than failing on
        // the package lookup.
        if (getContext() != null) {
            // 获取软件版本号
            tv_version.setText(ZkframeworkCommonUtil.getPackageInfo(getContext()).versionName);
        }
    }

    @Override
    protected void setListener() {
        // Both rows share this fragment's onClick, which dispatches on view id.
        rlyFunctionIntroduction.setOnClickListener(this);
        rlyFunctionSupport.setOnClickListener(this);

        //技术支持仅在中文环境下显示
        if (SystemUtils.isChinese(mContext)) {
            rlyFunctionSupport.setVisibility(View.VISIBLE);
        } else {
            rlyFunctionSupport.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_function_introduction:
                DataAnalyticsHelper.logEvent("更多-功能介绍");
                StartActivityUtil.startActivity(mContext,FunctionIntroduceActivity.class);

                break;
            case R.id.rly_function_support:
                DataAnalyticsHelper.logEvent("更多-技术支持");
                if (supportDialog == null) {
                    // The listener is wired to the dialog's back text, which closes the dialog
                    // only if it is showing.
                    supportDialog = createSupportDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (supportDialog != null && supportDialog.isShowing()) {
                                supportDialog.dismiss();
                            }
                        }
                    });
                }
                supportDialog.show();
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the fragment's window.
        if (supportDialog != null) {
            supportDialog.dismiss();
        }
    }

    /**
     * @param onClickListener 取消监听
     * @return dialog
     */
    public Dialog createSupportDialog(View.OnClickListener onClickListener) {
        // Inflated with no parent, so the dialog's own content view sets its layout.
        View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_support, null);
        TextView dialog_back = (TextView) layout.findViewById(R.id.dialog_back);
        dialog_back.setOnClickListener(onClickListener);
        Dialog myDialog = new Dialog(mContext, R.style.dialog);
        myDialog.setCancelable(true);
        // The back key can close the dialog, but taps outside it cannot.
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setContentView(layout);
        if (myDialog.getWindow() != null) {
            WindowManager.LayoutParams params = myDialog.getWindow().getAttributes();
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            params.gravity = Gravity.CENTER;
            // The dialog takes 70% of the screen width; a 1080-pixel-wide screen gives 756 pixels.
            params.width = (int) (dm.widthPixels * 0.70);
            myDialog.getWindow().setAttributes(params);
        }
        return myDialog;
    }
}
