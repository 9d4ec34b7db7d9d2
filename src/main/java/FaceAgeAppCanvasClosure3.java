import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;

class FaceAgeAppCanvasClosure3 extends Thread {
	private final FaceAgeAppCanvas canvas;

	FaceAgeAppCanvasClosure3(FaceAgeAppCanvas c) {
		canvas = c;
	}

	public void run() {
		MultipartHttpConnection httpLite;

		Random rnd = new Random(System.currentTimeMillis());

		int random = MathTwistLib.abs(rnd.nextInt() * 99999999);

		String server = canvas.midlet.getAppProperty("PhotoEffect-URL");
		httpLite = new MultipartHttpConnection(
				server + "abc.aspx");

		httpLite.addImg(canvas.shareImage, random + ".jpg", "SpecialEffect");
		String imglink=".jpg";

		System.out.println(httpLite.send());
		canvas.uploading = false;
		try {
			canvas.midlet
					.platformRequest(server + "publishFacebook.php?imglink="
							+ random + imglink);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}

	}
}
