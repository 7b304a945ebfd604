/*
 * Static plotter that draws either a curve y = f(x) or a surface z = f(x, y) into a rectangle of a
 * Graphics. It maps the view ranges in CalcMode's fields onto pixels. drawGraph stores the
 * rectangle and Graphics in static fields, then draws the axes for the current mode and plots. The
 * setup*Axis helpers and transformAxes read those fields, so they give pixel positions only for
 * the rectangle of the current drawGraph call. handleKey shifts or resizes the ranges for the next
 * render, and cancelled lets another thread stop a plot between samples.
 */
import javax.microedition.lcdui.Graphics;

public final class GraphPainter {
	/**
	 * Starts at 45; the static initializer calls sin on it, and transformAxes scales the depth
	 * coordinate by it.
	 */
	private static final CalcNumber sin45 = new CalcNumber(45);
	/**
	 * Plot rectangle and target Graphics of the current drawGraph call, shared by every helper
	 * here.
	 */
	private static int originX, originY, plotWidth, plotHeight;
	private static Graphics graphics;
	private static int mode;
	public static final int NORMAL_MODE = 1;
	/**
	 * Surface mode is 0, the default of the static int, so surface plotting is used until setMode is
	 * called.
	 */
	public static final int SURFACE_MODE = 0;
	/**
	 * Set from another thread to stop a plot; the plot loops check it once per sample. Volatile, so
	 * the plotting thread sees the change.
	 */
	public static volatile boolean cancelled;

	static {
		sin45.sin();
	}

	public static void setMode(int mode) {
		GraphPainter.mode = mode;
	}

	private GraphPainter() {

	}

	/**
	 * Converts a value in place to a pixel column: (v - xMin) / (xMax - xMin) * plotWidth +
	 * originX. For example, with xMin -10, xMax 10, plotWidth 200 and originX 2, v = 5 gives 15 /
	 * 20 * 200 + 2 = 152.
	 */
	private static void setupXAxis(CalcNumber value) {
		value.subtract(CalcMode.xMin);
		value.divide(CalcMode.xMax - CalcMode.xMin);
		value.multiply(plotWidth);
		value.add(originX);
	}

	/**
	 * Same mapping for rows, negated so larger values go up. For example, with yMin -5, yMax 5,
	 * plotHeight 100 and originY 2, v = 0 gives 102 - 50 = 52.
	 */
	private static void setupYAxis(CalcNumber value) {
		value.subtract(CalcMode.yMin);
		value.divide(CalcMode.yMax - CalcMode.yMin);
		value.multiply(plotHeight);
		value.negate();
		value.add(originY + plotHeight);
	}

	/**
	 * Like setupYAxis, but uses the z range for the surface's height axis.
	 */
	private static void setupZAxis(CalcNumber value) {
		value.subtract(CalcMode.zMin);
		value.divide(CalcMode.zMax - CalcMode.zMin);
		value.multiply(plotHeight);
		value.negate();
		value.add(originY + plotHeight);
	}

	/**
	 * Oblique projection written into x and y, with z left unchanged. The depth y is scaled by
	 * sin45 and negated. Then x becomes x - y*s, and y becomes z - y*s, mapped with the x and z
	 * ranges. For example, point (1, 2, 3) gives 1 - 2s and 3 - 2s before mapping.
	 */
	private static void transformAxes(CalcNumber x, CalcNumber y, CalcNumber z) {
		y.multiply(sin45);
		y.negate();
		x.add(y);
		y.add(z);

		setupXAxis(x);
		setupZAxis(y);
	}

	/**
	 * Clears cancelled first, so a cancel aimed at an earlier render does not stop this one.
	 */
	public static void drawGraph(Graphics g, int x, int y, int w, int h) {
		cancelled = false;
		originX = x;
		originY = y;
		plotWidth = w;
		plotHeight = h;
		graphics = g;
		// Any mode other than the two constants draws nothing.
		switch (mode) {
		case SURFACE_MODE:
			draw3dAxes();
			plotSurface();
			break;
		case NORMAL_MODE:
			draw2dAxes();
			plotCurve();
			break;
		default:
		}
	}

