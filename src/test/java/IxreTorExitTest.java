/*
 * Starts the IxreTor MIDlet, presses Salir on its menu, and checks that IxreTor is no longer the
 * current MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Phone;

public class IxreTorExitTest {

    @Test
    public void salirEndsTheMidlet() throws Exception {
        Phone.start("IxreTor");
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof IxreTor);
        Phone.press(IxreTor.menu, "Salir");
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof IxreTor);
    }
}
