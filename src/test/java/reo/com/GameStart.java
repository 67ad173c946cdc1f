package reo.com;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: keepthesheep as Robolectric runs it, from the loading screen to the main menu. */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void startsAtMainMenu() {
		GameHost.start();
		try {
			GameHost.waitFor(Main.s_MAIN_MENU, 60000);
			GameHost.run(500);
			System.out.println("Main.STATE = " + Main.STATE + (Main.STATE == Main.s_MAIN_MENU ? " (main menu)" : "")
					+ ", frames drawn: " + GameHost.holder().frames);
			assertEquals(Main.s_MAIN_MENU, Main.STATE);
		} finally {
			GameHost.end();
		}
	}
}
