class FaceAgeAppCanvasClosure2 extends Thread {
	private final FaceAgeAppCanvas canvas;

	
	FaceAgeAppCanvasClosure2(FaceAgeAppCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
	
		canvas.process();
	}
}
