/*
 * Hosts the main menu as a fragment in a window pinned to the top end of the screen, with a
 * vertical offset picked from the device's smallest screen width. onCreate puts the menu fragment
 * on the back stack, and onBackPressed closes the activity once popping that stack leaves no
 * fragment behind.
 */
package com.garnovo.idso1080.views.menus;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.menu.MainMenuFragment;

import com.garnovo.idso1080.R;

public class MainMenuActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // This runs only on a fresh start. After recreation the fragment manager restores the menu
        // fragment itself, so adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Recording the add on the back stack lets the first back press remove the menu
            // fragment. onBackPressed then sees an empty manager and finishes.
            transaction.addToBackStack(null);
            transaction.add(R.id.menu_fragment_container, new MainMenuFragment());
            transaction.commit();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();
        View peekDecorView = window.getDecorView();
        WindowManager.LayoutParams attrs = (WindowManager.LayoutParams) peekDecorView.getLayoutParams();
        attrs.gravity = Gravity.END | Gravity.TOP;
        {
            int smallestScreenWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
            int recommendedY = 40;
            // These are exact matches only. A smallest width of 360dp gives an offset of 50, 432dp
            // gives 60, and every other width keeps 40.
            if (smallestScreenWidthDp == 360) {
                recommendedY = 50;
            } else if (smallestScreenWidthDp == 432) {
                recommendedY = 60;
            }
            attrs.y = recommendedY;
        }
        getWindowManager().updateViewLayout(peekDecorView, attrs);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FragmentManager manager = getSupportFragmentManager();
        // Once the default handling has popped the last fragment, the activity closes rather than
        // showing an empty container.
        if (manager.getFragments().size()==0) {
            finish();
        }
    }
}
