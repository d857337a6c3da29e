/*
 * Shows an update prompt dialog for a VersionInfo. It is sized to three quarters of the screen
 * width and cannot be dismissed by touching outside it. The update button downloads the APK to
 * external storage through xutils HttpUtils. UpdateDownloadCallback then drives the progress bar
 * and button visibility, and on success hands the file to BDAutoUpdateSDK for installation. Every
 * other action simply cancels the dialog.
 */
package com.elvario.charge.firupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.liji.fir_autoupdate.VersionInfo;
import com.elvario.charge.R;

import java.io.File;
import java.math.BigDecimal;

/**
 * 提示用户更新的对话框
 *
 */
public class FirDialogUpdate extends Dialog {

    TextView txt_title;
    TextView txt_update_content;
    ProgressBar mPbLoad;
    Button btn_update;
    Button btn_update_cancel;
    TextView txt_action_2;
    TextView txt_action_3;
    Context mContext;
    TextView txt_main_tip;

    public FirDialogUpdate(final VersionInfo versionInfo, Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.fir_update_activity_confirm_dialog);
        mContext = context;
        txt_update_content = findViewById(R.id.txt_update_content);
        txt_main_tip = findViewById(R.id.txt_main_tip);
        txt_title = findViewById(R.id.txt_title);
        txt_action_2 = findViewById(R.id.txt_action_2);
        txt_action_3 = findViewById(R.id.txt_action_3);
        mPbLoad = findViewById(R.id.pb_load);
        btn_update = findViewById(R.id.btn_update);
        btn_update_cancel = findViewById(R.id.btn_update_cancel);
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        Log.d("metric.widthPixels ", "" + metric.widthPixels);
        Window window = getWindow();
        // 设置对话框大小：宽度为屏幕的3/4
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        // Integer arithmetic: a screen 1080 px wide gives a dialog width of 1080 * 3 / 4 = 810 px.
        wl.width = (metric.widthPixels * 3 / 4);
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(wl);
        setCanceledOnTouchOutside(false);
        // With a null versionInfo the title, content and update button keep their layout defaults,
        // and the update button gets no click listener.
        if (versionInfo != null) {
            txt_title.setText("发现新版本");
            txt_update_content.setText(versionInfo.getChangelog());
            // The file size in bytes is turned into megabytes and rounded half-up to one decimal
            // place. For example, 3,670,016 bytes / 1024 / 1024 = 3.5, shown as "开始更新(3.5M)".
            btn_update.setText("开始更新(" + NumUtils.getFormatNumber(new BigDecimal(versionInfo.getBinary().getFsize() * 1.0 / 1024 / 1024), 1) + "M)");
            txt_main_tip.setText("更新内容(V" + versionInfo.getVersionShort() + ")");
            // 按钮的事件处理
            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 删除已存在的升级包后重新下载
                    File filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/appdownload_fir/", versionInfo.getName() + ".apk");
                    // A missing file means the folder may not exist yet, so the parent directories
                    // are created. An existing file is deleted so the download writes a fresh
                    // copy.
                    if (!filepath.exists()) {
                        filepath.getParentFile().mkdirs();
                    } else {
                        filepath.delete();
                    }
                    HttpUtils http = new HttpUtils();
                    // The download runs asynchronously. This click handler returns immediately,
                    // and the callback below updates the dialog's views as progress arrives.
                    http.download(versionInfo.getInstall_url(),
                            filepath.getPath(),
                            new UpdateDownloadCallback());
                }
            });
        }

        btn_update_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        txt_action_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        txt_action_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Reflects download progress in the dialog's views and starts installation once the file is
     * complete.
     */
    private class UpdateDownloadCallback extends RequestCallBack<File> {

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // Installation uses the application context. The dialog itself is not cancelled on
            // success.
            BDAutoUpdateSDK.cpUpdateInstall(mContext.getApplicationContext(),
                    responseInfo.result.getPath());
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // On failure the progress bar and update button are hidden, the dialog is cancelled,
            // and the error message is shown in a toast.
            mPbLoad.setVisibility(View.GONE);
            btn_update.setVisibility(View.GONE);
            btn_update_cancel.setVisibility(View.VISIBLE);
            cancel();
            Toast.makeText(mContext, "下载失败, " + msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            Log.i("fircheckFirUpdate", "check from fir.im success! " + (int) (current / total));
            // The percentage is computed as current * 100 / total in long arithmetic. For example,
            // 512 of 2048 bytes gives 25.
            mPbLoad.setProgress((int) ((current * 100) / total));
            // The cancel button doubles as the progress label, for example "以后再说(25%)".
            btn_update_cancel.setText("以后再说(" + (int) ((current * 100) / total) + "%)");
        }

        @Override
        public void onStart() {
            // When the download starts, the update button is swapped for the progress bar so the
            // download cannot be started twice from this dialog.
            mPbLoad.setVisibility(View.VISIBLE);
            btn_update_cancel.setVisibility(View.VISIBLE);
            btn_update.setVisibility(View.GONE);
        }

        @Override
        public void onCancelled() {

        }

    }

}
