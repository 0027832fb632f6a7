/**
 * A fixed ring of shot slots kept as parallel arrays, one index per shot. spawn fills the next
 * slot in turn and marks it flying; checkHit finds the first flying shot inside a rectangle,
 * switches it to its hit animation and reports its damage; updateAndDraw ages, moves and draws
 * flying shots and steps hit animations until each frees its slot. Per-kind sizes, speeds,
 * lifetimes and sheet frames come from ItemTable, which must be filled first, and drawing goes
 * through Renderer.graphics shifted by Renderer's camera.
 */
public final class ProjectilePool {
   int capacity;
   /**
    * Scan cursors kept as fields; checkHit and updateAndDraw each reset their own to 0 before
    * looping.
    */
   int searchIndex;
   int nextSlot;
   int loopIndex;
   int spawnCount;
   int[] posX;
   int[] posY;
   /**
    * Top-left of the current frame on ItemTable.sheet; drawing shifts the sheet by these so that
    * frame lands inside the clip.
    */
   int[] frameX;
   int[] frameY;
   int[] ageTicks;
   // 0 = free slot, 1 = flying, 2 = playing the hit animation
   byte[] state;
   byte[] impactFrame;
   byte[] kindId;
   /**
    * Extra width added on the right side of the hit test: the shot's width when fired with dirX 1,
    * otherwise 0.
    */
   byte[] hitWidth;
   byte[] velX;
   byte[] velY;

   public ProjectilePool(byte size) {
      capacity = 0;
      searchIndex = 0;
      nextSlot = 0;
      loopIndex = 0;
      spawnCount = 0;
      posX = null;
      posY = null;
      frameX = null;
      frameY = null;
      ageTicks = null;
      state = null;
      impactFrame = null;
      kindId = null;
      hitWidth = null;
      velX = null;
      velY = null;

      // A negative size throws inside the try; the error is printed and every array stays null.
      try {
         this.capacity = size;
         this.posX = new int[this.capacity];
         this.posY = new int[this.capacity];
         this.state = new byte[this.capacity];
         this.impactFrame = new byte[this.capacity];
         this.kindId = new byte[this.capacity];
         this.frameX = new int[this.capacity];
         this.frameY = new int[this.capacity];
         this.ageTicks = new int[this.capacity];
         this.hitWidth = new byte[this.capacity];
         this.velX = new byte[this.capacity];
         this.velY = new byte[this.capacity];
      } catch (Exception e) {
         System.out.println("gunFactory");
         e.printStackTrace();
      }

   }

   public void spawn(byte kind, int x, int y, int dirX, int dirY, int baseVelX, int baseVelY) {
      try {
         // Slots are reused in turn, so with more shots live than capacity the oldest slot is
         // overwritten even while flying or exploding.
         if (this.nextSlot > this.capacity - 1) {
            this.nextSlot = 0;
         }

         this.velX[this.nextSlot] = (byte)baseVelX;
         this.velY[this.nextSlot] = (byte)baseVelY;
         this.kindId[this.nextSlot] = kind;

         // Speed is direction times shotSpeed plus the base velocity, then cast to byte, which
         // wraps outside -128..127. For kind 0 (speed 20), dirX 1 and baseVelX 3, this gives 23.
         this.velX[this.nextSlot] = (byte)(dirX * ItemTable.shotSpeed[kind] + baseVelX);
         this.velY[this.nextSlot] = (byte)(dirY * ItemTable.shotSpeed[kind] + baseVelY);

         // The shot starts half its width plus 2 ahead along dirX and half its height up: kind 2
         // (20 by 16) fired right from (100, 50) starts at (112, 42).
         this.posX[this.nextSlot] = x + dirX * (ItemTable.shotWidth[kind] / 2 + 2);
         this.posY[this.nextSlot] = y - ItemTable.shotHeight[kind] / 2;

         this.frameX[this.nextSlot] = ItemTable.shotSheetX[kind];
         this.frameY[this.nextSlot] = ItemTable.shotSheetY[kind];
         // Fired with dirX 1, kinds above 1 use the frame one shot width further right on the
         // sheet; kind 2 then draws from sheet x 20 instead of 0.
         if (dirX == 1) {
            if (kind > 1) {
               this.frameX[this.nextSlot] = ItemTable.shotSheetX[kind] + ItemTable.shotWidth[kind];
            }

            this.hitWidth[this.nextSlot] = ItemTable.shotWidth[kind];
         } else {
            this.hitWidth[this.nextSlot] = 0;
         }

         this.impactFrame[this.nextSlot] = 0;
         this.ageTicks[this.nextSlot] = 0;
         // Any exception above is caught before this line, so a failed spawn leaves the slot's
         // state and nextSlot as they were.
         this.state[this.nextSlot] = 1;
         ++this.nextSlot;
      } catch (Exception e) {
         System.out.println("shoot");
         e.printStackTrace();
      }

   }

