/*
 * Keeps every enemy and every floor pickup of a level in parallel arrays indexed by slot, and runs
 * and draws them on each call to updateEnemies. Enemies enter through spawn or a respawn, and both
 * go through initEnemy, which loads stats from WeaponTable. Each alive enemy is then moved by
 * steerEnemy, which may call fireShot and always ends with avoidCollisions. Pickups are placed by
 * addPickup and addPickupAt into a ring of slots and are collected against the Player box. The
 * class reads and writes static state in Player, Renderer, GameState and WeaponTable, and reuses
 * index and otherIndex as loop counters across methods.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class EnemyPool
{
    /**
     * Number of enemy slots; every per-enemy array has this length.
     */
    int capacity;
    /**
     * Loop counter shared by the constructor and both loops of updateEnemies; the methods called
     * from those loops use their own parameters or otherIndex, so they leave it alone.
     */
    int index;
    /**
     * Next enemy slot that spawn writes to; it wraps to 0 after capacity - 1.
     */
    int spawnCursor;
    /**
     * Kind of the enemy initEnemy is filling in, used as the WeaponTable row.
     */
    int typeId;
    /**
     * Scratch counter for the other-enemy scan in steerEnemy and the wall scan in avoidCollisions.
     */
    int otherIndex;
    /**
     * Next pickup slot to fill; addPickup and addPickupAt share it and wrap it at pickupCapacity.
     */
    int pickupCursor;
    /**
     * Counts updates the collected-item message has been shown; one counter serves all pickup
     * slots.
     */
    int messageTimer;
    /**
     * Text drawn above the player while a pickup is in state 1; it is set on collection.
     */
    String message;
    /**
     * Remaining hit points per enemy, loaded from WeaponTable.foeHitPoints and reduced by shot
     * hits.
     */
    int[] hitPoints;
    byte[] shotKinds;
    byte[] frameDelays;
    byte[] widths;
    byte[] heights;
    int[] posX;
    int[] posY;
    /**
     * Screen position, posX and posY plus the camera offset, refreshed at the top of each enemy
     * update.
     */
    int[] drawX;
    int[] drawY;
    /**
     * Position at the start of the current step; steering and collision code put the enemy back
     * here to undo a move.
     */
    int[] startX;
    int[] startY;
    byte[] frame;
    /**
     * Horizontal step sign per enemy, 1 for right and -1 for left; a fresh enemy gets -1.
     */
    byte[] direction;
    byte[] lastDirection;
    /**
     * Per-enemy life state: -1 finished, 0 waiting to respawn, 1 alive, 2 dying. Freshly built
     * arrays hold 0, so before any spawn each slot counts as waiting and is filled after 11
     * updates.
     */
    byte[] state;
    byte[] kind;
    /**
     * Per-enemy update counter used by the respawn wait and to pace the death animation.
     */
    byte[] timer;
    /**
     * Animation row per enemy: 0 and 1 move right and left, 2 and 3 fire right and left, 4 and 5
     * die after facing right or not; modes 1 and 3 are drawn mirrored.
     */
    byte[] mode;
    /**
     * World-space right and bottom of each enemy box, rebuilt from posX, posY and size at the top
     * of each enemy update and used for hit and overlap tests.
     */
    int[] rightEdge;
    int[] bottomEdge;
    /**
     * Counts fireShot calls per enemy to pace its shots; initEnemy does not reset it, so a
     * respawned enemy keeps its count.
     */
    byte[] shotTimers;
    int[] pickupX;
    int[] pickupY;
    /**
     * Item kind per pickup slot, an index into the ItemTable arrays; the last kind,
     * pickupAmount.length - 1, finishes the stage.
     */
    byte[] pickupKind;
    /**
     * -1 empty, 0 lying in the world, 1 collected and showing its message.
     */
    byte[] pickupState;
    /**
     * Updates a pickup has lain in the world; past 100 it disappears unless it is the
     * stage-finishing kind.
     */
    int[] pickupTimers;
    byte pickupCapacity;
    /**
     * Total initEnemy calls allowed before dead enemies stop respawning.
     */
    int spawnLimit;
    int spawnCount;
    /**
     * 0 during the normal wave; set to 1 once every slot is finished, after which the wave check
     * stops and each death drops the stage-finishing pickup.
     */
    byte wavePhase;
    /**
     * Enemy kind used for the single enemy spawned when wavePhase turns 1.
     */
    byte spawnType;
    /**
     * Nonzero while an automatic ammo or health pickup is pending; cleared when any pickup is
     * collected or one expires.
     */
    byte cooldown;
    /**
     * Player.y seen at the end of the last steerEnemy call; being one field, it is rewritten by
     * every enemy stepped, so within one update only the first enemy stepped compares against the
     * previous update's value.
     */
    int lastPlayerY;
    
    /**
     * Allocates arrays for enemyCount enemies and pickupSlots pickups and marks every pickup slot
     * empty. Example: enemyCount 4 and extraSpawns 6 give capacity 4 and spawnLimit 10, so ten
     * spawns happen in total before slots stop refilling. An error during allocation, such as a
     * negative size, is printed and leaves the arrays not yet built null.
     */
    public EnemyPool(final byte enemyCount, final byte extraSpawns, final byte pickupSlots) {
        this.capacity = 0;
        this.index = 0;
        this.spawnCursor = 0;
        this.typeId = 0;
        this.otherIndex = 0;
        this.pickupCursor = 0;
        this.messageTimer = 0;
        this.message = "";
        this.hitPoints = null;
        this.shotKinds = null;
        this.frameDelays = null;
        this.widths = null;
        this.heights = null;
        this.posX = null;
        this.posY = null;
        this.drawX = null;
        this.drawY = null;
        this.startX = null;
        this.startY = null;
        this.frame = null;
        this.direction = null;
        this.lastDirection = null;
        this.state = null;
        this.kind = null;
        this.timer = null;
        this.mode = null;
        this.rightEdge = null;
        this.bottomEdge = null;
        this.shotTimers = null;
        this.pickupX = null;
        this.pickupY = null;
        this.pickupKind = null;
        this.pickupState = null;
        this.pickupTimers = null;
        this.pickupCapacity = 0;
        this.spawnLimit = 0;
        this.spawnCount = 0;
        this.wavePhase = 0;
        this.spawnType = 0;
        this.cooldown = 0;
        this.lastPlayerY = 0;
        try {
            this.capacity = enemyCount;
            this.spawnLimit = enemyCount + extraSpawns;
            this.hitPoints = new int[this.capacity];
            this.shotKinds = new byte[this.capacity];
            this.frameDelays = new byte[this.capacity];
            this.widths = new byte[this.capacity];
            this.heights = new byte[this.capacity];
            this.posX = new int[this.capacity];
            this.posY = new int[this.capacity];
            this.drawX = new int[this.capacity];
            this.drawY = new int[this.capacity];
            this.startX = new int[this.capacity];
            this.startY = new int[this.capacity];
            this.frame = new byte[this.capacity];
            this.direction = new byte[this.capacity];
            this.lastDirection = new byte[this.capacity];
            this.state = new byte[this.capacity];
            this.kind = new byte[this.capacity];
            this.timer = new byte[this.capacity];
            this.mode = new byte[this.capacity];
            this.rightEdge = new int[this.capacity];
            this.bottomEdge = new int[this.capacity];
            this.shotTimers = new byte[this.capacity];
            this.pickupCapacity = pickupSlots;
            this.pickupKind = new byte[this.pickupCapacity];
            this.pickupState = new byte[this.pickupCapacity];
            this.pickupX = new int[this.pickupCapacity];
            this.pickupY = new int[this.pickupCapacity];
            this.pickupTimers = new int[this.pickupCapacity];
            // -1 marks a pickup slot as free; a 0 here would make the slot a live kind-0 pickup at
            // the origin.
            for (this.index = 0; this.index < this.pickupCapacity; ++this.index) {
                this.pickupState[this.index] = -1;
            }
        } catch (Exception e) {
            System.out.println("foeFactory");
            e.printStackTrace();
        }
    }
    
    /**
     * Read when wavePhase turns 1 to choose the kind of the closing enemy.
     */
    public void setSpawnType(final byte spawnType) {
        this.spawnType = spawnType;
    }
    
    /**
     * Writes a new enemy into the slots in turn, overwriting whatever the slot held; with capacity
     * 3 the slots used are 0, 1, 2, 0, 1 and so on.
     */
    public void spawn(final byte type, final int x, final int y) {
        if (this.spawnCursor > this.capacity - 1) {
            this.spawnCursor = 0;
        }
        this.initEnemy(this.spawnCursor, type, x, y);
        ++this.spawnCursor;
    }
    
    /**
     * Resets one slot to a live enemy of the given kind facing left, copying its stats from
     * WeaponTable and clamping the start point into the world. Example: worldWidth 800, width 40
     * and x 900 place the enemy at x 760. The rightEdge and bottomEdge set here are sheet
     * coordinates; the enemy loop in updateEnemies replaces them with world coordinates on its
     * next pass.
     */
    private void initEnemy(final int slot, final byte type, final int x, final int y) {
        try {
            // spawnCount counts every spawn and respawn and is never lowered, so it ends
            // respawning once spawnLimit is reached.
            ++this.spawnCount;
            this.kind[slot] = type;
            this.mode[slot] = 1;
            this.typeId = this.kind[slot];
            this.hitPoints[slot] = WeaponTable.foeHitPoints[this.typeId];
            this.shotKinds[slot] = WeaponTable.foeShotKind[this.typeId];
            this.frameDelays[slot] = WeaponTable.foeFrameDelay[this.typeId];
            this.widths[slot] = WeaponTable.foeWidth[this.typeId];
            this.heights[slot] = WeaponTable.foeHeight[this.typeId];
            this.posX[slot] = x;
            this.posY[slot] = y;
            // Position is clamped into the world using widths and heights as the size.
            if (this.posX[slot] > Renderer.worldWidth - this.widths[slot]) {
                this.posX[slot] = Renderer.worldWidth - this.widths[slot];
            }
            else if (this.posX[slot] < 0) {
                this.posX[slot] = 0;
            }
            if (this.posY[slot] > Renderer.worldHeight - this.heights[slot]) {
                this.posY[slot] = Renderer.worldHeight - this.heights[slot];
            }
            else if (this.posY[slot] < 0) {
                this.posY[slot] = 0;
            }
            this.startX[slot] = this.posX[slot];
            this.startY[slot] = this.posY[slot];
            this.frame[slot] = 0;
            this.direction[slot] = -1;
            this.lastDirection[slot] = -1;
            this.state[slot] = 1;
            this.timer[slot] = 0;
            this.rightEdge[slot] = WeaponTable.foeAnimations[this.typeId].sheetX[this.mode[slot]] + WeaponTable.foeWidth[this.typeId];
            this.bottomEdge[slot] = WeaponTable.foeAnimations[this.typeId].sheetY[this.mode[slot]] + WeaponTable.foeHeight[this.typeId];
        }
        catch (Exception e) {
            System.out.println("spawn");
            e.printStackTrace();
        }
    }
    
    /**
     * Runs one frame for the pool: it may drop a helper pickup, checks for the end of the wave,
     * draws and resolves pickups, then draws and advances each enemy. It draws through
     * Renderer.graphics and changes its clip, colour and font. Any exception is printed and ends
     * the rest of the call.
     */
    public void updateEnemies() {
        try {
            // Only one helper round is offered at a time: cooldown stays 1 until a pickup is
            // collected or expires. Both drops can still happen in the same call when ammo has run
            // out and health is low.
            if (this.cooldown == 0) {
                if (Player.outOfAmmo == 1) {
                    // Placed halfway between the player and the world's right end, so Player.x 200
                    // and worldWidth 1000 give x 600, with the player's current gun slot as its
                    // kind.
                    this.addPickupAt((Player.x + Renderer.worldWidth) / 2, Player.y, Player.gunSlot);
                    Player.outOfAmmo = 0;
                    this.cooldown = 1;
                }
                // Below 10 a kind-4 pickup is offered, and kind 4 adds to health.
                if (Player.health < 10) {
                    this.addPickupAt((Player.x + Renderer.worldWidth) / 2, Player.y, (byte)4);
                    this.cooldown = 1;
                }
            }
            // A slot counts as active unless its state is -1, so waiting and dying enemies keep
            // the wave open.
            if (this.wavePhase == 0) {
                boolean anyActive = false;
                for (int i = 0; i < this.capacity; ++i) {
                    if (this.state[i] != -1) {
                        anyActive = true;
                        break;
                    }
                }
                if (!anyActive) {
                    this.wavePhase = 1;
                    // The closing enemy appears one screen width from the player on the side
                    // toward the middle of the world; because spawnCount has already reached
                    // spawnLimit, it does not respawn after dying.
                    if (Player.x >= Renderer.worldWidth / 2) {
                        this.spawn(this.spawnType, Player.x - GameState.screenWidth, Player.y);
                    }
                    else {
                        this.spawn(this.spawnType, Player.x + GameState.screenWidth, Player.y);
                    }
                }
            }
            this.index = 0;
            while (this.index < this.pickupCapacity) {
                // With health at 0 the rest of the frame, enemy drawing and updating included, is
                // skipped.
                if (Player.health == 0) {
                    return;
                }
                // Pickup slots in state -1 match neither case and are skipped.
                switch (this.pickupState[this.index]) {
                    case 0: {
                        // The clip confines drawImage to this pickup's cell, and the sheet is
                        // shifted so the pickup's sheet offset lands at its world position plus
                        // the camera offset.
                        Renderer.graphics.setClip(this.pickupX[this.index] + Renderer.cameraX, this.pickupY[this.index] + Renderer.cameraY, ItemTable.pickupWidth[this.pickupKind[this.index]], ItemTable.pickupHeight[this.pickupKind[this.index]]);
                        Renderer.graphics.drawImage(ItemTable.sheet, this.pickupX[this.index] + Renderer.cameraX - ItemTable.pickupSheetX[this.pickupKind[this.index]], this.pickupY[this.index] + Renderer.cameraY - ItemTable.pickupSheetY[this.pickupKind[this.index]], 0);
                        checkPickup: {
                            // The pickup is collected only when its box overlaps the range
                            // x..right on x and y..bottom on y.
                            if (Player.x >= this.pickupX[this.index] + ItemTable.pickupWidth[this.pickupKind[this.index]] || Player.right <= this.pickupX[this.index] || Player.y >= this.pickupY[this.index] + ItemTable.pickupHeight[this.pickupKind[this.index]] || Player.bottom <= this.pickupY[this.index]) {
                                break checkPickup;
                            }
                            this.pickupState[this.index] = 1;
                            this.messageTimer = 0;
                            this.cooldown = 0;
                            this.message = "Got " + ItemTable.pickupNames[this.pickupKind[this.index]] + "!";
                            // the last item kind finishes the stage
                            if (this.pickupKind[this.index] == ItemTable.pickupAmount.length - 1) {
                                Player.health = 100;
                                Player.armor = 100;
                                Player.state = 1;
                                if (GameState.savedStage == 0) {
                                    SaveManager.syncRecord((byte)0);
                                    // This second check of savedStage always holds, since it was
                                    // just tested above.
                                    if (GameState.savedStage == 0) {
                                        GameState.savedStage = 2;
                                        SaveManager.syncRecord((byte)1);
                                    }
                                    break;
                                }
                                // Progress moves only when the current stage is at or past the
                                // saved one. Example: totalStages 6, savedStage 3 and currentStage
                                // 3 raise savedStage to 4 and sync record 1.
                                if (GameState.currentStage > GameState.savedStage - 1) {
                                    ++GameState.savedStage;
                                    // savedStage is capped at totalStages - 1 and no record is
                                    // synced once the cap is hit.
                                    if (GameState.savedStage > GameState.totalStages - 1) {
                                        GameState.savedStage = (byte)(GameState.totalStages - 1);
                                        break;
                                    }
                                    if (GameState.currentStage == GameState.totalStages) {
                                        Player.spriteRow = 1;
                                    }
                                    SaveManager.syncRecord((byte)1);
                                }
                                break;
                            }
                            else if (this.pickupKind[this.index] < 4) {
                                // Kinds 0 to 3 are guns: ammo is added, the gun is marked owned,
                                // and the player switches to it only if its slot number is higher
                                // than the current one.
                                Player.gunAmmo[this.pickupKind[this.index]] += ItemTable.pickupAmount[this.pickupKind[this.index]];
                                Player.gunOwned[this.pickupKind[this.index]] = 1;
                                if (Player.gunSlot < this.pickupKind[this.index]) {
                                    Player.gunSlot = this.pickupKind[this.index];
                                }
                            }
                            else {
                                switch (this.pickupKind[this.index]) {
                                    case 4: {
                                        // Example: health 95 plus an amount of 20 gives 115, which
                                        // is cut back to 100.
                                        Player.health += ItemTable.pickupAmount[this.pickupKind[this.index]];
                                        if (Player.health <= 100) {
                                            break checkPickup;
                                        }
                                        Player.health = 100;
                                        break checkPickup;
                                    }
                                    case 5: {
                                        // armor is capped at 99 rather than 100 when the pickup
                                        // would pass 100.
                                        if (Player.armor + ItemTable.pickupAmount[this.pickupKind[this.index]] > 100) {
                                            Player.armor = 99;
                                            break checkPickup;
                                        }
                                        Player.armor += ItemTable.pickupAmount[this.pickupKind[this.index]];
                                        break checkPickup;
                                    }
                                    case 6: {
                                        // Kind 6 refills the gun in hand, adding the amount listed
                                        // for that gun's own kind rather than kind 6's amount.
                                        Player.gunAmmo[Player.gunSlot] += ItemTable.pickupAmount[Player.gunSlot];
                                        break checkPickup;
                                    }
                                    default: {
                                        break checkPickup;
                                    }
                                }
                            }
                        }
                        // After 101 updates a pickup other than the stage-finishing kind is freed
                        // and the helper cooldown ends; the stage-finishing kind stays until
                        // collected.
                        ++this.pickupTimers[this.index];
                        if (this.pickupTimers[this.index] > 100 && this.pickupKind[this.index] != ItemTable.pickupAmount.length - 1) {
                            this.pickupState[this.index] = -1;
                            this.pickupTimers[this.index] = 0;
                            this.cooldown = 0;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        // Collected message: drawn in white, centred over the player and two
                        // small-font lines above the sprite, for 11 updates before the slot is
                        // freed.
                        Renderer.graphics.setColor(0xffffff);
                        Renderer.graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                        Renderer.graphics.setFont(GameState.smallFont);
                        Renderer.graphics.drawString(this.message, Player.screenX + Player.width / 2 - GameState.smallFont.stringWidth(this.message) / 2, Player.screenY - 2 * GameState.smallFont.getHeight(), 0);
                        ++this.messageTimer;
                        if (this.messageTimer > 10) {
                            this.messageTimer = 0;
                            this.pickupState[this.index] = -1;
                            break;
                        }
                        break;
                    }
                }
                ++this.index;
            }
            this.index = 0;
            while (this.index < this.capacity) {
                // drawX and drawY are screen coordinates used for culling and drawing; rightEdge
                // and bottomEdge stay in world coordinates for collision.
                this.drawX[this.index] = this.posX[this.index] + Renderer.cameraX;
                this.drawY[this.index] = this.posY[this.index] + Renderer.cameraY;
                this.rightEdge[this.index] = this.posX[this.index] + this.widths[this.index];
                this.bottomEdge[this.index] = this.posY[this.index] + this.heights[this.index];
                // The comparisons reduce to drawX in -width..screenWidth and drawY in
                // -height..screenHeight, so any enemy overlapping or touching the screen is drawn,
                // waiting and dying ones included.
                if (this.drawX[this.index] >= -this.widths[this.index] && this.drawY[this.index] >= -this.heights[this.index] && this.drawX[this.index] + this.widths[this.index] <= GameState.screenWidth + this.widths[this.index] && this.drawY[this.index] + this.heights[this.index] <= GameState.screenHeight + this.heights[this.index] && this.state[this.index] != -1) {
                    DukeCanvas.loadFoe(this.kind[this.index]);
                    Renderer.graphics.setClip(this.drawX[this.index], this.drawY[this.index], this.widths[this.index], this.heights[this.index]);
                    // For mirrored modes the flipped sheet is offset from its right edge: image
                    // width 200, sheetX 0, frame 1 and width 40 give an offset of 120, so flipped
                    // columns 120 to 160, which hold the original 40 to 80, fill the clip.
                    if (this.mode[this.index] != 1 && this.mode[this.index] != 3) {
                        // The sheet is shifted so the cell at sheetX[mode] + frame * width,
                        // sheetY[mode] falls inside the clip.
                        Renderer.graphics.drawImage(WeaponTable.foeImages[this.kind[this.index]], this.drawX[this.index] - WeaponTable.foeAnimations[this.kind[this.index]].sheetX[this.mode[this.index]] - this.frame[this.index] * this.widths[this.index], this.drawY[this.index] - WeaponTable.foeAnimations[this.kind[this.index]].sheetY[this.mode[this.index]], Graphics.TOP | Graphics.LEFT);
                    }
                    else {
                        // left-facing modes are drawn mirrored
                        DirectUtils.getDirectGraphics(Renderer.graphics).drawImage(WeaponTable.foeImages[this.kind[this.index]], this.drawX[this.index] - (WeaponTable.foeImages[this.kind[this.index]].getWidth() - WeaponTable.foeAnimations[this.kind[this.index]].sheetX[this.mode[this.index]] - this.frame[this.index] * this.widths[this.index] - this.widths[this.index]), this.drawY[this.index] - WeaponTable.foeAnimations[this.kind[this.index]].sheetY[this.mode[this.index]], Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                    }
                }
                // Per-enemy state machine; state -1 has no case, so a finished enemy does nothing.
                switch (this.state[this.index]) {
                    // Waiting: after 11 updates the slot is refilled with the same kind, one
                    // screen width from the player toward the middle of the world, at its old
                    // height.
                    case 0: {
                        ++this.timer[this.index];
                        if (this.timer[this.index] > 10) {
                            if (Player.x >= Renderer.worldWidth / 2) {
                                this.initEnemy(this.index, this.kind[this.index], Player.x - GameState.screenWidth, this.posY[this.index]);
                                break;
                            }
                            this.initEnemy(this.index, this.kind[this.index], Player.x + GameState.screenWidth, this.posY[this.index]);
                            break;
                        }
                        break;
                    }
                    // The timer goes from 0 to 1 and is reset, so the enemy is stepped on every
                    // update; startX and startY are saved first so steerEnemy and avoidCollisions
                    // can undo the move.
                    case 1: {
                        ++this.timer[this.index];
                        if (this.timer[this.index] > 0) {
                            this.startX[this.index] = this.posX[this.index];
                            this.startY[this.index] = this.posY[this.index];
                            this.timer[this.index] = 0;
                            ++this.frame[this.index];
                            this.steerEnemy(this.index);
                        }
                        // The wrap is checked after steering, against the frame count of whatever
                        // mode steering chose.
                        if (this.frame[this.index] > WeaponTable.foeAnimations[this.kind[this.index]].frameCount[this.mode[this.index]] - 1) {
                            this.frame[this.index] = 0;
                        }
                        // checkHit receives this enemy's world box and its result is subtracted as
                        // damage; hit points are floored at 0 on death.
                        this.hitPoints[this.index] -= Player.shots.checkHit(this.posX[this.index], this.posY[this.index], this.rightEdge[this.index], this.bottomEdge[this.index]);
                        if (this.hitPoints[this.index] < 1) {
                            this.hitPoints[this.index] = 0;
                            this.state[this.index] = 2;
                            SoundManager.playEffect(2, 1);
                            // The death animation follows the last step direction: facing right
                            // uses mode 4, anything else mode 5.
                            if (this.direction[this.index] == 1) {
                                this.mode[this.index] = 4;
                                break;
                            }
                            this.mode[this.index] = 5;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        ++this.timer[this.index];
                        // Death frames advance once every frameDelays[slot] + 1 frames.
                        if (this.timer[this.index] > this.frameDelays[this.index]) {
                            this.timer[this.index] = 0;
                            ++this.frame[this.index];
                            // The last death frame is held while the slot waits or is finished.
                            if (this.frame[this.index] > WeaponTable.foeAnimations[this.kind[this.index]].frameCount[this.mode[this.index]] - 1) {
                                this.frame[this.index] = (byte)(WeaponTable.foeAnimations[this.kind[this.index]].frameCount[this.mode[this.index]] - 1);
                                // spawnCount never falls, so once it reaches spawnLimit every
                                // later death is final.
                                if (this.spawnCount < this.spawnLimit) {
                                    this.state[this.index] = 0;
                                }
                                else {
                                    this.state[this.index] = -1;
                                }
                                // In phase 1 every death drops the stage-finishing pickup and adds
                                // a bonus based on currentStage to Player.score.
                                if (this.wavePhase == 1) {
                                    this.addPickup(this.posX[this.index] + this.widths[this.index] / 2, this.posY[this.index] + this.heights[this.index], (byte)(ItemTable.pickupAmount.length - 1));
                                    // Example: foeHitPoints 5 on stage 2 scores 500 + 200 = 700;
                                    // outside phase 1 the same kill scores 500.
                                    Player.score += WeaponTable.foeHitPoints[this.kind[this.index]] * 100 + GameState.currentStage * 100;
                                    break;
                                }
                                // Outside phase 1 a normal item may drop, centred under the
                                // enemy's feet.
                                this.dropRandomPickup(this.posX[this.index] + this.widths[this.index] / 2, this.posY[this.index] + this.heights[this.index], 5);
                                Player.score += WeaponTable.foeHitPoints[this.kind[this.index]] * 100;
                            }
                            break;
                        }
                        break;
                    }
                }
                ++this.index;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Picks a number from 0 to pickupAmount.length + extraChance - 1 and adds a pickup only for
     * values below pickupAmount.length - 1, so the stage-finishing kind never drops here. Example:
     * with 8 kinds and extraChance 5 there are 13 outcomes, of which 7 drop kinds 0 to 6. Masking
     * with Integer.MAX_VALUE clears the sign bit so the remainder is never negative.
     */
    private void dropRandomPickup(final int x, final int y, final int extraChance) {
        final byte pickup = (byte)((Renderer.random.nextInt() & Integer.MAX_VALUE) % (ItemTable.pickupAmount.length + extraChance));
        if (pickup < ItemTable.pickupAmount.length - 1) {
            this.addPickup(x, y, pickup);
        }
    }
    
    /**
     * Places a pickup centred on x with its bottom at y, in the next slot of the ring. A slot
     * whose kind is the stage-finishing kind is skipped by recursing to the next one, whatever
     * that slot's state, so such a pickup is never overwritten.
     */
    private void addPickup(final int x, final int y, final byte pickup) {
        try {
            if (this.pickupCursor > this.pickupCapacity - 1) {
                this.pickupCursor = 0;
            }
            if (this.pickupKind[this.pickupCursor] == ItemTable.pickupAmount.length - 1) {
                ++this.pickupCursor;
                this.addPickup(x, y, pickup);
            }
            else {
                this.pickupKind[this.pickupCursor] = pickup;
                this.pickupState[this.pickupCursor] = 0;
                this.pickupX[this.pickupCursor] = x - ItemTable.pickupWidth[this.pickupKind[this.pickupCursor]] / 2;
                this.pickupY[this.pickupCursor] = y - ItemTable.pickupHeight[this.pickupKind[this.pickupCursor]];
                this.pickupTimers[this.pickupCursor] = 0;
                ++this.pickupCursor;
            }
        }
        catch (Exception e) {
            System.out.println("set_pickup");
            e.printStackTrace();
        }
    }
    
    /**
     * Helper drops near the player: x is centred unless that would start past the world's right
     * end, where it becomes worldWidth - 50, and y is 50 below the given y unless y is within 100
     * of the world's bottom, where it is y - 1. Example: worldHeight 600 and y 520 give 519.
     */
    private void addPickupAt(final int x, final int y, final byte pickup) {
        try {
            if (this.pickupCursor > this.pickupCapacity - 1) {
                this.pickupCursor = 0;
            }
            if (this.pickupKind[this.pickupCursor] == ItemTable.pickupAmount.length - 1) {
                ++this.pickupCursor;
                this.addPickupAt(x, y, pickup);
            }
            else {
                this.pickupKind[this.pickupCursor] = pickup;
                this.pickupState[this.pickupCursor] = 0;
                if (x - ItemTable.pickupWidth[this.pickupKind[this.pickupCursor]] / 2 > Renderer.worldWidth) {
                    this.pickupX[this.pickupCursor] = Renderer.worldWidth - 50;
                }
                else {
                    this.pickupX[this.pickupCursor] = x - ItemTable.pickupWidth[this.pickupKind[this.pickupCursor]] / 2;
                }
                if (y < Renderer.worldHeight - 100) {
                    this.pickupY[this.pickupCursor] = y + 50;
                }
                else {
                    this.pickupY[this.pickupCursor] = y - 1;
                }
                this.pickupTimers[this.pickupCursor] = 0;
                ++this.pickupCursor;
            }
        }
        catch (Exception e) {
            System.out.println("set_pickup");
            e.printStackTrace();
        }
    }
    
    /**
     * Decides facing and mode for one enemy, may fire, then moves it unless another enemy blocks
     * it, and finishes with avoidCollisions. The two 16-unit bands beside the player are where
     * enemies hold their x and shoot; within 64 units they only turn to face the player.
     */
    private void steerEnemy(final int enemy) {
        boolean blocked = false;
        boolean fired = false;
        // Within 16 units beyond Player.right, the enemy stops and fires left if Player.y has not
        // changed since the last step; otherwise it only faces left.
        if (this.posX[enemy] < Player.right + 16 && this.posX[enemy] > Player.right) {
            this.posX[enemy] = this.startX[enemy];
            if (Player.y == this.lastPlayerY) {
                // The enemy closes half the vertical gap, so posY 100 and Player.y 60 give 80.
                this.posY[enemy] = (this.posY[enemy] + Player.y) / 2;
                this.mode[enemy] = 3;
                this.direction[enemy] = -1;
                this.fireShot(enemy);
                fired = true;
            }
            else {
                this.mode[enemy] = 1;
            }
        }
        else if (this.rightEdge[enemy] > Player.x - 16 && this.rightEdge[enemy] < Player.x) {
            this.posX[enemy] = this.startX[enemy];
            if (Player.y == this.lastPlayerY) {
                this.posY[enemy] = (this.posY[enemy] + Player.y) / 2;
                this.mode[enemy] = 2;
                this.direction[enemy] = 1;
                this.fireShot(enemy);
                fired = true;
            }
            else {
                this.mode[enemy] = 0;
            }
        }
        else {
            // Outside the firing bands an enemy turns toward the player only within 64 units;
            // otherwise it keeps its direction, and the mode follows the direction.
            if (this.posX[enemy] < Player.right + 64 && this.posX[enemy] > Player.right) {
                this.direction[enemy] = -1;
            }
            if (this.rightEdge[enemy] > Player.x - 64 && this.rightEdge[enemy] < Player.x) {
                this.direction[enemy] = 1;
            }
            if (this.direction[enemy] == 1) {
                this.mode[enemy] = 0;
            }
            else if (this.direction[enemy] == -1) {
                this.mode[enemy] = 1;
            }
        }
        this.otherIndex = 0;
        while (this.otherIndex < this.capacity) {
            // Another live or dying enemy (state 1 or 2) that is firing blocks this one when their
            // boxes overlap by more than 10 units on each side; this enemy is put back to its
            // start and does not move this step.
            if (this.state[this.otherIndex] > 0 && this.otherIndex != enemy && this.posX[enemy] < this.rightEdge[this.otherIndex] - 10 && this.posY[enemy] < this.bottomEdge[this.otherIndex] - 10 && this.rightEdge[enemy] > this.posX[this.otherIndex] + 10 && this.bottomEdge[enemy] > this.posY[this.otherIndex] + 10 && (this.mode[this.otherIndex] == 3 || this.mode[this.otherIndex] == 2)) {
                this.posX[enemy] = this.startX[enemy];
                this.posY[enemy] = this.startY[enemy];
                blocked = true;
                break;
            }
            ++this.otherIndex;
        }
        if (!fired && !blocked) {
            // Each step moves 5 to 13 units, and the enemy rises toward the midpoint between its y
            // and Player.y.
            Renderer.speedJitter = 5 + (Renderer.random.nextInt() & Integer.MAX_VALUE) % 9;
            this.posX[enemy] += this.direction[enemy] * Renderer.speedJitter;
            // Example: posY 100, Player.y 60 and a jitter of 7 give (100 + 60) / 2 - 7 = 73.
            this.posY[enemy] = (this.posY[enemy] + Player.y) / 2 - Renderer.speedJitter;
        }
        else if (!blocked && (this.kind[enemy] == 2 || this.kind[enemy] == 3 || this.kind[enemy] == 7)) {
            Renderer.speedJitter = 5 + (Renderer.random.nextInt() & Integer.MAX_VALUE) % 9;
            this.posY[enemy] = (this.posY[enemy] + Player.y) / 2 - Renderer.speedJitter;
        }
        this.lastPlayerY = Player.y;
        this.avoidCollisions(enemy);
    }
    
    /**
     * Pushes an enemy out of level walls and back inside the world after a move. It tests
     * rightEdge and bottomEdge as they were at the start of this update, together with the new
     * posX and posY.
     */
    private void avoidCollisions(final int enemy) {
        boolean collided = false;
        // Wall boxes come from TileData; the test uses the enemy's x span and only the lowest four
        // units of its box against each wall's vertical span.
        for (this.otherIndex = 0; this.otherIndex < TileData.wallCount; ++this.otherIndex) {
            // Only the first wall hit counts; on a hit the enemy goes back to its start position,
            // is pushed down 5 units and turns away from the wall edge it crosses.
            if (this.posX[enemy] < TileData.wallRight[this.otherIndex] && this.rightEdge[enemy] > TileData.wallLeft[this.otherIndex] && this.bottomEdge[enemy] - 4 < TileData.wallBottom[this.otherIndex] && this.bottomEdge[enemy] > TileData.wallTop[this.otherIndex]) {
                this.posX[enemy] = this.startX[enemy];
                this.posY[enemy] = this.startY[enemy];
                this.posY[enemy] += 5;
                collided = true;
                // If the box straddles the wall's right side the enemy steps 5 to 14 units right
                // and faces right; the next test handles the wall's left side the same way in
                // reverse.
                if (this.posX[enemy] < TileData.wallRight[this.otherIndex] && this.rightEdge[enemy] > TileData.wallRight[this.otherIndex]) {
                    this.posX[enemy] = this.startX[enemy];
                    this.direction[enemy] = 1;
                    Renderer.speedJitter = 5 + (Renderer.random.nextInt() & Integer.MAX_VALUE) % 10;
                    this.posX[enemy] += this.direction[enemy] * Renderer.speedJitter;
                    this.mode[enemy] = 0;
                    break;
                }
                if (this.rightEdge[enemy] > TileData.wallLeft[this.otherIndex] && this.posX[enemy] < TileData.wallLeft[this.otherIndex]) {
                    this.posX[enemy] = this.startX[enemy];
                    this.direction[enemy] = -1;
                    Renderer.speedJitter = 5 + (Renderer.random.nextInt() & Integer.MAX_VALUE) % 10;
                    this.posX[enemy] += this.direction[enemy] * Renderer.speedJitter;
                    this.mode[enemy] = 1;
                    break;
                }
                break;
            }
        }
        // Past the right end of the world the enemy turns left and, unless a wall already moved
        // it, is pulled back 5 to 14 units from its old right edge; past the left end it is set to
        // 0 and turns right.
        if (this.rightEdge[enemy] > Renderer.worldWidth) {
            this.mode[enemy] = 1;
            if (!collided) {
                Renderer.speedJitter = 5 + (Renderer.random.nextInt() & Integer.MAX_VALUE) % 10;
                this.posX[enemy] = this.rightEdge[enemy] - (this.widths[enemy] + Renderer.speedJitter);
            }
            this.direction[enemy] = -1;
        }
        else if (this.posX[enemy] < 0) {
            this.mode[enemy] = 0;
            if (!collided) {
                this.posX[enemy] = 0;
            }
            this.direction[enemy] = 1;
        }
        // If it is still outside the world it is moved one screen width from the player toward the
        // world's middle and faced toward the player.
        if (this.posX[enemy] > Renderer.worldWidth || this.posX[enemy] < 0) {
            if (Player.x >= Renderer.worldWidth / 2) {
                this.posX[enemy] = Player.x - GameState.screenWidth;
                this.direction[enemy] = 1;
                this.mode[enemy] = 0;
            }
            else {
                this.posX[enemy] = Player.x + GameState.screenWidth;
                this.direction[enemy] = -1;
                this.mode[enemy] = 1;
            }
        }
        // The vertical limits keep a one-unit gap: the bottom edge at worldHeight - 1, the top at
        // 1.
        if (this.bottomEdge[enemy] > Renderer.worldHeight) {
            this.posY[enemy] = Renderer.worldHeight - this.heights[enemy] - 1;
        }
        else if (this.posY[enemy] < 0) {
            this.posY[enemy] = 1;
        }
    }
    
    /**
     * Called only from the firing bands in steerEnemy, so the count rises only while the enemy
     * holds position there; each shot uses the kind's shot type and the enemy's direction and
     * plays effect 0.
     */
    private void fireShot(final int enemy) {
        try {
            ++this.shotTimers[enemy];
            if (this.shotTimers[enemy] > 10) {
                // Fires once every 11 calls; the shot comes from mid-width, at the height set by
                // foeShotY.
                WeaponTable.shots.spawn(WeaponTable.foeShotKind[this.kind[enemy]], this.posX[enemy] + this.widths[enemy] / 2, this.posY[enemy] + WeaponTable.foeShotY[this.kind[enemy]], this.direction[enemy], 0, 0, 0);
                SoundManager.playEffect(0, 1);
                this.shotTimers[enemy] = 0;
            }
        }
        catch (Exception e) {
            System.out.println("shoot");
            e.printStackTrace();
        }
    }
}
