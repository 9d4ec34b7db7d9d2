/*
 * Starts the app once: the first startApp builds the canvas, shows it and runs its loop on a new
 * thread, and later calls do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FaceAgeApp extends MIDlet {
	private FaceAgeAppCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new FaceAgeAppCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
