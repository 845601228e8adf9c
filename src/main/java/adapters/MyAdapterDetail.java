package adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rothenberger.rodatamobile.R;

import helper.Triple;

import java.util.ArrayList;
import java.util.Arrays;

import ui.MeasurementDetailFragment;

/**
 * zum befüllen der Recyclerview in MeasurmentDetailFragment
 */

public class MyAdapterDetail extends MyBaseAdapter {
    private final String TAG = "MyAdapterDetail";
    private final MeasurementDetailFragment.OnListFragmentInteractionListener mListener;
    private final ArrayList<Triple<String, String, String>> mDataset;
    private String originalComment = " ";
    // Seperator grenzt den Bereich Zeit und Druck ab. Darf nicht bei allen Messungen an gleicher Position sein.
    // Es muss vom Index der Felder ("zwischen tzeit und -druck", "Bezugstemperatur", "Messtemperatur") abgezogen werden
    // wird zwischen Bezugstemperatur und Messstemperatur gesetzt
    private int seperatingIndex;
    private int measurementModeId;
    private boolean ohneLeitungsvolumen;
    private boolean IsWithAnpass;

    // Kommentare ungültiger Prüfungen, bei denen das Kommentarfeld gesperrt wird
    private ArrayList<String> testInvalidStrings = new ArrayList<>(Arrays.asList("Prüfung ungültig", "Esame non valido"));

    /**
     * Konstruktor
     * @param context
     * @param dataset Array mit den Elementen für jedes mögliche Element
     * @param myListener Aufruf der Methoden im Fragment
     * @param separatingIndex separiert Zeit-Druck/Temp Bereich
     * @param isWithAnpass wenn Anpassungen innerhalb Messeinstellungen
     * @param mesModId für passenden Kommentar
     */
    public MyAdapterDetail(Context context, ArrayList<Triple<String, String, String>> dataset,
                           MeasurementDetailFragment.OnListFragmentInteractionListener myListener,
                           int separatingIndex, boolean isWithAnpass, int mesModId) {
        super(context);
        mDataset = dataset;
        mListener = myListener;
        IsWithAnpass = isWithAnpass;
        measurementModeId = mesModId;
        // Modes in this set have no line-volume rows. That shifts the comment row and the time
        // block one place earlier than in other modes.
        ohneLeitungsvolumen = (measurementModeId == 1 || measurementModeId == 3 || measurementModeId == 5 ||
                measurementModeId == 10 || measurementModeId == 11 || measurementModeId == 12 || measurementModeId == 13 || measurementModeId == 15 || measurementModeId == 17 ||
                measurementModeId == 20 || measurementModeId == 22 || measurementModeId == 25 || measurementModeId == 26);

        // Ermitteln des Kommentars
        if (mDataset.size() > 20) {
            // Comment row index by case. With adjustments it is 23 for mode 10, 18 for mode 25, 20
            // for other modes without line volume, and 21 otherwise. Without adjustments it is 17
            // for modes 11 and 12, 15 for mode 5, 18 for other modes without line volume, and 19
            // otherwise. These indices must stay equal to the positions getItemViewType returns 1
            // for.
            if (IsWithAnpass) { // mit Anpassungen
                if (ohneLeitungsvolumen){
                    if(measurementModeId == 10){
                        originalComment = mDataset.get(23).y;
                    }
                    else if (measurementModeId == 25) {
                        originalComment = mDataset.get(18).y;
                    }
                    else{
                        originalComment = mDataset.get(20).y;
                    }
                }
                else {
                    originalComment = mDataset.get(21).y;
                }
            } else { // ohne Anpassungen
                if (ohneLeitungsvolumen){
                    if (measurementModeId == 11 || measurementModeId == 12){
                        originalComment = mDataset.get(17).y;
                    }
                    else if (measurementModeId == 5) {
                        originalComment = mDataset.get(15).y;
                    }
                    else {
                        originalComment = mDataset.get(18).y;
                    }
                }
                else {
                    originalComment = mDataset.get(19).y;
                }
            }
        }
        else if (mDataset.size() >= 10) { // Badserie mit Dichtigkeitsprüfung
            if (measurementModeId == 6 || measurementModeId == 7 || measurementModeId == 23 || measurementModeId == 24|| measurementModeId == 27 || measurementModeId == 28) { // mit Dicht & Bär
                originalComment = mDataset.get(11).y;
            } else if (measurementModeId == 5) { // mit dicht ohne bär
                originalComment = mDataset.get(15).y;
            } else { // ohne Dicht ohne Bär
                originalComment = mDataset.get(9).y;
            }
        }

        // Offset of the separator row counted from the header row, not an absolute position. A
        // value of 0 or less never produces a separator, because only positions after the header
        // are tested.
        seperatingIndex = separatingIndex;
    }

