/**
 * Parallel arrays of the given count, indexed by animation mode and filled from duke.foeModes
 * triples: where the mode's frame strip starts on the foe's sheet and how many frames it has.
 */
public final class FoeAnimation {
   int[] sheetX = null;
   int[] sheetY = null;
   byte[] frameCount = null;

   public FoeAnimation(byte count) {
      try {
         this.sheetX = new int[count];
         this.sheetY = new int[count];
         this.frameCount = new byte[count];
      } catch (Exception e) {
         System.out.println("foeAnim");
         e.printStackTrace();
      }

   }
}
