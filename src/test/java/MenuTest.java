/*
 * Covers the main menu's Load, Reset, Options, Help and Credits screens, and the record they keep.
 * Phone.record reads three bytes from it: the saved stage, then sound, then vibration.
 * SaveManager.syncRecord takes a mode: 1 writes GameState to the record, 0 reads the record back
 * into GameState, and 2 writes it with the stage at 0. The phone and its record are static and
 * outlive each test, so tests end by writing back the stage 0 and settings-on state.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class MenuTest {
    /**
     * Reads a classpath resource whole and decodes each byte as US-ASCII. A missing resource gives
     * a null stream, and the first read then throws.
     */
    private static String resource(String name) throws Exception {
        InputStream in = MenuTest.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            out.write(b);
        }
        return out.toString("US-ASCII");
    }

    /**
     * From the Options list, opens one option's own list, selects the value by index (0 is Off, 1
     * is On) and goes Back to Options.
     */
    private static void setOption(String option, int value) {
        Phone.choose(option, "Select");
        ((List) Phone.current()).setSelectedIndex(value, true);
        Phone.command("Back");
    }

    @Test
    public void loadListsTheSavedStagesAndPlaysThePickedOne() {
        Phone.menu();
        Phone.choose("Load", "Select");
        assertEquals("No levels have been saved.", Phone.formText());
        Phone.command("Back");
        // Writing saved stage 3 with mode 1 makes Load list levels 1 to 3.
        GameState.savedStage = 3;
        SaveManager.syncRecord((byte) 1);
        Phone.choose("Load", "Select");
        assertEquals("Level 1, Level 2, Level 3, ", Phone.shownEntries());
        Phone.choose("Level 2", "Select");
        Phone.choose("Super easy", "Play");
        assertEquals(2, GameState.currentStage);
        assertEquals("Subway", Renderer.title);
        // Mode 2 sets the saved stage back to 0, so later tests see no saved levels.
        SaveManager.syncRecord((byte) 2);
    }

    @Test
    public void resetAsksAndYesErasesTheStagesButKeepsTheSettings() {
        GameState.savedStage = 4;
        GameState.vibrateEnabled = 0;
        SaveManager.syncRecord((byte) 1);
        Phone.menu();
        Phone.choose("Reset", "Select");
        assertEquals("Resetting the game will erase all levels. Are you sure?", Phone.formText());
        Phone.command("No");
        assertEquals(Phone.MAIN_MENU, Phone.shownEntries());
        // No leaves the stage byte at 4. Yes zeroes it but keeps sound on and vibration off, which
        // gives {0, 1, 0}.
        assertEquals(4, Phone.record()[0]);
        Phone.choose("Reset", "Select");
        Phone.command("Yes");
        assertArrayEquals(new byte[] {0, 1, 0}, Phone.record());
        assertEquals(Phone.MAIN_MENU, Phone.shownEntries());
        // Turns vibration back on in the record for later tests.
        GameState.vibrateEnabled = 1;
        SaveManager.syncRecord((byte) 1);
    }

    @Test
    public void optionsAreSavedAndReadBackAtTheNextStart() {
        Phone.menu();
        Phone.choose("Options", "Select");
        assertEquals("Sound, Vibration, ", Phone.shownEntries());
        Phone.choose("Sound", "Select");
        assertEquals("Off, On, ", Phone.shownEntries());
        assertEquals(1, ((List) Phone.current()).getSelectedIndex());
        Phone.command("Back");
        setOption("Sound", 0);
        setOption("Vibration", 0);
        assertEquals("Sound, Vibration, ", Phone.shownEntries());
        // Each option is written as soon as it changes, so both off gives {0, 0, 0}.
        assertArrayEquals(new byte[] {0, 0, 0}, Phone.record());
        GameState.soundEnabled = 1;
        GameState.vibrateEnabled = 1;
        try {
            // loadGame reads the record over the 1s just set, so the 0s that follow can only come
            // from the record.
            Phone.midlet.loadGame();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertEquals(0, GameState.soundEnabled);
        assertEquals(0, GameState.vibrateEnabled);
        Phone.menu();
        Phone.choose("Options", "Select");
        setOption("Sound", 1);
        setOption("Vibration", 1);
        assertArrayEquals(new byte[] {0, 1, 1}, Phone.record());
    }

    @Test
    public void helpAndCreditsShowTheirTexts() throws Exception {
        Phone.menu();
        Phone.choose("Help", "Select");
        assertEquals(resource("/help.txt"), Phone.formText());
        Phone.command("Back");
        Phone.choose("Credits", "Select");
        String credits = Phone.formText();
        // The credits place a version line between blank lines and end with the text of
        // credits.txt.
        assertTrue(credits.contains("\n\nVersion 1.0.0\n\n"));
        assertTrue(credits.endsWith(resource("/credits.txt")));
        Phone.command("Back");
        assertEquals(Phone.MAIN_MENU, Phone.shownEntries());
    }

    @Test
    public void backFromTheDifficultiesReturnsToTheMainMenu() {
        Phone.menu();
        Phone.choose("New", "Select");
        Phone.command("Back");
        assertEquals(Phone.MAIN_MENU, Phone.shownEntries());
        Phone.choose("Options", "Select");
        Phone.command("Back");
        assertEquals(Phone.MAIN_MENU, Phone.shownEntries());
    }

    @Test
    public void theRecordKeepsStageSoundAndVibrationInItsThreeModes() {
        Phone.menu();
        GameState.savedStage = 3;
        GameState.soundEnabled = 0;
        SaveManager.syncRecord((byte) 1);
        // Mode 1 writes stage, sound and vibration in that order: 3, 0, 1.
        assertArrayEquals(new byte[] {3, 0, 1}, Phone.record());
        GameState.savedStage = 0;
        GameState.soundEnabled = 1;
        // Mode 0 overwrites the 0 and 1 just set with the 3 and 0 from the record.
        SaveManager.syncRecord((byte) 0);
        assertEquals(3, GameState.savedStage);
        assertEquals(0, GameState.soundEnabled);
        // Mode 2 zeroes only the stage, so the settings 0 and 1 stay.
        SaveManager.syncRecord((byte) 2);
        assertArrayEquals(new byte[] {0, 0, 1}, Phone.record());
        GameState.soundEnabled = 1;
        SaveManager.syncRecord((byte) 1);
    }
}
