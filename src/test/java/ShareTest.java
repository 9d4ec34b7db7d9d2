import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.microemu.log.Logger;

import com.sun.net.httpserver.HttpServer;

public class ShareTest {

	static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed on return so the server or
		// a refused connection can use it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void shareStoresJpegOfPreviewAndOpensPublishPage() throws Exception {
		File folder = Files.createTempDirectory("uploads").toFile();
		int port = freePort();
		HttpServer server = PhotoEffectServer.start(port, folder);
		final Vector requests = new Vector();
		// Catches the publish request in MicroEmulator's log, the only place the test can see it.
		Logger.addAppender(event -> {
			if (event.getMessage().contains("publishFacebook.php"))
				requests.addElement(event.getMessage());
		});
		try {
			String url = "http://127.0.0.1:" + port + "/PhotoEffect/";
			FaceAgeAppCanvas canvas = AppDriver.start(url);
			AppDriver.takePicture();
			AppDriver.nextEffect();
			int[] shown = AppDriver.preview();
			canvas.keyPressed(AppDriver.SELECT); // OK
			canvas.keyPressed(AppDriver.RIGHT_SOFT); // share
			// Waits until uploading has ended and at least one publish request has been logged.
			AppDriver.waitFor(() -> !canvas.uploading && requests.size() > 0);

			File[] stored = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
			assertEquals(1, stored.length);
			String name = stored[0].getName();
			assertEquals("SpecialEffect", new String(Files.readAllBytes(new File(folder, name + ".label").toPath()), "UTF-8"));
			assertTrue(requests.elementAt(0).toString().endsWith(url + "publishFacebook.php?imglink=" + name));

			BufferedImage jpeg = ImageIO.read(stored[0]);
			assertEquals(canvas.face.getWidth(), jpeg.getWidth());
			assertEquals(canvas.face.getHeight(), jpeg.getHeight());
			// JPEG is lossy, so the sum of absolute R, G and B differences is checked: the mean
			// per channel must be under 6, so a 240x180 preview allows at most 6 * 3 * 43200.
			long difference = 0;
			for (int i = 0; i < shown.length; i++) {
				int pixel = jpeg.getRGB(i % jpeg.getWidth(), i / jpeg.getWidth());
				for (int shift = 0; shift < 24; shift += 8)
					difference += Math.abs((pixel >> shift & 0xFF) - (shown[i] >> shift & 0xFF));
			}
			assertTrue("mean difference " + difference / (3.0 * shown.length), difference < 6L * 3 * shown.length);
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void serverDownEndsUploadingWithConnectionError() throws Exception {
		// The port is free and nothing listens on it, so every connection is refused.
		String url = "http://127.0.0.1:" + freePort() + "/PhotoEffect/";
		FaceAgeAppCanvas canvas = AppDriver.start(url);
		AppDriver.takePicture();
		canvas.keyPressed(AppDriver.SELECT); // OK
		canvas.keyPressed(AppDriver.RIGHT_SOFT); // share
		AppDriver.waitFor(() -> !canvas.uploading);

		MultipartHttpConnection connection = new MultipartHttpConnection(url + "abc.aspx");
		connection.addImg(canvas.shareImage, "1.jpg", "SpecialEffect");
		String answer = connection.send();
		// The assertion shows that send returns the exception's text instead of throwing it.
		assertTrue(answer, answer.startsWith("java.net.ConnectException"));
	}
}
