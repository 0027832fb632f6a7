/**
 * Tile row tables and the tile count. The arrays start null until filled.
 */
public final class TileData {
   static int tileCount;
   static int[] tileRowsD = null;
   static int[] tileRowsB = null;
   static int[] tileRowsC = null;
   static int[] tileRowsA = null;
}