   /**
    * Only the first flying projectile overlapping the rectangle counts; the bounds are exclusive.
    * That projectile switches to its hit animation and its shotDamage is returned as damage. Returns
    * 0 if nothing hits or on error.
    */
   public byte checkHit(int left, int top, int right, int bottom) {
      try {
         this.searchIndex = 0;

         while(this.searchIndex < this.capacity) {
            // Only the shot's left edge plus hitWidth and its top edge are tested: a shot at x 88
            // fired right (hitWidth 12) reaches a box with left 90, the same shot fired left does
            // not.
            if (this.state[this.searchIndex] == 1 && this.posX[this.searchIndex] + this.hitWidth[this.searchIndex] > left && this.posY[this.searchIndex] > top && this.posX[this.searchIndex] < right && this.posY[this.searchIndex] < bottom) {
               if (this.kindId[this.searchIndex] > 1) {
                  // Kinds above 1 are lifted by half their impact height before the hit animation
                  // starts; kind 3 moves up 16.
                  this.posY[this.searchIndex] -= ItemTable.impactHeight[this.kindId[this.searchIndex]] / 2;
               }

               this.state[this.searchIndex] = 2;
               return ItemTable.shotDamage[this.kindId[this.searchIndex]];
            }

            ++this.searchIndex;
         }

         return 0;
      } catch (Exception e) {
         System.out.println("damage");
         e.printStackTrace();
         return 0;
      }
   }

   /**
    * kindId must index the ItemTable kind arrays, which have duke.gunCount entries.
    */
   public void updateAndDraw() {
      try {
         this.loopIndex = 0;

         while(this.loopIndex < this.capacity) {
            if (this.state[this.loopIndex] == 1) {
               ++this.ageTicks[this.loopIndex];
               // Once age exceeds shotLifetime the slot is freed, but it is still drawn and moved
               // during this same frame.
               if (this.ageTicks[this.loopIndex] > ItemTable.shotLifetime[this.kindId[this.loopIndex]]) {
                  this.state[this.loopIndex] = 0;
                  this.ageTicks[this.loopIndex] = 0;
               }

               // The clip is the shot's own rectangle on screen and the sheet is drawn shifted by
               // the frame position, so only that frame shows; the clip is left set afterwards.
               Renderer.graphics.setClip(this.posX[this.loopIndex] + Renderer.cameraX, this.posY[this.loopIndex] + Renderer.cameraY, ItemTable.shotWidth[this.kindId[this.loopIndex]], ItemTable.shotHeight[this.kindId[this.loopIndex]]);
               Renderer.graphics.drawImage(ItemTable.sheet, this.posX[this.loopIndex] + Renderer.cameraX - this.frameX[this.loopIndex], this.posY[this.loopIndex] + Renderer.cameraY - this.frameY[this.loopIndex], 0);
               // Moving after drawing means a shot is first shown at its spawn position.
               this.posX[this.loopIndex] += this.velX[this.loopIndex];
               this.posY[this.loopIndex] += this.velY[this.loopIndex];
            } else if (this.state[this.loopIndex] == 2) {
               // impactFrame counts hit-animation frames. The slot is freed after the count passes
               // impactFrames.
               this.frameX[this.loopIndex] = this.impactFrame[this.loopIndex] * ItemTable.impactWidth[this.kindId[this.loopIndex]] - ItemTable.impactSheetX[this.kindId[this.loopIndex]];
               this.frameY[this.loopIndex] = ItemTable.impactSheetY[this.kindId[this.loopIndex]];
               // The counter rises before drawing: kind 0 (impactFrames 3, width 12) draws sheet x
               // 12, 24 and 36 on three updates, then on the fourth resets, frees the slot and
               // draws x 0.
               ++this.impactFrame[this.loopIndex];
               if (this.impactFrame[this.loopIndex] > ItemTable.impactFrames[this.kindId[this.loopIndex]]) {
                  this.impactFrame[this.loopIndex] = 0;
                  this.state[this.loopIndex] = 0;
               }

               // The row comes from frameY, while the x offset is worked out here from
               // impactSheetX and impactFrame.
               Renderer.graphics.setClip(this.posX[this.loopIndex] + Renderer.cameraX, this.posY[this.loopIndex] + Renderer.cameraY, ItemTable.impactWidth[this.kindId[this.loopIndex]], ItemTable.impactHeight[this.kindId[this.loopIndex]]);
               Renderer.graphics.drawImage(ItemTable.sheet, this.posX[this.loopIndex] + Renderer.cameraX - ItemTable.impactSheetX[this.kindId[this.loopIndex]] - this.impactFrame[this.loopIndex] * ItemTable.impactWidth[this.kindId[this.loopIndex]], this.posY[this.loopIndex] + Renderer.cameraY - this.frameY[this.loopIndex], 0);
            }

            ++this.loopIndex;
         }
      } catch (Exception e) {
         // An exception ends the loop, so the remaining slots are neither updated nor drawn this
         // frame.
         System.out.println("render");
         e.printStackTrace();
      }

   }
}
