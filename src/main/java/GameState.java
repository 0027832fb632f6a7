/*
 * Holds game-wide settings and flags as static fields with their starting values, read and changed
 * by the rest of the program; EnemyPool, for example, reads the screen size, stage counters and
 * smallFont from here.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameState
{
    static boolean introRunning;
    static boolean canvasActive;
    static byte introMusicStarted;
    static Image[] introImages;
    /**
     * Screen size in pixels; EnemyPool places new enemies one screenWidth from the player and sets
     * the message clip to this area.
     */
    static int screenWidth;
    static int screenHeight;
    static int centerX;
    static int centerY;
    static byte introScreen;
    static byte introTick;
    static byte introMode;
    static byte sectorMargin;
    static byte sectorSize;
    static String creditsText;
    static String helpText;
    static String partTitle;
    static byte difficulty;
    /**
     * Adds currentStage * 100 to each kill score in the closing wave.
     */
    static byte currentStage;
    static byte soundEnabled;
    static byte vibrateEnabled;
    static String[] menuLabels;
    /**
     * Starts at 0; when a stage is finished EnemyPool keeps savedStage at most totalStages - 1.
     */
    static byte totalStages;
    static byte savedStage;
    static byte confirmingReset;
    static byte appPaused;
    static byte cheatsEnabled;
    static byte unlockMode;
    static byte unlockMessageTicks;
    static byte gameRunning;
    static byte levelStarted;
    static Font smallFont;
    static Font largeFont;
    
    static {
        GameState.introRunning = true;
        GameState.canvasActive = true;
        GameState.introMusicStarted = 0;
        GameState.introImages = null;
        GameState.introScreen = 0;
        GameState.introTick = 0;
        // The game opens on the intro screens.
        GameState.introMode = 1;
        GameState.sectorMargin = 0;
        GameState.sectorSize = 0;
        GameState.creditsText = "";
        GameState.helpText = "";
        GameState.partTitle = "Part One";
        GameState.difficulty = 0;
        GameState.currentStage = 0;
        // soundEnabled and vibrateEnabled are 1 for on and 0 for off; SoundManager plays nothing
        // unless soundEnabled is exactly 1.
        GameState.soundEnabled = 1;
        GameState.vibrateEnabled = 1;
        GameState.menuLabels = null;
        GameState.totalStages = 0;
        GameState.savedStage = 0;
        GameState.confirmingReset = 0;
        GameState.appPaused = 0;
        GameState.cheatsEnabled = 0;
        GameState.unlockMode = 0;
        GameState.unlockMessageTicks = 0;
        GameState.gameRunning = 0;
        GameState.levelStarted = 0;
        // Both fonts are fetched once at class load; smallFont draws the pickup message over the
        // player.
        GameState.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        GameState.largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }
}
