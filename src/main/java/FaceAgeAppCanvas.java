/*
 * A full-screen MIDP canvas that takes the user from a splash and help screen through a camera
 * capture to a preview where pixel effects are applied, then saves the result as a PNG or passes
 * it to an upload task. The static screenState selects what paint draws and how keyPressed,
 * pointerPressed, pointerReleased and pointerDragged react, and those handlers move it from state
 * to state. Once a face image is set and screenState is -1, the run loop copies its pixels into
 * rgbOriginal and rgbProcessed and switches to the preview. process then refills rgbProcessed from
 * rgbOriginal with the effect picked by effectIndex, and paint and saveImage both read that array.
 * The filter and blend helpers below either build a new ARGB array or rewrite one in place.
 */
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Runnable supplies run(), the loop that repaints every 80 ms and builds the pixel arrays once a
 * capture arrives.
 */
public class FaceAgeAppCanvas extends Canvas implements Runnable {
    // Highest effect index before wrapping back to 0
    private int lastEffectIndex = 19;

    private boolean isBusy = false;
    private boolean isPaused = false;
    private AFont font;
    /**
     * run sets isSlow to true while scale is below this value and to false at or above it.
     */
    private int slowThreshold = 400;

    /**
     * Used to reach the Display when switching to the camera canvas and passed to both agents
     * built from vservConfigHashTable.
     */
    MIDlet midlet;
    /**
     * Its width and height also fix the row-major layout of rgbOriginal and rgbProcessed, where
     * pixel (x, y) is at index y * width + x.
     */
    Image face;          // Original captured face image
    Image shareImage;    // Shared image for Facebook upload
    /**
     * Shared by the loading, state 7 and state 8 animations; paint increments it before drawing
     * and wraps it after 5, so the frames shown run 1 to 5, then 0.
     */
    private int loadFrame = 0; // Frame counter for loading animation
    /**
     * Every layout formula uses these fixed values, not the size the device reports.
     */
    private int screenWidth = 240;
    private int screenHeight = 320;
    /**
     * baseWidth and baseHeight are in fixed point with two factors of scaleOne: checkXY divides
     * baseWidth * scale by 1,000,000 to get pixels.
     */
    private int baseWidth;
    private int baseHeight;
    /**
     * Zoom factor in thousandths, grown in steps of 10 and reset to 200 when the camera is
     * reopened.
     */
    private int scale;
    private int scaledWidth;
    private int scaledHeight;
    /**
     * Counts consecutive moves in the same direction in state 4, so each repeat tests a larger
     * step; it drops to 0 when a different key arrives.
     */
    private int moveStep = 0;
    /**
     * Reference point of the box that checkXY and checkBoundry keep inside the displayed image.
     */
    private int imageX;
    private int imageY;
    private int[] rgbOriginal;   // Original RGB pixel array
    private int[] rgbProcessed;  // Processed RGB pixel array
    /**
     * Fixed-point 1.0: a factor of 1150 means 1.15 and one of 250 means 0.25.
     */
    private int scaleOne = 1000; // Scale factor for calculations
    /**
     * Static, so all instances share one value: -2 processing, -1 loading, 0 splash, 1 help, 3
     * camera canvas showing, 4 effect preview, 5 gender choice, 6 next/back screen, 7 final
     * preview, 8 saved.
     */
    static int screenState = 0;  // Current screen state
    private String statusText;
    private boolean pendingFlag = false;
    /**
     * baseHeight is 1.15 times baseWidth.
     */
    private int widthFactor = 1150;
    /**
     * Adds a margin of 0.25 × scaledWidth on both the left and the right of the box in checkXY and
     * checkBoundry.
     */
    private int scaleFactor = 250;

    /**
     * Top, bottom and right margins of the box, as fractions of scaledWidth: 1.1, 0.8 and 0.6.
     */
    private int topOffset = 1100;
    private int bottomOffset = 800;
    private int rightOffset = 600;

    // Image resources
    private Image splashImage;
    private Image backgroundImage;
    private Image bottomBarImage;
    private Image titleImage;
    private Image outlineImage;
    private Image topImage;
    private Image topBarImage;
    // Button images
    private Image nextOffImage, nextOnImage;
    private Image backOffImage, backOnImage;
    private Image zoomInOnImage, zoomOutOnImage, zoomOutOffImage;
    private Image okOffImage, okOnImage;
    private Image exitOffImage, exitOnImage;
    private Image cameraOffImage, cameraOnImage;
    private Image saveOffImage, saveOnImage;
    private Image facebookImage, facebookPressedImage;
    private Image[] loadFrames; // Loading animation frames

    private boolean blinkToggle = false;
    private boolean maleSelected = false;

    // Button positions
    private int nextX, backX;
    private int nextY, backY;
    private int zoomInX, zoomInY;
    private int zoomOutX, zoomOutY;
    private int exitX, exitY;
    private int okX, okY;
    private int saveX, saveY;
    private int cameraX, cameraY;
    private int maleX, maleY;
    private int femaleX, femaleY;
    private int facebookX, facebookY;

    private boolean femalePressed = false;
    private boolean malePressed = false;
    private boolean nextPressed = false;
    private boolean backPressed = false;
    private boolean zoomOutPressed = false;
    private boolean okPressed = false;
    private boolean exitPressed = false;
    private boolean savePressed = false;
    private boolean cameraPressed = false;
    private String fileName = "";
    private String location = "";
    private boolean facebookPressed = false;
    private CameraCanvas cameraCanvas;
    private int unusedCounter = 0;

    // Preview offset for displaying processed image
    private int previewOffsetY = screenHeight / 5;

    // Current effect index
    private int effectIndex = 0;
    /**
     * Set by run from scale and slowThreshold on each tick; paint reads it in state 4 but draws
     * nothing for it.
     */
    private boolean isSlow = false;
    private int lastKey;
    /**
     * Percentage from 0 to 100, drawn as text in the loading state; processSketchMe updates it as
     * work is done.
     */
    private int progress;
    /**
     * Set by startFacebookUpload; while true, states 7 and 8 animate a spinner and further share
     * taps or keys start no new upload.
     */
    boolean uploading;

    // Emboss effect constants
    private static float embossScale = 255.9F;
    private static float lightAzimuth = 2.3561945F;  // 135 degrees in radians
    private static float lightElevation = 0.5235988F; // 30 degrees in radians
    private static boolean debugMode = false;
    /**
     * EmbossGrayPixels uses 1530 / embossDepth as the z term of each surface normal: 1530 / 3 =
     * 510, so a larger depth gives a smaller z and stronger shading from the same gradient.
     */
    private static float embossDepth = 3.0F;

    /**
     * Replaced by a fresh table before each agent is built, so the first and second agents each
     * get their own key set.
     */
    static Hashtable vservConfigHashTable;

    // =========================================================================
    // BASIC GETTERS/SETTERS
    // =========================================================================

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setFace(Image face) {
        // run converts this image only while screenState is -1 and this field is non-null.
        this.face = face;
    }

    // =========================================================================
    // CONSTRUCTOR - Initializes the canvas and loads all image resources
    // =========================================================================
    public FaceAgeAppCanvas(MIDlet m) {
        // These results are not stored; layout below uses the fixed 240 × 320 fields.
        getWidth();
        getHeight();
        lastKey = 0;
        progress = 0;
        uploading = false;
        font = new AFont();
        // The camera canvas gets a reference back to this canvas.
        cameraCanvas = new CameraCanvas(m, this);
        midlet = m;
        statusText = "";

        setFullScreenMode(true);

        // With width 240: baseWidth = 500 * 240 / 2 = 60000 and baseHeight = 60000 * 1150 / 1000 =
        // 69000; scale then becomes 400, which checkXY turns into a 24 × 27 box.
        scale = 500;
        baseWidth = scale * screenWidth / 2;
        baseHeight = baseWidth * widthFactor / scaleOne;
        imageX = 50;
        imageY = 100;
        scale = 400;

        // All resources load in one try, so a missing file stops loading at that point, leaves the
        // later images null and the button positions at 0, and only prints a message.
        try {
            // Load all UI images
            splashImage = Image.createImage("/SplashScreen.png");
            backgroundImage = Image.createImage("/Background.png");
            bottomBarImage = Image.createImage("/Bottombar.png");
            titleImage = Image.createImage("/title.png");
            outlineImage = Image.createImage("/OutlineImages.png");
            topImage = Image.createImage("/top_Images.png");
            topBarImage = Image.createImage("/top_Bar.png");

            System.out.println("ROVAN -1");

            // Navigation buttons
            nextOffImage = Image.createImage("/NextOff.png");
            backOffImage = Image.createImage("/BackOff.png");

            nextOnImage = Image.createImage("/NextOn.png");
            backOnImage = Image.createImage("/BackOn.png");

            // Action buttons
            okOffImage = Image.createImage("/OkOff.png");
            okOnImage = Image.createImage("/OkOn.png");

            exitOffImage = Image.createImage("/TopExitOff.png");
            exitOnImage = Image.createImage("/TopExitOn.png");

            cameraOffImage = Image.createImage("/CamraButtonOff.png");
            cameraOnImage = Image.createImage("/CamraButtonOn.png");

            System.out.println("ROVAN1");

            saveOffImage = Image.createImage("/SaveOff.png");
            saveOnImage = Image.createImage("/SaveOn.png");

            facebookImage = Image.createImage("/fbIcon.png");
            facebookPressedImage = Image.createImage("/fbIcon.png");

            System.out.println("ROVAN2");

            // Zoom buttons
            zoomInOnImage = Image.createImage("/ZoomInOn.png");
            zoomOutOnImage = Image.createImage("/ZoomOutOn.png");

            Image.createImage("/ZoomInOff.png");
            zoomOutOffImage = Image.createImage("/ZoomOutOff.png");

            // Loading animation frames
            loadFrames = new Image[6];
            loadFrames[0] = Image.createImage("/load0.png");
            loadFrames[1] = Image.createImage("/load1.png");
            loadFrames[2] = Image.createImage("/load2.png");
            loadFrames[3] = Image.createImage("/load3.png");
            loadFrames[4] = Image.createImage("/load4.png");
            loadFrames[5] = Image.createImage("/load5.png");

            System.out.println("ROVAN3");

            // Initialize button positions
            int startNextX = (screenWidth - bottomBarImage.getWidth()) / 2;
            // Next sits at the bottom right, 2 pixels inside that margin.
            nextX = screenWidth - startNextX - 2 - nextOffImage.getWidth();
            nextY = screenHeight - startNextX - 2 - nextOffImage.getHeight();

            System.out.println("startNextX  " + nextX + "  startNextY " + nextY);

            // Back mirrors Next at the bottom left, on the same row.
            backX = startNextX + 2;
            backY = screenHeight - startNextX - 2 - nextOffImage.getHeight();

            // Save is centred horizontally on the zoom-button row.
            saveX = (screenWidth - saveOffImage.getWidth()) / 2;
            int startSaveY = (screenWidth - bottomBarImage.getWidth()) / 2;
            saveY = screenHeight - startSaveY - zoomInOnImage.getHeight() - 2;

            int startFacebookX = (screenWidth - bottomBarImage.getWidth()) / 2;
            // The share button is right-aligned on the same row as Save.
            facebookY = screenHeight - startNextX - zoomInOnImage.getHeight() - 2;
            facebookX = screenWidth - facebookImage.getWidth() - startFacebookX - 2;

            // Camera takes Back's place; state 8 draws it instead of Back.
            cameraX = startNextX + 2;
            cameraY = screenHeight - startNextX - 2 - nextOffImage.getHeight();

            // Exit is flush with the top-right corner.
            exitX = screenWidth - exitOffImage.getWidth();
            exitY = 0;
        } catch (Exception e) {
            System.out.println("FUNNY2");
        }
    }

    // =========================================================================
    // DRAW METHODS - Draw various UI elements
    // =========================================================================

    // Draw the background and border elements
    public void drawBackGround(Graphics g) {
        // Scale top bar offset based on screen height
        int borderHeight = (screenHeight * 25) / 640;

        // Draw background
        g.drawImage(backgroundImage, 0, 0, 20);

        // Draw top border image
        g.drawImage(topImage, 0, 0, 20);

        // Top bar with image
        g.drawImage(topBarImage, (screenWidth - topBarImage.getWidth()) / 2, borderHeight, 20);

        // Bottom bar
        int startbottomBarImage = (screenWidth - bottomBarImage.getWidth()) / 2;
        // Anchor 36 is Graphics.BOTTOM | LEFT, so the bar's bottom edge sits as far above the
        // screen bottom as the bar is inset from each side; the outline image is then anchored at
        // the very bottom.
        g.drawImage(bottomBarImage, startbottomBarImage, screenHeight - startbottomBarImage, 36);

        // Outline image at bottom
        g.drawImage(outlineImage, 0, screenHeight, 36);

        // Title
        int titleX = (screenWidth - titleImage.getWidth()) / 2;
        // borderHeight is 320 * 25 / 640 = 12, so the title is centred vertically inside the top
        // bar, which starts 12 pixels down.
        int titleY = borderHeight + (topBarImage.getHeight() - titleImage.getHeight()) / 2;
        g.drawImage(titleImage, titleX, titleY, 20);
    }

