/*
 * Starts ixretor.IxreTor, presses Exit on its screen, and checks that the MIDlet is no longer
 * current.
 */
package ixretor;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Phone;

public class IxreTorExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.start("ixretor.IxreTor");
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof IxreTor);
        Phone.press(IxreTor.screen, "Exit");
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof IxreTor);
    }
}
