/*
 * Runs a camera scan screen that reads either an eight-digit charging stub number or a
 * twelve-character coupon code, depending on the "back_target" extra. Once the preview surface
 * exists, initCamera opens the camera, maps the on-screen crop box into camera pixels and creates
 * the decode handler; handleDecode receives each decoded string, checks its format and passes it
 * to start. Start either opens ActChargePay or sends the code to FragRechargeCoupon, then
 * finishes. As an alternative, eight text boxes are joined in submitCode, looked up through the
 * "stubInfo" request, and disposeMessage forwards the stub on success. The handler, hasSurface and
 * the camera driver are shared by resume, pause and every exit path.
 */
package com.elvario.charge.act.charge.connect;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ihidea.frame.utils.JSONUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnKey;
import com.mdx.mobile.Frame;
import com.mdx.mobile.http.Son;
import com.mdx.mobile.http.Updateone;
import com.mdx.mobile.http.json.Updateone2json;
import com.mdx.mobile.log.MLog;
import com.mdx.mobile.tasks.MException;
import com.elvario.charge.R;
import com.elvario.charge.act.common.ActBase;
import com.elvario.charge.act.user.FragRechargeCoupon;
import com.elvario.charge.model.M_Common;
import com.elvario.charge.model.M_StubInfo;
import com.elvario.charge.utils.LogUtils;
import com.elvario.charge.widget.HeadCustomeView;
import com.zbar.lib.camera.CameraManager;
import com.zbar.lib.decode.CaptureActivityHandler;
import com.zbar.lib.decode.InactivityTimer;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.act_charge_qr)
public class ActChargeQRcode extends ActBase implements SurfaceHolder.Callback {

	/**
	 * Returned by getPageName in both modes.
	 */
	private final static String TAG = "扫码充电";
	private final static String TAG_Q = "代金券扫码";
	/**
	 * Told of activity on every decode and shut down in destroy.
	 */
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Recomputed on every resume; false unless the ringer is in normal mode, and it gates both
	 * creating and playing the beep.
	 */
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.50f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;
	@ViewInject(R.id.headview)
	private HeadCustomeView headview;
	@ViewInject(R.id.img_view)
	private ImageView img_view;
	@ViewInject(R.id.capture_containter)
	private RelativeLayout mContainer;
	@ViewInject(R.id.rl_capture_crop)
	private RelativeLayout rl_capture_crop;
	/**
	 * The scan window in camera-resolution pixels, filled by initCamera and exposed through the
	 * getters below.
	 */
	private int x = 0;
	private int y = 0;
	private int cropWidth = 0;
	private int cropHeight = 0;
	private boolean isNeedCapture = false;
	@ViewInject(R.id.edit_code1)
	private EditText edit_code1;
	@ViewInject(R.id.edit_code2)
	private EditText edit_code2;
	@ViewInject(R.id.edit_code3)
	private EditText edit_code3;
	@ViewInject(R.id.edit_code4)
	private EditText edit_code4;
	@ViewInject(R.id.edit_code5)
	private EditText edit_code5;
	@ViewInject(R.id.edit_code6)
	private EditText edit_code6;
	@ViewInject(R.id.edit_code7)
	private EditText edit_code7;
	@ViewInject(R.id.edit_code8)
	private EditText edit_code8;
	@ViewInject(R.id.capture_scan_line)
	private ImageView capture_scan_line;
	private boolean isopent = false;
	/**
	 * Zero, which is also the value when the extra is missing, means charging mode; any other
	 * value switches to coupon mode, which hides the boxes, changes the title, the accepted format
	 * and where start sends the code.
	 */
	private int back_target;
	@ViewInject(R.id.ll_edt_code)
	private LinearLayout ll_edt_code;
	/**
	 * Joined box text from submitCode, sent as the "stubId" request parameter and forwarded by
	 * disposeMessage.
	 */
	private String stubId;
	@ViewInject(R.id.img_shan)
	private ImageView img_shan;
	/**
	 * Torch state; starts off and flips on each tap of img_shan.
	 */
	boolean isLightOff = true;
	@ViewInject(R.id.capture_preview)
	private SurfaceView surfaceView;