	/**
	 * Moves the view by one unit per key and returns whether the key was used. 1 and 3 widen x and
	 * y, 7 and 9 narrow them, 4 and 6 shift x, and 2 and 8 shift y for curves or z for surfaces.
	 */
	public static boolean handleKey(int key) {
		boolean result = true;
		switch (key) {
		case '1':
			CalcMode.xMin--;
			CalcMode.xMax++;
			break;
		case '2':
			if (mode == NORMAL_MODE) {
				CalcMode.yMin--;
				CalcMode.yMax--;
			} else {
				CalcMode.zMin--;
				CalcMode.zMax--;
			}
			break;
		case '3':
			CalcMode.yMin--;
			CalcMode.yMax++;
			break;
		case '4':
			CalcMode.xMin++;
			CalcMode.xMax++;
			break;
		case '6':
			CalcMode.xMin--;
			CalcMode.xMax--;
			break;
		case '7':
			// Narrowing happens only while the width exceeds 2; for example, -2..2 narrows to
			// -1..1 and then stops.
			if (CalcMode.xMax - 2 > CalcMode.xMin) {
				CalcMode.xMin++;
				CalcMode.xMax--;
			}
			break;
		case '8':
			if (mode == NORMAL_MODE) {
				CalcMode.yMin++;
				CalcMode.yMax++;
			} else {
				CalcMode.zMin++;
				CalcMode.zMax++;
			}
			break;
		case '9':
			if (CalcMode.yMax - 2 > CalcMode.yMin) {
				CalcMode.yMin++;
				CalcMode.yMax--;
			}
			break;
		default:
			result = false;
		}
		return result;
	}

