/*
 * Drives the ixretor.IxreTor MIDlet in MicroEmulator. Keys and pointer presses go to
 * IxreTor.screen, commands are pressed through Phone, and results come from IxreTor.history and
 * from pixel counts of an off-screen paint. Settings are static in OptionsForm and the key menu's
 * position in KeyMenu, so @Before resets both and clears the editor. No worker thread is joined
 * here; screen() flushes pending repaints before painting instead.
 */
package ixretor;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.History;
import unnamed.KeyMenu;
import unnamed.OptionsForm;
import unnamed.Phone;

/** The jobs of the MIDlet ixretor.IxreTor, run in MicroEmulator. */
public class IxreTorTest {

    /**
     * Colours of the plot line and of the keypad boxes.
     */
    static final int CURVE = 0x7F7FFF, BOX = 0xFFA500;

    @BeforeClass
    public static void start() {
        Phone.start("ixretor.IxreTor");
    }

    @Before
    public void editEmpty() throws Exception {
        OptionsForm.minX = OptionsForm.minY = OptionsForm.minZ = -5;
        OptionsForm.maxX = OptionsForm.maxY = OptionsForm.maxZ = 5;
        // rangeX and rangeY are kept equal to max minus min: 10 for -5..5.
        OptionsForm.rangeX = OptionsForm.rangeY = 10;
        OptionsForm.trigMode = 0;
        while (!KeyMenu.isAtRoot()) {
            KeyMenu.goBack();
        }
        key('*');                         // leaves a plot, or opens math
        // If * opened math instead, step back out.
        if (!KeyMenu.isAtRoot()) {
            KeyMenu.goBack();
        }
        // Repeats until Clear is no longer shown, pressing LEFT before each Clear.
        while (Phone.shows(IxreTor.screen, "Clear")) {
            key(IxreTor.screen.getKeyCode(Canvas.LEFT));
            Phone.press(IxreTor.screen, "Clear");
        }
        IxreTor.screen.showScreen();
    }

