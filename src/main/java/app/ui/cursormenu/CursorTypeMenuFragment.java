/*
 * Shows the cursor type submenu as a single-choice list built from the cursor_type array and
 * passes the picked row to TriggerPresenter.setCursorMode. Row 1 is refused while the
 * ChannelConfig store is in scroll mode. On creation the row matching the store's cursor mode is
 * checked. The back button or a rightward swipe tracked by CursorTypeTouchListener pops the back
 * stack.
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
import android.widget.Toast;

import com.garnovo.idso1080.R;

import app.store.ChannelConfig;
import app.ui.toggle.TriggerPresenter;

/**
 * Cursor type submenu. The checked row is the ordinal of store.getCursorMode().
 */
public class CursorTypeMenuFragment extends Fragment implements TriggerPresenter.TriggerView {

    /**
     * Drag coordinates written by CursorTypeTouchListener to detect a back swipe.
     */
    public float downX;
    public float downY;
    public float moveX;
    public float moveY;
    public ListView listView;
    public AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        ChannelConfig store = (ChannelConfig) this.presenter.store;
        // In single-choice mode the tapped row 1 is already checked when this runs.
        // setItemChecked(0, true) therefore moves the mark to row 0, and setCursorMode is not
        // called.
        if (position == 1 && store.isScrollMode()) {
            Toast.makeText(getContext(), R.string.scroll_mode_select_trace_message, Toast.LENGTH_SHORT).show();
            listView.setItemChecked(0, true);
        } else {
            this.presenter.setCursorMode(position);
        }
    };

    public TriggerPresenter presenter = new TriggerPresenter(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cursor_type_menu, container, false);
        view.setOnTouchListener(new CursorTypeTouchListener(this));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With no activity, the list, the check mark and the back button are all left unset.
        if (getActivity() == null) {
            return;
        }
        listView = view.findViewById(R.id.cursor_type_menu_list_view);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.cursor_type, R.layout.ui_item_choice);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(itemClickListener);
        TriggerPresenter cursorTypePresenter = presenter;
        // The enum ordinal is used directly as the row index; for example, ordinal 2 clears every
        // row and then checks the third row.
        int ordinal = ((ChannelConfig) cursorTypePresenter.store).getCursorMode().ordinal();
        // The check marks go on the list of the presenter's view, cast back to this fragment type.
        CursorTypeMenuFragment typeView = (CursorTypeMenuFragment) cursorTypePresenter.view;
        // leave only the current cursor type checked
        for (int i = 0; i < typeView.listView.getCount(); i++) {
            typeView.listView.setItemChecked(i, false);
        }
        typeView.listView.setItemChecked(ordinal, true);

        TextView backButton = view.findViewById(R.id.backButton);
        backButton.setText(getResources().getString(R.string.back_fuhao) + getResources().getString(R.string.cursor_menu_title));
        backButton.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            getActivity().getSupportFragmentManager().popBackStack();
        });
    }
}
