/*
 * Keeps drawing and world state as shared statics: the Graphics target, camera offsets, world and
 * tile sizes, level map data and a random source.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Renderer
{
    static byte direction;
    static Graphics graphics;
    static String title;
    static String storyText;
    static int titleWidth;
    static int storyWidth;
    static int storyScroll;
    /**
     * Starts null and must be assigned before movement or drop code calls nextInt on it.
     */
    static Random random;
    /**
     * Scratch value for the latest random step length, overwritten by each caller.
     */
    static int speedJitter;
    static Image[] sprites;
    static byte[] tileFrames;
    /**
     * Added to world coordinates to give screen coordinates, so posX 300 with cameraX -200 is
     * drawn at 100.
     */
    static int cameraX;
    static int cameraY;
    static int viewX;
    static int viewY;
    static int minCameraY;
    static int minCameraX;
    static int targetViewX;
    static int viewMaxX;
    static int worldWidth;
    static int worldHeight;
    static int levelDepth;
    static byte loaded;
    static byte titleMode;
    static byte tileCount;
    static int[][] levelMap;
    static int objectCount;
    static byte tileWidth;
    static byte tileHeight;
    static int levelCols;
    static int levelRows;
    
    static {
        Renderer.graphics = null;
        Renderer.title = "";
        Renderer.storyText = "";
        Renderer.titleWidth = 0;
        Renderer.storyWidth = 0;
        Renderer.storyScroll = 0;
        Renderer.random = null;
        Renderer.sprites = null;
        Renderer.tileFrames = null;
        Renderer.levelDepth = 0;
        Renderer.loaded = 0;
        Renderer.levelMap = null;
        Renderer.objectCount = 0;
        // The tile width and height both start at 32.
        Renderer.tileWidth = 32;
        Renderer.tileHeight = 32;
        Renderer.levelCols = 0;
        Renderer.levelRows = 0;
    }
}
