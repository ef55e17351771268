/*
 * Base for the check fragments. It keeps an opt-in flag for EventBus and ties registration to the
 * fragment's view: it registers in onViewCreated and unregisters in onDestroyView.
 * identityUserInfo gives subclasses a one-button message dialog built from DialogUtil's builder.
 */
package com.gartetro.battery.star.activity.check;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.util.DialogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 检测页面 Fragment 基类。子类在 onCreate 中调用 setNeedEventBus(true) 后,
 * 视图创建完成时注册 EventBus, 视图销毁时注销。
 */
public abstract class FG_Base extends Fragment {

    /**
     * Must be set before onViewCreated runs; setting it later has no effect until the view is
     * created again.
     */
    private boolean needEventBus = false;

    public void setNeedEventBus(boolean needEventBus) {
        this.needEventBus = needEventBus;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception.
        if (needEventBus && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters whenever the fragment is registered, whatever needEventBus says. It runs
        // before super, so no event reaches a fragment whose view is being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * 显示提示信息, 点击确定关闭
     */
    public void identityUserInfo(String resource) {
        AlertDialog alertDialog;
        AlertDialog.Builder builder = DialogUtil
                .getAlertDialogBuilder(getActivity()).setMessage(resource)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
    }
}
