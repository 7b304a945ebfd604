/*
 * Draws a fixed two-line placeholder notice in one palette color at a given position; the static
 * fields only keep the coordinates and line height of the last call.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Dibuja opciones próximamente disponibles.
 */
public final class ComingSoonPainter {

    private static int textX;
    private static int textY;
    private static int lineHeight;

    private ComingSoonPainter() {
    }

    /**
     * @param graphics Donde dibujar el mensaje.
     * @param width     Ancho disponible.
     * @param height    Alto disponible.
    */
    public static void drawComingSoon(Graphics graphics, int x, int y, int width, int height) {
        textX = x;
        textY = y;
        lineHeight = graphics.getFont().getHeight();
        graphics.setColor(CalcMode.color(7));
        graphics.drawString("Opción bajo desarrollo actualmente...", textX, textY, Graphics.TOP | Graphics.LEFT);
        // Offset by two line heights, leaving one blank line between the two lines: with a
        // 12-pixel font the second line sits at y + 24.
        graphics.drawString("presione * para regresar", textX, textY + lineHeight + lineHeight, Graphics.TOP | Graphics.LEFT);
    }
}
