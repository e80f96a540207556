package cu.geomix.mwtranstur.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Adapter over a list the caller keeps: every row is inflated from one layout, wrapped by the
 * holder SetView returns and bound through VH.onBind with its item and position.
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerAdapter.VH> {
    private final int mLayout;
    private final ArrayList<T> mItems;

    public RecyclerAdapter(int layout, ArrayList<T> list) {
        mLayout = layout;
        mItems = list;
    }

    public abstract VH SetView(View v);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(mLayout, parent, false);
        return SetView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.onBind(mItems.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public T getData(int pos) {
        return mItems.get(pos);
    }

    /**
     * Removes the row from the caller's list. The rows after it are bound again, because onBind
     * hands each row its position and those positions have moved up by one.
     */
    public void removeItem(int pos) {
        mItems.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, mItems.size() - pos);
    }

    public static abstract class VH extends RecyclerView.ViewHolder {
        public VH(View itemView) {
            super(itemView);
        }

        public abstract void onBind(Object item, int pos);
    }
}
