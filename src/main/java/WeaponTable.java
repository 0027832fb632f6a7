import javax.microedition.lcdui.Image;

/**
 * Per-foe tables filled by duke.loadAssets, one entry per foe type, with the same index across all
 * arrays.
 */
public final class WeaponTable {
   static Image[] weaponIcons;
   static ProjectilePool shots;
   static byte[] weaponRange;
   static byte weaponCount;
   static int[] weaponAmmoMax;
   static byte[] weaponClip;
   static byte[] weaponDelay;
   static byte[] weaponDamage;
   static byte[] weaponSpread;
   static byte[] weaponIconIndex;
   static FoeAnimation[] foeAnimations;
   static EnemyPool levelData;

   static {
      WeaponTable.weaponIcons = null;
      WeaponTable.shots = null;
      WeaponTable.weaponRange = null;
      WeaponTable.weaponCount = 0;
      WeaponTable.weaponAmmoMax = null;
      WeaponTable.weaponClip = null;
      WeaponTable.weaponDelay = null;
      WeaponTable.weaponDamage = null;
      WeaponTable.weaponSpread = null;
      WeaponTable.weaponIconIndex = null;
      WeaponTable.foeAnimations = null;
      WeaponTable.levelData = null;
   }
}