	/**
	 * Projects the two ends of each axis with the other coordinates at zero, and draws x and z
	 * with arrowheads and y without one. Labels, including 0 at the projected origin, appear only
	 * if showFlags[1] is set. The three CalcNumbers are reused, so each point sets or resets all
	 * three first.
	 */
	private static void draw3dAxes() {
		Graphics g = graphics;

		CalcNumber x = new CalcNumber(CalcMode.xMin);
		CalcNumber y = new CalcNumber(CalcNumber.ZERO);
		CalcNumber z = new CalcNumber(CalcNumber.ZERO);
		transformAxes(x, y, z);
		int origin_x = x.toInt();
		int origin_y = y.toInt();

		// X Axis
		x.set(CalcMode.xMax);
		y.reset();
		z.reset();
		transformAxes(x, y, z);
		int xend_x = x.toInt();
		int xend_y = y.toInt();

		// Y axis
		x.reset();
		y.set(CalcMode.yMin);
		z.reset();
		transformAxes(x, y, z);
		int yorig_x = x.toInt();
		int yorig_y = y.toInt();

		x.reset();
		y.set(CalcMode.yMax);
		z.reset();
		transformAxes(x, y, z);
		int yend_x = x.toInt();
		int yend_y = y.toInt();

		// Z axis
		x.reset();
		y.reset();
		z.set(CalcMode.zMin);
		transformAxes(x, y, z);
		int zorig_x = x.toInt();
		int zorig_y = y.toInt();

		x.reset();
		y.reset();
		z.set(CalcMode.zMax);
		transformAxes(x, y, z);
		int zend_x = x.toInt();
		int zend_y = y.toInt();

		x.reset();
		y.reset();
		z.reset();
		transformAxes(x, y, z);
		int zero_x = x.toInt();
		int zero_y = y.toInt();

		g.setColor(CalcMode.color(0));
		g.drawLine(origin_x, origin_y, xend_x, xend_y);
		g.drawLine(xend_x - 5, xend_y - 3, xend_x, xend_y);
		g.drawLine(xend_x - 5, xend_y + 3, xend_x, xend_y);
		g.setColor(CalcMode.color(1));
		g.drawLine(yorig_x, yorig_y, yend_x, yend_y);
		g.setColor(CalcMode.color(2));
		g.drawLine(zorig_x, zorig_y, zend_x, zend_y);
		g.drawLine(zend_x - 3, zend_y + 5, zend_x, zend_y);
		g.drawLine(zend_x + 3, zend_y + 5, zend_x, zend_y);
		g.setColor(CalcMode.color(7));
		if (CalcMode.showFlags[1]) {
			g.drawString("X", xend_x, xend_y, Graphics.RIGHT | Graphics.BOTTOM);
			g.drawString("Y", yend_x, yend_y, Graphics.RIGHT | Graphics.BOTTOM);
			g.drawString("Z", zend_x, zend_y, Graphics.TOP | Graphics.LEFT);
			g.drawString("0", zero_x, zero_y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Samples a resolution-by-resolution grid and evaluates z at each point. Each point is joined
	 * to the same column of the previous row, held in lastx/lasty, and to its left neighbour in
	 * this row. i and j stay below resolution, so xMax and yMax are never sampled. For example,
	 * resolution 34 takes 1156 evaluations.
	 */
	private static void plotSurface() {
		Graphics g = graphics;
		g.setColor(CalcMode.color(3));
		try {
			CalcNumber ax = new CalcNumber();
			CalcNumber ay = new CalcNumber();
			CalcNumber projectedX = new CalcNumber();
			int lastx[] = new int[CalcMode.resolution];
			int lasty[] = new int[CalcMode.resolution];
			for (int i = 0; i < CalcMode.resolution; i++) {
				if (cancelled) {
					return;
				}
				ax.set(i);
				ax.divide(CalcMode.resolution);
				ax.multiply(CalcMode.xMax - CalcMode.xMin);
				ax.add(CalcMode.xMin);
				for (int j = 0; j < CalcMode.resolution; j++) {
					if (cancelled) {
						return;
					}
					ay.set(j);
					ay.divide(CalcMode.resolution);
					ay.multiply(CalcMode.yMax - CalcMode.yMin);
					ay.add(CalcMode.yMin);

					CalcNumber az = Evaluator.evaluateBinary(ax, ay);
					// An undefined point is left out, as in the curve: it is marked in lastx, and no
					// line joins it to its neighbours.
					if (az.isUndefined() || az.isInfinite()) {
						lastx[j] = Integer.MIN_VALUE;
						continue;
					}

					// projectedX starts as a copy of ax because the projection writes into its
					// first argument and ax is still needed for the next columns.
					projectedX.set(ax);
					// ay can be overwritten here because the next j sets it again from scratch.
					transformAxes(projectedX, ay, az);

					int new_x = projectedX.toInt();
					int new_y = ay.toInt();
					// i > 0 skips the first row, whose lastx entries are still the array's initial
					// zeros.
					if (i > 0 && lastx[j] != Integer.MIN_VALUE) {
						g.drawLine(lastx[j], lasty[j], new_x, new_y);
					}
					if (j > 0 && lastx[j - 1] != Integer.MIN_VALUE) {
						g.drawLine(lastx[j - 1], lasty[j - 1], new_x, new_y);
					}
					lastx[j] = new_x;
					lasty[j] = new_y;
				}
				// A repaint is requested once per row of samples, not once per point.
				IxreTor.menu.repaint();
			}			
		} catch (Exception e) {
			// A failed plot says so instead of passing for a finished one.
			g.drawString("Error", originX, originY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Finds the pixels of x = 0 and y = 0 with the curve's mappings and draws each axis through
	 * them with an arrowhead at its far end. When zero lies outside a range, that axis falls
	 * outside the rectangle.
	 */
	private static void draw2dAxes() {
		Graphics g = graphics;
		CalcNumber value = new CalcNumber(CalcNumber.ZERO);
		CalcNumber value_y = new CalcNumber(CalcNumber.ZERO);

		setupXAxis(value);
		setupYAxis(value_y);
		int zero_x = value.toInt();
		int zero_y = value_y.toInt();
		int end_x = originX + plotWidth;
		int end_y = originY + plotHeight;

		g.setColor(CalcMode.color(0));
		g
				.drawLine(originX, zero_y, end_x, zero_y);
		g
				.drawLine(end_x - 5, zero_y - 3, end_x, zero_y);
		g
				.drawLine(end_x - 5, zero_y + 3, end_x, zero_y);
		g.setColor(CalcMode.color(1));
		g.drawLine(zero_x, end_y, zero_x, originY);
		g.drawLine(zero_x - 3, originY + 5, zero_x, originY);
		g.drawLine(zero_x + 3, originY + 5, zero_x, originY);

		if (CalcMode.showFlags[0]) {
			// draw grid x
			for (int i = CalcMode.xMin, increment = Math
					.max((CalcMode.xMax - CalcMode.xMin) / 5, 1); i <= CalcMode.xMax; i += increment) {
				// Ticks step by a fifth of the range, at least 1, starting from xMin. For example,
				// -10..10 steps by 4, giving ticks -10, -6, -2, 2, 6, 10; zero never gets a tick.
				// The label text is taken before setupXAxis turns the value into a pixel column.
				if (i != 0) {
					value.set(i);
					String text = value.toString();
					setupXAxis(value);
					int new_x = value.toInt();
					g.drawLine(new_x, zero_y - 2, new_x, zero_y + 2);
					g.drawString(text, new_x, zero_y + 2, Graphics.TOP
							| Graphics.HCENTER);
				}
			}

			// draw grid y
			for (int i = CalcMode.yMin, increment = Math
					.max((CalcMode.yMax - CalcMode.yMin) / 5, 1); i <= CalcMode.yMax; i += increment) {
				// Labels are right-aligned just left of the y axis, on the tick's baseline.
				if (i != 0) {
					value_y.set(i);
					String text = value_y.toString();
					setupYAxis(value_y);
					int new_y = value_y.toInt();
					g.drawLine(zero_x - 2, new_y, zero_x + 2, new_y);
					g.drawString(text, zero_x - 2, new_y, Graphics.BASELINE
							| Graphics.RIGHT);
				}
			}
		}
		if (CalcMode.showFlags[1]) {
			g.setColor(CalcMode.color(7));
			g.drawString("0", zero_x, zero_y, Graphics.TOP
					| Graphics.RIGHT);
			g.drawString("X", end_x, zero_y, Graphics.RIGHT | Graphics.BOTTOM);
			g.drawString("Y", zero_x, originY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Samples resolution + 1 points from xMin to xMax inclusive and joins each drawable point to
	 * the last one drawn. Undefined or infinite values are skipped, so the line continues to the
	 * next defined point.
	 */
	private static void plotCurve() {
		Graphics g = graphics;
		g.setColor(CalcMode.color(3));
		int lastx = 0;
		int lasty = 0;
		try {
			CalcNumber ax = new CalcNumber();
			for (int i = 0; i <= CalcMode.resolution; i++) {
				if (cancelled) {
					return;
				}
				ax.set(i);
				ax.divide(CalcMode.resolution);
				ax.multiply(CalcMode.xMax - CalcMode.xMin);
				ax.add(CalcMode.xMin);
				CalcNumber ay = Evaluator.evaluate(ax);
				if (ay.isUndefined() || ay.isInfinite()) {
					continue;
				}
				setupXAxis(ax);
				setupYAxis(ay);
				// lastx and lasty at 0, 0 mean no earlier point, so the first point only records
				// itself.
				if (lastx != 0 || lasty != 0) {
					g.drawLine(lastx, lasty, ax.toInt(), ay.toInt());
				}
				lastx = ax.toInt();
				lasty = ay.toInt();
			}
		} catch (Exception e) {
			// An exception ends the plot, and Error is drawn at the rectangle's corner over what
			// was already drawn.
			g.drawString("Error", originX, originY, Graphics.TOP | Graphics.LEFT);
		}
	}
}
