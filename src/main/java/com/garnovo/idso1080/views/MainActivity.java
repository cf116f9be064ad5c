/*
 * Shows the main layout without an action bar, records itself as ScopeManager's app context and
 * defaults the connection state to Disconnected only if none is set yet. A new intent is handed to
 * the main and status bar fragments and marks the device for refresh.
 */
package com.garnovo.idso1080.views;

import android.support.v7.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;

import app.core.model.ConnectionState;

import garnovo.scope.ScopeManager;

import com.garnovo.idso1080.R;

public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        ScopeManager.appContext = this;

        if (ScopeManager.connectionState == null) {
            ScopeManager.connectionState = ConnectionState.Disconnected;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MainFragment mainFragment = (MainFragment)getSupportFragmentManager().findFragmentById(R.id.mainFragment);
        StatusBarFragment statusBarFragment = (StatusBarFragment)getSupportFragmentManager().findFragmentById(R.id.topStatusBarFragment);

        if (mainFragment != null){
            mainFragment.handleIntent(intent);
            statusBarFragment.handleUsbIntent(intent);
        }

        // Runs even when the fragments are not found, so the device is refreshed after any new
        // intent.
        ScopeManager.device.needsRefresh = true;
    }
}
