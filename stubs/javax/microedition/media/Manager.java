/*
 * Stand-in for the phone's camera (a device is not rebuilt). It takes the
 * place of MicroEmulator's javax.microedition.media.Manager, so it must come
 * before MicroEmulator's jar on the classpath, and only has createPlayer(String).
 * A "capture://" locator gives a camera player whose VideoControl snapshot is
 * the picture file named by the system property camera.picture.
 */
package javax.microedition.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.media.control.VideoControl;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException,
			MediaException {
		if (!locator.startsWith("capture://"))
			throw new MediaException("No player for " + locator);
		return new CameraPlayer();
	}

	private static class CameraPlayer implements Player, VideoControl {
		private int state = UNREALIZED;
		private final Vector listeners = new Vector();

		public void realize() {
			if (state == UNREALIZED)
				state = REALIZED;
		}

		public void prefetch() {
			realize();
			if (state == REALIZED)
				state = PREFETCHED;
		}

		public void start() {
			prefetch();
			if (state == PREFETCHED) {
				state = STARTED;
				tell(PlayerListener.STARTED);
			}
		}

		public void stop() {
			if (state == STARTED) {
				state = PREFETCHED;
				tell(PlayerListener.STOPPED);
			}
		}

		private void tell(String event) {
			for (int i = 0; i < listeners.size(); i++)
				((PlayerListener) listeners.elementAt(i)).playerUpdate(this,
						event, null);
		}

		public void deallocate() {
		}

		public void close() {
			state = CLOSED;
		}

		public long setMediaTime(long now) {
			return 0;
		}

		public long getMediaTime() {
			return TIME_UNKNOWN;
		}

		public int getState() {
			return state;
		}

		public long getDuration() {
			return TIME_UNKNOWN;
		}

		public String getContentType() {
			return "video/x-camera";
		}

		public void setLoopCount(int count) {
		}

		public void addPlayerListener(PlayerListener listener) {
			listeners.addElement(listener);
		}

		public void removePlayerListener(PlayerListener listener) {
			listeners.removeElement(listener);
		}

		public Control[] getControls() {
			return new Control[] { this };
		}

		public Control getControl(String type) {
			return type.endsWith("VideoControl") ? this : null;
		}

		public Object initDisplayMode(int mode, Object arg) {
			return null;
		}

		public void setDisplayFullScreen(boolean fullScreenMode) {
		}

		public void setDisplayLocation(int x, int y) {
		}

		public int getDisplayWidth() {
			return 0;
		}

		public int getDisplayHeight() {
			return 0;
		}

		public void setVisible(boolean visible) {
		}

		/**
		 * The picture file's bytes, for the default encoding (null) or one
		 * that names the file's own format; any other encoding is refused.
		 */
		public byte[] getSnapshot(String imageType) throws MediaException {
			byte[] picture;
			try {
				picture = Files.readAllBytes(Paths.get(System
						.getProperty("camera.picture")));
			} catch (Exception e) {
				throw new MediaException("No picture: " + e);
			}
			String format = picture[0] == (byte) 0x89 ? "png" : "jpeg";
			if (imageType != null
					&& !imageType.startsWith("encoding=" + format))
				throw new MediaException("Unsupported encoding " + imageType);
			return picture;
		}
	}
}
