/*
 * Stand-in for the Vserv ad SDK's VSERV_BCI_CLASS_000 (an ad service is not
 * rebuilt): like VservAgent, it shows no ad and showAtEnd() ends the MIDlet.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VSERV_BCI_CLASS_000 extends VservAgent {

	public VSERV_BCI_CLASS_000(MIDlet midlet, Hashtable config) {
		super(midlet, config);
	}
}
