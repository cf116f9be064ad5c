/*
 * Shows the cursor source submenu as a single-choice list. It uses the analog_channel_with_fft
 * array instead of analog_channel when the ChannelConfig store reports FFT enabled. A tap hands
 * the row position to ModePresenter.onModeSelected, and checkItem moves the check mark. The back
 * button or a rightward swipe tracked by CursorSourceTouchListener pops the back stack.
 */
package app.ui.cursormenu;

import android.support.v4.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovo.idso1080.R;

import app.store.ChannelConfig;
import app.ui.toggle.ModePresenter;

public class CursorSourceMenuFragment extends Fragment implements ModePresenter.ModeView {
    /**
     * Drag coordinates written by CursorSourceTouchListener to detect a back swipe.
     */
    public float downX;
    public float downY;
    public float moveX;
    public float moveY;
    public ListView listView;

    public AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> this.presenter.onModeSelected(position);

    public final ModePresenter presenter = new ModePresenter(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cursor_source_menu, container, false);
        view.setOnTouchListener(new CursorSourceTouchListener(this));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With no activity nothing is set up, including listView, which checkItem depends on.
        if (getActivity() == null) {
            return;
        }
        ChannelConfig store = (ChannelConfig) presenter.store;
        int arrayId = store.isFftEnabled() ? R.array.analog_channel_with_fft : R.array.analog_channel;
        listView = view.findViewById(R.id.cursor_source_menu_list_view);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), arrayId, R.layout.ui_item_choice);
        listView.setAdapter(adapter);
        // Single-choice mode makes a tapped row show as checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(itemClickListener);
        presenter.syncSelection();

        TextView backButton = view.findViewById(R.id.backButton);
        backButton.setText(getResources().getString(R.string.back_fuhao) + getResources().getString(R.string.cursor_menu_title));
        backButton.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            getActivity().getSupportFragmentManager().popBackStack();
        });
    }

    /**
     * Clears every row and then checks position, so only that row stays checked. Call it only
     * after onViewCreated has assigned listView.
     */
    public void checkItem(int position) {
        for (int i = 0; i < listView.getCount(); i++) {
            listView.setItemChecked(i, false);
        }
        listView.setItemChecked(position, true);
    }
}
