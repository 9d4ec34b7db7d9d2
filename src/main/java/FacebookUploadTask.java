/*
 * Uploads the canvas's share image as a multipart request, clears the canvas's uploading flag,
 * then asks the platform to open the server's publish page for that file.
 */
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;

class FacebookUploadTask extends Thread {
	private final FaceAgeAppCanvas canvas;

	FacebookUploadTask(FaceAgeAppCanvas c) {
		canvas = c;
	}

	public void run() {
		MultipartHttpConnection connection;

		Random rnd = new Random(System.currentTimeMillis());

		// One random number names the uploaded file and is reused in the publish link, so both
		// point at the same file.
		int random = MathTwistLib.abs(rnd.nextInt() * 99999999);

		String server = canvas.midlet.getAppProperty("PhotoEffect-URL");
		connection = new MultipartHttpConnection(
				server + "abc.aspx");

		connection.addImg(canvas.shareImage, random + ".jpg", "SpecialEffect");

		System.out.println(connection.send());
		canvas.uploading = false;
		try {
			canvas.midlet
					.platformRequest(server + "publishFacebook.php?imglink="
							+ random + ".jpg");
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}

	}
}