    // Draw camera button
    public void drawCameraButton(Graphics g) {
        // Anchor 20 is Graphics.TOP | LEFT; each draw*Button method picks the On or Off image from
        // its pressed flag, which pointerPressed sets and the release or key handlers clear.
        if (cameraPressed)
            g.drawImage(cameraOnImage, cameraX, cameraY, 20);
        else
            g.drawImage(cameraOffImage, cameraX, cameraY, 20);
    }

    // Draw save button
    public void drawSaveButton(Graphics g) {
        if (savePressed) {
            g.drawImage(saveOnImage, saveX, saveY, 20);
        } else {
            g.drawImage(saveOffImage, saveX, saveY, 20);
        }
    }

    // Draw Facebook button
    public void drawFacebookButton(Graphics g) {
        if (facebookPressed) {
            g.drawImage(facebookPressedImage, facebookX, facebookY, 20);
        } else {
            g.drawImage(facebookImage, facebookX, facebookY, 20);
        }
    }

    // Draw exit button
    public void drawExitButton(Graphics g) {
        // The exit button is always drawn at y 0, matching the hit test in pointerPressed.
        if (exitPressed) {
            g.drawImage(exitOnImage, exitX, 0, 20);
        } else {
            g.drawImage(exitOffImage, exitX, 0, 20);
        }
        g.setColor(255, 255, 255);
        // The "#" label under the button points to the pound key, which keyPressed routes to the
        // same agent sequence as an exit tap.
        font.drawString(g, "#", exitX + 10, exitOffImage.getHeight(), 0, 1);
    }

    // Draw back button
    public void drawBackButton(Graphics g) {
        if (backPressed)
            g.drawImage(backOnImage, backX, backY, 20);
        else
            g.drawImage(backOffImage, backX, backY, 20);
    }

    // Draw next button
    public void drawNextButton(Graphics g) {
        if (nextPressed)
            g.drawImage(nextOnImage, nextX, nextY, 20);
        else
            g.drawImage(nextOffImage, nextX, nextY, 20);
    }

    // Draw OK button on preview screen
    public void drawOkButtonPreview(Graphics g) {
        // okX and okY are recomputed on every state-4 paint, and pointerPressed tests taps against
        // these fields, so a tap before the first such paint tests against 0.
        int startZoomInImage = (screenWidth - bottomBarImage.getWidth()) / 2;
        okY = screenHeight - startZoomInImage - zoomInOnImage.getHeight() - 2;
        // Starts OK on the zoom-in row and shifts it down by half the height difference, centring
        // the two images vertically.
        okY += (zoomInOnImage.getHeight() - okOffImage.getHeight()) / 2;

        // Starts at 10 plus the zoom-out width, then adds half of what is left of the screen width
        // after two zoom-out widths, 15 pixels, the bar margin and the OK width.
        okX = 10 + zoomOutOnImage.getWidth() + ((screenWidth - zoomOutOnImage.getWidth() - startZoomInImage - (15 + zoomOutOnImage.getWidth()) - okOffImage.getWidth()) / 2);

        if (!okPressed) {
            g.drawImage(okOffImage, okX, okY, 20);
        } else {
            g.drawImage(okOnImage, okX, okY, 20);
        }
    }

    // Male icon button; its images are null
    public void maleIconButton(Graphics g) {
        int startMaleIconButton = (screenWidth - ((Image) null).getWidth()) / 2;
        maleY = screenHeight / 2;
        maleX = startMaleIconButton;

        if (malePressed) {
            g.drawImage(null, maleX, maleY, 20);

            if (maleSelected) {
                g.drawImage(null, 0, screenHeight - ((Image) null).getHeight(), 20);
            } else {
                g.drawImage(null, 0, screenHeight - ((Image) null).getHeight(), 20);
            }
        } else {
            g.drawImage(null, maleX, maleY, 20);
        }
    }

    // Female icon button; its images are null
    public void femaleIconButton(Graphics g) {
        int startFemaleIconButton = (screenWidth - ((Image) null).getWidth()) / 2;
        femaleY = screenHeight / 2 + (((Image) null).getHeight() << 1);
        femaleX = startFemaleIconButton;

        // Flipped on every call, so each repaint of state 5 alternates maleSelected before the
        // pressed branch reads it.
        if (maleSelected) {
            maleSelected = false;
        } else {
            maleSelected = true;
        }

        if (femalePressed) {
            g.drawImage(null, femaleX, femaleY, 20);
            if (maleSelected) {
                g.drawImage(null, 0, screenHeight - ((Image) null).getHeight(), 20);
            } else {
                g.drawImage(null, 0, screenHeight - ((Image) null).getHeight(), 20);
            }
        } else {
            g.drawImage(null, femaleX, femaleY, 20);
        }
    }

    // Zoom in (next effect) button
    public void zoomInButton(Graphics g) {
        // Recomputed on each paint, like okX; pointerPressed in state 4 hit-tests against these
        // values.
        int startZoomInImage = (screenWidth - bottomBarImage.getWidth()) / 2;
        zoomInY = screenHeight - startZoomInImage - zoomInOnImage.getHeight() - 2;
        zoomInX = screenWidth - zoomOutOnImage.getWidth() - startZoomInImage - 2;

        // The image alternates with the parity of effectIndex, so each effect step changes the
        // button's look.
        if (effectIndex % 2 == 0) {
            g.drawImage(zoomInOnImage, zoomInX, zoomInY, 20);
        } else {
            g.drawImage(zoomOutOffImage, zoomInX, zoomInY, 20);
        }
    }

    // Zoom out button
    public void zoomOutButton(Graphics g) {
        int startZoomInImage = (screenWidth - bottomBarImage.getWidth()) / 2;
        // Places the zoom-out button above the bottom bar, 5 pixels clear of it, at a fixed x of
        // 15.
        zoomOutY = screenHeight - startZoomInImage - zoomOutOnImage.getHeight() - bottomBarImage.getHeight() - 5;
        zoomOutX = 15;

        if (zoomOutPressed) {
            g.drawImage(zoomOutOnImage, zoomOutX, zoomOutY, 20);
        } else {
            g.drawImage(zoomOutOffImage, zoomOutX, zoomOutY, 20);
        }
    }

    // =========================================================================
    // PAINT METHOD - Called repeatedly when repaint() is invoked
    // =========================================================================
    public void paint(Graphics g) {
        int centerX, centerY, textX;
        // States 2 and 3, and any other value not listed, draw nothing here beyond the exit button
        // check at the end.
        switch (screenState) {
            case -2:
                // Processing state
                drawBackGround(g);
                centerX = screenWidth / 2;
                centerY = screenHeight / 2;
                String str = "Processing...";
                // Centres the text by subtracting half its AFont width from the screen centre.
                textX = centerX - AFont.stringWidth(str, 1) / 2;
                font.drawString(g, str, textX, centerY, 20, 1);
                break;
            case -1:
                // Loading state - show loading animation
                drawBackGround(g);
                g.setColor(255, 255, 255);
                // run repaints about every 80 ms, so the six-frame loop takes about 480 ms.
                loadFrame++;
                if (loadFrame > 5) {
                    loadFrame = 0;
                }
                g.drawImage(loadFrames[loadFrame], (screenWidth - loadFrames[loadFrame].getWidth()) / 2, screenHeight / 2 + 15, 0);
                font.drawString(g, progress + "%", (screenWidth - AFont.stringWidth(progress + "%", 1)) / 2, screenHeight / 2 + 30, 0, 1);
                break;
            case 0:
                // Splash screen
                g.drawImage(splashImage, 0, 0, 20);
                break;
            case 1:
                // Help screen
                splashImage = null;
                drawBackGround(g);
                drawNextButton(g);
                String str1 = "Help: Capture a Image. Use 5 key to finalize it. Use 5 key to save Image in Gallery->Image directory";
                // At 240 × 320 this gives a 15-pixel left padding, a first line at y 70 and a wrap
                // width of 210.
                int padding = screenWidth * 15 / 240;
                int textY = screenHeight * 70 / 320;
                int maxWidth = screenWidth - (screenWidth * 30 / 240);

                Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                // Lines are wrapped by the system font's metrics and spaced by its height, while
                // the text itself is drawn with AFont.
                LineEnumeration le = new LineEnumeration(menuFont, str1, maxWidth);

                int y = textY;
                while (le.hasMoreElements()) {
                    font.drawString(g, le.nextElement().toString(), padding, y, 20, 1);
                    y += menuFont.getHeight();
                }
                break;
            case 4:
                // Effect preview screen
                g.setColor(255, 0, 0);
                drawBackGround(g);
                try {
                    // Draws rgbProcessed from offset 0 with the face width as scan length at (0,
                    // previewOffsetY); any exception, such as a null array, is dropped and only
                    // the background shows.
                    g.drawRGB(rgbProcessed, 0, face.getWidth(), 0, previewOffsetY, face.getWidth(), face.getHeight(), false);
                } catch (Exception e) {
                }
                zoomInButton(g);
                drawOkButtonPreview(g);
                drawBackButton(g);
                if (isSlow) {
                    // Slow processing - no visual indicator
                }
                break;
            case 5:
                // Gender selection
                drawBackGround(g);
                maleIconButton(g);
                femaleIconButton(g);
                break;
            case 6:
                // Screen with next and back buttons
                drawBackGround(g);
                drawNextButton(g);
                drawBackButton(g);
                break;
            case 7:
                // Final preview with save/share options
                drawBackGround(g);
                try {
                    g.drawRGB(rgbProcessed, 0, face.getWidth(), 0, previewOffsetY, face.getWidth(), face.getHeight(), false);
                } catch (Exception e) {
                }
                drawSaveButton(g);
                drawFacebookButton(g);
                drawBackButton(g);
                // While an upload runs, a spinner frame is drawn 20 pixels above the Next row.
                if (uploading) {
                    loadFrame++;
                    if (loadFrame > 5) {
                        loadFrame = 0;
                    }
                    g.drawImage(loadFrames[loadFrame], (screenWidth - loadFrames[loadFrame].getWidth()) / 2, nextY - 20, 0);
                }
                break;
            case 8:
                // Save confirmation screen
                drawBackGround(g);
                g.setColor(255, 255, 255);
                // The Save-on image is drawn two button heights above its normal spot as a
                // confirmation mark.
                g.drawImage(saveOnImage, saveX, saveY - (saveOffImage.getHeight() << 1), 20);
                font.drawString(g, "Loc: " + location, 5, saveY - saveOffImage.getHeight() - (saveOffImage.getHeight() * 3), 0, 1);
                font.drawString(g, "File: " + fileName, 5, saveY - saveOffImage.getHeight() - (saveOffImage.getHeight() * 3) + 25, 0, 1);
                drawCameraButton(g);
                drawFacebookButton(g);
                if (uploading) {
                    loadFrame++;
                    if (loadFrame > 5) {
                        loadFrame = 0;
                    }
                    g.drawImage(loadFrames[loadFrame], (screenWidth - loadFrames[loadFrame].getWidth()) / 2, nextY - 20, 0);
                }
                break;
        }

        // Exit is drawn on every screen except the splash and the camera state.
        if (screenState != 0 && screenState != 3) {
            drawExitButton(g);
        }
    }

    // =========================================================================
    // INPUT HANDLING
    // =========================================================================
    public void keyRepeated(int keyCode) {
        // Held keys repeat through keyPressed, so in state 4 moveStep keeps growing while a
        // direction is held.
        keyPressed(keyCode);
    }

