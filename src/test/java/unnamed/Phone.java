package unnamed;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Starts a MIDlet in MicroEmulator, headless, and acts on its screens as a user would.
 */
public final class Phone {

    public static void start(String midlet) {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midlet});
    }

    /** Tokens as the editors hand them to a parser. */
    public static Enumeration tokens(String[] tokens) {
        Vector v = new Vector();
        for (int i = 0; i < tokens.length; i++) {
            v.addElement(tokens[i]);
        }
        return v.elements();
    }

    /** The screen shown once the events queued so far are handled. */
    public static Displayable current(Display display) throws Exception {
        final Object done = new Object();
        synchronized (done) {
            display.callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            done.wait(5000);
        }
        return display.getCurrent();
    }

    /** The command with this label that the screen shows now, or null. */
    private static Command find(Displayable screen, String label) throws Exception {
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector commands = (Vector) getCommands.invoke(screen);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        return null;
    }

    /** The command with this label that the screen shows now; fails when it shows none. */
    public static Command command(Displayable screen, String label) throws Exception {
        Command c = find(screen, label);
        if (c == null) {
            throw new AssertionError(screen + " shows no command " + label);
        }
        return c;
    }

    /** Presses a soft key of a screen that listens to its own commands. */
    public static void press(Displayable screen, String label) throws Exception {
        ((CommandListener) screen).commandAction(command(screen, label), screen);
    }

    public static boolean shows(Displayable screen, String label) throws Exception {
        return find(screen, label) != null;
    }

    /** How many pixels of the image's area x0 <= x < x1, y0 <= y < y1 have this colour. */
    public static int count(Image image, int rgb, int x0, int y0, int x1, int y1) {
        int w = x1 - x0, h = y1 - y0;
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, x0, y0, w, h);
        int n = 0;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) == rgb) {
                n++;
            }
        }
        return n;
    }

    /** The first row, from the top, where column x has this colour, or -1. */
    public static int rowOf(Image image, int rgb, int x) {
        for (int y = 0; y < image.getHeight(); y++) {
            if (count(image, rgb, x, y, x + 1, y + 1) == 1) {
                return y;
            }
        }
        return -1;
    }
}
