package adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rothenberger.rodatamobile.R;

import priretor.Measurement;
import priretor.MeasurementMode;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter um die Recyclerview in der Messeliste zu befüllen
 *
 * Adapter to fill the measurement list RecyclerView
 */

public class MyAdapterList extends MyBaseAdapter {
    /**
     * The list shares this reference. Item positions are indices into it.
     */
    private final ArrayList<Measurement> mDataset;
    private final AdapterView.OnItemClickListener onItemClickListener;
    private final AdapterView.OnItemLongClickListener onItemLongClickListener;
    private Context context;

    /**
     * Konstruktor um Adapter zu füllen
     *
     * @param context             Context
     * @param myListenerClick     Klicken auf Item
     * @param myListenerLongClick lange Klicken auf Item
     * @param myDataset           Array mit Elementen für die Listenelemente
     */
    public MyAdapterList(Context context, AdapterView.OnItemClickListener myListenerClick, AdapterView.OnItemLongClickListener myListenerLongClick, ArrayList<Measurement> myDataset) {
        super(context);
        mDataset = myDataset;
        onItemClickListener = myListenerClick;
        onItemLongClickListener = myListenerLongClick;
        this.context = context;
    }

    // Returns the measurement at the given position
    public Measurement getItem(int position) {
        // Throws IndexOutOfBoundsException for positions outside the dataset.
        return mDataset.get(position);
    }

    /**
     * New view creation
     *
     * @param parent parent
     * @return viewholder
     */
    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_itemlayout, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     *
     * @param holder   viewholder
     * @param position position in array
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Get element from your dataset at this position
        // replace the contents of the view with that element
        Measurement m = mDataset.get(position);

        // startTimeMeasuremnt must be "yyyy-MM-dd HH:mm:ss". It is shown as "dd.MM.yyyy", e.g.
        // "2020-03-05 14:00:00" becomes "05.03.2020".
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date date = format.parse(m.startTimeMeasuremnt);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            String formattedDate = dateFormat.format(date);
            String date2Show =  mContext.getString(R.string.strDate)+ " " + formattedDate;
            ((MyViewHolder) holder).tvDate.setText(date2Show);
        } catch (ParseException e) {
            // On a parse failure only the date text is left unset; the rest of the row is still
            // bound.
            e.printStackTrace();
        }
        String str2Show = mContext.getString(R.string.strLocation) + " " + m.customerCity;
        MyViewHolder valuesHolder = (MyViewHolder) holder;
        valuesHolder.tvCity.setText(str2Show);

        // The cast requires the adapter to be built with an Activity context; any other Context
        // throws ClassCastException here.
        MeasurementMode measurementMode = new MeasurementMode(m.measurementModeID, (Activity)context);

        // Only modes 6 and 7 show norm and operating pressure.
        String norm =  (m.measurementModeID == 6 || m.measurementModeID == 7) ?
                    mContext.getString(R.string.inAccordWith)+ " " + measurementMode.norm +
                            "\n"+ measurementMode.operatingPressure : "";

        String measurementName = measurementMode.measurementShortName;
        // Moves a parenthesised suffix onto its own line and drops the character before "(". For
        // example, "Name (X)" becomes "Name\n(X)". A name starting with "(" (idx 0) and modes 29
        // to 31 keep one line.
        int idx = measurementName.indexOf("(", 0);
        if (idx > 0 && (m.measurementModeID != 29 && m.measurementModeID != 30 && m.measurementModeID != 31)) {
            measurementName = measurementName.substring(0, idx - 1) + "\n" + measurementName.substring(idx, measurementName.length());
        }

        // Dicht or Bärenschloss have norm, else not
        measurementName = (m.measurementModeID == 6 || m.measurementModeID == 7) ?
                mContext.getString(R.string.strMeasurementType) + " " + measurementName + " " + norm + " - " + measurementMode.pipeType :
                (m.measurementModeID == 11 || m.measurementModeID == 12) ?
                        mContext.getString(R.string.strMeasurementType) + " " + measurementName : mContext.getString(R.string.strMeasurementType) + " " + measurementName + " - " + measurementMode.pipeType;

        valuesHolder.tvMeasurementName.setText(measurementName);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // Provide a reference to the measurement_views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the measurement_views for a data item in a view holder

    private class MyViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView tvDate;
        final TextView tvMeasurementName;
        final TextView tvCity;

        MyViewHolder(View v) {
            super(v);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvMeasurementName = (TextView) v.findViewById(R.id.tvMeasurementName);
            tvCity = (TextView) v.findViewById(R.id.tvCity);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The AdapterView argument is null because the row lives in a RecyclerView. The
            // position is the holder's current adapter position.
            onItemClickListener.onItemClick(null, v, getAdapterPosition(), v.getId());
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press.
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            onItemLongClickListener.onItemLongClick(null, v, getAdapterPosition(), v.getId());
            return true;
        }

    }
}
