import javax.microedition.lcdui.Image;

/**
 * Player state is kept in static fields, so only one player exists and its values persist until
 * something resets them.
 */
public final class Player {
   static Image hudIcons;
   static ProjectilePool shots;
   static int hitCount;
   static int armor;
   static int ammo;
   static int keys;
   static int score;
   static int lives;
   static int fireCooldown;
   static int reloadTimer;
   static int spare;
   static int flashTimer;
   static int maxHealth;
   static int shieldTimer;
   static int jumpTimer;
   static int kills;
   static int gunIndex;
   static byte moveDir;
   static byte facing;
   static byte animFrame;
   static byte crouch;
   static byte maxAmmo;
   static byte jumping;
   static byte stepTimer;
   static byte lookDir;
   static byte climbing;
   static byte onGround;
   static byte slideTimer;
   static byte dashTimer;
   static byte attackState;
   static byte gunSlot;
   /**
    * Starts null. The gun menu reads gunOwned.length and indexes gunAmmo with the same gun index,
    * so both must be allocated with matching lengths before that menu opens.
    */
   static byte[] gunOwned;
   static int[] gunAmmo;
   static byte selectedSlot;
   static String statusMessage;
   static int messageTimer;
   static int coins;
   static byte visible;
   static byte invulnerable;
   static byte jetpack;
   static byte grounded;
   static byte spriteRow;
   static byte spriteCol;
   static byte dying;
   static byte warp;
   static byte flyTimer;
   static byte swimTimer;
   static byte hiddenFlag;
   static int difficulty;

   static {
      Player.hudIcons = null;
      Player.shots = null;

      Player.fireCooldown = 0;
      Player.reloadTimer = 0;
      Player.spare = 0;
      Player.flashTimer = 0;
      // A byte, so this cap must stay within -128..127.
      Player.maxAmmo = 100;
      Player.jumping = 0;

      Player.gunSlot = 0;
      Player.gunOwned = null;
      Player.gunAmmo = null;
      Player.selectedSlot = 0;
      // Starts as an empty string rather than null.
      Player.statusMessage = "";
      Player.messageTimer = 0;
      Player.coins = 0;
      Player.visible = 0;
      Player.invulnerable = 0;
      Player.jetpack = 0;
      Player.grounded = 0;
      Player.spriteRow = 0;
      Player.spriteCol = 0;
      Player.dying = 0;
      Player.warp = 0;
      Player.flyTimer = 0;
      Player.swimTimer = 0;
      Player.hiddenFlag = 0;
      Player.difficulty = 0;
   }
}
