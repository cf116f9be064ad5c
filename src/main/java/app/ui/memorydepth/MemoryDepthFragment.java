/*
 * Shows a back-stack menu listing memory depth options from a string array and passes the tapped
 * row's position to DisplayModePresenter.setMemoryDepth. While the presenter reports that it is
 * not running, every row is grey and cannot be clicked. Row 4 is also blocked unless exactly one
 * channel is active. The menu closes through the back button or a rightward swipe seen by
 * MemoryDepthTouchListener. That listener writes the touch coordinate fields declared here.
 */
package app.ui.memorydepth;

import android.support.v4.app.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.displaymode.DisplayModePresenter;

import com.garnovo.idso1080.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MemoryDepthFragment extends Fragment implements DisplayModePresenter.DisplayModeView {

    /**
     * Created in a field initializer, so it exists before any view callback. It reports back
     * through DisplayModeView.
     */
    public final DisplayModePresenter presenter = new DisplayModePresenter(this);

    /**
     * Written only by MemoryDepthTouchListener; only the X values decide whether the swipe closes
     * the menu.
     */
    public float touchLastX;
    public float touchLastY;
    public float touchDownX;
    public float touchDownY;
    public ListView listView;

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The list position goes to the presenter unchanged as the depth choice.
            presenter.setMemoryDepth(position);
        }
    };

    // creates the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_memory_depth_menu, container, false);
        view.setOnTouchListener(new MemoryDepthTouchListener(this));
        return view;
    }

    // called once the fragment's view has been created
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Nothing is set up when getActivity() returns null.
        if (getActivity() == null)
            return;

        String[] stringArr = getResources().getStringArray(R.array.memory_depth_source);
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and
        // ArrayAdapter's add or remove on it would throw.
        List<String> data = new ArrayList<>(Arrays.asList(stringArr));

        listView = (ListView) view.findViewById(R.id.memory_depth_menu_list_view);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.ui_item_choice, data) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView text = (TextView) view.findViewById(R.id.text1);

                // Uses the same rule as isEnabled, so grey rows are exactly the rows that can't be
                // clicked. Example: running with two active channels leaves row 4 grey and
                // disabled and every other row white.
                if (!presenter.isRunning()
                        || (position == 4 && presenter.getActiveChannelCount() != 1)) {
                    text.setTextColor(Color.GRAY);
                } else {
                    text.setTextColor(Color.WHITE);
                }

                return view;
            }

            @Override
            public boolean isEnabled(int position) {

                if (presenter.isRunning()) {

                    if (position == 4 && presenter.getActiveChannelCount() != 1) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(itemClickListener);
        // Runs after the adapter, choice mode and click listener are attached, so listView is
        // ready for whatever the presenter does.
        presenter.updateSelection();

        TextView backButton = (TextView) view.findViewById(R.id.backButton);
        backButton.setText(getResources().getString(R.string.back_fuhao) + getResources().getString(R.string.menu_title));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive after the fragment is detached do nothing.
                if (getActivity() == null)
                    return;
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }
}
