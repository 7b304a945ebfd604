/*
 * Keypad-shaped menu tree whose leaves are expression tokens. The tree is built once; current
 * marks the level on screen, and paint draws its children as a grid of three columns and four rows
 * laid out like a phone keypad. selectKey or selectAt turns a key press or a touch into a child
 * index. Choosing a branch descends into it, while choosing a leaf stores its label in selectedKey
 * and returns to the root, so the caller reads selectedKey after a true result.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Menú de acceso.
 */
public final class Menu {

    /**
     * Text drawn in the box; for leaves it is also the value handed out through selectedKey.
     */
    private final String label;
    /**
     * Null for leaves; a non-null array marks a branch.
     */
    private final Menu[] children;
    /**
     * Set only when select descends into this node, so the root's parent stays null.
     */
    private Menu parent;
    private static Menu current;
    private static Menu root;
    /**
     * Label of the leaf chosen by the last select call, or null when that call opened a branch or
     * hit no child.
     */
    public static String selectedKey;
    /**
     * Key captions in grid order, row by row, matching the index mapping in selectKey.
     */
    private static final String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

    // Árbol de menús: cada hoja corresponde a un token de la expresión.
    static {
        // Leaf labels are the very String objects from Evaluator.tokens, which tokenIndex requires
        // because it matches by reference. Root slots 0 to 8 hold digits 1 to 9 under keys 1 to 9.
        // Slot 9 holds the "matem" branch under *, slot 10 holds zero, and slot 11 holds the point
        // under #.
        root = new Menu("root", new Menu[]{
                    new Menu(Evaluator.tokens[Evaluator.ONE]),
                    new Menu(Evaluator.tokens[Evaluator.TWO]),
                    new Menu(Evaluator.tokens[Evaluator.THREE]),
                    new Menu(Evaluator.tokens[Evaluator.FOUR]),
                    new Menu(Evaluator.tokens[Evaluator.FIVE]),
                    new Menu(Evaluator.tokens[Evaluator.SIX]),
                    new Menu(Evaluator.tokens[Evaluator.SEVEN]),
                    new Menu(Evaluator.tokens[Evaluator.EIGHT]),
                    new Menu(Evaluator.tokens[Evaluator.NINE]),
                    new Menu("matem", new Menu[]{
                                new Menu(Evaluator.tokens[Evaluator.PLUS]),
                                new Menu(Evaluator.tokens[Evaluator.MINUS]),
                                new Menu(Evaluator.tokens[Evaluator.L_BRACKET]),
                                new Menu(Evaluator.tokens[Evaluator.TIMES]),
                                new Menu(Evaluator.tokens[Evaluator.DIV]),
                                new Menu(Evaluator.tokens[Evaluator.R_BRACKET]),
                                new Menu("var", new Menu[]{
                                            new Menu(Evaluator.tokens[Evaluator.ANS]),
                                            new Menu(Evaluator.tokens[Evaluator.x]),
                                            new Menu(Evaluator.tokens[Evaluator.y]),
                                            new Menu(Evaluator.tokens[Evaluator.rnd])
                                        }),
                                new Menu("const", new Menu[]{
                                            new Menu(Evaluator.tokens[Evaluator.PI]),
                                            new Menu(Evaluator.tokens[Evaluator.E]),
                                            new Menu(Evaluator.tokens[Evaluator.RND]),
                                            new Menu(Evaluator.tokens[Evaluator.LN2]),
                                            new Menu(Evaluator.tokens[Evaluator.LN10]),
                                            new Menu(Evaluator.tokens[Evaluator.LOG2E]),
                                            new Menu(Evaluator.tokens[Evaluator.LOG10E]),
                                            new Menu(Evaluator.tokens[Evaluator.SQRT2])
                                        }),
                                new Menu("expn", new Menu[]{
                                            new Menu(Evaluator.tokens[Evaluator.POW]),
                                            new Menu(Evaluator.tokens[Evaluator.SQRT]),
                                            new Menu(Evaluator.tokens[Evaluator.CBRT]),
                                            new Menu(Evaluator.tokens[Evaluator.ROOT]),
                                            new Menu(Evaluator.tokens[Evaluator.LOG10]),
                                            new Menu(Evaluator.tokens[Evaluator.LOG2]),
                                            new Menu(Evaluator.tokens[Evaluator.LN]),
                                            new Menu(Evaluator.tokens[Evaluator.LOG]),
                                            new Menu(Evaluator.tokens[Evaluator.EXP]),}),
                                new Menu("trig", new Menu[]{
                                            new Menu(Evaluator.tokens[Evaluator.SIN]),
                                            new Menu(Evaluator.tokens[Evaluator.COS]),
                                            new Menu(Evaluator.tokens[Evaluator.TAN]),
                                            new Menu(Evaluator.tokens[Evaluator.ASIN]),
                                            new Menu(Evaluator.tokens[Evaluator.ACOS]),
                                            new Menu(Evaluator.tokens[Evaluator.ATAN]),
                                            new Menu("hyp", new Menu[]{
                                                        new Menu(Evaluator.tokens[Evaluator.SINH]),
                                                        new Menu(Evaluator.tokens[Evaluator.COSH]),
                                                        new Menu(Evaluator.tokens[Evaluator.TANH]),
                                                        new Menu(Evaluator.tokens[Evaluator.ASINH]),
                                                        new Menu(Evaluator.tokens[Evaluator.ACOSH]),
                                                        new Menu(Evaluator.tokens[Evaluator.ATANH])
                                                    })
                                        }),
                                new Menu("estad", new Menu[]{
                                            new Menu(Evaluator.tokens[Evaluator.FAC]),
                                            new Menu(Evaluator.tokens[Evaluator.P]),
                                            new Menu(Evaluator.tokens[Evaluator.C])
                                        }),
                                new Menu("más", new Menu[]{
                                            new Menu(Evaluator.tokens[Evaluator.ABS]),
                                            new Menu(Evaluator.tokens[Evaluator.SGN]),
                                            new Menu(Evaluator.tokens[Evaluator.ROUND]),
                                            new Menu(Evaluator.tokens[Evaluator.FLOOR]),
                                            new Menu(Evaluator.tokens[Evaluator.CEIL])
                                        })
                            }),
                    new Menu(Evaluator.tokens[Evaluator.ZERO]),
                    new Menu(Evaluator.tokens[Evaluator.DOT])
                });
        // Starts at the root; select also comes back here after every leaf.
        current = root;
    }