    /**
     * Row types: 0 plain label/value, 1 comment, 2 time/temp/pressure header, 3 time value row, 4
     * separator row. Every layout has plain rows first, then the comment, then the header, then
     * the value rows. Example for mode 10 with adjustments and seperatingIndex 3: row 23 is the
     * comment, row 24 the header, row 27 the separator, and rows 25, 26 and 28 onward are type 3.
     */
    @Override
    public int getItemViewType(int position) {
        // Badserie mit Dichtigkeitsprüfung oder ohne anpass. Modes 5, 11 and 12 keep their own
        // row positions below, whatever the number of samples.
        if (mDataset.size() > 21 && measurementModeId != 5 && measurementModeId != 11 && measurementModeId != 12){
            // mit anpass
            if (IsWithAnpass){
                if (ohneLeitungsvolumen) {
                    Log.d(TAG,"ohne Leitungsvolumen");
                    if (measurementModeId == 10){
                        // *****Einteilung Zeit-Temp-Druck*****
                        if (position > 24) { // alles was nicht Kommentar, Beschreibungen oder die extra Fehlermeldungen sind
                            if (position == seperatingIndex + 24) {
                                return 4; // "Zeitpunkt - Temp - Pres";
                            } else {
                                return 3; // Zeitwerte
                            }
                        } else {
                            if (position == 24) {
                                return 2; // Beschreibung
                            } else if (position == 23) {
                                return 1; // Kommentar
                            } else {
                                return 0; // default, alle Daten die nichts besonderes sind
                            }
                        }
                    }
                    // Zeitserie Look
                    else if (measurementModeId == 25){
                        Log.d(TAG,"position: "+position);
                        // *****Einteilung Zeit-Temp-Druck*****
                        if (position > 19) { // alles was nicht Kommentar, Beschreibungen oder die extra Fehlermeldungen sind
                            if (position == seperatingIndex + 19) {
                                return 4; // "Zeitpunkt - Temp - Pres";
                            } else {
                                return 3; // Zeitwerte
                            }
                        } else {
                            if (position == 19) {
                                return 2; // Beschreibung
                            } else if (position == 18) {
                                return 1; // Kommentar
                            } else {
                                return 0; // default, alle Daten die nichts besonderes sind
                            }
                        }
                    }
                    else{
                        // *****Einteilung Zeit-Temp-Druck*****
                        if (position > 21) { // alles was nicht Kommentar, Beschreibungen oder die extra Fehlermeldungen sind
                            if (position == seperatingIndex + 21) {
                                return 4; // "Zeitpunkt - Temp - Pres";
                            } else {
                                return 3; // Zeitwerte
                            }
                        } else {
                            if (position == 21) {
                                return 2; // Beschreibung
                            } else if (position == 20) {
                                return 1; // Kommentar
                            } else {
                                return 0; // default, alle Daten die nichts besonderes sind
                            }
                        }
                    }
                } else {
                    // *****Einteilung Zeit-Temp-Druck*****
                    if (position > 22) { // alles was nicht Kommentar, Beschreibungen oder die extra Fehlermeldungen sind
                        if (position == seperatingIndex + 22) {
                            return 4; // "Zeitpunkt - Temp - Pres";
                        } else {
                            return 3; // Zeitwerte
                        }
                    } else {
                        if (position == 22) {
                            return 2; // Beschreibung
                        } else if (position == 21) {
                            return 1; // Kommentar
                        } else {
                            return 0; // default, alle Daten die nichts besonderes sind
                        }
                    }
                }
            } else {
                // ohne anpass
                if (ohneLeitungsvolumen) {
                    // *****Einteilung Zeit-Temp-Druck*****
                    if (position > 19) { // alles was nicht Kommentar, Beschreibungen oder die extra Fehlermeldungen sind
                        if (position == seperatingIndex + 19) {
                            return 4; // "Zeitpunkt - Temp - Pres";
                        } else {
                            return 3; // Zeitwerte
                        }
                    } else {
                        if (position == 19) {
                            return 2; //Beschreibung
                        } else if (position == 18) {
                            return 1; // Kommentar
                        } else {
                            return 0; // default, alle Daten die nichts besonderes sind
                        }
                    }
                } else {
                    // *****Einteilung Zeit-Temp-Druck*****
                    if (position > 20) { // alles was nicht Kommentar, Beschreibungen oder die extra Fehlermeldungen sind
                        if (position == seperatingIndex + 20) {
                            return 4; // "Zeitpunkt - Temp - Pres";
                        } else {
                            return 3; // Zeitwerte
                        }
                    } else {
                        if (position == 20) {
                            return 2; //Beschreibung
                        } else if (position == 19) {
                            return 1; // Kommentar
                        } else {
                            return 0; // default, alle Daten die nichts besonderes sind
                        }
                    }
                }
            }
        }
        else{
            // ohne Dichtigkeitsprüfung
            if (measurementModeId == 6 || measurementModeId == 7 || measurementModeId == 23 || measurementModeId == 24 || measurementModeId == 27 || measurementModeId ==28) {
                // mit Dicht & Bär
                if (position == 11) {
                    return 1; // Kommentar
                } else {
                    return 0; // default, alle Daten die nichts besonderes sind
                }
            } else if (measurementModeId == 5) {
                // mit Zeitwerten, ohne Dicht, mit BÄR
                if (position > 16) { // alles was nicht Kommentar, Beschreibungen oder die extra Fehlermeldungen sind
                    if (position == seperatingIndex + 16) {
                        return 4; // "Zeitpunkt - Temp - Pres";
                    } else {
                        return 3; // Zeitwerte
                    }
                } else {
                    if (position == 16) {
                        return 2; // Beschreibung
                    } else if (position == 15) {
                        return 1; // Kommentar
                    } else {
                        return 0; // default, alle Daten die nichts besonderes sind
                    }
                }
            } else {
                // *****Einteilung Zeit-Temp-Druck*****
                if (measurementModeId == 11 || measurementModeId == 12) {
                    if (position > 18) { // alles was nicht Kommentar, Beschreibungen oder die extra Fehlermeldungen sind
                        if (position == seperatingIndex + 18) {
                            return 4; // "Zeitpunkt - Temp - Pres";
                        } else {
                            return 3; // Zeitwerte
                        }
                    } else {
                        if (position == 18) {
                            return 2; //Beschreibung
                        } else if (position == 17) {
                            return 1; // Kommentar
                        } else {
                            return 0; // default, alle Daten die nichts besonderes sind
                        }
                    }
                } else {
                    // Kommentar
                    if (position == 9) {
                        return 1; // Kommentar
                    } else {
                        return 0; // default, alle Daten die nichts besonderes sind
                    }
                }
            }
        }
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 2 and 3 share one layout and differ only in binding. Type 4 uses its own separator
        // layout, and any unknown type falls back to the plain row.
        switch (viewType) {
            case 1:
                // editText für den Kommentar
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_comment, parent, false);
                return new ViewHolderComment(v);
            case 2:
                // Beschreibung der Zeit Temp Press
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_time_temp_pres, parent, false);
                return new ViewHolderValues(v);
            case 3:
                // canceld ab "Zeitpunkt - Temp - Pres"
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_time_temp_pres, parent, false);
                return new ViewHolderValues(v);
            case 4:
                // "Zeitpunkt - Temp - Pres"
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_time_temp_pres_seperator, parent, false);
                return new ViewHolderValues(v);
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_item, parent, false);
                return new ViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                // ShowText id comment
                final ViewHolderComment holderC = (ViewHolderComment) holder;
                // The text is set before this watcher is attached, so loading the stored comment
                // is not reported as an edit.
                holderC.etComment.setText(originalComment);
                // A rebound row drops the watcher of its last bind, so only one is attached.
                holderC.etComment.removeTextChangedListener(holderC.watcher);
                holderC.etComment.addTextChangedListener(holderC.watcher = new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Without a listener, edits are neither reported nor copied into
                        // originalComment.
                        if (null != mListener) {
                            String newComment = String.valueOf(editable);
                            // Only real changes are reported. Updating originalComment afterwards
                            // stops the same text from being reported again.
                            if (!originalComment.equals(newComment)){
                                mListener.onListFragmentInteraction(newComment);
                                originalComment = newComment;
                            }
                        }

                    }
                });
                break;
            case 0:
                // Set Text id und content //
                ViewHolder holder0 = (ViewHolder) holder;
                // Plain rows show x as the label and y as the value. z is not used.
                holder0.mIdView.setText(mDataset.get(position).x);
                holder0.mContentView.setText(mDataset.get(position).y);
                break;
            case 2:
                // Header row: the time heading comes from resources, while the temperature and
                // pressure headings come from x and y of the dataset row.
                String time = mContext.getString(R.string.timeString)+"\n[hh:mm:ss]";
                final ViewHolderValues holderVal = (ViewHolderValues) holder;
                holderVal.tvTime.setText(time);
                holderVal.tvTemp.setText(mDataset.get(position).x);
                holderVal.tvPres.setText(mDataset.get(position).y);
                // Opaque dark grey (alpha FF) marks the header row.
                holderVal.LiLa.setBackgroundColor(0xFF444444);// color is in ARGB (A = alpha)
                break;

            case 3:
                final ViewHolderValues holderVal3 = (ViewHolderValues) holder;
                // Value and separator rows show x, y and z as time, temperature and pressure.
                holderVal3.tvTime.setText(mDataset.get(position).x);
                holderVal3.tvTemp.setText(mDataset.get(position).y);
                holderVal3.tvPres.setText(mDataset.get(position).z);
                break;

            case 4:
                final ViewHolderValues holderVal4 = (ViewHolderValues) holder;
                holderVal4.tvTime.setText(mDataset.get(position).x);
                holderVal4.tvTemp.setText(mDataset.get(position).y);
                holderVal4.tvPres.setText(mDataset.get(position).z);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Used for types 2, 3 and 4. LiLa is only recoloured for the header row.
     */
    private class ViewHolderValues extends BaseViewHolder {
        final TextView tvTime;
        final TextView tvTemp;
        final TextView tvPres;
        final LinearLayout LiLa;

        ViewHolderValues(View v) {
            super(v);
            tvTime = (TextView) v.findViewById(R.id.tvTime);
            tvTemp = (TextView) v.findViewById(R.id.tvTemp);
            tvPres = (TextView) v.findViewById(R.id.tvPress);
            LiLa = (LinearLayout) v.findViewById(R.id.LiLa);
        }

    }

    private class ViewHolderComment extends BaseViewHolder {
        final EditText etComment;
        TextWatcher watcher;

        ViewHolderComment(View v) {
            super(v);
            etComment = (EditText) v.findViewById(R.id.etComment);

            // hier "Blocken" des Editfelds
            if (testInvalidStrings.contains(originalComment)) {
                etComment.setEnabled(false);
                etComment.setTextColor(Color.BLACK);
            }
        }
    }

    private class ViewHolder extends BaseViewHolder {
        final TextView mIdView;
        final TextView mContentView;

        ViewHolder(View view) {
            super(view);
            mIdView = (TextView) view.findViewById(R.id.id);
            mContentView = (TextView) view.findViewById(R.id.content);
        }
    }
}