    public void pointerReleased(int x, int y) {
        // Handle exit button release - show ad banners
        if (exitPressed) {
            // Once exitPressed is set by a tap on the exit area, any release runs both agents'
            // showAtEnd, whatever the state, and returns before the state handling.
            cameraCanvas = null;
            vservConfigHashTable = new Hashtable();
            vservConfigHashTable.put("analyticsName", "SPECIAL_EFFECT");
            vservConfigHashTable.put("propId", "YOUR_PROP_ID");
            final VservAgent p1 = new VservAgent(midlet, vservConfigHashTable);
            p1.showAtEnd();

            vservConfigHashTable = new Hashtable();
            vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
            vservConfigHashTable.put("showAt", "both");
            vservConfigHashTable.put("cancelLabel", "Continue");
            vservConfigHashTable.put("viewMandatory_end", "true");
            final VSERV_BCI_CLASS_000 p2 = new VSERV_BCI_CLASS_000(midlet, vservConfigHashTable);
            p2.showAtEnd();
            return;
        }
        switch (screenState) {
            case 1:
                // The help screen leaves on release only if the press landed on Next.
                if (nextPressed) {
                    nextPressed = false;
                    Display.getDisplay(midlet).setCurrent(cameraCanvas);
                    cameraCanvas.StartPlayer();
                    screenState = 3;
                    return;
                }
                break;
            case 4:
                // State 4 ignores nextPressed, so it is simply cleared.
                nextPressed = false;
                if (zoomOutPressed) {
                    // Zoom grows by 10 and is undone if the box no longer fits; for example 400 →
                    // 410 still gives a 24-pixel width, so it passes when the old size did.
                    scale += 10;
                    if (!checkBoundry()) {
                        scale -= 10;
                    }
                    zoomOutPressed = false;
                }
                // OK fixes scaledWidth and scaledHeight for the chosen scale before moving to the
                // final preview.
                if (okPressed) {
                    finalizeScaledSize();
                    screenState = 7;
                    okPressed = false;
                }
                // Back is hit-tested on the release coordinates, so a press elsewhere followed by
                // a release on Back still returns to the camera.
                if (backX < x && backX + backOffImage.getWidth() > x && backY < y && backY + backOffImage.getHeight() > y) {
                    Display.getDisplay(midlet).setCurrent(cameraCanvas);
                    cameraCanvas.StartPlayer();
                    screenState = 3;
                    backPressed = false;
                    return;
                }
                break;
            // Any release in state 5 moves to state 7 and clears both choice flags.
            case 5:
                malePressed = false;
                femalePressed = false;
                screenState = 7;
                return;
            case 6:
                if (backPressed) {
                    // Going back to the preview shifts imageY down by previewOffsetY (64 at this
                    // size).
                    imageY += previewOffsetY;
                    malePressed = false;
                    femalePressed = false;
                    backPressed = false;
                    screenState = 4;
                }
                if (nextPressed) {
                    nextPressed = false;
                    screenState = 7;
                    return;
                }
                break;
            case 7:
                // The !uploading guard keeps a second tap from starting a parallel upload.
                if (facebookPressed && !uploading) {
                    startFacebookUpload();
                    facebookPressed = false;
                }
                if (backPressed) {
                    backPressed = false;
                    screenState = 4;
                }
                if (savePressed) {
                    try {
                        // nextElement throws if there are no file roots; the catch drops the error
                        // and the state still moves to 8.
                        Enumeration roots = FileSystemRegistry.listRoots();
                        roots.nextElement().toString();
                        // The photos-directory property may be null; saveImage then falls back to
                        // the first file root.
                        final String imageRoot = System.getProperty("fileconn.dir.photos");
                        Random rd = new Random();
                        location = imageRoot;
                        // Math.abs(nextInt()) / 10000 gives 0 to 214748; for example 123456789 →
                        // "SpecialEffect_12345", and Integer.MIN_VALUE stays negative under
                        // Math.abs, giving -214748.
                        fileName = "SpecialEffect_" + (Math.abs(rd.nextInt()) / 10000);
                        saveImage(imageRoot, fileName);
                    } catch (Exception e) {
                    }
                    // State 8 is entered even when saving fails; saveImage then has already set
                    // location to "Handset Not Supported" and fileName to "Null".
                    screenState = 8;
                    savePressed = false;
                    return;
                }
                break;
            case 8:
                if (cameraPressed) {
                    // Reopening the camera resets the box to (50, 100) at scale 200, which checkXY
                    // turns into a 12-pixel width.
                    imageX = 50;
                    imageY = 100;
                    scale = 200;
                    Display.getDisplay(midlet).setCurrent(cameraCanvas);
                    cameraCanvas.StartPlayer();
                    screenState = 3;
                    cameraPressed = false;
                }
                if (facebookPressed && !uploading) {
                    startFacebookUpload();
                    facebookPressed = false;
                }
                break;
        }
    }

    public void pointerDragged(int x, int y) {
        switch (screenState) {
            case 1:
                // Dragging onto Next only sets the flag; the release then opens the camera.
                if (x > nextX && x < nextX + nextOffImage.getWidth() && y > nextY && y < nextY + nextOffImage.getHeight()) {
                    nextPressed = true;
                    return;
                }
                break;
            case 4:
                moveXY(x, y);
                // Each drag event while zoom-out is held grows the scale by another 10, under the
                // same fit check as a release.
                if (zoomOutPressed) {
                    scale += 10;
                    if (!checkBoundry()) {
                        scale -= 10;
                    }
                }
                break;
        }
    }

    public void pointerPressed(int x, int y) {
        // The exit test runs before the switch and does not return, so the tap is still handled
        // for the current state; the release then runs the exit sequence.
        if (exitX < x && exitX + exitOffImage.getWidth() > x && y > 0 && exitOffImage.getHeight() > y) {
            exitPressed = true;
        }
        switch (screenState) {
            case 0:
                // Any tap on the splash goes to the help screen and drops the splash image.
                screenState = 1;
                splashImage = null;
                System.gc();
                return;
            case 1:
                // A tap on Next opens the camera at once; the release handler in state 1 then does
                // nothing, since the state is 3.
                if (x > nextX && x < nextX + nextOffImage.getWidth() && y > nextY && y < nextY + nextOffImage.getHeight()) {
                    nextPressed = true;
                    Display.getDisplay(midlet).setCurrent(cameraCanvas);
                    cameraCanvas.StartPlayer();
                    screenState = 3;
                }
                return;
            case 3: // Camera screen is showing
                return;
            case 4:
                moveXY(x, y);
                if (zoomInX < x && zoomInX + zoomInOnImage.getWidth() > x && zoomInY < y && zoomInY + zoomInOnImage.getHeight() > y) {
                    // The state becomes -2 before repaint so the processing screen shows while the
                    // EffectTask runs; effectIndex wraps from 20 to 0, so after 19 comes 0.
                    effectIndex++;
                    screenState = -2;
                    repaint();
                    if (effectIndex > lastEffectIndex) {
                        effectIndex = 0;
                    }
                    new EffectTask(this).start();
                }
                if (zoomOutX < x && zoomOutX + zoomOutOnImage.getWidth() > x && zoomOutY < y && zoomOutY + zoomOutOnImage.getHeight() > y) {
                    // Only sets the flag; the zoom step itself happens on drag or release.
                    zoomOutPressed = true;
                }
                if (okX < x && okX + okOffImage.getWidth() > x && okY < y && okY + okOffImage.getHeight() > y) {
                    // OK is applied on release, which calls finalizeScaledSize and moves to state
                    // 7.
                    okPressed = true;
                }
                if (backX < x && backX + backOffImage.getWidth() > x && backY < y && backY + backOffImage.getHeight() > y) {
                    backPressed = true;
                    return;
                }
                break;
            case 5:
                if (maleX < x && maleX + ((Image) null).getWidth() > x && maleY < y && maleY + ((Image) null).getHeight() > y) {
                    malePressed = true;
                }
                if (femaleX < x && femaleX + ((Image) null).getWidth() > x && femaleY < y && femaleY + ((Image) null).getHeight() > y) {
                    femalePressed = true;
                    return;
                }
                break;
            case 6:
                // Back and Next are tested independently; a tap on Next returns at once.
                if (backX < x && backX + backOffImage.getWidth() > x && backY < y && backY + backOffImage.getHeight() > y) {
                    backPressed = true;
                }
                if (x > nextX && x < nextX + nextOffImage.getWidth() && y > nextY && y < nextY + nextOffImage.getHeight()) {
                    nextPressed = true;
                    return;
                }
                break;
            case 7:
                // Each button only sets a flag here; pointerReleased carries out the action.
                if (backX < x && backX + backOffImage.getWidth() > x && backY < y && backY + backOffImage.getHeight() > y) {
                    backPressed = true;
                }
                if (saveX < x && saveX + saveOffImage.getWidth() > x && saveY < y && saveY + saveOffImage.getHeight() > y) {
                    savePressed = true;
                }
                if (facebookX < x && facebookX + facebookImage.getWidth() > x && facebookY < y && facebookY + facebookImage.getHeight() > y) {
                    facebookPressed = true;
                    return;
                }
                break;
            case 8:
                // Camera and share flags are acted on in pointerReleased for state 8.
                if (cameraX < x && cameraX + cameraOffImage.getWidth() > x && cameraY < y && cameraY + cameraOffImage.getHeight() > y) {
                    cameraPressed = true;
                }
                if (facebookX < x && facebookX + facebookImage.getWidth() > x && facebookY < y && facebookY + facebookImage.getHeight() > y) {
                    facebookPressed = true;
                }
                break;
        }
    }

    public void moveXY(int x, int y) {
    }

    // =========================================================================
    // SCALE/POSITION CALCULATION METHODS
    // =========================================================================

    // Check whether the scaled shape at the given coordinates fits inside the image
    public boolean checkXY(int x, int y) {
        // Recomputes the box from scale (overwriting scaledWidth and scaledHeight); 60000 * scale
        // overflows int above about scale 35791, far beyond the steps of 10 used here.
        scaledWidth = baseWidth * scale / (scaleOne * scaleOne);
        scaledHeight = baseHeight * scale / (scaleOne * scaleOne);

        // At scale 400 and (50, 100): left = 50 − 6 + 3 = 47, right = 50 + 24 + 14 + 6 − 3 = 91,
        // top = 100 − 26 = 74, bottom = 100 + 27 + 19 = 146.
        int left = x - (scaledWidth * scaleFactor / scaleOne) + 3;
        int right = x + scaledWidth + (scaledWidth * rightOffset / scaleOne) + (scaledWidth * scaleFactor / scaleOne) - 3;
        int top = y - (scaledWidth * topOffset / scaleOne);
        int bottom = y + scaledHeight + (scaledWidth * bottomOffset / scaleOne);

        // Bounds are strict, so touching an edge fails; the example passes only if the face is
        // wider than 91, 74 > 64, and the face is taller than 82.
        if (left <= 0 || right >= face.getWidth() || top <= previewOffsetY || bottom >= previewOffsetY + face.getHeight()) {
            return false;
        }

        return true;
    }

    // Same as checkXY for the current image position
    public boolean checkBoundry() {
        // Same test as checkXY at the stored position; the zoom callers undo their +10 when this
        // returns false.
        scaledWidth = baseWidth * scale / (scaleOne * scaleOne);
        scaledHeight = baseHeight * scale / (scaleOne * scaleOne);

        int left = imageX - (scaledWidth * scaleFactor / scaleOne) + 3;
        int right = imageX + scaledWidth + (scaledWidth * rightOffset / scaleOne) + (scaledWidth * scaleFactor / scaleOne) - 3;
        int top = imageY - (scaledWidth * topOffset / scaleOne);
        int bottom = imageY + scaledHeight + (scaledWidth * bottomOffset / scaleOne);

        if (left <= 0 || right >= face.getWidth() || top <= previewOffsetY || bottom >= previewOffsetY + face.getHeight()) {
            return false;
        }

        return true;
    }

    // Finalize scaled dimensions
    public void finalizeScaledSize() {
        // Only recomputes the two box sizes from the current scale; callers use it just before
        // entering state 7.
        scaledWidth = baseWidth * scale / (scaleOne * scaleOne);
        scaledHeight = baseHeight * scale / (scaleOne * scaleOne);
    }

