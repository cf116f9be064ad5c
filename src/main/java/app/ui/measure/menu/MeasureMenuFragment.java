/*
 * Top-level measure menu. Its first three rows open the source, horizontal and vertical submenus
 * in the same container, and its fourth row clears every measurement item on the connected device
 * in place. Submenus are pushed onto the back stack, so their back buttons and swipe handlers,
 * which call popBackStack, return here. The root view gets a MeasureMenuTouchListener that fills
 * the drag fields and pops this menu itself on a rightward swipe.
 */
package app.ui.measure.menu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovo.idso1080.R;
import garnovo.scope.GarnovoDevice;
import garnovo.scope.ScopeManager;

public class MeasureMenuFragment extends Fragment {
    // Nav item click listener
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Context context = getActivity();
            if (context == null)
                return;

            FragmentManager o_frag = getActivity().getSupportFragmentManager();
            if (o_frag == null)
                return;

            Fragment f = null;
            // Positions follow the order of the measure_menu_content array. Positions 0 to 2
            // choose a submenu, 3 acts without navigating, and any other index leaves f null.
            switch (i) {
                case 0:
                    f = new MeasureSourceMenuFragment();
                    break;
                case 1:
                    f = new MeasureHorizontalMenuFragment();
                    break;
                case 2:
                    f = new MeasureVerticalMenuFragment();
                    break;
                case 3:
                    // ScopeManager.device is read from a static field and may be null when no
                    // device is set. In that case the clear is skipped without any feedback.
                    GarnovoDevice device = ScopeManager.device;
                    if (device != null) {
                        // The list is emptied before notifyConfigChanged is called, so whatever
                        // that call triggers sees the empty list.
                        device.measurer.items.clear();
                        ScopeManager.device.notifyConfigChanged();
                    }
                    break;
                default:
                    break;
            }

            // Row 3 and unknown rows stop here without starting a transaction.
            if (f == null)
                return;

            FragmentTransaction transaction = o_frag.beginTransaction();
            // The four animations cover entering and exiting when the submenu is pushed, and the
            // reverse pair when it is popped. They are set before replace so they apply to it.
            transaction.setCustomAnimations(R.anim.enter_from_right,
                    R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            // This is an unnamed entry. The back handlers call popBackStack with no name, which
            // removes one entry at a time.
            transaction.addToBackStack(null);
            // Replacing tears down this menu's view, and onCreateView rebuilds it when the entry
            // is popped.
            transaction.replace(R.id.menu_fragment_container, f);
            transaction.commit();
        }
    };

    // Drag Menu
    public float lastX, lastY, downX, downY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_measure_menu, container, false);
        // The listener writes this fragment's drag fields and pops the back stack on a rightward
        // release.
        viewRoot.setOnTouchListener(new MeasureMenuTouchListener(this));
        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = getActivity();
        if (context == null)
            return;

        ListView navListView = view.findViewById(R.id.measure_menu_list_view);

        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(context, R.array.measure_menu_content,
                R.layout.ui_item_menu_list);
        navListView.setAdapter(arrayAdapter);
        navListView.setOnItemClickListener(itemClickListener);

        TextView back = view.findViewById(R.id.backButton);
        back.setText(getResources().getString(R.string.back_fuhao) + getResources().getString(R.string.menu_title));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }
}
