/*
 * Drives the camera screen through AppDriver. The tests check the preview's scaling, that the
 * player stays stopped after a picture until Back, that an encoding the camera refuses is skipped,
 * and that a player stopped while playing is started again. Each test starts a fresh app.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

public class CameraTest {

	@After
	public void clearEncodings() {
		// Only one test sets the encodings; clearing the property after every test keeps it from
		// the next test's camera in the same JVM.
		System.clearProperty("video.snapshot.encodings");
	}

	@Test
	public void pictureShowsOnPreviewScaledToScreenWidthAndBackTakesAnother() throws Exception {
		FaceAgeAppCanvas canvas = AppDriver.start("http://127.0.0.1:9/PhotoEffect/");
		CameraCanvas camera = AppDriver.takePicture();

		BufferedImage source = ImageIO.read(new File("stubs/camera.png"));
		assertEquals(240, canvas.face.getWidth());
		// Height keeps the aspect ratio with integer division; a 320x240 picture gives 240 * 240 /
		// 320 = 180.
		assertEquals(240 * source.getHeight() / source.getWidth(), canvas.face.getHeight());
		int[] expected = new int[240 * canvas.face.getHeight()];
		// Expected pixels are nearest-neighbour samples: for a 320-wide source, preview x = 3
		// reads source x = 3 * 320 / 240 = 4.
		for (int y = 0; y < canvas.face.getHeight(); y++)
			for (int x = 0; x < 240; x++)
				expected[y * 240 + x] = source.getRGB(x * source.getWidth() / 240,
						y * source.getHeight() / canvas.face.getHeight()) & 0xFFFFFF;
		assertArrayEquals(expected, AppDriver.preview());

		// The camera was stopped for the picture and is not restarted by itself.
		Thread.sleep(800);
		assertNotEquals(Player.STARTED, camera.player.getState());

		canvas.keyPressed(AppDriver.BACK);
		// Back must return to the same CameraCanvas, and its player must start again.
		AppDriver.waitFor(() -> AppDriver.current() == camera && camera.player.getState() == Player.STARTED);
		camera.keyPressed(AppDriver.SELECT);
		AppDriver.waitFor(() -> FaceAgeAppCanvas.screenState == 4 && AppDriver.current() == canvas);
	}

	@Test
	public void encodingTheCameraLacksIsSkipped() throws Exception {
		System.setProperty("video.snapshot.encodings",
				"encoding=png&width=320&height=240 encoding=jpeg&width=160&height=120");
		AppDriver.start("http://127.0.0.1:9/PhotoEffect/");
		CameraCanvas camera = AppDriver.takePicture();
		// Smallest first: jpeg is tried first, and the camera's picture is a PNG.
		assertEquals("encoding=png&width=320&height=240", AppDriver.field(camera, "selectedEncoding"));
	}

	@Test
	public void playerStoppedWhilePlayingIsRestarted() throws Exception {
		AppDriver.start("http://127.0.0.1:9/PhotoEffect/");
		CameraCanvas camera = AppDriver.openCamera();

		// The stub player drops from STARTED to PREFETCHED and tells its listeners STOPPED; the
		// test then waits for the canvas to start it again.
		camera.player.stop();
		assertEquals(Player.PREFETCHED, camera.player.getState());
		AppDriver.waitFor(() -> camera.player.getState() == Player.STARTED);
	}
}
