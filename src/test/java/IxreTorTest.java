/*
 * Drives the IxreTor MIDlet in MicroEmulator through its canvas, IxreTor.menu. Keys and pointer
 * presses go straight to the canvas, commands are pressed through Phone, and results are read from
 * IxreTor.history and from pixel counts of an off-screen paint. Settings are static in CalcMode
 * and the key menu's position is static in Menu, so @Before resets them and empties the
 * expression. The canvas draws on a worker thread, so each key and command is followed by settle
 * before anything is read.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Phone;

/** The jobs of the MIDlet IxreTor, run in MicroEmulator. */
public class IxreTorTest {

    /**
     * Colours looked for in the painted screen: the plot line, the keypad boxes, and the palette
     * background.
     */
    static final int CURVE = 0x7F7FFF, KEY = 0xFFA500, PANEL = 0xFFFFE0;

    @BeforeClass
    public static void start() {
        Phone.start("IxreTor");
    }

    @Before
    public void editEmpty() throws Exception {
        // The MIDlet is started once, so these statics carry across tests; the ranges go back to
        // -5..5 and the resolution to 25.
        CalcMode.xMin = CalcMode.yMin = CalcMode.zMin = -5;
        CalcMode.xMax = CalcMode.yMax = CalcMode.zMax = 5;
        CalcMode.angleMode = CalcMode.interfaceIndex = 0;
        CalcMode.resolution = 25;
        // Both display flags on; the axes test turns them off one at a time.
        CalcMode.showFlags[0] = CalcMode.showFlags[1] = true;
        while (!Menu.atRoot()) {
            Menu.goBack();
        }
        // An empty token Vector clears the expression being edited.
        IxreTor.menu.setTokens(new Vector());
        IxreTor.menu.show();
        settle();
    }

    /** Waits for the canvas's drawing thread. */
    static void settle() throws Exception {
        // The worker field is private, so reflection is used to reach the thread and join it; join
        // returns at once if the thread has finished.
        Field worker = GraphCanvas.class.getDeclaredField("worker");
        worker.setAccessible(true);
        ((Thread) worker.get(IxreTor.menu)).join();
    }

