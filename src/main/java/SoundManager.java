/*
 * Loads music and effects from .ott resources as Sound objects and plays or stops them, doing
 * nothing while sound is off in GameState. loadSounds must run before any play or stop call, since
 * the arrays start null.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SoundManager
{
    /**
     * Sets how many /musicN.ott files loadSounds reads, here /music0.ott and /music1.ott.
     */
    static int musicCount;
    static int effectCount;
    static Sound[] musicTracks;
    static Sound[] effects;
    
    static {
        SoundManager.musicCount = 2;
        SoundManager.effectCount = 5;
        SoundManager.musicTracks = null;
        SoundManager.effects = null;
    }
    
    public static void loadSounds() {
        SoundManager.musicTracks = new Sound[SoundManager.musicCount];
        for (int i = 0; i < SoundManager.musicTracks.length; ++i) {
            SoundManager.musicTracks[i] = new Sound(readResource("/music" + i + ".ott"), 1);
        }
        // only effects 0 and 3 are loaded
        SoundManager.effects = new Sound[SoundManager.effectCount];
        SoundManager.effects[0] = new Sound(readResource("/fx0.ott"), 1);
        SoundManager.effects[3] = new Sound(readResource("/fx3.ott"), 1);
    }
    
    /**
     * Reads a whole resource into a byte array in 1024-byte chunks. It returns null if the
     * resource is missing or a read fails, and closes the stream in every case once it is open.
     */
    public static byte[] readResource(final String name) {
        byte[] data = null;
        final InputStream baseInput = Thread.currentThread().getClass().getResourceAsStream(name);
        if (baseInput == null) {
            return data;
        }
        try {
            final byte[] buf = new byte[1024];
            int bytesRead = 0;
            ByteArrayOutputStream temp = new ByteArrayOutputStream();
            while ((bytesRead = baseInput.read(buf)) > 0) {
                temp.write(buf, 0, bytesRead);
            }
            data = temp.toByteArray();
            temp.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                baseInput.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
    
    /**
     * The track must be below musicCount, the length of musicTracks.
     */
    public static void playMusic(final int track, final int loops) {
        // Music follows the soundEnabled setting too.
        if (GameState.soundEnabled == 1) {
            SoundManager.musicTracks[track].play(loops);
        }
    }
    
    public static void playEffect(final int effect, final int loops) {
        // Ids other than 0 and 3 are ignored, since only those slots hold a Sound.
        if (GameState.soundEnabled == 1 && (effect == 0 || effect == 3)) {
            SoundManager.effects[effect].play(loops);
        }
    }
    
    /**
     * Stops both music tracks and the two loaded effects.
     */
    public static void stopSounds() {
        for (int i = 0; i < SoundManager.musicTracks.length; ++i) {
            SoundManager.musicTracks[i].stop();
        }
        SoundManager.effects[0].stop();
        SoundManager.effects[3].stop();
    }
}
