/*
 * Full-screen calculator editor. Key presses and taps edit a token list at a cursor, and each edit
 * starts a worker thread that renders an off-screen image. That image holds the expression strip,
 * the latest result, and either the Menu view or a plot. run draws under a lock on that image, and
 * paint only copies it to the screen. Calculate parses the tokens. A plain expression is evaluated
 * into the history and cleared. One containing x or y is stored, and the mode list is shown, whose
 * choice moves mode from 0 (editing) to 1 (plot) or 2 (the ComingSoonPainter view).
 */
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
import javax.microedition.lcdui.List;

public final class GraphCanvas extends Canvas implements CommandListener,
		Runnable {
	/**
	 * Both CANCEL commands labelled Salir. exitCommand and deleteCommand are swapped so an empty
	 * token list offers exit and a non-empty one offers delete, while quitCommand stays in the
	 * screen menu either way.
	 */
	private static final Command exitCommand = new Command("Salir",
			Command.CANCEL, 1);
	private static final Command deleteCommand = new Command("Borrar",
			Command.CANCEL, 1);
	private static final Command calculateCommand = new Command("Calcular",
			Command.OK, 1);
	private static final Command optionsCommand = new Command("Opciones",
			Command.SCREEN, 2);
	private static final Command historyCommand = new Command("Historial",
			Command.SCREEN, 3);
	private static final Command helpCommand = new Command("Ayuda",
			Command.SCREEN, 4);
	private static final Command quitCommand = new Command("Salir",
			Command.SCREEN, 5);
	/**
	 * Shared static list shown after a Calculate whose tokens contain x or y; commandAction turns
	 * its selected index into a mode.
	 */
	private static final List modeList = new List("Elegir:", List.IMPLICIT,
			new String[] { "Graficar", "Intersecci\u00f3n (desarrollo)",
					"Inflecciones (desarrollo)", "Diferenciaci\u00f3n",
					"Integraci\u00f3n" }, null);
	/**
	 * Tokens are the label strings themselves, kept by reference so commandAction and insertToken
	 * can compare them with ==. cursor is an insertion index from 0 to tokens.size().
	 */
	private Vector tokens = new Vector();
	private String expression;
	/**
	 * left is never changed from 0. top, canvasWidth and canvasHeight are set by each render and
	 * reused by pointerPressed to locate the menu area.
	 */
	private int cursor = 0, left = 0, canvasWidth, canvasHeight, top, mode = 0;
	/**
	 * Off-screen image sized to the canvas at construction; it is also the lock that orders
	 * renders against token edits.
	 */
	private Image buffer;
	/**
	 * The latest render thread; redraw waits for it to end before starting the next.
	 */
	private Thread worker;
	private static final String poem[] = {
			"Nos mathematici sumus",
			"isti veri poetae sed",
			"quod fingimus nos et",
			"probare decet.",
			"",
			"Leopold Kronecker" };
	
	/**
	 * Counts paint calls; each call prints the new total.
	 */
	private static int paintCount = 0;

	public GraphCanvas() {
		buffer = Image.createImage(getWidth(), getHeight());

		addCommand(exitCommand);
		addCommand(calculateCommand);
		addCommand(optionsCommand);
		addCommand(historyCommand);
		addCommand(helpCommand);
		addCommand(quitCommand);
		setCommandListener(this);
		// Plot sampling resolution is one sample per 7 pixels of width, e.g. 34 for a
		// 240-pixel-wide screen.
		CalcMode.resolution = getWidth() / 7;
		// With this canvas as listener, the list's SELECT_COMMAND arrives in commandAction.
		modeList.setCommandListener(this);
	}

	/**
	 * Draws the latest history result only while editing (mode 0) and only if it is defined.
	 * Returns the strip height, one font line plus 2, or 0 when nothing is drawn; run adds this to
	 * top.
	 */
	private int drawResult(Graphics g) {
		CalcNumber result = IxreTor.history.latestResult;
		if (mode != 0 || result.isUndefined()) {
			return 0;
		}
		String result_s = result.toString();
		int h = g.getFont().getHeight() + 2;
		g.setColor(CalcMode.color(5));
		g.fillRoundRect(left, top, canvasWidth, h, 5, 5);
		g.setColor(CalcMode.color(4));
		g.drawRoundRect(left, top, canvasWidth, h, 5, 5);
		g.setColor(CalcMode.color(7));
		g.drawString(result_s, left + 2, top + 2, Graphics.TOP
				| Graphics.LEFT);
		return h;
	}

	private int drawExpression(Graphics g) {
		// Height estimate: full text width divided by box width, plus one line, times the font
		// height, plus 2 padding. For example, 300-pixel text in a 239-pixel box gives 2 lines.
		int h = g.getFont().stringWidth(expression) / canvasWidth + 1;
		h *= g.getFont().getHeight();
		h += 2;
		g.setColor(CalcMode.color(5));
		g.fillRoundRect(left, top, canvasWidth, h, 5, 5);
		g.setColor(CalcMode.color(4));
		g.drawRoundRect(left, top, canvasWidth, h, 5, 5);
		int x = left + 2;
		int y = top + 2;
		// Runs to tokens.size() inclusive so the cursor bar can be drawn after the last token.
		for (int i = 0; i <= tokens.size(); i++) {
			if (mode == 0 && i == cursor) {
				String cursor_s = "|";
				g.setColor(CalcMode.color(9));
				g.drawString(cursor_s, x, y, Graphics.TOP
						| Graphics.LEFT);
				x += g.getFont().stringWidth(cursor_s);
			}
			if (i < tokens.size()) {
				String token = (String) tokens.elementAt(i);
				// A token that would reach the right padding starts a new line; a single token is
				// never split.
				if (x + g.getFont().stringWidth(token) >= canvasWidth - 2) {
					y += g.getFont().getHeight();
					x = left + 2;
				}
				g.setColor(CalcMode.color(7));
				g.drawString(token, x, y, Graphics.TOP
						| Graphics.LEFT);
				x += g.getFont().stringWidth(token);
			}
		}
		return h;
	}

	/**
	 * Renders the whole screen while holding the buffer lock, so insertToken and deleteToken
	 * cannot change tokens mid-render. Sections stack downward: top grows by the expression height
	 * and then the result height, and the rest of the height goes to the menu or plot.
	 */
	public final void run() {
		synchronized (buffer) {
			Graphics g = buffer.getGraphics();
			expression = getExpression();

			g.setColor(CalcMode.color(4));
			g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());

			// One less than the image size, because a rounded outline of width w covers w + 1
			// pixels.
			canvasWidth = buffer.getWidth() - 1;
			top = 0;
			top += drawExpression(g);
			top += drawResult(g);
			canvasHeight = buffer.getHeight() - top - 1;
			g.setColor(CalcMode.color(6));
			g.fillRoundRect(left, top, canvasWidth, canvasHeight, 5, 5);
			g.setColor(CalcMode.color(4));
			g.drawRoundRect(left, top, canvasWidth, canvasHeight, 5, 5);

			// When the token text equals this exact literal, the poem lines are drawn centred
			// instead of the menu or plot.
			if (expression.equals("70PI")) {
				int y = top + 2;
				g.setColor(CalcMode.color(7));
				int offset = canvasWidth / 2;
				for (int i = 0; i < poem.length; i++) {
					g.drawString(poem[i], offset, y, Graphics.TOP
							| Graphics.HCENTER);
					y += g.getFont().getHeight();
				}
			} else {
				// Any mode other than 0, 1 or 2 leaves the area blank.
				switch (mode) {
				case 0:
					Menu.paint(g, left + 2, top + 2, canvasWidth - 4,
							canvasHeight - 4);
					break;
				case 1:
					GraphPainter.drawGraph(g, left + 2, top + 2, canvasWidth - 4,
							canvasHeight - 4);
					break;
				case 2:
					ComingSoonPainter.drawComingSoon(g, left + 2, top + 2,
							canvasWidth - 4, canvasHeight - 4);
					break;
				default:
				}
			}
			repaint();
		}
	}

	/**
	 * Stops a running render before starting a fresh one. Setting GraphPainter.cancelled makes a
	 * plot loop return at its next sample, and join waits for that thread. drawGraph clears the
	 * flag when the new render reaches it. Exceptions from join are ignored, and the new thread
	 * starts regardless.
	 */
	private void redraw() {
		if (worker != null) {
			try {
				GraphPainter.cancelled = true;
				worker.join();
			} catch (Exception e) {
			}
		}
		worker = new Thread(this);
		worker.start();
	}

	public final void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		System.out.println(++paintCount);
	}

	/**
	 * In mode 0 every key ends in redraw. In modes 1 and 2, keys that change nothing return early
	 * without re-rendering.
	 */
	public final void keyPressed(int keyCode) {
		switch (mode) {
		case 0:
			// Keys for which Menu.selectKey returns true are not used for navigation; its
			// selectedKey, when not null, becomes a token.
			if (Menu.selectKey(keyCode)) {
				if (Menu.selectedKey != null) {
					insertToken(Menu.selectedKey);
				}
			} else if (!Menu.atRoot()
					&& (keyCode == -11 || getGameAction(keyCode) == DOWN)) {
				// Away from the menu root, DOWN and key code -11 go back. So DOWN inserts a minus
				// only at the root.
				Menu.goBack();
			} else if (getGameAction(keyCode) == LEFT) {
				// The cursor wraps: left from 0 jumps to the end, and right from the end returns
				// to 0.
				if (cursor > 0) {
					cursor--;
				} else {
					cursor = tokens.size();
				}
			} else if (getGameAction(keyCode) == RIGHT) {
				if (cursor < tokens.size()) {
					cursor++;
				} else {
					cursor = 0;
				}
			} else if (getGameAction(keyCode) == UP) {
				insertToken(Evaluator.tokens[Evaluator.PLUS]);
			} else if (getGameAction(keyCode) == DOWN) {
				insertToken(Evaluator.tokens[Evaluator.MINUS]);
			} else if (keyCode == -8) {
				// Key code -8 deletes the token before the cursor.
				deleteToken();
			}
			break;
		case 1:
			// map the direction keys onto the digit keys of the graph view
			switch (getGameAction(keyCode)) {
			case UP:
				keyCode = '2';
				break;
			case RIGHT:
				keyCode = '6';
				break;
			case LEFT:
				keyCode = '4';
				break;
			case DOWN:
				keyCode = '8';
				break;
			}
			// Keys GraphPainter.handleKey takes change the view range; otherwise '*' returns to
			// editing.
			if (GraphPainter.handleKey(keyCode)) {
				;
			} else if (keyCode == '*') {
				mode = 0;
			} else {
				return;
			}
			break;
		case 2:
			if (keyCode == '*') {
				mode = 0;
			} else {
				return;
			}
			break;
		default:
			return;
		}
		redraw();
	}

	/**
	 * A tap while editing is checked against the same menu rectangle that run last drew. In any
	 * other mode a tap returns to editing, and every tap is followed by a redraw.
	 */
	public final void pointerPressed(int x, int y) {
		if (mode == 0) {
			if (Menu.selectAt(x, y, left + 2, top + 2, canvasWidth - 4,
					canvasHeight - 4)) {
				if (Menu.selectedKey != null) {
					insertToken(Menu.selectedKey);
				}
			}
		} else {
			mode = 0;
		}
		redraw();
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == exitCommand || command == quitCommand) {
			IxreTor.exitApp();
		} else if (command == optionsCommand) {
			IxreTor.options.refresh();
		} else if (command == historyCommand) {
			IxreTor.history.show();
		} else if (command == helpCommand) {
			IxreTor.help.show();
		} else if (command == deleteCommand) {
			if (mode == 0) {
				deleteToken();
			} else {
				mode = 0;
				redraw();
			}
		} else if (command == calculateCommand) {
			boolean graph = false, surface = false;
			for (Enumeration e = tokens.elements(); e.hasMoreElements();) {
				String token = (String) e.nextElement();
				// Reference comparison works because tokens are inserted as the label strings
				// themselves. A y token (surface) wins over an x token and ends the scan.
				if (token == Evaluator.tokens[Evaluator.x]) {
					graph = true;
					GraphPainter.setMode(GraphPainter.NORMAL_MODE);
				}
				if (token == Evaluator.tokens[Evaluator.y]) {
					surface = true;
					GraphPainter.setMode(GraphPainter.SURFACE_MODE);
					break;
				}
			}
			try {
				// Parsing runs in both branches, so a malformed graph expression is reported
				// before the mode list appears.
				Evaluator.parse(tokens.elements());
				if (!graph && !surface) {
					CalcNumber result = Evaluator.evaluateCurrent();
					IxreTor.history.add(tokens, result);
					// The editor moves to a new empty Vector instead of clearing the one passed to
					// history.add. setTokens also resets cursor and mode.
					setTokens(new Vector());
					redraw();
				} else {
					// the history gets its own copy of the tokens
					Vector v = new Vector();
					v.ensureCapacity(tokens.size());
					for (Enumeration e = tokens.elements(); e.hasMoreElements();) {
						v.addElement(e.nextElement());
					}
					// Graphs are stored with CalcNumber.DEFAULT in place of a result, and their
					// tokens stay in the editor.
					IxreTor.history.add(v, CalcNumber.DEFAULT);
					IxreTor.display.setCurrent(modeList);
				}
			} catch (Exception e) {
				// The parse error is shown over the editor, which keeps the tokens for mending.
				IxreTor.display.setCurrent(new Alert("Error", e.getMessage(), null, AlertType.ERROR));
			}
		} else if (command == List.SELECT_COMMAND) {
			// Indices 1 and 2 both give mode 2, and 3 and 4 give mode 1, like plain graphing. show
			// makes this canvas current and renders it.
			switch (modeList.getSelectedIndex()) {
			case 0:
				mode = 1;
				break;
			case 1:
				mode = 2;
				break;
			case 2:
				mode = 2;
				break;
			case 3:
			case 4:
				mode = 1;
				break;
			}
			show();
		}
	}

	private void deleteToken() {
		// Deletes the token before the cursor; at position 0 nothing is removed. The buffer lock
		// keeps a render that is still running from reading the tokens while they change.
		synchronized (buffer) {
			if (cursor > 0) {
				cursor--;
				tokens.removeElementAt(cursor);
			}
		}
		// Once the list is empty, the delete soft key is swapped back to exit.
		if (tokens.size() == 0) {
			removeCommand(deleteCommand);
			addCommand(exitCommand);
		}
		redraw();
	}

	private void insertToken(String token) {
		// Empty strings insert nothing and do not redraw.
		if (token.equals("")) {
			return;
		}
		// As in deleteToken, a running render waits until the tokens are complete again.
		synchronized (buffer) {
			tokens.insertElementAt(token, cursor);
			cursor++;
			// The first token swaps the exit soft key for delete.
			if (tokens.size() == 1) {
				removeCommand(exitCommand);
				addCommand(deleteCommand);
			}
			// After the P, C, ROOT and LOG tokens a separator is inserted at the cursor without
			// advancing it, so the cursor sits between the two. For example, inserting P into an
			// empty list gives [P, SEPAR] with the cursor at 1.
			if (token == Evaluator.tokens[Evaluator.P]
					|| token == Evaluator.tokens[Evaluator.C]
					|| token == Evaluator.tokens[Evaluator.ROOT]
					|| token == Evaluator.tokens[Evaluator.LOG]) {
				tokens.insertElementAt(Evaluator.tokens[Evaluator.SEPAR], cursor);
			}
		}
	}

	/**
	 * Token labels joined with no separators; run compares the result with a literal.
	 */
	private String getExpression() {
		StringBuffer result = new StringBuffer();
		for (Enumeration e = tokens.elements(); e.hasMoreElements();) {
			result.append(e.nextElement());
		}
		return result.toString();
	}

	public final void show() {
		IxreTor.display.setCurrent(this);
		redraw();
	}

	/**
	 * Takes the given Vector as the new list without copying it and resets the cursor and mode.
	 * The soft key is set to exit or delete to match whether the list is empty; it does not
	 * redraw.
	 */
	public final void setTokens(Vector tokens) {
		this.tokens = tokens;
		cursor = 0;
		mode = 0;
		if (this.tokens.size() == 0) {
			removeCommand(deleteCommand);
			addCommand(exitCommand);
		} else {
			removeCommand(exitCommand);
			addCommand(deleteCommand);
		}
	}
}
