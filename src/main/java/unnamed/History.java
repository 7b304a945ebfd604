package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * A history of previous expressions for use with recall and recall-next
 * functions. Keeps the last eight expressions and their results and saves
 * them into the RMS. Evicts the oldest expression as new ones come in.
 *
 */
public final class History {
    /* The list of the last eight entries evaluated by the user. */
    private final Vector entryLists;
    /* The list of the last eight results evaluated by the user. */
    private final Vector results;
    /* The record store holding the saved history. */
    private RecordStore store; 
    /* The index of the entry being recalled, or -1. */
    private int index;

    /* Byte stream for saving and restore. */
    private DataOutputStream dataOutput;
    /**
     * One buffer is shared by all records and reset before each one.
     */
    private ByteArrayOutputStream byteOutput;

    /* Initialize the history data buffers, while setting the index to -1. */
    public History() {
        // -1 means nothing is being recalled.
        index = -1;

        entryLists =  new Vector();
        results =  new Vector();

        byteOutput = new ByteArrayOutputStream();
        dataOutput = new DataOutputStream(byteOutput);

        try {
            // If opening fails, store stays null. save and load then throw inside their own catch,
            // so the history lives in memory only.
            store = RecordStore.openRecordStore("IXRETORHistory", true);
        }
        catch(Exception e) {
            ; // do nothing
        }
    }

    /* Insert the new entry and result, evicting the oldest one if full. */
    public void push(Vector entry, Number result) {
        index = -1;

        // Newest at index 0. entryLists and results are parallel and must change together.
        entryLists.insertElementAt(entry, 0);
        results.insertElementAt(result, 0);

        // Capped at eight by dropping the oldest.
        if(entryLists.size() > 8) {
            entryLists.removeElementAt(8);
            results.removeElementAt(8);
        }

        save();
    }

    /* Store the entry list vector into the record store. */
    private void save() {
        try {
            Number result = null;
            Vector entry = null;
            int entryId = -1;
            byte[] bytes = null;
            // Record i+1 holds list position i. Existing records are overwritten and missing ones
            // appended.
            int recordCount = store.getNumRecords(); // record ids start at 1
    
            for(int i = 0; i < entryLists.size(); i++) {
                byteOutput.reset();
                result = (Number)results.elementAt(i);
                // Record layout: sign byte, int exponent, long mantissa, then one int token code
                // per token to the end.
                dataOutput.writeByte(result.sign);
                dataOutput.writeInt(result.exponent);
                dataOutput.writeLong(result.mantissa);
    
                entry = (Vector)entryLists.elementAt(i);
                for(int j = 0; j < entry.size(); j++) {
                    entryId = Parser.tokenCode((String)entry.elementAt(j));
                    dataOutput.writeInt(entryId);
                }
    
                dataOutput.flush();
                bytes = byteOutput.toByteArray();
    
                // No records are deleted here, so addRecord assigns id i+1.
                if(recordCount <= i)
                    store.addRecord(bytes, 0, bytes.length);
                else {
                    store.setRecord(i + 1, bytes, 0, bytes.length);
                }
            }

        }
        catch(Exception e) {
            ; // do nothing
        }
    }

    /* Return the number of entry lists in the history. */
    public int size() { return entryLists.size(); }

    /* Cycle through the different entries in the history. */
    public Vector previous() {
        // With 3 entries, starting from -1, previous yields 2, 1, 0, 3, 2 and next yields 0, 1, 2,
        // 3, 0. Index 3 returns an empty list.
        index = (index + size()) % (size() + 1);
        return loadEntry(index);
    }

    /* Cycle through the different entries in the history. */
    public Vector next() {
        index = (index + 1) % (size() + 1);
        return loadEntry(index);
    }

    /* Return a copy of the indexed entry list, or an empty list if there is none. */
    private Vector loadEntry(int index) {
        System.out.println(index);
        // A copy, so editing the recalled input leaves the history unchanged.
        Vector dup = new Vector();

        if(index >= 0 && index < size()) {
            Enumeration e = null;
            Vector v = (Vector)entryLists.elementAt(index);
            dup.ensureCapacity(v.size());

            for(e = v.elements(); e.hasMoreElements();)
                dup.addElement(e.nextElement());
        }

        return dup;
    }

    /* Return human-readable text of the indexed entry. */
    public String entryText(int index) {
        StringBuffer buf = new StringBuffer();
        Enumeration e = null;
        
        for(e = ((Vector)entryLists.elementAt(index)).elements(); e.hasMoreElements();)
            buf.append(e.nextElement());

        return buf.toString();
    }

    /* Return human-readable text of the indexed result. */
    public String resultText(int index) {
        return ((Number)results.elementAt(index)).toString();
    }

    /* Return result of the last evaluation. */
    public Number latestResult() {
        if(results.size() > 0)
            return ((Number)results.elementAt(0));

        // ZERO when nothing has been evaluated.
        return Number.ZERO;
    }

    /* Load the entries from the record store. */
    public void load() {
        try {
            Number result = null;
            Vector entry = null;
            byte[] bytes = null;
            int recordCount = store.getNumRecords();

            if(recordCount == 0)
                return;

            // Appends in record order, so record 1 becomes index 0, as save wrote it. This expects
            // an empty history.
            for(int i = 0; i < recordCount; i++) {
                bytes = new byte[store.getRecordSize(i + 1)];
                store.getRecord(i + 1, bytes, 0);

                ByteArrayInputStream byteInput = new ByteArrayInputStream(bytes);
                DataInputStream dataInput = new DataInputStream(byteInput);
    
                result = new Number();
                result.sign = dataInput.readByte();
                result.exponent = dataInput.readInt();
                result.mantissa = dataInput.readLong();

                results.addElement(result);

                entry = new Vector();
    
                // Token codes are read until fewer than 4 bytes remain.
                while(dataInput.available() >= 4) {
                    int token = dataInput.readInt();
                    // Codes written by Parser.tokenCode are read back as direct indices into
                    // Parser.TOKENS.
                    entry.addElement(Parser.TOKENS[token]);
                }

                entryLists.addElement(entry);
            }
        }
        catch(Exception e) {
            // Records read before a failure are kept.
            ; // do nothing
        }
    }
}
