/*
 * Shows address search results, one row each with its formatted address, and hands the tapped
 * result to the listener given at construction. The list is held by reference and is swapped whole
 * by updateResults.
 */
package c10;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvivia.common.model.mappoi.mapsearch.Result;
import com.ralvivia.hondalink.connect.R;

import java.util.List;

/**
 * The addresses that the address search found, one row each; a tap picks one.
 */
public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.Holder> {
    public interface OnResultClickListener {
        void onResultClicked(Result result);
    }

    private List<Result> results;
    private final OnResultClickListener listener;

    /**
     * The list must not be null and must hold only Result objects, because rows read it as a list
     * of Result.
     */
    public ResultsAdapter(List results, OnResultClickListener listener) {
        this.results = results;
        this.listener = listener;
    }

    public void updateResults(List results) {
        this.results = results;
        // Every row is redrawn, since no difference between the old and new lists is worked out.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Result result = results.get(position);
        holder.address.setText(result.getFormattedAddress());
        // The lambda keeps this row's Result, so a tap reports the item bound then, even if
        // positions shift later.
        holder.itemView.setOnClickListener(v -> listener.onResultClicked(result));
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView address;

        Holder(View itemView) {
            super(itemView);
            address = itemView.findViewById(R.id.tv_result_address);
        }
    }
}
