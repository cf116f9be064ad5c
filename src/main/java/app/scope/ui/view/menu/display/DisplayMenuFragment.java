/*
 * Lists the display menu and opens a dialog for the tapped row, with an FftPresenter handling the
 * FFT row and this fragment acting as the presenter's view. onViewCreated gives the list its
 * adapter and click listener and registers the presenter's callback on the shared ChannelConfig.
 * onDestroyView removes that callback again, so the two calls must stay paired or the callback
 * outlives the view. A rightward swipe on the root view, or a tap on the back label, pops this
 * fragment off the back stack.
 */
package app.scope.ui.view.menu.display;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.dds.dialog.MathDialog;
import app.dds.dialog.RefDialogFragment;
import app.store.ChannelConfig;
import app.ui.fft.FftPresenter;
import com.garnovo.idso1080.R;

/**
 * Display menu: row 0 opens the FFT dialog, row 1 the math channel dialog and row 2 the reference
 * dialog.
 */
public class DisplayMenuFragment extends Fragment implements FftPresenter.FftView {
    /**
     * Touch coordinates of the swipe-back gesture.
     */
    public float downX;
    /**
     * Updated on every move event, so at ACTION_UP it holds the last x the finger reached.
     */
    public float moveX;
    /**
     * The dialog this menu opened last. The presenter dismisses it when the connection shuts down.
     */
    public DialogFragment dialog;
    /**
     * Built with this fragment as its view; its store and callback are used for listener
     * registration below.
     */
    public final FftPresenter presenter = new FftPresenter(this);

    public AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        // Clicks that arrive after the fragment is detached have no activity to show a dialog
        // from, so they are dropped.
        if (getActivity() == null) {
            return;
        }
        // Rows follow R.array.display_menu_content.
        switch (position) {
            case 0:
                // The FFT row is delegated to the presenter instead of being built here.
                presenter.showFftDialog();
                break;
            case 1:
                // Each tap creates a new instance and overwrites the reference, so only the newest
                // dialog is held.
                dialog = new MathDialog();
                dialog.show(getActivity().getSupportFragmentManager(), "math_dialog");
                break;
            case 2:
                dialog = new RefDialogFragment();
                dialog.show(getActivity().getSupportFragmentManager(), "ref_dialog");
                break;
        }
    };

    /**
     * A swipe to the right of more than 25 px goes back, as in the other menus.
     */
    public View.OnTouchListener touchListener = (v, event) -> {
        // A detached fragment leaves the event unconsumed.
        if (getActivity() == null) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Resetting moveX to the down point means a press with no move events gives a
                // difference of 0 at ACTION_UP and never pops; a drag from x 100 to 130 gives 30
                // and does.
                moveX = downX;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (moveX - downX > 25) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
        }
        // Returning true consumes every event, which is what keeps ACTION_MOVE and ACTION_UP
        // arriving after ACTION_DOWN.
        return true;
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display_menu, container, false);
        view.setOnTouchListener(touchListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getActivity() == null) return;
        ListView listView = view.findViewById(R.id.display_menu_list_view);
        // The row order of the string array is the order the switch in itemClickListener relies
        // on.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.display_menu_content, R.layout.ui_item_menu_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // The presenter's callback removes itself when the connection shuts down.
        ((ChannelConfig) presenter.store).addListener(presenter.callback);

        TextView backButton = view.findViewById(R.id.backButton);
        // The label is two string resources joined, the back prefix followed by the menu title.
        backButton.setText(getResources().getString(R.string.back_fuhao) + getResources().getString(R.string.menu_title));
        backButton.setOnClickListener(v -> {
            if (getActivity() == null) return;
            getActivity().getSupportFragmentManager().popBackStack();
        });
    }

    @Override
    public void onDestroyView() {
        // The callback is removed from both ScopeManager's pending list and the current device,
        // undoing the addListener call made in onViewCreated.
        super.onDestroyView();
        ((ChannelConfig) presenter.store).removeCallback(presenter.callback);
    }
}
