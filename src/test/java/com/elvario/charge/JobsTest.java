/*
 * Runs the app's screens under Robolectric against a ChargeServer on port 8090, which is started
 * before each test and stopped after it, with one back camera registered so the scanner can open
 * it. Replies come from background threads that post to the main looper, so waitFor idles that
 * looper and polls until a dialog, toast or started activity appears. scanner and showCode drive
 * ActChargeQRcode without a real surface or camera, handing a built frame straight to the
 * scanner's handler. Some tests stop the server partway through to force network failures.
 */
package com.elvario.charge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvario.charge.act.ActMain;
import com.elvario.charge.act.charge.connect.ActChargePay;
import com.elvario.charge.act.charge.connect.ActChargeQRcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.zbar.lib.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Supplier;

import server.ChargeServer;

/** The app's jobs, from its launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = ChargeServer.start(8090);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 reports facing back, which is what CameraManager.openDriver looks for;
		// without it the scanner finds no camera.
		ShadowCamera.addCameraInfo(0, back);
		// Gives every data source empty media info, so ShadowMediaPlayer accepts whatever source
		// the screens hand a player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void tearDown() {
		server.stop(0);
		// No test pauses its scanner, which would close the camera.
		CameraManager.init(RuntimeEnvironment.getApplication());
		// The init call before this line makes sure get() returns an instance even when no scanner
		// ran. The manager is static, so without this its camera would stay open into the next
		// test.
		CameraManager.get().closeDriver();
	}

	/**
	 * Tries up to 250 times, about 20 ms apart (roughly five seconds), idling the main looper
	 * before each look so that posted replies run. A null or Boolean.FALSE result means not yet; a
	 * predicate's false autoboxes to that same Boolean.FALSE, so the identity test catches it. Any
	 * other value is returned, and running out of tries throws AssertionError.
	 */
	private static Object waitFor(Supplier<Object> found) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			ShadowLooper.idleMainLooper();
			Object value = found.get();
			if (value != null && value != Boolean.FALSE) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Starts a fresh ActMain and returns the first dialog it shows, which in these tests is the
	 * update offer built from the "latest" reply.
	 */
	private static Dialog updateDialog() throws InterruptedException {
		Robolectric.setupActivity(ActMain.class);
		return (Dialog) waitFor(() -> ShadowDialog.getLatestDialog());
	}

	/**
	 * Builds and resumes the scanner with the given intent, then calls surfaceChanged by hand,
	 * because Robolectric does not drive the preview's SurfaceHolder callbacks.
	 */
	private static ActChargeQRcode scanner(Intent intent) {
		ActChargeQRcode scan = Robolectric.buildActivity(ActChargeQRcode.class, intent).setup().get();
		scan.surfaceChanged(((SurfaceView) scan.findViewById(R.id.capture_preview)).getHolder(), 0, 0, 0);
		return scan;
	}

	/** Hands the scanner a 640x480 NV21 frame whose crop box, turned into portrait, shows text as a QR code. */
	private static void showCode(ActChargeQRcode scan, String text) throws Exception {
		// The code is drawn at exactly the crop box's size, so its modules fill the area the
		// handler decodes.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, scan.getCropWidth(), scan.getCropHeight());
		// 640*480 luminance bytes plus half as many for the NV21 chroma, which stay 0 and are
		// never read by the luminance decode. 640x480 has to match the camera resolution that the
		// handler uses to turn the frame.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		for (int i = 0; i < 640 * 480; i++) {
			// Undoes the handler's quarter turn: landscape pixel i (row i / 640, column i % 640)
			// lands at portrait column 479 - row and portrait row i % 640, and subtracting the
			// crop offset makes both relative to the box. For example, i = 645 is landscape row 1,
			// column 5, which gives column 478 - getX() and row 5 - getY().
			int column = 479 - i / 640 - scan.getX();
			int row = i % 640 - scan.getY();
			// Pixels outside the box stay light, so only the code appears in the crop.
			boolean dark = column >= 0 && row >= 0 && column < code.getWidth() && row < code.getHeight() && code.get(column, row);
			// Dark modules become luminance 0 and light ones 255, which is stored as byte -1.
			frame[i] = (byte) (dark ? 0 : 255);
		}
		((Camera.PreviewCallback) scan.getHandler()).onPreviewFrame(frame, null);
	}

	/**
	 * Sends only a key-down event to the focused box; the scanner's key listeners receive it
	 * through dispatchKeyEvent.
	 */
	private static void press(View box, int keyCode) {
		box.requestFocus();
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void launcherOffersTheNewerVersionAndOpensTheChargingScan() throws Exception {
		// Resolving the launch intent checks that the manifest makes ActMain the launcher.
		Intent start = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.elvario.charge");
		assertEquals(ActMain.class.getName(), start.getComponent().getClassName());
		ActMain home = Robolectric.buildActivity(ActMain.class, start).setup().get();
		// The coupon fragment sits in the home layout and must be resumed along with it.
		assertTrue(home.getFragmentManager().findFragmentById(R.id.frag_coupon).isResumed());
		// The update reply comes from a background request, so the test waits for the dialog
		// instead of looking it up at once.
		Dialog dialog = (Dialog) waitFor(() -> ShadowDialog.getLatestDialog());
		assertEquals("发现新版本", text(dialog.findViewById(R.id.txt_title)));
		assertEquals("扫码更快", text(dialog.findViewById(R.id.txt_update_content)));
		assertEquals("更新内容(V1.1)", text(dialog.findViewById(R.id.txt_main_tip)));
		assertEquals("开始更新(0.0M)", text(dialog.findViewById(R.id.btn_update)));
		dialog.findViewById(R.id.btn_update_cancel).performClick();
		assertFalse(dialog.isShowing());
		home.findViewById(R.id.btn_scan).performClick();
		Intent scan = shadowOf(home).getNextStartedActivity();
		assertEquals(ActChargeQRcode.class.getName(), scan.getComponent().getClassName());
		// The default of -1 makes a missing extra fail instead of passing as 0.
		assertEquals(0, scan.getIntExtra("back_target", -1));
	}

	@Test
	public void updateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
		Dialog dialog = updateDialog();
		dialog.findViewById(R.id.btn_update).performClick();
		// The test waits here because the install intent is started only after the background
		// download has finished.
		Intent install = (Intent) waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file, found through the intent's file URI, must equal
		// stubs/server/charge.apk byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/charge.apk")),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// After the download, the cancel button shows the progress reached, here 100%.
		assertEquals("以后再说(100%)", text(dialog.findViewById(R.id.btn_update_cancel)));
	}

	@Test
	public void failedDownloadToastsAndClosesTheDialog() throws Exception {
		Dialog dialog = updateDialog();
		// Stopping the server after the dialog is up makes only the download fail, not the version
		// check.
		server.stop(0);
		dialog.findViewById(R.id.btn_update).performClick();
		String toast = (String) waitFor(() -> ShadowToast.getTextOfLatestToast());
		// Only the prefix is checked, so the text after it may vary.
		assertTrue(toast, toast.startsWith("下载失败, "));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void scannedPileCodeOpensThePayScreenAndAWrongOneIsRefused() throws Exception {
		ActChargeQRcode scan = scanner(new Intent());
		// An eight-character code containing a letter is refused with a toast, and the same
		// scanner still decodes the next frame.
		showCode(scan, "1234567a");
		assertEquals("二维码编号有误", ShadowToast.getTextOfLatestToast());
		showCode(scan, "12345678");
		// Acceptance vibrates for 200 ms, finishes the scanner and starts ActChargePay with the
		// code in its QRcode extra.
		assertEquals(200, shadowOf(scan.getSystemService(Vibrator.class)).getMilliseconds());
		assertTrue(scan.isFinishing());
		// The started intent is fed to a real ActChargePay to check that the number arrives intact
		// and is shown.
		ActChargePay pay = Robolectric.buildActivity(ActChargePay.class, shadowOf(scan).getNextStartedActivity()).setup().get();
		assertEquals("桩编号: 12345678", text(((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0)));
	}

	@Test
	public void scannedCouponReachesTheCouponScreen() throws Exception {
		ActMain home = Robolectric.setupActivity(ActMain.class);
		// The coupon scan button belongs to the home screen's FragRechargeCoupon, which sends
		// back_target 1.
		home.findViewById(R.id.btn_scan_coupon).performClick();
		// The scanner is built from the intent the fragment started, so it runs in coupon mode.
		ActChargeQRcode scan = scanner(shadowOf(home).getNextStartedActivity());
		// Coupon mode hides the row of digit boxes and retitles the header, whose title is child
		// 1.
		assertEquals(View.GONE, scan.findViewById(R.id.ll_edt_code).getVisibility());
		assertEquals("代金券扫码", text(((ViewGroup) scan.findViewById(R.id.headview)).getChildAt(1)));
		showCode(scan, "AB12CD34EF56");
		// The decoded text lands in the box of the still-live home screen's fragment, which
		// receives it through disMsg type 0.
		assertEquals("AB12CD34EF56", text(home.findViewById(R.id.edt_code)));
		assertTrue(scan.isFinishing());
	}

	@Test
	public void flashlightTurnsTheTorchOnAndOff() {
		// The torch state is read back from camera 0's parameters, and the icon from the
		// drawable's source resource, which is _h while on and _n while off.
		ImageView flash = (ImageView) scanner(new Intent()).findViewById(R.id.img_shan);
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open(0).getParameters().getFlashMode());
		assertEquals(R.drawable.btn_photo_light_h, shadowOf(flash.getDrawable()).getCreatedFromResId());
		flash.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, Camera.open(0).getParameters().getFlashMode());
		assertEquals(R.drawable.btn_photo_light_n, shadowOf(flash.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void headerBackFinishesAndAFailedCameraShowsThePermissionAlert() {
		// With no camera registered the scanner cannot open one and shows the camera-permission
		// alert instead. Child 0 of the header, the back image, then finishes the scanner when
		// clicked.
		ShadowCamera.clearCameraInfo();
		ActChargeQRcode scan = scanner(new Intent());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("拍照权限被第三方软件禁止"));
		((ViewGroup) scan.findViewById(R.id.headview)).getChildAt(0).performClick();
		assertTrue(scan.isFinishing());
	}

	@Test
	public void typedPileNumberIsCheckedByTheServerAndDeleteMovesBackOneBox() throws Exception {
		ActChargeQRcode scan = scanner(new Intent());
		TextView box = (TextView) scan.findViewById(R.id.edit_code8);
		// Enter with the boxes empty is refused at once with a toast, without waiting for the
		// server.
		press(box, KeyEvent.KEYCODE_ENTER);
		assertEquals("编号输入有误", ShadowToast.getTextOfLatestToast());
		// The server answers a number it does not know with a toast, which arrives after the
		// request, so the test waits for it.
		box.setText("99999999");
		press(box, KeyEvent.KEYCODE_ENTER);
		waitFor(() -> "不存在该桩信息".equals(ShadowToast.getTextOfLatestToast()));
		ViewGroup row = (ViewGroup) scan.findViewById(R.id.ll_edt_code);
		// One digit in each of the eight boxes forms 12345678, which the server accepts, so the
		// pay screen is started with that number.
		for (int i = 0; i < 8; i++) {
			((TextView) row.getChildAt(i)).setText("12345678".substring(i, i + 1));
		}
		press(box, KeyEvent.KEYCODE_ENTER);
		assertEquals("12345678", ((Intent) waitFor(() -> shadowOf(scan).getNextStartedActivity())).getStringExtra("QRcode"));
		// With the server gone, the same request cannot connect, and ActBase.showError shows its
		// fixed network alert.
		server.stop(0);
		press(box, KeyEvent.KEYCODE_ENTER);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("网络不给力,无法连接到服务器", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		press(scan.findViewById(R.id.edit_code3), KeyEvent.KEYCODE_DEL);
		assertTrue(scan.findViewById(R.id.edit_code2).isFocused());
	}
}
