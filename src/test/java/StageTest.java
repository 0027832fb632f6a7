/*
 * Tests stage changes and stage objects: the keycard that saves progress and opens the next stage,
 * stage 2's guns and the switch that turns them off, the explosive, the animated drifters, the
 * final stage's scrolling story, and loading each stage file. Objects are found by type in the
 * GameWorld arrays, at indices below Renderer.objectCount.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StageTest {
    /** The keycard dropped on the player, picked up, then used with 6. */
    private static void nextStage() {
        Phone.drop(0, 7);
        // Six frames are needed before 6 moves on: one to take the card and five more, as the
        // keycard test shows.
        Phone.frames(6);
        Phone.press(Canvas.KEY_NUM6);
    }

    /**
     * Returns the first object index of the given type and fails the test if there is none.
     */
    private static int item(int type) {
        for (int n = 0; n < Renderer.objectCount; n++) {
            if (GameWorld.objectType[n] == type) {
                return n;
            }
        }
        throw new AssertionError("no item of type " + type);
    }

    @Test
    public void theKeycardSavesProgressAndSixLoadsTheNextStage() {
        Phone.newGame("Super easy");
        EnemyPool foes = Phone.drop(0, 7);
        Phone.frames(1);
        // Taking the card sets player state 1 and writes stage 2 into the record's first byte at
        // once.
        assertEquals(1, Player.state);
        assertEquals("Got Keycard!", foes.message);
        assertEquals(2, Phone.record()[0]);
        // Pressed at once, 6 leaves the stage unchanged. After five more frames the same key loads
        // stage 2.
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(1, GameState.currentStage);
        Phone.frames(5);
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(2, GameState.currentStage);
        assertEquals("Subway", Renderer.title);
        assertEquals(1, Renderer.loaded);
    }

    @Test
    public void roboGunsFireUntilTheSwitchTurnsThemOff() {
        Phone.newGame("Super easy");
        nextStage();
        // Ten frames into stage 2, the states of the world's projectile pool add up to 6.
        Phone.frames(10);
        int shots = 0;
        for (int i = 0; i < GameWorld.projectiles.capacity; i++) {
            shots += GameWorld.projectiles.state[i];
        }
        assertEquals(6, shots);
        Phone.press(Canvas.KEY_NUM6);
        Phone.frames(1);
        int lever = item(1);
        // Placing the player 10 pixels up and left of the switch (type 1) puts it in reach. After
        // two frames nearSwitch reads 1.
        Player.x = GameWorld.objectX[lever] - 10;
        Player.y = GameWorld.objectY[lever] - 10;
        Phone.frames(2);
        assertEquals(1, Player.nearSwitch);
        // Using 6 beside the switch turns it into type 10 and removes every type 3 object. Pistol
        // ammo stays at 200, so no shot is fired.
        Phone.hold(Canvas.KEY_NUM6, 1);
        assertEquals(200, Player.gunAmmo[0]);
        assertEquals(10, GameWorld.objectType[lever]);
        for (int n = 0; n < Renderer.objectCount; n++) {
            assertTrue(GameWorld.objectType[n] != 3);
        }
    }

    @Test
    public void shootingTheExplosiveKillsThePlayerAndDriftersAnimate() {
        Phone.newGame("Super easy");
        int drifter = item(4);
        int frame = GameWorld.objectFrame[drifter];
        Phone.frames(1);
        // A drifter (type 4) advances its frame by one per painted frame, cycling through four
        // frames.
        assertEquals((frame + 1) % 4, GameWorld.objectFrame[drifter]);
        int barrel = item(2);
        // A player shot placed on the explosive (type 2) sets it off on the next frame. The player
        // goes to state -1 with exploding set.
        Player.shots.spawn((byte) 0, GameWorld.objectX[barrel] + 5, GameWorld.objectY[barrel] + 20, 0, 0, 0, 0);
        Phone.frames(1);
        assertEquals(-1, Player.state);
        assertEquals(1, Player.exploding);
    }

    @Test
    public void theFinalStageScrollsUpItsStoryAndEndsInTheMenu() {
        Phone.newGame("Super easy");
        // The cheat unlocks Ending in Load. The final stage runs in escape mode, with Pause as its
        // only command.
        Phone.unlock();
        Phone.menu();
        Phone.choose("Load", "Select");
        Phone.choose("Ending", "Select");
        assertEquals(6, GameState.currentStage);
        assertEquals(1, Player.escapeMode);
        assertEquals("Pause", Phone.labels(Phone.canvas()));
        int drifter = item(4);
        int x = GameWorld.objectX[drifter];
        int story = Renderer.storyScroll;
        int y = Renderer.cameraY;
        // At the start, cameraY minus two thirds of the story scroll is at most viewY minus the
        // player's y.
        assertTrue(y - 2 * story / 3 <= Renderer.viewY - Player.y);
        Phone.press(Canvas.KEY_NUM6);
        Phone.frames(1);
        // After 6, each frame scrolls the story 3 pixels, moves the drifter 10 pixels left and
        // moves the camera 2 pixels down. Within 400 frames the stage ends on the main menu.
        assertEquals(story + 3, Renderer.storyScroll);
        assertEquals(x - 10, GameWorld.objectX[drifter]);
        assertEquals(y + 2, Renderer.cameraY);
        for (int i = 0; i < 400 && Phone.current() instanceof Canvas; i++) {
            Phone.frames(1);
        }
        assertEquals(Phone.MAIN_MENU, Phone.shownEntries());
    }

    @Test
    public void everyStageLoadsAndATruncatedFileIsAbandoned() throws Exception {
        DukeCanvas canvas = Phone.newGame("Super easy");
        for (int n = 1; n <= 6; n++) {
            // Loads 1.dml to 6.dml into the running canvas in turn. Each world is larger than 176
            // pixels both ways, has one levelMap entry per tile width and one sprite per tile. A
            // truncated file leaves loaded at 0.
            canvas.loadLevel("/" + n + ".dml");
            assertEquals(1, Renderer.loaded);
            assertTrue(Renderer.worldWidth > 176 && Renderer.worldHeight > 176);
            assertEquals(Renderer.worldWidth / Renderer.tileWidth, Renderer.levelMap.length);
            assertEquals(Renderer.tileCount, Renderer.sprites.length);
        }
        canvas.loadLevel("/short.dml");
        assertEquals(0, Renderer.loaded);
    }
}
