package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import ixretor.IxreTor;

/**
 * This class manages a canvas to display the input
 * text and a visual interface for entering input.
 */
final public class CalcCanvas extends Canvas implements CommandListener {
    /** The parent midlet of this object. */
    private IxreTor app;
    /** A command to leave the midlet and return to the native device. */
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);
    /** A command to discard the input text. */
    private Command clearCommand = new Command("Clear", Command.EXIT, 1); 
    /** A command that executes and displays the input text. */
    private Command calcCommand = new Command("Calc", Command.OK, 1);
    /** A command to display the options screen. */
    private Command optionsCommand = new Command("Options", Command.SCREEN, 1);
    /** A vector to hold the list of tokens in the input text. */
    private Vector entries;
    /** The index of the current insertion point in the entries. */
    private int cursor;
    /**
     * The width of the display, the height of the input text panel and
     * the height of the panel holding the keypad or the graph.
     */
    private int displayWidth, panelHeight, gridHeight;
    /** The current visual mode of the canvas. */
    private int mode;

    /**
     * Built once in the constructor and then only read, as the two factors projectPoint uses to
     * shift a point by its y value.
     */
    private Number sin45 = null,
                   cos45 = null;

    /** Text displayed when the currently entered text string is "70PI". */
    private static final String[] quotes = {
        "Nos mathematici sumus",
        "isti veri poetae sed",
        "quod fingimus nos et",
        "probare decet.",
        "",
        "Leopold Kronecker" 
    };

    /**
     * Constructs a new canvas.
     * @param ixretor reference to the midlet that is managing this canvas.
     */
    public CalcCanvas(IxreTor ixretor) {
        // The cursor indexes the gaps between tokens, so it ranges from 0 to entries.size(); 0
        // inserts before the first token.
        this.entries =  new Vector();
        this.cursor = 0;

        app = ixretor;
        // Exit and Clear share one soft-key role: Exit is shown while entries is empty and Clear
        // otherwise, and every path that empties or fills entries swaps the two.
        this.addCommand(exitCommand);
        this.addCommand(calcCommand);
        this.addCommand(optionsCommand);
        this.setCommandListener(this);

        sin45 = new Number(45);
        sin45.sin();
        cos45 = new Number(45);
        cos45.cos();

        // One sample per 7 pixels of width; a 176-pixel canvas gives 25 samples per axis.
        OptionsForm.pointCount = getWidth() / 7;

        mode = MODE_TEXT;

        // The key tree must exist before the first paint or key event, because drawKeypad and
        // pressKey read the current menu.
        KeyMenu.buildTree();
    }

    /* Converts an x-coordinate from graph space to screen space. */
    private void placeXAxis(Number x) {
        x.subtract(OptionsForm.minX);
        x.divide(OptionsForm.rangeX);
        x.multiply(displayWidth);
    }

    /* Converts a y-coordinate from graph space to screen space. */
    private void placeYAxis(Number y) {
        y.subtract(OptionsForm.minY);
        y.divide(OptionsForm.rangeY);
        y.multiply(gridHeight);
        y.negate();
        y.add(gridHeight + panelHeight);
    }

    /* Converts a z-coordinate from graph space to a screen y-coordinate. */
    private void placeZAxis(Number y) {
        y.subtract(OptionsForm.minZ);
        y.divide(OptionsForm.maxZ - OptionsForm.minZ);
        y.multiply(gridHeight);
        y.negate();
        y.add(gridHeight + panelHeight);
    }

    /**
     * Figure out where some point in 3D space will land on the screen,
     * shifting it along the y-axis by fixed offsets.
     */
    private void projectPoint(Number x, Number y, Number z, Number xi, Number yi) {
        // xi becomes x - cos45*y. The shift is built first because set overwrites xi, and the
        // base coordinate is added last.
        xi.set(cos45);
        xi.multiply(y);
        xi.negate();
        xi.add(x);

        // yi becomes z - sin45*y, built in the same order.
        yi.set(sin45);
        yi.multiply(y);
        yi.negate();
        yi.add(z);

        // Both results are then mapped to screen space in place.
        placeXAxis(xi);
        placeZAxis(yi);
    }

    /**
     * Draw a line from 3D point a to 3D point b, projecting both points
     * onto the screen.
     */
    private void drawSegment(Graphics g, int x1, int y1, int z1, int x2, int y2, int z2) {
        // Fresh Numbers are needed for each endpoint because projectPoint writes its output into
        // xi and yi.
        Number xi1 = new Number(), yi1 = new Number(), xi2 = new Number(), yi2 = new Number();
        this.projectPoint(new Number(x1), new Number(y1), new Number(z1), xi1, yi1);
        this.projectPoint(new Number(x2), new Number(y2), new Number(z2), xi2, yi2);
        g.drawLine(xi1.toInt(), yi1.toInt(), xi2.toInt(), yi2.toInt());
    }

    /* Draw the three 3D axes on the graphics object. */
    private void draw3dAxes(Graphics g) {
        // X-axis
        g.setColor(255, 0, 0);
        // Each axis spans its option range on its own coordinate, with the other two held at 0.
        this.drawSegment(g, OptionsForm.minX, 0, 0, OptionsForm.maxX, 0, 0);

        // Y-axis
        g.setColor(0, 255, 0);
        this.drawSegment(g, 0, OptionsForm.minY, 0, 0, OptionsForm.maxY, 0);

        // Z-axis
        g.setColor(0, 0, 0);
        this.drawSegment(g, 0, 0, OptionsForm.minZ, 0, 0, OptionsForm.maxZ);
    }

    /** 
     * Draws a surface plot based on the input of the user in the canvas.
     * @param g the graphics object on which to draw the curve.
     */
    private void drawSurface(Graphics g) {
        g.setColor(127, 127, 255);

        try {
            // Any exception from parsing or evaluation ends the plot; segments already drawn stay
            // on screen, under the word "Error".
            Parser.parse(entries.elements());

            Number x = new Number(), y = new Number();
            Number xi = new Number();
            Number yi = new Number();

            // The memo arrays hold the screen points of the previous x row, indexed by j. Each new
            // point is joined to the same j in that row and to its neighbour in the current row,
            // which forms a wireframe.
            int[] memoZX = new int[OptionsForm.pointCount];
            int[] memoZY = new int[OptionsForm.pointCount];

            for(int i = 0; i < OptionsForm.pointCount; i++) {
                x.set(i);
                x.divide(OptionsForm.pointCount);
                x.multiply(OptionsForm.rangeX);
                x.add(OptionsForm.minX);

                for(int j = 0; j< OptionsForm.pointCount; j++) {
                    y.set(j);
                    y.divide(OptionsForm.pointCount);
                    y.multiply(OptionsForm.rangeY);
                    y.add(OptionsForm.minY);

                    projectPoint(x,
                                   y,
                                   Parser.evaluateXY(x, y),
                                   xi,
                                   yi);

                    // An undefined or infinite z leaves yi so too. Such a point is left out, as
                    // in drawCurve: it is marked in the memo, and no line joins it to its neighbours.
                    if(yi.isUndefined() || yi.isInfinite()) {
                        memoZX[j] = Integer.MIN_VALUE;
                        continue;
                    }

                    // Row 0 has no previous row to join.
                    if(i > 0 && memoZX[j] != Integer.MIN_VALUE)
                        g.drawLine(memoZX[j], memoZY[j], xi.toInt(), yi.toInt());

                    // The memo is overwritten only after the link above, because memo[j] still
                    // holds the previous row's point until here.
                    memoZX[j] = xi.toInt();
                    memoZY[j] = yi.toInt();

                    // previous value is still on the same row?
                    if(j > 0 && memoZX[j-1] != Integer.MIN_VALUE) {
                        // memo[j-1] already holds this row's point, since it was written on the
                        // previous j iteration.
                        g.drawLine(memoZX[j-1], memoZY[j-1], memoZX[j], memoZY[j]);
                    }
                }
                
            }
        } catch(Exception e) {
            g.drawString("Error", 2, panelHeight + 2, Graphics.LEFT | Graphics.TOP);
            return;
        }
    }

    /**
     * Draw x and y axes corresponding to where x = 0 and y = 0.
     * @param g the graphics object on which to draw the axes.
     */
    private void drawAxes(Graphics g) {
        Number holder = new Number();
        int x = 0, y = 0;

        // holder is reused for both axes, so it is reset to 0 before each conversion.
        holder.set(0);
        placeYAxis(holder);
        y = holder.toInt();
        g.drawLine(0, y, this.getWidth(), y);

        holder.set(0);
        placeXAxis(holder);
        x = holder.toInt();
        // The vertical axis starts below the input panel.
        g.drawLine(x, panelHeight, x, this.getHeight());
    }

    /** 
     * Draws a true function plot based on the input of the user in the canvas.
     * @param g the graphics object on which to draw the curve.
     */
    private void drawCurve(Graphics g) {
        g.setColor(127, 127, 255);

        try {
            Parser.parse(entries.elements());

            Number x = new Number(), y = null;
            int xprev = 0, yprev = 0;

            // Uses <=, so a curve takes pointCount + 1 samples.
            for(int i = 0; i <= OptionsForm.pointCount; i++) {
                x.set(i);
                x.divide(OptionsForm.pointCount);
                x.multiply(OptionsForm.rangeX);
                x.add(OptionsForm.minX);

                y = Parser.evaluateX(x);
                // Undefined or infinite samples are skipped without touching xprev and yprev, so
                // the next valid point is joined to the last valid one across the gap.
                if(!y.isUndefined() && !y.isInfinite()) {
                    // The conversions work in place, so they must follow evaluateX, which needs
                    // the graph-space x.
                    placeXAxis(x);
                    placeYAxis(y);

                    // (0,0) marks "no previous point". A previous point that lands exactly on the
                    // top-left corner also suppresses the next line.
                    if(!(xprev == 0 && yprev == 0)) {
                        g.drawLine(xprev, yprev, x.toInt(), y.toInt());
                    }

                    xprev = x.toInt();
                    yprev = y.toInt();
                }
            }
        } catch(Exception e) {
            g.drawString("Error", 2, panelHeight + 2, Graphics.LEFT | Graphics.TOP);
            return;
        }
    }

    /* Draw the current input text to the graphics object. */
    private void drawInputText(Graphics g) {
        int xi = 2, yi = 2;

        g.setColor(0xffa500);
        g.fillRoundRect(0, 0, displayWidth, panelHeight, 5, 5);
        g.setColor(0x000000);
        g.drawRoundRect(0, 0, displayWidth, panelHeight, 5, 5);

        // Runs to size() inclusive so the cursor bar can appear after the last token.
        for(int i = 0; i <= entries.size(); i++) {
            if(mode == MODE_TEXT && i == cursor) {
                String str = "|";
                g.setColor(0xffffff);
                g.drawString(str, xi, yi, Graphics.LEFT | Graphics.TOP); 
                g.setColor(0);
                xi += g.getFont().stringWidth(str);
            }
            
            if(i < entries.size()) {
                String str = (String)entries.elementAt(i);

                // Wraps to a new line when a token would reach within 2 pixels of the right edge.
                // A token wider than the screen still overflows.
                if(xi+g.getFont().stringWidth(str) >= this.getWidth() - 2) {
                    xi = 2;
                    yi += g.getFont().getHeight();
                }

                g.drawString(str, xi, yi, Graphics.LEFT | Graphics.TOP); 
                xi += g.getFont().stringWidth(str);
            }
        }
    }

    /** 
     * Draws the screen. This override is only called by the system. 
     * @param g the graphics object passed to the canvas by the system.
     */
    public final void paint(Graphics g) {
        // clear the canvas with a black background
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        String entryText = joinEntries();

        // These sizes are recomputed on every paint, before any helper uses them. Key and pointer
        // handlers use the values from the last paint.
        displayWidth = this.getWidth();
        // One font line per full display width of joined text, plus 4 pixels; with font height 12,
        // text width 300 and width 176: 12*(300/176+1)+4 = 28.
        panelHeight = g.getFont().getHeight() *
            (g.getFont().stringWidth(entryText) / displayWidth + 1) + 4;
        gridHeight = this.getHeight() - panelHeight;

        /*******************************************/
        // input text drawing
        /*******************************************/
        drawInputText(g);

        // panel to hold the graph or keyboard
        g.setColor(0xffffe0);
        g.fillRoundRect(0, panelHeight, displayWidth, gridHeight, 5, 5);
        g.setColor(0x000000);
        g.drawRoundRect(0, panelHeight, displayWidth, gridHeight, 5, 5);

        /*******************************************/
        // extra content
        /*******************************************/
        if(entryText.equals("70PI")) {
            int yi = panelHeight + 2;
            for(int i = 0; i < quotes.length; i++) {
                g.drawString(quotes[i], this.getWidth() / 2, yi, Graphics.HCENTER | Graphics.TOP);
                yi += g.getFont().getHeight();
            }
        }
        else {
            switch(mode) {
                case MODE_TEXT:
                    // The same inset rectangle is passed to KeyMenu.hitTest in pointerPressed; the
                    // two must stay in step.
                    KeyMenu.drawKeypad(g, 2, panelHeight + 2, displayWidth - 2, gridHeight - 2);

                    if(KeyMenu.isAtRoot()) {
                        g.setColor(0);

                        int xi = this.getWidth() - 2, yi = panelHeight + 2;
                        int height = g.getFont().getHeight();

                        // Each history item takes two lines: the expression left-aligned with "
                        // =", then the result right-aligned below it.
                        for(int i = 0; i < IxreTor.history.size(); i++) {
                            g.drawString(IxreTor.history.entryText(i) + " =",
                                    2,
                                    yi,
                                    Graphics.LEFT | Graphics.TOP);

                            yi += height;

                            g.drawString(IxreTor.history.resultText(i),
                                         xi,
                                         yi,
                                         Graphics.RIGHT | Graphics.TOP);

                            yi += height;
                        }
                    }
                    break;

                case MODE_CURVE: drawAxes(g); drawCurve(g); break;
                case MODE_SURFACE: draw3dAxes(g); drawSurface(g); break;
                default:
                    break;
            }
        }

        g.setColor(0xffa500);

        // draw the footer
        g.drawString("contact@mail.example",
                this.getWidth() / 2,
                this.getHeight(),
                Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Forwards repeated key events to the key press handler, except for
     * the star and pound keys whose repeated events are thrown away.
     */
    public final void keyRepeated(int keyCode) {
        // Other keys auto-repeat through keyPressed.
        if(keyCode != '*' && keyCode != '#')
            keyPressed(keyCode); 
    }

    /** Processes the down event of a key press. */
    public final void keyPressed(int keyCode) {
        switch(mode) {
            case MODE_TEXT:
                // The keypad is consulted first, so keys it maps are consumed there and never
                // reach the navigation branches below.
                if(KeyMenu.pressKey(keyCode)) {
                    if(KeyMenu.selected != null) {
                        appendEntry(KeyMenu.selected);
                    }
                }
                else if(!KeyMenu.isAtRoot() &&
                       (keyCode == -11 || getGameAction(keyCode) == Canvas.DOWN)) {
                    KeyMenu.goBack();
                }
                else if(getGameAction(keyCode) == Canvas.LEFT) {
                    // LEFT and RIGHT wrap the cursor between 0 and size().
                    if(cursor > 0)
                        cursor--;
                    else 
                        cursor = entries.size();
                }
                else if(getGameAction(keyCode) == Canvas.RIGHT) {
                    if(cursor < entries.size())
                        cursor++;
                    else
                        cursor = 0;
                }
                else if(getGameAction(keyCode) == Canvas.UP) {
                    // Recall replaces entries with a copy from the history, puts the cursor at its
                    // start and swaps Exit and Clear to match.
                    entries = IxreTor.history.previous();
                    cursor = 0;

                    if(entries.size() == 0) {
                        this.removeCommand(clearCommand);
                        this.addCommand(exitCommand);
                    }
                    else {
                        this.removeCommand(exitCommand);
                        this.addCommand(clearCommand);
                    }
                }
                else if(getGameAction(keyCode) == Canvas.DOWN) {
                    entries = IxreTor.history.next();
                    cursor = 0;
                    if(entries.size() == 0) {
                        this.removeCommand(clearCommand);
                        this.addCommand(exitCommand);
                    }
                    else {
                        this.removeCommand(exitCommand);
                        this.addCommand(clearCommand);
                    }
                }
                else if(keyCode == -8) {
                    // delete the entry before the cursor
                    deleteLast();
                }
                this.repaint();
                break;

            case MODE_CURVE:
            case MODE_SURFACE:
                // Direction keys are translated to digits so both share the handlers below.
                switch(getGameAction(keyCode)) {
                    case UP:    keyCode='2'; break;
                    case LEFT:  keyCode='4'; break;
                    case RIGHT: keyCode='6'; break;
                    case DOWN:  keyCode='8'; break;
                    default:
                        break;
                }

                switch(keyCode) {
                    // 2, 8, 4 and 6 pan by one unit and keep the span. 1 and 3 widen by one unit
                    // on each side. 7 and 9 narrow only while the span exceeds 2, so these keys
                    // never bring a range below 1.
                    case '2': OptionsForm.minY--; OptionsForm.maxY--; break;
                    case '8': OptionsForm.minY++; OptionsForm.maxY++; break;
                    case '4': OptionsForm.minX++; OptionsForm.maxX++; break;
                    case '6': OptionsForm.minX--; OptionsForm.maxX--; break;
                    case '3': OptionsForm.minY--; OptionsForm.maxY++; break;
                    case '1': OptionsForm.minX--; OptionsForm.maxX++; break;
                    case '9': if(OptionsForm.maxY-2>OptionsForm.minY) {
                                  OptionsForm.minY++; OptionsForm.maxY--; } break;
                    case '7': if(OptionsForm.maxX-2>OptionsForm.minX) {
                                  OptionsForm.minX++; OptionsForm.maxX--; } break;
                    case KEY_STAR: mode = MODE_TEXT; break;
                    default:
                        break;
                }

                // Ranges are rederived after every key, since the cases above change only min and
                // max.
                OptionsForm.rangeX = OptionsForm.maxX - OptionsForm.minX;
                OptionsForm.rangeY = OptionsForm.maxY - OptionsForm.minY;
                this.repaint();
                break;

            default:
                break;
        }
    }

    /** Handles touchpad press events. */
    public final void pointerPressed(int x, int y) {
        if(mode == MODE_TEXT) {
            // In graph modes any tap returns to text mode instead of selecting a key.
            if(KeyMenu.hitTest(x, y, 2, panelHeight + 2, displayWidth - 2, gridHeight - 2)) {
                if(KeyMenu.selected != null)
                    appendEntry(KeyMenu.selected);
            }
        }
        else
            mode = MODE_TEXT;

        this.repaint();
    }

    /** Handles command events signalled by the system. */
    public final void commandAction(Command c, Displayable d) {
        if(c == exitCommand) {
            app.notifyDestroyed();
        }
        else if(c == optionsCommand) {
            // show the options form
            IxreTor.settings.refreshFields();
        }
        else if(c == clearCommand) {
            deleteLast();
        }
        else if(c == calcCommand) {
            // evaluate the input text when pressing the calculate command
            String input = null;
            mode = MODE_TEXT;

            // A "y" token selects a surface and ends the scan. Otherwise any "x" selects a curve,
            // and with neither the input is evaluated.
            for(Enumeration e = entries.elements(); e.hasMoreElements();) {
                input = (String)e.nextElement();
                if(input.equals("x") && mode == MODE_TEXT)
                    mode = MODE_CURVE;
                if(input.equals("y")) {
                    mode = MODE_SURFACE;
                    break;
                }
            }

            // On an exception, entries and the chosen mode stay as they are and the error is shown
            // in an alert.
            try {
                if(mode == MODE_TEXT) {
                    Parser.parse(entries.elements());
                    Number result = Parser.evaluate();

                    // The entries vector itself goes to the history, and the canvas starts a new
                    // one.
                    IxreTor.history.push(entries, result);
                    entries = new Vector();
                    cursor = 0;

                    this.removeCommand(clearCommand);
                    this.addCommand(exitCommand);
                }
                else {
                    // In graph modes the entries stay on screen for plotting, so the history gets
                    // a separate vector with Number.DEFAULT as its result.
                    Vector copies = new Vector();
                    copies.ensureCapacity(entries.size());

                    for(Enumeration e = entries.elements(); e.hasMoreElements();)
                        copies.addElement(e.nextElement());

                    IxreTor.history.push(copies, Number.DEFAULT);
                }
            }
            catch(Exception e) {
                IxreTor.display.setCurrent(new Alert("Error", e.getMessage(), null, AlertType.ERROR));
            }

            this.repaint();
        }
    }

    /* Delete the entry before the cursor. */
    private void deleteLast() {
        // At cursor 0 nothing is removed, but the Exit/Clear state is still refreshed.
        if(cursor > 0) {
            cursor--;
            entries.removeElementAt(cursor);
        }

        if(entries.size() == 0) {
            this.removeCommand(clearCommand);
            this.addCommand(exitCommand);
        }

        this.repaint();
    }

    /* Insert an element at the cursor. */
    private void appendEntry(String str) {
        // Empty labels are ignored.
        if(str.equals(""))
            return;

        entries.insertElementAt(str, cursor);
        cursor++;

        // The first token swaps Exit for Clear.
        if(entries.size() == 1) {
            this.removeCommand(exitCommand);
            this.addCommand(clearCommand);
        }

        // Compared by identity: selected labels are the same instances as in Parser.TOKENS.
        // TOKENS[41] is inserted after the cursor without advancing it, so the cursor stays
        // between the pair.
        if(str == Parser.TOKENS[42] ||
                str == Parser.TOKENS[43])
            entries.insertElementAt(Parser.TOKENS[41], cursor);
    }

    /* Return a String made up of all of the chars in the entries spliced together. */
    private String joinEntries() {
        StringBuffer buf =  new StringBuffer();

        for(Enumeration e= entries.elements(); e.hasMoreElements();)
            buf.append(e.nextElement());
        
        return buf.toString();
    }

    /** Show the canvas. */
    public final void showScreen() {
        IxreTor.display.setCurrent(this);
    }

    private static final int MODE_TEXT = 0;
    private static final int MODE_CURVE = 1;
    private static final int MODE_SURFACE = 2;
}