    /**
     * @param label Texto a asignar.
     */
    private Menu(String label) {
        this.label = label;
        children = null;
    }

    /**
     * @param label Texto a asignar.
     * @param children Subcategorías del texto.
     */
    private Menu(String label, Menu[] children) {
        this.label = label;
        this.children = children;
    }

    /**
     * @return Verdadero si la categoría es raíz.
     */
    public static boolean atRoot() {
        return current == root;
    }

    /**
     * Sube un nivel.
     */
    public static void goBack() {
        // The root's parent is null, so this must only run while atRoot() is false; otherwise
        // current becomes null.
        current = current.parent;
    }

    /**
     * Muestra el menu correspondiente.
     *
     * @param graphics Donde dibujar el menú.
     * @param x        Coordenada x en gráficos
     * @param y        Coordenada y en gráficos
     * @param width    Ancho disponible.
     * @param height   Alto disponible.
    */
    public static void paint(Graphics graphics, int x, int y, int width, int height) {
        // The +1 makes three boxes cover at least the full width and four the full height after
        // integer division, and each box is drawn 2 pixels smaller to leave a gap. With width 240,
        // boxes are 81 wide, and child 5 sits at column 2, row 1, x + 162.
        int boxWidth = width / 3 + 1;
        int boxHeight = height / 4 + 1;
        int color = 0;

        for (int i = 0; i < current.children.length; i++) {
            String label;

            // Children without text are skipped, leaving their slot empty.
            if ((label = current.children[i].label) == null || label.length() <= 0) {
                continue;
            }
            // Row-major placement: index i goes to column i % 3 and row i / 3.
            int boxX = i % 3 * boxWidth + x;
            int boxY = i / 3 * boxHeight + y;

            if (current.children[i].children != null) { // Resalta subcategorías.
                graphics.setColor(CalcMode.color(5));
                graphics.fillRoundRect(boxX, boxY, boxWidth - 2, boxHeight - 2, 5, 5);
                // Branch boxes get a filled background in palette entry 5 and caption color 9;
                // leaves use caption color 8.
                color = 9;
            } else {
                color = 8;
            }
            graphics.setColor(CalcMode.color(color));

            // At the root the key caption is drawn only for slots 9 and 11, whose labels differ
            // from their keys; the other root labels already equal their key digit.
            if (!atRoot() || i == 9 || i == 11) // Muestra la tecla asociada.
            {
                graphics.drawString(keys[i], boxX + 1, boxY + boxHeight / 2, Graphics.BASELINE | Graphics.LEFT);
            }
            graphics.setColor(CalcMode.color(4));
            graphics.drawRoundRect(boxX, boxY, boxWidth - 2, boxHeight - 2, 5, 5);
            graphics.setColor(CalcMode.color(7));
            graphics.drawString(label, boxX + boxWidth / 2, boxY + boxHeight / 2, Graphics.BASELINE | Graphics.HCENTER);
        }
    }

