/*
 * Tests ProjectilePool and EnemyPool through pools built by hand: slot reuse, hit boxes, damage by
 * kind, shot lifetimes, pickups and their caps, and a foe wave that ends in a keycard drop. Most
 * tests start a game first, so the pools run inside a live stage and act on Player.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PoolTest {
    /**
     * Starts a new game and builds a one-slot pool holding one shot at (100, 50), with horizontal
     * direction dirX. Callers use slot 0.
     */
    private static ProjectilePool shot(int kind, int dirX) {
        Phone.newGame("Super easy");
        ProjectilePool pool = new ProjectilePool((byte) 1);
        pool.spawn((byte) kind, 100, 50, dirX, 0, 0, 0);
        return pool;
    }

    /**
     * Lays a pickup on the player and paints one frame, during which the player takes it.
     */
    private static void drop(int slot, int kind) {
        Phone.drop(slot, kind);
        Phone.frames(1);
    }

    /**
     * Sets foe 0's hit points to 0, then paints frames for at most 40 while the foe is in state 1
     * or 2. It ends at 0 when it will come back, or at -1 when it is gone.
     */
    private static void kill(EnemyPool foes) {
        foes.hitPoints[0] = 0;
        for (int i = 0; i < 40 && (foes.state[0] == 1 || foes.state[0] == 2); i++) {
            Phone.frames(1);
        }
    }

    @Test
    public void theRingOverwritesTheOldestShot() {
        Phone.menu();
        // Two slots and three spawns: kinds 0 and 1 fill slots 0 and 1, kind 2 overwrites slot 0,
        // and nextSlot then points at slot 1, now the oldest.
        ProjectilePool pool = new ProjectilePool((byte) 2);
        for (int kind = 0; kind < 3; kind++) {
            pool.spawn((byte) kind, 10, 50, 1, 0, 0, 0);
        }
        assertEquals(2, pool.kindId[0]);
        assertEquals(1, pool.kindId[1]);
        assertEquals(1, pool.nextSlot);
    }

    @Test
    public void theHitBoxIsExclusiveAndOnlyRightFacingShotsAreWide() {
        ProjectilePool pool = shot(0, 1);
        // A hit returns the shot's damage and moves it to state 2. For a right-facing shot, x 119
        // hits where 120 misses. A left-facing shot only hits from x 91, so its reach ends 28
        // pixels further left.
        assertEquals(0, pool.checkHit(120, 40, 200, 100));
        assertEquals(0, pool.checkHit(0, 44, 200, 100));
        assertEquals(1, pool.checkHit(119, 40, 200, 100));
        assertEquals(2, pool.state[0]);
        pool.spawn((byte) 0, 100, 50, -1, 0, 0, 0);
        assertEquals(0, pool.checkHit(92, 40, 200, 100));
        assertEquals(1, pool.checkHit(91, 40, 200, 100));
    }

    @Test
    public void damageFollowsTheKind() {
        // Shot kinds 0 to 3 do 1, 2, 3 and 5 damage. A 500 by 500 box at the origin always covers
        // the shot.
        byte[] damage = {1, 2, 3, 5};
        for (int kind = 0; kind < 4; kind++) {
            assertEquals(damage[kind], shot(kind, 1).checkHit(0, 0, 500, 500));
        }
    }

    @Test
    public void aShotExpiresAndAHitEndsAfterItsFrames() {
        ProjectilePool pool = shot(0, 1);
        // A flying shot stays live through 15 updates and clears on the 16th. A shot that has hit
        // stays in state 2 for 3 updates and clears on the 4th.
        for (int i = 0; i < 15; i++) {
            pool.updateAndDraw();
        }
        assertEquals(1, pool.state[0]);
        pool.updateAndDraw();
        assertEquals(0, pool.state[0]);
        pool.spawn((byte) 0, 100, 50, 1, 0, 0, 0);
        pool.checkHit(0, 0, 500, 500);
        for (int i = 0; i < 3; i++) {
            pool.updateAndDraw();
        }
        assertEquals(2, pool.state[0]);
        pool.updateAndDraw();
        assertEquals(0, pool.state[0]);
    }

    @Test
    public void pickupsTakeEffectWithinTheirCaps() {
        Phone.newGame("Super easy");
        // Health is capped: 90 rises to 100. Armor from 80 stops at 99. Ammo adds 6 to the current
        // gun, 12 to 18. Kind 2 gives the RPG with 6 rounds and selects it.
        Player.health = 90;
        drop(0, 4);
        assertEquals(100, Player.health);
        Player.armor = 80;
        drop(1, 5);
        assertEquals(99, Player.armor);
        Player.gunSlot = 1;
        drop(2, 6);
        assertEquals(18, Player.gunAmmo[1]);
        drop(3, 2);
        assertEquals(1, Player.gunOwned[2]);
        assertEquals(6, Player.gunAmmo[2]);
        assertEquals(2, Player.gunSlot);
    }

    @Test
    public void theKeycardIsNeverOverwrittenWhileOtherPickupsVanish() {
        Phone.newGame("Super easy");
        EnemyPool foes = WeaponTable.foes;
        // The keycard lies in slot 0, far from the player, with its timer already running, and the
        // pickup cursor points at it. With health at 5, the next frame puts a health pickup in
        // slot 1 and leaves the keycard in place.
        foes.pickupKind[0] = 7;
        foes.pickupState[0] = 0;
        foes.pickupX[0] = 5000;
        foes.pickupTimers[0] = 200;
        foes.pickupCursor = 0;
        Player.health = 5;
        Phone.frames(1);
        assertEquals(7, foes.pickupKind[0]);
        assertEquals(4, foes.pickupKind[1]);
        Player.health = 50;
        // A timer of 100 makes the slot 1 pickup vanish (state -1) on the next frame, while the
        // keycard stays in state 0.
        foes.pickupTimers[1] = 100;
        Phone.frames(1);
        assertEquals(-1, foes.pickupState[1]);
        assertEquals(0, foes.pickupState[0]);
    }

    @Test
    public void killedFoesReturnUntilTheLimitThenTheLastFoeDropsTheKeycard() {
        Phone.newGame("Super easy");
        Renderer.random = Phone.fixed(0);
        EnemyPool foes = new EnemyPool((byte) 1, (byte) 1, (byte) 8);
        foes.spawn((byte) 0, 600, 200);
        foes.setSpawnType((byte) 3);
        WeaponTable.foes = foes;
        // After the first kill the foe is in state 0, and 11 frames later it is back in state 1.
        kill(foes);
        assertEquals(0, foes.state[0]);
        Phone.frames(11);
        assertEquals(1, foes.state[0]);
        // The second kill leaves the foe at -1. On the next frame the wave moves to phase 1, and
        // the foe returns as kind 3, the kind set by setSpawnType.
        kill(foes);
        assertEquals(-1, foes.state[0]);
        Phone.frames(1);
        assertEquals(1, foes.wavePhase);
        assertEquals(3, foes.kind[0]);
        int score = Player.score;
        kill(foes);
        // Killing the kind 3 foe adds 200 × 100 + 100 = 20100 points and leaves exactly one
        // keycard lying in the pool.
        assertEquals(score + 200 * 100 + 100, Player.score);
        int keycards = 0;
        for (int i = 0; i < foes.pickupCapacity; i++) {
            keycards += foes.pickupKind[i] == 7 && foes.pickupState[i] == 0 ? 1 : 0;
        }
        assertEquals(1, keycards);
    }
}
