package app.ui.records;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.display.ChannelInfo;

import com.garnovo.idso1080.R;

import java.util.List;

/**
 * Shows one row per entry in records. The list is held by reference, so the count follows later
 * changes to it.
 */
public class RecordAdapter extends RecyclerView.f<RecordAdapter.RecordHolder> {

    public List<ChannelInfo> records;

    public RecordAdapter(List<ChannelInfo> records) {
        this.records = records;
    }

    // item count
    @Override
    public int a() {
        return records.size();
    }

    /**
     * Looks up the three text views once per row view, so rebinding does not search the layout
     * again.
     */
    public static class RecordHolder extends RecyclerView.c0 {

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
