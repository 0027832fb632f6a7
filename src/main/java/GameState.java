import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameState
{
    static boolean soundOn;
    static boolean musicOn;
    static byte gameMode;
    static Image[] cachedImages;
    static int screenWidth;
    static int screenHeight;
    static int scrollX;
    static int frameCounter;
    static byte levelIndex;
    static byte pickupCount;
    static byte startLevel;
    static byte weaponLevel;
    static byte shieldLevel;
    static String statusText;
    static String messageText;
    static String partTitle;
    static byte difficulty;
    static byte completedStages;
    static byte sfxEnabled;
    static byte vibrateEnabled;
    static String[] menuLabels;
    static byte totalStages;
    static byte currentStage;
    static byte selectedItem;
    static byte phase;
    static byte healthLevel;
    static byte scoreTier;
    static byte flags;
    static byte lastInput;
    static byte lastKey;
    static Font smallFont;
    static Font largeFont;
    
    static {
        GameState.soundOn = true;
        GameState.musicOn = true;
        GameState.gameMode = 0;
        GameState.cachedImages = null;
        GameState.levelIndex = 0;
        GameState.pickupCount = 0;
        // Play starts at level 1, not 0.
        GameState.startLevel = 1;
        GameState.weaponLevel = 0;
        GameState.shieldLevel = 0;
        GameState.statusText = "";
        GameState.messageText = "";
        // This default title is shown until another part title replaces it.
        GameState.partTitle = "Part One";
        GameState.difficulty = 0;
        GameState.completedStages = 0;
        // sfxEnabled and vibrateEnabled are 1 for on and 0 for off; SoundManager plays nothing
        // unless sfxEnabled is exactly 1.
        GameState.sfxEnabled = 1;
        GameState.vibrateEnabled = 1;
        GameState.menuLabels = null;
        GameState.totalStages = 0;
        GameState.currentStage = 0;
        GameState.selectedItem = 0;
        GameState.phase = 0;
        GameState.healthLevel = 0;
        GameState.scoreTier = 0;
        GameState.flags = 0;
        GameState.lastInput = 0;
        GameState.lastKey = 0;
        // Font.getFont(64, 0, 8) is the proportional face, plain style, small size; largeFont uses
        // the same face at medium size (0).
        GameState.smallFont = Font.getFont(64, 0, 8);
        GameState.largeFont = Font.getFont(64, 0, 0);
    }
}
