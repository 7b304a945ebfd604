/*
 * Keeps a static tree of menu nodes and shows the current level as a grid of three columns by four
 * rows. buildTree must run before drawKeypad, pressKey, hitTest or goBack, since they all read
 * current. A key press or tap goes through select. For a submenu, select descends into it and
 * records the parent for goBack. For a leaf, it stores the label in selected for the caller to
 * read and jumps back to root. The static fields are shared by every caller.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
 * Manages a simple keypad.
 */
public final class KeyMenu {
    /* The label in the current menu item. */
    private final String label;

    /* The label of the last selected leaf item, or null. */
    public static String selected = null;

    /**
     * Null marks a leaf; a non-null array makes the node a submenu, drawn filled and entered
     * rather than selected.
     */
    private final KeyMenu[] children;
    /**
     * Assigned by select only when this node is entered, so it points at the level the user came
     * from.
     */
    private KeyMenu parent;

    private static KeyMenu root;
    private static KeyMenu current;

    private KeyMenu(String label, KeyMenu[] children) {
        this.label = label;
        this.children = children;
    }

    /* Move back to the parent of the current menu. */
    public static void goBack() { current = current.parent; }

    /* Return true if the topmost menu level is being shown, false otherwise. */
    public static boolean isAtRoot() { return (current == root); }

    /**
     * Each child's position in its array is its key: positions 0 to 8 are keys 1 to 9, 9 is star,
     * 10 is zero and 11 is pound, as pressKey maps them. So the root's star key opens the math
     * submenu, whose own star, zero and pound keys open pow, trig and stat.
     */
    public static void buildTree() {
        // various special menu categories
        root = new KeyMenu("root",
                new KeyMenu[] {
                    new KeyMenu(Parser.TOKENS[1], null),
                    new KeyMenu(Parser.TOKENS[2], null),
                    new KeyMenu(Parser.TOKENS[3], null),
                    new KeyMenu(Parser.TOKENS[4], null),
                    new KeyMenu(Parser.TOKENS[5], null),
                    new KeyMenu(Parser.TOKENS[6], null),
                    new KeyMenu(Parser.TOKENS[7], null),
                    new KeyMenu(Parser.TOKENS[8], null),
                    new KeyMenu(Parser.TOKENS[9], null),
                    new KeyMenu("math",
                        new KeyMenu[] {
                            new KeyMenu(Parser.TOKENS[11], null),
                            new KeyMenu(Parser.TOKENS[12], null),
                            new KeyMenu(Parser.TOKENS[17], null),
                            new KeyMenu(Parser.TOKENS[13], null),
                            new KeyMenu(Parser.TOKENS[14], null),
                            new KeyMenu(Parser.TOKENS[18], null),
                            new KeyMenu(Parser.TOKENS[23], null),
                            new KeyMenu(Parser.TOKENS[21], null),
                            new KeyMenu(Parser.TOKENS[22], null),
                            new KeyMenu("pow",
                                new KeyMenu[] {
                                    new KeyMenu(Parser.TOKENS[16], null),
                                    new KeyMenu(Parser.TOKENS[24], null),
                                    new KeyMenu(Parser.TOKENS[25], null),
                                    new KeyMenu(Parser.TOKENS[26], null),
                                    new KeyMenu(Parser.TOKENS[27], null),
                                    new KeyMenu(Parser.TOKENS[20], null),
                                    new KeyMenu(Parser.TOKENS[44], null)}),
                                new KeyMenu("trig",
                                    new KeyMenu[] {
                                        new KeyMenu(Parser.TOKENS[28], null),
                                        new KeyMenu(Parser.TOKENS[29], null),
                                        new KeyMenu(Parser.TOKENS[30], null),
                                        new KeyMenu(Parser.TOKENS[31], null),
                                        new KeyMenu(Parser.TOKENS[32], null),
                                        new KeyMenu(Parser.TOKENS[33], null),
                                        new KeyMenu(Parser.TOKENS[19], null),
                                        new KeyMenu("hyp",
                                            new KeyMenu[] {
                                                new KeyMenu(Parser.TOKENS[34], null),
                                                new KeyMenu(Parser.TOKENS[35], null),
                                                new KeyMenu(Parser.TOKENS[36], null),
                                                new KeyMenu(Parser.TOKENS[37], null),
                                                new KeyMenu(Parser.TOKENS[38], null),
                                                new KeyMenu(Parser.TOKENS[39], null)
                                            })
                                    }),
                                new KeyMenu("stat", 
                                  new KeyMenu[] {
                                    new KeyMenu(Parser.TOKENS[40], null),
                                    new KeyMenu(Parser.TOKENS[42], null),
                                    new KeyMenu(Parser.TOKENS[43], null)
                                  })
                        }),
                        new KeyMenu(Parser.TOKENS[0], null),
                        new KeyMenu(Parser.TOKENS[10], null)
                    }
                );
        // Starting at root here also resets any level left open by earlier navigation.
        current = root;
    }

