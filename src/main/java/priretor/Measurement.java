/*
 * Decodes one raw measurement record, given as a byte array plus a serial number, into public
 * header fields, and turns its sample bytes into pressure and temperature values. The constructor
 * stores the array and calls private readers that each copy a fixed-offset slice and decode it
 * big-endian. fillbyteArray splits the interleaved samples into pressureValues and
 * temperatureValues. getPressureFromBytes and getTempFromBytes convert such two-byte samples to
 * doubles, and the pressure scale follows pressureUnitID.
 */
package priretor;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Measurement implements Serializable
{

	private static final long serialVersionUID = 1L;
	public float anpasszeitIST = 0, testTimeIST = 0;

	public short anpasszeitSOLL = 0, pressureUnitID = 0, temperatureunitID = 0, testTimeSOLL = 0;

	public double[] dbPressureValues, dbTemperatureValues;

	public int addressID = 0, testerID = 0;

	public float lostQuant = 0, pipeLength = 0, pressureSoll = 0, pruefKritIST = 0, pruefKritSOLL = 0, watreRefill = 0;
	public short pipeDiameter = 0, timeCycle = 0;

	public String comment = " ", customerName = " ", customerStreet = " ", customerPostalCode = " ",
			customerCity = " ", customerAdditionalText = " ", id = " ", pressureUnit = " ", projectNumber = " ",
			temperatureUnit = " ", testerName = " ", serialNumber = " ";

	public int iDate = 0;

	public byte[] pressureValues = new byte[0], temperatureValues = new byte[0];
	public byte measurementModeID = 0;
	public String startTimeMeasuremnt = " ";
	public int pruefVerfahren = 0, werkStoffe = 0, gasArt = 0;
	public int sepIndex = 0;
	public boolean withAnpass = false;
	private byte[] _measurementArray;
	public int _id;

	public Measurement()
	{
		_id = -1;
	}

	/**
	 * Any exception, such as an index out of bounds on a short array, is printed and stops
	 * parsing, so later fields keep their defaults.
	 */
	public Measurement(byte[] messData, String serialNumber)
	{
		this._measurementArray = messData;
		_id = -1;
		try
		{
			addressID = getId(20);
			measurementModeID = getMeasurementModeId();
			testerID = getId(24);
			int day = _measurementArray[2];
			// The record stores a 1-based month and a year counted from 2000, while
			// GregorianCalendar wants a 0-based month.
			int month = _measurementArray[3] - 1;
			int year = 2000 + _measurementArray[4];
			int hour = _measurementArray[5];
			int minute = _measurementArray[6];
			Date recordDate = new GregorianCalendar(year, month, day, hour, minute).getTime();
			Date year2000 = new GregorianCalendar(2000, 0, 1, 0, 0).getTime();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			// Whole days since 2000-01-01 in the default time zone: a record from 2000-01-03 12:30
			// gives 2.
			iDate = (int) ((recordDate.getTime() - year2000.getTime()) / (1000 * 60 * 60 * 24));
			startTimeMeasuremnt = sdf.format(recordDate);

			timeCycle = getShort(7);
			anpasszeitSOLL = getShort(10);
			testTimeSOLL = getShort(12);
			// pressureUnitID must be set before getPressureSoll, which divides by ten when it is
			// 1.
			pressureUnitID = (short) _measurementArray[67];
			temperatureunitID = (short) _measurementArray[66];
			pressureSoll = getPressureSoll();
			projectNumber = getString(28, 12);
			comment = getString(68, 32);
			// Both actual times are read relative to the end of the record, so their offsets move
			// with its length.
			testTimeIST = getFloat(_measurementArray.length - 8);
			anpasszeitIST = getFloat(_measurementArray.length - 14);
			pipeDiameter = getShort(40);
			pipeLength = getFloat(42);
			lostQuant = getFloat(48);
			pruefKritIST = getFloat(54);
			pruefKritSOLL = getFloat(60);
			fillbyteArray();
			this.serialNumber = serialNumber;

			werkStoffe = getShort(53);
			pruefVerfahren = getShort(47);
			gasArt = _measurementArray[40];
			pressureUnit = pressureUnitID == 1 ? "bar" : "mbar";
			temperatureUnit = "\u00baC";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private float getFloat(int offset)
	{
		byte[] a = new byte[6];
		System.arraycopy(_measurementArray, offset, a, 0, 6);
		return getValueFromByteArray(a);
	}

	private short getShort(int offset)
	{
		byte[] a = new byte[2];
		System.arraycopy(_measurementArray, offset, a, 0, 2);
		return getShortFromBigEndianRange(a);
	}

	private void fillbyteArray()
	{

		// Samples lie between byte 100 and the last 12 bytes, four bytes each: two for pressure,
		// then two for temperature. A 120-byte record gives (120-112)/4 = 2 samples from bytes
		// 100-107, while 112 bytes or fewer give none and leave both arrays empty.
		int maxIndex = _measurementArray.length - 100 - 12 > 0 ? (_measurementArray.length - 112) / 4 : 0;
		if (maxIndex > 0)
		{
			temperatureValues = new byte[maxIndex * 2];
			pressureValues = new byte[maxIndex * 2];
			for (int i = 100, j = 0; i < maxIndex * 4 + 100; i += 4, j += 2)
			{
				pressureValues[j] = _measurementArray[i];
				pressureValues[j + 1] = _measurementArray[i + 1];
				temperatureValues[j] = _measurementArray[i + 2];
				temperatureValues[j + 1] = _measurementArray[i + 3];
			}

		}

	}

	private String getString(int offset, int len)
	{
		byte[] a = new byte[len];
		System.arraycopy(_measurementArray, offset, a, 0, len);
		int lastIndex = -1;
		byte[] _stringWithoutNULL = new byte[0];
		for (int i = 0; i < a.length; i++)
		{
			if (a[i] == 0)
			{
				_stringWithoutNULL = new byte[i];
				System.arraycopy(a, 0, _stringWithoutNULL, 0, i);
				lastIndex = i;
				break;
			}
		}
		String s = null;
		try
		{
			// Only bytes before the first NUL count, and a leading NUL or no NUL within len bytes
			// gives a single space.
			s = lastIndex < 1 ? " " : new String(_stringWithoutNULL,"ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return s;
	}

	private float getPressureSoll()
	{
		byte[] a = new byte[6];
		System.arraycopy(_measurementArray, 14, a, 0, 6);
		float pSoll = getValueFromByteArray(a);
		return pressureUnitID == 1 ? (pSoll / 10) : pSoll;
	}

	/**
	 * Reads bytes 2-5 as an unsigned big-endian 32-bit value summed as a float, and the first two
	 * bytes have weight 0: bytes 2-5 of {0, 0, 0x01, 0x2C} give 300.
	 */
	private float getValueFromByteArray(byte[] bytes)
	{
		float result = 0;
		int size = bytes.length;
		int[] multiplicationValue =
		{ 0, 0, 0x1000000, 0x10000, 0x100, 0x1 };

		for (int i = (size - 1); i != -1; --i)
			result = result + (float) ((bytes[i] & 0xFF) * multiplicationValue[i]);

		return result;
	}

	private short getShortFromBigEndianRange(byte[] array)
	{
		// The high byte is sign-extended, so 0xFF, 0xFE gives -2.
		return (short) ((array[0] << 8) + (array[1] & 0xff));
	}

	private int getId(int offset)
	{
		byte[] a = new byte[4];
		System.arraycopy(_measurementArray, offset, a, 0, 4);
		return byteArrayToInt(a);
	}

	private byte getMeasurementModeId()
	{
		MeasurementMode mode = new MeasurementMode(_measurementArray[1], _measurementArray[9]);
		return mode.id;
	}

	private int byteArrayToInt(byte[] b)
	{
		return b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
	}

	/**
	 * Unsigned 16-bit big-endian samples, divided by 100 when pressureUnitID is 1 and by 10
	 * otherwise: 0x01, 0x2C is 300, so 3.0 or 30.0. An odd-length array gives the single value 0.
	 */
	public double[] getPressureFromBytes(byte[] bs)
	{
		if (bs.length % 2 == 0)
		{
			double[] doubles = new double[bs.length / 2];
			int pos = 0;

			for (int i = 0; i < bs.length - 1; i += 2)
			{
				doubles[pos++] = ((bs[i] & 0xFF) * 256 + (bs[i + 1] & 0xFF)) / (double) (pressureUnitID == 1 ? 100 : 10);
			}

			return doubles;
		}
		else
			return new double[]
			{ 0 };
	}

	/**
	 * Sign and magnitude: the top bit is the sign and the other 15 bits are tenths, so 0x80, 0x64
	 * gives -10.0 and 0x00, 0xFA gives 25.0.
	 */
	public double[] getTempFromBytes(byte[] bs)
	{
		if (bs.length % 2 == 0)
		{
			double[] doubles = new double[bs.length / 2];
			int pos = 0;
			boolean isNegative;
			byte bitMask = (byte) 0x80;
			double komma = 10.0d;
			for (int i = 0; i < bs.length - 1; i += 2)
			{
				byte high = bs[i];
				isNegative = (high & bitMask) != 0;
				if (isNegative)
					high &= ~(1 << 7);
				doubles[pos++] = isNegative ? -(((high & 0xFF) * 256 + (bs[i + 1] & 0xFF)) / komma)
						: ((high & 0xFF) * 256 + (bs[i + 1] & 0xFF)) / komma;
			}

			return doubles;
		}
		else
			return new double[]
			{ 0 };
	}
}
