package adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Basis für alle Recyclerviews
 *
 * Top parent view holder
 */

class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Shared holder type that lets every MyBaseAdapter subclass be bound through SectionedAdapter.
     */
    BaseViewHolder(View v) {
        super(v);
    }
}
