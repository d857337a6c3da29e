/*
 * Base class for fragments. It reports page start and end to MobclickAgent, keyed by getHId(), on
 * resume and pause, and shows MException errors as XMessage alerts.
 */
package com.elvario.charge.fragment;

import android.text.TextUtils;

import com.mdx.mobile.activity.MFragment;
import com.mdx.mobile.tasks.MException;
import com.umeng.analytics.MobclickAgent;
import com.elvario.charge.utils.LogUtils;
import com.elvario.charge.widget.message.XMessage;

public abstract class BaseFragment extends MFragment {

    @Override
    protected void pause() {
        try {
            super.pause();
            // Exceptions from the superclass or analytics are only printed, so a failure here
            // never interrupts the fragment lifecycle.
            MobclickAgent.onPageEnd(getHId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void resume() {
        try {
            super.resume();
            MobclickAgent.onPageStart(getHId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void showError(MException me) {
        if (me != null) {
            // Code 98 or an empty message shows a generic network-failure alert. Any other error
            // shows its own message.
            if (me.getCode()==98 || TextUtils.isEmpty(me.getMessage())) {
                XMessage.alert(getActivity(), "网络不给力,无法连接到服务器");
            } else {
                XMessage.alert(getActivity(), me.getMessage());
            }
            LogUtils.d("actbase error " + me.getCode());
        } else {
            // A null exception is only logged; no alert is shown.
            LogUtils.d("actbase error me is null");
        }
    }
}
