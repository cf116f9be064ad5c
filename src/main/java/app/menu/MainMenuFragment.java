/*
 * Shows the top-level menu as a list filled from the main_menu_content string array. A tap swaps
 * the matching submenu fragment into menu_fragment_container, with slide animations and a back
 * stack entry. That entry lets the submenus' back buttons and swipes return here with
 * popBackStack.
 */
package app.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.ui.memorydepth.MemoryDepthFragment;
import app.menu.about.AboutMenuFragment;
import app.menu.capture.CaptureModeMenuFragment;
import app.ui.cursormenu.CursorMenuFragment;
import app.scope.ui.view.menu.display.DisplayMenuFragment;
import app.ui.filemenu.FileMenuFragment;
import app.ui.measure.menu.MeasureMenuFragment;
import com.garnovo.idso1080.R;

/**
 *
 * Main menu fragment
 *
 */
public class MainMenuFragment extends Fragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When getActivity() is null the list gets no adapter or click listener and stays empty.
        if (this.getActivity() == null) return;
        ListView listView = view.findViewById(R.id.main_menu_list_view);
        // ArrayAdapter puts each string from the array into the ui_item_menu_list row layout.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this.getActivity(), R.array.main_menu_content, R.layout.ui_item_menu_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this.itemClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_main_menu, container, false);
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (getActivity() == null) return;
            if (getActivity().getSupportFragmentManager() == null) return;
            // The positions follow the order of main_menu_content: 0 file, 1 measure, 2 cursor, 3
            // display, 4 capture mode, 5 memory depth, 6 about. Any other position leaves the
            // fragment null, and nothing happens.
            Fragment fragment = null;
            if (i == 0) {
                fragment = new FileMenuFragment();
            } else if (i == 1) {
                fragment = new MeasureMenuFragment();
            } else if (i == 2) {
                fragment = new CursorMenuFragment();
            } else if (i == 3) {
                fragment = new DisplayMenuFragment();
            } else if (i == 4) {
                fragment = new CaptureModeMenuFragment();
            } else if (i == 5) {
                fragment = new MemoryDepthFragment();
            } else if (i == 6) {
                fragment = new AboutMenuFragment();
            }

            if (fragment != null) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The first two animations play when the submenu enters; the last two play when
                // the back stack is popped.
                transaction.setCustomAnimations(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right
                );
                // Without this entry, popBackStack in a submenu would not bring this menu back.
                transaction.addToBackStack(null);
                // replace removes whatever fragment is in the container, usually this menu, before
                // adding the submenu.
                transaction.replace(R.id.menu_fragment_container, fragment);
                transaction.commit();
            }
        }
    };
}
