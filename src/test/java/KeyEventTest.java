import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class KeyEventTest {

	@Test
	public void unknownPlatformScanSkipsUnsupportedKeyCodes() throws Exception {
		AppDriver.start("http://127.0.0.1:9/PhotoEffect/");
		// Only 100 and 101 are supported: the platform can't be told, so the soft keys are scanned for.
		Canvas canvas = new Canvas() {
			protected void paint(Graphics g) {
			}

			public String getKeyName(int keyCode) {
				if (keyCode == 100 || keyCode == 101)
					return "Soft" + (keyCode - 99);
				// Any other code throws, as getKeyName does for a code the device lacks. init must
				// get past these throws.
				throw new IllegalArgumentException();
			}
		};
		KeyEvent.init(canvas);
		// The platform cannot be told here, so the scan must land on the two codes that do have
		// names.
		assertEquals(100, KeyEvent.KEY_SOFT_LEFT);
		assertEquals(101, KeyEvent.KEY_SOFT_RIGHT);
	}
}
