/*
 * Static state of the one player, read and written through class fields: position and screen and
 * bounding values, health and armor, guns and ammo, a timed on-screen message, animation and
 * explosion flags, and the score.
 */
import javax.microedition.lcdui.Image;

public final class Player {
   static Image sprite;
   static ProjectilePool shots;
   static int x;
   static int y;
   static int prevX;
   static int prevY;
   static int screenX;
   static int screenY;
   static int sectorLeft;
   static int sectorTop;
   static int sectorRight;
   static int sectorBottom;
   static int right;
   static int bottom;
   static int centerX;
   static int centerY;
   static int messageX;
   static byte width;
   static byte halfWidth;
   static byte animFrame;
   static byte height;
   static byte health;
   static byte armor;
   static byte stepTimer;
   static byte halfHeight;
   static byte blocked;
   static byte stateTicks;
   static byte speed;
   static byte frameDelay;
   static byte damage;
   /**
    * Index of the current gun; duke's gun menu only moves it to a gun whose ammo is above zero.
    */
   static byte gunSlot;
   static byte[] gunOwned;
   static int[] gunAmmo;
   static byte outOfAmmo;
   static String message;
   static int messageTicks;
   static int messageY;
   static byte weaponSelected;
   static byte hitAnim;
   static byte state;
   static byte nearSwitch;
   static byte spriteRow;
   static byte frameCount;
   static byte exploding;
   static byte escapeMode;
   static byte explosionTick;
   static byte explosionFrame;
   static byte musicStarted;
   static int score;

   static {
      Player.sprite = null;
      Player.shots = null;

      Player.sectorLeft = 0;
      Player.sectorTop = 0;
      Player.sectorRight = 0;
      Player.sectorBottom = 0;
      // The player starts with health 100 and armor 0.
      Player.health = 100;
      Player.armor = 0;

      Player.gunSlot = 0;
      // Both start null; duke's gun menu sizes its rows by gunOwned.length and reads gunAmmo at
      // the same indexes, so both must be assigned, gunAmmo at least as long as gunOwned, before
      // that menu opens.
      Player.gunOwned = null;
      Player.gunAmmo = null;
      Player.outOfAmmo = 0;
      Player.message = "";
      Player.messageTicks = 0;
      Player.messageY = 0;
      Player.weaponSelected = 0;
      Player.hitAnim = 0;
      Player.state = 0;
      Player.nearSwitch = 0;
      Player.spriteRow = 0;
      Player.frameCount = 0;
      Player.exploding = 0;
      Player.escapeMode = 0;
      Player.explosionTick = 0;
      Player.explosionFrame = 0;
      Player.musicStarted = 0;
      // duke.openMenu also zeroes the score each time play starts from the difficulty menu.
      Player.score = 0;
   }
}
