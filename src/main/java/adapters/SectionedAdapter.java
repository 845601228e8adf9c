/*
 * Wraps a MyBaseAdapter and mixes title header rows into its list. setSections sorts the sections
 * by base position and stores each one at a sectioned position, shifted by the headers placed
 * before it. Every position lookup then checks for a header first; otherwise it maps the sectioned
 * position back to a base position and delegates to the base adapter. View types are shifted by
 * one, so 0 marks a header. A data observer on the base adapter redraws the whole list and hides
 * every row while the base adapter is empty.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rothenberger.rodatamobile.R;

import java.util.Arrays;
import java.util.Comparator;

public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final MyBaseAdapter mBaseAdapter;
    private final Context mContext;
    private final int mSectionResourceId;
    /**
     * Set to false when the base adapter reports no rows, so getItemCount returns 0 and headers
     * never show without data.
     */
    private boolean mValid = true;
    private final int mTextResourceId;
    private final SparseArray<Section> mSections = new SparseArray<>();
    /**
     * Base types are returned as type + 1, so this value can only mean a header.
     */
    private static final int SECTION_TYPE = 0;

    public SectionedAdapter(Context context, MyBaseAdapter baseAdapter) {

        mSectionResourceId = R.layout.section;
        mTextResourceId = R.id.section_text;

        mBaseAdapter = baseAdapter;
        mContext = context;

        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Base positions are not sectioned ones and the headers do not move with the rows,
                // so a range change, insert or removal redraws the whole list.
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        }
        // Undoes the +1 from getItemViewType, so the base adapter gets back its own type numbers.
        return mBaseAdapter.onCreateViewHolder(parent, viewType -1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) sectionViewHolder).title.setText(mSections.get(position).title);
        } else {
            // The base adapter binds by its own position; with headers at 0 and 4, sectioned
            // position 5 becomes base position 3.
            mBaseAdapter.onBindViewHolder((BaseViewHolder) sectionViewHolder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) +1;
    }

    public static class Section {
        final int firstPosition;
        final CharSequence title;
        int sectionedPosition;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

    }

    public void setSections(Section[] sections) {
        mSections.clear();

        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                // Ascending order by firstPosition is required, because the offset loop below adds
                // one per header already placed.
                return (o.firstPosition == o1.firstPosition)
                        ? 0
                        : ((o.firstPosition < o1.firstPosition) ? -1 : 1);
            }
        });

        int offset = 0; // offset positions for the headers we're adding
        for (Section section : sections) {
            // Sections at base positions 0 and 3 land at sectioned positions 0 and 4, since one
            // header precedes the second.
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            // Header positions have already returned NO_POSITION, so this counts only the headers
            // before the row and subtracts one for each.
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    private boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by section index, so the first header gets
        // MAX_VALUE and the second gets MAX_VALUE - 1.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        // Headers add one row each on top of the base rows, for example 10 rows with 2 sections
        // give 12.
        return mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0;
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        SectionViewHolder(View view, int mTextResourceId) {
            super(view);
            title = (TextView) view.findViewById(mTextResourceId);
        }
    }
}
