/*
 * A canvas that works as a calculator and function plotter. Number keys insert tokens from one of
 * three keypad pages at the cursor, and the star key cycles through the results view, the keypads
 * and the plot. Calc either evaluates the buffer through Parser and stores the expression and
 * value in results, or, when an x or y token is present, switches to the plot page. paint
 * recomputes width, headerHeight and plotHeight on every call, and all pixel transforms read them,
 * so plotting helpers must run only from paint.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ixretor.IxreTor;

/**
 * Scientific calculator.
 */
public final class Calculator extends Canvas implements CommandListener {

	/** Exits the application */
	private Command exitCommand;
	/** Clear an item from the input buffer */
	private Command clearCommand;
	/** Calculate result */
	private Command calcCommand;
	/** Input buffer */
	private Vector tokens = new Vector();
	/** Cursor position */
	private int cursor = 0;
	/** Past results */
	private Vector results = new Vector();
	/** Display page of results or input keypad */
	private int page = 0;
	/** Midlet we run inside of */
	private IxreTor midlet;
	
	/** Axes of the plotter */
	private int xMin = -5, xMax = 5, yMin = -5, yMax = 5, zMin = -5, zMax = 5;
	/** Width and height of the axes' ranges */
	private int xRange = xMax - xMin, yRange = yMax - yMin;
	/** Number of grid ticks in the x and y direction */
	private int gridSize = 25;
	/** Width of the plotting area */
	private int width;
	/** Height of the header with the input buffer */
	private int headerHeight;
	/** Height of the plotting area */
	private int plotHeight;
	
	/** Buttons on the input keypads */
	private static final String[][] keyLabels = { { "1", "2", "3", "4", "5", "6", "7", "8", "9", "next", "0", "." },
	{ "+", "-", "*", "/", "^",
	"(", ")", "sqrt(", "PI",
	"next", "e", "ANS" },
	{ "sin(", "cos(", "tan(", "asin(", "acos(", "atan(", "fac(", "log10(", "ln(", "next", "x", "y" } };
	
	/** About quotes */
	private static final String[] quotes = {
			"Nos mathematici sumus",
			"isti veri poetae sed",
			"quod fingimus nos et",
			"probare decet.",
			"",
			"Leopold Kronecker" };
	
	/** Cached values for 45 degrees */
	private Number sin45 = null, cos45 = null;
	
	public Calculator(IxreTor midlet) {
		this.midlet = midlet;

		// Create the commands
		exitCommand = new Command("Exit", Command.EXIT, 0);
		// Clear is not added here: appendToken swaps it in for Exit when the buffer gets its first
		// token, and backspace and resetInput swap back when the buffer empties.
		clearCommand = new Command("Clear", Command.EXIT, 0);
		calcCommand = new Command("Calc", Command.OK, 0);

		// Setup the UI
		addCommand(exitCommand);
		addCommand(calcCommand);
		setCommandListener(this);
		
		// Used for coordinate system transforms in plotting
		sin45 = new Number(45);
		sin45.sin();
		cos45 = new Number(45);
		cos45.cos();
		// The grid scales with the screen. A 176-pixel-wide canvas gives 176/7 = 25, so
		// drawSurface evaluates 25 x 25 points and drawCurve takes 626 samples.
		gridSize = getWidth()/7;
	}
	
	/** <code>xPixel := (element - this.xMin)*this.width/this.xRange</code> */
	private void toPixelX(Number element) {
		// Example with xMin -5, xRange 10 and width 176: element 0 becomes 5, then 0.5, then pixel
		// 88.
		element.subtract(xMin);
		element.divide(xRange);
		element.multiply(width);
	}
	
	/** <code>yPixel := this.height - (element - this.yMin)*this.height/this.yRange</code> */
	private void toPixelY(Number element) {
		element.subtract(yMin);
		element.divide(yRange);
		element.multiply(plotHeight);
		// Negating, then adding plotHeight + headerHeight, flips the axis so larger values go up:
		// yMin lands on the bottom edge and yMax on headerHeight.
		element.negate();
		element.add(plotHeight + headerHeight);
	}
	
	/** <code>element := xValue - cos45*yValue</code> */
	private void rotateX(Number xValue, Number yValue, Number element) {
		// Oblique projection: a point moves left on screen by cos45 times its y, so the y axis is
		// drawn as a diagonal.
		element.set(cos45);
		element.multiply(yValue);
		element.negate();
		element.add(xValue);
	}
	
