/*
 * Fetches one data packet from a device over TCP and turns it into stored measurements.
 * startSocketThread runs a thread that connects to the IP and port held in SettingsPreferences.
 * startReceiveThread then reads on a second thread, appending each chunk to a shared list until a
 * run of four 0xFF bytes has been seen twice. The chunks are joined into byteArray and the socket
 * is closed. On the UI thread, controlReceivedBytes slices byteArray into customer, tester,
 * measurement and company records, links them by ID and writes the measurements to the database,
 * and MeasurementListActivity is started with the raw bytes. The receive state is shared by these
 * threads and reset by startReceiveThread before each transfer.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.rothenberger.rodatamobile.R;

import priretor.Address;
import priretor.CompanyAddress;
import priretor.Measurement;
import priretor.Tester;

import db.MsrmntDBDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import ui.MeasurementListActivity;
import ui.ReceivingActivity;

public class WifiReceiver
{
    private static final String TAG = "WifiReceiver";

    private final Context basicContext;
    private final Activity basicActivity;

    private Socket socket;
    /**
     * Reused for every read, so each read's bytes are copied out before the next read overwrites
     * them.
     */
    private final byte[] buffer = new byte[1024];
    /**
     * Checked by the receive loop on each pass; endSocketThread clears it so the loop stops after
     * its current iteration.
     */
    private boolean threadRuning = true;
    /**
     * Chunks in arrival order; they are joined into byteArray once a packet is complete.
     */
    private final ArrayList<byte[]> list = new ArrayList<>( );
    /**
     * The joined packet, read by controlReceivedBytes and getString on the UI thread.
     */
    private byte[] byteArray;
    /**
     * endSignCounter counts consecutive 0xFF bytes, receivedByteCounter is the 1-based position of
     * the current byte since the last complete end sign, and forLastReceivedSignIndex is the
     * position of the last 0xFF that was counted.
     */
    private int endSignCounter = 0,

    receivedByteCounter = 0,
            forLastReceivedSignIndex = 0;
    private boolean socketThreadStarted = false,
            firstEndSignReceived = false;
    /**
     * Set only when a second four-byte end sign is seen; the packet is assembled after the whole
     * current chunk has been scanned.
     */
    private boolean packetReceived = false;
    /**
     * Database IDs of the measurements stored by the last controlReceivedBytes call; only IDs
     * above -1 are added.
     */
    private List<Integer> IDsList;
    private final SettingsPreferences prefs;

    public WifiReceiver(Context context, Activity activity) {
        this.basicContext = context;
        this.basicActivity = activity;
        prefs = new SettingsPreferences(activity);
        // An unconnected socket, so the first run of runnableStartSocket sees isConnected false
        // and opens a real connection.
        socket = new Socket( );
    }

    /**
     * A second call while the connection thread is marked started does not connect again; it only
     * re-enables the receiving widgets.
     */
    public void startSocketThread( ) {
        // if socket thread not running, start it
        if (!socketThreadStarted) {
            Thread thread = new Thread(runnableStartSocket);
            thread.start( );
            socketThreadStarted = true;
        } else
            ReceivingActivity.setReceivingWidgets(true);
    }

    private final Runnable runnableStartSocket = new Runnable( ) {
        public void run() {
            boolean loop = false;
            while (!loop) {
                if (socket != null) {
                    // a socket closed by endSocketThread still reports connected
                    if (!socket.isConnected( ) || socket.isClosed( )) {
                        boolean socketCreated = false;
                        // Up to five connection attempts, stopping at the first one that connects.
                        for (int i = 0; i < 5; i++) {
                            // Reset on every attempt, so after the loop it reflects only the last
                            // attempt.
                            socketCreated = true;
                            try {
                                String ip = prefs.getIP( );
                                int port = Integer.parseInt(prefs.getPort( ));
                                socket = new Socket(ip, port);
                            } catch (IOException e) {
                                e.printStackTrace( );
                                socketCreated = false;
                            }

                            if (socketCreated && socket.isConnected( )) {
                                basicActivity.runOnUiThread(new Runnable( ) {
                                    @Override
                                    public void run() {
                                        ReceivingActivity.setReceivingWidgets(true);
                                    }
                                });
                                // The receive thread reads from the socket just assigned, so it
                                // must start after the successful connect.
                                startReceiveThread( );
                                break;
                            }
                        }
                        // no attempt reached the device: say so, and let a later start try again
                        if (!socketCreated) {
                            socketThreadStarted = false;
                            basicActivity.runOnUiThread(new Runnable( ) {
                                @Override
                                public void run() {
                                    Toast.makeText(basicContext, basicActivity.getString(R.string.noConnectivityToDeviceString),
                                            Toast.LENGTH_LONG).show( );
                                }
                            });
                        }
                    } else
                        startReceiveThread( );

                    // Whenever socket is non-null, the outer loop ends after this single pass.
                    loop = true;
                }
            }
        }
    };

    /**
     * Runs before every read thread, so leftover chunks or a half-counted end sign cannot leak
     * into the next packet.
     */
    private void startReceiveThread( ) {
        // each transfer starts without the bytes and end signs of an earlier one
        list.clear( );
        firstEndSignReceived = false;
        endSignCounter = receivedByteCounter = forLastReceivedSignIndex = 0;
        threadRuning = true;
        Thread thread = new Thread(runnableReceive);
        thread.start( );
    }

    /**
     * Clears socketThreadStarted so the next startSocketThread call opens a new connection.
     */
    public void endSocketThread( ) {
        if (socket != null) {
            try {
                // The flag is cleared before close, so when the blocked read throws on the closed
                // socket the loop sees it and exits instead of reading again.
                threadRuning = false;
                socket.close( );
                socketThreadStarted = false;
            } catch (IOException e) {
                e.printStackTrace( );
            }
        }
    }

    private final Runnable runnableReceive = new Runnable( ) {
        public void run() {
            while (threadRuning) {
                // check ob socket nicht leer ist
                try {
                    if (socket != null) {
                        InputStream input = socket.getInputStream( );
                        // Blocks until data arrives; returns -1 once the device closes its side.
                        int readCount = input.read(buffer);

                        if (readCount > 0) {
                            // Receiving widgets are turned off as soon as any data arrives, and
                            // widget changes go through the UI thread.
                            basicActivity.runOnUiThread(new Runnable( ) {
                                @Override
                                public void run() {
                                    ReceivingActivity.setReceivingWidgets(false);
                                }
                            });

                            // A copy of exactly readCount bytes, because buffer is reused by the
                            // next read.
                            byte[] tempArray = new byte[readCount];
                            System.arraycopy(buffer, 0, tempArray, 0, readCount);

                            list.add(tempArray);

                            byte singleByte;
                            for (int i = 0; i < tempArray.length; i++) {
                                singleByte = tempArray[i];
                                receivedByteCounter++;

                                // The counters persist across reads, so an end sign split over two
                                // chunks is still found. Example: bytes 01 FF FF FF FF at
                                // positions 1 to 5 give counts 1, 2, 3, 4 at positions 2 to 5.
                                if (singleByte == (byte) 255) {
                                    int endSignStartIndex = receivedByteCounter;
                                    boolean coherentEndSignDetection = false;

                                    // if this is the first end sign sequence in for-loop
                                    if (endSignCounter == 0) {
                                        coherentEndSignDetection = true;
                                        forLastReceivedSignIndex = endSignStartIndex;
                                        endSignCounter++;
                                    }

                                    if (!coherentEndSignDetection && endSignCounter != 0) {
                                        int difference = endSignStartIndex - forLastReceivedSignIndex;

                                        // if last end sign was not coherent end sign sequence
                                        if (difference != 1)
                                            endSignCounter = 0;
                                        // if end sign counter is not zero
                                        if (endSignCounter != 0) {
                                            forLastReceivedSignIndex = endSignStartIndex;
                                            endSignCounter++;
                                        }
                                    }

                                    // if end signs sequence has 4 coherent signs
                                    if (endSignCounter == 4) {
                                        // Positions restart from zero after each complete end
                                        // sign, so a fifth consecutive 0xFF starts a new run with
                                        // count 1.
                                        endSignCounter = 0;
                                        receivedByteCounter = forLastReceivedSignIndex = 0;

                                        // if end sign sequence already one time detected
                                        if (firstEndSignReceived)
                                            packetReceived = true;
                                        else
                                            firstEndSignReceived = true;
                                    }
                                } else if (endSignCounter != 0)
                                    endSignCounter = 0;
                            }
                        }

                        // Bytes that follow the second end sign in the same chunk remain part of
                        // the packet.
                        if (packetReceived) {
                            packetReceived = false;

                            int fullLength = 0;
                            for (int i = 0; i < list.size( ); i++)
                                fullLength += list.get(i).length;

                            byteArray = new byte[fullLength];
                            int destPos = 0;
                            for (int i = 0; i < list.size( ); i++) {
                                byte[] temp = list.get(i);
                                // destPos grows by the previous chunk's length. Example: chunks of
                                // 1024, 1024 and 300 bytes land at 0, 1024 and 2048 in a 2348-byte
                                // array.
                                int index = i == 0 ? 0 : list.get(i - 1).length;
                                destPos += index;
                                System.arraycopy(temp, 0, byteArray, destPos, list.get(i).length);
                            }

                            // Ends the loop after this pass; the socket is closed before the
                            // packet is parsed.
                            endSocketThread( );

                            // Parsing, database writes and the activity start run on the UI
                            // thread, after the read thread has finished with byteArray.
                            basicActivity.runOnUiThread(new Runnable( ) {
                                @Override
                                public void run() {
                                    ReceivingActivity.setReceivingWidgets(false);
                                    startMeasurementListActivity( );
                                }
                            });
                            // Safe to clear here because the posted runnable uses byteArray, not
                            // list.
                            list.clear( );
                        }
                        // Any read that did not hit end of stream loops back for more data; -1
                        // falls through to close and report.
                        if (readCount >= 0)
                            continue;
                        // the device closed the connection before the packet was complete
                        endSocketThread( );
                    }
                    // Reached on end of stream or when socket is null; either way the thread shows
                    // the no-connectivity message and returns.
                    basicActivity.runOnUiThread(new Runnable( ) {
                        @Override
                        public void run() {
                            Toast.makeText(basicContext, basicActivity.getString(R.string.noConnectivityToDeviceString),
                                    Toast.LENGTH_LONG).show( );
                        }
                    });
                    return;
                } catch (IOException e) {
                    e.printStackTrace( );
                }
            }
        }
    };

    /**
     * controlReceivedBytes parses and stores everything first; the activity receives the whole
     * packet only when that parse returns true.
     */
    private void startMeasurementListActivity( ) {
        if (controlReceivedBytes( )) {
            Intent myIntent = new Intent(basicContext, MeasurementListActivity.class);

            for (int i = 0; i < byteArray.length; i++)
                Log.d(TAG, "byteArray[" + i + "] = " + byteArray[i]);

            myIntent.putExtra("NewMeasurement", true);
            // The full packet is passed on, not only the parsed measurements.
            myIntent.putExtra("bytes", byteArray);
            basicActivity.startActivity(myIntent);
        } else
            Toast.makeText(basicContext, basicActivity.getString(R.string.falseBytesReceivedString), Toast.LENGTH_LONG).show( );
    }

    /**
     * Layout as read here: bytes 3 to 10 hold a name, byte 11 the customer count, byte 12 the
     * tester count, customers start at 13 (196 bytes each), and testers (30 bytes each) follow.
     * Then comes a measurement block ending in four 0xFF, then company data. Returns false only on
     * negative counts or a too short packet.
     */
    private boolean controlReceivedBytes( ) {
        int startInt = 13; // customers start after the header bytes
        int lengthCustomer = 196;
        int lengthTester = 30;
        int countCustomerOnInd = 11;
        int countTesterOnInd = 12;

        byte countCustomer = 0;
        byte changedCountCustomer = 0;
        byte countTester = 0;
        byte changedCountTester = 0;
        byte[] bytesMeasurements = new byte[0];
        byte[] bytesCompanyData = new byte[0];
        byte[] bytesFirmaAdresse = new byte[220];
        Measurement[] arrLMsrmnt = new Measurement[0];

        // With 12 bytes or fewer, both counts stay zero and only the minimum-length check can
        // reject the packet.
        if (byteArray.length > countTesterOnInd) {
            countTester = byteArray[countTesterOnInd];
            countCustomer = byteArray[countCustomerOnInd];
        }
        // Counts are signed bytes, so any unsigned value of 128 or more reads as negative and
        // rejects the packet.
        if (countCustomer < 0 || countTester < 0)
            return false;

        int payloadLength = byteArray.length;
        int offsetSize = 129; // minimum length without customers and testers

        // Example: 2 customers and 1 tester need at least 2*196 + 129 + 1*30 = 551 bytes. Passing
        // this also guarantees that bytes 3 to 10 exist for the name.
        if (payloadLength < countCustomer * lengthCustomer + offsetSize + countTester * lengthTester)
            return false;

        String nameLW = getString(3, 8);

        // With the counts above, testers start at 13 + 392 = 405 and measurements at 435.
        int testerStartIndex = startInt + countCustomer * lengthCustomer;
        int measurementsStartIndex = testerStartIndex + countTester * lengthTester;

        // With fewer than 116 bytes after the tester records, no four-0xFF run is searched for,
        // and both measurements and company data stay empty.
        if (payloadLength - measurementsStartIndex >= 116) {
            int endSignCounter = 0,
                    forLastReceivedSignIndex = 0,
                    endNameEndIndex = 0;
            for (int i = measurementsStartIndex; i < byteArray.length; i++) {
                byte singleByte = byteArray[i];

                if (singleByte == (byte) 255) {
                    int endSignStartIndex = i;
                    boolean coherentEndSignDetection = false;

                    // if this is the first end sign sequence in for-loop
                    if (endSignCounter == 0) {
                        coherentEndSignDetection = true;
                        forLastReceivedSignIndex = endSignStartIndex;
                        endSignCounter++;
                    }

                    if (!coherentEndSignDetection && endSignCounter != 0) {
                        int difference = endSignStartIndex - forLastReceivedSignIndex;

                        // if last end sign was not coherent end sign sequence
                        if (difference != 1)
                            endSignCounter = 0;
                        // if end sign counter is not zero
                        if (endSignCounter != 0) {
                            forLastReceivedSignIndex = endSignStartIndex;
                            endSignCounter++;
                        }
                    }

                    // if end signs sequence has 4 coherent signs
                    if (endSignCounter == 4) {
                        // One past the last 0xFF of the four-byte end sign.
                        endNameEndIndex = endSignStartIndex + 1;

                        // This keeps the first two 0xFF of the end sign. Example: start 100, 0xFF
                        // at 200 to 203, end index 204, length 102, so bytes 100 to 201 are
                        // copied. That trailing pair is what lets the last measurement be split
                        // off below.
                        int length = endNameEndIndex - (measurementsStartIndex + 4) + 2;
                        bytesMeasurements = new byte[length];

                        // Company data starts right after the end sign, and the last four bytes of
                        // the packet are left out.
                        length = Math.max(0, byteArray.length - (endNameEndIndex + 4));
                        bytesCompanyData = new byte[length];

                        System.arraycopy(byteArray, measurementsStartIndex, bytesMeasurements, 0, bytesMeasurements.length);
                        System.arraycopy(byteArray, endNameEndIndex, bytesCompanyData, 0, bytesCompanyData.length);
                        break;
                    }
                } else {
                    forLastReceivedSignIndex = i;
                    endSignCounter = 0;
                }
            }
        }

        // The first 220 bytes form the company address, whose fields are saved to the preferences.
        if (bytesCompanyData.length > 220) {
            System.arraycopy(bytesCompanyData, 0, bytesFirmaAdresse, 0, 220);
            CompanyAddress firmaAdresse = new CompanyAddress(bytesFirmaAdresse);

            prefs.setCompanyName(firmaAdresse.name1);
            prefs.setCompanyName2(firmaAdresse.name2);
            prefs.setStreet(firmaAdresse.Street);
            prefs.setCity(firmaAdresse.City);
            prefs.setPostalCode(firmaAdresse.PostalCode);
        }

        // Bytes 220 and 221 count the changed customers and testers that follow them; negative
        // values reject the packet.
        if (bytesCompanyData.length > 221) {
            changedCountCustomer = bytesCompanyData[220];
            changedCountTester = bytesCompanyData[221];
            if (changedCountCustomer < 0 || changedCountTester < 0)
                return false;
        }

        // Header records fill the front of each array and changed records the rest; slots left
        // unfilled stay null and are skipped when matching.
        Address[] arrLCustomer = new Address[countCustomer + changedCountCustomer];
        Tester[] arrTester = new Tester[countTester + changedCountTester];

        if (countCustomer != 0) {
            byte[] byteCustomer = new byte[lengthCustomer];

            for (int i = 0; i < countCustomer; i++) {
                System.arraycopy(byteArray, startInt + i * lengthCustomer, byteCustomer, 0, lengthCustomer);
                arrLCustomer[i] = new Address(byteCustomer);
            }
        }

        if (changedCountCustomer != 0) {
            byte[] newByteCustomer = new byte[lengthCustomer];

            for (int j = 0; j < changedCountCustomer; j++) {
                // changed customers follow the 220 company address bytes and the two count bytes
                int index = 222 + j * lengthCustomer;
                // Stops when the company data is too short for the whole record, leaving the
                // remaining slots null.
                if (bytesCompanyData.length < index + lengthCustomer)
                    break;
                else
                    System.arraycopy(bytesCompanyData, index, newByteCustomer, 0, lengthCustomer);
                arrLCustomer[j + countCustomer] = new Address(newByteCustomer);
            }
        }

        if (countTester != 0) {
            byte[] byteTester = new byte[lengthTester];

            for (int i = 0; i < countTester; i++) {
                // Testers start right after the header customers, at testerStartIndex.
                System.arraycopy(byteArray, startInt + countCustomer * lengthCustomer + i * lengthTester,
                        byteTester, 0, lengthTester);
                arrTester[i] = new Tester(byteTester);
            }
        }

        if (changedCountTester != 0) {
            byte[] newByteTester = new byte[lengthTester];

            for (int j = 0; j < changedCountTester; j++) {
                // Changed testers follow all changed customers. Example: 2 changed customers put
                // the first changed tester at 222 + 392 = 614.
                int index = 222 + changedCountCustomer * lengthCustomer + j * lengthTester;
                if (bytesCompanyData.length < index + lengthTester)
                    break;
                System.arraycopy(bytesCompanyData, index, newByteTester, 0, lengthTester);
                arrTester[countTester + j] = new Tester(newByteTester);
            }
        }

        ArrayList<byte[]> listBytes = new ArrayList<byte[]>( );

        // Each measurement has at least 100 bytes and ends with two consecutive 0xFF; the scan for
        // that pair starts at index 99.
        if (bytesMeasurements.length > (4 + 96)) {
            int measurementStartIndex = 0;

            int endSignCounter = 0;
            int forLastReceivedSignIndex = 0;

            for (int i = 99; i < bytesMeasurements.length; i++) {
                byte singleByte = bytesMeasurements[i];

                if (singleByte == (byte) 255) {
                    int endSignStartIndex = i;
                    boolean coherentEndSignDetection = false;

                    // if this is the first end sign sequence in for-loop
                    if (endSignCounter == 0) {
                        coherentEndSignDetection = true;
                        forLastReceivedSignIndex = endSignStartIndex;
                        endSignCounter++;
                    }

                    if (!coherentEndSignDetection && endSignCounter != 0) {
                        int difference = endSignStartIndex - forLastReceivedSignIndex;

                        // if last end sign was not coherent end sign sequence
                        if (difference != 1)
                            endSignCounter = 0;
                        // if end sign counter is not zero
                        if (endSignCounter != 0) {
                            forLastReceivedSignIndex = endSignStartIndex;
                            endSignCounter++;
                        }
                    }

                    // if end signs sequence has 2 coherent signs
                    if (endSignCounter == 2) {
                        // Both branches of the offset expression reduce to i + 1, the byte right
                        // after the 0xFF pair. Checking whether a valid header starts there
                        // decides whether the pair really ends a measurement.
                        boolean verifyHeader = Mafi_isHeaderValid(bytesMeasurements,
                                (measurementStartIndex == 0 ? 0 : (measurementStartIndex + 1))
                                + ((i - 2) + (measurementStartIndex == 0 ? 1 : -measurementStartIndex)) + 2);

                        if (!verifyHeader) {
                            Log.i("Mafi_isHeaderValid", "Mafi_isHeaderValid: false");
                            forLastReceivedSignIndex = endSignStartIndex;
                            // A rejected pair is treated as data, and the second 0xFF counts as 1,
                            // so a further 0xFF right after it can form a new pair.
                            endSignCounter = 1;
                        } else {
                            Log.i("Mafi_isHeaderValid", "Mafi_isHeaderValid: true");

                            // Includes both 0xFF, so the measurement runs from
                            // measurementStartIndex to i.
                            int length = i - measurementStartIndex + 1;

                            byte[] byteMeasurement = new byte[length];
                            System.arraycopy(bytesMeasurements, measurementStartIndex,
                                    byteMeasurement, 0, length);
                            listBytes.add(byteMeasurement);

                            // The counter stays at 2 here, so a 0xFF that is the first byte
                            // scanned after the skip only resets it to 0 and does not begin a
                            // pair.
                            measurementStartIndex += length;
                            forLastReceivedSignIndex = i;
                            // skip the fixed part of the next measurement
                            i = measurementStartIndex + 99;
                        }
                    }
                } else {
                    forLastReceivedSignIndex = i;
                    endSignCounter = 0;
                }
            }
        }

        int MAFi_MsrmntsCount = listBytes.size( );
        Log.d(TAG, "MAFI: measurementsCount: " + MAFi_MsrmntsCount);

        if (MAFi_MsrmntsCount != 0) {
            arrLMsrmnt = new Measurement[MAFi_MsrmntsCount];
            for (int i = 0; i < listBytes.size( ); i++) {
                // Every measurement gets the name read from bytes 3 to 10 of the packet.
                arrLMsrmnt[i] = new Measurement(listBytes.get(i), nameLW);
            }
        }
        listBytes.clear( );

        // Links each measurement to the first tester with the same testerID and the first customer
        // with the same addressID; without a match, those fields stay unset.
        for (int i = 0; i < arrLMsrmnt.length; i++) {
            for (int k = 0; k < arrTester.length; k++) {
                if (arrTester[k] != null && arrLMsrmnt[i].testerID == arrTester[k].testerID) {
                    arrLMsrmnt[i].testerName = arrTester[k].testerName;
                    break;
                }
            }

            int j = 0;
            while (j < arrLCustomer.length) {
                if (arrLCustomer[j] == null || arrLMsrmnt[i].addressID != arrLCustomer[j].addressID) {
                    j++;
                    continue;
                }

                arrLMsrmnt[i].customerName = arrLCustomer[j].costumerName;
                arrLMsrmnt[i].customerCity = arrLCustomer[j].customerCity;
                arrLMsrmnt[i].customerPostalCode = arrLCustomer[j].customerPostalCode;
                arrLMsrmnt[i].customerStreet = arrLCustomer[j].customerStreet;
                arrLMsrmnt[i].customerAdditionalText = arrLCustomer[j].customerAdditionalText;

                break;
            }
        }

        // Reused across packets, so it holds only the IDs from this parse.
        if (IDsList != null)
            IDsList.clear( );
        else
            IDsList = new ArrayList<>( );

        // The data source is opened once for all inserts and closed afterwards.
        MsrmntDBDataSource msrmntDBDataSource = new MsrmntDBDataSource(basicActivity);
        msrmntDBDataSource.open( );

        for (int i = 0; i < arrLMsrmnt.length; i++) {
            int id = msrmntDBDataSource.addMeasurementGetID(arrLMsrmnt[i]);
            if (id > -1)
                IDsList.add(id);
        }
        msrmntDBDataSource.close( );

        // True also when no measurement or company data was found; only count and length checks
        // return false.
        return true;
    }

    /**
     * Returns true when headerStart equals the array length, marking the end of the block.
     * Otherwise it needs 100 bytes from headerStart, a day of 1 to 31, a month of 1 to 12, an hour
     * up to 23, a minute up to 59, and no byte value 1 to 31 in offsets 68 to 99.
     */
    private boolean Mafi_isHeaderValid(byte[] measurementBytes, int headerStart)
    {
        Log.d(TAG, "Mafi_isHeaderValid");

        boolean noErrorsFound = false;

        if (measurementBytes.length == headerStart )
        {
            noErrorsFound = true;
            return noErrorsFound;
        }

        if (headerStart < 0 || measurementBytes.length < headerStart + 100)
        {
            return noErrorsFound;
        }

        // Date and time bytes are read as signed values, so bytes of 128 or more become negative.
        int RecDay = measurementBytes[(headerStart + 2)];
        int RecMonth = measurementBytes[(headerStart + 3)];

        int RecStunden = measurementBytes[(headerStart + 5)];
        int RecMinuten = measurementBytes[(headerStart + 6)];

        Log.d(TAG, "MAFI: " + RecDay +" " + RecMonth + " " + RecStunden + " " + RecMinuten);

        //Alle vorkommenden Zahlen(Bytes) zählen
        //Darstellung als dezimal unsigned
        int byteOffset = 68;
        int Max = 100;
        int max256values = 256; // Beim Dekodieren rauskommen
        byte[] count = new byte[max256values];
        int k = 0;
        // Exactly 32 bytes (offsets 68 to 99) are counted, so no byte counter can exceed 32 and
        // overflow.
        int cutEnd = Max - byteOffset;
        while (k < cutEnd)
        {
            int value = (measurementBytes[(headerStart + k + byteOffset)] &
                    0xFF);
            // The byte is masked to 0 to 255 so it can index the 256 counters.
            count[value]++;
            k++;
        }
        k = 0;
        int stringBytes = 1;
        // a header is only valid if no control bytes (1..31) occur in the counted range
        boolean noControlBytes = true;

        String s = "";

        while (k < count.length)
        {

            if (count[k] != 0)
            {
                // Builds a log line of every value that occurs, with its count.
                s = s + "[" + k + "]=" + count[k] + " ";
                if ((k >= stringBytes) && (k <= 31))
                {
                    noControlBytes = false;
                }
            }
            k++;
        }

        Log.d(TAG, "MAFI: @" + headerStart + " " + s);
        // Only checked after the whole histogram is built; the first failed range check decides
        // the result, and the control-byte result is used only when all date and time checks pass.
        if ((RecDay > 31) || (RecDay < 1)) {
            noErrorsFound = false;
        }
        else if ((RecMonth > 12) || (RecMonth < 1)) {
            noErrorsFound = false;
        }else if (RecStunden > 23){
            noErrorsFound = false;
        } else if (RecMinuten > 59) {
            noErrorsFound = false;
        }
        else
        {
            noErrorsFound = noControlBytes;
        }

        return noErrorsFound;
    }

    /**
     * Copies laenge bytes from byteArray starting at start, so byteArray must be assigned and long
     * enough.
     */
    private String getString( int start,  int laenge)
    {
        String s = null;

        byte[] bytes = new byte[laenge];
        System.arraycopy(byteArray, start, bytes, 0, laenge);

        try {
            // ISO-8859-1 maps each byte to one character, and every Java platform must support it,
            // so the catch that would leave the result null is not expected to run.
            s = new String(bytes, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace( );
        }
        return s;
    }
}