    // =========================================================================
    // KEY INPUT HANDLING
    // =========================================================================
    public void keyPressed(int keyCode) {
        // Game actions let arrow and fire keys work alongside the digit keys.
        final int gameAction = getGameAction(keyCode);

        // Special key to show ad banners (# key)
        if (keyCode == Canvas.KEY_POUND) {
            // The pound key runs the same two-agent sequence as an exit tap, in any state.
            vservConfigHashTable = new Hashtable();
            vservConfigHashTable.put("analyticsName", "SPECIAL_EFFECT");
            vservConfigHashTable.put("propId", "YOUR_PROP_ID");
            final VservAgent p1 = new VservAgent(midlet, vservConfigHashTable);
            p1.showAtEnd();

            vservConfigHashTable = new Hashtable();
            vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
            vservConfigHashTable.put("showAt", "both");
            vservConfigHashTable.put("cancelLabel", "Continue");
            vservConfigHashTable.put("viewMandatory_end", "true");
            final VSERV_BCI_CLASS_000 v = new VSERV_BCI_CLASS_000(midlet, vservConfigHashTable);
            v.showAtEnd();
            return;
        }
        switch (screenState) {
            case 0:
                // Any key leaves the splash, as a tap does.
                screenState = 1;
                splashImage = null;
                System.gc();
                return;
            case 1:
                if (keyCode == KeyEvent.getActionKey(this)) {
                    Display.getDisplay(midlet).setCurrent(cameraCanvas);
                    cameraCanvas.StartPlayer();
                    screenState = 3;
                    return;
                }
                break;
            case 3: // Camera screen is showing
                return;
            case 4:
                // No return after the back branch, so the other key tests below still run for the
                // same key code.
                if (keyCode == KeyEvent.getBackKey(this)) {
                    imageX = 50;
                    imageY = 100;
                    scale = 200;
                    cameraCanvas.StartPlayer();
                    Display.getDisplay(midlet).setCurrent(cameraCanvas);
                    screenState = 3;
                }
                // Next effect
                if (keyCode == KeyEvent.getActionKey(this)) {
                    // Same step as the effect button: show the processing screen, wrap 20 to 0,
                    // then start the EffectTask.
                    effectIndex++;
                    screenState = -2;
                    repaint();
                    if (effectIndex > lastEffectIndex) {
                        effectIndex = 0;
                    }
                    new EffectTask(this).start();
                }
                // Key 7 enlarges the scale
                if (keyCode == Canvas.KEY_NUM7) {
                    // Key 7 grows the scale by 10, undone if the box no longer fits.
                    scale = scale + 10;
                    if (!checkBoundry()) {
                        scale = scale - 10;
                    }
                }
                // Movement with arrow or number keys
                if (lastKey != keyCode) {
                    // A new key restarts the step at 1, so alternating keys never speed up.
                    moveStep = 0;
                }
                // The tested step is moveStep + 1, so holding the same key tests distances of 1,
                // 2, 3 and so on, and each passing test raises moveStep.
                if ((keyCode == Canvas.KEY_NUM2 || (gameAction == Canvas.UP)) && (checkXY(imageX, imageY - (moveStep + 1)))) {
                    for (int y = imageY; y > imageY - (moveStep + 1); y--) {
                        moveXY(imageX, y);
                    }
                    moveStep++;
                    lastKey = Canvas.KEY_NUM2;
                }
                if ((keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) && (checkXY(imageX, imageY + (moveStep + 1)))) {
                    for (int y = imageY; y < imageY + (moveStep + 1); y++) {
                        moveXY(imageX, y);
                    }
                    moveStep++;
                    lastKey = Canvas.KEY_NUM8;
                    moveXY(imageX, imageY);
                }
                if ((keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) && (checkXY(imageX - (moveStep + 1), imageY))) {
                    for (int x = imageX; x > imageX - (moveStep + 1); x--) {
                        moveXY(x, imageY);
                    }
                    moveStep++;
                    lastKey = Canvas.KEY_NUM4;
                }
                if ((keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) && (checkXY(imageX + (moveStep + 1), imageY))) {
                    for (int x = imageX; x < imageX + (moveStep + 1); x++) {
                        moveXY(x, imageY);
                    }
                    moveStep++;
                    lastKey = Canvas.KEY_NUM6;
                }
                // Confirm selection
                if ((gameAction == Canvas.FIRE) || (keyCode == KeyEvent.getOkKey(this))) {
                    // Fire or OK confirms the preview and returns, so nothing else is tested for
                    // this key.
                    okPressed = true;
                    finalizeScaledSize();
                    screenState = 7;
                    return;
                }
                break;
            case 6:
                // Right moves to state 7 without returning; the left test is separate and returns
                // after shifting imageY.
                if ((keyCode == Canvas.KEY_NUM6) || (gameAction == Canvas.RIGHT)) {
                    screenState = 7;
                }
                if ((keyCode == Canvas.KEY_NUM4) || (gameAction == Canvas.LEFT)) {
                    imageY += previewOffsetY;
                    screenState = 4;
                    return;
                }
                break;
            case 7:
                // Back returns to the preview; unlike the camera paths it keeps scale and
                // position.
                if (keyCode == KeyEvent.getBackKey(this)) {
                    screenState = 4;
                }
                if (keyCode == KeyEvent.getActionKey(this)) {
                    // The action key shares the image unless an upload is already running.
                    facebookPressed = true;
                    if (!uploading) {
                        startFacebookUpload();
                    }
                    facebookPressed = false;
                }
                // Save image
                if ((gameAction == Canvas.FIRE) || (keyCode == KeyEvent.getOkKey(this))) {
                    // Same save steps as the pointer path; here location is not assigned first,
                    // but saveImage sets it itself.
                    try {
                        Enumeration roots1 = FileSystemRegistry.listRoots();
                        roots1.nextElement().toString();
                        final String imageRoot = System.getProperty("fileconn.dir.photos");
                        Random rd = new Random();
                        fileName = "SpecialEffect_" + (Math.abs(rd.nextInt()) / 10000);
                        saveImage(imageRoot, fileName);
                    } catch (Exception e) {
                    }
                    screenState = 8;
                    return;
                }
                break;
            case 8:
                // Back reopens the camera with the same position and scale reset as the camera
                // button.
                if (keyCode == KeyEvent.getBackKey(this)) {
                    imageX = 50;
                    imageY = 100;
                    scale = 200;
                    cameraCanvas.StartPlayer();
                    Display.getDisplay(midlet).setCurrent(cameraCanvas);
                    screenState = 3;
                }
                if (keyCode == KeyEvent.getActionKey(this)) {
                    facebookPressed = true;
                    if (!uploading) {
                        startFacebookUpload();
                    }
                    facebookPressed = false;
                }
                break;
        }
    }

    // =========================================================================
    // THREAD RUN - Main animation loop
    // =========================================================================
    public void run() {
        // Loops until an exception; each pass flips blinkToggle, handles the capture step and
        // repaints after an 80 ms sleep.
        while (true) {
            // isSlow follows scale on every tick, whatever the state.
            if (scale >= slowThreshold) {
                isSlow = false;
            } else {
                isSlow = true;
            }
            try {
                if (blinkToggle) {
                    blinkToggle = false;
                } else {
                    blinkToggle = true;
                }

                // Runs once per capture: leaving state -1 stops this block from running again
                // until the state returns to -1.
                if (-1 == screenState && face != null) {
                    // Convert captured face to RGB array
                    rgbOriginal = new int[face.getWidth() * face.getHeight()];
                    rgbProcessed = new int[face.getWidth() * face.getHeight()];
                    face.getRGB(rgbOriginal, 0, face.getWidth(), 0, 0, face.getWidth(), face.getHeight());
                    for (int i = 0; i < face.getWidth() * face.getHeight(); i++) {
                        rgbProcessed[i] = rgbOriginal[i];
                    }
                    // okPressed is cleared so a stale OK tap does not carry into the new preview.
                    screenState = 4;
                    okPressed = false;
                }

                // Sleeping before repaint sets the animation rate; an InterruptedException ends
                // the loop through the catch below.
                Thread.sleep(80);
                repaint();
            } catch (Exception e) {
                // Show ad banners on error
                vservConfigHashTable = new Hashtable();
                // Any exception in the loop runs the same two-agent sequence as exit and ends run
                // for good.
                vservConfigHashTable.put("analyticsName", "SPECIAL_EFFECT");
                vservConfigHashTable.put("propId", "YOUR_PROP_ID");
                final VservAgent p1 = new VservAgent(midlet, vservConfigHashTable);
                p1.showAtEnd();

                vservConfigHashTable = new Hashtable();
                vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
                vservConfigHashTable.put("showAt", "both");
                vservConfigHashTable.put("cancelLabel", "Continue");
                vservConfigHashTable.put("viewMandatory_end", "true");
                final VSERV_BCI_CLASS_000 p2 = new VSERV_BCI_CLASS_000(midlet, vservConfigHashTable);
                p2.showAtEnd();
                return;
            }
        }
    }

    // =========================================================================
    // PIXEL PROCESSING HELPER METHODS - Used by effects
    // =========================================================================

    // True when the pixel is mostly transparent
    public boolean isTransparentPixel(int pixel) {
        // The unsigned shift yields alpha 0 to 255; below 50 counts as transparent.
        int a = pixel >>> 24;
        if (a < 50) {
            return true;
        } else {
            return false;
        }
    }

    // Pixel transformation for XRAY effect
    public int pixelXRAY_DIST(int pixel, int pixel2, int posX, int posY) {
        // Compares two 1.5-scaled luma values: l_res1 from pixel2 and l_res2 from the inverted
        // luma of pixel, both capped at 255.
        int r = (pixel2 >> 16) & 0xff;
        int g = (pixel2 >> 8) & 0xff;
        int b = pixel2 & 0xff;
        // Rec. 709 luma weights scaled by 10000, for example (100, 150, 200) → (212600 + 1072800 +
        // 144400) / 10000 = 142.
        int l = (r * 2126 + g * 7152 + b * 722) / 10000;
        int l_res1;
        if (l * 150 / 100 > 255) {
            l_res1 = 255;
        } else {
            l_res1 = l * 150 / 100;
        }
        int l_res2 = 255 - ((((pixel >> 16) & 0xff) * 2126 + ((pixel >> 8) & 0xff) * 7152 + (pixel & 0xff) * 722) / 10000);
        if (l_res2 * 150 / 100 > 255) {
            l_res2 = 255;
        } else {
            l_res2 = l_res2 * 150 / 100;
        }
        // When the two values match, pixel2 passes through unchanged; otherwise pixel2's luma
        // gives an x-ray tint with red and green at 80 % and blue at l_res1.
        if (l_res1 == l_res2) {
            return pixel2;
        } else {
            return (0xFF << 24) | (l * 80 / 100 << 16) | (l * 80 / 100 << 8) | l_res1;
        }
    }

    // XRAY effect pixel transformation
    public int pixelXRAY(int pixel) {
        int r = (pixel >> 16) & 0xff;
        int g = (pixel >> 8) & 0xff;
        int b = pixel & 0xff;

        // Inverted luma: black gives l 255 → (204, 204, 255), white gives l 0 → black, and gray
        // 128 gives l 127 → (101, 101, 190).
        int l = 255 - ((r * 2126 + g * 7152 + b * 722) / 10000);

        int blue;
        if (l * 150 / 100 > 255) {
            blue = 255;
        } else {
            blue = l * 150 / 100;
        }

        return (0xFF << 24) | (l * 80 / 100 << 16) | (l * 80 / 100 << 8) | blue;
    }

    // Get brightness average of pixel
    public int pixelAvg(int pixel) {
        // Plain mean of the three channels, ignoring alpha.
        return (((pixel >> 16) & 0xff) + ((pixel >> 8) & 0xff) + (pixel & 0xff)) / 3;
    }

    // Convert to grayscale
    public int grayScale(int pixel) {
        // Keeps the original alpha and puts the channel mean into all three colors.
        int a = pixel >>> 24;
        int l1 = (((pixel >> 16) & 0xff) + ((pixel >> 8) & 0xff) + (pixel & 0xff)) / 3;
        return (a << 24) | (l1 << 16) | (l1 << 8) | l1;
    }

