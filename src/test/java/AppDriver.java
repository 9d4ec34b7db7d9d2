import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs FaceAgeApp in MicroEmulator's headless launcher inside the test's JVM
 * and presses keys and taps on its screens as the device would.
 */
class AppDriver {
	/** Key codes MicroEmulator sends. */
	static final int SELECT = -5, RIGHT_SOFT = -7, BACK = -8, POUND = 35;

	static final File HOME;
	static {
		try {
			// A fresh home per test JVM, so files saved in one run are not found by the next.
			HOME = Files.createTempDirectory("faceage").toFile();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// MicroEmulator keeps its files under user.home. The tests read saved pictures from
		// HOME/.microemulator.
		System.setProperty("user.home", HOME.getPath());
		// The tests compare the preview with this same file.
		System.setProperty("camera.picture", "stubs/camera.png");
	}

	static FaceAgeAppCanvas canvas;

	/** Starts the MIDlet with the manifest's attributes, the server's address replaced. */
	static FaceAgeAppCanvas start(String photoEffectUrl) throws Exception {
		if (canvas != null) {
			// The old canvas's run loop never ends; keep it off the new app's picture.
			canvas.face = null;
			// The old MIDlet ends so that MIDletBridge's current MIDlet becomes the new one.
			canvas.midlet.notifyDestroyed();
		}
		File jad = new File(HOME, "FaceAgeApp.jad");
		// The manifest is read relative to the working directory.
		String attributes = new String(Files.readAllBytes(Paths.get("FaceAgeApp.jad")), "UTF-8");
		// .* stops at the line end, so only the URL attribute's value is replaced.
		Files.write(jad.toPath(), attributes.replaceAll("PhotoEffect-URL: .*",
				"PhotoEffect-URL: " + photoEffectUrl).getBytes("UTF-8"));
		FaceAgeAppCanvas.screenState = 0; // static state starts over, as in a new VM
		// The 240x320 screen must match the sizes shown() and the tap positions use.
		final String[] args = { "--usesystemclassloader", "--resizableDevice", "240", "320",
				"--impl", "org.microemu.cldc.file.FileSystem", "--propertiesjad", jad.getPath(), "FaceAgeApp" };
		Thread launcher = new Thread(() -> Headless.main(args));
		// A daemon thread, so the launcher never keeps the JVM alive after the tests.
		launcher.setDaemon(true);
		launcher.start();
		// The previous canvas is kept so that the wait below can tell the new canvas from it.
		final FaceAgeAppCanvas old = canvas;
		waitFor(() -> current() instanceof FaceAgeAppCanvas && current() != old);
		canvas = (FaceAgeAppCanvas) current();
		return canvas;
	}

	static Displayable current() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		// Display.getDisplay makes a Display if the MIDlet has none yet, racing the MIDlet's own.
		if (midlet == null || MIDletBridge.getMIDletAccess(midlet).getDisplayAccess() == null)
			return null;
		return Display.getDisplay(midlet).getCurrent();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The wait gives up after 20 seconds and checks again every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	static void tap(int x, int y) {
		// The events are called on the test's thread, so their effects are done when tap returns.
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
	}

	/** Splash -> help -> camera screen: waits for the camera to play. */
	static CameraCanvas openCamera() throws Exception {
		// The keys go straight to the canvas: first splash to help, then help to camera.
		canvas.keyPressed(SELECT);
		canvas.keyPressed(RIGHT_SOFT);
		waitFor(() -> current() instanceof CameraCanvas);
		CameraCanvas camera = (CameraCanvas) current();
		waitFor(() -> camera.player != null && camera.player.getState() == javax.microedition.media.Player.STARTED);
		return camera;
	}

	/** Camera screen -> OK: waits for the preview. */
	static CameraCanvas takePicture() throws Exception {
		CameraCanvas camera = openCamera();
		camera.keyPressed(SELECT);
		// screenState 4 with the canvas current is the preview.
		waitFor(() -> FaceAgeAppCanvas.screenState == 4 && current() == canvas);
		preview(); // painted once, as the user sees it before tapping a button
		return camera;
	}

	/** Presses a key on the preview and waits for the effect to be shown. */
	static void nextEffect() throws Exception {
		canvas.keyPressed(RIGHT_SOFT);
		waitFor(() -> FaceAgeAppCanvas.screenState == 4);
	}

	/** The RGB of the screen's pixels in the given area, as the canvas paints them. */
	static int[] shown(int x, int y, int width, int height) {
		Image screen = Image.createImage(240, 320);
		// paint draws into an off-screen 240x320 image, so nothing depends on the emulator's
		// screen.
		canvas.paint(screen.getGraphics());
		int[] rgb = new int[width * height];
		screen.getRGB(rgb, 0, width, x, y, width, height);
		return rgbOf(rgb);
	}

	/** The RGB of the preview, where the picture stands below the top bar. */
	static int[] preview() {
		// The picture starts 320 / 5 = 64 pixels down, below the top bar.
		return shown(0, 320 / 5, canvas.face.getWidth(), canvas.face.getHeight());
	}

	static int[] rgbOf(int[] argb) {
		int[] rgb = new int[argb.length];
		for (int i = 0; i < rgb.length; i++)
			rgb[i] = argb[i] & 0xFFFFFF;
		return rgb;
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared by the owner's own class, not by its
		// superclasses.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
