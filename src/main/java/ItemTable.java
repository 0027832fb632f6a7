import javax.microedition.lcdui.Image;

/**
 * The first block is indexed by projectile kind (4 entries) and the second by item type (8
 * entries). All stay null until duke.loadAssets fills them.
 */
public final class ItemTable {
   static Image itemSheet = null;
   static int[] itemAmount = null;
   static byte[] itemSpriteX = null;
   static byte[] itemSpriteY = null;
   static byte[] itemWidth = null;
   static byte[] itemHeight = null;
   static byte[] itemOffsetX = null;
   static byte[] itemFrameStep = null;
   static byte[] itemFrameCount = null;
   static byte[] itemFrameWidth = null;
   static byte[] itemFrames = null;
   static byte[] itemCost = null;
   static byte[] itemType = null;
   static String[] itemLabels = null;
   static int[] itemLimits = null;
   static byte[] itemStock = null;
   static byte[] itemBonus = null;
   static byte[] itemRespawn = null;
   static byte[] itemValue = null;
   static String[] itemDescriptions = null;
}
