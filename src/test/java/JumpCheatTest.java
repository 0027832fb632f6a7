/*
 * Starts the phone from a copy of the build's descriptor that carries one extra JumpCheat
 * property. It then checks that Load lists every stage and that picking Ending starts stage 6 in
 * escape mode.
 */
import static org.junit.Assert.assertEquals;

import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;


import org.junit.Test;

public class JumpCheatTest {
    @Test
    public void withTheJumpCheatPropertyLoadOffersEveryStage() throws Exception {
        String jad = new String(Files.readAllBytes(Paths.get("target/duke.jad")), "US-ASCII");
        FileWriter out = new FileWriter("target/jumpcheat.jad");
        out.write(jad + "JumpCheat: GotIt\n");
        out.close();
        // Phone.start points Phone.midlet at the MIDlet that this descriptor starts, so the
        // helpers after it drive that one.
        Phone.start("target/jumpcheat.jad");
        Phone.menu();
        Phone.choose("Load", "Select");
        assertEquals("Level 1, Level 2, Level 3, Level 4, Level 5, Ending, ", Phone.shownEntries());
        Phone.choose("Ending", "Select");
        assertEquals(6, GameState.currentStage);
        assertEquals(1, Player.escapeMode);
    }
}
