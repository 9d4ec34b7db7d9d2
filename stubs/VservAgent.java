/*
 * Stand-in for the Vserv ad SDK's VservAgent (an ad service is not rebuilt):
 * it shows no ad, and showAtEnd() ends the MIDlet as the SDK does after its
 * end ad.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservAgent {
	private final MIDlet midlet;

	public VservAgent(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
