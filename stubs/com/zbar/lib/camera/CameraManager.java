// Stand-in for com.zbar.lib's CameraManager, on android.hardware.Camera: the back camera shown in portrait.
package com.zbar.lib.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
	private static CameraManager cameraManager;
	private Camera camera;
	private Point resolution;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			try {
				for (int id = 0; camera == null && id < Camera.getNumberOfCameras(); id++) {
					Camera.getCameraInfo(id, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						camera = Camera.open(id);
					}
				}
			} catch (RuntimeException e) {
				throw new IOException(e);
			}
			if (camera == null) {
				throw new IOException("no back camera");
			}
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);
			Camera.Size size = camera.getParameters().getPreviewSize();
			resolution = new Point(size.width, size.height);
		}
	}

	public Point getCameraResolution() {
		return resolution;
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		camera.startPreview();
	}

	public void stopPreview() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
		}
	}

	public void requestPreviewFrame(Camera.PreviewCallback callback) {
		camera.setOneShotPreviewCallback(callback);
	}

	public void openLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void offLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}
}
