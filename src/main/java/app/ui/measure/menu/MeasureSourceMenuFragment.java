/*
 * A single-choice list of analog channels for choosing a measurement source, driven by a
 * MeasureListPresenter with this fragment as its view. A tapped row's index goes to
 * selectMeasureItem. Once the list is bound, syncChecked is called. A rightward swipe, handled by
 * MeasureSourceTouchListener, and the back button both pop back to the measure menu.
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
import app.ui.measure.MeasureListPresenter;

public class MeasureSourceMenuFragment extends Fragment implements MeasureListPresenter.MeasureListView {
    // Nav item click listener
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The index follows the order of the analog_channel array.
            presenter.selectMeasureItem(i);
        }
    };

    // Drag Menu
    public float lastX, lastY, downX, downY;

    /**
     * Unlike the other menus, this fragment keeps its list in a public field, so it stays
     * reachable after setup. It is null until onViewCreated runs with an attached activity.
     */
    public ListView listView;
    public MeasureListPresenter presenter = new MeasureListPresenter(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_measure_source_menu, container, false);
        viewRoot.setOnTouchListener(new MeasureSourceTouchListener(this));
        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = getActivity();
        if (context == null)
            return;

        listView = view.findViewById(R.id.measure_source_menu_list_view);

        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(context, R.array.analog_channel,
                R.layout.ui_item_choice);
        listView.setAdapter(arrayAdapter);
        // In single-choice mode the list holds at most one checked row, so checking a new channel
        // unchecks the previous one.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(itemClickListener);

        // Runs last, after the list field is assigned, bound and switched to single choice.
        presenter.syncChecked();

        TextView back = view.findViewById(R.id.backButton);
        back.setText(getResources().getString(R.string.back_fuhao) + getResources().getString(R.string.measure_menu_title));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }
}