    /** Presses keys: digits, '*' and '#' by their characters. */
    static void type(String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            key(keys.charAt(i));
        }
    }

    static void key(int code) throws Exception {
        // Sends the key to the canvas and waits for its redraw.
        IxreTor.menu.keyPressed(code);
        settle();
    }

    static int game(int action) {
        // Maps a game action to this canvas's key code, so tests do not hard-code device numbers.
        return IxreTor.menu.getKeyCode(action);
    }

    /**
     * Reads the newest kept value, which is still the previous one when the expression cannot be
     * evaluated.
     */
    static String calculate(String keys) throws Exception {
        type(keys);
        Phone.press(IxreTor.menu, "Calcular");
        settle();
        return IxreTor.history.latestResult.toString();
    }

    static Image screen() {
        // Paints the canvas into an image of the same size so its pixels can be counted.
        Image image = Image.createImage(IxreTor.menu.getWidth(), IxreTor.menu.getHeight());
        IxreTor.menu.paint(image.getGraphics());
        return image;
    }

    /** Pixels of a colour in the lower half, where the keypad or the plot is. */
    static int lower(int rgb) {
        return Phone.count(screen(), rgb, 0, 100, 176, 170);
    }

    /** Calcular on an expression with x or y, then an entry of "Elegir:". */
    static void choose(String keys, int entry) throws Exception {
        type(keys);
        Phone.press(IxreTor.menu, "Calcular");
        List list = (List) Phone.current(IxreTor.display);
        assertEquals("Elegir:", list.getTitle());
        // Selecting alone fires no command, so SELECT_COMMAND is delivered to the menu directly.
        list.setSelectedIndex(entry, true);
        IxreTor.menu.commandAction(List.SELECT_COMMAND, list);
        settle();
        assertSame(IxreTor.menu, Phone.current(IxreTor.display));
    }

    @Test
    public void startShowsTheKeypadInThePalette() throws Exception {
        assertSame(IxreTor.menu, Phone.current(IxreTor.display));
        // The palette background fills the lower half, and the orange boxes include the matem box.
        assertTrue(lower(PANEL) > 1000);
        assertTrue("the matem box", lower(KEY) > 100);
        assertTrue(Phone.shows(IxreTor.menu, "Calcular"));
        assertFalse(Phone.shows(IxreTor.menu, "Borrar"));
    }

    @Test
    public void keysTouchCursorAndDeleteEnterAnExpression() throws Exception {
        type("12");
        assertTrue(Phone.shows(IxreTor.menu, "Borrar"));
        int left = game(Canvas.LEFT), right = game(Canvas.RIGHT);
        key(left);
        key(left);
        type("3");                    // 3|12
        key(left);
        key(left);                    // wraps to the end: 312|
        type("#5");                   // 312.5|
        key(right);                   // wraps to the start
        type("*2");                   // -312.5
        key(-8);                      // deletes the "-"
        IxreTor.menu.pointerPressed(87, 88);   // the box of 5
        settle();
        // The 5 from the pointer went in at the start, giving 5312.5. Calcular then empties the
        // editor, so Borrar disappears.
        assertEquals("5312.5", calculate(""));
        assertFalse(Phone.shows(IxreTor.menu, "Borrar"));

        key(game(Canvas.DOWN));       // "-" at the root
        type("3");
        key(game(Canvas.UP));         // "+" at the root
        // -3 + 4 = 1: DOWN put a minus before the 3 and UP put a plus before the 4.
        assertEquals("1", calculate("4"));

        type("2*7");                  // 2, then matem and var
        key(game(Canvas.DOWN));       // back to matem
        type("1");                    // +
        key('*');
        key(-11);                     // back to the root
        // The expression is 2+3.
        assertEquals("5", calculate("3"));

        type("9");
        Phone.press(IxreTor.menu, "Borrar");
        assertFalse(Phone.shows(IxreTor.menu, "Borrar"));
    }

    @Test
    public void twoArgumentFunctionsGetTheirSeparator() throws Exception {
        int right = game(Canvas.RIGHT);
        // Each key string enters a two-argument function and its first argument. RIGHT must then
        // add the ";" so the last digit becomes the second argument.
        type("*025");
        key(right);
        assertEquals("20", calculate("2"));          // P(5;2
        type("*033");
        key(right);
        assertEquals("1", calculate("3"));           // C(3;3
        type("*948");
        key(right);
        assertEquals("2", calculate("3"));           // root(8;3
        type("*988");
        key(right);
        assertEquals("3", calculate("2"));           // log(8;2
    }

    @Test
    public void calcularShowsTheValueKeepsItAndAnswersAns() throws Exception {
        int before = lower(KEY);
        // 1*12 enters 1+2.
        assertEquals("3", calculate("1*12"));
        assertFalse("the editor is empty", Phone.shows(IxreTor.menu, "Borrar"));
        assertTrue("the result panel", Phone.count(screen(), KEY, 0, 0, 176, 40) > 0);
        // The result panel appears at the top and leaves the keypad area as it was.
        assertEquals(before, lower(KEY));
        IxreTor.history.show();
        assertEquals("1+2", IxreTor.history.getString(0));
        IxreTor.menu.show();
        settle();

        assertEquals("6", calculate("*71*42"));       // ANS*2
        // An empty editor gives the latest value again: 6.
        assertEquals("6", calculate(""));
        // "1+" cannot be evaluated, so the latest value stays 6 and the editor keeps its text,
        // leaving Borrar shown.
        assertEquals("6", calculate("1*1"));          // 1+ is unfinished
        assertTrue(Phone.shows(IxreTor.menu, "Borrar"));
    }

    @Test
    public void anExpressionInXIsPlottedPannedAndLeft() throws Exception {
        // *72 enters x, and entry 0 of Elegir: draws its graph.
        choose("*72", 0);
        Image plot = screen();
        int row = Phone.rowOf(plot, CURVE, 88);
        // The line crosses the middle column somewhere in the middle rows.
        assertTrue(row > 60 && row < 120);
        key('8');
        assertTrue("the origin moves down", Phone.rowOf(screen(), CURVE, 88) > row);
        key(game(Canvas.UP));
        // UP undoes exactly the shift made by 8.
        assertEquals(row, Phone.rowOf(screen(), CURVE, 88));
        key('7');
        // Key 7 pulls both x limits in by one.
        assertEquals(-4, CalcMode.xMin);
        assertEquals(4, CalcMode.xMax);
        key('*');
        assertTrue(lower(KEY) > 100);
        // The * key leaves the graph: the keypad returns and no line remains.
        assertEquals(0, lower(CURVE));

        IxreTor.menu.setTokens(new Vector());
        // Entries 3 and 4 also draw a line in the lower half.
        choose("*72", 3);
        assertTrue(lower(CURVE) > 10);
        IxreTor.menu.setTokens(new Vector());
        choose("*72", 4);
        assertTrue(lower(CURVE) > 10);
        IxreTor.history.show();
        // Graphing keeps "x" in the history.
        assertEquals("x", IxreTor.history.getString(0));
    }

    @Test
    public void theAxesShowTicksAndLabelsAsTheOptionsSay() throws Exception {
        choose("*72", 0);
        int all = Phone.count(screen(), PANEL, 0, 20, 176, 176);
        CalcMode.showFlags[0] = false;
        // Keys 4 and 6 follow each flag change so the plot is drawn again with the new flags
        // before counting.
        key('4');
        key('6');
        int labels = Phone.count(screen(), PANEL, 0, 20, 176, 176);
        CalcMode.showFlags[1] = false;
        key('4');
        key('6');
        int axes = Phone.count(screen(), PANEL, 0, 20, 176, 176);
        // Fewer palette pixels means more drawn over them. Turning off numbers and ticks, then the
        // axes, leaves more background showing.
        assertTrue("numbers and ticks", all < labels);
        assertTrue("0, X and Y", labels < axes);
    }

    @Test
    public void anExpressionInYIsASurfaceOverThreeAxes() throws Exception {
        choose("*72**11*73", 0);                       // x sin(y
        // x sin(y is drawn as a surface with many line pixels.
        assertTrue(lower(CURVE) > 100);
        Image plot = screen();
        // The Y axis is dark grey and the Z axis a lighter grey.
        assertTrue("the Y axis", Phone.count(plot, 0x555555, 0, 0, 176, 176) > 0);
        assertTrue("the Z axis", Phone.count(plot, 0x888888, 0, 0, 176, 176) > 10);
        key('2');
        // Key 2 moves only the z range, down by one, and y stays put; DOWN moves z back.
        assertEquals(-6, CalcMode.zMin);
        assertEquals(4, CalcMode.zMax);
        assertEquals(-5, CalcMode.yMin);
        key(game(Canvas.DOWN));
        assertEquals(-5, CalcMode.zMin);

        IxreTor.menu.setTokens(new Vector());
        choose("*92*72*1*73", 0);                      // sqrt(x+y, undefined where x+y < 0
        // Where sqrt(x+y) is undefined no line is drawn, so nothing reaches the top strip.
        assertEquals("no line to the top", 0, Phone.count(screen(), CURVE, 0, 0, 176, 10));
        assertTrue(lower(CURVE) > 100);
    }

    @Test
    public void intersectionAndInflectionsShowTheNotice() throws Exception {
        for (int entry = 1; entry <= 2; entry++) {
            IxreTor.menu.setTokens(new Vector());
            choose("*72", entry);
            // Entries 1 and 2 show a notice in black text instead of the keypad or a line, and *
            // returns to the keypad.
            assertEquals(0, lower(KEY));
            assertEquals(0, lower(CURVE));
            assertTrue(Phone.count(screen(), 0x000000, 0, 20, 176, 60) > 50);
            key('*');
            assertTrue(lower(KEY) > 100);
        }
    }

    @Test
    public void optionsAreShownKeptSavedAndCancelled() throws Exception {
        Phone.press(IxreTor.menu, "Opciones");
        Form form = (Form) Phone.current(IxreTor.display);
        // Field 3 shows xMin and field 1 the resolution.
        assertEquals("-5", ((TextField) form.get(3)).getString());
        assertEquals(String.valueOf(CalcMode.resolution), ((TextField) form.get(1)).getString());
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        ((TextField) form.get(1)).setString("20");
        ((TextField) form.get(3)).setString("3");
        ((TextField) form.get(4)).setString("002");
        ((TextField) form.get(7)).setString("00");
        ((TextField) form.get(5)).setString("");         // a cleared field keeps its value
        ((ChoiceGroup) form.get(10)).setSelectedIndex(1, true);
        // Aceptar applies the form: angle mode 1, resolution 20, xMin -2 and xMax 3 from fields 3
        // and 4, zMin 0 from "00", yMin still -5, and the second interface, which draws no
        // palette.
        Phone.press(form, "Aceptar");
        settle();
        assertSame(IxreTor.menu, Phone.current(IxreTor.display));
        assertEquals(-5, CalcMode.yMin);
        assertEquals(-2, CalcMode.xMin);
        assertEquals(3, CalcMode.xMax);
        assertEquals(0, CalcMode.zMin);
        assertEquals(20, CalcMode.resolution);
        assertEquals("the palette", 0, lower(PANEL));
        assertEquals("1", calculate("**190"));          // sin(90) in degrees

        // refresh reloads the fields from CalcMode, so field 3 now shows -2.
        IxreTor.options.refresh();
        assertEquals("-2", ((TextField) form.get(3)).getString());
        ((TextField) form.get(3)).setString("1");
        Phone.press(form, "Cancelar");
        // Cancelar keeps the stored value although field 3 was edited.
        assertEquals(-2, CalcMode.xMin);

        CalcMode.xMin = 0;
        CalcMode.angleMode = 0;
        // A new CalcMode loads the values saved by Aceptar over those set in code.
        new CalcMode().loadSettings();
        assertEquals(-2, CalcMode.xMin);
        assertEquals(1, CalcMode.angleMode);
        assertEquals(1, CalcMode.interfaceIndex);
    }

    @Test
    public void historyKeepsNineWithoutRepeatsAndGivesThemBack() throws Exception {
        for (int i = 1; i <= 9; i++) {
            // Enters 1+1 through 9+9.
            calculate(i + "*1" + i);
        }
        // Repeating 9+9 adds no entry.
        calculate("9*19");
        // 2*45 enters 2*5, the tenth distinct entry. The oldest, 1+1, is dropped, and nine remain,
        // newest first.
        assertEquals("10", calculate("2*45"));
        IxreTor.history.show();
        assertEquals(9, IxreTor.history.size());
        assertEquals("2*5", IxreTor.history.getString(0));
        assertEquals("9+9", IxreTor.history.getString(1));
        assertEquals("2+2", IxreTor.history.getString(8));

        IxreTor.history.setSelectedIndex(1, true);
        // Usar puts the chosen 9+9 back into the editor, and Calcular then gives 18.
        Phone.press(IxreTor.history, "Usar");
        settle();
        assertSame(IxreTor.menu, Phone.current(IxreTor.display));
        assertEquals("18", calculate(""));
        IxreTor.history.show();
        Phone.press(IxreTor.history, "Cancelar");
        assertSame(IxreTor.menu, Phone.current(IxreTor.display));

        // A new CalculationHistory reads the saved list: nine entries, 2*5 still first.
        CalculationHistory loaded = new CalculationHistory();
        loaded.show();
        assertEquals(9, loaded.size());
        assertEquals("2*5", loaded.getString(0));
        IxreTor.menu.show();
    }

    @Test
    public void helpIsShownAndLeft() throws Exception {
        Phone.press(IxreTor.menu, "Ayuda");
        assertSame(IxreTor.help, Phone.current(IxreTor.display));
        // ACEPTAR on the help screen returns to the menu.
        Phone.press(IxreTor.help, "ACEPTAR");
        assertSame(IxreTor.menu, Phone.current(IxreTor.display));
    }

    @Test
    public void seventyPiShowsThePoem() throws Exception {
        type("70*81");
        // Entering 70 then *81 replaces the keypad with black text.
        assertEquals(0, lower(KEY));
        assertTrue(Phone.count(screen(), 0x000000, 0, 20, 176, 100) > 100);
    }
}
