/*
 * Shows one stored measurement as a sectioned, read-only list of label/value rows. newInstance
 * stores the measurement ID in the fragment arguments. onCreate loads that measurement through
 * MsrmntDBDataSource and derives two flags from its mode ID. onCreateView then builds the rows
 * with getArrayOfMembers and the section headers with addSections, and hands both to a
 * SectionedAdapter wrapped around a MyAdapterDetail. Each header's start number must match the
 * position of a row in that list, so the two methods have to change together. The host activity
 * must implement OnListFragmentInteractionListener, which onAttach enforces.
 */
package ui;

import adapters.MyAdapterDetail;
import adapters.SectionedAdapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rothenberger.rodatamobile.R;

import priretor.Measurement;
import priretor.MeasurementMode;

import db.MsrmntDBDataSource;

import helper.Triple;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link OnListFragmentInteractionListener} interface.
 */
public class MeasurementDetailFragment extends Fragment {

    /**
     * Bundle key written by newInstance and read back in onCreate, so the ID survives the
     * framework recreating the fragment through the empty constructor.
     */
    private static final String ARG_ID = "ID";
    private OnListFragmentInteractionListener mListener;
    // stays empty, with _id -1, when -1 skips the lookup
    private Measurement measurement = new Measurement();
    /**
     * Header list for the SectionedAdapter; onCreateView replaces it with a new list each time the
     * view is built, so headers never pile up across view recreations.
     */
    private List<SectionedAdapter.Section> sections;
    /**
     * True for mode IDs 1, 3, 5, 10, 11, 12, 13, 15, 17, 20, 22, 25 and 26; for these
     * getArrayOfMembers leaves out the pipe capacity row, and addSections uses start positions
     * that are one lower.
     */
    private boolean ohneLeitungsvolumen;
    /**
     * True for mode IDs 6, 7, 14, 16, 19, 23, 24, 27 and 28, which switches both getArrayOfMembers
     * and addSections to the short layout; stays false when no measurement was loaded.
     */
    private boolean isGebrauch;

    /**
     * Use this instead of the constructor so the ID is kept in the arguments; passing -1 leaves
     * the fragment without data, and onCreateView then shows the bare layout.
     */
    public static MeasurementDetailFragment newInstance(int measurementID)
    {
        MeasurementDetailFragment fragment = new MeasurementDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, measurementID);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MeasurementDetailFragment() {
    }

