package app.ui.cursormenu;

import a.b.g.a.b_2;
import a.b.g.a.e;
import a.b.g.a.j;
import a.b.g.a.k;
import a.b.g.a.r;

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

/**
 * Top-level cursor menu: a list that opens the source or type submenu, and a switch whose state
 * goes to presenter.applyToggle.
 */
public class CursorMenuFragment extends e implements TogglePresenter.ToggleView {

    /**
     * Set by CursorMenuTouchListener. Only the X values are compared, on ACTION_UP, to detect a
     * swipe.
     */
    public float downX;
    public float downY;
    public float moveX;
    public float moveY;
    public Switch mCursorSwitch;

    public AdapterView.OnItemClickListener mItemClickListener = (parent, view, position, id) -> {
        if (Z() == null) {
            return;
        }
        j fragmentManager = Z().o();
        if (fragmentManager == null) {
            return;
        }

        e fragment = null;
        // Position 0 opens the source submenu and 1 the type submenu. Any other row returns below
        // without starting a transaction.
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

        // The cast requires the manager returned by o() to be a k instance, or it throws
        // ClassCastException.
        k fragmentManagerImpl = (k) fragmentManager;
        r transaction = new b_2(fragmentManagerImpl);
        transaction.a(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.a((String) null);
        transaction.a(R.id.menu_fragment_container, fragment);
        transaction.a();
    };

    public CompoundButton.OnCheckedChangeListener checkedChangeListener = (compoundButton, checked) -> {
        ChannelConfig store = (ChannelConfig) this.presenter.store;
        // Cursors cannot be turned on in scroll mode. Setting the switch back to false fires this
        // listener again with checked false, and that call reaches applyToggle(false).
        if (checked && store.isScrollMode()) {
            Toast.makeText(f0(), R.string.scroll_mode_open_cursor_message, Toast.LENGTH_SHORT).show();
            mCursorSwitch.setChecked(false);
        } else {
            this.presenter.applyToggle(checked);
        }
    };

    public final TogglePresenter presenter = new TogglePresenter(this);

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cursor_menu, container, false);
        view.setOnTouchListener(new CursorMenuTouchListener(this));
        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        // Without f0() the list gets no adapter, but the switch and back button below are still
        // set up.
        if (f0() != null) {
            final ListView listView = (ListView) view.findViewById(R.id.cursor_menu_list_view);
            final ArrayAdapter adapter = new ArrayAdapter(f0(), R.layout.ui_item_menu_list,
                    q0().getStringArray(R.array.cursor_menu_content));
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(mItemClickListener);
        }

        mCursorSwitch = view.findViewById(R.id.cursor_switch);
        mCursorSwitch.setOnCheckedChangeListener(checkedChangeListener);
        // The listener is already attached, so if syncToggle changes the switch,
        // checkedChangeListener runs too.
        presenter.syncToggle();

        TextView backButton = view.findViewById(R.id.backButton);
        backButton.setText(q0().getString(R.string.back_fuhao) + q0().getString(R.string.menu_title));
        backButton.setOnClickListener(v -> {
            if (Z() == null) {
                return;
            }
            Z().o().d();
        });
    }
}
