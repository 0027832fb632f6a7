/**
 * Static map and tile tables shared by the game. Every field starts null and must be assigned
 * before any tile lookup or projectile use.
 */
public final class GameWorld {
   static int[] tileMap;
   static int[] tileRows;
   static int mapWidth;
   static int mapHeight;
   static int[] tileFlags;
   static byte[] tileTypes;
   static byte[] tileSolid;
   static byte[] tileShade;
   static byte[] tileOverlay;
   static byte[] tileAnim;
   static ProjectilePool projectiles;

   static {
      GameWorld.tileMap = null;
      GameWorld.tileRows = null;
      GameWorld.tileFlags = null;
      GameWorld.tileTypes = null;
      GameWorld.tileSolid = null;
      GameWorld.tileShade = null;
      GameWorld.tileOverlay = null;
      GameWorld.tileAnim = null;
      GameWorld.projectiles = null;
   }
}