    @SuppressWarnings("unused")

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            int measurementID = getArguments().getInt(ARG_ID);
            // open, one getMeasurement call and close run back to back, so the data source is
            // closed again before any view is built.
            if(measurementID != -1) {
                MsrmntDBDataSource measurementDBDataSource = new MsrmntDBDataSource(this.getActivity());
                measurementDBDataSource.open();
                measurement = measurementDBDataSource.getMeasurement(measurementID);
                measurementDBDataSource.close();
            }
        }
        // isGebrauch is only set for a loaded measurement, while ohneLeitungsvolumen is computed
        // in every case from whatever mode ID the measurement holds.
        if(measurement._id != -1)
            isGebrauch = measurement.measurementModeID == 6 || measurement.measurementModeID == 7 || measurement.measurementModeID == 14 || measurement.measurementModeID == 16 || measurement.measurementModeID == 19 || measurement.measurementModeID == 23 || measurement.measurementModeID == 24 || measurement.measurementModeID == 27 || measurement.measurementModeID == 28;
        ohneLeitungsvolumen = measurement.measurementModeID == 3 ||  measurement.measurementModeID == 5 || measurement.measurementModeID == 10 || measurement.measurementModeID == 11 || measurement.measurementModeID == 12 || measurement.measurementModeID == 13 || measurement.measurementModeID == 15 || measurement.measurementModeID == 17 || measurement.measurementModeID == 20 || measurement.measurementModeID == 22 || measurement.measurementModeID == 25 || measurement.measurementModeID == 26 || measurement.measurementModeID == 1;

    }

    /**
     * Comment texts that mark a test as invalid; when the comment equals one of them exactly, the
     * lost quantity row of the short layout shows an empty value.
     */
    private ArrayList<String> testInvalidStrings = new ArrayList<>(Arrays.asList("Prüfung ungültig", "Esame non valido"));

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView && measurement._id != -1) {
            // The listener is taken from the activity again here; onAttach has already rejected
            // any host that does not implement the interface.
            mListener = (OnListFragmentInteractionListener) getActivity();
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // The fourth argument is the adjustment time divided by the cycle time and truncated
            // to int; for example, anpasszeitIST 305 with timeCycle 10 gives 30.
            MyAdapterDetail myAdapterDetail = new MyAdapterDetail(this.getActivity(), getArrayOfMembers(measurement), mListener, (int) (measurement.anpasszeitIST / measurement.timeCycle), measurement.withAnpass, measurement.measurementModeID);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            sections = new ArrayList<>();
            // Must run after the list is reset and before toArray, because setSections only
            // receives the headers present at that moment.
            addSections(isGebrauch);
            // Array sized to the list so toArray fills it in place rather than allocating another
            // one.
            SectionedAdapter.Section[] dummy = new SectionedAdapter.Section[sections.size()];

            SectionedAdapter mSectionedAdapter = new SectionedAdapter(context, myAdapterDetail);
            mSectionedAdapter.setSections(sections.toArray(dummy));
            recyclerView.setAdapter(mSectionedAdapter);
        }
        return view;
    }

    /**
     * Adds headers whose first number is the index, in the getArrayOfMembers list, of the row
     * where the header appears. Trace for mode 2 with adjustment: rows 0–5 are the common rows; 6
     * is the pipe type and 7 the capacity; 8–9 are the adjustment times and 10–11 the test times;
     * 12 is the serial number and 13 the target pressure. Then 14–16 are the pressures, 17–19 the
     * temperatures, 20 the result, 21 the comment and 22 the table header. That gives starts 13,
     * 20, 21 and 22.
     */
    private void addSections(boolean isGebrauch)
    {
        if (!isGebrauch)
        {
            sections.add(new SectionedAdapter.Section(0, getString(R.string.customerInformationString)));
            sections.add(new SectionedAdapter.Section(3, getString(R.string.measurementDataString)));

            // Measurements with adjustment carry two extra adjustment time rows (except mode 25),
            // so these starts sit two higher than in the branch without adjustment.
            if(measurement.withAnpass)
            {
                if(ohneLeitungsvolumen)
                {
                    // Mode 10 adds the diameter row plus the two test method and material rows, so
                    // its target pressure lands at row 15.
                    if(measurement.measurementModeID == 10)
                    {
                        sections.add(new SectionedAdapter.Section(15, getString(R.string.pressureAndTempString)));
                        sections.add(new SectionedAdapter.Section(22, getString(R.string.measurementResultString)));
                        sections.add(new SectionedAdapter.Section(23, getString(R.string.commentString)));
                        sections.add(new SectionedAdapter.Section(24, getString(R.string.pressureTempTableString)));
                    }
                    else if(measurement.measurementModeID == 25)
                    {
                        // Mode 25 gets no adjustment time rows in getArrayOfMembers, so its target
                        // pressure is at row 10 despite withAnpass.
                        sections.add(new SectionedAdapter.Section(10, getString(R.string.pressureAndTempString)));
                        sections.add(new SectionedAdapter.Section(17, getString(R.string.measurementResultString)));
                        sections.add(new SectionedAdapter.Section(18, getString(R.string.commentString)));
                        sections.add(new SectionedAdapter.Section(19, getString(R.string.pressureTempTableString)));
                    }
                    else
                    {
                        // Remaining modes without pipe capacity: pipe type at 6, adjustment times
                        // at 7–8, test times at 9–10, serial number at 11, target pressure at 12.
                        sections.add(new SectionedAdapter.Section(12, getString(R.string.pressureAndTempString)));
                        sections.add(new SectionedAdapter.Section(19, getString(R.string.measurementResultString)));
                        sections.add(new SectionedAdapter.Section(20, getString(R.string.commentString)));
                        sections.add(new SectionedAdapter.Section(21, getString(R.string.pressureTempTableString)));
                    }
                }
                else
                {
                    // Same layout as the trace above, with the pipe capacity row at 7 included.
                    sections.add(new SectionedAdapter.Section(13, getString(R.string.pressureAndTempString)));
                    sections.add(new SectionedAdapter.Section(20, getString(R.string.measurementResultString)));
                    sections.add(new SectionedAdapter.Section(21, getString(R.string.commentString)));
                    sections.add(new SectionedAdapter.Section(22, getString(R.string.pressureTempTableString)));
                }
            }
            else
            {
                if(ohneLeitungsvolumen)
                {
                    // Mode 5 has no temperature rows, so the result follows the three pressure
                    // rows directly at 14, not at 17.
                    if(measurement.measurementModeID == 5)
                    {
                        sections.add(new SectionedAdapter.Section(10, getString(R.string.pressureAndTempString)));
                        sections.add(new SectionedAdapter.Section(14, getString(R.string.measurementResultString)));
                        sections.add(new SectionedAdapter.Section(15, getString(R.string.commentString)));
                        sections.add(new SectionedAdapter.Section(16, getString(R.string.pressureTempTableString)));
                    }
                    else if(measurement.measurementModeID == 11 || measurement.measurementModeID == 12)
                    {
                        // Modes 11 and 12 skip the pipe type row, so every start is one lower than
                        // in the generic branch below.
                        sections.add(new SectionedAdapter.Section(9, getString(R.string.pressureAndTempString)));
                        sections.add(new SectionedAdapter.Section(16, getString(R.string.measurementResultString)));
                        sections.add(new SectionedAdapter.Section(17, getString(R.string.commentString)));
                        sections.add(new SectionedAdapter.Section(18, getString(R.string.pressureTempTableString)));
                    }
                    else {
                        sections.add(new SectionedAdapter.Section(10, getString(R.string.pressureAndTempString)));
                        sections.add(new SectionedAdapter.Section(17, getString(R.string.measurementResultString)));
                        sections.add(new SectionedAdapter.Section(18, getString(R.string.commentString)));
                        sections.add(new SectionedAdapter.Section(19, getString(R.string.pressureTempTableString)));
                    }
                }
                else
                {
                    // Without adjustment and with pipe capacity: pipe type 6, capacity 7, test
                    // times 8–9, serial number 10, target pressure 11.
                    sections.add(new SectionedAdapter.Section(11, getString(R.string.pressureAndTempString)));
                    sections.add(new SectionedAdapter.Section(18, getString(R.string.measurementResultString)));
                    sections.add(new SectionedAdapter.Section(19, getString(R.string.commentString)));
                    sections.add(new SectionedAdapter.Section(20, getString(R.string.pressureTempTableString)));
                }
            }
        }
        else
        {
            // These modes get a gas type, working pressure, test time and serial number at rows
            // 6–9, so the lost quantity row, shown under the result header, sits at row 10 and the
            // comment at 11.
            if (measurement.measurementModeID == 6 || measurement.measurementModeID == 28 || measurement.measurementModeID == 7 || measurement.measurementModeID == 23 || measurement.measurementModeID == 24 || measurement.measurementModeID == 27)
            {
                sections.add(new SectionedAdapter.Section(0, getString(R.string.customerInformationString)));
                sections.add(new SectionedAdapter.Section(3, getString(R.string.measurementDataString)));
                sections.add(new SectionedAdapter.Section(10, getString(R.string.measurementResultString)));
                // For mode 6 the comment row is still built, but without its own header it shows
                // under the result section.
                if (measurement.measurementModeID != 6)
                    sections.add(new SectionedAdapter.Section(11, getString(R.string.commentString)));
            }
            else
            {
                // Reached by modes 14, 16 and 19: target pressure, serial number and actual
                // pressure take rows 6–8, so the result header starts at row 8.
                sections.add(new SectionedAdapter.Section(0, getString(R.string.customerInformationString)));
                sections.add(new SectionedAdapter.Section(3, getString(R.string.measurementDataString)));
                sections.add(new SectionedAdapter.Section(8, getString(R.string.measurementResultString)));
                if (measurement.measurementModeID != 6)
                    sections.add(new SectionedAdapter.Section(9, getString(R.string.commentString)));
            }
        }
    }

    
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when attached to a host that cannot receive list interactions, rather than
        // failing later at the cast in onCreateView.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity so it is not kept alive after the fragment leaves
        // it.
        mListener = null;
    }

    /**
     * Builds the rows as (label, value, third column) triples; the third column is empty except in
     * the table rows at the end. The order and the conditions of every add call fix the row
     * indexes that addSections depends on.
     */
    private ArrayList<Triple<String, String, String>> getArrayOfMembers(Measurement m)
    {
        SimpleDateFormat sdfF = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        MeasurementMode mmType = new MeasurementMode(m.measurementModeID, this.getActivity());

        // Marks modes 14, 16 and 19, which are shown with target and actual pressure and no gas
        // type.
        int festigkeit = m.measurementModeID == 14 || m.measurementModeID == 16 || m.measurementModeID == 19? 1 : 0;

        String fullType = mmType.measurementShortName;
        String splitType;
        int indexOfKlammer = fullType.indexOf("(", 0);

        // Breaks the short name before its first parenthesis and drops the character just before
        // it; for example, "ABC (X)" has the parenthesis at index 4 and becomes "ABC" on one line
        // and "(X)" on the next. A name that starts with "(" or has none stays unchanged.
        splitType = (indexOfKlammer > 0)? fullType.substring(0, indexOfKlammer-1) + "\n" +  fullType.substring(indexOfKlammer, fullType.length()):  fullType;
        ArrayList<Triple<String, String, String>> arrayOfMembers = new ArrayList<Triple<String, String, String>>();
        arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.customerString), m.customerName, ""));
        arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.addressString), m.customerStreet + "\n" + m.customerPostalCode + " " + m.customerCity, ""));
        arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.dateString), m.startTimeMeasuremnt, ""));
        arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.testerString), m.testerName, ""));
        // The norm is appended on its own line only when the mode defines a non-empty one.
        arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.testString), splitType + (mmType.norm.equals("") ? "" : " \n(" + getString(R.string.normString) + " " + mmType.norm + ")"), ""));
        arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.projectNumberString), m.projectNumber, ""));

        if (!isGebrauch)
        {
            // Modes 11 and 12 get no pipe type row; when a medium is defined, it is formatted into
            // the medium string resource and appended to the pipe type.
            if (!(m.measurementModeID == 12 || m.measurementModeID == 11))
                arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.pipeTypeString), mmType.medium.isEmpty() ? mmType.pipeType : mmType.pipeType + " " + String.format(getResources().getString(R.string.medium),mmType.medium), ""));
            if (m.measurementModeID == 10)
                arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.durchMesserString), m.pipeDiameter + "", ""));
            if (!ohneLeitungsvolumen)
            {
                String conductionVolume = "";
                // Only ids 2, 4 and 10 fill in the capacity text; for any other id the row is
                // still added with an empty value.
                if (mmType.id == 2 || mmType.id == 4 || mmType.id == 10)
                {
                    if (mmType.id == 2)
                    {
                        // Target adjustment times 10, 30 and 60 map to the three volume ranges;
                        // any other value falls back to the smallest range.
                        switch (m.anpasszeitSOLL)
                        {
                            case 10:
                                conductionVolume = "V < 100 l";
                                break;
                            case 30:
                                conductionVolume = "100 l =< V < 200 l";
                                break;
                            case 60:
                                conductionVolume = "V >= 200 l";
                                break;
                            default:
                                conductionVolume = "V < 100 l";
                                break;
                        }
                    }
                    if (mmType.id == 4)
                    {
                        // Each 20 minutes above 60 adds one 100 l step; for example,
                        // anpasszeitSOLL 100 gives diff 40, temp 2, and the text "200 l =< V < 300
                        // l".
                        int diff = m.anpasszeitSOLL - 60;
                        if (diff == 0)
                            conductionVolume = "V < 100 l";
                        else {
                            int temp = diff / 20;
                            conductionVolume = (100 * temp) + " l =< V < " + (100 * (temp + 1)) + " l";
                        }
                    }
                    if (mmType.id == 10) {
                        conductionVolume = m.pipeDiameter + "";
                    }
                    if (mmType.id == 26)
                        switch (m.gasArt) {
                            case 0: conductionVolume = getString(R.string.pipelineCapacityLower100); break;
                            case 1: conductionVolume = getString(R.string.pipelineCapacityBetween100and250); break;
                            case 2: conductionVolume = getString(R.string.pipelineCapacityHigher250); break;
                        }
                }
                // Added whenever pipe capacity applies, even with an empty value, so the row count
                // that addSections expects stays fixed.
                arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.pipeCapacityString), conductionVolume, ""));
            }
            if(m.withAnpass && m.measurementModeID != 25) {
                // GregorianCalendar is lenient, so excess minutes roll over into hours: 90 minutes
                // formats as 01:30:00. Because HH is the hour of the day, 1500 minutes formats as
                // 01:00:00.
                Date anpasszeitSOLLDate = new GregorianCalendar(0,0,0,0,m.anpasszeitSOLL,0).getTime();
                arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.adjustTimeTargetString), sdfF.format(anpasszeitSOLLDate), ""));
                // The actual time is passed as seconds: 3725 formats as 01:02:05.
                Date anpasszeitISTDate = new GregorianCalendar(0,0,0,0,0, (int)m.anpasszeitIST).getTime();
                arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.adjustTimeActualString), sdfF.format(anpasszeitISTDate), ""));
            }
            Date prüfzeitSOLLDate = new GregorianCalendar(0,0,0,0, m.testTimeSOLL,0).getTime();
            arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.testTimeTargetString), sdfF.format(prüfzeitSOLLDate), ""));
            Date prüfzeitISTDate = new GregorianCalendar(0,0,0,0, 0, (int)m.testTimeIST).getTime();
            arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.testTimeactualString), sdfF.format(prüfzeitISTDate), ""));
            if(m.measurementModeID == 10)
            {
                arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.prufVerfahren), m.pruefVerfahren == 0 ? getString(R.string.prufVerfahrenLC):getString(R.string.prufVerfahrenLD), ""));
                arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.werkstoffe), m.werkStoffe == 0 ? getString(R.string.trBeton):getString(R.string.andere), ""));
            }

            arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.SerialNumberString), m.serialNumber, ""));

            // Pressure unit 1 gets two decimals and other units one. Formatting uses the default
            // locale, and the comma is then replaced, so 1.5 under a comma locale becomes "1.50".
            arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.testPressureTargetString), (String.format(m.pressureUnitID == 1 ?  "%.2f" : "%.1f" , m.pressureSoll)).replace(",", ".") + " " + m.pressureUnit, ""));
            // With adjustment, the start pressure is the sample at sepIndex instead of the first
            // one; an empty sample array shows 0.
            arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.startPressureString), (String.format(m.pressureUnitID == 1 ?  "%.2f" : "%.1f" , m.dbPressureValues.length != 0 ? m.dbPressureValues[m.withAnpass ? m.sepIndex : 0] : 0)).replace(",", ".") + " " + m.pressureUnit, ""));
            arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.endPressureString), (String.format(m.pressureUnitID == 1 ?  "%.2f" : "%.1f" , m.dbPressureValues.length != 0 ? m.dbPressureValues[m.dbPressureValues.length - 1] : 0)).replace(",", ".") + " " + m.pressureUnit, ""));
            // The difference is end minus start, so a pressure drop comes out negative; for
            // example, 1.50 down to 1.42 gives -0.08.
            double differenz = m.dbPressureValues.length != 0 ? m.dbPressureValues[m.dbPressureValues.length - 1] - m.dbPressureValues[m.withAnpass ? m.sepIndex : 0] : 0;
            arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.pressureDifferenceString), (String.format(m.pressureUnitID == 1 ?  "%.2f" : "%.1f" , differenz)).replace(",", ".") + " " + m.pressureUnit, ""));

            double startTemperature = 0;
            double endTemperature = 0;
            double temperatureDifference = 0;

            // Temperature start, end and difference follow the same sepIndex rule as the pressures
            // and stay 0 when there are no samples.
            if (m.dbTemperatureValues.length != 0) {
                startTemperature = m.dbTemperatureValues[m.withAnpass ? m.sepIndex : 0];
                endTemperature = m.dbTemperatureValues[m.dbTemperatureValues.length - 1];
                temperatureDifference = endTemperature - startTemperature;
            }

            // Mode 5 gets no temperature rows, which is why its result header in addSections
            // starts three rows earlier.
            if (m.measurementModeID != 5) // Additional Temperature Values needed
            {
                arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.startTemperatureString), String.format(Locale.getDefault(), "%.1f", startTemperature).replace(",", ".") + " " + m.temperatureUnit, ""));
                arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.endTemperatureString), String.format(Locale.getDefault(), "%.1f", endTemperature).replace(",", ".") + " " + m.temperatureUnit, ""));
                arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.temperatureDifferenceString), String.format(Locale.getDefault(), "%.1f", temperatureDifference).replace(",", ".") + " " + m.temperatureUnit, ""));
            }
            // The result row always shows the unidentified text; no verdict is computed here.
            arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.resultString), getString(R.string.unidentifiedString), ""));
        }
        else
        {
            // Both values stay 0.0 unless there are pressure samples and a non-zero target
            // pressure.
            if(festigkeit != 0) //Bei Festigkeit wird kein Gastyp ausgegeben
            {

                double pressureFirst = 0.0;
                double pressureSolled = 0.0;
                if(m.dbPressureValues.length != 0 && m.pressureSoll != 0.0f)
                {
                    pressureFirst = m.dbPressureValues[0];
                    pressureSolled = m.pressureSoll;
                }
                // String.valueOf gives Java's default double text, for example "22.0", not the
                // fixed decimals used in the long layout.
                arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.testPressureTargetString), String.valueOf(pressureSolled).replace(",", ".") + " " + m.pressureUnit, ""));
                arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.SerialNumberString), m.serialNumber, ""));
                arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.testPressureActualString), pressureFirst + " " + m.pressureUnit, ""));
            }
            else
            {
                if( m.measurementModeID == 6 || m.measurementModeID == 7 || m.measurementModeID == 23 || m.measurementModeID == 24 || m.measurementModeID == 27 || m.measurementModeID == 28){
                    String gas = "";
                    // gasArt values 1 to 4 pick a gas name; any other value leaves the gas type
                    // empty.
                    switch (m.gasArt)
                    {
                        case 1: gas = getString(R.string.ErdGas); break;
                        case 2: gas = getString(R.string.luft); break;
                        case 3: gas = getString(R.string.stickstoff); break;
                        case 4: gas = getString(R.string.kohlendioxid); break;
                    }
                    if (m.measurementModeID == 27)
                    {
                        // For mode 27, an exact target pressure of 22 or 30 replaces the gas name
                        // with methane or LPG, plus the with-air or without-air text chosen by
                        // werkStoffe.
                        if (m.pressureSoll == 22.0f)
                            gas = getString(R.string.methan) + " " + getString(m.werkStoffe == 0 ? R.string.withoutAir : R.string.withAir);
                        if (m.pressureSoll == 30.0f)
                            gas = getString(R.string.lpg) + " " + getString(m.werkStoffe == 0 ? R.string.withoutAir : R.string.withAir);
                    }
                    arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.gasTypeString), gas, ""));
                }
                double pressureFirst = m.dbPressureValues.length != 0 ? m.dbPressureValues[0] : 0.0;
                // In the short layout the lost quantity is read from the first temperature slot,
                // while the guard checks the length of the pressure array.
                double lostQuantity = m.dbPressureValues.length != 0 ? m.dbTemperatureValues[0] : 0.0;
                arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.workingPressureString), pressureFirst + " " + m.pressureUnit, ""));
                Date prüfzeitISTDate = new GregorianCalendar(0,0,0,0, 0, (int) m.testTimeIST).getTime();
                arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.testTimeactualString), sdfF.format(prüfzeitISTDate) + " [hh:mm:ss]", ""));
                arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.SerialNumberString), m.serialNumber, ""));
                String bewertung = getString(R.string.noEvaluation);
                // Rating thresholds for lost quantity: up to 1.0 is good, up to 5.0 is usable, and
                // above that is not usable; for example, 3.2 gives the usable text. Modes other
                // than 7 and 24 keep the no-evaluation text.
                if(m.measurementModeID == 7)
                {
                    if(lostQuantity <= 1.0)
                        bewertung = getString(R.string.pipeInGoodStatus);
                    else
                        bewertung = lostQuantity <= 5.0 ? getString(R.string.pipeInCanBeUsed) : getString(R.string.pipeInCanNotBeUsed);
                }
                // Mode 24 uses the same thresholds but the GK63 variants of the texts.
                if(m.measurementModeID == 24)
                {
                    if(lostQuantity <= 1.0)
                        bewertung = getString(R.string.pipeInGoodStatusGK63);
                    else
                        bewertung = lostQuantity <= 5.0 ? getString(R.string.pipeInCanBeUsedGK63) : getString(R.string.pipeInCanNotBeUsedGK63);
                }
                if( m.measurementModeID == 6 || m.measurementModeID == 7 || m.measurementModeID == 23 || m.measurementModeID == 24 || m.measurementModeID == 27 || m.measurementModeID == 28){
                    // contains uses equals, so only a comment identical to one of the listed texts
                    // blanks the value.
                    if (testInvalidStrings.contains(m.comment)) {
                        arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.lostQuantity), "", ""));
                    } else {
                        arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.lostQuantity), lostQuantity + " " + getString(R.string.literProHour) + "[" + getString(R.string.lProH) + "]\n" + bewertung, ""));
                    }
                }
            }
        }

        // The comment row is added in both layouts, which is what the comment header positions in
        // addSections count on.
        arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.commentString), m.comment, ""));

        if (!isGebrauch)
        {
            // Table header row: the temperature label goes in the first column and the pressure
            // label in the second, each followed by its unit.
            arrayOfMembers.add(new Triple<String, String, String>(getString(R.string.temperatureString) + "\n" + m.temperatureUnit, getString(R.string.pressureString) + "\n" + m.pressureUnit, ""));
            // The sample rows are only written when both arrays have the same length; otherwise
            // the table shows just its header.
            if (m.dbPressureValues.length == m.dbTemperatureValues.length)
            {
                for (int i = 0; i < m.dbPressureValues.length; i++)
                {
                    int diff = i - m.sepIndex;
                    GregorianCalendar timeCal;
                    // Time labels count from sepIndex in steps of timeCycle seconds; for example,
                    // with timeCycle 10 and sepIndex 3, i = 1 gives "-00:00:20" and i = 3 gives
                    // "00:00:00".
                    timeCal = new GregorianCalendar(0, 0, 0, 0, 0, m.timeCycle * (diff < 0 ? diff * -1 : diff));
                    Date timeCalDate = timeCal.getTime();

                    double temperature = m.dbTemperatureValues[i];
                    // Each sample row holds the time label, then the temperature, then the
                    // pressure, both printed as plain double text.
                    arrayOfMembers.add(new Triple<String, String, String>((diff < 0 ? "-" : "") + sdfF.format(timeCalDate), String.valueOf(temperature), String.valueOf(m.dbPressureValues[i])));
                }
            }
        }
        return arrayOfMembers;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(String item);
    }
}
