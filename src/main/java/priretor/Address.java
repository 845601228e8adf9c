/*
 * Decodes a fixed 196-byte binary address record into public fields. The first four bytes hold a
 * big-endian record ID, and five NUL-terminated ISO-8859-1 text fields follow at fixed offsets.
 * The constructor checks the length, getStrings slices out each field, and getString cuts each one
 * at its first NUL and strips trailing whitespace.
 */
package priretor;

import java.io.UnsupportedEncodingException;

public class Address
{

	public int addressID;
	public String costumerName, customerStreet, customerPostalCode, customerCity, customerAdditionalText;

	public Address(byte[] addressData)
	{
		// Any other length leaves addressID at 0 and every text field null.
		if (addressData.length == 196)
		{
			String[] strings = getStrings(addressData);

			addressID = getID(addressData);
			costumerName = strings[0];
			customerStreet = strings[1];
			customerPostalCode = strings[2];
			customerCity = strings[3];
			customerAdditionalText = strings[4];
		}
	}

	private String[] getStrings(byte[] adressData)
	{
		String[] strings = new String[5];
		byte[] nameData = new byte[50];
		byte[] streetData = new byte[50];
		byte[] plzData = new byte[10];
		byte[] cityData = new byte[50];
		byte[] additionalTextData = new byte[22];

		// Each field is followed by two bytes that are never read: name 4-53, street 56-105,
		// postal code 108-117, city 120-169, additional text 172-193, with bytes 194 and 195
		// unused.
		System.arraycopy(adressData, 4, nameData, 0, 50);
		String name = getString(nameData);
		System.arraycopy(adressData, 56, streetData, 0, 50);
		String street = getString(streetData);
		System.arraycopy(adressData, 108, plzData, 0, 10);
		String plz = getString(plzData);
		System.arraycopy(adressData, 120, cityData, 0, 50);
		String city = getString(cityData);
		System.arraycopy(adressData, 172, additionalTextData, 0, 22);
		String additionalText = getString(additionalTextData);

		strings[0] = name;
		strings[1] = street;
		strings[2] = plz;
		strings[3] = city;
		strings[4] = additionalText;

		return strings;
	}

	private String getString(byte[] bytesToConvert)
	{
		int lastIndex = -1;
		byte[] _stringWithoutNULL = new byte[0];
		for (int i = 0; i < bytesToConvert.length; i++)
		{
			if (bytesToConvert[i] == 0x00)
			{
				_stringWithoutNULL = new byte[i];
				System.arraycopy(bytesToConvert, 0, _stringWithoutNULL, 0, i);
				lastIndex = i;
				break;
			}
			else if (i == bytesToConvert.length - 1)
			{
				// a field that fills its whole width has no NUL and keeps all its bytes
				_stringWithoutNULL = new byte[i + 1];
				System.arraycopy(bytesToConvert, 0, _stringWithoutNULL, 0, i + 1);
				lastIndex = i + 1;
			}
		}
		String s = null;
		try
		{
			// A field whose first byte is NUL leaves lastIndex at 0 and so yields a single space,
			// which the trim below turns into an empty string.
			s = lastIndex < 1 ? " " : new String(_stringWithoutNULL,"ISO-8859-1");
			s = s.replaceAll("\\s+$", "");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return s;
	}

	private int getID(byte[] dataToCheck)
	{
		byte[] idData = new byte[4];
		// The ID occupies the first four bytes of the record, ahead of all text fields.
		System.arraycopy(dataToCheck, 0, idData, 0, 4);
		return byteArrayToInt(idData);
	}

	/**
	 * Big-endian: bytes {0, 0, 0x01, 0x2C} give 300.
	 */
	private int byteArrayToInt(byte[] b)
	{
		// the two low bytes alone serve while both high bytes are zero
		final int size = (b[0] != 0 || b[1] != 0) ? 4 : 3;
		if (size == 3)
			return b[3] & 0xFF | (b[2] & 0xFF) << 8;
		else
			return b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
	}
}
