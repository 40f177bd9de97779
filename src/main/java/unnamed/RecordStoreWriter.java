/*
 * Collects ints, booleans and UTF strings in a memory buffer and stores them as the single record
 * with ID 1 of a record store; readRecord returns that record's bytes or null. save replaces
 * record 1 when the store holds any record and adds it otherwise. The buffer is emptied only after
 * a successful write.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * Buffers values in memory and writes them as a single record to a named record store; save tells
 * whether the record was written, errors of the writes into the buffer are swallowed.
 */
public final class RecordStoreWriter {
	
    /**
     * Static, so constructing any writer changes the store name used by the save and readRecord of
     * every existing writer.
     */
    private static String databaseName;
    private RecordStore recordStore;
    private ByteArrayOutputStream buffer;
    private DataOutputStream output;

    public RecordStoreWriter(String name)
    {
	RecordStoreWriter.databaseName = name;
	this.recordStore = null;
	//opens (or creates) a record store for reading and writing
	try {
	    // Opening with create set makes the store exist; failures here are ignored and surface
	    // later in save or readRecord.
	    recordStore = RecordStore.openRecordStore(RecordStoreWriter.databaseName, true);
	    recordStore.closeRecordStore();
	}
	catch (Exception ex) {
	}			
	buffer = new ByteArrayOutputStream();
	output = new DataOutputStream(buffer);
    }

    public final void writeInt(int value)
    {
        try
        {
            output.writeInt(value);
        }
        catch (IOException e)
        {
        }
    }

    public final void writeBoolean(boolean value)
    {
        try
        {
            output.writeBoolean(value);
        }
        catch (IOException e)
        {
        }
    }

    public final boolean save()
    {
		try
		{
			output.flush();
			byte[] data = buffer.toByteArray();
			if(Settings.debugEnabled)
			{
				System.out.println("len=" + data.length);
			}
			recordStore = RecordStore.openRecordStore(databaseName, true);
            if (Settings.debugEnabled)
            {
                System.out.println("databaseName=" + databaseName);
            }
			// In a new store addRecord assigns ID 1, which later saves overwrite with setRecord.
			if (recordStore.getNumRecords() > 0)
			{
				recordStore.setRecord(1, data, 0, data.length);
			}
			else
			{
				recordStore.addRecord(data, 0, data.length);
			}
			recordStore.closeRecordStore();
			buffer.reset();
			return true;
		}
		catch (Exception ex)
		{
			// This close can fail too, for example when the open failed, so its error is dropped.
			try { recordStore.closeRecordStore(); } catch (Exception notOpen) { }
			return false;
		}
    }

    public final void writeUTF(String value) {
		try
		{
			output.writeUTF(value);
		}
		catch (IOException e)
		{
		}
    }

    public final byte[] readRecord()
    {
    	byte[] data = null;
    	try
    	{
    		recordStore = RecordStore.openRecordStore(databaseName, true);
    		// getRecord throws when the store has no record 1, so an empty store also yields null.
    		data = recordStore.getRecord(1);
    		recordStore.closeRecordStore();
		}
    	catch (Exception e)
    	{
    		try { recordStore.closeRecordStore(); } catch (Exception notOpen) { }
		}
    	return data;
    }
}
