import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Renderer
{
    static byte layer;
    static Graphics graphics;
    static String titleText;
    static String subtitleText;
    static int fadeTimer;
    static int fadeTarget;
    static int pauseTimer;
    static Random random;
    static int speedJitter;
    static Image[] sprites;
    static byte[] tileMap;
    static int cameraX;
    static int cameraY;
    static int viewX;
    static int viewY;
    static int offsetY;
    static int offsetX;
    static int stepCount;
    static int worldMinX;
    static int worldWidth;
    static int worldHeight;
    static int tickCount;
    static byte alphaLevel;
    static byte lastTick;
    static byte nextTick;
    static int[][] levelGrid;
    static int viewCount;
    static byte hudAlpha;
    static byte hudScale;
    static int lastFrame;
    static int elapsedTicks;
    
    static {
        // graphics must be set before EnemyPool.updateEnemies runs, since the pool draws straight
        // into it.
        Renderer.graphics = null;
        Renderer.titleText = "";
        Renderer.subtitleText = "";
        Renderer.fadeTimer = 0;
        Renderer.fadeTarget = 0;
        Renderer.pauseTimer = 0;
        // random stays null until it is assigned elsewhere, and EnemyPool's movement and drops
        // call it directly, so it has to be set before any enemy steps.
        Renderer.random = null;
        Renderer.sprites = null;
        Renderer.tileMap = null;
        Renderer.tickCount = 0;
        Renderer.alphaLevel = 0;
        Renderer.levelGrid = (int[][])null;
        Renderer.viewCount = 0;
        // The HUD alpha and scale both start at 32.
        Renderer.hudAlpha = 32;
        Renderer.hudScale = 32;
        Renderer.lastFrame = 0;
        Renderer.elapsedTicks = 0;
    }
}
