import java.util.List;
import java.util.Vector;

import org.microemu.device.j2se.J2SEDevice;

/** Test helper: MicroEmulator's own device, which notes each vibration that the game asks for. */
public class VibrationDevice extends J2SEDevice {
    public static final List<Integer> vibrations = new Vector<Integer>();

    public boolean vibrate(int duration) {
        vibrations.add(duration);
        return true;
    }
}
