/**
 * The walls of the current stage: their count and the left, top, right and bottom edge of each.
 * The arrays start null until filled.
 */
public final class TileData {
   static int wallCount;
   static int[] wallBottom = null;
   static int[] wallTop = null;
   static int[] wallRight = null;
   static int[] wallLeft = null;
}
