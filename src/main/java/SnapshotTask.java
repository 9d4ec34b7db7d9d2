/*
 * Takes a snapshot on a background thread and stops the player; on success it shows the face
 * canvas, hands it the image and scales it to screen width.
 */
import javax.microedition.lcdui.Display;

class SnapshotTask extends Thread {
	private final CameraCanvas canvas;

	SnapshotTask(CameraCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {

		try {

			boolean result = canvas.getSnapData();
			canvas.StopPlayer();

			if (result == false) {

				return;
			} else {

				Display.getDisplay(canvas.midlet).setCurrent(
						canvas.faceAgeCanvas);

				Thread.sleep(200);

				canvas.faceAgeCanvas.setFace(canvas.getDisplayImage());

				int bitmapWidth = canvas.faceAgeCanvas.face.getWidth();
				int bitmapHeight = canvas.faceAgeCanvas.face.getHeight();

				int desiredWidth = canvas.faceAgeCanvas.getScreenWidth();
				// Height keeps the aspect ratio: a 640x480 shot on a 240-wide screen gives
				// 480*240/640 = 180.
				int desiredHeight = bitmapHeight * desiredWidth / bitmapWidth;

				canvas.faceAgeCanvas.face = CameraCanvas.scaleImage(
						canvas.faceAgeCanvas.face, desiredWidth,
						desiredHeight);

				FaceAgeAppCanvas.screenState = -1;
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		} finally {
			System.gc();
		}

	}

}
