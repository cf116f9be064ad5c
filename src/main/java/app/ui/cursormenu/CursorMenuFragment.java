/*
 * Shows the top-level cursor menu: a list whose first two rows open the cursor source and cursor
 * type submenus, a switch that turns the cursor on or off through TogglePresenter, and a back
 * control. Opening a submenu replaces the shared menu container and pushes that change onto the
 * back stack. The back button here, the back button in each submenu and a rightward swipe tracked
 * by CursorMenuTouchListener all leave through popBackStack. The switch refuses to turn on while
 * the ChannelConfig store reports scroll mode.
 */
package app.ui.cursormenu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovo.idso1080.R;

import app.store.ChannelConfig;
import app.ui.toggle.TogglePresenter;

public class CursorMenuFragment extends Fragment implements TogglePresenter.ToggleView {

    /**
     * Drag coordinates written by CursorMenuTouchListener; on release, the gap between downX and
     * moveX decides whether the gesture counts as a back swipe.
     */
    public float downX;
    public float downY;
    public float moveX;
    public float moveY;
    public Switch mCursorSwitch;

    /**
     * Row 0 opens CursorSourceMenuFragment and row 1 opens CursorTypeMenuFragment. Any other
     * position, a missing activity or a missing fragment manager leaves the menu unchanged.
     */
    public AdapterView.OnItemClickListener mItemClickListener = (parent, view, position, id) -> {
        if (getActivity() == null) {
            return;
        }
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new CursorSourceMenuFragment();
                break;
            case 1:
                fragment = new CursorTypeMenuFragment();
                break;
            default:
                break;
        }
        if (fragment == null) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The first two animations play when the submenu is pushed, and the last two play when the
        // back stack is popped.
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        // Putting the transaction on the back stack lets popBackStack from the submenu return to
        // this menu.
        transaction.addToBackStack(null);
        transaction.replace(R.id.menu_fragment_container, fragment);
        transaction.commit();
    };

    /**
     * This.presenter is read only when the listener runs, so the presenter field declared below is
     * already initialized by then.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = (compoundButton, checked) -> {
        ChannelConfig store = (ChannelConfig) this.presenter.store;
        if (checked && store.isScrollMode()) {
            Toast.makeText(getContext(), R.string.scroll_mode_open_cursor_message, Toast.LENGTH_SHORT).show();
            // Setting the switch to false changes its state, so this listener runs again with
            // checked false and that second call reaches applyToggle(false).
            mCursorSwitch.setChecked(false);
        } else {
            this.presenter.applyToggle(checked);
        }
    };

    public final TogglePresenter presenter = new TogglePresenter(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cursor_menu, container, false);
        view.setOnTouchListener(new CursorMenuTouchListener(this));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without getContext() the list gets no adapter, but the switch and back button below are still
        // set up.
        if (getContext() != null) {
            final ListView listView = (ListView) view.findViewById(R.id.cursor_menu_list_view);
            final ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.ui_item_menu_list,
                    getResources().getStringArray(R.array.cursor_menu_content));
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(mItemClickListener);
        }

        // The switch is stored before its listener is attached, because checkedChangeListener
        // writes back to mCursorSwitch.
        mCursorSwitch = view.findViewById(R.id.cursor_switch);
        mCursorSwitch.setOnCheckedChangeListener(checkedChangeListener);
        presenter.syncToggle();

        TextView backButton = view.findViewById(R.id.backButton);
        // The label is the back_fuhao string followed by the menu title.
        backButton.setText(getResources().getString(R.string.back_fuhao) + getResources().getString(R.string.menu_title));
        backButton.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            getActivity().getSupportFragmentManager().popBackStack();
        });
    }
}