	@Override
	protected void create(Bundle savedInstanceState) {
		// Must run first so the injected view fields are set before any of them are used.
		ViewUtils.inject(this);
		edit_code1.setFocusable(true);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// With no extras at all, back_target stays 0 and the title keeps its layout value.
		if (extras != null) {
			back_target = extras.getInt("back_target", 0);
			if (back_target != 0) {
				ll_edt_code.setVisibility(View.GONE);
				headview.setTitle("代金券扫码");
			} else {
				headview.setTitle("扫码充电");
			}
		}
		// Must precede every CameraManager.get() in resume, pause and initCamera.
		CameraManager.init(getApplication());
		// False makes resume register this activity as surface callback instead of opening the
		// camera directly.
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		// The line keeps its x position and moves from 0 to 0.86 of the parent's height, taking
		// 2000 ms each way and reversing forever at a constant speed.
		TranslateAnimation mAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
				0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.86f);
		mAnimation.setDuration(2000);
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		capture_scan_line.setAnimation(mAnimation);
	}

	@Override
	protected void setViewsListener() {
		headview.setLeftImageClick(R.drawable.headview_back_selector,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		img_shan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The light is off, so this tap turns it on.
				if (isLightOff) {
					isLightOff = false;
					img_shan.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_photo_light_h));
					CameraManager.get().openLight();
				} else {
					isLightOff = true;
					img_shan.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_photo_light_n));
					CameraManager.get().offLight();
				}
			}
		});
	}

	/**
	 * Returning false leaves the key unconsumed, so the box still handles it; backspace deletes
	 * and also moves focus back.
	 */
	@OnKey({ R.id.edit_code1, R.id.edit_code2, R.id.edit_code3,
			R.id.edit_code4, R.id.edit_code5, R.id.edit_code6, R.id.edit_code7,
			R.id.edit_code8, })
	public boolean OnKey(TextView v, int keyCode, KeyEvent event) {
		switch (v.getId()) {
		// Backspace in boxes 2 to 7 moves focus to the previous box; box 1 has no earlier box.
		case R.id.edit_code2:
			if (keyCode == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				edit_code1.requestFocus();
			}
			break;
		case R.id.edit_code3:
			if (keyCode == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				edit_code2.requestFocus();
			}
			break;
		case R.id.edit_code4:
			if (keyCode == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				edit_code3.requestFocus();
			}
			break;
		case R.id.edit_code5:
			if (keyCode == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				edit_code4.requestFocus();
			}
			break;
		case R.id.edit_code6:
			if (keyCode == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				edit_code5.requestFocus();
			}
			break;
		case R.id.edit_code7:
			if (keyCode == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				edit_code6.requestFocus();
			}
			break;
		case R.id.edit_code8:
			// Checking only ACTION_DOWN makes one Enter press submit once, not again on release.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_ENTER) {
				submitCode();
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void dataLoad(int[] what) {
		// Only request code 1 is handled; the reply comes back to disposeMessage under the method
		// name "stubInfo".
		if (what[0] == 1) {
			this.loadData(new Updateone[] { new Updateone2json("stubInfo",
					new String[][] { { "stubId", stubId } }) });
		}
	}

	@Override
	public void disposeMessage(Son son) throws Exception {
		// The method name is checked so that replies to other requests are ignored.
		if (son.build != null && son.mgetmethod.equals("stubInfo")) {
			M_Common result = JSONUtils.deserialize(son.build.toString(),
					M_Common.class);
			MLog.D("result: " + result.getData());
			if (result.getCode() == 200) {
				M_StubInfo stub = JSONUtils.deserialize(result.getData(),
						M_StubInfo.class);
				if (stub != null) {
					// Same teardown order as pause: stop the decode handler, then release the
					// camera, before leaving the screen.
					if (handler != null) {
						handler.quitSynchronously();
						handler = null;
					}
					// 停止照相机的工作
					CameraManager.get().closeDriver();
					start(ActChargeQRcode.this, stubId);
				} else {
					Toast.makeText(ActChargeQRcode.this, "不存在该桩信息",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(ActChargeQRcode.this, "" + result.getText(),
						Toast.LENGTH_LONG).show();
			}
		}

	}

	public void submitCode() {
		StringBuilder sBuilder = new StringBuilder();
		// The eight boxes are read in order. An empty or blank entry shows an error instead of
		// querying.
		for (EditText edit : new EditText[] { edit_code1, edit_code2, edit_code3,
				edit_code4, edit_code5, edit_code6, edit_code7, edit_code8 }) {
			// Each box is trimmed, so a box holding only spaces adds nothing.
			sBuilder.append(edit.getText().toString().trim());
		}
		// Any single filled box is enough; for example, only box 1 holding "5" gives stubId "5".
		// The scanned-code format check is not applied here.
		if (!TextUtils.isEmpty(sBuilder.toString())) {
			/** 封装输入的桩编码 */
			stubId = sBuilder.toString();
			dataLoad(new int[] { 1 });
		} else {
			Toast.makeText(this, "编号输入有误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 解析二维码结果
	 */
	public void handleDecode(String rawResult, Bitmap barcode) {
		// Runs before validation, so rejected scans also beep and vibrate.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		if (TextUtils.isEmpty(rawResult)) {
			Toast.makeText(this, "扫描失败，请远离一些再扫描!", Toast.LENGTH_SHORT).show();
		} else if (!isCheckedNumber(rawResult)) {
			Toast.makeText(this, "二维码编号有误", Toast.LENGTH_SHORT).show();
		} else {
			// Shows the decoded frame; resume hides img_view again.
			img_view.setVisibility(View.VISIBLE);
			img_view.setImageBitmap(barcode);
			if (handler != null) {
				handler.quitSynchronously();
				handler = null;
			}
			// 停止照相机的工作
			CameraManager.get().closeDriver();
			// A valid scanned code goes straight to start without the stubInfo lookup used for
			// typed codes.
			start(ActChargeQRcode.this, rawResult);
		}
	}

	private boolean isCheckedNumber(String rawResult) {
		// Charging mode accepts "12345678" but rejects "1234567" and "1234567a"; coupon mode needs
		// exactly twelve ASCII letters or digits, such as "AB12CD34EF56". Without flags, \d
		// matches only ASCII digits.
		String reg = "^\\d{8}$";
		if (back_target != 0) {
			reg = "^[A-Za-z0-9]{12}$";
		}
		Pattern pat = Pattern.compile(reg);
		Matcher mat = pat.matcher(rawResult);
		return mat.matches();
	}

	@Override
	protected String getPageName() {
		return TAG;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void resume() {
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface already exists, the camera opens now; otherwise surfaceChanged opens it
		// later. An IOException returns early and skips the beep setup.
		if (hasSurface) {
			try {
				initCamera(surfaceHolder);
			} catch (IOException e) {
				showError(new MException(4,
						"拍照权限被第三方软件禁止\n请允许开放权限或直接输入二维码下桩编号"));
				e.printStackTrace();
				return;
			}
		} else {
			surfaceHolder.addCallback(this);
			// This surface type is deprecated, hence the suppressed warning, and newer platforms
			// ignore it.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes both turn the beep off.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
		img_view.setVisibility(View.GONE);
	}

	@Override
	protected void pause() {
		// The camera is released on every pause; resume reopens it.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		// 停止照相机的工作
		CameraManager.get().closeDriver();
	}

	@Override
	public void destroy() {
		try {
			// Caught so that an exception cannot skip releasing the media player.
			inactivityTimer.shutdown();
		} catch (Exception e) {
			LogUtils.e(this, e);
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	/**
	 * Both branches finish this screen; coupon mode broadcasts the code under the
	 * FragRechargeCoupon class name with what code 0.
	 */
	public void start(Context context, String QRcode) {
		if (back_target == 0) {
			Intent starter = new Intent(context, ActChargePay.class);
			starter.putExtra("QRcode", QRcode);
			context.startActivity(starter);
		} else {
			Frame.HANDLES.sentAll(FragRechargeCoupon.class.getName(), 0, QRcode);
		}
		finish();

	}

	/**
	 * Non-null only from initCamera until a teardown, so getHandler can return null.
	 */
	private CaptureActivityHandler handler;

	/**
	 * 获取当前的句柄
	 * 
	 */
	public Handler getHandler() {
		return handler;
	}

	public boolean isNeedCapture() {
		return isNeedCapture;
	}

	public void setNeedCapture(boolean isNeedCapture) {
		this.isNeedCapture = isNeedCapture;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getCropWidth() {
		return cropWidth;
	}

	public void setCropWidth(int cropWidth) {
		this.cropWidth = cropWidth;
	}

	public int getCropHeight() {
		return cropHeight;
	}

	public void setCropHeight(int cropHeight) {
		this.cropHeight = cropHeight;
	}

	private void initCamera(SurfaceHolder surfaceHolder) throws IOException {
		CameraManager.get().openDriver(surfaceHolder);
		Point point = CameraManager.get().getCameraResolution();
		// The camera axes are swapped: point.y becomes the width.
		int width = point.y;
		int height = point.x;
		// Example: a camera point (1280, 720) gives width 720 and height 1280; with a 1080x1920
		// container and a 540x540 crop box at (270, 480), x = 270*720/1080 = 180, y =
		// 480*1280/1920 = 320, and cropWidth = cropHeight = 360. Integer division truncates.
		int x = rl_capture_crop.getLeft() * width / mContainer.getWidth();
		int y = rl_capture_crop.getTop() * height / mContainer.getHeight();

		int cropWidth = rl_capture_crop.getWidth() * width
				/ mContainer.getWidth();
		int cropHeight = rl_capture_crop.getHeight() * height
				/ mContainer.getHeight();

		setX(x);
		setY(y);
		setCropWidth(cropWidth);
		setCropHeight(cropHeight);
		// 设置是否需要截图
		setNeedCapture(true);
		// Created once; a later call reuses the existing handler.
		if (handler == null) {
			handler = new CaptureActivityHandler(ActChargeQRcode.this);
		}
	}

	/**
	 * Surface 变换
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Only the first change opens the camera; hasSurface is set only on success, so a failed
		// open is retried on the next change.
		if (!hasSurface) {
			try {
				initCamera(holder);
				hasSurface = true;
			} catch (Exception e) {
				showError(new MException(4,
						"拍照权限被第三方软件禁止 \n请允许开放权限或直接输入二维码下桩编号"));
				e.printStackTrace();
			}
		}
	}

	private boolean hasSurface;

	public void surfaceCreated(SurfaceHolder holder) {

	}

	/**
	 * Makes the next resume wait for the surface again instead of opening the camera at once.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 声音初始化
	 */
	private void initBeepSound() {
		// Built once and reused; on IOException the player is dropped to null, so
		// playBeepSoundAndVibrate only vibrates.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor is no longer needed once the data source is set.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play so the next start plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

}