    /**
     * @param i Valor a identificar.
     * 
     * @return Verdadero si la selección esta registrada.
     */
    private static boolean select(int i) {
        // Cleared first so that a branch choice or a miss leaves no stale label behind.
        selectedKey = null;

        // Indices beyond the current level's children are rejected: in "var", which has four
        // children, key 5 (index 4) returns false and keeps the level.
        if (i > -1 && i < current.children.length) {
            if (current.children[i].children == null) {
                selectedKey = current.children[i].label;
                // Choosing a leaf always returns to the root for the next token.
                current = root;
            } else {
                Menu parent = current;
                current = current.children[i];
                // The parent is recorded at descent time, which gives goBack its way up.
                current.parent = parent;
            }
            return true;
        }
        return false;
    }

    /**
     * Indica la selección.
     * 
     * @param x Segmento horizontal de clic.
     * @param y Segmento vertical de clic.
     * @param canvasX Coordenada X de la rejilla.
     * @param canvasY Coordenada Y de la rejilla.
     * @param width Ancho del gráfico.
     * @param height Alto del gráfico.
     * 
     * @return Verdadero si la selección funciona.
     */
    public static boolean selectAt(int x, int y, int canvasX, int canvasY, int width, int height) {
        // The boxes are sized as in paint, so a tap selects the box drawn under it. With a 240×320
        // area at the origin, a tap at (170, 100) gives column 2, row 1, index 5. A tap right of
        // the third column selects nothing rather than a box of the next row.
        int boxWidth = width / 3 + 1;
        int boxHeight = height / 4 + 1;
        int column = (x - canvasX) / boxWidth;
        int row = (y - canvasY) / boxHeight;
        int i = column + row * 3;
        return column < 3 && select(i);
    }

    /**
     * Indica la tecla pulsada.
     * 
     * @param keyCode Código del botón.
     * 
     * @return Verdadero si la selección es válida.
     */
    public static boolean selectKey(int keyCode) {
        // Keys not listed keep -1, which select rejects. The mapping follows the keypad layout, so
        // 0 lands on index 10, between * and #.
        int i = -1;

        switch (keyCode) {
            case Canvas.KEY_NUM1:
                i = 0;
                break;
            case Canvas.KEY_NUM2:
                i = 1;
                break;
            case Canvas.KEY_NUM3:
                i = 2;
                break;
            case Canvas.KEY_NUM4:
                i = 3;
                break;
            case Canvas.KEY_NUM5:
                i = 4;
                break;
            case Canvas.KEY_NUM6:
                i = 5;
                break;
            case Canvas.KEY_NUM7:
                i = 6;
                break;
            case Canvas.KEY_NUM8:
                i = 7;
                break;
            case Canvas.KEY_NUM9:
                i = 8;
                break;
            case Canvas.KEY_STAR:
                i = 9;
                break;
            case Canvas.KEY_NUM0:
                i = 10;
                break;
            case Canvas.KEY_POUND:
                i = 11;
                break;
        }
        return select(i);
    }
}
