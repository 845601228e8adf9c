/*
 * Shared base for the list adapters: it keeps the Context passed at construction in mContext for
 * subclasses and supplies default create, bind and count methods that subclasses override.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * BaseAdapter
 */

class MyBaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    final Context mContext;

    MyBaseAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
