import javax.microedition.lcdui.Image;

/**
 * Per-foe tables filled by duke.loadAssets, one entry per foe type, with the same index across all
 * arrays; stageFoes, spawnType, foes and shots belong to the current stage.
 */
public final class WeaponTable {
   static Image[] foeImages;
   static ProjectilePool shots;
   static byte[] stageFoes;
   static byte spawnType;
   static int[] foeHitPoints;
   static byte[] foeShotKind;
   static byte[] foeFrameDelay;
   static byte[] foeWidth;
   static byte[] foeHeight;
   static byte[] foeShotY;
   static FoeAnimation[] foeAnimations;
   static EnemyPool foes;

   static {
      WeaponTable.foeImages = null;
      WeaponTable.shots = null;
      WeaponTable.stageFoes = null;
      WeaponTable.spawnType = 0;
      WeaponTable.foeHitPoints = null;
      WeaponTable.foeShotKind = null;
      WeaponTable.foeFrameDelay = null;
      WeaponTable.foeWidth = null;
      WeaponTable.foeHeight = null;
      WeaponTable.foeShotY = null;
      WeaponTable.foeAnimations = null;
      WeaponTable.foes = null;
   }
}