	/** <code>element := zValue - sin45*yValue</code> */
	private void rotateY(Number yValue, Number zValue, Number element) {
		element.set(sin45);
		element.multiply(yValue);
		element.negate();
		element.add(zValue);		
	}
	
	/** Projects a 3D point onto the drawing plane (before pixel scaling). */
	private void projectPoint(Number xValue, Number yValue, Number zValue, Number xPixel, Number yPixel) {
		rotateX(xValue, yValue, xPixel);
		rotateY(yValue, zValue, yPixel);
	}
	
	private void drawSegment(Graphics g, int a1, int a2, int a3, int b1, int b2, int b3) {
		Number p1 = new Number(), p2 = new Number();
		Number h1 = new Number(), h2 = new Number();
		Number ep1 = new Number(a1), ep2 = new Number(a2), ep3 = new Number(a3);
		
		projectPoint(ep1, ep2, ep3, p1, h1);
		
		toPixelX(p1);
		toPixelY(h1); 
		
		Number ba1 = new Number(b1), ba2 = new Number(b2), ba3 = new Number(b3);

		projectPoint(ba1, ba2, ba3, p2, h2);

		toPixelX(p2);
		toPixelY(h2);

		g.drawLine(p1.toInt(), h1.toInt(), p2.toInt(), h2.toInt());
	}
	
	/** Draws the three axes. */
	private void drawAxes(Graphics g) {
		drawSegment(g, xMin, 0, 0, xMax, 0, 0);
		drawSegment(g, 0, yMin, 0, 0, yMax, 0);
		drawSegment(g, 0, 0, zMin, 0, 0, zMax);
	}
	
	/** Draws the surface z = f(x, y) as a wire mesh. */
	private void drawSurface(Graphics g) throws Exception {
		g.setColor(0x7f7fff);
		Enumeration tokenEnumeration = tokens.elements();
		// Parsing happens once before the loops, and evaluateXY is then called without the tokens,
		// so it works on what parse left in Parser.
		Parser.parse(tokenEnumeration);
		Number m = new Number(), n = new Number();
		Number xP = new Number(), yP = new Number();
		// Entry j keeps the pixel of column j from the previous row i, so each new point can be
		// joined to its neighbour in x; Integer.MIN_VALUE marks a skipped point.
		int xPrevious[] = new int[gridSize];
		int yPrevious[] = new int[gridSize];
		
		for ( int i = 0 ; i < gridSize ; ++i ) {
			// m steps from xMin in gridSize equal parts and never reaches xMax; e.g. i = 5 of 25
			// with range 10 gives 0.2*10 - 5 = -3.
			m.set(i);
			m.divide(gridSize);
			m.multiply(xRange);
			m.add(xMin);
			for ( int j = 0 ; j < gridSize ; ++j ) {
				n.set(j);
				n.divide(gridSize);
				n.multiply(yRange);
				n.add(yMin);
				// evaluateXY stores m and n themselves as the x and y values, so they change only
				// between evaluations.
				projectPoint(m, n, Parser.evaluateXY(m, n) , xP, yP);
				toPixelX(xP);
				toPixelY(yP);
				// An undefined or infinite z leaves yP so too. Such a point is left out, as in
				// drawCurve: it is marked in xPrevious, and no line joins it to its neighbours.
				if ( yP.isUndefined() || yP.isInfinite() ) {
					xPrevious[j] = Integer.MIN_VALUE;
					continue;
				}
				if ( i > 0 && xPrevious[j] != Integer.MIN_VALUE ) {
					g.drawLine(xPrevious[j], yPrevious[j], xP.toInt(), yP.toInt());
				}
				xPrevious[j] = xP.toInt();
				yPrevious[j] = yP.toInt();
				// Entry j-1 already holds this row's point, so this line joins neighbours along y
				// within the row.
				if ( j > 0 && xPrevious[j-1] != Integer.MIN_VALUE ) {
					g.drawLine(xPrevious[j-1], yPrevious[j-1], xPrevious[j], yPrevious[j]);
				}
			}
		}
	}
	
