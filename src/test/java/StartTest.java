/*
 * Tests start-up: splash in state 0, help in state 1 with wrapped lines, then the camera screen in
 * state 3 once its player plays. Three tests end the app by the pound key, the exit button and the
 * camera screen's exit command, each checked by MIDletBridge having no current MIDlet left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

	@Test
	public void splashThenWrappedHelpThenCameraScreen() throws Exception {
		FaceAgeAppCanvas canvas = AppDriver.start("http://127.0.0.1:9/PhotoEffect/");
		assertEquals(0, FaceAgeAppCanvas.screenState);
		// The pixel at the screen's centre, alpha masked off by shown.
		assertEquals(0x283C6E, AppDriver.shown(120, 160, 1, 1)[0]); // the splash placeholder's colour

		canvas.keyPressed(AppDriver.SELECT);
		assertEquals(1, FaceAgeAppCanvas.screenState);
		// The help text is drawn in black on several lines, none past the right margin.
		int[] help = AppDriver.shown(0, 70, 240, 200);
		int lines = 0;
		boolean inLine = false;
		for (int y = 0; y < 200; y++) {
			boolean text = false;
			for (int x = 0; x < 240; x++) {
				// After masking, black is 0; any black pixel at x 225 or more breaks the 15-pixel
				// right margin.
				if (help[y * 240 + x] == 0) {
					text = true;
					assertTrue("text at x=" + x, x < 225);
				}
			}
			// A line is counted where a row with text follows one without.
			if (text && !inLine)
				lines++;
			inLine = text;
		}
		assertTrue("help lines: " + lines, lines >= 3);
		// A newline breaks the line, and the next line goes on past it.
		LineEnumeration broken = new LineEnumeration(Font.getDefaultFont(), "Help:\nCapture", 210);
		assertEquals("Help:", broken.nextElement());
		assertEquals("\nCapture", broken.nextElement());
		assertFalse(broken.hasMoreElements());

		canvas.keyPressed(AppDriver.RIGHT_SOFT);
		AppDriver.waitFor(() -> AppDriver.current() instanceof CameraCanvas);
		CameraCanvas camera = (CameraCanvas) AppDriver.current();
		AppDriver.waitFor(() -> camera.player != null && camera.player.getState() == Player.STARTED);
		// State 3 is reached only once the camera screen is shown and its player has started.
		assertEquals(3, FaceAgeAppCanvas.screenState);
	}

	@Test
	public void poundKeyEndsTheApp() throws Exception {
		FaceAgeAppCanvas canvas = AppDriver.start("http://127.0.0.1:9/PhotoEffect/");
		canvas.keyPressed(AppDriver.SELECT);
		canvas.keyPressed(AppDriver.POUND);
		// Checked at once, with no wait, so the pound key must end the app while keyPressed runs.
		assertNull(MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void exitButtonEndsTheApp() throws Exception {
		AppDriver.start("http://127.0.0.1:9/PhotoEffect/");
		AppDriver.tap(20, 20); // splash -> help
		AppDriver.tap(225, 15); // the exit button at the top right
		assertNull(MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void cameraScreenExitCommandEndsTheApp() throws Exception {
		AppDriver.start("http://127.0.0.1:9/PhotoEffect/");
		CameraCanvas camera = AppDriver.openCamera();
		// exitCommand is private, so it is read by reflection and passed to commandAction as a
		// press of Exit would be.
		camera.commandAction((Command) AppDriver.field(camera, "exitCommand"), camera);
		assertNull(MIDletBridge.getCurrentMIDlet());
	}
}
