/*
 * Shows promotions in a RecyclerView, reports row taps to a Listener, and narrows the rows by a
 * case-insensitive title search through Android's Filter. The full list stays in all, while shown
 * is what the rows display and is swapped when filter results are published, after which every row
 * is rebound. Each search runs over all, so a shorter query brings rows back.
 */
package androidx;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import radio.transameria.ipatinga.app.Promotion;
import radio.transameria.ipatinga.app.R;

/**
 * The promotions list, filtered by title.
 */
public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.Holder> implements Filterable {

    public interface Listener {
        void onPromotion(Promotion promotion);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, date;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            date = view.findViewById(R.id.date);
        }
    }

    private final List<Promotion> all;
    private List<Promotion> shown;
    private Listener listener;

    public PromotionAdapter(List<Promotion> promotions) {
        // Both fields start as the same list object; the filter only ever reassigns shown and
        // never changes all.
        all = promotions;
        shown = promotions;
    }

    /** Who is told of a tapped promotion. */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promotion, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // position indexes shown, the filtered list, not all.
        Promotion promotion = shown.get(position);
        holder.title.setText(promotion.title);
        holder.date.setText(promotion.date);
        // The listener is read at tap time, so one set after binding still applies; with none set,
        // a tap does nothing.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onPromotion(promotion);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // A null query becomes the empty string, which every title contains, so all
                // promotions match. Locale.ROOT keeps lowercasing the same whatever the device
                // language. This method runs on a worker thread, so it builds a new list and
                // leaves shown untouched.
                String text = query == null ? "" : query.toString().toLowerCase(Locale.ROOT);
                List<Promotion> found = new ArrayList<>();
                for (Promotion promotion : all) {
                    if (promotion.title.toLowerCase(Locale.ROOT).contains(text)) {
                        found.add(promotion);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // publishResults runs on the main thread, where the adapter's list can be replaced
                // and the rows refreshed.
                shown = (List<Promotion>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
