/*
 * Plays stage 1 through the phone helper: the title screen, moving and the camera, firing and
 * choosing guns, foes, damage, pickups, death, pausing and the cheat key sequence. Most tests
 * start with Phone.newGame on Super easy and step frames by hand. They read and set the game's
 * static state in Player, Renderer, WeaponTable and GameState directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PlayTest {
    /**
     * Counts the slots in state 1, where a shot is in flight. A shot that has hit sits in state 2
     * instead, as PoolTest shows.
     */
    private static int active(ProjectilePool pool) {
        int count = 0;
        for (int i = 0; i < pool.capacity; i++) {
            count += pool.state[i] == 1 ? 1 : 0;
        }
        return count;
    }

    /** Puts foe 0 just right of the player, where it stops to fire, and shoots it until it dies. */
    private static EnemyPool killFoeBesideThePlayer() {
        EnemyPool foes = WeaponTable.foes;
        // Placing the foe 40 pixels right of the player, on the same row, is where it stops to
        // fire.
        foes.posX[0] = Player.x + 40;
        foes.posY[0] = Player.y;
        // Each round fires once and paints two frames, for at most 20 rounds while the foe is in
        // state 1. The second loop waits, for at most 20 frames, while the foe passes through
        // state 2 before it reaches 0.
        for (int i = 0; i < 20 && foes.state[0] == 1; i++) {
            Phone.press(Canvas.KEY_NUM6);
            Phone.frames(2);
        }
        for (int i = 0; i < 20 && foes.state[0] == 2; i++) {
            Phone.frames(1);
        }
        return foes;
    }

    /** A foe shot of the given kind lands on the player in the next frame. */
    private static void hitByFoeShot(int kind) {
        // The shot has no motion and sits 10 pixels right of and 20 pixels below the player's
        // position, so the next frame's hit test finds it.
        WeaponTable.shots.spawn((byte) kind, Player.x + 10, Player.y + 20, 0, 0, 0, 0);
        Phone.frames(1);
    }

    @Test
    public void newGamePlaysStageOneAfterItsTitle() {
        Phone.menu();
        Phone.choose("New", "Select");
        // There are five difficulties, and Let's rock is index 2.
        assertEquals("Super easy, Piece of cake, Let's rock, Come get some, Damn I'm good, ", Phone.shownEntries());
        Phone.choose("Let's rock", "Play");
        assertEquals(2, GameState.difficulty);
        assertEquals(1, Renderer.loaded);
        assertEquals("Downtown", Renderer.title);
        Phone.frames(1);
        // The story scrolls 8 pixels per frame. Key 6 jumps it to storyWidth, and the next frame
        // leaves the title for play.
        assertEquals(8, Renderer.storyScroll);
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(Renderer.storyWidth, Renderer.storyScroll);
        Phone.frames(1);
        assertEquals(0, Renderer.titleMode);
        assertEquals("Gun Pause", Phone.labels(Phone.canvas()));
    }

    @Test
    public void keysMoveThePlayerWallsBlockAndTheCameraFollows() {
        Phone.newGame("Super easy");
        int x = Player.x;
        int y = Player.y;
        Phone.hold(Canvas.KEY_NUM5, 1);
        // Each frame with 5 held moves the player 8 pixels, and cameraX stays at viewX minus the
        // player's x.
        assertEquals(x + 8, Player.x);
        assertEquals(Renderer.viewX - Player.x, Renderer.cameraX);
        Phone.hold(Canvas.KEY_NUM5, 20);
        // Twenty more frames end at x 124, where the test expects a wall.
        assertEquals(124, Player.x);
        // Key 1 moves the player up 8 pixels, and key 8 moves it back down.
        Phone.hold(Canvas.KEY_NUM1, 1);
        assertEquals(y - 8, Player.y);
        Phone.hold(Canvas.KEY_NUM8, 1);
        assertEquals(y, Player.y);
        // Key code -3 moves the player left. Thirty frames reach x 0, and the camera stops at 0
        // with it.
        Phone.hold(-3, 30);
        assertEquals(0, Player.x);
        assertEquals(0, Renderer.cameraX);
        // Five frames of key 7 leave y unchanged, and cameraY stays between minCameraY and 0.
        Phone.hold(Canvas.KEY_NUM7, 5);
        assertEquals(y, Player.y);
        assertTrue(Renderer.cameraY >= Renderer.minCameraY && Renderer.cameraY <= 0);
    }

    @Test
    public void fireSpendsAmmoAndKeyThreeSelectsTheNextLoadedGun() {
        Phone.newGame("Super easy");
        Phone.press(Canvas.KEY_NUM6);
        // A pistol shot costs one round of the 200 the pistol starts with.
        assertEquals(199, Player.gunAmmo[0]);
        assertEquals(1, active(Player.shots));
        Player.gunAmmo[0] = 1;
        Phone.press(Canvas.KEY_NUM6);
        assertEquals(0, Player.gunAmmo[0]);
        // Firing the last round switches to slot 1 by itself. Slots 2 and 3 are empty, so key 3
        // passes them and wraps back to the refilled slot 0.
        assertEquals(1, Player.gunSlot);
        Player.gunAmmo[0] = 5;
        Phone.press(Canvas.KEY_NUM3);
        assertEquals(0, Player.gunSlot);
        Phone.frames(1);
        // The gun message is set on the next frame, not on the key press.
        assertEquals("Pistol selected", Player.message);
    }

    @Test
    public void foesWalkShootDieDropAndComeBack() {
        Phone.newGame("Super easy");
        // A fixed roll of 0 makes foes move and drop the same way on every run. Kind 0 is the drop
        // that the later check expects.
        Renderer.random = Phone.fixed(0);
        EnemyPool foes = WeaponTable.foes;
        assertEquals(3, foes.capacity);
        // Foe 1 starts with the hit points listed in foeHitPoints for its kind.
        assertEquals(WeaponTable.foeHitPoints[foes.kind[1]], foes.hitPoints[1]);
        int x = foes.posX[1];
        Phone.frames(1);
        // Foe 1 walks 5 pixels left per frame.
        assertEquals(x - 5, foes.posX[1]);
        foes.posX[0] = Player.x + 40;
        foes.posY[0] = Player.y;
        Phone.frames(12);
        // Twelve frames beside a firing foe cost the player 2 of its 100 health.
        assertEquals(98, Player.health);
        killFoeBesideThePlayer();
        assertEquals(0, foes.state[0]);
        // A kill scores 200 and leaves a pickup of kind 0 lying in slot 0, in state 0.
        assertEquals(200, Player.score);
        assertEquals(0, foes.pickupState[0]);
        assertEquals(0, foes.pickupKind[0]);
        // Eleven frames later, foe 0 is back in state 1 with full hit points.
        Phone.frames(11);
        assertEquals(1, foes.state[0]);
        assertEquals(WeaponTable.foeHitPoints[foes.kind[0]], foes.hitPoints[0]);
    }

    @Test
    public void foeShotsTakeArmorThenHealth() {
        Phone.newGame("Super easy");
        Player.armor = 10;
        hitByFoeShot(0);
        // With armor, a kind 0 shot takes 1 armor and no health. Without armor, a kind 3 shot
        // takes 5 health. These match the damage of 1 and 5 that PoolTest finds for those kinds.
        // The pixel at (5, 5) is also checked after each hit.
        assertEquals(9, Player.armor);
        assertEquals(100, Player.health);
        assertEquals(0x00ff00, Phone.pixel(5, 5));
        Player.armor = 0;
        hitByFoeShot(3);
        assertEquals(95, Player.health);
        assertEquals(0xb52929, Phone.pixel(5, 5));
    }

    @Test
    public void aDroppedPickupIsTakenByWalkingOntoIt() {
        Phone.newGame("Super easy");
        Renderer.random = Phone.fixed(4);
        EnemyPool foes = killFoeBesideThePlayer();
        // A roll of 4 makes the killed foe drop kind 4. Walking onto it over three frames marks it
        // taken (state 1) and raises health from 50 to 75.
        assertEquals(4, foes.pickupKind[0]);
        Player.health = 50;
        Phone.hold(Canvas.KEY_NUM5, 3);
        assertEquals(1, foes.pickupState[0]);
        assertEquals("Got Health!", foes.message);
        assertEquals(75, Player.health);
    }

    @Test
    public void atZeroHealthThePlayerDiesAndExitGoesToTheMenu() {
        Phone.newGame("Super easy");
        Player.health = 1;
        hitByFoeShot(0);
        // A 1-damage shot at 1 health puts the player in state -1. Sixty frames later it reaches
        // -2, and Exit then returns to the menu.
        assertEquals(-1, Player.state);
        Phone.frames(60);
        assertEquals(-2, Player.state);
        Phone.command("Exit");
        assertEquals(Phone.MAIN_MENU, Phone.shownEntries());
    }

    @Test
    public void pauseStopsTheGameUntilResumeAndHidingPausesToo() {
        DukeCanvas canvas = Phone.newGame("Super easy");
        Phone.command("Pause");
        assertTrue(canvas.paused);
        // Pausing swaps the commands to Exit and Resume, and held keys no longer move the player.
        assertEquals("Exit Resume", Phone.labels(canvas));
        int x = Player.x;
        Phone.hold(Canvas.KEY_NUM5, 3);
        assertEquals(x, Player.x);
        Phone.command("Resume");
        assertFalse(canvas.paused);
        assertEquals("Gun Pause", Phone.labels(canvas));
        // Showing another screen hides the canvas, which pauses the game. current() waits until
        // the phone has processed that hide.
        Display.getDisplay(Phone.midlet).setCurrent(new Form("Call"));
        Phone.current();
        assertTrue(canvas.paused);
        // Back on the canvas and still paused, Exit leads to the main menu.
        Display.getDisplay(Phone.midlet).setCurrent(canvas);
        Phone.command("Exit");
        assertEquals(Phone.MAIN_MENU, Phone.shownEntries());
    }

    @Test
    public void theGunMenuSelectsOnlyAGunWithAmmo() {
        DukeCanvas canvas = Phone.newGame("Super easy");
        Phone.command("Gun");
        // Each gun is listed with its ammo count. Back on this list applies the selected entry.
        assertEquals("Pistol (200), Shotgun (12), RPG (0), Devastator (0), ", Phone.shownEntries());
        Phone.choose("Shotgun (12)", "Back");
        assertEquals(1, Player.gunSlot);
        // A gun with ammo is taken and the canvas comes back. The empty RPG leaves slot 1
        // selected.
        assertSame(canvas, Phone.current());
        Phone.command("Gun");
        Phone.choose("RPG (0)", "Back");
        assertEquals(1, Player.gunSlot);
    }

    @Test
    public void theCheatKeysFillEveryGunAndUnlockEveryStage() {
        Phone.newGame("Super easy");
        Player.health = 50;
        Phone.unlock();
        // After the full sequence, unlockMode reads 7, and every gun is owned with 200 rounds.
        // Health and armor go to 100, the message timer starts on the next frame, and Load lists
        // every stage.
        assertEquals(7, GameState.unlockMode);
        for (int gun = 0; gun < 4; gun++) {
            assertEquals(200, Player.gunAmmo[gun]);
            assertEquals(1, Player.gunOwned[gun]);
        }
        assertEquals(100, Player.health);
        assertEquals(100, Player.armor);
        Phone.frames(1);
        assertTrue(GameState.unlockMessageTicks > 0);
        Phone.menu();
        Phone.choose("Load", "Select");
        assertEquals("Level 1, Level 2, Level 3, Level 4, Level 5, Ending, ", Phone.shownEntries());
    }

    @Test
    public void aWrongKeyInTheCheatSequenceStartsItAgain() {
        Phone.newGame("Super easy");
        for (int i = 0; i < 5; i++) {
            Phone.press(Canvas.KEY_STAR);
        }
        // Any wrong key resets the sequence: # in place of 0, a sixth star, or 0 where # belongs.
        Phone.press(Canvas.KEY_POUND);
        assertEquals(0, GameState.unlockMode);
        for (int i = 0; i < 6; i++) {
            Phone.press(Canvas.KEY_STAR);
        }
        assertEquals(0, GameState.unlockMode);
        for (int i = 0; i < 5; i++) {
            Phone.press(Canvas.KEY_STAR);
        }
        Phone.press(Canvas.KEY_NUM0);
        Phone.press(Canvas.KEY_NUM0);
        assertEquals(0, GameState.unlockMode);
    }
}
