/*
 * Holds two date strings split out of a record, with empty strings and an id of -1 as defaults.
 */
package priretor;

import android.util.Log;

import java.io.Serializable;

public class PrivacyDate implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String acceptDate = "";
	public String fileDate = "";
	public int _id = -1;
	
	public PrivacyDate()
	{
	}
	
	/**
	 * A shorter array leaves the missing dates empty, because the index error is caught and
	 * logged.
	 */
	public PrivacyDate(String[] mySplit)
	{
		try
		{
			// index 0 holds the record id, which is not read here
			acceptDate = mySplit[1];
			fileDate = mySplit[2];
		}
		catch(Exception e){Log.i("WifiReceiver", "Measurement Constructor; count:  0; e.toString: " + e.toString());}
	}
}
