/*
 * Uploads one Image as a JPEG in a multipart/form-data POST and returns the server's reply as
 * text. The Image overload of addImg must run before send, because send reads image without a null
 * check. send writes the file part header, lets JpegEncoder write onto the connection stream, then
 * adds a label part and the closing boundary before reading the reply.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

class MultipartHttpConnection {

    private String url;
    private String label;
    private String fileName;
    private Image image;

    MultipartHttpConnection(String url) {
        this.url = url;
    }

    public void addImg(byte[] bImg, String name, String label) {
        fileName = name;
        this.label = label;
    }

    public void addImg(Image img, String name, String label) {
        image = img;
        fileName = name;
        this.label = label;
    }

    public String send() {
        StringBuffer content = new StringBuffer();

        try {

            HttpConnection conn = null;
            OutputStream os = null;

            
            Random r = new Random(System.currentTimeMillis());
            int randomId = MathTwistLib.abs(r.nextInt() * 99999999);

            String header = "";
            // Delimiters carry two more dashes than the declared boundary because multipart puts
            // -- before it; the final one also ends with --.
            header += "-----------------------------" + randomId + "\r\n";
            header += "Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"" + fileName + "\"\r\n";
            header += "Content-Type: image/jpg\r\n";
            header += "\r\n";
            String footer = "";
            footer += "\r\n-----------------------------" + randomId + "\r\n";
            footer += "Content-Disposition: form-data; name=\"label\"\r\n";
            footer += "\r\n";
            footer += label;
            footer += "\r\n-----------------------------" + randomId + "--\r\n";

            System.out.println(0);
            conn = (HttpConnection) Connector.open(url);
            
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------" + randomId);
     
            conn.setRequestMethod(HttpConnection.POST);
            
            os = conn.openOutputStream();


            os.write(header.getBytes());
            //=== Write image
            //write image in byte format
            System.out.println("ARLO");
            System.out.println("W= " + image.getWidth() + " H=  " + image.getHeight());
            // JpegEncoder gets the open stream, so its output lands between the part header and
            // the footer.
            new JpegEncoder(image, 95, os);


            os.write(footer.getBytes());//add the label part and the final boundary 

            os.flush();
            os.close();
            
            InputStream iStrm = conn.openInputStream();
            int ch;
            int i = 0;

            // The non-short-circuit & still calls read() on the pass where the limit fails, so at
            // most 16384 chars are kept but one more byte may be consumed.
            while ((i++ < 16384) & ((ch = iStrm.read()) != -1)) {//16K max
                content.append((char) ch);
            }

            conn.close();

            System.out.println(content.toString());
            
            return content.toString();
        } catch (IOException ioe) {
            // An IOException is returned as its text in place of a response, so the caller gets a
            // String either way.
            return ioe.toString();
        }
    }
}
