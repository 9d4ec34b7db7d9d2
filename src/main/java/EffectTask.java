/**
 * Runs canvas.process() on a separate thread, off the caller's thread.
 */
class EffectTask extends Thread {
	private final FaceAgeAppCanvas canvas;

	
	EffectTask(FaceAgeAppCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {

		canvas.process();
	}
}
