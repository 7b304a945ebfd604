/*
 * MIDlet entry point that builds every screen once in its constructor and exposes them, with the
 * Display, through public static fields, so other classes can switch screens without holding
 * references. Saved options are loaded before startApp shows the first screen. exitApp reaches the
 * running instance through a static handle.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * IxreTor, una calculadora gráfica para el celular.
 */
public class IxreTor extends MIDlet {

    private static IxreTor instance;
    public static Display display;
    public static GraphCanvas menu;
    public static CalcMode options;
    public static CalculationHistory history;
    public static HelpScreen help;

    /**
     * Crea la aplicación de forma singleton.
     */
    public IxreTor() {
        // Stored so that the static exitApp can call notifyDestroyed, which means exitApp must not
        // run before this constructor.
        instance = this;
        display = Display.getDisplay(this);
        menu = new GraphCanvas();
        options = new CalcMode();
        history = new CalculationHistory();
        help = new HelpScreen();
        // Runs after CalcMode has opened its record store. Its form fields still show the defaults
        // taken at construction until refresh() copies the loaded values into them.
        options.loadSettings();
    }

    /**
     * Termina la aplicación.
     */
    public static void exitApp() {
        instance.notifyDestroyed();
    }

    /**
     * @return El display actual.
     */
    public Display getDisplay() {
        return display;
    }

    /**
     * Arranca la aplicación mostrando el menú inicial.
     * 
     * @exception MIDletStateChangeException
     */
    public void startApp() throws MIDletStateChangeException {
        menu.show();
    }

    /**
     * Pone la aplicación en pausa.
     */
    public void pauseApp() {
    }

    /**
     * Termina la aplicación.
     * 
     * @param unconditional Verdadero si la aplicación debe terminar sin condiciones.
     * 
     * @exception MIDletStateChangeException
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
}
