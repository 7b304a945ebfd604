/*
 * Holds the calculator and graph settings in public static fields that other classes read, and
 * shows them in an editable form. The constructor fills the controls from the current static
 * values and opens a record store. loadSettings overwrites the statics from the stored record, and
 * refreshFields copies the statics back into the controls and makes the form current. On Ok,
 * commandAction parses the fields into the statics, puts each min/max pair in order, recomputes
 * the ranges and saves. Ok and Cancel both hand the display back to the main screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import ixretor.IxreTor;

public final class OptionsForm
    extends Form
    implements
        CommandListener
{
    /**
     * Axis bounds. commandAction keeps each min no greater than its max after an edit, but
     * loadSettings restores stored values without reordering them.
     */
    public static int minX=-5,maxX=5;
    public static int minY=-5,maxY=5;
    public static int minZ=-5,maxZ=5;
    /**
     * Spans kept in step with the X and Y bounds by commandAction and loadSettings; no Z span is
     * kept. The default bounds -5..5 give 10.
     */
    public static int rangeX = maxX-minX,
                      rangeY = maxY-minY;
    /**
     * Index into trigModeNames: 0 radian, 1 degree, 2 grad. UnaryOp converts angles according to
     * this value.
     */
    public static int trigMode=0;
    public static int pointCount=0;

    // Controls
    private final ChoiceGroup trigChoice;
    private final TextField pointCountField;
    private final TextField maxXField,minXField;
    private final TextField maxYField,minYField;
    private final TextField maxZField,minZField;
    private final String[] trigModeNames = new String[]{
        "radian (2PI)","degree (360\u00b0)", "grad (400\u00b0)"
    };
    private final Command okCommand=new Command("Ok",Command.OK,1);
    private final Command cancelCommand=new Command("Cancel",Command.CANCEL,1);

    // Config persistence.
    private RecordStore recordStore;
    /**
     * Sized for the eight ints that saveSettings writes, 4 bytes each. The input streams read
     * straight from this array, so loadSettings sees whatever getRecord copied into it.
     */
    private byte[] recordBuffer;
    private ByteArrayInputStream recordByteIn;
    private DataInputStream recordDataIn;
    private ByteArrayOutputStream recordByteOut;
    private DataOutputStream recordDataOut;


    public OptionsForm(){
        super("Options");
        trigChoice=new ChoiceGroup(
            "Trig Function Mode",Choice.EXCLUSIVE,trigModeNames,null
        );
        trigChoice.setSelectedIndex(trigMode,true);

        pointCountField=new TextField(
            "Points to draw:",String.valueOf(pointCount),2,TextField.NUMERIC
        );
        minXField=new TextField(
            "Min X",String.valueOf(minX),5,TextField.NUMERIC
        );
        maxXField=new TextField(
            "Max X",String.valueOf(maxX),5,TextField.NUMERIC
        );

        minYField=new TextField(
            "Min Y",String.valueOf(minY),5,TextField.NUMERIC
        );
        maxYField=new TextField(
            "Max Y",String.valueOf(maxY),5,TextField.NUMERIC
        );

        minZField=new TextField(
            "Min Z",String.valueOf(minZ),5,TextField.NUMERIC
        );
        maxZField=new TextField(
            "Max Z",String.valueOf(maxZ),5,TextField.NUMERIC
        );


        append(trigChoice);
        append(pointCountField);
        append("x-axis (use 00 for '-'):");
        append(minXField);
        append(maxXField);
        append("y-axis:");
        append(minYField);
        append(maxYField);
        append("z-axis:");
        append(minZField);
        append(maxZField);

        addCommand(cancelCommand);
        addCommand(okCommand);
        setCommandListener(this);

        try {
            // The store is created on first use. If opening fails, recordStore stays null and
            // saveSettings and loadSettings end in their catch blocks, so settings live only in
            // memory.
            recordStore = RecordStore.openRecordStore("IXRETORPref",true);
            recordBuffer = new byte[32];
            recordByteIn = new ByteArrayInputStream(recordBuffer);
            recordDataIn = new DataInputStream(recordByteIn);
            recordByteOut = new ByteArrayOutputStream();
            recordDataOut = new DataOutputStream(recordByteOut);
        }
        catch (Exception ex) {
           // Failed to retrieve/open prefs.
        }
    }
    public final void refreshFields(){
        // Updates the existing controls rather than building new ones, so the form shows values
        // changed since construction, such as loaded settings.
        trigChoice.setSelectedIndex(trigMode,true);

        pointCountField.setString(String.valueOf(pointCount));
        minXField.setString(String.valueOf(minX));
        maxXField.setString(String.valueOf(maxX));

        minYField.setString(String.valueOf(minY));
        maxYField.setString(String.valueOf(maxY));

        minZField.setString(String.valueOf(minZ));
        maxZField.setString(String.valueOf(maxZ));

        IxreTor.display.setCurrent(this);
    }

    // A leading "00" marks a negative value; text that is no number, such as a cleared field,
    // keeps the previous value.
    private static int parseBound(String str, int previous)
    {
        int p;
        try {
            p = Integer.parseInt(str);
        }
        catch (NumberFormatException ex) {
            return previous;
        }
        // parseInt reads "005" as 5, which is then negated to -5. A single "0" and plain numbers
        // pass through unchanged, and "00" gives 0.
        if(str.length() > 1 && str.startsWith("00"))
        {
            return -p;
        }
        else
        {
            return p;
        }
    }

    public final void commandAction(Command command, Displayable disp){
        if(command==okCommand){
            trigMode=trigChoice.getSelectedIndex();
            // Two characters at most, so the "00" sign rule cannot change the point count.
            pointCount=parseBound(pointCountField.getString(),pointCount);
            minX=parseBound(minXField.getString(),minX);
            maxX=parseBound(maxXField.getString(),maxX);
            minY=parseBound(minYField.getString(),minY);
            maxY=parseBound(maxYField.getString(),maxY);
            minZ=parseBound(minZField.getString(),minZ);
            maxZ=parseBound(maxZField.getString(),maxZ);
            // Swaps reversed bounds. For example, Min X 3 and Max X 002 (-2) become -2..3, so
            // rangeX below is 5 rather than -5.
            if(minX>maxX){
                int i=maxX;
                maxX=minX;
                minX=i;
            }
            if(minY>maxY){
                int i=maxY;
                maxY=minY;
                minY=i;
            }
            if(minZ>maxZ){
                int i=maxZ;
                maxZ=minZ;
                minZ=i;
            }
            rangeX=maxX-minX;
            rangeY=maxY-minY;

            // Saved only on Ok; Cancel leaves the statics and the record untouched, although the
            // controls keep their edited text until refreshFields runs.
            saveSettings();
        }

        IxreTor.screen.showScreen();
    }
    private void saveSettings(){
        try {
            // reset empties the shared output buffer, so each save writes exactly eight ints (32
            // bytes) in the order loadSettings reads them.
            recordByteOut.reset();
            recordDataOut.writeInt(trigMode);
            recordDataOut.writeInt(pointCount);
            recordDataOut.writeInt(minX);
            recordDataOut.writeInt(maxX);
            recordDataOut.writeInt(minY);
            recordDataOut.writeInt(maxY);
            recordDataOut.writeInt(minZ);
            recordDataOut.writeInt(maxZ);
            recordDataOut.flush();
            byte[] record = recordByteOut.toByteArray();
            // In a new store the first added record gets ID 1, which is why later saves overwrite
            // record 1.
            if(recordStore.getNumRecords()==0){
                recordStore.addRecord(record,0,record.length);
            }
            else{
                recordStore.setRecord(1,record,0,record.length);
            }
        }
        catch (Exception ex) {
        }
    }
    public final void loadSettings(){
        try {
            if(recordStore.getNumRecords()==0){
                return;
            }
            // Fills recordBuffer, which recordDataIn reads through, so the ints come out in the
            // order saveSettings wrote them. If a read fails partway, the fields read before the
            // failure keep their new values.
            recordStore.getRecord(1,recordBuffer,0);
            trigMode=recordDataIn.readInt();
            pointCount=recordDataIn.readInt();
            minX=recordDataIn.readInt();
            maxX=recordDataIn.readInt();
            minY=recordDataIn.readInt();
            maxY=recordDataIn.readInt();
            minZ=recordDataIn.readInt();
            maxZ=recordDataIn.readInt();
            rangeX=maxX-minX;
            rangeY=maxY-minY;
        }
        catch (Exception ex) {
        }
    }
}