    // Make pixel darker
    public int darkPixel(int pixel) {
        int a = pixel >>> 24;
        int r = (pixel >> 16) & 0xff;
        int g = (pixel >> 8) & 0xff;
        int b = pixel & 0xff;
        // The r > 0 and g > 0 guard keeps hue at least 1000 / 255 = 3, so the later division by
        // hue never divides by zero.
        if (g > 0 && r > 0) {
            int hue = r * scaleOne / g;
            int sat = b * scaleOne / g;
            // Lowers red by 30 and rescales green and blue to keep their ratios to red: (200, 100,
            // 50) gives hue 2000 and sat 500, then r 170, g 85, b 42.
            r = r - 30;
            g = r * scaleOne / hue;
            b = sat * g / scaleOne;
        }
        if (r > 255) {
            r = 255;
        }
        if (g > 255) {
            g = 255;
        }
        if (b > 255) {
            b = 255;
        }
        if (r < 0) {
            r = 0;
        }
        if (g < 0) {
            g = 0;
        }
        if (b < 0) {
            b = 0;
        }
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // Make pixel lighter
    public int lightPixel(int pixel) {
        int a = pixel >>> 24;
        int r = (pixel >> 16) & 0xff;
        int g = (pixel >> 8) & 0xff;
        int b = pixel & 0xff;
        // Adds 20 to each channel and clamps, so 250 becomes 255; alpha is kept.
        r = r + 20;
        g = g + 20;
        b = b + 20;
        if (r > 255) {
            r = 255;
        }
        if (g > 255) {
            g = 255;
        }
        if (b > 255) {
            b = 255;
        }
        if (r < 0) {
            r = 0;
        }
        if (g < 0) {
            g = 0;
        }
        if (b < 0) {
            b = 0;
        }
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // Average of two pixels
    public int replacePixelAvg(int pixel1, int pixel2) {
        int r1 = (pixel1 >> 16) & 0xff;
        int g1 = (pixel1 >> 8) & 0xff;
        int b1 = pixel1 & 0xff;
        int r2 = (pixel2 >> 16) & 0xff;
        int g2 = (pixel2 >> 8) & 0xff;
        int b2 = pixel2 & 0xff;

        // Each channel is the integer mean of the two, and the result is forced opaque.
        return (0xFF << 24) | ((r1 + r2) / 2 << 16) | ((g1 + g2) / 2 << 8) | ((b1 + b2) / 2);
    }

    // Average two pixels if their colors are similar, else keep the first
    public int replaceSamePixelAvg(int pixel1, int pixel2) {
        int r1 = (pixel1 >> 16) & 0xff;
        int g1 = (pixel1 >> 8) & 0xff;
        int b1 = pixel1 & 0xff;
        int r2 = (pixel2 >> 16) & 0xff;
        int g2 = (pixel2 >> 8) & 0xff;
        int b2 = pixel2 & 0xff;

        // Averages only when the summed channel difference is under 80: (100, 100, 100) and (120,
        // 110, 100) differ by 30 and give (110, 105, 100).
        int diff = Math.abs(r2 - r1) + Math.abs(g2 - g1) + Math.abs(b2 - b1);
        if (diff < 80) {
            return (0xFF << 24) | ((r1 + r2) / 2 << 16) | ((g1 + g2) / 2 << 8) | ((b1 + b2) / 2);
        } else {
            return (0xFF << 24) | (r1 << 16) | (g1 << 8) | b1;
        }
    }

    // Texture-based pixel replacement
    public int replacePixelTexture(int pixel, int pixel2) {
        int a = pixel >>> 24;
        int r = (pixel >> 16) & 0xff;
        int g = (pixel >> 8) & 0xff;
        int b = pixel & 0xff;
        int l = (r + g + b) / 3;
        int l2 = (((pixel2 >> 16) & 0xff) + ((pixel2 >> 8) & 0xff) + (pixel2 & 0xff)) / 3;
        // A pixel with no green is returned as is, since the ratios below divide by g.
        if (g <= 0) {
            return (a << 24) | (r << 16) | (g << 8) | b;
        } else {
            int hue = r * scaleOne / g;
            int sat = b * scaleOne / g;
            if (hue > 0 && sat > 0) {
                // For (120, 100, 80), l is 100: with l2 220 the gap 120 exceeds 100, r becomes 150
                // and the ratios give (150, 125, 100); with l2 60, r becomes 120 − (−10) = 130.
                if (l2 - l > 100) {
                    r = r + ((l2 - l) / 4);
                    g = r * scaleOne / hue;
                    b = sat * g / scaleOne;
                } else {
                    r = r - ((l2 - l) / 4);
                    g = r * scaleOne / hue;
                    b = sat * g / scaleOne;
                }
            }
            if (r > 255) {
                r = 255;
            }
            if (g > 255) {
                g = 255;
            }
            if (b > 255) {
                b = 255;
            }
            if (r < 0) {
                r = 0;
            }
            if (g < 0) {
                g = 0;
            }
            if (b < 0) {
                b = 0;
            }
        }
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // Replace pixel using alpha blending with texture
    public int replacePixelTextureAlpha(int pixel, int pixel2) {
        int a = pixel >>> 24;
        int r = (pixel >> 16) & 0xff;
        int g = (pixel >> 8) & 0xff;
        int b = pixel & 0xff;
        int r2 = (pixel2 >> 16) & 0xff;
        int g2 = (pixel2 >> 8) & 0xff;
        int b2 = pixel2 & 0xff;
        // c' = (c + 2·c2·(255 − c) / 255) · c / 255 is at most (510 − c) · c / 255, which peaks at
        // 255 when c = 255, so no clamp is needed; 128 with 200 gives 164.
        r = (r + r2 * 2 * (255 - r) / 255) * r / 255;
        g = (g + g2 * 2 * (255 - g) / 255) * g / 255;
        b = (b + b2 * 2 * (255 - b) / 255) * b / 255;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // Apply OVERLAY blend mode
    public int replaceOVERLAY(int pixel, int pixel2) {
        int a = pixel >>> 24;
        int r = (pixel >> 16) & 0xff;
        int g = (pixel >> 8) & 0xff;
        int b = pixel & 0xff;
        int r2 = (pixel2 >> 16) & 0xff;
        int g2 = (pixel2 >> 8) & 0xff;
        int b2 = pixel2 & 0xff;
        // Same arithmetic as replacePixelTextureAlpha, channel by channel; alpha comes from the
        // first pixel.
        r = (r + r2 * 2 * (255 - r) / 255) * r / 255;
        g = (g + g2 * 2 * (255 - g) / 255) * g / 255;
        b = (b + b2 * 2 * (255 - b) / 255) * b / 255;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // Apply HARDLIGHT blend mode
    public int replaceHARDLIGHT(int pixel, int pixel2) {
        int a = pixel >>> 24;
        int r = (pixel >> 16) & 0xff;
        int g = (pixel >> 8) & 0xff;
        int b = pixel & 0xff;
        int r2 = (pixel2 >> 16) & 0xff;
        int g2 = (pixel2 >> 8) & 0xff;
        int b2 = pixel2 & 0xff;
        // Each channel goes through blendHardLight with the first pixel as base and the second as
        // blend.
        r = blendHardLight(r, r2);
        g = blendHardLight(g, g2);
        b = blendHardLight(b, b2);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // Apply SOFTLIGHT blend mode
    public int replaceSOFTLIGHT(int pixel, int pixel2) {
        int a = pixel >>> 24;
        int r = (pixel >> 16) & 0xff;
        int g = (pixel >> 8) & 0xff;
        int b = pixel & 0xff;
        int r2 = (pixel2 >> 16) & 0xff;
        int g2 = (pixel2 >> 8) & 0xff;
        int b2 = pixel2 & 0xff;
        // First takes the screen of the two channels, then mixes in (255 − c) · c2 / 255 and
        // scales by c / 255: 128 with 200 gives screen 228, then (99 + 228) · 128 / 255 = 164.
        int sr = (255 - ((255 - r) * (255 - r2) / 255));
        int sg = (255 - ((255 - g) * (255 - g2) / 255));
        int sb = (255 - ((255 - b) * (255 - b2) / 255));
        sr = ((255 - r) * r2 / 255 + sr) * r / 255;
        sg = ((255 - g) * g2 / 255 + sg) * g / 255;
        sb = ((255 - b) * b2 / 255 + sb) * b / 255;
        return (a << 24) | (checkRGB(sr) << 16) | (checkRGB(sg) << 8) | checkRGB(sb);
    }

    private static int blendHardLight(int base, int blend) {
        // Multiplies below 128 and screens from 128 up: base 100 with blend 200 gives 156, base
        // 200 with blend 100 gives 255 − 66 = 189.
        return base < 128 ? (base * 2 * blend / 255) : (255 - 2 * (255 - base) * (255 - blend) / 255);
    }

    public int checkRGB(int c) {
        // Clamps to 0..255 so the value fits one channel byte.
        if (c < 0) {
            c = 0;
        }
        if (c > 255) {
            c = 255;
        }
        return c;
    }

    // Convert RGB to HSV color space
    private static float[] rgbToHsv(int r, int g, int b) {
        // Returns hue in degrees, saturation from 0 to 1 and value on the 0 to 255 channel scale,
        // not normalised; (200, 150, 100) gives (30, 0.5, 200).
        float[] result = new float[3];
        float min = Math.min(Math.min(r, g), b);
        float max = Math.max(Math.max(r, g), b);
        float delta = max - min;
        float h, s, v;
        v = max;
        // All-black input returns hue −1 and saturation 0.
        if (max != 0.0f) {
            s = delta / max;
        } else {
            result[0] = -1.0f;
            result[1] = 0.0f;
            result[2] = v;
            return result;
        }

        // For a nonzero gray, delta is 0 and the hue becomes NaN; its saturation is 0, so HSVtoRGB
        // returns the gray before using the hue.
        if (r == max) {
            h = (g - b) / delta;
        } else if (g == max) {
            h = 2.0f + (b - r) / delta;
        } else {
            h = 4.0f + (r - g) / delta;
        }

        h *= 60.0f;
        if (h < 0) {
            h += 360.0f;
        }

        result[0] = h;
        result[1] = s;
        result[2] = v;
        return result;
    }

    // Convert HSV back to ARGB color
    public int HSVtoRGB(float hue, float saturation, float value) {
        // Zero saturation means gray: all three channels take the value.
        if (saturation == 0.0f) {
            return (0xFF << 24)
                    | ((int) value << 16)
                    | ((int) value << 8)
                    | ((int) value);
        }

        float h = hue / 60.0f;

        // The sector i = floor(hue / 60) picks the channel order; hue 30, saturation 0.5 and value
        // 200 give i 0, f 0.5, p 100, q 150, t 150, so (200, 150, 100).
        int i = (int) Math.floor(h);
        float f = h - i;
        float p = value * (1.0f - saturation);
        float q = value * (1.0f - (saturation * f));
        float t = value * (1.0f - (saturation * (1.0f - f)));
        float r, g, b;

        switch (i) {
            case 0:
                r = value;
                g = t;
                b = p;
                break;
            case 1:
                r = q;
                g = value;
                b = p;
                break;
            case 2:
                r = p;
                g = value;
                b = t;
                break;
            case 3:
                r = p;
                g = q;
                b = value;
                break;
            case 4:
                r = t;
                g = p;
                b = value;
                break;
            default:
                r = value;
                g = p;
                b = q;
                break;
        }
        return (0xFF << 24)
                | ((int) r << 16)
                | ((int) g << 8)
                | ((int) b);
    }

    // Push each channel away from mid-gray by the given percent (contrast)
    private int contrastPixel(int pixel, int percent) {
        int r = (pixel >> 16) & 0xff;
        int g = (pixel >> 8) & 0xff;
        int b = pixel & 0xff;

        // Channels above 127 move toward 255 and the rest toward 0 by percent of that distance: at
        // 5 %, 200 → 202 and 50 → 48; a negative percent moves them toward the middle, 200 → 198.
        int newR = r > 127 ? r + (((255 - r) * percent) / 100) : (r - ((r * percent) / 100));
        int newG = g > 127 ? g + (((255 - g) * percent) / 100) : (g - ((g * percent) / 100));
        int newB = b > 127 ? b + (((255 - b) * percent) / 100) : (b - ((b * percent) / 100));

        return (0xFF << 24) | (checkRGB(newR) << 16) | (checkRGB(newG) << 8) | checkRGB(newB);
    }

    // Calculate luminance average
    public int pixelLUMAVG(int pixel) {
        int r = (pixel >> 16) & 0xff;
        int g = (pixel >> 8) & 0xff;
        int b = pixel & 0xff;

        // Rec. 709 luma copied into all three channels, forced opaque.
        int l = (r * 2126 + g * 7152 + b * 722) / 10000;

        return (0xFF << 24) | (l << 16) | (l << 8) | l;
    }

    // =========================================================================
    // IMAGE SAVING
    // =========================================================================
    private boolean saveImage(String location, String oname) {
        // Returns false on every path; success shows only through the location field.
        FileConnection fconn = null;
        OutputStream out = null;
        try {
            System.out.println("FINAL IMAGE=" + face.getHeight() + "   " + face.getWidth());
            // Encodes rgbProcessed at the face size, so the file holds the current effect, not the
            // original capture.
            byte[] ss = PNG.toPNG(face.getWidth(), face.getHeight(), rgbProcessed);
            System.out.println(location + oname + ".png");
            if (location == null || location.equals("null") || location.equals("")) {
                Enumeration roots = FileSystemRegistry.listRoots();
                String root = (String) roots.nextElement();
                location = "file:///" + root;
            }
            this.location = location;
            // The file name is appended directly, so location must end with a separator;
            // FileConnection.create throws if the file already exists, which lands in the catch.
            fconn = (FileConnection) Connector.open(location + oname + ".png", Connector.READ_WRITE);
            fconn.create();
            out = fconn.openOutputStream();
            out.write(ss);
            out.close();
            fconn.close();
        } catch (Exception e) {
            // On any failure the confirmation screen shows these markers, and any stream or
            // connection opened is closed.
            this.location = "Handset Not Supported";
            fileName = "Null";
            try {
                if (out != null) out.close();
                if (fconn != null) fconn.close();
            } catch (Exception closeError) {
            }
        }
        return false;
    }

    // =========================================================================
    // VISUAL EFFECT METHODS - Main image processing effects
    // =========================================================================

    // SketchMe effect - converts image to sketch-like appearance
    public void processSketchMe(Image img) {
        // Builds a pencil-sketch look in three passes: blur of the inverted gray, a colour-dodge
        // blend with the gray, then a shift of the original colours toward the dodge result.
        int rgb[] = new int[img.getWidth() * img.getHeight()];
        int width = img.getWidth();
        int height = img.getHeight();

        img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        int tmprgb[] = new int[width * height];
        int tmprgb2[] = new int[width * height];

        // Gaussian blur kernel
        int gwk[][] = {
                {429, 449, 472, 501, 542, 655, 542, 501, 472, 449, 429},
                {449, 469, 493, 524, 567, 685, 567, 524, 493, 469, 449},
                {472, 493, 519, 551, 596, 720, 596, 551, 519, 493, 472},
                {501, 524, 551, 585, 633, 765, 633, 585, 551, 524, 501},
                {542, 567, 596, 633, 685, 827, 685, 633, 596, 567, 542},
                {655, 685, 720, 765, 827, 1000, 827, 765, 720, 685, 655},
                {542, 567, 596, 633, 685, 827, 685, 633, 596, 567, 542},
                {501, 524, 551, 585, 633, 765, 633, 585, 551, 524, 501},
                {472, 493, 519, 551, 596, 720, 596, 551, 519, 493, 472},
                {449, 469, 493, 524, 567, 685, 567, 524, 493, 469, 449},
                {429, 449, 472, 501, 542, 655, 542, 501, 472, 449, 429}
        };
        // A radius of 5 makes the 11 × 11 window that matches gwk, whose centre weight is 1000.
        final int scales = 5;
        int i = 0;
        // Total work units: one per window cell plus one per pixel in each of the two later
        // passes; a 100 × 100 image gives 1,210,000 + 20,000 = 1,230,000.
        int total2 = (height * width) * ((scales * 2 + 1) * (scales * 2 + 1)) + (height * width) + (height * width);
        int done = 0;
        // Invert grayscale and blur
        for (int y1 = 0; y1 < height; y1++) {
            for (int x1 = 0; x1 < width; x1++) {
                // done * 100 fits in an int while width × height stays under about 174,000 pixels.
                progress = done * 100 / total2;
                int acc = 0;
                int tw = 0;
                // Window cells outside the image are counted for progress but add neither value
                // nor weight.
                for (int y = y1 - scales; y < y1 + scales + 1; y++) {
                    for (int x = x1 - scales; x < x1 + scales + 1; x++) {
                        done++;
                        if (y >= 0 && y < height) {
                            if (x >= 0 && x < width) {
                                acc += (255 - ((rgb[y * width + x] >> 16 & 0xFF) + (rgb[y * width + x] >> 8 & 0xFF) + (rgb[y * width + x] & 0xFF)) / 3) * gwk[y - y1 + scales][x - x1 + scales];
                                tw += gwk[y - y1 + scales][x - x1 + scales];
                            }
                        }
                    }
                }
                // Dividing by the summed weights of only the cells used keeps border pixels
                // normalised like interior ones.
                int val = acc / tw;
                tmprgb2[y1 * width + x1] = (255 << 24) | (val << 16) | (val << 8) | val;
            }
        }
        // Color dodge blend
        while (i < rgb.length) {
            progress = done * 100 / total2;
            done++;
            // b is read from a masked byte, so the b > 255 branch is never taken and the division
            // below is by at least 1.
            int b = tmprgb2[i] >> 16 & 0xFF;
            int base = ((rgb[i] >> 16 & 0xFF) + (rgb[i] >> 8 & 0xFF) + (rgb[i] & 0xFF)) / 3;
            int val;
            if (b > 255) {
                val = 255;
            } else if ((val = base * 255 / (255 - b + 1)) > 255) {
                val = 255;
            }
            tmprgb[i] = (255 << 24) | (val << 16) | (val << 8) | val;
            i++;
        }
        Image.createRGBImage(tmprgb, img.getWidth(), img.getHeight(), false);
        // Restore colors after dodge
        i = 0;
        while (i < rgb.length) {
            progress = done * 100 / total2;
            done++;
            // The dodge value takes the place of the pixel's luma, keeping the colour offsets.
            int val = tmprgb[i] >> 16 & 0xFF;
            int r = rgb[i] >> 16 & 0xFF;
            int g = rgb[i] >> 8 & 0xFF;
            int b = rgb[i] & 0xFF;
            // Rec. 601 luma weights: (200, 100, 50) has luma 124, so a dodge value of 150 shifts
            // each channel by 26 to (226, 126, 76).
            int diff = (r * 30 + g * 59 + b * 11) / 100;
            r = clampRange(r + (val - diff));
            g = clampRange(g + (val - diff));
            b = clampRange(b + (val - diff));
            tmprgb[i] = (255 << 24) | (r << 16) | (g << 8) | b;
            i++;
        }
        Image.createRGBImage(tmprgb, img.getWidth(), img.getHeight(), false);
        // Publishes the result and returns to the preview state.
        rgbProcessed = tmprgb;
        screenState = 4;
    }

    // Starts the Facebook upload on a background thread
    public void startFacebookUpload() {
        // Builds the shared image from rgbProcessed at the face size; uploading is set before the
        // thread starts so repeated taps see it at once.
        shareImage = Image.createRGBImage(rgbProcessed, face.getWidth(), face.getHeight(), false);
        uploading = true;
        new FacebookUploadTask(this).start();
    }

    // Main effect processor
    public void process() {
        // Each call starts again from rgbOriginal, so effects never stack.
        System.out.println("TYPE  " + effectIndex);
        // rgbProcessed is null until the chosen filter returns; paint catches the failure if it
        // draws in between.
        rgbProcessed = null;
        // Cases 0 to 6 are kernel filters; every later index goes to GetOtherEffect.
        switch (effectIndex) {
            case 0:
                rgbProcessed = ContourPixels(rgbOriginal, face.getWidth(), face.getHeight());
                break;
            case 1:
                rgbProcessed = EmbossGrayPixels(rgbOriginal, face.getWidth(), face.getHeight());
                break;
            case 2:
                rgbProcessed = sobelColorPixels(rgbOriginal, face.getWidth(), face.getHeight());
                break;
            case 3:
                rgbProcessed = GlassPixels(rgbOriginal, face.getWidth(), face.getHeight());
                break;
            case 4:
                rgbProcessed = LaplaceEdgePixels(rgbOriginal, face.getWidth(), face.getHeight());
                break;
            case 5:
                System.out.println("Median Pixels");
                rgbProcessed = MedianPixels(rgbOriginal, face.getWidth(), face.getHeight());
                break;
            case 6:
                System.out.println("Median Pixels");
                rgbProcessed = SobelEdgePixels(rgbOriginal, face.getWidth(), face.getHeight());
                break;
            default:
                // effectIndex 7 becomes Type 0, up to 19 becoming Type 12.
                rgbProcessed = GetOtherEffect(rgbOriginal, face.getWidth(), face.getHeight(), effectIndex - 7);
                break;
        }
        screenState = 4;
    }

    // =========================================================================
    // BORDER CREATION METHODS
    // =========================================================================

    public int[] createBorder(int[] rgb, int width, int height, int color, int k) {
        // Paints a band of height / 30 pixels in color on all four edges of rgb in place, then
        // rounds the inner corners; a 300-pixel-high image gets a 10-pixel band.
        int width2 = height / 30;
        for (int y = 0; y < width2; y++) {
            for (int x = 0; x < width; x++) {
                rgb[y * width + x] = color;
            }
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width2; x++) {
                rgb[y * width + x] = color;
            }
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width2; x++) {
                rgb[y * width + (width - x - 1)] = color;
            }
        }
        // The bottom band loops y across the columns and x over its thickness, writing row height
        // − 1 − x.
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < width2; x++) {
                rgb[(height - 1 - x) * width + y] = color;
            }
        }

        // Corner rounding
        for (int x = width2; x < width2 + width2 * k; x++) {
            // Top-left corner: inside a square of side width2 · k, paints cells farther than
            // width2 · k / 2 from its centre and in its outer quadrant; with width2 10 and k 3 the
            // centre is (25, 25) and the radius 15.
            for (int y = width2; y < width2 + width2 * k; y++) {
                int hs = (int) Math.sqrt((x - width2 - width2 * k / 2) * (x - width2 - width2 * k / 2) + (y - width2 - width2 * k / 2) * (y - width2 - width2 * k / 2));
                if (hs > width2 * k / 2) {
                    if (x < width2 + width2 * k / 2) {
                        if (y < width2 + width2 * k / 2) {
                            rgb[y * width + x] = color;
                        }
                    }
                }
            }
        }
        // Top-right corner, the same test mirrored horizontally.
        for (int x = width - width2; x > width - width2 * k - width2; x--) {
            for (int y = width2; y < width2 + width2 * k; y++) {
                int hs = (int) Math.sqrt((x - width + width2 + width2 * k / 2) * (x - width + width2 + width2 * k / 2) + (y - width2 - width2 * k / 2) * (y - width2 - width2 * k / 2));
                if (hs > width2 * k / 2) {
                    if (x > width - width2 - width2 * k / 2) {
                        if (y < width2 + width2 * k / 2) {
                            rgb[y * width + x] = color;
                        }
                    }
                }
            }
        }
        // Bottom-right corner, mirrored on both axes.
        for (int x = width - width2; x > width - width2 * k - width2; x--) {
            for (int y = height - width2; y > height - width2 * k - width2; y--) {
                int hs = (int) Math.sqrt((x - width + width2 + width2 * k / 2) * (x - width + width2 + width2 * k / 2) + (y - height + width2 + width2 * k / 2) * (y - height + width2 + width2 * k / 2));
                if (hs > width2 * k / 2) {
                    if (x > width - width2 - width2 * k / 2) {
                        if (y > height - width2 - width2 * k / 2) {
                            rgb[y * width + x] = color;
                        }
                    }
                }
            }
        }
        // Bottom-left corner, mirrored vertically.
        for (int x = width2; x < width2 + width2 * k; x++) {
            for (int y = height - width2; y > height - width2 * k - width2; y--) {
                int hs = (int) Math.sqrt((x - width2 - width2 * k / 2) * (x - width2 - width2 * k / 2) + (y - height + width2 + width2 * k / 2) * (y - height + width2 + width2 * k / 2));
                if (hs > width2 * k / 2) {
                    if (x < width2 + width2 * k / 2) {
                        if (y > height - width2 - width2 * k / 2) {
                            rgb[y * width + x] = color;
                        }
                    }
                }
            }
        }
        return rgb;
    }

    public int[] createWhiteBlackBorder(int[] rgb, int width, int height) {
        // A first band of height / 20 in the first color, then a thinner band of height / 30 in
        // the second color over it on all four sides; at height 300 that leaves a 5-pixel stripe
        // of the first color inside a 10-pixel outer band.
        int width2 = height / 20;
        for (int y = 0; y < width2; y++) {
            for (int x = 0; x < width; x++) {
                rgb[y * width + x] = 0xFFE1E1E1;
            }
        }
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < width2; x++) {
                rgb[(height - 1 - x) * width + y] = 0xFFE1E1E1;
            }
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width2; x++) {
                rgb[y * width + x] = 0xFFE1E1E1;
            }
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width2; x++) {
                rgb[y * width + (width - x - 1)] = 0xFFE1E1E1;
            }
        }
        int width3 = height / 30;
        for (int y = 0; y < width3; y++) {
            for (int x = 0; x < width; x++) {
                rgb[y * width + x] = 0xFF191919;
            }
        }
        for (int y = 0; y < width3; y++) {
            for (int x = 0; x < width; x++) {
                rgb[(height - 1 - y) * width + x] = 0xFF191919;
            }
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width3; x++) {
                rgb[y * width + x] = 0xFF191919;
            }
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width3; x++) {
                rgb[y * width + (width - x - 1)] = 0xFF191919;
            }
        }
        return rgb;
    }

    // =========================================================================
    // SPECIFIC PHOTO FILTER EFFECTS
    // =========================================================================

    // XPRO2 Orange filter
    public int[] EFFECTS_XPRO2_ORANGE(int[] rgb, int width, int height, int percent) {
        // tmprgb is the caller's array, so the pixels are changed in place and the same array is
        // returned.
        int tmprgb[] = rgb;
        int decimalPlaces = 1000;
        // Stretches red and green linearly so [percent, 255 − percent] maps to [0, 255]: at 50, g
        // is −1645 and b −337, so 50 → 0, 100 → 82 and 205 → 255; percent must stay below 128 to
        // keep the divisor positive.
        int g = -255 * decimalPlaces / (255 - 2 * percent);
        int b = g * (255 - percent) / decimalPlaces;
        for (int y2 = 0; y2 < width * height; y2++) {
            int r = tmprgb[y2] >> 16 & 0xFF;
            int g1 = tmprgb[y2] >> 8 & 0xFF;
            int b1 = tmprgb[y2] & 0xFF;
            r = 255 - (g * r / decimalPlaces - b);
            g1 = 255 - (g * g1 / decimalPlaces - b);
            tmprgb[y2] = ((255 << 24) | ((checkRGB(r) << 16) | (checkRGB(g1) << 8) | (checkRGB(b1))));
        }
        return tmprgb;
    }

    // XPRO2 Purple filter
    public int[] EFFECTS_XPRO2_PURPLE(int[] rgb, int width, int height, int percent) {
        // Same stretch as the orange filter, applied to red and blue instead.
        int tmprgb[] = rgb;
        int decimalPlaces = 1000;
        int g = -255 * decimalPlaces / (255 - 2 * percent);
        int b = g * (255 - percent) / decimalPlaces;
        for (int y = 0; y < width * height; y++) {
            int r = tmprgb[y] >> 16 & 0xFF;
            int g1 = tmprgb[y] >> 8 & 0xFF;
            int b1 = tmprgb[y] & 0xFF;
            r = 255 - (g * r / decimalPlaces - b);
            b1 = 255 - (g * b1 / decimalPlaces - b);
            tmprgb[y] = ((255 << 24) | ((checkRGB(r) << 16) | (checkRGB(g1) << 8) | (checkRGB(b1))));
        }
        return tmprgb;
    }

    // XPRO2 Cyan filter
    public int[] EFFECTS_XPRO2_CYAN(int[] rgb, int width, int height, int percent) {
        // Same stretch on green and blue; at 10 the mapped range is [10, 245].
        int tmprgb[] = rgb;
        int decimalPlaces = 1000;
        int g = -255 * decimalPlaces / (255 - 2 * percent);
        int b = g * (255 - percent) / decimalPlaces;
        for (int i = 0; i < width * height; i++) {
            int r = tmprgb[i] >> 16 & 0xFF;
            int g1 = tmprgb[i] >> 8 & 0xFF;
            int b1 = tmprgb[i] & 0xFF;
            g1 = 255 - (g * g1 / decimalPlaces - b);
            b1 = 255 - (g * b1 / decimalPlaces - b);
            tmprgb[i] = ((255 << 24) | ((checkRGB(r) << 16) | (checkRGB(g1) << 8) | (checkRGB(b1))));
        }
        return tmprgb;
    }

    // Lomo Fi filter
    public int[] EFFECTS_LOMOFI(int[] rgb, int width, int height) {
        // Each pixel gets a 5 % contrast push and then an overlay with one fixed color, in place.
        int tmprgb[] = rgb;
        for (int i = 0; i < width * height; i++) {
            int r = tmprgb[i] >> 16 & 0xFF;
            int g = tmprgb[i] >> 8 & 0xFF;
            int b = tmprgb[i] & 0xFF;
            tmprgb[i] = contrastPixel(tmprgb[i], 5);
            tmprgb[i] = replaceOVERLAY(tmprgb[i], 0xFFFFFFC8);
            r = checkRGB(r);
            g = checkRGB(g);
            b = checkRGB(b);
        }
        return tmprgb;
    }

    // Early Bird filter
    public int[] EFFECTS_EARLYBIRD(int[] rgb, int width, int height) {
        // Saturation drops to 30 %, contrast eases by 5 % toward the middle, then an overlay with
        // a fixed color.
        int tmprgb[] = rgb;
        for (int y = 0; y < width * height; y++) {
            int r = tmprgb[y] >> 16 & 0xFF;
            int g = tmprgb[y] >> 8 & 0xFF;
            int b = tmprgb[y] & 0xFF;
            float[] hsv = rgbToHsv(r, g, b);
            hsv[1] = hsv[1] * 30 / 100;
            tmprgb[y] = HSVtoRGB(hsv[0], hsv[1], hsv[2]);
            tmprgb[y] = contrastPixel(tmprgb[y], -5);
            tmprgb[y] = replaceOVERLAY(tmprgb[y], 0xFFF2C595);
        }
        return tmprgb;
    }

    // Lily filter
    public int[] EFFECTS_LILY(int[] rgb, int width, int height) {
        // Saturation drops to 80 % before two overlays with different fixed colors.
        int tmprgb[] = rgb;
        for (int y = 0; y < width * height; y++) {
            int r = tmprgb[y] >> 16 & 0xFF;
            int g = tmprgb[y] >> 8 & 0xFF;
            int b = tmprgb[y] & 0xFF;
            float[] hsv = rgbToHsv(r, g, b);
            hsv[1] = hsv[1] * 80 / 100;
            tmprgb[y] = HSVtoRGB(hsv[0], hsv[1], hsv[2]);
            tmprgb[y] = replaceOVERLAY(tmprgb[y], 0xFFB0FF6E);
            tmprgb[y] = replaceOVERLAY(tmprgb[y], 0xFFC8C880);
        }
        return tmprgb;
    }

    // Pop Rocket filter
    public int[] EFFECTS_POPROCKET(int[] rgb, int width, int height) {
        // The overlay comes first here and the 80 % desaturation second, the reverse of the lily
        // filter.
        int tmprgb[] = rgb;
        for (int y = 0; y < width * height; y++) {
            tmprgb[y] = replaceOVERLAY(tmprgb[y], 0xFFFC7EB8);
            int r = tmprgb[y] >> 16 & 0xFF;
            int g = tmprgb[y] >> 8 & 0xFF;
            int b = tmprgb[y] & 0xFF;
            float[] hsv = rgbToHsv(r, g, b);
            hsv[1] = hsv[1] * 80 / 100;
            tmprgb[y] = HSVtoRGB(hsv[0], hsv[1], hsv[2]);
        }
        return tmprgb;
    }

    // Gotham filter
    public int[] EFFECTS_GOTHAM(int[] rgb, int width, int height) {
        // The orange stretch at 50 runs on the whole array first, then each pixel eases contrast
        // and becomes Rec. 709 gray, so the result is grayscale.
        int tmprgb[] = rgb;
        tmprgb = EFFECTS_XPRO2_ORANGE(tmprgb, width, height, 50);
        for (int i = 0; i < width * height; i++) {
            tmprgb[i] = contrastPixel(tmprgb[i], -5);
            tmprgb[i] = pixelLUMAVG(tmprgb[i]);
        }
        return tmprgb;
    }

    // Ink Well filter
    public int[] EFFECTS_INKWELL(int[] rgb, int width, int height) {
        // Contrast, overlay, then luma gray, so this too ends in grayscale.
        int tmprgb[] = rgb;
        for (int i = 0; i < width * height; i++) {
            tmprgb[i] = contrastPixel(tmprgb[i], 5);
            tmprgb[i] = replaceOVERLAY(tmprgb[i], 0xFFC8C8C8);
            tmprgb[i] = pixelLUMAVG(tmprgb[i]);
        }
        return tmprgb;
    }

    // Apollo filter
    public int[] EFFECTS_APOLLO(int[] rgb, int width, int height) {
        // Eases contrast by 5 % and overlays one fixed color.
        int tmprgb[] = rgb;
        for (int i = 0; i < width * height; i++) {
            tmprgb[i] = contrastPixel(tmprgb[i], -5);
            tmprgb[i] = replaceOVERLAY(tmprgb[i], 0xFFE1FFFF);
        }
        return tmprgb;
    }

    // Nashville filter
    public int[] EFFECTS_NASHVILLE(int[] rgb, int width, int height) {
        // The cyan stretch at 10 runs first, then a fixed-color overlay.
        int tmprgb[] = rgb;
        tmprgb = EFFECTS_XPRO2_CYAN(tmprgb, width, height, 10);
        for (int i = 0; i < width * height; i++) {
            tmprgb[i] = replaceOVERLAY(tmprgb[i], 0xFFFEB46B);
        }
        return tmprgb;
    }

    // 1977 filter
    public int[] EFFECTS_1977(int[] rgb, int width, int height) {
        int tmprgb[] = rgb;
        // A single overlay with one fixed color on every pixel.
        for (int i = 0; i < width * height; i++) {
            tmprgb[i] = replaceOVERLAY(tmprgb[i], 0xFFFC96FF);
        }
        return tmprgb;
    }

    // Lord Kelvin filter
    public int[] EFFECTS_LORDKELVIN(int[] rgb, int width, int height) {
        int tmprgb[] = rgb;
        for (int i = 0; i < width * height; i++) {
            // A single hard-light blend with one fixed color, the pixel acting as base.
            tmprgb[i] = replaceHARDLIGHT(tmprgb[i], 0xFFFC9F36);
        }
        return tmprgb;
    }

    // =========================================================================
    // FILTER KERNEL EFFECTS - Read and process pixel arrays
    // =========================================================================

    // Contour/Edge detection filter
    public static int[] ContourPixels(int rgb[], int width, int height) {
        // Row 0 holds kernel width, height, divisor and bias; row 1 holds the 3 × 3 weights, which
        // sum to 0, so flat regions come out black and edges bright.
        int filter[][] = {
                {3, 3, 1, 0},
                {-1, -1, -1,
                        -1, 8, -1,
                        -1, -1, -1},
        };
        int dst[] = new int[width * height];
        int r;
        int g;
        int b;
        int r2;
        int g2;
        int b2;
        int n2;
        int wh;
        int ww;
        int sx;
        int sy;
        int ai;
        int dv;
        int bs;
        wh = filter[0][1];
        ww = filter[0][0];
        dv = filter[0][2];
        bs = filter[0][3];
        // Loops column x1 then row y1; sy holds the clamped column and sx the clamped row, so
        // out-of-range neighbours repeat the border pixel.
        for (int x1 = 0; x1 < width; x1++) {
            for (int y1 = 0; y1 < height; y1++) {
                r2 = 0;
                g2 = 0;
                b2 = 0;
                for (int y = -ww / 2; y <= ww / 2; y++) {
                    sy = Math.max(Math.min(x1 + y, width - 1), 0);
                    for (int x = -wh / 2; x <= wh / 2; x++) {
                        sx = Math.max(Math.min(y1 + x, height - 1), 0);

                        r = rgb[sy + sx * width] >> 16 & 0xFF;
                        g = rgb[sy + sx * width] >> 8 & 0xFF;
                        b = rgb[sy + sx * width] & 0xFF;
                        r2 += (r * filter[1][y + ww / 2 + (x + wh / 2) * ww]);
                        g2 += (g * filter[1][y + ww / 2 + (x + wh / 2) * ww]);
                        b2 += (b * filter[1][y + ww / 2 + (x + wh / 2) * ww]);
                    }
                }
                // The arithmetic shift sign-extends alpha, but << 24 keeps only its low byte, so
                // the original alpha is restored.
                ai = (rgb[x1 + y1 * width] >> 24);
                // Divisor 1 and bias 0 leave the weighted sum as is; the clamps below bound it to
                // 0..255.
                r = ((r2 / dv) + bs);
                g = ((g2 / dv) + bs);
                b = ((b2 / dv) + bs);
                if (r > 255) {
                    r = 255;
                }
                if (g > 255) {
                    g = 255;
                }
                if (b > 255) {
                    b = 255;
                }
                if (r < 0) {
                    r = 0;
                }
                if (g < 0) {
                    g = 0;
                }
                if (b < 0) {
                    b = 0;
                }
                n2 = (ai << 24) | (r << 16) | (g << 8) | b;
                dst[x1 + y1 * width] = n2;
            }
        }
        return dst;
    }

    // Emboss in grayscale
    public static int[] EmbossGrayPixels(int rgb[], int width, int height) {
        // Shades a gray height map as if lit from the light vector, producing an opaque gray
        // emboss.
        int dst[] = new int[width * height];
        int gar[] = new int[width * height];

        for (int i = 0; i < width * height; i++) {
            // Each pixel's height is its channel mean.
            gar[i] = brightness(rgb[i]);
        }

        int n = 0;
        int dx, dy, temp;

        // Light direction vector
        int Xs = (int) (Math.cos(lightAzimuth) * Math.cos(lightElevation) * embossScale);
        // Light vector from the static angles: Xs = (int) (−0.612 × 255.9) = −156, Ys = 156, Zs =
        // 127; distance = 1530 / 3 = 510, so ZSquared = 260100 and ZS2 = 64770.
        int Ys = (int) (Math.sin(lightAzimuth) * Math.cos(lightElevation) * embossScale);
        int Zs = (int) (Math.sin(lightElevation) * embossScale);
        int distance = (int) (1530.0F / embossDepth);
        int ZSquared = distance * distance;
        int ZS2 = distance * Zs;

        for (int y = 0, yIndex = 0; y < height; y++, yIndex += width) {
            int curXY = yIndex;
            int nextXY = curXY + width;
            int nextnextXY = nextXY + width;
            for (int x = 0; x < width; x++, curXY++, nextXY++, nextnextXY++) {
                // The first row and column and the last two of each get the flat shade Zs;
                // skipping them keeps nextnextXY and the +1 offsets inside the array.
                if (y == 0 || y >= height - 2 || x == 0 || x >= width - 2) {
                    dst[n++] = (255 << 24) | (Zs << 16) | (Zs << 8) | Zs;
                    continue;
                }
                // dx is the left column minus the right column of a 3 × 3 window starting at the
                // current row, so the window sits below and to the right of the pixel.
                dx = gar[curXY - 1];
                dx += gar[nextXY - 1];
                dx += gar[nextnextXY - 1];
                dx -= gar[curXY + 1];
                dx -= gar[nextXY + 1];
                dx -= gar[nextnextXY + 1];
                // dy is the bottom row of the window minus the top row.
                dy = gar[nextnextXY - 1];
                dy += gar[nextnextXY];
                dy += gar[nextnextXY + 1];
                dy -= gar[curXY - 1];
                dy -= gar[curXY];
                dy -= gar[curXY + 1];
                if (dx != 0 || dy != 0) {
                    // Shade is the light vector dotted with the normal (dx, dy, 510) divided by
                    // the normal's length: dx 30 and dy 0 give 60090 / 510.9 = 117; by
                    // Cauchy–Schwarz it never exceeds the light's length of about 254.6, so it
                    // fits a byte.
                    temp = dx * Xs + dy * Ys + ZS2;
                    if (temp < 0) {
                        temp = 0;
                    } else {
                        temp = (int) (temp / Math.sqrt(dx * dx + dy * dy + ZSquared));
                    }
                } else {
                    temp = Zs;
                }
                dst[n++] = (255 << 24) | (temp << 16) | (temp << 8) | (temp);
            }
        }
        return dst;
    }

    // Emboss in color
    public static int[] EmbossColorPixels(int rgb[], int width, int height) {
        // Kernel keeps the centre and subtracts the lower-right neighbour, then adds bias 128:
        // flat areas give 128, and centre 200 with neighbour 150 gives 178.
        int filter[][] = {
                {3, 3, 1, 128},
                {0, 0, 0,
                        0, 1, 0,
                        0, 0, -1},
        };
        int dst[] = new int[width * height];
        int r;
        int g;
        int b;
        int r2;
        int g2;
        int b2;
        int n2;
        int wh;
        int ww;
        int sx;
        int sy;
        int ai;
        int dv;
        int bs;
        wh = filter[0][1];
        ww = filter[0][0];
        dv = filter[0][2];
        bs = filter[0][3];
        for (int x1 = 0; x1 < width; x1++) {
            for (int y1 = 0; y1 < height; y1++) {
                r2 = 0;
                g2 = 0;
                b2 = 0;
                for (int y = -ww / 2; y <= ww / 2; y++) {
                    sy = Math.max(Math.min(x1 + y, width - 1), 0);
                    for (int x = -wh / 2; x <= wh / 2; x++) {
                        sx = Math.max(Math.min(y1 + x, height - 1), 0);

                        r = rgb[sy + sx * width] >> 16 & 0xFF;
                        g = rgb[sy + sx * width] >> 8 & 0xFF;
                        b = rgb[sy + sx * width] & 0xFF;
                        r2 += (r * filter[1][y + ww / 2 + (x + wh / 2) * ww]);
                        g2 += (g * filter[1][y + ww / 2 + (x + wh / 2) * ww]);
                        b2 += (b * filter[1][y + ww / 2 + (x + wh / 2) * ww]);
                    }
                }
                ai = (rgb[x1 + y1 * width] >> 24);
                // Divisor 1 with bias 128 recentres the signed difference on mid-gray before
                // clamping.
                r = ((r2 / dv) + bs);
                g = ((g2 / dv) + bs);
                b = ((b2 / dv) + bs);
                if (r > 255) {
                    r = 255;
                }
                if (g > 255) {
                    g = 255;
                }
                if (b > 255) {
                    b = 255;
                }
                if (r < 0) {
                    r = 0;
                }
                if (g < 0) {
                    g = 0;
                }
                if (b < 0) {
                    b = 0;
                }
                n2 = (ai << 24) | (r << 16) | (g << 8) | b;
                dst[x1 + y1 * width] = n2;
            }
        }
        return dst;
    }

    /**
     * Channel mean, ignoring alpha; used as the height map for the gray emboss.
     */
    public static int brightness(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        return (r + g + b) / 3;
    }

    // Glass distortion effect
    public static int[] GlassPixels(int pixels[], int width, int height) {
        // Each output pixel copies a random neighbour offset by −5 to 4 in x and y, so the result
        // differs on every run.
        int dst[] = new int[width * height];
        int x2;
        int y2;
        Random r = new Random();
        int scale = 5;
        int scale2 = scale * 2;
        for (int x1 = 0; x1 < width; x1++) {
            for (int y1 = 0; y1 < height; y1++) {
                // Adding width before % wraps the offset, so pixels near the left edge pull from
                // the right edge: x1 0, width 100 and random 2 give 97.
                x2 = (width + x1 + -scale + r.nextInt(scale2)) % width;
                y2 = (height + y1 + -scale + r.nextInt(scale2)) % height;
                // For images narrower or shorter than 5, the sum can go negative; those pixels
                // fail this test and stay 0.
                if (x2 >= 0 && x2 < width && y2 >= 0 && y2 < height) {
                    dst[x1 + y1 * width] = pixels[x2 + y2 * width];
                }
            }
        }
        return dst;
    }

    // Laplace edge detection
    public static int[] LaplaceEdgePixels(int pixels[], int width, int height) {
        // 5 × 5 Laplacian whose weights sum to 0 (24 − 24), so flat regions give 0.
        int dst1[] = new int[width * height];
        int filter[][] = {
                {-1, -1, -1, -1, -1},
                {-1, -1, -1, -1, -1},
                {-1, -1, 24, -1, -1},
                {-1, -1, -1, -1, -1},
                {-1, -1, -1, -1, -1},
        };

        int sx, sy, r, b;
        for (int y1 = 0; y1 < height; y1++) {
            for (int x1 = 0; x1 < width; x1++) {
                r = 0;
                for (int x3 = -2; x3 <= 2; x3++) {
                    sx = Math.max(Math.min(x1 + x3, width - 1), 0);
                    for (int y3 = -2; y3 <= 2; y3++) {
                        sy = Math.max(Math.min(y1 + y3, height - 1), 0);
                        // Gray from Rec. 601 weights, truncated to an int.
                        b = (int) ((0.3 * ((pixels[sx + sy * width] >> 16) & 0xFF)) + (0.59 * ((pixels[sx + sy * width] >> 8) & 0xFF)) + (0.11 * (pixels[sx + sy * width] & 0xFF)));
                        r += (b * filter[x3 + 2][y3 + 2]);
                    }
                }
                if (r > 255) {
                    r = 255;
                }
                if (r < 0) {
                    r = 0;
                }
                // Inverting after the clamp makes flat regions white and edges dark; a lone
                // gray-100 pixel on black gives 2400, clamped to 255, so it turns black.
                int invertRGB = 255 - r;
                dst1[x1 + y1 * width] = (255 << 24) | (invertRGB << 16) | (invertRGB << 8) | invertRGB;
            }
        }
        return dst1;
    }

    // Median filter
    public static int[] MedianPixels(int pixels[], int width, int height) {
        // Replaces each channel by the median of its 5 × 5 neighbourhood, repeating border pixels,
        // and keeps alpha; the three arrays are reused and refilled for every pixel.
        int dst1[] = new int[width * height];
        int redArr[] = new int[5 * 5];
        int greenArr[] = new int[5 * 5];
        int blueArr[] = new int[5 * 5];
        for (int x1 = 0; x1 < width; x1++) {
            for (int y1 = 0; y1 < height; y1++) {
                int ai = (pixels[x1 + y1 * width] >> 24);
                for (int x = -5 / 2; x <= 5 / 2; x++) {
                    int sx = Math.max(Math.min(x1 + x, width - 1), 0);
                    for (int y = -5 / 2; y <= 5 / 2; y++) {
                        int sy = Math.max(Math.min(y1 + y, height - 1), 0);
                        redArr[x + 5 / 2 + (y + 5 / 2) * 5] = (pixels[sx + sy * width] >> 16 & 0xFF);
                        greenArr[x + 5 / 2 + (y + 5 / 2) * 5] = (pixels[sx + sy * width] >> 8 & 0xFF);
                        blueArr[x + 5 / 2 + (y + 5 / 2) * 5] = (pixels[sx + sy * width] & 0xFF);

                    }
                }
                // Each channel is sorted on its own, so the output colour may mix values from
                // different neighbours.
                int r = SortMedian5x5(redArr);
                int g = SortMedian5x5(greenArr);
                int b = SortMedian5x5(blueArr);

                dst1[x1 + y1 * width] = (ai << 24) | (r << 16) | (g << 8) | (b);
            }
        }
        return dst1;
    }

    /**
     * Sorts the array in place with a bubble sort.
     */
    public static int SortMedian5x5(int[] filter) {
        int hold;
        int len = filter.length;
        for (int j = len - 1; j > 0; j--) {
            for (int i = 0; i < j; i++) {
                if (filter[i] > filter[i + 1]) {
                    hold = filter[i];
                    filter[i] = filter[i + 1];
                    filter[i + 1] = hold;
                }
            }
        }
        // Index 12 of 25 sorted values is the median, so this only works for 25-element input.
        return filter[12];
    }

    // Sobel edge detection
    public static int[] SobelEdgePixels(int pixels[], int width, int height) {
        // Gray from weights 0.5, 0.2 and 0.3, two 3 × 3 Sobel kernels, and 255 minus the sum of
        // the absolute responses, so edges come out dark on white.
        int dst1[] = new int[width * height];
        int sx, sy, r, b;
        int[][] filterX = {{-1, 0, 1}, {-2, 0, 2}, {-1, 0, 1},};
        int[][] filterY = {{1, 2, 1}, {0, 0, 0}, {-1, -2, -1}};
        for (int y1 = 0; y1 < height; y1++) {
            for (int x1 = 0; x1 < width; x1++) {
                int xx = 0;
                int yy = 0;
                for (int x3 = -1; x3 <= 1; x3++) {
                    sx = Math.max(Math.min(x1 + x3, width - 1), 0);
                    for (int y3 = -1; y3 <= 1; y3++) {
                        sy = Math.max(Math.min(y1 + y3, height - 1), 0);
                        // Neighbours outside the image are clamped to the nearest border pixel.
                        b = (int) ((0.5 * ((pixels[sx + sy * width] >> 16) & 0xFF)) + (0.2 * ((pixels[sx + sy * width] >> 8) & 0xFF)) + (0.3 * (pixels[sx + sy * width] & 0xFF)));
                        xx += (b * filterX[x3 + 1][y3 + 1]);
                        yy += (b * filterY[x3 + 1][y3 + 1]);
                    }
                }
                r = xx;
                if (r < 0) {
                    r = -r;
                }
                int gx = r;
                r = yy;
                if (r < 0) {
                    r = -r;
                }
                int gy = r;
                // |gx| + |gy| approximates the gradient size; any sum of 255 or more gives black.
                r = 255 - (gx + gy);
                if (r > 255) {
                    r = 255;
                }
                if (r < 0) {
                    r = 0;
                }
                dst1[x1 + y1 * width] = (255 << 24) | (r << 16) | (r << 8) | (r);
            }
        }
        return dst1;
    }

    // Other effects using RGB transformations
    public static int[] GetOtherEffect(int rgb[], int width, int height, int Type) {
        // Type is effectIndex − 7; each case rewrites r, g and b for one pixel, and alpha is kept
        // through the unsigned shift.
        int dst[] = new int[width * height];
        System.out.println(Type);
        for (int i = 0; i < width * height; i++) {
            int a = rgb[i] >>> 24;
            int r = (rgb[i] >> 16) & 0xff;
            int g = (rgb[i] >> 8) & 0xff;
            int b = rgb[i] & 0xff;
            int Temp;
            switch (Type) {
                case 0: //XRAY Full
                {
                    // Same x-ray mapping as pixelXRAY, done inline.
                    int l = 255 - ((r * 2126 + g * 7152 + b * 722) / 10000);
                    int blue;
                    if (l * 150 / 100 > 255) {
                        blue = 255;
                    } else {
                        blue = l * 150 / 100;
                    }
                    r = l * 80 / 100;
                    g = l * 80 / 100;
                    b = blue;
                }
                break;

                case 1: //Negative
                {
                    // Inversion stays in range, so the clamps below never change a value.
                    r = (255 - r);
                    g = (255 - g);
                    b = (255 - b);
                    r = clampRange(r);
                    g = clampRange(g);
                    b = clampRange(b);
                }
                break;

                case 2: //Yellow
                {
                    b = 0;
                }
                break;
                case 3: //Bright pixels to sky blue, the rest black
                {
                    // A pixel counts as bright only if all three channels exceed 128.
                    if (r > 128 && g > 128 && b > 128) {
                        r = 0;
                        g = 191;
                        b = 255;
                    } else {
                        r = 0;
                        g = 0;
                        b = 0;
                    }
                }
                break;
                case 4: //Sepia
                {
                    // Sepia matrix with clamping: white gives 344, 306 and 238 before clamping, so
                    // (255, 255, 238).
                    int sr = (int) ((r * .393) + (g * .769) + (b * .189));
                    int sg = (int) ((r * .349) + (g * .686) + (b * .168));
                    b = (int) ((r * .272) + (g * .534) + (b * .131));
                    r = clampRange(sr);
                    g = clampRange(sg);
                    b = clampRange(b);
                }
                break;
                case 5: //Rotate channels: r<-g, g<-b, b<-r
                {
                    Temp = r;
                    r = g;
                    g = b;
                    b = Temp;
                }
                break;
                case 6: //Rotate channels: r<-b, g<-r, b<-g
                {
                    Temp = r;
                    r = b;
                    b = g;
                    g = Temp;
                }
                break;
                case 7: //Red channel from gray average
                {
                    // Only the named channel is replaced by the three-channel mean; the other two
                    // keep their values.
                    r = (r + g + b) / 3;
                }
                break;
                case 8: //Green channel from gray average
                {
                    g = (r + g + b) / 3;
                }
                break;
                case 9: //Blue channel from gray average
                {
                    b = (r + g + b) / 3;
                }
                break;
                case 10: //RB Swap
                {
                    Temp = r;
                    r = b;
                    b = Temp;
                }
                break;
                case 11: //RG Swap
                {
                    Temp = r;
                    r = g;
                    g = Temp;
                }
                break;
                case 12: //GB Swap
                {
                    Temp = g;
                    g = b;
                    b = Temp;
                }
                break;
                // Types outside 0 to 12 pass the pixel through unchanged.
                default: {
                }
                break;
            }
            dst[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        return dst;
    }

    // Sobel edge detection per color channel
    private static int[] sobelColorPixels(int pixels[], int width, int height) {
        // Sobel gradient per channel, scaled by 1 / 1.8 and clamped, so each colour keeps its own
        // edges; alpha is kept with the 0xFF000000 mask.
        int dst[] = new int[width * height];
        int n = 0;
        int ai, r, g, b;
        int[] filterX = {-1, 0, 1, -2, 0, 2, -1, 0, 1};
        int[] filterY = {-1, -2, -1, 0, 0, 0, 1, 2, 1};
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int gxR = 0, gxG = 0, gxB = 0;
                int gyR = 0, gyG = 0, gyB = 0;
                ai = pixels[y * width + x] & 0xFF000000;
                for (int ky = -1; ky <= 1; ky++) {
                    int posY = y + ky;
                    int pos;
                    // A row outside the image falls back to the current row, and a column outside
                    // it to the current column.
                    if (posY < 0 || posY >= height) {
                        pos = y * width;
                    } else {
                        pos = posY * width;
                    }
                    // idx is the centre of kernel row ky + 1 in the flat 3 × 3 arrays, so idx + kx
                    // picks the weight.
                    int idx = 3 * (ky + 1) + 1;
                    for (int kx = -1; kx <= 1; kx++) {
                        int posX = x + kx;
                        if (posX < 0 || posX >= width) {
                            posX = x;
                        }
                        int color = pixels[pos + posX];
                        float factorY = filterY[idx + kx];
                        float factorX = filterX[idx + kx];
                        int r1 = (color >> 16) & 0xFF;
                        int g1 = (color >> 8) & 0xFF;
                        int b1 = (color) & 0xFF;
                        gxR += (int) (factorY * r1);
                        gxG += (int) (factorY * g1);
                        gxB += (int) (factorY * b1);
                        gyR += (int) (factorX * r1);
                        gyG += (int) (factorX * g1);
                        gyB += (int) (factorX * b1);
                    }
                }
                // Magnitude over 1.8: a red step from 0 on the left to 255 on the right gives 0
                // and 1020, and 1020 / 1.8 = 566, clamped to 255.
                r = (int) (Math.sqrt((gxR * gxR) + (gyR * gyR)) / 1.8);
                g = (int) (Math.sqrt((gxG * gxG) + (gyG * gyG)) / 1.8);
                b = (int) (Math.sqrt((gxB * gxB) + (gyB * gyB)) / 1.8);
                r = clampRange(r);
                g = clampRange(g);
                b = clampRange(b);
                dst[n] = ai | (r << 16) | (g << 8) | b;
                n++;
            }
        }
        return dst;
    }

    /**
     * Clamps to 0..255; shared by the static filters, which cannot call the instance method
     * checkRGB.
     */
    private static int clampRange(int i) {
        if (i < 0) {
            i = 0;
        } else if (i > 255) {
            i = 255;
        }
        return i;
    }
}
