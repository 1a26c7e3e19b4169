// Stand-in for the car behind an OBD-II adapter: an engine whose state the ELM327 stand-in reports.
package standin.elm327;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Engine {

    /** Mode 01 PIDs this engine reports besides the support bitmaps */
    private static final int[] REPORTED = {0x04, 0x05, 0x0C, 0x0D, 0x0F, 0x2F};

    /** A stopped engine leaves the adapter unable to reach the car. */
    public volatile boolean running = true;
    public volatile int rpm = 800;
    /** km/h */
    public volatile int speed = 0;
    /** degrees C */
    public volatile int coolant = 90;
    /** percent */
    public volatile int load = 20;
    /** degrees C */
    public volatile int intakeAir = 25;
    /** percent */
    public volatile int fuelLevel = 50;
    public volatile String vin = "1D4GP00R55B123456";
    /** Stored trouble codes such as P0130 */
    public final List<String> troubleCodes = new CopyOnWriteArrayList<String>();

    /**
     * The data bytes of a mode 01 PID, or null when this engine does not report it.
     */
    public int[] data(int pid) {
        switch (pid) {
            case 0x00:
            case 0x20:
            case 0x40:
                return supportBitmap(pid);
            case 0x04:
                return new int[]{Math.round(load * 255 / 100f)};
            case 0x05:
                return new int[]{coolant + 40};
            case 0x0C:
                return new int[]{(rpm * 4) >> 8 & 0xFF, (rpm * 4) & 0xFF};
            case 0x0D:
                return new int[]{speed};
            case 0x0F:
                return new int[]{intakeAir + 40};
            case 0x2F:
                return new int[]{Math.round(fuelLevel * 255 / 100f)};
            default:
                return null;
        }
    }

    /**
     * Bit 1 (the highest) stands for PID base+1 and bit 32 for base+0x20, which is set when PIDs
     * above it are reported.
     */
    private int[] supportBitmap(int base) {
        long bits = 0;
        for (int pid : REPORTED) {
            if (pid > base && pid <= base + 0x20) {
                bits |= 1L << (32 - (pid - base));
            } else if (pid > base + 0x20) {
                bits |= 1L;
            }
        }
        return new int[]{(int) (bits >> 24) & 0xFF, (int) (bits >> 16) & 0xFF, (int) (bits >> 8) & 0xFF, (int) bits & 0xFF};
    }
}
