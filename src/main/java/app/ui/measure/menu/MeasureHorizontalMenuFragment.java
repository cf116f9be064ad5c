/*
 * Shows a list of horizontal measurement entries and passes each tapped row's position to a
 * MeasureAddPresenter, with this fragment acting as the presenter's view. onCreateView inflates
 * the layout and attaches a HorizontalMenuTouchListener, which fills the drag fields and pops the
 * back stack on a rightward swipe. onViewCreated then binds the list and the back button, which
 * also pops the back stack.
 */
package app.ui.measure.menu;

import android.content.Context;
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
import app.ui.measure.MeasureAddPresenter;

public class MeasureHorizontalMenuFragment extends Fragment implements MeasureAddPresenter.MeasureAddView {
    // Nav item click listener
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Only the zero-based row index is sent, so the order of the
            // horizontal_measure_menu_content array decides which entry each position stands for.
            presenter.addMeasureItem(i);
        }
    };

    // Drag Menu
    public float lastX, lastY, downX, downY;

    /**
     * Built in a field initializer, so the presenter exists from construction, before any view has
     * been created.
     */
    public final MeasureAddPresenter presenter = new MeasureAddPresenter(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_measure_horizontal_menu, container, false);
        // The listener keeps a reference to this fragment and writes the drag fields above on
        // every touch.
        viewRoot.setOnTouchListener(new HorizontalMenuTouchListener(this));
        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = getActivity();
        // Without an activity there is no Context for the adapter, so the list and back button are
        // left unwired.
        if (context == null)
            return;

        ListView navListView = view.findViewById(R.id.measure_horizontal_menu_list_view);

        // One row per entry of the string array, each drawn with the ui_item_menu_list row layout.
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(context, R.array.horizontal_measure_menu_content,
                R.layout.ui_item_menu_list);
        navListView.setAdapter(arrayAdapter);
        navListView.setOnItemClickListener(itemClickListener);

        TextView back = view.findViewById(R.id.backButton);
        // The label joins two string resources: the back marker followed by the measure menu
        // title.
        back.setText(getResources().getString(R.string.back_fuhao) + getResources().getString(R.string.measure_menu_title));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }
}
