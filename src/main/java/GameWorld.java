/**
 * The stage's objects (tile image, position, type, frame and timer of each), the frame size of
 * each tile image, the screen position of the object being drawn, and the pool of shots that
 * objects fire. Every array starts null and must be assigned before any object or shot is used.
 */
public final class GameWorld {
   static int[] objectTile;
   static int[] objectX;
   static int drawX;
   static int drawY;
   static int[] objectY;
   static byte[] objectType;
   static byte[] frameWidth;
   static byte[] objectTimer;
   static byte[] frameHeight;
   static byte[] objectFrame;
   static ProjectilePool projectiles;

   static {
      GameWorld.objectTile = null;
      GameWorld.objectX = null;
      GameWorld.objectY = null;
      GameWorld.objectType = null;
      GameWorld.frameWidth = null;
      GameWorld.objectTimer = null;
      GameWorld.frameHeight = null;
      GameWorld.objectFrame = null;
      GameWorld.projectiles = null;
   }
}
