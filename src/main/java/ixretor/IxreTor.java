package ixretor;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.CalcCanvas;
import unnamed.History;
import unnamed.OptionsForm;

public class IxreTor extends MIDlet {
    /**
     * Static so that other classes can reach the one shared display, canvas, options form and
     * history without a reference to this MIDlet.
     */
    public static Display display;
    public static CalcCanvas screen;
    public static OptionsForm settings;
    public static History history;


    public IxreTor() {
        display = Display.getDisplay(this);
        screen = new CalcCanvas(this);
        settings = new OptionsForm();
        history = new History();

        // Saved settings and history are loaded once here, when the objects are created and before
        // the canvas is first shown.
        settings.loadSettings();
        history.load();
    }

    public void startApp() throws MIDletStateChangeException {
        // startApp runs on first launch and again on each resume, so it shows the canvas every
        // time.
        display.setCurrent(screen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
}
