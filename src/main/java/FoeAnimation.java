/**
 * Parallel frame arrays of the given count, indexed by frame number and filled from levelLayout
 * triples.
 */
public final class FoeAnimation {
   int[] frameIds = null;
   int[] frameTimes = null;
   byte[] frameLengths = null;

   public FoeAnimation(byte count) {
      try {
         this.frameIds = new int[count];
         this.frameTimes = new int[count];
         this.frameLengths = new byte[count];
      } catch (Exception e) {
         System.out.println("foeAnim");
         e.printStackTrace();
      }

   }
}
