/*
 * Options form that edits public static settings read by the rest of the program: ranges for three
 * axes, angle mode, point count, two display flags and a color scheme. refresh() copies the
 * statics into the widgets and shows the form. Accepting parses the widgets back into the statics,
 * puts each min/max pair in order and writes them as one binary record. Either command clears the
 * evaluator cache and returns to IxreTor.menu. loadSettings() restores that record at startup,
 * reading fields in the same order saveSettings() writes them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Opciones de la calculadora.
 */
public final class CalcMode extends Form implements CommandListener {

    /**
     * Indexes line up with the rows of colorPalettes; the position chosen in interfaceChoice
     * becomes interfaceIndex.
     */
    private static final String[] colorSchemes = {
        "naranja - crema",
        "negro - naranja",
        "negro - blanco",
        "azul - blanco",};
    /**
     * One row of ten colors per scheme; color picks a column from the row at
     * interfaceIndex.
     */
    private final static int[][] colorPalettes = {
        {0x000000, 0x555555, 0x888888, 0x7F7FFF, 0x000000, 0xFFA500, 0xFFFFE0, 0x000000, 0xFFA500, 0xFFFFE0},
        {0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0x7F7FFF, 0xFFFFFF, 0xFFA500, 0x000000, 0xFF0000, 0xFFFFFF, 0xFFFFFF},
        {0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0x000000, 0x000000, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF},
        {0x000000, 0x000000, 0x000000, 0x55FF55, 0x0000FF, 0x555FFF, 0xFFFFFF, 0x000000, 0x555FFF, 0xFFFFFF},};
    /**
     * Shared settings with their defaults; loadSettings overwrites them from storage and
     * commandAction overwrites them from the form.
     */
    public static int xMin = -5;
    public static int xMax = 5;
    public static int yMin = -5;
    public static int yMax = 5;
    public static int zMin = -5;
    public static int zMax = 5;
    public static int angleMode = 0;
    public static int resolution = 0;
    public static boolean[] showFlags = {true, true};
    public static int interfaceIndex = 0;
    private final static Command cancelCommand = new Command("Cancelar", Command.CANCEL, 1);
    private final static Command acceptCommand = new Command("Aceptar", Command.OK, 1);
    private final static String[] angleModes = {"radian (2PI)", "degree (360°)", "grad (400°)"};
    private final static String[] displayModes = {"números", "etiquetas"};
    /**
     * Initial texts are read from the statics when the form is built, which happens before
     * loadSettings runs, so refresh() is what brings them up to date. A maximum size of 2 limits
     * the point count to two characters.
     */
    private final TextField pointsField = new TextField("Puntos a graficar:", resolution + "", 2, TextField.NUMERIC);
    private final TextField xMaxField = new TextField("X máximo", xMax + "", 5, TextField.NUMERIC);
    private final TextField xMinField = new TextField("X mínimo", xMin + "", 5, TextField.NUMERIC);
    private final TextField yMaxField = new TextField("Y máximo", yMax + "", 5, TextField.NUMERIC);
    private final TextField yMinField = new TextField("Y mínimo", yMin + "", 5, TextField.NUMERIC);
    private final TextField zMaxField = new TextField("Z máximo", zMax + "", 5, TextField.NUMERIC);
    private final TextField zMinField = new TextField("Z mínimo", zMin + "", 5, TextField.NUMERIC);
    /**
     * Exactly one angle mode and one color scheme can be selected.
     */
    private final ChoiceGroup angleChoice = new ChoiceGroup("Modo función trigonométrica", ChoiceGroup.EXCLUSIVE, angleModes, null);
    private final ChoiceGroup displayChoice = new ChoiceGroup("Mostrar en gráfico", ChoiceGroup.MULTIPLE, displayModes, null);
    private final ChoiceGroup interfaceChoice = new ChoiceGroup("Interfaz", ChoiceGroup.EXCLUSIVE, colorSchemes, null);
    /**
     * This buffer is 40 bytes. A saved record takes 38 (eight ints, two booleans, one int), so it
     * fits the buffer that dataIn reads.
     */
    private final byte[] buffer = new byte[36 + colorSchemes.length];
    private final ByteArrayInputStream bufferInput = new ByteArrayInputStream(buffer);
    private final DataInputStream dataIn = new DataInputStream(bufferInput);
    private final ByteArrayOutputStream bufferOutput = new ByteArrayOutputStream();
    private final DataOutputStream dataOut = new DataOutputStream(bufferOutput);
    private RecordStore recordStore;

    /**
     * Inicializa las opciones.
     */
    public CalcMode() {
        super("Opciones");
        append(angleChoice);
        append(pointsField);
        append("('00' para signo '-')");
        append(xMinField);
        append(xMaxField);
        append(yMinField);
        append(yMaxField);
        append(zMinField);
        append(zMaxField);
        append(displayChoice);
        append(interfaceChoice);
        addCommand(cancelCommand);
        addCommand(acceptCommand);
        setCommandListener(this);

        try {
            // Created on first run. If opening fails, recordStore stays null; saveSettings and
            // loadSettings then fail inside their try blocks, the exceptions are swallowed, and
            // settings are simply not kept.
            recordStore = RecordStore.openRecordStore("IXRETORPref", true);
        } catch (Exception e) {
            // Ignorar fallo de almacenamiento.
        }
    }