    /** Presses keys: digits, '*' and '#' by their characters. */
    static void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            key(keys.charAt(i));
        }
    }

    static void key(int code) {
        IxreTor.screen.keyPressed(code);
    }

    static int game(int action) {
        return IxreTor.screen.getKeyCode(action);
    }

    /** Types, presses Calc and answers the newest value in the history. */
    static String calc(String keys) throws Exception {
        type(keys);
        Phone.press(IxreTor.screen, "Calc");
        // Index 0 is the newest entry; an expression that cannot be evaluated leaves it unchanged.
        return IxreTor.history.resultText(0);
    }

    static Image screen() {
        IxreTor.screen.serviceRepaints();     // the event thread's paint shares Parser's state
        Image image = Image.createImage(IxreTor.screen.getWidth(), IxreTor.screen.getHeight());
        IxreTor.screen.paint(image.getGraphics());
        return image;
    }

    static int grid(int rgb) {
        // Counts a colour in the middle region, where the keypad or the plot is drawn.
        return Phone.count(screen(), rgb, 0, 60, 176, 160);
    }

    @Test
    public void startShowsTheKeypadWithTheHistoryOverIt() throws Exception {
        assertSame(IxreTor.screen, Phone.current(IxreTor.display));
        assertTrue("the math box", grid(BOX) > 100);
        assertTrue(Phone.shows(IxreTor.screen, "Exit"));
        int text = Phone.count(screen(), 0x000000, 0, 20, 176, 50);
        calc("9*19");
        // A new history entry changes the black text drawn above the keypad.
        assertTrue(Phone.count(screen(), 0x000000, 0, 20, 176, 50) != text);
    }

    @Test
    public void keysTouchCursorAndDeleteEnterAnExpression() throws Exception {
        type("12");
        assertTrue(Phone.shows(IxreTor.screen, "Clear"));
        assertFalse(Phone.shows(IxreTor.screen, "Exit"));
        int left = game(Canvas.LEFT), right = game(Canvas.RIGHT);
        key(left);
        key(left);
        type("3");                    // 3|12
        key(left);
        key(left);                    // wraps to the end
        type("#5");
        key(right);                   // wraps to the start
        type("*2");                   // -312.5
        key(-8);
        IxreTor.screen.pointerPressed(87, 88);    // the box of 5
        // The 5 from the pointer went in at the start, and the history keeps the entry as 5312.5.
        assertEquals("5312.5", calc(""));
        assertEquals("5312.5", IxreTor.history.entryText(0));
        // Exit returns once the editor is empty.
        assertTrue(Phone.shows(IxreTor.screen, "Exit"));

        type("2**");                  // 2, then math and pow
        key(game(Canvas.DOWN));       // back to math
        type("1");                    // +
        key('*');
        key(-11);                     // back to the root
        // The expression is 2+3.
        assertEquals("5", calc("3"));

        type("*#25");                 // P(5
        key(right);
        assertEquals("20", calc("2"));
        type("*#35");                 // C(5
        key(right);
        assertEquals("10", calc("2"));

        type("9");
        Phone.press(IxreTor.screen, "Clear");
        assertTrue(Phone.shows(IxreTor.screen, "Exit"));

        calc("7");
        type("1234");
        key(game(Canvas.DOWN));       // recalls 7, shorter than the cursor
        type("5");                    // 5|7
        // The 5 lands before the recalled 7, giving 57, and that text is what the history keeps.
        assertEquals("57", calc(""));
        assertEquals("57", IxreTor.history.entryText(0));
    }

    @Test
    public void upAndDownRecallCopiesOfTheHistory() throws Exception {
        calc("7");
        calc("8*19");                 // 8+9
        key(game(Canvas.DOWN));       // the newest
        key(game(Canvas.LEFT));
        // -8 deletes the character before the cursor.
        key(-8);                      // 8+
        type("2");
        assertEquals("10", calc(""));
        // Editing a recalled copy leaves the stored 8+9 unchanged.
        assertEquals("8+9", IxreTor.history.entryText(1));
        key(game(Canvas.DOWN));
        key(game(Canvas.DOWN));       // the one before
        assertEquals("17", calc(""));
        String oldest = IxreTor.history.entryText(IxreTor.history.size() - 1);
        // UP from the empty editor recalls the oldest entry, and Calc makes it the newest.
        key(game(Canvas.UP));
        Phone.press(IxreTor.screen, "Calc");
        assertEquals(oldest, IxreTor.history.entryText(0));
    }

    @Test
    public void calcKeepsEightValuesSavesThemAndAnswersAns() throws Exception {
        // 0.1+0.2 prints as 0.3 because toString keeps 15 significant digits.
        assertEquals("0.3", calc("0#1*10#2"));
        // 7/2.
        assertEquals("3.5", calc("7*52"));
        assertEquals("7", calc("*7*42"));               // ANS*2
        // The entry keeps ANS as text; the value is 3.5 times 2.
        assertEquals("ANS*2", IxreTor.history.entryText(0));
        int size = IxreTor.history.size();
        // Calc on an empty editor adds no entry.
        Phone.press(IxreTor.screen, "Calc");
        assertEquals(size, IxreTor.history.size());
        // "1+" is unfinished, so the latest value is still 7 and the text stays, with Clear shown.
        assertEquals("7", calc("1*1"));
        assertTrue(Phone.shows(IxreTor.screen, "Clear"));
        Phone.press(IxreTor.screen, "Clear");
        Phone.press(IxreTor.screen, "Clear");
        for (int i = 1; i <= 9; i++) {
            calc(String.valueOf(i));
        }
        // Only eight entries are kept: after 1 through 9, the oldest left is 2.
        assertEquals(8, IxreTor.history.size());
        assertEquals("2", IxreTor.history.entryText(7));

        calc("0#1*10#2");
        // A new History loads the saved entries together with their results.
        History loaded = new History();
        loaded.load();
        assertEquals(8, loaded.size());
        assertEquals("0.1+0.2", loaded.entryText(0));
        assertEquals("0.3", loaded.resultText(0));
        assertEquals("9", loaded.resultText(1));
    }

    @Test
    public void anExpressionInXIsPlottedPannedAndLeft() throws Exception {
        type("*8");
        Phone.press(IxreTor.screen, "Calc");
        int row = Phone.rowOf(screen(), CURVE, 88);
        assertTrue(row > 60 && row < 120);
        // The plot covers the keypad.
        assertEquals(0, grid(BOX));
        key('8');
        assertTrue("the origin moves down", Phone.rowOf(screen(), CURVE, 88) > row);
        key(game(Canvas.UP));
        assertEquals(row, Phone.rowOf(screen(), CURVE, 88));
        key('1');
        // Key 1 widens x by one on each side: minX -6 and range 12.
        assertEquals(-6, OptionsForm.minX);
        assertEquals(12, OptionsForm.rangeX);
        key('*');
        assertTrue(grid(BOX) > 100);
        // An expression in x is stored with the undefined value.
        assertEquals("NaN", IxreTor.history.resultText(0));

        Phone.press(IxreTor.screen, "Calc");
        assertTrue(grid(CURVE) > 10);
        // A touch leaves the plot and brings back the keypad.
        IxreTor.screen.pointerPressed(87, 88);
        assertEquals(0, grid(CURVE));
        assertTrue(grid(BOX) > 100);
    }

    @Test
    public void anExpressionInYIsASurfaceOverThreeAxes() throws Exception {
        type("*8*01*9");              // x sin(y
        Phone.press(IxreTor.screen, "Calc");
        Image plot = screen();
        assertTrue(Phone.count(plot, CURVE, 0, 0, 176, 176) > 100);
        // The X axis is red and the Y axis green.
        assertTrue("the X axis", Phone.count(plot, 0xFF0000, 0, 0, 176, 176) > 0);
        assertTrue("the Y axis", Phone.count(plot, 0x00FF00, 0, 0, 176, 176) > 0);

        key('*');
        Phone.press(IxreTor.screen, "Clear");
        Phone.press(IxreTor.screen, "Clear");
        Phone.press(IxreTor.screen, "Clear");
        type("**2*8*1*9");            // sqrt(x+y, undefined where x+y < 0
        Phone.press(IxreTor.screen, "Calc");
        assertEquals("no line to the top", 0, Phone.count(screen(), CURVE, 0, 0, 176, 10));
        assertTrue(grid(CURVE) > 100);
    }

    @Test
    public void optionsAreShownKeptSavedAndCancelled() throws Exception {
        Phone.press(IxreTor.screen, "Options");
        Form form = (Form) Phone.current(IxreTor.display);
        assertSame(IxreTor.settings, form);
        // Field 3 shows minX and field 1 pointCount.
        assertEquals("-5", ((TextField) form.get(3)).getString());
        assertEquals(String.valueOf(OptionsForm.pointCount), ((TextField) form.get(1)).getString());
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        ((TextField) form.get(1)).setString("20");
        ((TextField) form.get(3)).setString("3");
        ((TextField) form.get(4)).setString("002");
        ((TextField) form.get(9)).setString("00");
        ((TextField) form.get(6)).setString("");         // a cleared field keeps its value
        // Ok applies the form: minX -2 and maxX 3 with rangeX 5, minZ 0 from "00", minY -5 because
        // its field was cleared, 20 points, and trigMode 1.
        Phone.press(form, "Ok");
        assertSame(IxreTor.screen, Phone.current(IxreTor.display));
        assertEquals(-5, OptionsForm.minY);
        assertEquals(-2, OptionsForm.minX);
        assertEquals(3, OptionsForm.maxX);
        assertEquals(5, OptionsForm.rangeX);
        assertEquals(0, OptionsForm.minZ);
        assertEquals(20, OptionsForm.pointCount);
        assertEquals("1", calc("*0190"));               // sin(90) in degrees

        // refreshFields reloads from the statics, so field 3 shows -2; Cancel then leaves minX at
        // -2.
        IxreTor.settings.refreshFields();
        assertEquals("-2", ((TextField) form.get(3)).getString());
        ((TextField) form.get(3)).setString("1");
        Phone.press(form, "Cancel");
        assertEquals(-2, OptionsForm.minX);

        OptionsForm.minX = 0;
        OptionsForm.trigMode = 0;
        // A new OptionsForm loads the saved values over those set in code.
        new OptionsForm().loadSettings();
        assertEquals(-2, OptionsForm.minX);
        assertEquals(1, OptionsForm.trigMode);
    }

    @Test
    public void seventyPiShowsTheQuotes() throws Exception {
        type("70*07");
        // Entering 70 then *07 replaces the keypad with black text.
        assertEquals(0, grid(BOX));
        assertTrue(Phone.count(screen(), 0x000000, 0, 20, 176, 100) > 100);
    }
}
