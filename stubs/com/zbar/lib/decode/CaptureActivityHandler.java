// Stand-in for com.zbar.lib's CaptureActivityHandler: decodes camera frames with ZXing inside the activity's crop box.
package com.zbar.lib.decode;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

import com.elvario.charge.act.charge.connect.ActChargeQRcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zbar.lib.camera.CameraManager;

public final class CaptureActivityHandler extends Handler implements Camera.PreviewCallback {
	private final ActChargeQRcode activity;
	private boolean running = true;

	public CaptureActivityHandler(ActChargeQRcode activity) {
		this.activity = activity;
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(this);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!running) {
			return;
		}
		// The landscape NV21 frame's luminance is turned a quarter clockwise into portrait, then cropped.
		Point size = CameraManager.get().getCameraResolution();
		int width = size.x;
		int height = size.y;
		byte[] portrait = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				portrait[x * height + height - 1 - y] = data[y * width + x];
			}
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(portrait, height, width,
				activity.getX(), activity.getY(), activity.getCropWidth(), activity.getCropHeight(), false);
		Result result;
		try {
			result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			CameraManager.get().requestPreviewFrame(this);
			return;
		}
		Bitmap barcode = null;
		if (activity.isNeedCapture()) {
			barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		}
		activity.handleDecode(result.getText(), barcode);
	}

	public void quitSynchronously() {
		running = false;
		CameraManager.get().stopPreview();
	}
}
