/*
 * Tests how the game answers the emulator's pause and start calls, and the sound setting. The
 * first test pauses and resumes the host on the menu and in play. The second swaps the game's
 * Sound objects for counting stubs, then turns sound off in Options.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

public class HostTest {
    /** Counts what the game asks of the phone's tone player. */
    static class CountingSound extends Sound {
        int plays;
        int stops;

        CountingSound() {
            // The play and stop below only count calls, so the content of the tone buffer does not
            // matter here.
            super(new byte[0], 1);
        }

        public void play(int loops) {
            plays++;
        }

        public void stop() {
            stops++;
        }
    }

    @Test
    public void theHostPausesAndResumesTheMenuAndTheGame() {
        Phone.menu();
        Phone.midlet.pauseApp();
        Phone.midlet.startApp();
        assertEquals(0, GameState.appPaused);
        assertTrue(Phone.current() instanceof List);
        DukeCanvas canvas = Phone.newGame("Super easy");
        Phone.midlet.pauseApp();
        // Pausing the host sets the canvas's stopped flag. Starting it again clears that flag but
        // leaves the game paused.
        assertTrue(canvas.stopped);
        Phone.midlet.startApp();
        assertFalse(canvas.stopped);
        assertTrue(canvas.paused);
        // Starting the host again starts a new frame thread, so it is stopped here to let the test
        // paint each frame itself.
        Phone.stopFrameThread(canvas);
        int x = Player.x;
        // While the game is paused, three frames with 5 held leave the player in place. After the
        // Pause command, one frame moves the player 8 pixels.
        Phone.hold(Canvas.KEY_NUM5, 3);
        assertEquals(x, Player.x);
        assertEquals("Gun Pause", Phone.labels(canvas));
        Phone.command("Pause");
        Phone.hold(Canvas.KEY_NUM5, 1);
        assertEquals(x + 8, Player.x);
    }

    @Test
    public void musicAndEffectsPlayOnlyWhileSoundIsOn() {
        Phone.menu();
        CountingSound menuMusic = new CountingSound();
        CountingSound stageMusic = new CountingSound();
        CountingSound shot = new CountingSound();
        // The assertions below show the roles: track 0 plays on the menu, track 1 plays when a
        // stage starts, and effect 0 plays on a shot.
        SoundManager.musicTracks = new Sound[] {menuMusic, stageMusic};
        SoundManager.effects[0] = shot;
        SoundManager.effects[3] = new CountingSound();
        Phone.newGame("Super easy");
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(1, stageMusic.plays);
        assertEquals(1, shot.plays);
        Phone.menu();
        assertEquals(1, menuMusic.plays);
        Phone.choose("Options", "Select");
        Phone.choose("Sound", "Select");
        ((List) Phone.current()).setSelectedIndex(0, true);
        Phone.command("Back");
        // Turning sound off stops what is playing. In the second round every count stays at 1, so
        // nothing new starts while sound is off.
        assertTrue(menuMusic.stops > 0 && shot.stops > 0);
        Phone.newGame("Super easy");
        Phone.press(Canvas.KEY_NUM6);
        Phone.menu();
        assertEquals(1, stageMusic.plays);
        assertEquals(1, shot.plays);
        assertEquals(1, menuMusic.plays);
    }
}