    public static void drawKeypad(Graphics g, int x, int y, int width, int height) {
        // For a width of 174, w is 58, so child 7 lands in column 1 and row 2, at x+58 and y+2h.
        int w = width / 3;
        int h = height / 4;

        for(int i = 0; i < current.children.length; i++) {
            String newLabel = current.children[i].label;
            if(newLabel == null || newLabel.length() <= 0) continue;
            int xi = (i % 3) * w + x;
            int yi = (i / 3) * h + y;

            if(current.children[i].children != null) {
                g.setColor(0xffa500);
                g.fillRoundRect(xi, yi, w - 2, h - 2, 5, 5);
                g.setColor(0xffffe0);
            }
            else {
                g.setColor(0xffa500);
            }

            // At the root level every cell but position 9 gets the pale colour and no key hint.
            // Elsewhere, and for the root's submenu cell, the key name from keyLabels is drawn at
            // the cell's left in the colour set above, and the outline and label then switch to
            // black.
            if(isAtRoot() && i != 9)
                g.setColor(0xEEEED0);
            else {
                g.drawString(keyLabels[i], xi + 1, yi + h / 2, Graphics.BASELINE | Graphics.LEFT);
                g.setColor(0x000000);
            }

            g.drawRoundRect(xi, yi, w - 2, h - 2, 5, 5);
            g.drawString(newLabel, xi + w / 2, yi + h / 2, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    private static boolean select(int index) {
        // Cleared first, so entering a submenu leaves selected null, which CalcCanvas checks
        // before inserting anything.
        selected = null;

        // Any in-range index returns true, leaf or submenu. A -1 from an unmapped key, or an index
        // past this level's children, returns false, letting CalcCanvas try its navigation keys.
        if(index > -1 && index < current.children.length) {
            if(current.children[index].children == null) {
                selected = current.children[index].label;
                current = root;
            }
            else {
                KeyMenu parent = current;
                current = current.children[index];
                current.parent = parent;
            }

            return true;
        }

        return false;
    }

    public static boolean hitTest(int x, int y, int offX, int offY, int width, int height) {
        int w = width / 3;
        int h = height / 4;
        // With w 58 and h 30, a tap 130 pixels right of and 65 below the offset gives column 2 and
        // row 2, so index 2 + 6 = 8.
        int index = (x - offX) / w +
           3 * ((y - offY) / h);

        // A tap in the pixels right of the third column, left over by the division, hits no key.
        return (x - offX) / w < 3 && select(index);
    }

    public static boolean pressKey(int keyCode) {
        int index = -1;

        // Maps the keypad, in phone layout, to child positions in the same order as keyLabels;
        // other codes stay -1.
        switch(keyCode) {
            case Canvas.KEY_NUM1: index = 0; break;
            case Canvas.KEY_NUM2: index = 1; break;
            case Canvas.KEY_NUM3: index = 2; break;
            case Canvas.KEY_NUM4: index = 3; break;
            case Canvas.KEY_NUM5: index = 4; break;
            case Canvas.KEY_NUM6: index = 5; break;
            case Canvas.KEY_NUM7: index = 6; break;
            case Canvas.KEY_NUM8: index = 7; break;
            case Canvas.KEY_NUM9: index = 8; break;
            case Canvas.KEY_NUM0: index = 10; break;
            case Canvas.KEY_STAR: index = 9; break;
            case Canvas.KEY_POUND: index = 11; break;
            default:
                break;
        }

        return select(index);
    }

    private static final String[] keyLabels = {
        "1", "2", "3", "4", "5",
        "6", "7", "8", "9", "*",
        "0", "#",
    };
}
