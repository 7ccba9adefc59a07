/*
 * Drives Browser through start, pause and restart, and exit on a headless emulator that Host
 * starts once per JVM. Each test waits until the host shows the current Engine, then checks which
 * page is shown and which commands it has.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1 to 3: start, pause and resume, exit, through Browser as the host calls it. */
public class BrowserTest {

	@BeforeClass
	public static void host() throws Exception {
		Host.start();
	}

	// Waits for the host's event thread to show the page.
	private static Engine shown() throws InterruptedException {
		// Polls up to 50 times, 20 ms apart, because the host may show the page after startApp
		// returns.
		for (int i = 0; i < 50 && Engine.display.getCurrent() != Engine.current(); i++)
			Thread.sleep(20);
		assertSame(Engine.current(), Engine.display.getCurrent());
		return Engine.current();
	}

	private static Command exitCommand(Engine page) throws Exception {
		// Reads the emulator's private command list by reflection and requires exactly one command
		// on the page.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector all = (Vector) commands.invoke(page);
		assertEquals(1, all.size());
		return (Command) all.elementAt(0);
	}

	@Test
	public void startShowsStartPageWithExit() throws Exception {
		Browser browser = new Browser();
		browser.startApp();
		Engine page = shown();
		assertEquals(Command.EXIT, exitCommand(page).getCommandType());
		// The start page's text is drawn on the canvas, over a white ground.
		Image image = Image.createImage(page.getWidth(), page.getHeight());
		page.paint(image.getGraphics());
		int[] row = new int[page.getWidth()];
		boolean drawn = false;
		// Paints into an offscreen image and scans the top 40 rows for any pixel that is not
		// white.
		for (int y = 0; y < 40 && !drawn; y++) {
			image.getRGB(row, 0, row.length, 0, y, row.length, 1);
			for (int x = 0; x < row.length; x++)
				drawn |= (row[x] & 0xffffff) != 0xffffff;
		}
		assertTrue(drawn);
		browser.exit();
	}

	@Test
	public void pauseThenStartKeepsThePage() throws Exception {
		Browser browser = new Browser();
		browser.startApp();
		Engine page = shown();
		browser.pauseApp();
		browser.startApp();
		// Pausing and starting again must reuse the same Engine rather than build a new one.
		assertSame(page, shown());
		browser.exit();
	}

	@Test
	public void exitEndsTheMidletAndALaterStartBuildsAfresh() throws Exception {
		Browser browser = new Browser();
		browser.startApp();
		Engine page = shown();
		page.commandAction(exitCommand(page), page);
		// After the exit command the emulator has no context for this midlet, so a new Browser
		// must build a new page.
		assertNull(MIDletBridge.getMIDletContext(browser));
		Browser next = new Browser();
		next.startApp();
		assertNotSame(page, shown());
		next.exit();
	}
}
