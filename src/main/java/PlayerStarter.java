/*
 * Starts camera playback off the caller's thread: resumes an existing player that is not started
 * and shows its video, otherwise calls initPlayer.
 */
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

class PlayerStarter extends Thread {
	private final CameraCanvas canvas;

	PlayerStarter(CameraCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		if (canvas.player != null && canvas.getVideoControl() != null
				&& canvas.player.getState() != Player.STARTED) {
			canvas.getVideoControl().setVisible(true);
			try {
				canvas.player.start();
			} catch (MediaException me) {
				System.out.println(me.toString());
			}
		} else {
			canvas.initPlayer();
		}

	}
}
