/*
 * Runtime lookup tables that duke.loadAssets fills from duke's static arrays: the items image,
 * per-shot-kind frames, sizes, speeds, lifetimes, damage and hit-animation values read by
 * ProjectilePool, and per-pickup amounts, sheet frames and names.
 */
import javax.microedition.lcdui.Image;

public final class ItemTable {
   static Image sheet = null;
   static int[] shotLifetime = null;
   static byte[] shotSheetX = null;
   static byte[] shotSheetY = null;
   static byte[] shotWidth = null;
   static byte[] shotHeight = null;
   static byte[] impactSheetX = null;
   static byte[] impactSheetY = null;
   static byte[] impactWidth = null;
   static byte[] impactHeight = null;
   static byte[] impactFrames = null;
   static byte[] shotSpeed = null;
   static byte[] shotDamage = null;
   static String[] gunNames = null;
   static int[] pickupAmount = null;
   static byte[] pickupSheetX = null;
   static byte[] pickupSheetY = null;
   static byte[] pickupWidth = null;
   static byte[] pickupHeight = null;
   static String[] pickupNames = null;
}
