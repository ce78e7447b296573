// Stand-in for the phone's camera hardware behind android.hardware.Camera: a Robolectric shadow (named in
// src/test/resources/robolectric.properties) over Robolectric's ShadowCamera, whose takePicture hands empty data.
// The phone has a back camera (id 0, sensor turned 90 degrees) and a front camera (id 1, turned 270 degrees).
// A shot is a real JPEG of the picture size set in the camera's parameters, of a scene whose left half is red and
// right half blue as the sensor sees it; like the device, the camera answers on the looper of the caller, after
// the shutter, and its preview stops; a shot asked for while the preview is stopped fails.
// getOpened() tells the tests which camera the app opened last.
package standin;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Handler;
import android.os.Looper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
	/**
	 * Static, so it holds the last camera opened through any instance; nothing in this class
	 * clears it.
	 */
	private static Camera opened;

	@RealObject
	private Camera camera;

	/** The camera the app opened last. */
	public static Camera getOpened() {
		return opened;
	}

	@Implementation
	protected static Camera open(int cameraId) {
		// ShadowCamera.open builds the Camera and its shadow; this only records the result.
		opened = ShadowCamera.open(cameraId);
		return opened;
	}

	@Implementation
	protected static int getNumberOfCameras() {
		// Two cameras always. getCameraInfo treats any id other than 0 as the front camera, turned
		// 270 degrees.
		return 2;
	}

	@Implementation
	protected static void getCameraInfo(int cameraId, CameraInfo info) {
		info.facing = cameraId == 0 ? CameraInfo.CAMERA_FACING_BACK : CameraInfo.CAMERA_FACING_FRONT;
		info.orientation = cameraId == 0 ? 90 : 270;
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		takePicture(shutter, raw, null, jpeg);
	}

	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
		// This check runs before the shot is made, so a failed call leaves the preview running and
		// posts nothing.
		if (!isPreviewing()) {
			throw new RuntimeException("takePicture failed");
		}
		// The picture size comes from the current parameters, so a 640x480 size gives a 640x480
		// JPEG.
		Camera.Size size = getParameters().getPictureSize();
		final byte[] data = shot(size.width, size.height);
		// The preview stops during the call, before any callback runs, so a second takePicture
		// before startPreview throws.
		stopPreview();
		// Callbacks run later on the caller's looper, never inside takePicture, so the calling
		// thread needs a looper.
		new Handler(Looper.myLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (shutter != null) {
					shutter.onShutter();
				}
				if (raw != null) {
					// Only the jpeg callback gets bytes; raw and postview get null.
					raw.onPictureTaken(null, camera);
				}
				if (postview != null) {
					postview.onPictureTaken(null, camera);
				}
				if (jpeg != null) {
					jpeg.onPictureTaken(data, camera);
				}
			}
		});
	}

	private static byte[] shot(int width, int height) {
		// The image is RGB with no alpha, which the JPEG writer accepts.
		BufferedImage scene = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scene.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, width / 2, height);
		g.setColor(Color.BLUE);
		// With an odd width the right half is one column wider: width 5 gives 2 red and 3 blue
		// columns.
		g.fillRect(width / 2, 0, width - width / 2, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// JPEG is lossy, so pixels near the red/blue edge are not pure colours.
			ImageIO.write(scene, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
