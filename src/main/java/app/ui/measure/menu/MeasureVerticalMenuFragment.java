/*
 * Shows a list of vertical measurement entries and passes each tapped row's position to a
 * MeasureItemPresenter, with the fragment serving as the presenter's view. onCreateView inflates
 * the layout and attaches a VerticalMenuTouchListener, which records drags in the public fields
 * and pops on a rightward swipe. onViewCreated binds the list and a back button that also pops the
 * back stack.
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
import app.ui.measure.MeasureItemPresenter;

public class MeasureVerticalMenuFragment extends Fragment implements MeasureItemPresenter.MeasureItemView {
    // Nav item click listener
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Only the zero-based position is passed, so the order of
            // vertical_measure_menu_content determines which entry each row adds.
            presenter.addMeasureItemFromList(i);
        }
    };

    // Drag Menu
    public float lastX, lastY, downX, downY;

    /**
     * Created at construction with this fragment as its view, before onCreateView runs.
     */
    public MeasureItemPresenter presenter = new MeasureItemPresenter(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_measure_vertical_menu, container, false);
        viewRoot.setOnTouchListener(new VerticalMenuTouchListener(this));
        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = getActivity();
        // With no activity there is no Context to build the adapter, so setup stops and the list
        // stays empty.
        if (context == null)
            return;

        ListView navListView = view.findViewById(R.id.measure_vertical_menu_list_view);

        // The rows come from a string array resource and use the shared ui_item_menu_list row
        // layout.
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(context, R.array.vertical_measure_menu_content,
                R.layout.ui_item_menu_list);
        navListView.setAdapter(arrayAdapter);
        navListView.setOnItemClickListener(itemClickListener);

        TextView back = view.findViewById(R.id.backButton);
        // The label is the back marker string followed by the measure menu title.
        back.setText(getResources().getString(R.string.back_fuhao) + getResources().getString(R.string.measure_menu_title));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This back button checks for an attached activity before popping, so a click
                // after detach does nothing.
                Context context = getActivity();
                if (context == null)
                    return;

                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }
}
