import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

// list of recent calculations, kept in a record store between runs.
public final class CalculationHistory extends List implements CommandListener {

    // each calculation is a Vector of symbol strings, newest first
    private final Vector history;
    
    // result of the latest calculation
    public final CalcNumber latestResult;

    // buffer streams for encoding and storing each calculation in one record
    private final ByteArrayOutputStream recordBuffer;
    private final DataOutputStream recordWriter;

    // the same RMS record store is always used, in two modes: loading and saving
    private RecordStore store;
    
    private static final Command CANCEL_COMMAND = new Command("Cancelar", Command.CANCEL, 1),
                                 USE_COMMAND = new Command("Usar", Command.OK, 1);

    // loads calculations from the record store
    public CalculationHistory() {
        // IMPLICIT makes selecting an item fire the select command, which commandAction treats
        // like Usar since only Cancelar is filtered out.
        super("Historial", Choice.IMPLICIT);

        history = new Vector();
        latestResult = new CalcNumber(CalcNumber.ZERO);
        recordBuffer = new ByteArrayOutputStream();
        recordWriter = new DataOutputStream(recordBuffer);

        addCommand(CANCEL_COMMAND);
        addCommand(USE_COMMAND);
        setCommandListener(this);
        
        try {
            // Any failure to open or read the store is swallowed, leaving an empty history and
            // possibly a null store; later saves then fail silently inside their own catch.
            store = RecordStore.openRecordStore("IXRETORHistory", true);
            loadRecords();
        } catch (Exception x) {}
    }

    public final void show() {
        IxreTor.display.setCurrent(this);
        // List rows are reused with set and extended with append, but never deleted, so the list
        // keeps at least as many rows as the history has entries.
        for (int i = 0 ; i < history.size() ; ++i) {
            if (i < size())
                set(i, entryText(i), null);
            else
                append(entryText(i), null);
        }
    }

    // adds an entry to the history unless the same one is already there, and
    // stores the result, which is always kept regardless of the entry
    public final void add(Vector tokens, CalcNumber result) {
        latestResult.set(result);
        // The result is kept before the duplicate check, so repeating a calculation still updates
        // the value used by the latest-result symbol.
        if (contains(tokens))
            return;
        history.insertElementAt(tokens, 0);
        // Inserting at the front and trimming index 9 keeps at most nine entries, dropping the
        // oldest.
        if (history.size() > 9)  // limits space
            history.removeElementAt(9);
        saveRecords();  // always straightaway persist new records
    }

    // checks if this calculation already exists in the history
    private boolean contains(Vector a) {
        for (int i = 0 ; i < history.size() ; ++i)
            if (sameSequence(a, (Vector)history.elementAt(i)))
                return true;
        return false;
    }

    // symbols are shared strings, so they are compared by reference
    private static boolean sameSequence(Vector a, Vector b) {
        if (a.size() != b.size())
            return false;
        for (int i = 0 ; i < a.size() ; ++i)
            if (a.elementAt(i) != b.elementAt(i))
                return false;
        return true;
    }

    // creates a copy of a calculation entry in the history
    private Vector copyEntry(int i) {
        final Vector v = new Vector();
        Vector vr = (Vector)history.elementAt(i);
        // The copy is handed to the calculator, so editing it cannot alter the stored history
        // entry.
        v.ensureCapacity(vr.size());
        Enumeration e = vr.elements();
        while (e.hasMoreElements())
            v.addElement(e.nextElement());
        return v;
    }

    // converts an element of the internal history to its onscreen representation
    private String entryText(int i) {
        StringBuffer text = new StringBuffer();
        Vector vi = (Vector)history.elementAt(i);
        Enumeration e = vi.elements();
        while (e.hasMoreElements())
            text.append(e.nextElement());
        return text.toString();
    }

    // gets the records from non-volatile memory
    private void loadRecords() {
        try {
            int n;
            // Record ids start at 1 and are assumed contiguous, so entry i is record i + 1.
            if ((n = store.getNumRecords()) == 0)
                return;
            for (int i = 0 ; i < n ; ++i) {
                byte[] buf = new byte[store.getRecordSize(i + 1)];
                store.getRecord(i + 1,buf, 0);
                final ByteArrayInputStream bufStream = new ByteArrayInputStream(buf);
                final DataInputStream bufReader = new DataInputStream(bufStream);
                final Vector tokens = new Vector();
                // Each symbol is stored as a 4-byte index into the symbol table; any trailing
                // bytes shorter than an int are ignored.
                while (bufReader.available() >= 4)
                    tokens.addElement(Evaluator.tokens[bufReader.readInt()]);
                history.addElement(tokens);
            }
        } catch (Exception x) {}
    }

    // saves to the storage, either modified or new entries
    private void saveRecords() {
        try {
            // Records are rewritten in place by position and only appended past the current count,
            // so the store holds at most nine records and never shrinks.
            int currentRecords = store.getNumRecords();
            for (int i = 0 ; i < history.size() ; ++i) {
                // The shared buffer is reset for each entry so each record holds only that entry's
                // indices, for example three symbols giving 12 bytes.
                recordBuffer.reset();
                Vector tokens = (Vector)history.elementAt(i);
                for (int j = 0 ; j < tokens.size() ; ++j) {
                    int index = Evaluator.tokenIndex((String)tokens.elementAt(j));
                    recordWriter.writeInt(index);
                }
                recordWriter.flush();
                byte[] recordBytes = recordBuffer.toByteArray();
                if (currentRecords <= i)  // no more current records
                    store.addRecord(recordBytes, 0, recordBytes.length);
                else  // modify only existing records, do not append
                    store.setRecord(i + 1, recordBytes, 0, recordBytes.length);
            }
        } catch (Exception x) {}
    }

    // loads the selected calculation unless cancelled, then returns to the calculator
    public final void commandAction(Command c, Displayable d) {
        if (c != CANCEL_COMMAND) {
            final int i = getSelectedIndex();
            // A selected row beyond the history size does nothing and stays on this screen.
            if (i < 0 || i >= history.size())
                return;
            IxreTor.menu.setTokens(copyEntry(i));
        }
        IxreTor.menu.show();
    }
}