	/** Draws a grid over the plotting area. */
	private void drawGrid(Graphics g) {
		Number e = new Number();
		int originX = 0;
		int originY = 0;

		// Ticks sit at each integer from yMin up to yMax - 1 at pixel column originX; the value 0
		// gets a full-width line instead, and the x loop below does the same at originY.
		e.set(0);
		toPixelX(e);
		originX = e.toInt();
		for ( int i = yMin ; i < yMax ; ++i ) {
			e.set(i);
			toPixelY(e);
			if ( i == 0 ) {
				g.drawLine(0, e.toInt(), getWidth(), e.toInt());
			} else {
				g.drawLine(originX - 2, e.toInt(), originX + 2, e.toInt());
			}
		}

		e.set(0);
		toPixelY(e);
		originY = e.toInt();
		for ( int i = xMin ; i < xMax ; ++i ) {
			e.set(i);
			toPixelX(e);
			if ( i == 0 ) {
				g.drawLine(e.toInt(), headerHeight, e.toInt(), getHeight());
			} else {
				g.drawLine(e.toInt(), originY - 2, e.toInt(), originY + 2);
			}			
		}
	}
	
	/** Draws a single curve. */
	private void drawCurve(Graphics g) throws Exception {
		g.setColor(0x7f7fff);
		Enumeration e = tokens.elements();
		Parser.parse(e);
		Number x = new Number();
		Number y;
		
		// Both start at 0, which marks that no point is recorded yet, so the first drawable sample
		// only stores its position.
		int xPrevious = 0;
		int yPrevious = 0;
		
		for ( int i = 0 ; i <= gridSize*gridSize ; ++i ) {
			x.set(i);
			x.divide(gridSize*gridSize);
			x.multiply(xRange);
			x.add(xMin);
			y = Parser.evaluateX(x);
			// Undefined or infinite samples are skipped without resetting the previous point, so
			// the next line drawn spans the gap.
			if ( y.isUndefined() || y.isInfinite() ) continue;
			toPixelX(x);
			toPixelY(y);
			if ( xPrevious != 0 || yPrevious != 0 ) {
				g.drawLine(xPrevious, yPrevious, x.toInt(), y.toInt());
			}
			xPrevious = x.toInt();
			yPrevious = y.toInt();
		}
	}
	
	/** Draws the input buffer. */
	private void drawEntry(Graphics g) {
		g.setColor(0xffa500);
		g.fillRoundRect(0, 0, width, headerHeight, 5, 5);
		g.setColor(0x000000);
		g.drawRoundRect(0, 0, width, headerHeight, 5, 5);
		int x = 2;
		int y = 2;
		// The loop runs one past the last token so a cursor at the end of the buffer is drawn too.
		for ( int i = 0 ; i <= tokens.size() ; ++i ) {
			if ( i == cursor ) {
				String cursor = "|";
				g.setColor(0xffffff);
				g.drawString(cursor, x, y, Graphics.TOP | Graphics.LEFT);
				g.setColor(0x000000);
				x += g.getFont().stringWidth(cursor);
			}
			if ( i < tokens.size() ) {
				String token = (String)tokens.elementAt(i);
				if ( x + g.getFont().stringWidth(token) >= getWidth() - 2 ) {
					y += g.getFont().getHeight();
					x = 2;
				}
				g.drawString(token, x, y, Graphics.TOP | Graphics.LEFT);
				x += g.getFont().stringWidth(token);
			}
		}
	}
	
