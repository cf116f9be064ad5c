/*
 * Feeds a RecyclerView with a list of ChannelInfo entries, one row each. onCreateViewHolder
 * inflates a row and RecordHolder finds its three text views once. onBindViewHolder then fills
 * them from the entry at the row's position.
 */
package app.ui.records;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.display.ChannelInfo;

import com.garnovo.idso1080.R;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordHolder> {

    /**
     * Held by reference and read for both count and binding, so later changes show only after the
     * adapter is notified.
     */
    public List<ChannelInfo> records;

    public RecordAdapter(List<ChannelInfo> records) {
        this.records = records;
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new RecordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dmm_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        ChannelInfo record = records.get(position);
        // name goes into the number column, label into the time column and unit into the value
        // column.
        holder.noTextView.setText(record.name);
        holder.timeTextView.setText(record.label);
        holder.valueTextView.setText(record.unit);
    }

    // item count
    @Override
    public int getItemCount() {
        return records.size();
    }

    public static class RecordHolder extends RecyclerView.ViewHolder {

        public TextView noTextView;
        public TextView timeTextView;
        public TextView valueTextView;

        public RecordHolder(View itemView) {
            super(itemView);
            noTextView = (TextView) itemView.findViewById(R.id.textview_no);
            timeTextView = (TextView) itemView.findViewById(R.id.textview_time);
            valueTextView = (TextView) itemView.findViewById(R.id.textview_value);
        }
    }
}
