/*
 * A time base Spinner that rebuilds its adapter on every click. While ScopeManager reports a demo
 * connection, it greys out and disables every entry after the first 18. Before the popup opens, it
 * selects ScopeManager's current time base. clickPending is set on click and cleared when the
 * window regains focus.
 */
package com.garnovo.idso1080.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import garnovo.scope.ScopeManager;
import app.core.model.ConnectionState;

import com.garnovo.idso1080.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("AppCompatCustomView")
public class TimeBaseSpinner extends Spinner {

    /**
     * Set by performClick and cleared in onWindowFocusChanged when focus returns.
     */
    public boolean clickPending = false;

    public TimeBaseSpinner(Context context) {
        super(context);
    }

    public TimeBaseSpinner(Context context, int mode) {
        super(context, mode);
    }

    public TimeBaseSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeBaseSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimeBaseSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    @Override
    public boolean performClick() {
        clickPending = true;
        // Read once per click and captured by the adapter, so a change in connection state takes
        // effect on the next click.
        boolean isDemo = ((ScopeManager.connectionState == ConnectionState.Demo));

        String[] tb = getResources().getStringArray(R.array.timebase_string_array);
        List<String> tbList = new ArrayList(Arrays.asList(tb));
        // In demo mode only the first 18 time bases can be selected.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(), R.layout.timebase_spinner_item, tbList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                // Example: in demo mode position 17 is black and selectable, while position 18 is
                // gray and isEnabled returns false. Outside demo mode every entry is black.
                if ( (position <= 17) || !isDemo )
                {
                    tv.setTextColor(Color.BLACK);
                } else {
                    tv.setTextColor(Color.GRAY);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // Disabled positions cannot be picked from the dropdown.
                return !isDemo || position <=17;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.setAdapter(adapter);
        // Assumes the time base enum's ordinal matches its index in timebase_string_array.
        this.setSelection(ScopeManager.getTimeBase().ordinal());
        // The superclass click opens the popup with the new adapter in place.
        return super.performClick();
    }

    public boolean isClickPending() {
        return clickPending;
    }

    public void clearClickPending(){
        clickPending = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isClickPending() && hasFocus) {
            clearClickPending();
        }
    }

    public void setSpinnerEventsListener(SpinnerEventsListener listener){
    }

    public interface SpinnerEventsListener {
    }
}