	/** 
	 * Paints the canvas. 
	 * @param g Graphics to use. 
	 */
	public final void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());

		String text = getExpression();
		width = getWidth();
		// One font line per started canvas width of text, plus 4: text 300 pixels wide on width
		// 176 gives 300/176 + 1 = 2 lines, so 28 with a 12-pixel font.
		headerHeight = (g.getFont().stringWidth(text)/width + 1)*g.getFont().getHeight() + 4;
		plotHeight = getHeight() - headerHeight;
		
		drawEntry(g);
		
		g.setColor(0xffffe0);
		g.fillRoundRect(0, headerHeight, width, plotHeight, 5, 5);
		g.setColor(0x000000);
		g.drawRoundRect(0, headerHeight, width, plotHeight, 5, 5);
		
		// The exact expression 70PI shows the quotes and the image topi.jpg instead of any page; a
		// missing image is ignored.
		if ( text.equals("70PI") ) {
			int y = headerHeight + 2;
			for ( int i = 0 ; i < quotes.length ; ++i ) {
				g.drawString(quotes[i], getWidth()/2, y, Graphics.TOP | Graphics.HCENTER);
				y += g.getFont().getHeight();
			}
			try {
				g.drawImage(Image.createImage("topi.jpg"), getWidth()/2, y, Graphics.TOP | Graphics.HCENTER);
			} catch ( IOException ignore ) {}
		} else if ( page == 0 ) {
			int h = g.getFont().getHeight();
			int x = 2;
			int y = headerHeight + 2;
			int rightX = getWidth() - 2;
			// results holds pairs, expression then value, so each step reads two elements: the
			// expression with " =" on the left and the value right-aligned below it.
			for ( Enumeration e = results.elements() ; e.hasMoreElements() ; ) {
				g.drawString((String)e.nextElement() + " =", x, y, Graphics.TOP | Graphics.LEFT);
				y += h;
				g.drawString((String)e.nextElement(), rightX, y, Graphics.TOP | Graphics.RIGHT);
				y += h;
			}
		} else if ( page < keyLabels.length ) {
			// Labels sit three per row in four rows, the order the key handler uses: indexes 0 to
			// 8 for keys 1 to 9, 10 for key 0 and 11 for pound.
			int dx = width/3;
			int dy = plotHeight/4;
			for ( int i = 0 ; i < keyLabels[page].length ; ++i ) {
				if ( keyLabels[page][i].length() > 0 ) {
					int x = i%3*dx + 2;
					int y = headerHeight + i/3*dy + 2;
					g.drawString(keyLabels[page][i], x, y, Graphics.TOP | Graphics.LEFT);
				}
			}
		} else {
			try {
				boolean has3D = false;
				for ( Enumeration e = tokens.elements() ; e.hasMoreElements() ; ) {
					if ( e.nextElement().equals("y") ) {
						has3D = true;
						break;
					}
				}
				if ( has3D ) {
					drawAxes(g);
					drawSurface(g);
				} else {
					drawGrid(g);
					drawCurve(g);
				}
			} catch ( Exception e ) {
				// Parse and evaluation errors are printed and marked on the plot, and whatever was
				// drawn before the failure stays.
				printError(e);
				g.drawString("Error", 2, headerHeight + 2, Graphics.TOP | Graphics.LEFT);
			}
		}

		// Output contact information.
		g.setColor(0xffa500);
		g.drawString("contact@ixretor.example", getWidth()/2, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
	}

	private static void printError(Exception e) {
		System.out.println(e.toString());
	}
	
	public final void keyRepeated(int keyCode) {
		// Star and pound do not repeat, so holding them does not cycle pages or insert several
		// pound-key tokens.
		if ( keyCode != Canvas.KEY_STAR && keyCode != Canvas.KEY_POUND ) {
			keyPressed(keyCode);
		}
	}
	
	/** 
	 * Captures cursor left and right for input buffer 
	 * editing. 
	 */
	public final void keyPressed(int keyCode) {
		// add tokens, move cursor
		if ( page < keyLabels.length ) {
			// On pages below keyLabels.length, number keys insert that page's label; index 9,
			// labelled next, has no key here because star does the paging below.
			switch (keyCode) {
				case Canvas.KEY_NUM1:
					appendToken(keyLabels[page][0]);
					break;
				case Canvas.KEY_NUM2:
					appendToken(keyLabels[page][1]);
					break;
				case Canvas.KEY_NUM3:
					appendToken(keyLabels[page][2]);
					break;
				case Canvas.KEY_NUM4:
					appendToken(keyLabels[page][3]);
					break;
				case Canvas.KEY_NUM5:
					appendToken(keyLabels[page][4]);
					break;
				case Canvas.KEY_NUM6:
					appendToken(keyLabels[page][5]);
					break;
				case Canvas.KEY_NUM7:
					appendToken(keyLabels[page][6]);
					break;
				case Canvas.KEY_NUM8:
					appendToken(keyLabels[page][7]);
					break;
				case Canvas.KEY_NUM9:
					appendToken(keyLabels[page][8]);
					break;
				case Canvas.KEY_NUM0:
					appendToken(keyLabels[page][10]);
					break;
				case Canvas.KEY_POUND:
					appendToken(keyLabels[page][11]);
					break;
				default:
					if ( getGameAction(keyCode) == Canvas.LEFT ) {
						if ( cursor > 0 ) {
							--cursor;
						}
					} else if ( getGameAction(keyCode) == Canvas.RIGHT ) {
						if ( cursor < tokens.size() ) {
							++cursor;
						}
					}
					break;
			}
		} else if ( page == keyLabels.length ) { 
			// Plot keys change the view: 1 and 3 widen x and y by one on each side, 7 and 9 narrow
			// them only while the range exceeds 2, so it stays at least 1, and 2, 4, 6 and 8 shift
			// a window by one.
			switch (keyCode) {
				case Canvas.KEY_NUM1:
					--xMin;
					++xMax;
					break;
				case Canvas.KEY_NUM2:
					--yMin;
					--yMax;
					break;
				case Canvas.KEY_NUM3:
					--yMin;
					++yMax;
					break;
				case Canvas.KEY_NUM4:
					++xMin;
					++xMax;
					break;
				case Canvas.KEY_NUM6:
					--xMin;
					--xMax;
					break;
				case Canvas.KEY_NUM7:
					if ( (xMax - 2) > xMin ) {
						++xMin;
						--xMax;
					}
					break;
				case Canvas.KEY_NUM8:
					++yMin;
					++yMax;
					break;
				case Canvas.KEY_NUM9:
					if ( (yMax - 2) > yMin ) {
						++yMin;
						--yMax;
					}
					break;
			}
			xRange = xMax - xMin;
			yRange = yMax - yMin;
		}
		// set display page
		if ( keyCode == Canvas.KEY_STAR ) {
			// Page 0 shows past results but still maps keys to the first keypad; pages 1 and 2
			// show keypads and keyLabels.length shows the plot before wrapping to 0.
			page = page >= keyLabels.length ? 0 : page + 1;
		}
		// update the GUI
		repaint();
	}
	
	
	/** Called when a command is invoked. */
	public final void commandAction(Command command, Displayable screen) {
		if ( command == exitCommand ) {
			midlet.notifyDestroyed();
			return;
		}

		if ( command == clearCommand ) {
			backspace();
			repaint();
			return;
		}

		if ( command == calcCommand ) {
			// Any x or y token makes Calc a plot request, which paint then parses; the buffer is
			// kept so it can still be edited.
			boolean graph = false;
			for ( Enumeration e = tokens.elements() ; e.hasMoreElements() ; ) {
				Object tok = e.nextElement();
				if ( tok.equals("x") || tok.equals("y") ) {
					graph = true;
					break;
				}
			}
			try {
				if ( graph ) {
					page = keyLabels.length;
					repaint();
				} else {
					Parser.parse(tokens.elements());
					Number value = Parser.evaluate();
					// Inserting the value, then the expression, at 0 keeps each pair in
					// expression-then-value order with the newest first.
					results.insertElementAt(value.toString(), 0);
					results.insertElementAt(getExpression(), 0);
					// The size is always even after an insert, so going over 8 means 10; removing
					// index 8 twice drops the oldest pair and keeps four.
					if ( results.size() > 8 ) {
						results.removeElementAt(8);
						results.removeElementAt(8);
					}
					resetInput();
				}
			} catch ( Exception e ) {
				System.err.println(e);
				// Parse or evaluation failures raise an alert with the exception's message, and
				// resetInput is skipped so the buffer stays.
				IxreTor.display.setCurrent(new Alert("Error", e.getMessage(), null, AlertType.ERROR));
			}
			return;
		}
	}

	private Number lastAnswer() {
		if ( results.size() >= 2 ) {
			// Index 1 is the newest value because index 0 holds its expression; with fewer than
			// two entries the answer is zero.
			return new Number((String)results.elementAt(1));
		} else {
			return Number.ZERO;
		}
	}

	private void resetInput() {
		tokens.removeAllElements();
		cursor = 0;
		removeCommand(clearCommand);
		addCommand(exitCommand);
	}

	private void backspace() {
		// Removes the token just before the cursor; at cursor 0 nothing is removed, but the
		// command swap still runs if the buffer is empty.
		if ( cursor > 0 ) {
			--cursor;
			tokens.removeElementAt(cursor);
		}
		if ( tokens.size() == 0 ) {
			removeCommand(clearCommand);
			addCommand(exitCommand);
		}
	}

	private void appendToken(String token) {
		// Empty labels insert nothing; any other token also sends the display back to page 0.
		if ( !token.equals("") ) {
			tokens.insertElementAt(token, cursor);
			++cursor;
			if ( tokens.size() == 1 ) {
				removeCommand(exitCommand);
				addCommand(clearCommand);
			}
			page = 0;
		}
	}

	private String getExpression() {
		String text = "";
		for ( Enumeration e = tokens.elements() ; e.hasMoreElements() ; ) {
			text += e.nextElement();
		}
		return text;
	}
}
