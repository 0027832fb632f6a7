/*
 * Keeps a three-byte record in the DUKEREC record store: saved stage, sound setting and vibration
 * setting, in that order. Each call opens the store, adds the default record {0, 1, 1} if the
 * store has none, then either loads record ID 1 into GameState or overwrites it.
 */
import javax.microedition.rms.RecordStore;

public final class SaveManager {
   static RecordStore recordStore = null;

   // mode 0 loads the record, 1 saves progress and settings, 2 clears progress and saves settings
   static void syncRecord(byte mode) {
      byte[] data = new byte[3];

      try {
         recordStore = RecordStore.openRecordStore("DUKEREC", true);
         if (recordStore.getNumRecords() == 0) {
            data[0] = 0;
            data[1] = 1;
            data[2] = 1;
            recordStore.addRecord(data, 0, data.length);
         }

         switch(mode) {
         case 0:
            byte[] record = recordStore.getRecord(1);
            GameState.savedStage = record[0];
            GameState.soundEnabled = record[1];
            GameState.vibrateEnabled = record[2];
            recordStore.closeRecordStore();
            break;
         case 1:
            data[0] = GameState.savedStage;
            data[1] = GameState.soundEnabled;
            data[2] = GameState.vibrateEnabled;
            recordStore.setRecord(1, data, 0, data.length);
            recordStore.closeRecordStore();
            break;
         case 2:
            data[0] = 0;
            data[1] = GameState.soundEnabled;
            data[2] = GameState.vibrateEnabled;
            recordStore.setRecord(1, data, 0, data.length);
            recordStore.closeRecordStore();
         }
      } catch (Exception e) {
         // On any failure the GameState values keep what they held before the call.
         System.err.println("Msg: " + e);
      }

   }
}
