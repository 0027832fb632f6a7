/*
 * Follows the intro on the canvas, screen by screen as counted in GameState.introScreen, until the
 * main menu list replaces it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class IntroTest {
    /**
     * Paints frames until the intro screen number changes or the canvas is no longer shown. The
     * second condition ends the count on the last screen, which hands over to the menu.
     */
    private static int framesToNextScreen() {
        int screen = GameState.introScreen;
        int count = 0;
        while (GameState.introScreen == screen && Phone.current() instanceof DukeCanvas) {
            Phone.frames(1);
            count++;
        }
        return count;
    }

    @Test
    public void fourIntroScreensThenTheMainMenu() {
        Phone.canvas();
        assertEquals(1, GameState.introMode);
        assertEquals(0, GameState.introScreen);
        assertNull(GameState.introImages[0]);
        // The first screen lasts at most 21 frames. Key 1 then skips to screen 2, and screens 2
        // and 3 each last exactly 21 frames.
        assertTrue(framesToNextScreen() <= 21);
        Phone.press(Canvas.KEY_NUM1);
        assertEquals(2, GameState.introScreen);
        assertEquals(21, framesToNextScreen());
        assertEquals(21, framesToNextScreen());
        List menu = (List) Phone.current();
        assertEquals("New, Load, Reset, Options, Help, Credits, Exit, ", Phone.entries(menu));
        assertEquals("Select Exit", Phone.labels(menu));
    }
}
