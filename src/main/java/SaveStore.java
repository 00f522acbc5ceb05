import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's record store. The save record is the store's one record, kept as a String.
 */
public class SaveStore
{
	private RecordStore recordStore;
	/**
	 * Id of the save record, or 0 while the store is empty.
	 */
	private int recordId = 0;

	/**
	 * Opens the record store of that name, creating it when missing.
	 */
	SaveStore(String name)
	{
		try
		{
			recordStore = RecordStore.openRecordStore(name, true);
			if (recordStore.getNumRecords() > 0)
				recordId = recordStore.enumerateRecords(null, null, false).nextRecordId();
		}
		catch (RecordStoreException e)
		{
			System.out.println(e);
		}
	}

	public int size()
	{
		try
		{
			return recordStore.getNumRecords();
		}
		catch (RecordStoreException e)
		{
			System.out.println(e);
		}
		return 0;
	}

	/**
	 * Adds the record to an empty store, or writes it over the old one.
	 */
	public void initialize(String data)
	{
		if (recordId == 0)
		{
			try
			{
				byte[] bytes = data.getBytes();
				recordId = recordStore.addRecord(bytes, 0, bytes.length);
			}
			catch (RecordStoreException e)
			{
				System.out.println(e);
			}
		}
		else
			save(data);
	}

	public String load()
	{
		try
		{
			return new String(recordStore.getRecord(recordId));
		}
		catch (RecordStoreException e)
		{
			System.out.println(e);
		}
		return null;
	}

	public void save(String data)
	{
		try
		{
			byte[] bytes = data.getBytes();
			recordStore.setRecord(recordId, bytes, 0, bytes.length);
		}
		catch (RecordStoreException e)
		{
			System.out.println(e);
		}
	}

	public void close()
	{
		try
		{
			recordStore.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
			System.out.println(e);
		}
	}
}
