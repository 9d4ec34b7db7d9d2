class FaceAgeAppCanvasClosure extends Thread {
	private final FaceAgeAppCanvas canvas;

	
	FaceAgeAppCanvasClosure(FaceAgeAppCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {

		canvas.process();
	}
}
