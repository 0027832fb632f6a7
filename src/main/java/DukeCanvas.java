import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DukeCanvas extends Canvas implements Runnable, CommandListener {

    public Command primaryCommand = null;
    public Command secondaryCommand = null;
    public boolean started = false;
    public boolean paused = false;
    private boolean exitCommandPending = true;
    private boolean showingScore = false;
    public duke midlet;
    boolean stopped = false;
    public int frameRate = 10;
    public int delay = 1000 / frameRate;
    public int[] tileImageIds;

    public DukeCanvas(duke midlet) {
        try {
            this.midlet = midlet;
            Globals.screenWidth = getWidth();
            Globals.screenHeight = getHeight();
            Globals.centerX = Globals.screenWidth / 2;
            Globals.centerY = Globals.screenHeight / 2;
            Level.dir = 0;
            showingScore = false;
            paused = false;
            stopped = false;
            Globals.musicOn = true;
            setCommandListener(this);
            new Thread(this).start();
        } catch (Exception e) {
            System.out.println("dukeCanvas");
            e.printStackTrace();
        }
    }

    public void hideNotify() {
        if (paused == false && Globals.soundOn == false && Globals.musicOn == true) {
            SoundManager.stopSounds();
            paused = true;
            removeCommand(primaryCommand);
            removeCommand(secondaryCommand);
            secondaryCommand = new Command("Exit", Command.SCREEN, 1);
            addCommand(secondaryCommand);
            primaryCommand = new Command("Resume", Command.EXIT, 1);
            addCommand(primaryCommand);
            resetInput();
            return;
        }
        resetInput();
    }

    public void run() {
        long time;
        while (!stopped) {
            time = System.currentTimeMillis();
            Globals.getAction = 1;
            repaint();
            serviceRepaints();
            time = System.currentTimeMillis() - time;
            if (time < delay) {
                try {
                    Thread.sleep(delay - time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads one stage file in a fixed big-endian order: title, story text, sizes, tile map, items,
     * foe types, walls, then tile image ids. Any field added or removed here shifts every later
     * read. Level.loaded stays 0 until the end, so paint shows only the title while loading. An
     * exception is printed and swallowed, so a bad file leaves loaded at 0 rather than reaching
     * the caller.
     */
    public void loadLevel(String filename) throws IOException {
        try {
            InputStream is = null;
            DataInputStream dis = null;
            Level.loaded = 0;
            Globals.levelStarted = 0;
            is = new Object().getClass().getResourceAsStream(filename);
            dis = new DataInputStream(is);
            is = null;
            // titleWidth first holds the byte count of the title. After the loop it is reused as a
            // pixel width at 5 pixels per character, so "Level 1" (7 chars) gives 35.
            Level.title = "";
            Level.titleWidth = dis.readShort();
            Level.title = "";
            // Each byte becomes one char, so only single-byte text survives; multi-byte characters
            // would turn into several wrong chars.
            for (int n = 0; n < Level.titleWidth; n++) {
                Level.title += (char) dis.readByte();
            }
            // The width is estimated at 5 pixels per character, not measured with the font.
            Level.titleWidth = Level.title.length() * 5;
            Level.textWidth = dis.readShort();
            Level.storyText = "";
            for (int n = 0; n < Level.textWidth; n++) {
                Level.storyText += (char) dis.readByte();
            }
            // textWidth adds one screen width, so the scroll runs until the last character has
            // left the left edge. Example: 40 chars on a 128-wide screen gives 200 + 128 = 328.
            Level.textWidth = Level.storyText.length() * 5 + Globals.screenWidth;
            Level.scrollPos = 0;
            Level.levelWidth = dis.readShort();
            Level.levelHeight = dis.readShort();
            Level.levelDepth = dis.readShort();
            // readByte is signed, so a tile size of 128 or more comes back negative. A size of 0
            // makes the next two divisions throw, and the load is abandoned.
            Level.tileWidth = dis.readByte();
            Level.tileHeight = dis.readByte();
            // Integer division drops any part-tile at the right and bottom edges of the level.
            Level.levelCols = Level.levelWidth / Level.tileWidth;
            Level.levelRows = Level.levelHeight / Level.tileHeight;
            // The map is indexed [col][row] and stored column by column, so the nested loops must
            // keep this order to match the file.
            Level.levelMap = new int[Level.levelCols][Level.levelRows];
            for (int col = 0; col < Level.levelCols; col++) {
                for (int row = 0; row < Level.levelRows; row++) {
                    Level.levelMap[col][row] = dis.readShort();
                }
            }
            // stageRows counts tiles across the screen width plus one; stageCols adds the tiles
            // down the screen height plus one. getSector uses stageRows as the margin behind the
            // player and stageCols as the window size. Example: a 128x128 screen with 16-pixel
            // tiles gives 9 and 18.
            Globals.stageRows = (byte) (Globals.screenWidth / Level.tileWidth + 1);
            Globals.stageCols = (byte) (Globals.stageRows + Globals.screenHeight / Level.tileHeight + 1);
            Level.itemCount = dis.readShort();

            // With zero items the LevelObjects arrays are not reallocated, so they keep whatever
            // size the previous level gave them. renderLevel and scrollBackground stay in bounds
            // only because they loop up to itemCount.
            if (Level.itemCount > 0) {
                LevelObjects.tile = new int[Level.itemCount];
                LevelObjects.x = new int[Level.itemCount];
                LevelObjects.y = new int[Level.itemCount];
                LevelObjects.frame = new byte[Level.itemCount];
                LevelObjects.type = new byte[Level.itemCount];
                LevelObjects.timer = new byte[Level.itemCount];
                for (int n = 0; n < Level.itemCount; n++) {
                    LevelObjects.tile[n] = dis.readShort();
                    LevelObjects.x[n] = dis.readShort();
                    LevelObjects.y[n] = dis.readShort();
                    LevelObjects.type[n] = dis.readByte();
                    // Frame and timer always start at 0. Only tile, position and type come from
                    // the file.
                    LevelObjects.frame[n] = 0;
                    LevelObjects.timer[n] = 0;
                }
            }
            // The foe count is a signed byte, so a value of 128 or more is negative and the array
            // allocation throws.
            Foes.types = new byte[dis.readByte()];
            for (int n = 0; n < Foes.types.length; n++) {
                Foes.types[n] = dis.readByte();
            }
            Foes.spawnType = dis.readByte();
            Walls.count = dis.readShort();
            Walls.left = new int[Walls.count];
            Walls.top = new int[Walls.count];
            Walls.right = new int[Walls.count];
            Walls.bottom = new int[Walls.count];
            for (int n = 0; n < Walls.count; n++) {
                Walls.left[n] = dis.readShort();
                Walls.top[n] = dis.readShort();
                Walls.right[n] = dis.readShort();
                Walls.bottom[n] = dis.readShort();
            }
            // tileCount is a signed byte, so at most 127 tile images can be listed.
            Level.tileCount = dis.readByte();
            // The old sprite array is dropped and collected before the new one is allocated, so
            // both never sit in memory at once.
            Level.sprites = null;
            System.gc();
            Level.sprites = new Image[Level.tileCount];
            LevelObjects.frameWidth = new byte[Level.tileCount];
            LevelObjects.frameHeight = new byte[Level.tileCount];
            tileImageIds = new int[Level.tileCount];
            Level.tileFrames = new byte[Level.tileCount];
            for (int n = 0; n < Level.tileCount; n++) {
                tileImageIds[n] = dis.readShort();
                Level.tileFrames[n] = dis.readByte();
            }
            dis.close();
            is = null;
            dis = null;
            // Each tile image is decoded once, only to record its frame width and height, and is
            // then released; loadTile reloads it on first draw. The lowMemory branch changes
            // nothing, because the slot is cleared on the next line either way.
            for (int n = 0; n < Level.tileCount; n++) {
                Level.sprites[n] = Image.createImage("/tiles/" + tileImageIds[n] + ".png");
                // The image is a horizontal strip of tileFrames[n] frames. A frame count of 0
                // throws here. A frame wider or taller than 127 pixels wraps when cast to byte.
                LevelObjects.frameWidth[n] = (byte) (Level.sprites[n].getWidth() / Level.tileFrames[n]);
                LevelObjects.frameHeight[n] = (byte) (Level.sprites[n].getHeight());
                if (duke.lowMemory == true) {
                    Level.sprites[n] = null;
                }
                Level.sprites[n] = null;
            }
            // maxX and maxY are the most negative allowed offsets. They stay negative only when
            // the level is larger than the screen.
            Level.maxX = (Globals.screenWidth - Level.levelWidth);
            Level.maxY = (Globals.screenHeight - Level.levelHeight);
            Level.loaded = 1;
        } catch (Exception e) {
            System.out.println("loadLevel");
            e.printStackTrace();
        }
    }

    /**
     * Starts the stage numbered by completedStages, loaded from "/<n>.dml". The last stage
     * (completedStages == totalStages) is the escape sequence: the view starts at the bottom and
     * only Pause is offered.
     */
    public void initLevel() {
        try {
            Level.titleMode = 1;
            Globals.unlockMode = 0;
            Globals.flags = 0;
            Level.offsetX = 0;
            try {
                loadLevel("/" + Globals.completedStages + ".dml");
            } catch (IOException e) {
                e.printStackTrace();
            }
            Player.escapeMode = 0;
            if (Globals.completedStages == Globals.totalStages) {
                Level.offsetY = Level.maxY;
                Player.escapeMode = 1;
                removeCommand(primaryCommand);
                removeCommand(secondaryCommand);
                primaryCommand = new Command("Pause", Command.EXIT, 1);
                addCommand(primaryCommand);
            } else {
                // This starts the title scroll with the view above the level; scrollBackground
                // then moves it down by 2 each frame until it reaches 0.
                Level.offsetY = 0 - Level.levelHeight;
            }
            SoundManager.playMusic(1, 0);
            LevelObjects.shots = new ProjectilePool((byte) 6);
            // initPlayer must run before getSector, because the sector window is computed from the
            // player position it sets.
            initPlayer();
            getSector();
            initFoes();
        } catch (Exception e) {
            System.out.println("initLevel");
            e.printStackTrace();
        }
    }

    private void initFoes() {
        try {
            byte maxFoe = (byte) Foes.types.length;
            // Foe shot capacity grows by 5 per difficulty step: difficulty 2 gives 40. The byte
            // cast wraps once the total passes 127, which happens at difficulty 20.
            byte maxShots = (byte) (30 + (Globals.difficulty * 5));
            Foes.enemies = new EnemyPool(maxFoe, maxShots, (byte) 8);
            for (byte n = 0; n < maxFoe; n++) {
                // Masking the sign bit keeps the random value non-negative before the modulo, so
                // the offset is levelHeight minus 0 to 99. Foe n is placed at x = n * offset +
                // 500.
                Level.spawnOffset = Level.levelHeight - (Level.random.nextInt() & 0x7fffffff) % 100;
                Foes.enemies.spawn(Foes.types[n], (n * Level.spawnOffset) + 500, Level.spawnOffset);
            }
            Foes.enemies.setSpawnType(Foes.spawnType);
            Foes.shots = new ProjectilePool((byte) 4);
        } catch (Exception e) {
            System.out.println("initFoe");
            e.printStackTrace();
        }
    }

    /**
     * Places the player at the bottom-left of the level and resets weapons and health. The view is
     * anchored half a player width from the left edge.
     */
    private void initPlayer() {
        try {
            Player.state = 0;
            Player.width = 32; // player width
            Player.height = 35; // player height
            Player.halfWidth = (byte) (Player.width / 2);
            Player.halfHeight = (byte) (Player.height / 2);
            Level.viewX = Player.halfWidth;
            Level.viewY = Globals.screenHeight - Player.height;
            Level.viewMaxX = (Globals.screenWidth - Player.width) - Player.halfWidth;
            Player.row = 0;
            Player.frameCount = 4;
            Player.frameDelay = 0;
            Player.x = Player.width + 4;
            Player.y = Level.levelHeight - (Player.height + 4);
            // offset = view - world, so the player appears at viewX on screen. The same relation
            // is recomputed every frame in renderPlayer.
            Level.offsetX = Level.viewX - Player.x;
            Level.offsetY = Level.viewY - Player.y;
            Player.screenX = Player.x + Level.offsetX;
            Player.screenY = Player.y + Level.offsetY;
            Player.shots = new ProjectilePool((byte) 5);
            Player.ammo = new int[4];
            // Weapon slots 0 and 1 start available with 200 and 12 rounds; slots 2 and 3 start
            // locked and empty.
            Player.ammo[0] = 200;
            Player.ammo[1] = 12;
            Player.ammo[2] = 0;
            Player.ammo[3] = 0;
            Player.ammoAvailable = new byte[4];
            Player.ammoAvailable[0] = 1;
            Player.ammoAvailable[1] = 1;
            Player.ammoAvailable[2] = 0;
            Player.ammoAvailable[3] = 0;
            Player.outOfAmmo = 0;
            Player.health = 100;
            Player.armor = 0;
            Player.selectedGun = 0;
            Player.stateTicks = 0;
            Player.musicStarted = 0;
            Player.exploding = 0;
            Player.explosionTick = 0;
            Player.explosionFrame = 0;
        } catch (Exception e) {
            System.out.println("initPlayer");
            e.printStackTrace();
        }
    }

    /**
     * Keeps the player inside the level horizontally and moves the on-screen anchor. Near either
     * edge the camera is pinned and the player moves on screen. In between, viewX eases toward
     * lockX by 4 pixels per frame, which can overshoot by up to 3 and then bounce.
     */
    private void checkSight() {
        try {
            if (Player.x < Globals.centerX) {
                if (Player.x < 0) {
                    Player.x = 0;
                }
                Level.viewX = Player.x;
            } else if (Player.x > Level.levelWidth - Globals.screenWidth) {
                if (Player.x > Level.levelWidth - Player.width) {
                    Player.x = (Level.levelWidth - Player.width);
                }
                // At the right edge the player's screen x is their distance past the last
                // full-screen scroll position.
                Level.viewX = Player.x - (Level.levelWidth - Globals.screenWidth); // right
            } else {
                if (Level.viewX < Level.lockX) {
                    Level.viewX = Level.viewX + 4;
                }
                if (Level.viewX > Level.lockX) {
                    Level.viewX = Level.viewX - 4;
                }
            }
        } catch (Exception e) {
            System.out.println("checkSight");
            e.printStackTrace();
        }
    }

    /**
     * Computes the visible tile window [x1,x2) and [y1,y2), clamped to the map. It starts
     * stageRows tiles behind the player and spans stageCols tiles.
     */
    private void getSector() {
        try {
            Player.x1 = (Player.x / Level.tileWidth) - Globals.stageRows;
            Player.y1 = (Player.y / Level.tileHeight) - Globals.stageRows;
            Player.x2 = Player.x1 + Globals.stageCols;
            Player.y2 = Player.y1 + Globals.stageCols;
            if (Player.x1 < 0) {
                Player.x1 = 0;
            }
            if (Player.y1 < 0) {
                Player.y1 = 0;
            }
            if (Player.x2 > Level.levelCols) {
                Player.x2 = Level.levelCols;
            }
            if (Player.y2 > Level.levelRows) {
                Player.y2 = Level.levelRows;
            }
        } catch (Exception e) {
            System.out.println("getSector");
            e.printStackTrace();
        }
    }

    /**
     * Moves the player one step in Level.dir, undoes the step if it hits a wall or a vertical
     * limit, updates the camera and animation, and draws the frame. Direction codes: 1 up, 2 down,
     * 3 left, 4 right, 11 fire.
     */
    private void renderPlayer(Graphics g) {
        try {
            Player.frameCount = 4;
            Player.prevX = Player.x;
            Player.prevY = Player.y;
            Player.blocked = 0;
            switch (Level.dir) {
                // Vertical moves never change the sprite row; only left and right do.
                case 1:
                    Player.y = Player.y - Player.speed;
                    if (Player.y < 0) {
                        Player.blocked = 1;
                    }
                    break;
                case 2:
                    Player.y = Player.y + Player.speed;
                    if (Player.y > Level.levelHeight - Player.height) {
                        Player.blocked = 1;
                    }
                    break;
                case 3:
                    Player.row = 3;
                    // Horizontal moves are not bounded here; checkSight clamps x afterwards.
                    Player.x = Player.x - Player.speed;
                    break;
                case 4:
                    Player.row = 0;
                    Player.x = Player.x + Player.speed;
                    break;
                default:
                    break;
            }
            if (Level.dir != 0) {
                Player.hitAnim = 0;
                getSector();
            }
            // Walls are tested only on the bottom 4 pixels of the player, so the head may overlap
            // a wall's lower part. Rows 0 and 1 face right, rows 3 and 4 face left; 1 and 4 are
            // the hit versions.
            if (Player.blocked == 0) {
                checkSight();
                Player.right = Player.x + Player.width;
                Player.bottom = Player.y + Player.height;
                for (int n = 0; n < Walls.count; n++) {
                    if (Player.x < Walls.right[n] && (Player.bottom - 4) < Walls.bottom[n] && Player.right > Walls.left[n] && Player.bottom > Walls.top[n]) {
                        Player.blocked = 1;
                        break;
                    }
                }
            }
            if (Player.blocked == 1) {
                Player.x = Player.prevX;
                Player.y = Player.prevY;
            }
            // After a blocked move the offsets are still recomputed from the restored position.
            // Only the vertical offset is clamped here; renderLevel clamps the horizontal one.
            Level.offsetX = Level.viewX - Player.x;
            Level.offsetY = Level.viewY - Player.y;
            if (Level.offsetY < Level.maxY) {
                Level.offsetY = Level.maxY;
            }
            if (Level.offsetY > 0) {
                Level.offsetY = 0;
            }
            Player.screenX = Player.x + Level.offsetX;
            Player.screenY = Player.y + Level.offsetY;
            // A hit animation runs one frame per paint and then returns to the matching plain row.
            if (Player.hitAnim == 1) {
                Player.frame++;
                if (Player.frame > (Player.frameCount - 1)) {
                    Player.frame = 0;
                    Player.hitAnim = 0;
                    if (Player.row == 4) {
                        Player.row = 3;
                    } else if (Player.row == 1) {
                        Player.row = 0;
                    }
                }
            } else {
                Player.tick++;
                if (Player.tick > Player.frameDelay) {
                    Player.tick = 0;
                    if (Level.dir == 0) {
                        Player.frame = 0;
                    } else {
                        Player.frame++;
                    }
                    if (Player.frame > (Player.frameCount - 1)) {
                        Player.frame = 0;
                    }
                }
                // When firing without taking damage, the player is shown standing, in the plain
                // row for the current facing.
                if (Level.dir == 11 && Player.damage == 0) {
                    Player.frame = 0;
                    if (Player.row == 4) {
                        Player.row = 3;
                    } else if (Player.row == 1) {
                        Player.row = 0;
                    }
                }
                if (Player.row == 4 || Player.row == 1) {
                    Player.hitAnim = 1;
                }
            }
            g.setClip(Player.screenX, Player.screenY, Player.width, Player.height);
            // Rows 3 and 4 use the same strip as rows 0 and 1, flipped horizontally. The source
            // row is therefore row - 3.
            if (Player.row != 3 && Player.row != 4) {
                g.drawImage(Player.image, Player.screenX - (Player.frame * Player.width), Player.screenY - (Player.row * Player.height), 0);
            } else {
                DirectUtils.getDirectGraphics(g).drawImage(Player.image, Player.screenX - (Player.frame * Player.width), Player.screenY - ((Player.row - 3) * Player.height), 0, DirectGraphics.FLIP_HORIZONTAL);
            }
            g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
        } catch (Exception e) {
            System.out.println("renderPlayer");
            e.printStackTrace();
        }
    }

    /**
     * The meaning of each command depends on state. After death, the primary command resets.
     * During play it pauses or opens the menu. While paused, the commands are Resume and Exit.
     * During the intro they quit or skip ahead. A command object from an older soft-key set will
     * match neither of the current references.
     */
    public void commandAction(Command c, Displayable d) {
        if (Player.state < 0 && c == primaryCommand) {
            exitCommandPending = true;
            Globals.musicOn = false;
            midlet.resetGame();
            return;
        }
        if (Globals.introMode == 0 && paused == false) {
            if (c == primaryCommand) {
                SoundManager.stopSounds();
                paused = true;
                removeCommand(primaryCommand);
                removeCommand(secondaryCommand);
                secondaryCommand = new Command("Exit", Command.SCREEN, 1);
                addCommand(secondaryCommand);
                primaryCommand = new Command("Resume", Command.EXIT, 1);
                addCommand(primaryCommand);
                return;
            }
            if (c == secondaryCommand) {
                Globals.musicOn = false;
                midlet.openMenu(midlet.menuId);
            }
        } else if (Globals.introMode == 0) {
            if (c == secondaryCommand) {
                SoundManager.stopSounds();
                paused = false;
                Globals.musicOn = false;
                midlet.resetGame();
                return;
            }
            if (c == primaryCommand) {
                paused = false;
                removeCommand(primaryCommand);
                removeCommand(secondaryCommand);
                // Gun is not re-added on the escape stage, matching what initLevel sets up there.
                if (Globals.completedStages != Globals.totalStages) {
                    secondaryCommand = new Command("Gun", Command.SCREEN, 1);
                    addCommand(secondaryCommand);
                }
                primaryCommand = new Command("Pause", Command.EXIT, 1);
                addCommand(primaryCommand);
            }
        } else {
            if (c == primaryCommand) {
                midlet.quit();
            }
            if (c == secondaryCommand) {
                Globals.mode++;
                if (Globals.mode > 3) {
                    Globals.mode = 3;
                    Globals.musicOn = false;
                    midlet.resetGame();
                }
            }
        }
    }

    /**
     * Input is ignored while paused. During the title scroll, 6 or fire skips the text, except on
     * the escape stage. Any key advances the intro. Negative key codes are device direction keys,
     * mapped straight to moves.
     */
    protected void keyPressed(int key) {
        int fire = 0;
        if (paused == true) {
            return;
        }
        if (Level.titleMode == 1) {
            if (Player.escapeMode == 0) {
                if (key == Canvas.KEY_NUM6) {
                    Level.scrollPos = Level.textWidth;
                } else {
                    if (key == Canvas.KEY_NUM5) {
                        return;
                    }
                    if (getGameAction(key) == Canvas.FIRE) {
                        Level.scrollPos = Level.textWidth;
                    }
                }
            }
            return;
        }
        if (Globals.introMode == 1) {
            Globals.mode++;
            if (Globals.mode > 3) {
                Globals.mode = 3;
                Globals.musicOn = false;
                midlet.resetGame();
            }
            return;
        }
        if (key == -1) {
            processInput((byte) 1);
            fire = 1;
        } else if (key == -2) {
            processInput((byte) 2);
            fire = 1;
        } else if (key == -3) {
            processInput((byte) 3);
            fire = 1;
        } else if (key == -4) {
            processInput((byte) 4);
            fire = 1;
        }
        if (fire == 0) {
            switch (key) {
                // Star five times, then 0, then #, then 0 sets unlockMode to 7 and fills every
                // weapon, health and armor. Any other key in the wrong place resets the count.
                case Canvas.KEY_POUND:
                    if (Globals.unlockMode == 6) {
                        Globals.unlockMode++;
                        break;
                    }
                    Globals.unlockMode = 0;
                    break;
                case Canvas.KEY_STAR:
                    Globals.unlockMode++;
                    if (Globals.unlockMode > 5) {
                        Globals.unlockMode = 0;
                    }
                    break;
                case Canvas.KEY_NUM0:
                    if (Globals.unlockMode == 5) {
                        Globals.unlockMode++;
                        break;
                    }
                    if (Globals.unlockMode == 7) {
                        Globals.unlockMode = 7;
                        Globals.cheatsEnabled = 1;
                        Player.ammo[0] = 200;
                        Player.ammo[1] = 200;
                        Player.ammo[2] = 200;
                        Player.ammo[3] = 200;
                        Player.ammoAvailable[0] = 1;
                        Player.ammoAvailable[1] = 1;
                        Player.ammoAvailable[2] = 1;
                        Player.ammoAvailable[3] = 1;
                        Player.outOfAmmo = 0;
                        Player.health = 100;
                        Player.armor = 100;
                        break;
                    }
                    Globals.unlockMode = 0;
                    break;
                case Canvas.KEY_NUM1:
                    processInput((byte) 1);
                    break;
                case Canvas.KEY_NUM2:
                    processInput((byte) 1);
                    break;
                case Canvas.KEY_NUM3:
                    // cycle to the next weapon that is available and has ammo
                    int n = 0;
                    byte q = 0;
                    // Tries at most length+1 slots, so with no usable weapon the loop ends and the
                    // selection is left on some empty slot.
                    while (n == 0) {
                        Player.selectedGun++;
                        q++;
                        if (Player.selectedGun > Player.ammoAvailable.length - 1) {
                            Player.selectedGun = 0;
                        }
                        if (Player.ammoAvailable[Player.selectedGun] == 1 && Player.ammo[Player.selectedGun] > 0) {
                            Player.weaponSelected = 1;
                            Player.messageTicks = 0;
                            n = 1;
                        }
                        if (q > Player.ammoAvailable.length) {
                            n = 1;
                        }
                    }
                    break;
                case Canvas.KEY_NUM4:
                    processInput((byte) 3);
                    break;
                case Canvas.KEY_NUM5:
                    processInput((byte) 4);
                    break;
                // After a keycard pickup (state 1), 6 moves to the next stage once the message has
                // shown for 5 frames. Otherwise it fires.
                case Canvas.KEY_NUM6:
                    if (Player.state == 1) {
                        if (Player.stateTicks >= 5) {
                            clearFoe();
                            showingScore = true;
                            Globals.completedStages = Globals.completedStages + 1;
                            if (Globals.completedStages > Globals.totalStages) {
                                Globals.completedStages = Globals.totalStages;
                            }
                            initLevel();
                            if (Globals.completedStages != Globals.totalStages) {
                                removeCommand(primaryCommand);
                                removeCommand(secondaryCommand);
                            }
                        }
                        break;
                    }
                    processInput((byte) 11);
                    break;
                case Canvas.KEY_NUM7:
                    processInput((byte) 2);
                    break;
                case Canvas.KEY_NUM8:
                    processInput((byte) 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Records the direction for the next paint. Left and right retarget the camera anchor toward
     * the far side, so the player sees further ahead.
     */
    private void processInput(byte dir) {
        try {
            Level.dir = dir;
            switch (dir) {
                case 3:
                    Level.lockX = Level.viewMaxX;
                    return;
                case 4:
                    Level.lockX = Player.halfWidth;
                    return;
                case 11:
                    // Fire is swallowed while the player stands on a switch; renderLevel reads dir
                    // 11 there to work the switch.
                    if (Player.nearSwitch == 1) {
                        return;
                    }
                    if (Player.state < 0) {
                        break;
                    }
                    if (Player.outOfAmmo == 0) {
                        SoundManager.playEffect(0, 1);
                        // Shots go left from the left edge when facing left (rows 3 and 4), and
                        // right from mid-body otherwise.
                        if (Player.row != 0 && Player.row != 1) {
                            Player.shots.spawn(Player.selectedGun, Player.x, Player.y + Player.halfHeight, -1, 0, 0, 0);
                        } else {
                            Player.shots.spawn(Player.selectedGun, Player.x + Player.halfWidth, Player.y + Player.halfHeight, 1, 0, 0, 0);
                        }
                        Player.ammo[Player.selectedGun]--;
                        // Running out switches to the next slot even if it is locked or empty.
                        // outOfAmmo is set only when all four totals are 0.
                        if (Player.ammo[Player.selectedGun] < 1) {
                            Player.ammo[Player.selectedGun] = 0;
                            Player.selectedGun++;
                            if (Player.selectedGun > 3) {
                                Player.selectedGun = 0;
                            }
                            if (Player.ammo[0] + Player.ammo[1] + Player.ammo[2] + Player.ammo[3] == 0) {
                                Player.outOfAmmo = 1;
                                Player.messageTicks = 0;
                            }
                            return;
                        }
                    }
                    return;
                default:
                    return;
            }
            return;
        } catch (Exception e) {
            System.out.println("processInput");
            e.printStackTrace();
            return;
        }
    }

    /**
     * Any key release stops movement and recenters the camera, unless in the title or intro, where
     * dir is left as is.
     */
    protected void keyReleased(int key) {
        if (Level.titleMode != 1 && Globals.introMode != 1) {
            Level.lockX = Globals.centerX - Player.halfWidth;
            Level.dir = 0;
            return;
        }
    }

    protected void resetInput() {
        Level.lockX = Globals.centerX - Player.halfWidth;
        Level.dir = 0;
    }

    /**
     * One paint per frame drives all game logic as well as drawing, so state advances at the paint
     * rate set in run. While paused, only the overlay is drawn and nothing moves.
     */
    public void paint(Graphics g) {
        try {
            if (stopped) {
                return;
            }
            if (paused == true) {
                g.setColor(255, 255, 255);
                int w = g.getFont().stringWidth("Game Paused   ");
                int h = g.getFont().getHeight();
                int x = (Globals.screenWidth - w) / 2;
                int y = (Globals.screenHeight - (h * 3)) / 2;
                g.fillRect(x - 3, y - 5, w + 6, h * 4);
                g.setColor(0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.drawString("Game Paused", x, y, 20);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                g.drawString("Do you want", x + 3, y + h + 3, 20);
                g.drawString("to Exit?", x + 16, y + h + h + 3, 20);
                return;
            }
            Level.graphics = g;
            g.setColor(0x000000);
            g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
            if (Globals.introMode == 1) {
                if (Globals.introMusicStarted == 0) {
                    SoundManager.playMusic(0, 0);
                    Globals.introMusicStarted = 1;
                }
                if (Globals.mode < duke.introCount) {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
                    if (Globals.introImages[Globals.mode] != null) {
                        g.drawImage(Globals.introImages[Globals.mode], (Globals.screenWidth / 2) - (Globals.introImages[Globals.mode].getWidth() / 2), (Globals.screenHeight / 2) - (Globals.introImages[Globals.mode].getHeight() / 2), 0);
                    } else {
                        g.setColor(0x000000);
                        g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
                        g.setColor(0xffffff);
                        String author = "";
                        String title = "";
                        if (Globals.mode == 0) {
                            author = "Alpha Studios";
                        } else if (Globals.mode == 1) {
                            author = "Beta Works";
                            title = "Team";
                        } else if (Globals.mode == 2) {
                            author = "Gamma Publishing";
                            title = "";
                        } else if (Globals.mode == 3) {
                            author = "Duke Nukem";
                            title = "Mobile";
                        }
                        // Reference comparison works because title is only ever assigned from
                        // literals, and equal literals are interned.
                        if (title == "") {
                            g.drawString(author, Globals.screenWidth / 2, (Globals.screenHeight - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            g.drawString(author, Globals.screenWidth / 2, ((Globals.screenHeight - g.getFont().getHeight()) / 2) - (g.getFont().getHeight() / 2), Graphics.TOP | Graphics.HCENTER);
                            g.drawString(title, Globals.screenWidth / 2, ((Globals.screenHeight - g.getFont().getHeight()) / 2) + (g.getFont().getHeight() / 2), Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                    if (Globals.mode == duke.introCount - 1) {
                        g.setColor(0xcc861c);
                        g.drawString(Globals.partText, Globals.screenWidth / 2, Globals.screenHeight - g.getFont().getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
                    }
                    Globals.introTick++;
                    // Each intro screen lasts 21 frames, about 2 seconds at 10 frames per second.
                    if (Globals.introTick > 20) {
                        Globals.introTick = 0;
                        Globals.mode++;
                    }
                }
                if (Globals.mode >= duke.introCount) {
                    Globals.mode = (byte) (duke.introCount - 1);
                    Globals.musicOn = false;
                    midlet.resetGame();
                    Globals.soundOn = false;
                }
                return;
            }
            Globals.soundOn = false;
            if (Level.loaded == 0) {
                g.setColor(0xc93d3d);
                g.drawString(Level.title, Globals.centerX, Globals.centerY, Graphics.BASELINE | Graphics.HCENTER);
                return;
            }
            Player.centerX = Player.x + Player.halfWidth;
            Player.centerY = Player.y + Player.halfHeight;
            switch (Player.state) {
                case -2:
                    g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
                    g.setColor(0xffffff);
                    g.drawString("GAME OVER", Globals.centerX, Globals.centerY, Graphics.BASELINE | Graphics.HCENTER);
                    if (exitCommandPending == true) {
                        removeCommand(primaryCommand);
                        removeCommand(secondaryCommand);
                        primaryCommand = new Command("Exit", Command.EXIT, 0);
                        addCommand(primaryCommand);
                        exitCommandPending = false;
                    }
                    return;
                case -1:
                    if (Player.exploding == 1) {
                        renderLevel();
                        // The last weapon sprite entry is used as the explosion graphic.
                        byte p1 = (byte) (Weapons.spriteOffsetY.length - 1);
                        Player.explosionTick++;
                        if (Player.explosionTick > Weapons.spriteFrames[p1]) {
                            Player.explosionTick = 0;
                            Player.explosionFrame++;
                            if (Player.explosionFrame > 8) {
                                Player.explosionFrame = 0;
                                Player.exploding = 0;
                            }
                        }
                        for (byte n = 0; n < 8; n++) {
                            int x = (Level.random.nextInt() & 0x7fffffff) % Globals.screenWidth;
                            int y = (Level.random.nextInt() & 0x7fffffff) % Globals.screenHeight;
                            Level.graphics.setClip(x, y, Weapons.spriteWidth[p1], Weapons.spriteHeight[p1]);
                            Level.graphics.drawImage(Weapons.spriteSheet, x - Weapons.spriteOffsetX[p1] - (Player.explosionTick * Weapons.spriteWidth[p1]), y - Weapons.spriteOffsetY[p1], 0);
                        }
                    }
                    Player.stateTicks++;
                    // The death animation steps every 11 frames through frames 0 to 3 of row 2,
                    // then switches to GAME OVER.
                    if (Player.stateTicks > 10) {
                        Player.stateTicks = 0;
                        Player.frame++;
                        if (Player.frame > 3) {
                            Player.frame = 3;
                            Player.state = -2;
                            Player.stateTicks = 0;
                        }
                    }
                    g.setClip(Player.screenX, Player.screenY, Player.width, Player.height);
                    g.drawImage(Player.image, Player.screenX - (Player.frame * Player.width), Player.screenY - (2 * Player.height), 0);
                    g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
                    break;
                case 1:
                    renderLevel();
                    renderPlayer(g);
                    g.setColor(0xffffff);
                    g.setFont(Globals.smallFont);
                    g.drawString("Picked Up", Player.screenX - 10, Player.screenY - 48, 0);
                    g.drawString("Keycard", Player.screenX - 10, Player.screenY - 36, 0);
                    g.drawString("Press Fire", Player.screenX - 10, Player.screenY - 24, 0);
                    g.drawString("to Use", Player.screenX - 10, Player.screenY - 12, 0);
                    Player.stateTicks++;
                    if (Player.stateTicks > 5) {
                        Player.stateTicks = 5;
                    }
                    return;
                default:
                    // The title phase lasts until the scroll reaches textWidth. Normal stages
                    // advance 8 pixels per frame under a banner. The escape stage advances 3
                    // pixels and scrolls the background.
                    if (Level.scrollPos < Level.textWidth) {
                        if (Player.escapeMode == 0) {
                            showingScore = true;
                            Level.scrollPos += 8;
                            renderLevel();
                            g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
                            g.setColor(0);
                            g.fillRect(0, 0, Globals.screenWidth, 40);
                            g.setColor(0xc93d3d);
                            g.drawLine(0, 40, Globals.screenWidth, 40);
                            g.setColor(0);
                            g.fillRect(0, Globals.screenHeight - 25, Globals.screenWidth, Globals.screenHeight);
                            g.setColor(0xc93d3d);
                            g.drawLine(0, Globals.screenHeight - 25, Globals.screenWidth, Globals.screenHeight - 25);
                            g.setFont(Globals.smallFont);
                            g.setColor(0xc93d3d);
                            g.drawString(Level.title, Globals.centerX, 15, Graphics.BASELINE | Graphics.HCENTER);
                            g.setColor(0xffffff);
                            g.drawString(Level.storyText, Globals.screenWidth - Level.scrollPos, 20, 0);
                            g.setColor(0xffffff);
                            g.drawString("SCORE: " + Player.score, Globals.centerX, Globals.screenHeight - 10, Graphics.BASELINE | Graphics.HCENTER);
                            return;
                        }
                        showingScore = false;
                        Level.scrollPos += 3;
                        scrollBackground();
                        g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
                        g.setColor(0xffffff);
                        g.drawString(Level.storyText, Globals.screenWidth - Level.scrollPos, Globals.screenHeight - 20, 0);
                        return;
                    }
                    showingScore = false;
                    Level.titleMode = 0;
                    // levelStarted makes the switch to gameplay commands happen once per load. On
                    // the escape stage, the end of the text ends the game.
                    if (Globals.levelStarted == 0) {
                        SoundManager.stopSounds();
                        if (Player.escapeMode == 1) {
                            Globals.musicOn = false;
                            midlet.resetGame();
                            return;
                        }
                        removeCommand(primaryCommand);
                        removeCommand(secondaryCommand);
                        secondaryCommand = new Command("Gun", Command.SCREEN, 1);
                        addCommand(secondaryCommand);
                        primaryCommand = new Command("Pause", Command.EXIT, 1);
                        addCommand(primaryCommand);
                        Globals.levelStarted = 1;
                    }
                    if (Player.musicStarted == 0) {
                        if (Globals.completedStages % 5 == 0) {
                            SoundManager.playEffect(4, 1);
                        } else {
                            SoundManager.playEffect(1, 1);
                        }
                        Player.musicStarted = 1;
                    }
                    renderLevel();
                    Foes.enemies.updateEnemies();
                    g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
                    renderPlayer(g);
                    Foes.shots.updateAndDraw();
                    g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
                    Player.damage = 0;
                    // Damage goes to armor while any remains, and otherwise to health. Armor can
                    // go negative here, which shrinks the bar width to negative; it is only
                    // clamped in renderLevel.
                    if (Player.armor > 0) {
                        Player.damage = Foes.shots.checkHit(Player.x, Player.y, Player.right, Player.bottom);
                        if (Player.damage > 0) {
                            if (Globals.vibrateEnabled == 1) {
                                try {
                                    DeviceControl.startVibra(100, 200L);
                                } catch (Exception e) {
                                }
                            }
                            if (Player.row == 0) {
                                Player.row = 1;
                            } else if (Player.row == 3) {
                                Player.row = 4;
                            }
                            Player.armor = Player.armor - Player.damage;
                        }
                        g.setColor(0x00ff00);
                        // Bars are half the value in pixels, so a value of 100 gives a 50-pixel
                        // bar.
                        g.fillRect(3, 3, Player.armor / 2, 5);
                        g.setColor(0xed9a14);
                        g.drawRect(3, 3, Player.armor / 2, 5);
                    } else {
                        Player.damage = Foes.shots.checkHit(Player.x, Player.y, Player.right, Player.bottom);
                        if (Player.damage > 0) {
                            if (Globals.vibrateEnabled == 1) {
                                try {
                                    DeviceControl.startVibra(100, 200L);
                                } catch (Exception e) {
                                }
                            }
                            if (Player.row == 0) {
                                Player.row = 1;
                            } else if (Player.row == 3) {
                                Player.row = 4;
                            }
                            Player.health = Player.health - Player.damage;
                        }
                        g.setColor(0xb52929);
                        g.fillRect(3, 3, Player.health / 2, 5);
                        g.setColor(0xed9a14);
                        g.drawRect(3, 3, Player.health / 2, 5);
                        if (Player.health < 1) {
                            Player.health = 0;
                            Player.state = -1;
                            SoundManager.playEffect(3, 1);
                            Player.frame = 0;
                            return;
                        }
                    }
                    Player.shots.updateAndDraw();
                    g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
                    Player.message = Player.ammo[Player.selectedGun] + "";
                    g.setColor(0xffffff);
                    g.setFont(Globals.largeFont);
                    g.drawString(Player.message, Globals.screenWidth - g.getFont().stringWidth(Player.message) - 2, 0, 0);
                    if (Player.outOfAmmo == 1) {
                        if (Player.messageTicks < 10) {
                            Player.message = "No Ammo!  ";
                            g.setColor(0xffffff);
                            g.setFont(Globals.smallFont);
                            g.drawString(Player.message, Player.screenX + ((Player.halfWidth - Globals.smallFont.stringWidth(Player.message)) / 2), Player.screenY - Globals.smallFont.getHeight(), 0);
                            Player.messageTicks++;
                        }
                        break;
                    }
                    if (Player.weaponSelected == 1) {
                        if (Player.messageTicks < 10) {
                            Player.message = Weapons.names[Player.selectedGun] + " selected";
                            g.setColor(0xffffff);
                            g.setFont(Globals.smallFont);
                            g.drawString(Player.message, Player.screenX + ((Player.halfWidth - Globals.smallFont.stringWidth(Player.message)) / 2), Player.screenY - Globals.smallFont.getHeight(), 0);
                            Player.messageTicks++;
                            break;
                        }
                        Player.weaponSelected = 0;
                    }
                    break;
            }
            if (Globals.unlockMode == 7) {
                g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
                g.setColor(0xffffff);
                g.setFont(Globals.smallFont);
                g.drawString("Levels Unlocked!", Globals.centerX, Globals.centerY, Graphics.BASELINE | Graphics.HCENTER);
                Globals.flags++;
                if (Globals.flags > 20) {
                    Globals.flags = 0;
                    Globals.unlockMode = 0;
                }
            }
        } catch (Exception e) {
            System.out.println("paint");
            e.printStackTrace();
        }
    }

    /**
     * Used during the escape stage title: the view drops 2 pixels per frame to the top, and type 4
     * items drift left 10 pixels.
     */
    private void scrollBackground() {
        Level.offsetY = Level.offsetY + 2;
        if (Level.offsetY > 0) {
            Level.offsetY = 0;
        }
        for (int n = 0; n < Level.itemCount; n++) {
            if (LevelObjects.type[n] == 4) {
                LevelObjects.x[n] = LevelObjects.x[n] - 10;
            }
        }
        renderLevel();
    }

    /**
     * Loads a tile image on first use. After duke.maxStat loads (21 on stage 3), every cached tile
     * is dropped first, which bounds how many images stay in memory.
     */
    public void loadTile(int i) {
        if (Level.sprites[i] == null) {
            try {
                if (Globals.completedStages == 3 && duke.savedLevel >= 21) {
                    for (int n = 0; n < Level.tileCount; n++) {
                        Level.sprites[n] = null;
                    }
                    System.gc();
                    duke.savedLevel = 0;
                }
                if (Globals.completedStages != 3 && duke.savedLevel >= duke.maxStat) {
                    for (int n = 0; n < Level.tileCount; n++) {
                        Level.sprites[n] = null;
                    }
                    System.gc();
                    duke.savedLevel = 0;
                }
                Level.sprites[i] = Image.createImage("/tiles/" + tileImageIds[i] + ".png");
                // Recomputed because the load in loadLevel only kept the sizes, not the image.
                LevelObjects.frameWidth[i] = (byte) (Level.sprites[i].getWidth() / Level.tileFrames[i]);
                LevelObjects.frameHeight[i] = (byte) (Level.sprites[i].getHeight());
                duke.savedLevel++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadFoe(int i) {
        try {
            if (Foes.images[i] == null) {
                try {
                    // On stage 5, loading foe image 2 first clears all foe images.
                    if (i == 2 && Globals.completedStages == 5) {
                        clearFoe();
                    }
                    Foes.images[i] = Image.createImage("/foe/" + i + ".png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            System.out.println("loadFoe");
            e.printStackTrace();
        }
    }

    public static void clearFoe() {
        try {
            if (Foes.images == null) {
                return;
            }
            for (int n = 0; n < duke.weaponCount; n++) {
                Foes.images[n] = null;
            }
            duke.currentLevel = 0;
            System.gc();
        } catch (Exception e) {
            System.out.println("clearFoe");
            e.printStackTrace();
        }
    }

    /**
     * Draws visible map tiles, then updates and draws level items. Map tiles with value -1 or less
     * are empty. Item types: 1 switch, 2 explosive, 3 robogun, 4 drifting; type 0 is inert and 10
     * is a used switch.
     */
    private void renderLevel() {
        try {
            int switchNear = 0;
            int gunsActive = 0;
            if (Level.offsetX < Level.maxX) {
                Level.offsetX = Level.maxX;
            } else if (Level.offsetX > 0) {
                Level.offsetX = 0;
            }
            // The column range includes x2, one past the sector, so an out-of-range column ends
            // that column's loop through the catch below.
            for (int col = Player.x1; col < Player.x2 + 1; col++) {
                LevelObjects.drawX = col * Level.tileWidth + Level.offsetX;
                for (int row = Player.y1; row < Player.y2; row++) {
                    LevelObjects.drawY = row * Level.tileHeight + Level.offsetY;
                    int c;
                    // the last column may lie past the edge of the map
                    try {
                        c = Level.levelMap[col][row];
                    } catch (Exception e) {
                        break;
                    }
                    if (c > -1) {
                        loadTile(c);
                        Level.graphics.setClip(LevelObjects.drawX, LevelObjects.drawY, LevelObjects.frameWidth[c], LevelObjects.frameHeight[c]);
                        Level.graphics.drawImage(Level.sprites[c], LevelObjects.drawX, LevelObjects.drawY, 0);
                    }
                }
            }
            for (int n = 0; n < Level.itemCount; n++) {
                int c = LevelObjects.tile[n];
                LevelObjects.drawX = LevelObjects.x[n] + Level.offsetX;
                LevelObjects.drawY = LevelObjects.y[n] + Level.offsetY;
                switch (LevelObjects.type[n]) {
                    case 1:
                        if (LevelObjects.frame[n] == 0) {
                            LevelObjects.frame[n] = 1;
                            break;
                        }
                        LevelObjects.frame[n] = 0;
                        break;
                    case 2:
                        // Shooting a type 2 item kills the player and stops drawing the rest of
                        // this frame.
                        if (Player.exploding == 0 && Player.shots.checkHit(LevelObjects.x[n], LevelObjects.y[n], LevelObjects.x[n] + LevelObjects.frameWidth[c], LevelObjects.y[n] + LevelObjects.frameHeight[c]) > 0) {
                            Player.explosionTick = 0;
                            Player.explosionFrame = 0;
                            Player.exploding = 1;
                            Player.state = -1;
                            SoundManager.playEffect(3, 1);
                            Player.frame = 0;
                            return;
                        }
                        break;
                    case 3:
                        if (Player.state == 1) {
                            LevelObjects.type[n] = 0;
                        }
                        gunsActive = 1;
                        LevelObjects.frame[n]++;
                        if (LevelObjects.frame[n] > Level.tileFrames[c] - 1) {
                            LevelObjects.frame[n] = 0;
                        }
                        LevelObjects.timer[n]++;
                        // Every 10 frames a gun fires three shots downward, straight and angled by
                        // plus and minus 10.
                        if (LevelObjects.timer[n] == 10) {
                            LevelObjects.shots.spawn((byte) 1, LevelObjects.x[n] + LevelObjects.frameWidth[c] / 2, LevelObjects.y[n] + LevelObjects.frameHeight[c], 0, 1, 0, 0);
                            LevelObjects.shots.spawn((byte) 1, LevelObjects.x[n] + LevelObjects.frameWidth[c] / 2, LevelObjects.y[n] + LevelObjects.frameHeight[c], 0, 1, -10, 0);
                            LevelObjects.shots.spawn((byte) 1, LevelObjects.x[n] + LevelObjects.frameWidth[c] / 2, LevelObjects.y[n] + LevelObjects.frameHeight[c], 0, 1, 10, 0);
                            LevelObjects.timer[n] = 0;
                        }
                        if (Player.armor > 0) {
                            // Each gun shot that hits costs 20, taken from armor first.
                            Player.armor = Player.armor - (LevelObjects.shots.checkHit(Player.x, Player.y, Player.right, Player.bottom) * 20);
                        } else {
                            Player.health = Player.health - (LevelObjects.shots.checkHit(Player.x, Player.y, Player.right, Player.bottom) * 20);
                        }
                        if (Player.armor < 1) {
                            Player.armor = 0;
                        }
                        if (Player.health < 1) {
                            Player.health = 0;
                        }
                        break;
                    case 4:
                        LevelObjects.frame[n]++;
                        if (LevelObjects.frame[n] > Level.tileFrames[c] - 1) {
                            LevelObjects.frame[n] = 0;
                        }
                        break;
                    default:
                        break;
                }
                if (Player.right > LevelObjects.x[n] && Player.x < LevelObjects.x[n] + LevelObjects.frameWidth[c] && Player.bottom > LevelObjects.y[n] && Player.y < LevelObjects.y[n] + LevelObjects.frameHeight[c]) {
                    switch (LevelObjects.type[n]) {
                        case 1:
                            switchNear = 1;
                            Player.message = "Disable Roboguns!";
                            Player.messageX = LevelObjects.x[n] + LevelObjects.frameWidth[c] / 2 - ((Player.message.length() * 5) + 5) / 2;
                            Player.messageY = LevelObjects.y[n] - 15;
                            // Firing on a switch uses it up and disables every robogun in the
                            // level.
                            if (Level.dir == 11) {
                                LevelObjects.type[n] = 10;
                                LevelObjects.frame[n] = 1;
                                for (int i = 0; i < Level.itemCount; i++) {
                                    if (LevelObjects.type[i] == 3) {
                                        LevelObjects.type[i] = 0;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // An item is drawn while any part of it may be on screen, allowing up to one frame
                // size past each edge.
                if (LevelObjects.drawX >= -LevelObjects.frameWidth[c] && LevelObjects.drawY >= -LevelObjects.frameHeight[c] && LevelObjects.drawX + LevelObjects.frameWidth[c] <= Globals.screenWidth + LevelObjects.frameWidth[c]
                        && LevelObjects.drawY + LevelObjects.frameHeight[c] <= Globals.screenHeight + LevelObjects.frameHeight[c]) {
                    loadTile(c);
                    Level.graphics.setClip(LevelObjects.drawX, LevelObjects.drawY, LevelObjects.frameWidth[c], LevelObjects.frameHeight[c]);
                    Level.graphics.drawImage(Level.sprites[c], LevelObjects.drawX - (LevelObjects.frame[n] * LevelObjects.frameWidth[c]), LevelObjects.drawY, 0);
                }
            }
            if (gunsActive == 1 && showingScore == false) {
                LevelObjects.shots.updateAndDraw();
            }
            Player.nearSwitch = (byte) switchNear;
            if (switchNear == 1) {
                Level.graphics.setColor(0xffffff);
                Level.graphics.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
                Level.graphics.setFont(Globals.smallFont);
                Level.graphics.drawString(Player.message, Player.messageX + Level.offsetX, Player.messageY + Level.offsetY, 0);
            }
        } catch (Exception e) {
            System.out.println("renderLevel");
            e.printStackTrace();
        }
    }
}
