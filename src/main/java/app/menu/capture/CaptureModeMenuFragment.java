/*
 * Lists the capture modes from the capture_mode array as a single-choice list. The presenter marks
 * the current mode, and a tap forwards the row index to it. The back button and a rightward swipe
 * handled by CaptureModeTouchListener both pop the back stack to the main menu. The touch fields
 * hold the gesture state for that listener.
 */
package app.menu.capture;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.capturemode.CaptureModePresenter;
import com.garnovo.idso1080.R;

/**
 *
 * Capture mode selector fragment.
 *
 */
public class CaptureModeMenuFragment extends Fragment implements CaptureModePresenter.CaptureModeView {
    public ListView menuListView;
    public float downX;
    public float downY;
    public float moveX;
    public float moveY;
    /**
     * Built with this fragment as its CaptureModeView.
     */
    public final  CaptureModePresenter presenter = new CaptureModePresenter(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_capture_mode_menu, container, false);
        view.setOnTouchListener(new CaptureModeTouchListener(this));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With no activity, the list gets no adapter or listeners and the back button gets no
        // handler.
        if (getActivity() == null) return;
        this.menuListView = view.findViewById(R.id.capture_mode_menu_list_view);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this.getActivity(), R.array.capture_mode, R.layout.ui_item_choice);
        this.menuListView.setAdapter(adapter);
        this.menuListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        this.menuListView.setOnItemClickListener(itemClickListener);
        // Runs only after the adapter and single-choice mode are set, since checking a row needs
        // both.
        this.presenter.syncSelection();

        TextView backButton = view.findViewById(R.id.backButton);
        backButton.setText(this.getResources().getString(R.string.back_fuhao) + this.getResources().getString(R.string.menu_title));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) return;
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The row position goes to the presenter unchanged, so the order of the capture_mode
            // entries decides which mode each row sets.
            presenter.setCaptureMode(i);
        }
    };
}
