/*
 * Runs one stage of a side-scrolling shooter on a MIDP canvas. A background thread repaints at a
 * fixed rate, and paint both advances and draws the game, so every update of the player, foes,
 * shots and camera happens inside paint. initLevel reads a stage file through loadLevel into the
 * shared static tables of Renderer, GameWorld, TileData and WeaponTable, then resets the player,
 * the visible tile window and the foes. Key presses only set Renderer.direction or fire through
 * processInput; renderPlayer applies the move, wall checks and camera on the next frame, and
 * renderLevel draws tiles and objects and runs their behaviour. Player.state selects what paint
 * does each frame, and the soft commands are swapped by hand as the game moves between intro,
 * title, play, pause and game over.
 */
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

/**
 * The canvas is both the Runnable for its own frame thread and the listener for its own commands.
 * primaryCommand and secondaryCommand are replaced with new objects, not relabelled, each time the
 * mode changes, and commandAction tells them apart only by identity.
 */
public class DukeCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * The meaning of each command in commandAction depends on paused, introMode and Player.state
     * when it is chosen, not on its label: primary is Pause, Resume or game-over Exit, secondary
     * is Gun or Exit.
     */
    public Command primaryCommand = null;
    public Command secondaryCommand = null;
    public boolean started = false;
    public boolean paused = false;
    /**
     * True until paint installs the game-over Exit command once; commandAction sets it back to
     * true before resetting, so the next game over installs the command again instead of every
     * frame.
     */
    private boolean exitCommandPending = true;
    /**
     * True while the stage banner with the score scrolls; renderLevel skips the robogun projectile
     * update while it is set, so those projectiles neither move nor hit during the title.
     */
    private boolean showingScore = false;
    public duke midlet;
    /**
     * Once true, run ends its loop and paint returns at once.
     */
    boolean stopped = false;
    public int frameRate = 10;
    /**
     * delay is computed once, when the object is built: 1000 / 10 gives 100 ms per frame. Changing
     * frameRate later leaves delay as it was.
     */
    public int delay = 1000 / frameRate;
    /**
     * Maps a tile index, as used by levelMap and objectTile, to the number in its image path
     * /tiles/<id>.png; loadTile reads it to reload dropped images.
     */
    public int[] tileImageIds;

    public DukeCanvas(duke midlet) {
        try {
            this.midlet = midlet;
            // The screen size and centre are cached once in GameState; every layout and camera
            // formula below, including sectorMargin and minCameraX, uses these cached values.
            GameState.screenWidth = getWidth();
            GameState.screenHeight = getHeight();
            GameState.centerX = GameState.screenWidth / 2;
            GameState.centerY = GameState.screenHeight / 2;
            Renderer.direction = 0;
            showingScore = false;
            paused = false;
            stopped = false;
            // canvasActive gates the auto-pause in hideNotify; commandAction and paint clear it
            // before handing control back to the midlet.
            GameState.canvasActive = true;
            setCommandListener(this);
            // The frame thread starts here, before any initLevel call, so paint has to cope with
            // loaded == 0 and with the intro still showing.
            new Thread(this).start();
        } catch (Exception e) {
            System.out.println("dukeCanvas");
            e.printStackTrace();
        }
    }

    /**
     * MIDP 2.0 lets a null command be removed, with no effect; MicroEmulator's Displayable throws
     * on it, and the first removal of each stage passes the commands still null.
     */
    public void removeCommand(Command c) {
        if (c != null) {
            super.removeCommand(c);
        }
    }

    public void hideNotify() {
        // Auto-pause applies only during real play: not when already paused, not while the intro
        // runs, and not after the canvas has handed control back to the midlet.
        if (paused == false && GameState.introRunning == false && GameState.canvasActive == true) {
            SoundManager.stopSounds();
            paused = true;
            // Same command swap as the Pause branch of commandAction: Exit becomes secondary and
            // Resume becomes primary, so commandAction's paused branch handles both.
            removeCommand(primaryCommand);
            removeCommand(secondaryCommand);
            secondaryCommand = new Command("Exit", Command.SCREEN, 1);
            addCommand(secondaryCommand);
            primaryCommand = new Command("Resume", Command.EXIT, 1);
            addCommand(primaryCommand);
            resetInput();
            return;
        }
        // A key release can be lost while the canvas is hidden, so movement is cleared on every
        // hide, whether or not it paused.
        resetInput();
    }

    public void run() {
        long time;
        // Each pass is one game tick, since paint both moves and draws the world.
        while (!stopped) {
            time = System.currentTimeMillis();
            GameState.gameRunning = 1;
            repaint();
            // serviceRepaints blocks until paint finishes, so the measured time covers the whole
            // update and draw. Example: a 30 ms paint gives a 70 ms sleep; a paint over 100 ms
            // gives no sleep and the game runs slower.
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
     * read. Renderer.loaded stays 0 until the end, so paint shows only the title while loading. An
     * exception is printed and swallowed, so a bad file leaves loaded at 0 rather than reaching
     * the caller.
     */
    public void loadLevel(String filename) throws IOException {
        try {
            Renderer.loaded = 0;
            GameState.levelStarted = 0;
            // The path begins with '/', so it is read from the root of the application's
            // resources. A missing file gives a null stream, and the first read throws into the
            // catch below.
            InputStream is = new Object().getClass().getResourceAsStream(filename);
            DataInputStream dis = new DataInputStream(is);
            Renderer.title = "";
            // The title is a short length followed by one byte per character, each cast straight
            // to char, so only 8-bit characters come through. titleWidth serves as the loop count
            // here and is then replaced by a pixel estimate.
            Renderer.titleWidth = dis.readShort();
            for (int n = 0; n < Renderer.titleWidth; n++) {
                Renderer.title += (char) dis.readByte();
            }
            // Width is estimated at 5 pixels per character: a 7-character title gives 35.
            Renderer.titleWidth = Renderer.title.length() * 5;
            Renderer.storyWidth = dis.readShort();
            Renderer.storyText = "";
            for (int n = 0; n < Renderer.storyWidth; n++) {
                Renderer.storyText += (char) dis.readByte();
            }
            // storyWidth adds one screen width, so the scroll runs until the last character has
            // left the left edge. Example: 40 chars on a 128-wide screen gives 200 + 128 = 328.
            Renderer.storyWidth = Renderer.storyText.length() * 5 + GameState.screenWidth;
            Renderer.storyScroll = 0;
            // World size is in pixels; levelDepth is read here so the stream stays in step with
            // the file layout.
            Renderer.worldWidth = dis.readShort();
            Renderer.worldHeight = dis.readShort();
            Renderer.levelDepth = dis.readShort();
            // Tile sizes come from single signed bytes, so a tile must be 1 to 127 pixels wide and
            // high; 0 makes the divisions below throw, and the load ends with loaded still 0.
            Renderer.tileWidth = dis.readByte();
            Renderer.tileHeight = dis.readByte();
            // Integer division drops a partial tile: a 500-pixel-wide world with 16-pixel tiles
            // gives 31 columns and a 4-pixel strip with no tiles.
            Renderer.levelCols = Renderer.worldWidth / Renderer.tileWidth;
            Renderer.levelRows = Renderer.worldHeight / Renderer.tileHeight;
            Renderer.levelMap = new int[Renderer.levelCols][Renderer.levelRows];
            // The map is stored column by column: all rows of column 0, then all rows of column 1,
            // matching levelMap[col][row]. Negative entries are empty; other entries index the
            // tile tables read at the end of the file.
            for (int col = 0; col < Renderer.levelCols; col++) {
                for (int row = 0; row < Renderer.levelRows; row++) {
                    Renderer.levelMap[col][row] = dis.readShort();
                }
            }
            // sectorMargin counts tiles across the screen width plus one; sectorSize adds the tiles
            // down the screen height plus one. getSector uses sectorMargin as the margin behind the
            // player and sectorSize as the window size. Example: a 128x128 screen with 16-pixel
            // tiles gives 9 and 18.
            GameState.sectorMargin = (byte) (GameState.screenWidth / Renderer.tileWidth + 1);
            GameState.sectorSize = (byte) (GameState.sectorMargin + GameState.screenHeight / Renderer.tileHeight + 1);
            Renderer.objectCount = dis.readShort();

            // With zero items the GameWorld arrays are not reallocated, so they keep whatever
            // size the previous level gave them. renderLevel and scrollBackground stay in bounds
            // only because they loop up to objectCount.
            if (Renderer.objectCount > 0) {
                GameWorld.objectTile = new int[Renderer.objectCount];
                GameWorld.objectX = new int[Renderer.objectCount];
                GameWorld.objectY = new int[Renderer.objectCount];
                GameWorld.objectFrame = new byte[Renderer.objectCount];
                GameWorld.objectType = new byte[Renderer.objectCount];
                GameWorld.objectTimer = new byte[Renderer.objectCount];
                // Each item record is a tile index, x and y in world pixels and a type byte.
                // renderLevel gives types 1 to 4 their behaviour: 1 disables type 3 objects when
                // used, 2 kills the player if shot, 3 fires projectiles, 4 animates and is moved
                // left by scrollBackground.
                for (int n = 0; n < Renderer.objectCount; n++) {
                    GameWorld.objectTile[n] = dis.readShort();
                    GameWorld.objectX[n] = dis.readShort();
                    GameWorld.objectY[n] = dis.readShort();
                    GameWorld.objectType[n] = dis.readByte();
                    GameWorld.objectFrame[n] = 0;
                    GameWorld.objectTimer[n] = 0;
                }
            }
            // The foe list is a count byte followed by one foe-type byte per entry; initFoes
            // spawns one foe per entry in this order, so the count must fit in a byte.
            WeaponTable.stageFoes = new byte[dis.readByte()];
            for (int n = 0; n < WeaponTable.stageFoes.length; n++) {
                WeaponTable.stageFoes[n] = dis.readByte();
            }
            // Passed on unchanged to the foe pool in initFoes.
            WeaponTable.spawnType = dis.readByte();
            // Walls are rectangles in world pixels, read as left, top, right, bottom; renderPlayer
            // tests only the bottom 4 pixels of the player against them.
            TileData.wallCount = dis.readShort();
            TileData.wallLeft = new int[TileData.wallCount];
            TileData.wallTop = new int[TileData.wallCount];
            TileData.wallRight = new int[TileData.wallCount];
            TileData.wallBottom = new int[TileData.wallCount];
            for (int n = 0; n < TileData.wallCount; n++) {
                TileData.wallLeft[n] = dis.readShort();
                TileData.wallTop[n] = dis.readShort();
                TileData.wallRight[n] = dis.readShort();
                TileData.wallBottom[n] = dis.readShort();
            }
            Renderer.tileCount = dis.readByte();
            // The old image array is dropped and a collection requested before the new arrays are
            // built, so the previous stage's images can be freed before new ones load.
            Renderer.sprites = null;
            System.gc();
            Renderer.sprites = new Image[Renderer.tileCount];
            GameWorld.frameWidth = new byte[Renderer.tileCount];
            GameWorld.frameHeight = new byte[Renderer.tileCount];
            tileImageIds = new int[Renderer.tileCount];
            Renderer.tileFrames = new byte[Renderer.tileCount];
            for (int n = 0; n < Renderer.tileCount; n++) {
                // One record per tile index: the image id as a short and the number of frames in
                // its strip as a byte.
                tileImageIds[n] = dis.readShort();
                Renderer.tileFrames[n] = dis.readByte();
            }
            // The stream is closed before any image loads, so a bad image path still leaves every
            // table read, though loaded stays 0.
            dis.close();
            // Each image is loaded once only to measure one frame: strip width divided by frame
            // count, full height. Example: a 64x16 strip with 4 frames gives 16x16. The image is
            // then dropped and loadTile reloads it on first draw. The sizes are needed up front
            // because renderLevel uses them for object collision and off-screen tests before that
            // image has been drawn.
            for (int n = 0; n < Renderer.tileCount; n++) {
                Renderer.sprites[n] = Image.createImage("/tiles/" + tileImageIds[n] + ".png");
                // frameWidth and frameHeight are bytes, so a frame over 127 pixels wraps negative;
                // a frame count of 0 throws and ends the load with loaded still 0.
                GameWorld.frameWidth[n] = (byte) (Renderer.sprites[n].getWidth() / Renderer.tileFrames[n]);
                GameWorld.frameHeight[n] = (byte) (Renderer.sprites[n].getHeight());
                if (duke.lowMemory == true) {
                    Renderer.sprites[n] = null;
                }
                Renderer.sprites[n] = null;
            }
            // minCameraX and minCameraY are the most negative allowed camera offsets. They stay
            // negative only when the level is larger than the screen.
            Renderer.minCameraX = (GameState.screenWidth - Renderer.worldWidth);
            Renderer.minCameraY = (GameState.screenHeight - Renderer.worldHeight);
            // Set last, so paint switches from the bare title to the stage only once every table
            // is filled.
            Renderer.loaded = 1;
        } catch (Exception e) {
            System.out.println("loadLevel");
            e.printStackTrace();
        }
    }

    /**
     * Starts the stage numbered by currentStage, loaded from "/<n>.dml". The last stage
     * (currentStage == totalStages) is the escape sequence: the view starts at the bottom and
     * only Pause is offered.
     */
    public void initLevel() {
        try {
            // titleMode 1 limits keyPressed to the story skip; paint clears it when the story
            // scroll ends.
            Renderer.titleMode = 1;
            // A half-entered unlock sequence and its message timer are cleared so they do not
            // carry into the new stage.
            GameState.unlockMode = 0;
            GameState.unlockMessageTicks = 0;
            Renderer.cameraX = 0;
            try {
                // loadLevel catches its own exceptions, so a bad stage file still falls through to
                // the resets below with loaded left at 0 and paint showing only the title.
                loadLevel("/" + GameState.currentStage + ".dml");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // escapeMode 1 marks the final stage: keyPressed cannot skip its story, paint scrolls
            // the background by itself, and the stage ends the game once the scroll is done.
            Player.escapeMode = 0;
            if (GameState.currentStage == GameState.totalStages) {
                Renderer.cameraY = Renderer.minCameraY;
                Player.escapeMode = 1;
                removeCommand(primaryCommand);
                removeCommand(secondaryCommand);
                primaryCommand = new Command("Pause", Command.EXIT, 1);
                addCommand(primaryCommand);
            } else {
                Renderer.cameraY = 0 - Renderer.worldHeight;
            }
            SoundManager.playMusic(1, 0);
            // This pool holds the projectiles of type 3 objects; renderLevel uses it, and building
            // it fresh drops any shots left from the previous stage.
            GameWorld.projectiles = new ProjectilePool((byte) 6);
            // Order matters: initPlayer needs worldHeight from the file, getSector needs the
            // player's position and sectorMargin, and initFoes needs stageFoes.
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
            byte maxFoe = (byte) WeaponTable.stageFoes.length;
            // Shot capacity grows by 5 per difficulty step: difficulty 2 gives 30 + 10 = 40.
            byte maxShots = (byte) (30 + (GameState.difficulty * 5));
            WeaponTable.foes = new EnemyPool(maxFoe, maxShots, (byte) 8);
            for (byte n = 0; n < maxFoe; n++) {
                // Masking the sign bit keeps the random value non-negative before the modulo, so
                // the offset is worldHeight minus 0 to 99. Foe n is placed at x = n * offset +
                // 500.
                Renderer.speedJitter = Renderer.worldHeight - (Renderer.random.nextInt() & 0x7fffffff) % 100;
                WeaponTable.foes.spawn(WeaponTable.stageFoes[n], (n * Renderer.speedJitter) + 500, Renderer.speedJitter);
            }
            WeaponTable.foes.setSpawnType(WeaponTable.spawnType);
            // paint checks this pool against the player's box each frame, so it carries the shots
            // that hurt the player; it is rebuilt empty for each stage.
            WeaponTable.shots = new ProjectilePool((byte) 4);
        } catch (Exception e) {
            System.out.println("initFoe");
            e.printStackTrace();
        }
    }

    private void initPlayer() {
        try {
            // paint reads state 0 as play, 1 as keycard picked up, -1 as dying and -2 as game
            // over.
            Player.state = 0;
            Player.width = 32; // player width
            Player.height = 35; // player height
            // Halves round down: 35 / 2 gives 17.
            Player.halfWidth = (byte) (Player.width / 2);
            Player.halfHeight = (byte) (Player.height / 2);
            // viewX and viewY are where the player's top-left corner sits on screen; viewY puts
            // the player's bottom edge on the last screen row.
            Renderer.viewX = Player.halfWidth;
            Renderer.viewY = GameState.screenHeight - Player.height;
            // Anchor used while walking left: on a 128-wide screen, 128 - 32 - 16 gives 80, which
            // leaves more of the screen in front of a left-facing player.
            Renderer.viewMaxX = (GameState.screenWidth - Player.width) - Player.halfWidth;
            Player.spriteRow = 0;
            Player.frameCount = 4;
            Player.frameDelay = 0;
            // The player starts 36 pixels from the left and 4 pixels above the bottom of the
            // world. cameraX and cameraY are offsets added to world coordinates: with viewX 16,
            // cameraX = 16 - 36 = -20.
            Player.x = Player.width + 4;
            Player.y = Renderer.worldHeight - (Player.height + 4);
            Renderer.cameraX = Renderer.viewX - Player.x;
            Renderer.cameraY = Renderer.viewY - Player.y;
            Player.screenX = Player.x + Renderer.cameraX;
            Player.screenY = Player.y + Renderer.cameraY;
            Player.shots = new ProjectilePool((byte) 5);
            // Four gun slots: slot 0 starts with 200 rounds and slot 1 with 12, while slots 2 and
            // 3 start unowned and empty. gunAmmo and gunOwned must have the same length because
            // the weapon cycle in keyPressed indexes both with one slot.
            Player.gunAmmo = new int[4];
            Player.gunAmmo[0] = 200;
            Player.gunAmmo[1] = 12;
            Player.gunAmmo[2] = 0;
            Player.gunAmmo[3] = 0;
            Player.gunOwned = new byte[4];
            Player.gunOwned[0] = 1;
            Player.gunOwned[1] = 1;
            Player.gunOwned[2] = 0;
            Player.gunOwned[3] = 0;
            Player.outOfAmmo = 0;
            // Health and armor are read as 0 to 100 by the HUD bars in paint, which draw them at
            // half scale.
            Player.health = 100;
            Player.armor = 0;
            Player.gunSlot = 0;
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
     * targetViewX by 4 pixels per frame, which can overshoot by up to 3 and then bounce.
     */
    private void checkSight() {
        try {
            // Left zone: while the player is within half a screen of the left edge, viewX equals
            // Player.x, so cameraX = viewX - x stays 0 and the player walks across the screen
            // instead of the world scrolling.
            if (Player.x < GameState.centerX) {
                if (Player.x < 0) {
                    Player.x = 0;
                }
                Renderer.viewX = Player.x;
            } else if (Player.x > Renderer.worldWidth - GameState.screenWidth) {
                if (Player.x > Renderer.worldWidth - Player.width) {
                    Player.x = (Renderer.worldWidth - Player.width);
                }
                Renderer.viewX = Player.x - (Renderer.worldWidth - GameState.screenWidth); // right
            } else {
                if (Renderer.viewX < Renderer.targetViewX) {
                    Renderer.viewX = Renderer.viewX + 4;
                }
                if (Renderer.viewX > Renderer.targetViewX) {
                    Renderer.viewX = Renderer.viewX - 4;
                }
            }
        } catch (Exception e) {
            System.out.println("checkSight");
            e.printStackTrace();
        }
    }

    /**
     * Computes the visible tile window [sectorLeft,sectorRight) and [sectorTop,sectorBottom), clamped
     * to the map. It starts sectorMargin tiles behind the player and spans sectorSize tiles.
     */
    private void getSector() {
        try {
            // Pixel position to tile index by division. Example with 16-pixel tiles, margin 9 and
            // size 18: x = 200 gives column 12, so the window covers columns 3 to 20. The vertical
            // window uses the same margin and size.
            Player.sectorLeft = (Player.x / Renderer.tileWidth) - GameState.sectorMargin;
            Player.sectorTop = (Player.y / Renderer.tileHeight) - GameState.sectorMargin;
            Player.sectorRight = Player.sectorLeft + GameState.sectorSize;
            Player.sectorBottom = Player.sectorTop + GameState.sectorSize;
            // Clamping comes after adding sectorSize, so a window near the left or top edge is
            // shortened, not shifted.
            if (Player.sectorLeft < 0) {
                Player.sectorLeft = 0;
            }
            if (Player.sectorTop < 0) {
                Player.sectorTop = 0;
            }
            if (Player.sectorRight > Renderer.levelCols) {
                Player.sectorRight = Renderer.levelCols;
            }
            if (Player.sectorBottom > Renderer.levelRows) {
                Player.sectorBottom = Renderer.levelRows;
            }
        } catch (Exception e) {
            System.out.println("getSector");
            e.printStackTrace();
        }
    }

    /**
     * Moves the player one step in Renderer.direction, undoes the step if it hits a wall or a vertical
     * limit, updates the camera and animation, and draws the frame. Direction codes: 1 up, 2 down,
     * 3 left, 4 right, 11 fire.
     */
    private void renderPlayer(Graphics g) {
        try {
            Player.frameCount = 4;
            // The position before the step is saved so a rejected step can be undone in full.
            Player.prevX = Player.x;
            Player.prevY = Player.y;
            Player.blocked = 0;
            // Vertical steps only flag leaving the world; horizontal steps are clamped later by
            // checkSight. Left and right also set the facing row: 3 faces left (row 0 mirrored), 0
            // faces right.
            switch (Renderer.direction) {
                case 1:
                    Player.y = Player.y - Player.speed;
                    if (Player.y < 0) {
                        Player.blocked = 1;
                    }
                    break;
                case 2:
                    Player.y = Player.y + Player.speed;
                    if (Player.y > Renderer.worldHeight - Player.height) {
                        Player.blocked = 1;
                    }
                    break;
                case 3:
                    Player.spriteRow = 3;
                    Player.x = Player.x - Player.speed;
                    break;
                case 4:
                    Player.spriteRow = 0;
                    Player.x = Player.x + Player.speed;
                    break;
                default:
                    break;
            }
            // Any input, fire included, cancels a running hit animation and recomputes the tile
            // window from the new position.
            if (Renderer.direction != 0) {
                Player.hitAnim = 0;
                getSector();
            }
            // checkSight and the wall test run only when the vertical bounds check passed.
            if (Player.blocked == 0) {
                checkSight();
                Player.right = Player.x + Player.width;
                Player.bottom = Player.y + Player.height;
                for (int n = 0; n < TileData.wallCount; n++) {
                    // Only a band along the bottom 4 pixels of the player is tested, so head and
                    // body may overlap a wall. Example: a 35-tall player at y = 100 has bottom 135
                    // and tests rows 131 to 134 against the wall's top and bottom.
                    if (Player.x < TileData.wallRight[n] && (Player.bottom - 4) < TileData.wallBottom[n] && Player.right > TileData.wallLeft[n] && Player.bottom > TileData.wallTop[n]) {
                        Player.blocked = 1;
                        break;
                    }
                }
            }
            if (Player.blocked == 1) {
                Player.x = Player.prevX;
                Player.y = Player.prevY;
            }
            // The camera follows the on-screen anchor; vertical limits are clamped here, while
            // horizontal limits come from checkSight and the clamp in renderLevel.
            Renderer.cameraX = Renderer.viewX - Player.x;
            Renderer.cameraY = Renderer.viewY - Player.y;
            if (Renderer.cameraY < Renderer.minCameraY) {
                Renderer.cameraY = Renderer.minCameraY;
            }
            if (Renderer.cameraY > 0) {
                Renderer.cameraY = 0;
            }
            Player.screenX = Player.x + Renderer.cameraX;
            Player.screenY = Player.y + Renderer.cameraY;
            // Rows 1 and 4 are the hit poses for facing right and left. A hit animation plays one
            // frame per paint and then returns to the matching walk row, 0 or 3.
            if (Player.hitAnim == 1) {
                Player.animFrame++;
                if (Player.animFrame > (Player.frameCount - 1)) {
                    Player.animFrame = 0;
                    Player.hitAnim = 0;
                    if (Player.spriteRow == 4) {
                        Player.spriteRow = 3;
                    } else if (Player.spriteRow == 1) {
                        Player.spriteRow = 0;
                    }
                }
            } else {
                // With frameDelay 0 the walk cycle advances one frame every paint while moving and
                // shows frame 0 while standing still.
                Player.stepTimer++;
                if (Player.stepTimer > Player.frameDelay) {
                    Player.stepTimer = 0;
                    if (Renderer.direction == 0) {
                        Player.animFrame = 0;
                    } else {
                        Player.animFrame++;
                    }
                    if (Player.animFrame > (Player.frameCount - 1)) {
                        Player.animFrame = 0;
                    }
                }
                // Firing on a frame with no damage cancels a hit pose back to the walk row.
                if (Renderer.direction == 11 && Player.damage == 0) {
                    Player.animFrame = 0;
                    if (Player.spriteRow == 4) {
                        Player.spriteRow = 3;
                    } else if (Player.spriteRow == 1) {
                        Player.spriteRow = 0;
                    }
                }
                // A hit pose set by paint's damage check starts the hit animation on the following
                // frame.
                if (Player.spriteRow == 4 || Player.spriteRow == 1) {
                    Player.hitAnim = 1;
                }
            }
            // The clip shows one frame; the whole sheet is drawn shifted so that column animFrame
            // and row spriteRow fall inside it. Rows 3 and 4 reuse sheet rows 0 and 1, mirrored
            // through DirectGraphics.
            g.setClip(Player.screenX, Player.screenY, Player.width, Player.height);
            if (Player.spriteRow != 3 && Player.spriteRow != 4) {
                g.drawImage(Player.sprite, Player.screenX - (Player.animFrame * Player.width), Player.screenY - (Player.spriteRow * Player.height), 0);
            } else {
                DirectUtils.getDirectGraphics(g).drawImage(Player.sprite, Player.screenX - (Player.animFrame * Player.width), Player.screenY - ((Player.spriteRow - 3) * Player.height), 0, DirectGraphics.FLIP_HORIZONTAL);
            }
            // The clip is restored to the full screen for whatever paint draws next.
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        } catch (Exception e) {
            System.out.println("renderPlayer");
            e.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
        // While Player.state is negative, the primary command ends the game and resets, whatever
        // its label.
        if (Player.state < 0 && c == primaryCommand) {
            exitCommandPending = true;
            GameState.canvasActive = false;
            midlet.resetGame();
            return;
        }
        // During play, primary is Pause and secondary (labelled Gun when paint starts the stage)
        // hands control to the midlet's menu.
        if (GameState.introMode == 0 && paused == false) {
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
                GameState.canvasActive = false;
                midlet.openMenu(midlet.menuId);
            }
        } else if (GameState.introMode == 0) {
            if (c == secondaryCommand) {
                SoundManager.stopSounds();
                paused = false;
                GameState.canvasActive = false;
                midlet.resetGame();
                return;
            }
            if (c == primaryCommand) {
                paused = false;
                removeCommand(primaryCommand);
                removeCommand(secondaryCommand);
                // The last stage offers only Pause, matching what initLevel sets up for it.
                if (GameState.currentStage != GameState.totalStages) {
                    secondaryCommand = new Command("Gun", Command.SCREEN, 1);
                    addCommand(secondaryCommand);
                }
                primaryCommand = new Command("Pause", Command.EXIT, 1);
                addCommand(primaryCommand);
            }
        } else {
            // Intro: primary quits the application; secondary moves to the next intro screen, and
            // going past screen 3 ends the intro.
            if (c == primaryCommand) {
                midlet.quit();
            }
            if (c == secondaryCommand) {
                GameState.introScreen++;
                if (GameState.introScreen > 3) {
                    GameState.introScreen = 3;
                    GameState.canvasActive = false;
                    midlet.resetGame();
                }
            }
        }
    }

    protected void keyPressed(int key) {
        int fire = 0;
        // While paused every key is ignored; only commands act.
        if (paused == true) {
            return;
        }
        // Title phase: on normal stages 6 or FIRE jumps the story scroll to its end, so the next
        // paint leaves the title. Key 5 returns first because getGameAction commonly maps it to
        // FIRE. On the escape stage no key skips.
        if (Renderer.titleMode == 1) {
            if (Player.escapeMode == 0) {
                if (key == Canvas.KEY_NUM6) {
                    Renderer.storyScroll = Renderer.storyWidth;
                } else {
                    if (key == Canvas.KEY_NUM5) {
                        return;
                    }
                    if (getGameAction(key) == Canvas.FIRE) {
                        Renderer.storyScroll = Renderer.storyWidth;
                    }
                }
            }
            return;
        }
        // In intro mode any key moves to the next screen, like the secondary command.
        if (GameState.introMode == 1) {
            GameState.introScreen++;
            if (GameState.introScreen > 3) {
                GameState.introScreen = 3;
                GameState.canvasActive = false;
                midlet.resetGame();
            }
            return;
        }
        // Negative codes are read as arrow keys: -1 up, -2 down, -3 left, -4 right, giving
        // direction codes 1 to 4. fire is set once an arrow is handled, so the numeric switch
        // below is skipped.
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
            // unlockMode follows a key sequence: each * adds one and a sixth wraps to 0, a 0 moves
            // 5 to 6, a # moves 6 to 7, and a 0 at 7 grants all four guns with 200 rounds, full
            // health and full armor. A # or 0 out of turn resets to 0. Example: five stars, 0, #,
            // 0. paint shows a message at 7 and resets to 0 after 21 frames, so the last 0 has to
            // come within that time.
            switch (key) {
                case Canvas.KEY_POUND:
                    if (GameState.unlockMode == 6) {
                        GameState.unlockMode++;
                        break;
                    }
                    GameState.unlockMode = 0;
                    break;
                case Canvas.KEY_STAR:
                    GameState.unlockMode++;
                    if (GameState.unlockMode > 5) {
                        GameState.unlockMode = 0;
                    }
                    break;
                case Canvas.KEY_NUM0:
                    if (GameState.unlockMode == 5) {
                        GameState.unlockMode++;
                        break;
                    }
                    if (GameState.unlockMode == 7) {
                        GameState.unlockMode = 7;
                        GameState.cheatsEnabled = 1;
                        Player.gunAmmo[0] = 200;
                        Player.gunAmmo[1] = 200;
                        Player.gunAmmo[2] = 200;
                        Player.gunAmmo[3] = 200;
                        Player.gunOwned[0] = 1;
                        Player.gunOwned[1] = 1;
                        Player.gunOwned[2] = 1;
                        Player.gunOwned[3] = 1;
                        Player.outOfAmmo = 0;
                        Player.health = 100;
                        Player.armor = 100;
                        break;
                    }
                    GameState.unlockMode = 0;
                    break;
                // 1 and 2 both move up, 7 and 8 both move down, 4 moves left and 5 moves right.
                case Canvas.KEY_NUM1:
                    processInput((byte) 1);
                    break;
                case Canvas.KEY_NUM2:
                    processInput((byte) 1);
                    break;
                case Canvas.KEY_NUM3:
                    // cycle to the next weapon that is available and has ammo
                    int n = 0;
                    // q counts slots tried; after five tries with no owned slot holding ammo the
                    // loop stops, leaving gunSlot wherever it ended. Example: owned 1,1,0,0 with
                    // ammo 200,12,0,0, starting at slot 1, tries 2 and 3, then selects 0.
                    byte q = 0;
                    while (n == 0) {
                        Player.gunSlot++;
                        q++;
                        if (Player.gunSlot > Player.gunOwned.length - 1) {
                            Player.gunSlot = 0;
                        }
                        if (Player.gunOwned[Player.gunSlot] == 1 && Player.gunAmmo[Player.gunSlot] > 0) {
                            Player.weaponSelected = 1;
                            Player.messageTicks = 0;
                            n = 1;
                        }
                        if (q > Player.gunOwned.length) {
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
                case Canvas.KEY_NUM6:
                    // After a keycard pickup (state 1), 6 moves to the next stage only once paint
                    // has shown the pickup message for at least 5 frames; in state 1 it never
                    // fires.
                    if (Player.state == 1) {
                        if (Player.stateTicks >= 5) {
                            clearFoe();
                            showingScore = true;
                            // The stage number is capped at totalStages, so from the last stage
                            // the same stage is loaded again.
                            GameState.currentStage = (byte) (GameState.currentStage + 1);
                            if (GameState.currentStage > GameState.totalStages) {
                                GameState.currentStage = GameState.totalStages;
                            }
                            initLevel();
                            // initLevel installs Pause itself for the last stage, so commands are
                            // removed only for other stages; paint installs Gun and Pause when
                            // their title ends.
                            if (GameState.currentStage != GameState.totalStages) {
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

    private void processInput(byte dir) {
        try {
            // direction stays set until a key release or resetInput, so holding a key moves the
            // player every frame.
            Renderer.direction = dir;
            switch (dir) {
                case 3:
                    // Walking left puts the anchor at viewMaxX and walking right at halfWidth, so
                    // the view shows more ground in front of the player; checkSight eases viewX
                    // toward it.
                    Renderer.targetViewX = Renderer.viewMaxX;
                    return;
                case 4:
                    Renderer.targetViewX = Player.halfWidth;
                    return;
                case 11:
                    // Fire is swallowed while the player stands on a switch; renderLevel reads direction
                    // 11 there to work the switch.
                    if (Player.nearSwitch == 1) {
                        return;
                    }
                    if (Player.state < 0) {
                        break;
                    }
                    // Shots leave from the player's left edge when facing left (rows 3 and 4) and
                    // from the middle when facing right (rows 0 and 1), passing -1 or 1 in the
                    // same argument.
                    if (Player.outOfAmmo == 0) {
                        SoundManager.playEffect(0, 1);
                        if (Player.spriteRow != 0 && Player.spriteRow != 1) {
                            Player.shots.spawn(Player.gunSlot, Player.x, Player.y + Player.halfHeight, -1, 0, 0, 0);
                        } else {
                            Player.shots.spawn(Player.gunSlot, Player.x + Player.halfWidth, Player.y + Player.halfHeight, 1, 0, 0, 0);
                        }
                        // When a slot runs dry it is set to 0 and the slot moves on by one,
                        // wrapping after 3. outOfAmmo is raised only when all four slots are
                        // empty, and it blocks firing until set back to 0, which initPlayer and
                        // the unlock sequence do.
                        Player.gunAmmo[Player.gunSlot]--;
                        if (Player.gunAmmo[Player.gunSlot] < 1) {
                            Player.gunAmmo[Player.gunSlot] = 0;
                            Player.gunSlot++;
                            if (Player.gunSlot > 3) {
                                Player.gunSlot = 0;
                            }
                            if (Player.gunAmmo[0] + Player.gunAmmo[1] + Player.gunAmmo[2] + Player.gunAmmo[3] == 0) {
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
     * direction is left as is.
     */
    protected void keyReleased(int key) {
        if (Renderer.titleMode != 1 && GameState.introMode != 1) {
            Renderer.targetViewX = GameState.centerX - Player.halfWidth;
            Renderer.direction = 0;
            return;
        }
    }

    /**
     * Same reset as keyReleased but unconditional, for hideNotify, where the key release may never
     * arrive.
     */
    protected void resetInput() {
        Renderer.targetViewX = GameState.centerX - Player.halfWidth;
        Renderer.direction = 0;
    }

    public void paint(Graphics g) {
        try {
            if (stopped) {
                return;
            }
            // While paused paint draws only a dialog box and returns; since all game updates
            // happen in paint, the world stands still. The box is as wide as the heading plus
            // three spaces of padding and four lines tall.
            if (paused == true) {
                g.setColor(255, 255, 255);
                int w = g.getFont().stringWidth("Game Paused   ");
                int h = g.getFont().getHeight();
                int x = (GameState.screenWidth - w) / 2;
                int y = (GameState.screenHeight - (h * 3)) / 2;
                g.fillRect(x - 3, y - 5, w + 6, h * 4);
                g.setColor(0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.drawString("Game Paused", x, y, Graphics.TOP | Graphics.LEFT);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                g.drawString("Do you want", x + 3, y + h + 3, Graphics.TOP | Graphics.LEFT);
                g.drawString("to Exit?", x + 16, y + h + h + 3, Graphics.TOP | Graphics.LEFT);
                return;
            }
            // renderLevel and scrollBackground draw through Renderer.graphics, so it must be set
            // before they run.
            Renderer.graphics = g;
            g.setColor(0x000000);
            g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            // Intro mode shows introFrameCount screens, each for 21 paints (about 2.1 s at 100 ms
            // a frame), drawing the screen's image centred or, if it is null, a text card.
            if (GameState.introMode == 1) {
                if (GameState.introMusicStarted == 0) {
                    SoundManager.playMusic(0, 0);
                    GameState.introMusicStarted = 1;
                }
                if (GameState.introScreen < duke.introFrameCount) {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                    if (GameState.introImages[GameState.introScreen] != null) {
                        g.drawImage(GameState.introImages[GameState.introScreen], (GameState.screenWidth / 2) - (GameState.introImages[GameState.introScreen].getWidth() / 2), (GameState.screenHeight / 2) - (GameState.introImages[GameState.introScreen].getHeight() / 2), 0);
                    } else {
                        g.setColor(0x000000);
                        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                        g.setColor(0xffffff);
                        String author = "";
                        String title = "";
                        if (GameState.introScreen == 0) {
                            author = "Alpha Studios";
                        } else if (GameState.introScreen == 1) {
                            author = "Beta Works";
                            title = "Team";
                        } else if (GameState.introScreen == 2) {
                            author = "Gamma Publishing";
                            title = "";
                        } else if (GameState.introScreen == 3) {
                            author = "Duke Nukem";
                            title = "Mobile";
                        }
                        // Comparing references works here because title only ever holds string
                        // literals, which Java interns.
                        if (title == "") {
                            g.drawString(author, GameState.screenWidth / 2, (GameState.screenHeight - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            g.drawString(author, GameState.screenWidth / 2, ((GameState.screenHeight - g.getFont().getHeight()) / 2) - (g.getFont().getHeight() / 2), Graphics.TOP | Graphics.HCENTER);
                            g.drawString(title, GameState.screenWidth / 2, ((GameState.screenHeight - g.getFont().getHeight()) / 2) + (g.getFont().getHeight() / 2), Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                    // The last intro screen also shows GameState.partTitle along the bottom edge.
                    if (GameState.introScreen == duke.introFrameCount - 1) {
                        g.setColor(0xcc861c);
                        g.drawString(GameState.partTitle, GameState.screenWidth / 2, GameState.screenHeight - g.getFont().getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
                    }
                    GameState.introTick++;
                    if (GameState.introTick > 20) {
                        GameState.introTick = 0;
                        GameState.introScreen++;
                    }
                }
                // Past the last screen the intro ends by itself; the index is held on the last
                // screen and control goes back to the midlet.
                if (GameState.introScreen >= duke.introFrameCount) {
                    GameState.introScreen = (byte) (duke.introFrameCount - 1);
                    GameState.canvasActive = false;
                    midlet.resetGame();
                    GameState.introRunning = false;
                }
                return;
            }
            // Any paint outside the intro clears introRunning, which lets hideNotify auto-pause.
            GameState.introRunning = false;
            if (Renderer.loaded == 0) {
                g.setColor(0xc93d3d);
                g.drawString(Renderer.title, GameState.centerX, GameState.centerY, Graphics.BASELINE | Graphics.HCENTER);
                return;
            }
            Player.centerX = Player.x + Player.halfWidth;
            Player.centerY = Player.y + Player.halfHeight;
            // Player.state: -2 game over, -1 dying, 1 keycard picked up, anything else play, which
            // includes the title phase.
            switch (Player.state) {
                case -2:
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    g.setColor(0xffffff);
                    g.drawString("GAME OVER", GameState.centerX, GameState.centerY, Graphics.BASELINE | Graphics.HCENTER);
                    // The Exit command is installed once per game over; its press is handled by
                    // the first branch of commandAction.
                    if (exitCommandPending == true) {
                        removeCommand(primaryCommand);
                        removeCommand(secondaryCommand);
                        primaryCommand = new Command("Exit", Command.EXIT, 0);
                        addCommand(primaryCommand);
                        exitCommandPending = false;
                    }
                    return;
                case -1:
                    // exploding is set by renderLevel when a player shot hits a type 2 object. The
                    // level is drawn under eight impact sprites at random screen spots each frame,
                    // using the last entry of the ItemTable impact tables; exploding clears once
                    // explosionFrame passes 8.
                    if (Player.exploding == 1) {
                        renderLevel();
                        byte p1 = (byte) (ItemTable.impactSheetY.length - 1);
                        Player.explosionTick++;
                        if (Player.explosionTick > ItemTable.impactFrames[p1]) {
                            Player.explosionTick = 0;
                            Player.explosionFrame++;
                            if (Player.explosionFrame > 8) {
                                Player.explosionFrame = 0;
                                Player.exploding = 0;
                            }
                        }
                        for (byte n = 0; n < 8; n++) {
                            // Masking the sign bit makes the random value non-negative, so the
                            // modulo gives 0 to screenWidth - 1.
                            int x = (Renderer.random.nextInt() & 0x7fffffff) % GameState.screenWidth;
                            int y = (Renderer.random.nextInt() & 0x7fffffff) % GameState.screenHeight;
                            Renderer.graphics.setClip(x, y, ItemTable.impactWidth[p1], ItemTable.impactHeight[p1]);
                            Renderer.graphics.drawImage(ItemTable.sheet, x - ItemTable.impactSheetX[p1] - (Player.explosionTick * ItemTable.impactWidth[p1]), y - ItemTable.impactSheetY[p1], 0);
                        }
                    }
                    // The death animation uses sheet row 2 and advances one frame every 11 paints;
                    // after frame 3 the state becomes -2. Example: four frames take about 44
                    // paints, about 4.4 s.
                    Player.stateTicks++;
                    if (Player.stateTicks > 10) {
                        Player.stateTicks = 0;
                        Player.animFrame++;
                        if (Player.animFrame > 3) {
                            Player.animFrame = 3;
                            Player.state = -2;
                            Player.stateTicks = 0;
                        }
                    }
                    g.setClip(Player.screenX, Player.screenY, Player.width, Player.height);
                    g.drawImage(Player.sprite, Player.screenX - (Player.animFrame * Player.width), Player.screenY - (2 * Player.height), 0);
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    break;
                case 1:
                    // State 1 keeps drawing level and player but skips foes, foe shots and damage,
                    // so the player is untouched while the message shows; stateTicks stops at 5,
                    // the value keyPressed waits for.
                    renderLevel();
                    renderPlayer(g);
                    g.setColor(0xffffff);
                    g.setFont(GameState.smallFont);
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
                    // The title phase lasts until the scroll reaches storyWidth. Normal stages
                    // advance 8 pixels per frame under a banner. The escape stage advances 3
                    // pixels and scrolls the background.
                    if (Renderer.storyScroll < Renderer.storyWidth) {
                        if (Player.escapeMode == 0) {
                            showingScore = true;
                            Renderer.storyScroll += 8;
                            renderLevel();
                            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                            g.setColor(0);
                            g.fillRect(0, 0, GameState.screenWidth, 40);
                            g.setColor(0xc93d3d);
                            g.drawLine(0, 40, GameState.screenWidth, 40);
                            g.setColor(0);
                            g.fillRect(0, GameState.screenHeight - 25, GameState.screenWidth, GameState.screenHeight);
                            g.setColor(0xc93d3d);
                            g.drawLine(0, GameState.screenHeight - 25, GameState.screenWidth, GameState.screenHeight - 25);
                            g.setFont(GameState.smallFont);
                            g.setColor(0xc93d3d);
                            g.drawString(Renderer.title, GameState.centerX, 15, Graphics.BASELINE | Graphics.HCENTER);
                            g.setColor(0xffffff);
                            g.drawString(Renderer.storyText, GameState.screenWidth - Renderer.storyScroll, 20, 0);
                            g.setColor(0xffffff);
                            g.drawString("SCORE: " + Player.score, GameState.centerX, GameState.screenHeight - 10, Graphics.BASELINE | Graphics.HCENTER);
                            return;
                        }
                        showingScore = false;
                        Renderer.storyScroll += 3;
                        scrollBackground();
                        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                        g.setColor(0xffffff);
                        g.drawString(Renderer.storyText, GameState.screenWidth - Renderer.storyScroll, GameState.screenHeight - 20, 0);
                        return;
                    }
                    // First paint after the title: play commands and levelStarted are set once per
                    // stage, or on the escape stage this point ends the game instead.
                    showingScore = false;
                    Renderer.titleMode = 0;
                    if (GameState.levelStarted == 0) {
                        SoundManager.stopSounds();
                        if (Player.escapeMode == 1) {
                            GameState.canvasActive = false;
                            midlet.resetGame();
                            return;
                        }
                        removeCommand(primaryCommand);
                        removeCommand(secondaryCommand);
                        secondaryCommand = new Command("Gun", Command.SCREEN, 1);
                        addCommand(secondaryCommand);
                        primaryCommand = new Command("Pause", Command.EXIT, 1);
                        addCommand(primaryCommand);
                        GameState.levelStarted = 1;
                    }
                    if (Player.musicStarted == 0) {
                        // Every fifth stage starts effect 4 instead of effect 1.
                        if (GameState.currentStage % 5 == 0) {
                            SoundManager.playEffect(4, 1);
                        } else {
                            SoundManager.playEffect(1, 1);
                        }
                        Player.musicStarted = 1;
                    }
                    // Order each play frame: level and objects, foes, player movement, foe shots,
                    // damage, player shots, HUD. The damage check uses Player.right and
                    // Player.bottom, which renderPlayer sets, so renderPlayer must come before it.
                    renderLevel();
                    WeaponTable.foes.updateEnemies();
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    renderPlayer(g);
                    WeaponTable.shots.updateAndDraw();
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    Player.damage = 0;
                    // While armor is above 0 it takes all foe-shot damage and health is untouched;
                    // the bar switches from armor to health once armor runs out. Bars are drawn at
                    // half scale, so 100 gives a 50-pixel bar.
                    if (Player.armor > 0) {
                        Player.damage = WeaponTable.shots.checkHit(Player.x, Player.y, Player.right, Player.bottom);
                        if (Player.damage > 0) {
                            if (GameState.vibrateEnabled == 1) {
                                try {
                                    DeviceControl.startVibra(100, 200L);
                                } catch (Exception e) {
                                }
                            }
                            // A hit switches to the hit pose for the current facing; renderPlayer
                            // plays it on the next frame.
                            if (Player.spriteRow == 0) {
                                Player.spriteRow = 1;
                            } else if (Player.spriteRow == 3) {
                                Player.spriteRow = 4;
                            }
                            Player.armor = (byte) (Player.armor - Player.damage);
                        }
                        g.setColor(0x00ff00);
                        g.fillRect(3, 3, Player.armor / 2, 5);
                        g.setColor(0xed9a14);
                        g.drawRect(3, 3, Player.armor / 2, 5);
                    } else {
                        Player.damage = WeaponTable.shots.checkHit(Player.x, Player.y, Player.right, Player.bottom);
                        if (Player.damage > 0) {
                            if (GameState.vibrateEnabled == 1) {
                                try {
                                    DeviceControl.startVibra(100, 200L);
                                } catch (Exception e) {
                                }
                            }
                            if (Player.spriteRow == 0) {
                                Player.spriteRow = 1;
                            } else if (Player.spriteRow == 3) {
                                Player.spriteRow = 4;
                            }
                            Player.health = (byte) (Player.health - Player.damage);
                        }
                        g.setColor(0xb52929);
                        g.fillRect(3, 3, Player.health / 2, 5);
                        g.setColor(0xed9a14);
                        g.drawRect(3, 3, Player.health / 2, 5);
                        // Death ends this frame early: no player shots or HUD text are drawn, and
                        // the next paint runs the dying case.
                        if (Player.health < 1) {
                            Player.health = 0;
                            Player.state = -1;
                            SoundManager.playEffect(3, 1);
                            Player.animFrame = 0;
                            return;
                        }
                    }
                    Player.shots.updateAndDraw();
                    g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    // The current slot's ammo count is drawn right-aligned in the top corner.
                    Player.message = Player.gunAmmo[Player.gunSlot] + "";
                    g.setColor(0xffffff);
                    g.setFont(GameState.largeFont);
                    g.drawString(Player.message, GameState.screenWidth - g.getFont().stringWidth(Player.message) - 2, 0, 0);
                    // The out-of-ammo warning shows for 10 frames; while outOfAmmo stays 1 the
                    // break also hides the weapon-selected message.
                    if (Player.outOfAmmo == 1) {
                        if (Player.messageTicks < 10) {
                            Player.message = "No Ammo!  ";
                            g.setColor(0xffffff);
                            g.setFont(GameState.smallFont);
                            g.drawString(Player.message, Player.screenX + ((Player.halfWidth - GameState.smallFont.stringWidth(Player.message)) / 2), Player.screenY - GameState.smallFont.getHeight(), 0);
                            Player.messageTicks++;
                        }
                        break;
                    }
                    // The weapon name shows for 10 frames after a switch with key 3, then the flag
                    // clears.
                    if (Player.weaponSelected == 1) {
                        if (Player.messageTicks < 10) {
                            Player.message = ItemTable.gunNames[Player.gunSlot] + " selected";
                            g.setColor(0xffffff);
                            g.setFont(GameState.smallFont);
                            g.drawString(Player.message, Player.screenX + ((Player.halfWidth - GameState.smallFont.stringWidth(Player.message)) / 2), Player.screenY - GameState.smallFont.getHeight(), 0);
                            Player.messageTicks++;
                            break;
                        }
                        Player.weaponSelected = 0;
                    }
                    break;
            }
            // The unlock message shows for 21 frames, then unlockMode returns to 0 and ends the
            // window for the last key of the sequence.
            if (GameState.unlockMode == 7) {
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                g.setColor(0xffffff);
                g.setFont(GameState.smallFont);
                g.drawString("Levels Unlocked!", GameState.centerX, GameState.centerY, Graphics.BASELINE | Graphics.HCENTER);
                GameState.unlockMessageTicks++;
                if (GameState.unlockMessageTicks > 20) {
                    GameState.unlockMessageTicks = 0;
                    GameState.unlockMode = 0;
                }
            }
        } catch (Exception e) {
            System.out.println("paint");
            e.printStackTrace();
        }
    }

    private void scrollBackground() {
        // The escape stage view moves up 2 pixels per frame until cameraY reaches 0, the top of
        // the world, while every type 4 object moves 10 pixels left.
        Renderer.cameraY = Renderer.cameraY + 2;
        if (Renderer.cameraY > 0) {
            Renderer.cameraY = 0;
        }
        for (int n = 0; n < Renderer.objectCount; n++) {
            if (GameWorld.objectType[n] == 4) {
                GameWorld.objectX[n] = GameWorld.objectX[n] - 10;
            }
        }
        renderLevel();
    }

    /**
     * Loads a tile image on first use. After duke.maxLoadedTiles loads (21 on stage 3), every cached tile
     * is dropped first, which bounds how many images stay in memory.
     */
    public void loadTile(int i) {
        if (Renderer.sprites[i] == null) {
            try {
                // tilesLoaded is a shared counter of loads since the last flush; a flush in the
                // middle of renderLevel means tiles drawn earlier in that frame load again on
                // their next use.
                if (GameState.currentStage == 3 && duke.tilesLoaded >= 21) {
                    for (int n = 0; n < Renderer.tileCount; n++) {
                        Renderer.sprites[n] = null;
                    }
                    System.gc();
                    duke.tilesLoaded = 0;
                }
                if (GameState.currentStage != 3 && duke.tilesLoaded >= duke.maxLoadedTiles) {
                    for (int n = 0; n < Renderer.tileCount; n++) {
                        Renderer.sprites[n] = null;
                    }
                    System.gc();
                    duke.tilesLoaded = 0;
                }
                Renderer.sprites[i] = Image.createImage("/tiles/" + tileImageIds[i] + ".png");
                // Frame size is measured again from the reloaded image, giving the same values
                // loadLevel stored.
                GameWorld.frameWidth[i] = (byte) (Renderer.sprites[i].getWidth() / Renderer.tileFrames[i]);
                GameWorld.frameHeight[i] = (byte) (Renderer.sprites[i].getHeight());
                duke.tilesLoaded++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads foe image i from /foe/<i>.png on first use and keeps it until clearFoe. On stage 5,
     * loading foe 2 first drops every cached foe image.
     */
    public static void loadFoe(int i) {
        try {
            if (WeaponTable.foeImages[i] == null) {
                try {
                    if (i == 2 && GameState.currentStage == 5) {
                        clearFoe();
                    }
                    WeaponTable.foeImages[i] = Image.createImage("/foe/" + i + ".png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            System.out.println("loadFoe");
            e.printStackTrace();
        }
    }

    /**
     * Drops the first foeTypeCount foe images and resets the foesLoaded counter; keyPressed calls
     * it at a stage change and loadFoe on stage 5. A null table is left alone.
     */
    public static void clearFoe() {
        try {
            if (WeaponTable.foeImages == null) {
                return;
            }
            for (int n = 0; n < duke.foeTypeCount; n++) {
                WeaponTable.foeImages[n] = null;
            }
            duke.foesLoaded = 0;
            System.gc();
        } catch (Exception e) {
            System.out.println("clearFoe");
            e.printStackTrace();
        }
    }

    private void renderLevel() {
        try {
            int switchNear = 0;
            int gunsActive = 0;
            // cameraX is clamped to the range from minCameraX to 0 before anything is drawn, so
            // the view stays inside the world horizontally.
            if (Renderer.cameraX < Renderer.minCameraX) {
                Renderer.cameraX = Renderer.minCameraX;
            } else if (Renderer.cameraX > 0) {
                Renderer.cameraX = 0;
            }
            // The column range includes sectorRight, one past the sector, so an out-of-range column
            // ends that column's loop through the catch below.
            for (int col = Player.sectorLeft; col < Player.sectorRight + 1; col++) {
                GameWorld.drawX = col * Renderer.tileWidth + Renderer.cameraX;
                for (int row = Player.sectorTop; row < Player.sectorBottom; row++) {
                    GameWorld.drawY = row * Renderer.tileHeight + Renderer.cameraY;
                    int c;
                    // the last column may lie past the edge of the map
                    try {
                        c = Renderer.levelMap[col][row];
                    } catch (Exception e) {
                        break;
                    }
                    // The clip is one frame wide, so a tile whose strip has several frames shows
                    // only its first frame.
                    if (c > -1) {
                        // loadTile may flush and reload the cache, so sprites[c] is read only
                        // after it.
                        loadTile(c);
                        Renderer.graphics.setClip(GameWorld.drawX, GameWorld.drawY, GameWorld.frameWidth[c], GameWorld.frameHeight[c]);
                        Renderer.graphics.drawImage(Renderer.sprites[c], GameWorld.drawX, GameWorld.drawY, 0);
                    }
                }
            }
            for (int n = 0; n < Renderer.objectCount; n++) {
                int c = GameWorld.objectTile[n];
                GameWorld.drawX = GameWorld.objectX[n] + Renderer.cameraX;
                GameWorld.drawY = GameWorld.objectY[n] + Renderer.cameraY;
                switch (GameWorld.objectType[n]) {
                    case 1:
                        // Type 1 objects flip between frames 0 and 1 on every paint.
                        if (GameWorld.objectFrame[n] == 0) {
                            GameWorld.objectFrame[n] = 1;
                            break;
                        }
                        GameWorld.objectFrame[n] = 0;
                        break;
                    case 2:
                        // A player shot hitting a type 2 object starts the explosion and the dying
                        // state at once, ending this frame's drawing.
                        if (Player.exploding == 0 && Player.shots.checkHit(GameWorld.objectX[n], GameWorld.objectY[n], GameWorld.objectX[n] + GameWorld.frameWidth[c], GameWorld.objectY[n] + GameWorld.frameHeight[c]) > 0) {
                            Player.explosionTick = 0;
                            Player.explosionFrame = 0;
                            Player.exploding = 1;
                            Player.state = -1;
                            SoundManager.playEffect(3, 1);
                            Player.animFrame = 0;
                            return;
                        }
                        break;
                    case 3:
                        // A keycard pickup (state 1) turns each type 3 object into inert type 0.
                        if (Player.state == 1) {
                            GameWorld.objectType[n] = 0;
                        }
                        gunsActive = 1;
                        GameWorld.objectFrame[n]++;
                        if (GameWorld.objectFrame[n] > Renderer.tileFrames[c] - 1) {
                            GameWorld.objectFrame[n] = 0;
                        }
                        // Every 10 frames three projectiles leave the bottom centre of the object,
                        // with 0, -10 and 10 in the same argument.
                        GameWorld.objectTimer[n]++;
                        if (GameWorld.objectTimer[n] == 10) {
                            GameWorld.projectiles.spawn((byte) 1, GameWorld.objectX[n] + GameWorld.frameWidth[c] / 2, GameWorld.objectY[n] + GameWorld.frameHeight[c], 0, 1, 0, 0);
                            GameWorld.projectiles.spawn((byte) 1, GameWorld.objectX[n] + GameWorld.frameWidth[c] / 2, GameWorld.objectY[n] + GameWorld.frameHeight[c], 0, 1, -10, 0);
                            GameWorld.projectiles.spawn((byte) 1, GameWorld.objectX[n] + GameWorld.frameWidth[c] / 2, GameWorld.objectY[n] + GameWorld.frameHeight[c], 0, 1, 10, 0);
                            GameWorld.objectTimer[n] = 0;
                        }
                        // Each projectile hit costs 20 armor, or 20 health once armor is gone, and
                        // both are floored at 0 here. The player box is the one renderPlayer set
                        // on the previous frame, and paint's health check after renderLevel starts
                        // the death state.
                        if (Player.armor > 0) {
                            Player.armor = (byte) (Player.armor - (GameWorld.projectiles.checkHit(Player.x, Player.y, Player.right, Player.bottom) * 20));
                        } else {
                            Player.health = (byte) (Player.health - (GameWorld.projectiles.checkHit(Player.x, Player.y, Player.right, Player.bottom) * 20));
                        }
                        if (Player.armor < 1) {
                            Player.armor = 0;
                        }
                        if (Player.health < 1) {
                            Player.health = 0;
                        }
                        break;
                    case 4:
                        // Type 4 objects cycle through their strip's frames, one per paint.
                        GameWorld.objectFrame[n]++;
                        if (GameWorld.objectFrame[n] > Renderer.tileFrames[c] - 1) {
                            GameWorld.objectFrame[n] = 0;
                        }
                        break;
                    default:
                        break;
                }
                // Box overlap between the player and the object's first frame, in world pixels.
                if (Player.right > GameWorld.objectX[n] && Player.x < GameWorld.objectX[n] + GameWorld.frameWidth[c] && Player.bottom > GameWorld.objectY[n] && Player.y < GameWorld.objectY[n] + GameWorld.frameHeight[c]) {
                    switch (GameWorld.objectType[n]) {
                        case 1:
                            switchNear = 1;
                            Player.message = "Disable Roboguns!";
                            // The message is centred over the switch at 5 pixels per character
                            // plus 5: 17 characters give (85 + 5) / 2 = 45 pixels left of the
                            // switch's centre.
                            Player.messageX = GameWorld.objectX[n] + GameWorld.frameWidth[c] / 2 - ((Player.message.length() * 5) + 5) / 2;
                            Player.messageY = GameWorld.objectY[n] - 15;
                            // Fire on a switch turns it into type 10, which stays on frame 1 and
                            // matches no case, and turns every type 3 object into inert type 0.
                            if (Renderer.direction == 11) {
                                GameWorld.objectType[n] = 10;
                                GameWorld.objectFrame[n] = 1;
                                for (int i = 0; i < Renderer.objectCount; i++) {
                                    if (GameWorld.objectType[i] == 3) {
                                        GameWorld.objectType[i] = 0;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Drawn only when the object lies within one frame of the screen on each side; the
                // frame is chosen by shifting the strip left by objectFrame frame widths.
                if (GameWorld.drawX >= -GameWorld.frameWidth[c] && GameWorld.drawY >= -GameWorld.frameHeight[c] && GameWorld.drawX + GameWorld.frameWidth[c] <= GameState.screenWidth + GameWorld.frameWidth[c]
                        && GameWorld.drawY + GameWorld.frameHeight[c] <= GameState.screenHeight + GameWorld.frameHeight[c]) {
                    loadTile(c);
                    Renderer.graphics.setClip(GameWorld.drawX, GameWorld.drawY, GameWorld.frameWidth[c], GameWorld.frameHeight[c]);
                    Renderer.graphics.drawImage(Renderer.sprites[c], GameWorld.drawX - (GameWorld.objectFrame[n] * GameWorld.frameWidth[c]), GameWorld.drawY, 0);
                }
            }
            // Robogun projectiles move only while at least one type 3 object was seen this frame
            // and no score banner is showing.
            if (gunsActive == 1 && showingScore == false) {
                GameWorld.projectiles.updateAndDraw();
            }
            // nearSwitch is published for processInput, which swallows fire while it is 1 so this
            // method can use direction 11 for the switch.
            Player.nearSwitch = (byte) switchNear;
            if (switchNear == 1) {
                Renderer.graphics.setColor(0xffffff);
                Renderer.graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                Renderer.graphics.setFont(GameState.smallFont);
                Renderer.graphics.drawString(Player.message, Player.messageX + Renderer.cameraX, Player.messageY + Renderer.cameraY, 0);
            }
        } catch (Exception e) {
            System.out.println("renderLevel");
            e.printStackTrace();
        }
    }
}
