/*
 * Replacement for the JPEG encoder library the program used: only the
 * constructor it calls. It writes the Image's pixels to the stream as a JPEG
 * of the given quality (0-100), handing the encoding on to the JDK's
 * javax.imageio.
 */
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.microedition.lcdui.Image;

public class JpegEncoder {

	public JpegEncoder(Image image, int quality, OutputStream out)
			throws IOException {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] argb = new int[width * height];
		image.getRGB(argb, 0, width, 0, 0, width, height);
		BufferedImage picture = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
		picture.setRGB(0, 0, width, height, argb, 0, width);

		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality / 100f);
		MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out);
		writer.setOutput(stream);
		writer.write(null, new IIOImage(picture, null, null), param);
		writer.dispose();
		stream.flush();
	}
}
