/*
 * Checks MathTwistLib.sinInv on exact sines in thousandths; false gives the angle above 90 with
 * that sine.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathTwistLibTest {

	@Test
	public void sinInvOfTableValuesGivesTheirAngles() {
		assertEquals(30, MathTwistLib.sinInv(500, true));
		assertEquals(90, MathTwistLib.sinInv(1000, true));
		assertEquals(150, MathTwistLib.sinInv(500, false));
	}
}
