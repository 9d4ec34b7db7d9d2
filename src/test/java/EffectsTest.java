/*
 * Tests the effects on the preview and the save path. Expected pixels come from FaceAgeAppCanvas's
 * static effect methods, applied to the picture's pixels taken before any effect. One test cycles
 * effects with the zoom button and right soft key until they wrap, one checks the median helper,
 * one saves a PNG and checks its CRCs and pixels, and one sets a folder that can't be written.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

public class EffectsTest {

	@After
	public void clearPhotosFolder() {
		// Only the last test sets the folder; clearing it keeps later tests on the default
		// location.
		System.clearProperty("fileconn.dir.photos");
	}

	@Test
	public void effectCycleReachesChosenEffectAndWraps() throws Exception {
		FaceAgeAppCanvas canvas = AppDriver.start("http://127.0.0.1:9/PhotoEffect/");
		AppDriver.takePicture();
		int width = canvas.face.getWidth(), height = canvas.face.getHeight();
		int[] original = new int[width * height];
		// The picture's pixels before any effect, the input every expected effect is computed
		// from.
		canvas.face.getRGB(original, 0, width, 0, 0, width, height);

		AppDriver.tap(216, 296); // the zoom-in button: effect 1
		AppDriver.waitFor(() -> FaceAgeAppCanvas.screenState == 4);
		assertArrayEquals(AppDriver.rgbOf(FaceAgeAppCanvas.EmbossGrayPixels(original, width, height)),
				AppDriver.preview());
		// Eighteen presses from effect 1 reach effect 19, which is compared with GetOtherEffect
		// kind 12.
		for (int effect = 2; effect <= 19; effect++)
			AppDriver.nextEffect();
		assertArrayEquals(AppDriver.rgbOf(FaceAgeAppCanvas.GetOtherEffect(original, width, height, 12)),
				AppDriver.preview());
		AppDriver.nextEffect(); // wraps to effect 0
		assertArrayEquals(AppDriver.rgbOf(FaceAgeAppCanvas.ContourPixels(original, width, height)),
				AppDriver.preview());
		// Darkening a pixel with no red keeps it as it is.
		assertEquals(0xFF00FF80, canvas.darkPixel(0xFF00FF80));
	}

	@Test
	public void medianOfTwentyFiveIsTheMiddleValue() {
		int[] values = new int[25];
		for (int i = 0; i < 25; i++)
			values[i] = (i * 7) % 25 * 10; // 0, 10, ... 240, shuffled
		// 7 and 25 share no factor, so i * 7 % 25 takes each of 0 to 24 once; sorted, the 13th of
		// 25 values is 12 * 10 = 120.
		assertEquals(120, FaceAgeAppCanvas.SortMedian5x5(values));
	}

	@Test
	public void saveWritesPngOfPreviewThenCameraButtonTakesAnother() throws Exception {
		FaceAgeAppCanvas canvas = AppDriver.start("http://127.0.0.1:9/PhotoEffect/");
		AppDriver.takePicture();
		AppDriver.nextEffect();
		int[] shown = AppDriver.preview();

		AppDriver.tap(121, 296); // OK
		// OK leads to state 7 and Save to state 8, each checked right after the tap with no wait.
		assertEquals(7, FaceAgeAppCanvas.screenState);
		AppDriver.tap(120, 296); // Save
		assertEquals(8, FaceAgeAppCanvas.screenState);
		assertEquals("file:///c/", AppDriver.field(canvas, "location"));
		String name = AppDriver.field(canvas, "fileName") + ".png";
		byte[] file = Files.readAllBytes(new File(AppDriver.HOME, ".microemulator/filesystem/c/" + name).toPath());
		// Each chunk's CRC-32 is right, as strict readers require.
		DataInputStream chunks = new DataInputStream(new ByteArrayInputStream(file, 8, file.length - 8));
		while (chunks.available() > 0) {
			// Type plus data, exactly the bytes the chunk's CRC covers.
			byte[] chunk = new byte[chunks.readInt() + 4];
			chunks.readFully(chunk);
			CRC32 crc = new CRC32();
			crc.update(chunk);
			// CRC32 gives an unsigned value in a long; the int cast matches readInt's signed int.
			assertEquals((int) crc.getValue(), chunks.readInt());
		}
		BufferedImage saved = ImageIO.read(new ByteArrayInputStream(file));
		int[] rgb = saved.getRGB(0, 0, saved.getWidth(), saved.getHeight(), null, 0, saved.getWidth());
		assertEquals(240, saved.getWidth());
		// PNG is lossless, so the saved pixels must equal the preview exactly.
		assertArrayEquals(shown, AppDriver.rgbOf(rgb));

		AppDriver.tap(24, 296); // the camera button
		AppDriver.waitFor(() -> AppDriver.current() instanceof CameraCanvas);
	}

	@Test
	public void unwritableFolderSaysHandsetNotSupported() throws Exception {
		// A folder that does not exist; the save still reaches state 8, with the message as
		// location.
		System.setProperty("fileconn.dir.photos", "file:///c/missing/");
		FaceAgeAppCanvas canvas = AppDriver.start("http://127.0.0.1:9/PhotoEffect/");
		AppDriver.takePicture();
		canvas.keyPressed(AppDriver.SELECT); // OK
		canvas.keyPressed(AppDriver.SELECT); // Save
		assertEquals(8, FaceAgeAppCanvas.screenState);
		assertEquals("Handset Not Supported", AppDriver.field(canvas, "location"));
	}
}