    /**
     * @param i Índice del color (0-9).
     * 
     * @return El color correspondiente a la paleta elegida.
     */
    public static int color(int i) {
        // There is no bounds check: i must be 0 to 9 and interfaceIndex 0 to 3, or the array
        // access throws.
        return colorPalettes[interfaceIndex][i];
    }

    /**
     * Muestra el ajuste de forma gráfica.
     */
    public final void refresh() {
        angleChoice.setSelectedIndex(angleMode, true);
        pointsField.setString(resolution + "");
        xMinField.setString(xMin + "");
        xMaxField.setString(xMax + "");
        yMinField.setString(yMin + "");
        yMaxField.setString(yMax + "");
        zMinField.setString(zMin + "");
        zMaxField.setString(zMax + "");
        // Expects exactly two flags, one per displayModes entry.
        displayChoice.setSelectedFlags(showFlags);
        interfaceChoice.setSelectedIndex(interfaceIndex, true);
        IxreTor.display.setCurrent(this);
    }

    /**
     * Convierte texto a entero; el prefijo '00' indica signo negativo.
     *  
     * @param string Cadena a convertir.
     * @param previous Valor que se conserva si la cadena no es un número.
     * 
     * @return El valor entero.
    */
    private static int parseSigned(String string, int previous) {
        // The form hint asks for '00' in place of a minus sign: "005" parses to 5 and is returned
        // as -5, while "00" stays 0. Empty or non-numeric text, such as a cleared field, keeps
        // the previous value.
        try {
            int number = Integer.parseInt(string);
            return string.length() > 1 && string.startsWith("00") ? -number : number;
        } catch (NumberFormatException e) {
            return previous;
        }
    }

    /**
     * Acciones al pulsar un comando.
     * 
     * @param command Comando pulsado.
     * @param displayable Lugar donde se mostraba el comando.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == acceptCommand) {
            // Values are committed only on accept; cancel goes straight to clearing the cache and
            // returning to the menu.
            angleMode = angleChoice.getSelectedIndex();
            // The point count has two characters at most, so the '00' sign rule cannot change it.
            resolution = parseSigned(pointsField.getString(), resolution);
            xMin = parseSigned(xMinField.getString(), xMin);
            xMax = parseSigned(xMaxField.getString(), xMax);
            yMin = parseSigned(yMinField.getString(), yMin);
            yMax = parseSigned(yMaxField.getString(), yMax);
            zMin = parseSigned(zMinField.getString(), zMin);
            zMax = parseSigned(zMaxField.getString(), zMax);
            // Writes the two check states straight into the showFlags array.
            displayChoice.getSelectedFlags(showFlags);
            interfaceIndex = interfaceChoice.getSelectedIndex();

            // Each axis is put in ascending order so that min <= max holds for whatever reads
            // them: entering xMin 5 and xMax -5 stores -5 and 5. Equal values are kept as they
            // are.
            if (xMin > xMax) {
                int temp = xMin;
                xMin = xMax;
                xMax = temp;
            }
            if (yMin > yMax) {
                int temp = yMin;
                yMin = yMax;
                yMax = temp;
            }
            if (zMin > zMax) {
                int temp = zMin;
                zMin = zMax;
                zMax = temp;
            }
            saveSettings();
        }
        // Runs on cancel too, so results cached before the options were edited are never reused.
        Evaluator.clearCache();
        IxreTor.menu.show();
    }

    /**
     * Guarda el ajuste en caso de accionar aceptar.
     */
    private void saveSettings() {
        try {
            // Reset so the record holds only the 38 bytes of this call, not data left from earlier
            // saves.
            bufferOutput.reset();
            dataOut.writeInt(angleMode);
            dataOut.writeInt(resolution);
            dataOut.writeInt(xMin);
            dataOut.writeInt(xMax);
            dataOut.writeInt(yMin);
            dataOut.writeInt(yMax);
            dataOut.writeInt(zMin);
            dataOut.writeInt(zMax);
            dataOut.writeBoolean(showFlags[0]);
            dataOut.writeBoolean(showFlags[1]);
            dataOut.writeInt(interfaceIndex);
            dataOut.flush();

            byte[] recordData = bufferOutput.toByteArray();
            // The first save adds the record, which becomes record ID 1 in a new store; later
            // saves overwrite ID 1.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(recordData, 0, recordData.length);
            } else {
                recordStore.setRecord(1, recordData, 0, recordData.length);
            }
        } catch (Exception e) {
            // Ignorar fallo de almacenamiento.
        }
    }

    /**
     * Carga el ajuste al iniciar el programa.
     */
    public final void loadSettings() {
        try {
            int recordCount = recordStore.getNumRecords();

            // If nothing is stored yet, the defaults stay in place.
            if (recordCount == 0) {
                return;
            }
            // Copies record 1 into buffer, and dataIn then reads it from the start. The read order
            // must match the write order in saveSettings, or values land in the wrong fields. A
            // failure partway leaves the fields read so far updated and the rest at their previous
            // values.
            recordStore.getRecord(1, buffer, 0);
            angleMode = dataIn.readInt();
            resolution = dataIn.readInt();
            xMin = dataIn.readInt();
            xMax = dataIn.readInt();
            yMin = dataIn.readInt();
            yMax = dataIn.readInt();
            zMin = dataIn.readInt();
            zMax = dataIn.readInt();
            showFlags[0] = dataIn.readBoolean();
            showFlags[1] = dataIn.readBoolean();
            interfaceIndex = dataIn.readInt();
        } catch (Exception e) {
            // Ignorar cualquier fallo de almacenamiento.
        }
    }
}
