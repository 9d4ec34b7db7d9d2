import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

/**
 * Camera preview screen. OK or fire starts a snapshot thread, and an unexpected player stop
 * restarts the preview after 500 ms.
 */
public class CameraCanvas extends Canvas implements TimerInterface,
		CommandListener, PlayerListener {

	/**
	 * List of capture URLs that will be tried in order until one is
	 * successful.
	 */
	private static String[] captureUrls = { "capture://image", "capture://video",
			"capture://camera", "capture://devcam0", "capture://devcam1", };

	/**
	 * Suffixes appended to each encoding that has no resolution. The first
	 * half is tried for all such encodings, then the second half.
	 */
	private static String[] encodingSuffixes = { "" };

	/** The media player. */
	Player player;

	/** The video control object retrieved from the player. */
	private VideoControl videoControl;

	/**
	 * List of available encodings enumerated from the system property
	 * video.snapshot.encodings. The encodings are sorted by smallest first.
	 */
	private Vector encodings;

	/**
	 * The encoding currently being used, or null if none has worked yet.
	 */
	private String selectedEncoding;

	/** The canvas the video is drawn onto. */
	private Canvas displayCanvas;

	/** The width of the snapshot image, -1 if unknown. */
	public int imageWidth = -1;

	/** The height of the snapshot image, -1 if unknown. */
	public int imageHeight = -1;

	/**
	 * True once snapshots are taken with the default encoding.
	 */
	private boolean useDefaultSnapshot = false;

	// Command objects
	/** Command object to take snapshot of video. */
	private Command okCommand = new Command("OK", Command.SCREEN, 0);

	private Image snapshotImage;

	private BaseTimer timer;

	private Command exitCommand = new Command("Exit", Command.EXIT, 1);

	private boolean playing = false;

	MIDlet midlet;
	FaceAgeAppCanvas faceAgeCanvas;
	static Hashtable vservConfigHashTable;

	/**
	 * The CameraCanvas constructor.
	 * 
	 * @param mymidlet
	 *            the MIDlet that owns the display.
	 * @param mycanvas
	 *            the canvas that receives the snapshot.
	 */
	public CameraCanvas(MIDlet mymidlet, FaceAgeAppCanvas mycanvas) {
		this.faceAgeCanvas = mycanvas;

		this.midlet = mymidlet;
		setFullScreenMode(false);
		timer = new BaseTimer(this, 0);

		addCommand(okCommand);
		snapshotImage = null;
		addCommand(exitCommand);
		setCommandListener(this);

		// Video is drawn onto this canvas.
		displayCanvas = this;

		{
			player = null;
			videoControl = null;
			encodings = null;
			// Retrieve the list of snapshot encodings.
			String commalist = System
					.getProperty("video.snapshot.encodings");

			// Sort the list and separate the space-delimited value strings.
			// First element in the sorted list is smallest.
			encodings = new Vector();

			Vector normalencodings = new Vector();
			Vector sortedencodings = new Vector();

			// Tokenize the list and sort by size, smallest first.
			if (commalist != null) {
				int token;
				int position;

				// Parse each 'encoding' token and insert it into the list
				// sorted by resolution.
				while ((commalist != null)
						&& ((token = commalist.indexOf("encoding")) != -1)) {
					String encoding;

					// If more than one encoding, split off the first one
					if ((position = commalist.indexOf(' ')) != -1) {
						// Takes the text from the "encoding" match up to the first space, and
						// keeps the rest for the next pass.
						encoding = commalist.substring(token, position);
						commalist = commalist.substring(position + 1);
					} else {
						encoding = commalist;
						commalist = null;
					}

					// Insert this element in the list sorted by resolution.
					// If no width set, or nothing follows it, just add the element
					if ((position = encoding.indexOf("width")) == -1
							|| encoding.indexOf('&', position) == -1) {
						normalencodings.addElement(encoding);
						continue;
					}

					// Sort by the smaller of width and height, ascending
					String pixels = encoding.substring(position);
					int amp = pixels.indexOf('&');
					String strwidth = pixels.substring(pixels.indexOf('=') + 1,
							amp);
					pixels = pixels.substring(amp);

					int space = pixels.indexOf(' ');
					int width = Integer.parseInt(strwidth);
					String strheight;
					if (space == -1)
						strheight = pixels.substring(pixels.indexOf('=') + 1);
					else
						strheight = pixels.substring(
								pixels.indexOf('=') + 1, space);
					int height = Integer.parseInt(strheight);
					// sortedencodings holds pairs: a HoldWidthHeight at each even index, then its
					// encoding string at the next odd index.
					position = 0;

					// The resolution object is inserted first, then the
					// encoding string, so the encoding strings end up at
					// odd-numbered positions.
					for (Enumeration e = sortedencodings.elements(); e
							.hasMoreElements();) {
						HoldWidthHeight value = (HoldWidthHeight) (e
								.nextElement());
						int minwh = Math.min(value.width, value.height);
						int minlen = Math.min(height, width);

						// Stops at the first pair whose smaller side is at least the new one's.
						// Ties go ahead of earlier entries. Example: existing mins 120 and 240
						// with a new min of 176 give position 2.
						if (minlen <= minwh)
							break;
						position += 2;
						// Skips the encoding string that belongs to this pair.
						e.nextElement();
					}

					sortedencodings.insertElementAt(
							new HoldWidthHeight(width, height),
							position++);
					sortedencodings.insertElementAt(encoding, position);
				}

			}

			// Odd indexes hold the strings, so only they are copied, smallest first.
			for (int i = 1; i < sortedencodings.size(); i += 2) {
				encodings.addElement(sortedencodings.elementAt(i));
			}

			// Add the non-resolution encoding items after the resolution-based
			// ones.
			for (int i = 0; i < normalencodings.size(); i++) {
				// With the single empty suffix, length >> 1 is 0. This first pass adds nothing,
				// and the second pass adds each encoding once.
				for (int j = 0; j < encodingSuffixes.length >> 1; j++) {
					encodings.addElement(normalencodings.elementAt(i)
							.toString() + encodingSuffixes[j]);
				}
			}

			for (int i = 0; i < normalencodings.size(); i++) {
				for (int j = encodingSuffixes.length >> 1; j < encodingSuffixes.length; j++) {
					encodings.addElement(normalencodings.elementAt(i)
							.toString() + encodingSuffixes[j]);
				}
			}

		}
	}

	/**
	 * Takes a snapshot of the video and stores it as the display image.
	 */
	public final boolean getSnapData() {
		boolean result = true;
		byte[] rawSnapshot = null;

		if (player == null)
			return false;

		// StartPlayer returns at once and starts on another thread, so the player may still be
		// stopped when getSnapshot runs.
		if (player.getState() != Player.STARTED)
			StartPlayer();

		if (useDefaultSnapshot) {
			try {
				// Do the snapshot.
				rawSnapshot = videoControl.getSnapshot(null);
				useDefaultSnapshot = true;
			} catch (Exception e) {
				result = false;
			}
		} else if (selectedEncoding != null) {
			// We had a successful encoding string parsed from the encodings
			// list. If that encoding fails now, then something is wrong.
			try {
				rawSnapshot = videoControl.getSnapshot(selectedEncoding);
			} catch (Exception e) {
				result = false;
			}
		} else {
			// If we are here, then no encoding was used. Search for an encoding
			// that works and use it from now on.
			for (int i = 0; (selectedEncoding == null)
					&& (i < encodings.size()); i++) {
				String item = (String) encodings.elementAt(i);

				try {
					rawSnapshot = videoControl.getSnapshot(item);
					if (rawSnapshot != null) {
						// An encoding was found that works.
						selectedEncoding = item;
						result = true;
					}
				} catch (Exception e) {
					result = false;
				}
			}

			// Once the default (null) encoding has been used, useDefaultSnapshot stays true and
			// the encoding list is not searched again.
			if (selectedEncoding == null) {
				// No encoding was found that works. Try the default setting
				// and quit if that fails.
				try {
					rawSnapshot = videoControl.getSnapshot(null);
					useDefaultSnapshot = true;
					result = true;

				} catch (Exception e) {
					result = false;
				}
			}
		}

		if (result == true) {
			// Try to create an image out of the raw snapshot.
			snapshotImage = Image.createImage(rawSnapshot, 0,
					rawSnapshot.length);
			System.out.println(snapshotImage.getWidth() + "  "
					+ snapshotImage.getHeight());
		}

		return result;
	}

	/**
	 * Creates the player, gets the video control and initializes the display
	 * mode. Retries until it works or no more URL strings exist.
	 */
	final void initPlayer() {
		try {
			// Only one player is ever created, so later calls do nothing once it exists.
			if (player != null)
				return;

			// Tries the URLs in order until one creates a player. If all fail, player stays null
			// and the outer catch ends the method.
			for (int i = 0;;) {
				try {
					player = Manager.createPlayer(captureUrls[i]);

				} catch (Exception e) {

					i++;
					if (i < captureUrls.length)
						continue;
				}
				break;
			}

			try {
				// Realize once for the video control.
				player.realize();

				if (videoControl == null)
					videoControl = (VideoControl) player
							.getControl("VideoControl");

				// Direct video is drawn by the video control onto this canvas, not by paint().
				videoControl.initDisplayMode(
						VideoControl.USE_DIRECT_VIDEO, displayCanvas);

				// Show the video full screen, or centered if full screen is
				// not supported.
				try {
					videoControl.setDisplayFullScreen(true);
				} catch (MediaException me) {

					// Centres the video. Example: canvas 240 wide and video 176 wide give x = 32.
					videoControl
							.setDisplayLocation((displayCanvas.getWidth() - videoControl
									.getDisplayWidth()) >> 1,
									(displayCanvas.getHeight() - videoControl
											.getDisplayHeight()) >> 1);
				}
			}

			catch (IllegalArgumentException iae) {
				// Retry initialization if the player is closed.
				if (player.getState() == Player.CLOSED) {
					initPlayer();

				}
			}

			catch (IllegalStateException ise) {
				// Retry initialization.
				initPlayer();

			}

			catch (MediaException me) {
				// If the control couldn't be initialized, then a snapshot
				// can't be taken, but initialization continues.

			}

			// Listen on player events.
			player.addPlayerListener(this);
			// Show the video.
			videoControl.setVisible(true);
			// Start the player.
			player.prefetch();

			player.start();

		} catch (Exception e) {
		}
	}

	/**
	 * Stops the player and hides the video.
	 */
	public final void StopPlayer() {
		// Cleared before stop() so the STOPPED event from this call does not schedule a restart.
		playing = false;

		if (player != null && videoControl != null
				&& player.getState() == Player.STARTED) {
			videoControl.setVisible(false);
			try {
				player.stop();
			} catch (MediaException e) {
				// not important
			}
		}
	}

	/** If possible, reinstates the video playback and makes it visible. */
	public final void StartPlayer() {
		(new PlayerStarter(this)).start();
	}

	/**
	 * Returns the snapshot image and clears it. Returns null if no snapshot
	 * is available.
	 * 
	 * @return Image the image to display
	 */
	public Image getDisplayImage() {
		Image image = snapshotImage;
		snapshotImage = null;
		return image;
	}

	/**
	 * Paint event handling.
	 * 
	 * @param g
	 *            the graphics object.
	 */
	protected void paint(Graphics g) {
		// Black background with a centred wait message, shown while no video is drawn over it.
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xffffff);
		g.drawString("Please wait...", getWidth() >> 1, getHeight() >> 1,
				Graphics.BASELINE | Graphics.HCENTER);
	}

	protected void keyPressed(int key) {

		int gameAction = getGameAction(key);
		// KEY_SOFT_CENTER stays 0 until KeyEvent.init runs. The fire action triggers the same
		// command either way.
		if (key == KeyEvent.KEY_SOFT_CENTER|| gameAction==Canvas.FIRE)
			commandAction(okCommand, this);
	}

	/**
	 * Implements the Command handling.
	 * 
	 * @param c
	 *            the Command object to handle.
	 * @param s
	 *            the Displayable.
	 */
	public void commandAction(Command c, Displayable s) {

		// If the Take picture command is pressed, take a snapshot.
		if (c.equals(okCommand)) {

			(new SnapshotTask(this)).start();

		} else if (c.equals(exitCommand)) {

			StopPlayer();

			// Each agent gets a fresh table. The static field ends up holding the second one.
			vservConfigHashTable = new Hashtable();
			vservConfigHashTable.put("analyticsName", "SPECIAL_EFFECT");
			vservConfigHashTable.put("propId", "<PROP_ID>");
			VservAgent vservAgent = new VservAgent(midlet,
					vservConfigHashTable);
			vservAgent.showAtEnd();

			vservConfigHashTable = new Hashtable();
			vservConfigHashTable.put("appId_end", "<APP_ID>");
			vservConfigHashTable.put("showAt", "both");
			vservConfigHashTable.put("cancelLabel", "Continue");
			vservConfigHashTable.put("viewMandatory_end", "true");

			VSERV_BCI_CLASS_000 vservAgent2 = new VSERV_BCI_CLASS_000(midlet,
					vservConfigHashTable);

			vservAgent2.showAtEnd();

		}
	}

	/**
	 * Restarts the player shortly after it stops while playing.
	 */
	public void playerUpdate(Player p, String playerEvent, Object eventData) {
		System.out.println("PLAYER UPDATE   " + playerEvent);
		if (playerEvent.equals(PlayerListener.STARTED)) {
			playing = true;
		}
		// Restarts only when playing is true, which means the stop did not come from StopPlayer.
		if (playerEvent.equals(PlayerListener.STOPPED) && playing) {
			// Cancels any pending restart before scheduling a new one.
			timer.cancel();
			timer = new BaseTimer(this, 0);
			BaseTimer.schedule(500L, this, 0);

		}
	}

	/**
	 * Timer callback, run 500 ms after an unexpected stop.
	 */
	public void task(int id) {
		System.out.println("ROBIN INSIDE PLAYER TASK");

		StartPlayer();

	}

	VideoControl getVideoControl() {
		return videoControl;
	}

	/**
	 * Nearest-neighbour scaling: each destination pixel is drawn through a
	 * 1x1 clip with the source offset so the matching source pixel lands on it.
	 */
	static Image scaleImage(Image src,
			int neww, int newh) {

		int oldw = src.getWidth();
		int oldh = src.getHeight();

		Image newImage = Image.createImage(neww, newh);
		Graphics g = newImage.getGraphics();

		for (int y = 0; y < newh; y++) {

			for (int x = 0; x < neww; x++) {

				g.setClip(x, y, 1, 1);
				// Example: old width 320 and new width 160 at x = 10 draw at -10, so source pixel
				// 20 lands on pixel 10. Anchor 20 is TOP | LEFT.
				g.drawImage(src, x - (x * oldw) / neww,
						y - ((y * oldh) / newh),
						20);

			}
		}

		// Returns an immutable copy of the mutable drawing buffer.
		return Image.createImage(newImage);
	}
}
