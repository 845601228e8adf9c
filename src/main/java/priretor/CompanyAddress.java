/*
 * Holds a company's two name lines, street, postal code and city, either given directly or decoded
 * from a fixed 220-byte record of NUL-terminated ISO-8859-1 fields. The byte constructor checks
 * the length, getStrings slices each field out at its offset, and getString cuts it at the first
 * NUL.
 */
package priretor;

import java.io.UnsupportedEncodingException;

public class CompanyAddress
{

	public String name1, name2, Street, City, PostalCode;

	/**
	 * Arguments give the postal code before the place, and they are stored in PostalCode and City
	 * respectively.
	 */
	public CompanyAddress(String name1, String name2, String strasse, String plz, String ort)
	{
		this.name1 = name1;
		this.name2 = name2;
		this.Street = strasse;
		this.City = ort;
		this.PostalCode = plz;
	}

	public CompanyAddress(byte[] companyData)
	{
		// Any other length leaves all five fields null.
		if (companyData.length == 220)
		{
			String[] strings = getStrings(companyData);
			name1 = strings[0];
			name2 = strings[1];
			Street = strings[2];
			PostalCode = strings[3];
			City = strings[4];
		}
	}

	private String[] getStrings(byte[] companyData)
	{
		String[] strings = new String[5];
		byte[] nameData1 = new byte[50];
		byte[] nameData2 = new byte[50];
		byte[] streetData = new byte[50];
		byte[] plzData = new byte[10];
		byte[] cityData = new byte[50];

		// Fields sit at 0-49, 52-101, 104-153, 156-165 and 168-217, each followed by two unread
		// bytes.
		System.arraycopy(companyData, 0, nameData1, 0, 50);
		String name1 = getString(nameData1);
		System.arraycopy(companyData, 52, nameData2, 0, 50);
		String name2 = getString(nameData2);
		System.arraycopy(companyData, 104, streetData, 0, 50);
		String street = getString(streetData);
		System.arraycopy(companyData, 156, plzData, 0, 10);
		String plz = getString(plzData);
		System.arraycopy(companyData, 168, cityData, 0, 50);
		String city = getString(cityData);

		strings[0] = name1;
		strings[1] = name2;
		strings[2] = street;
		strings[3] = plz;
		strings[4] = city;

		return strings;
	}

	private String getString(byte[] bytesToConvert)
	{
		int lastIndex = -1;
		byte[] _stringWithoutNULL = new byte[0];
		for (int i = 0; i < bytesToConvert.length; i++)
		{
			if (bytesToConvert[i] == 0)
			{
				_stringWithoutNULL = new byte[i];
				System.arraycopy(bytesToConvert, 0, _stringWithoutNULL, 0, i);
				lastIndex = i;
				break;
			}
		}
		String s = null;
		try
		{
			// A leading NUL and a field with no NUL at all both leave lastIndex below 1 and give a
			// single space, and trailing spaces are kept.
			s = lastIndex < 1 ? " " : new String(_stringWithoutNULL,"ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return s;
	}
}
