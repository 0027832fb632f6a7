/*
 * Drives Exit on the main menu through the phone helper. No returns to the menu, and Yes makes the
 * emulator leave the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;


import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitAsksAndYesEndsTheMidlet() {
        Phone.menu();
        Phone.choose("Exit", "Select");
        assertEquals("Are you sure?", Phone.formText());
        Phone.command("No");
        assertEquals(Phone.MAIN_MENU, Phone.shownEntries());
        Phone.choose("Exit", "Select");
        Phone.command("Yes");
        // After Yes, the emulator's current MIDlet is no longer the one the phone started.
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
