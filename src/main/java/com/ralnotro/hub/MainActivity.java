/*
 * Hosts the app's main screen: a drawer menu, a toolbar that switches between a default bar and a
 * search bar, and a bottom bar whose three tabs swap a Home, Channel or TVShow fragment into
 * content_frame. Tab taps and drawer taps both lead to loadFragment(String), which builds the
 * fragment, replaces it only when a fragment of a different class is showing, and records a screen
 * view on the shared Tracker. Drawer entries other than home open separate activities or the share
 * chooser. Public methods let other code hide the bars, reset the toolbar, switch tabs or finish
 * the activity, and a fragment can take over the back key.
 */
package com.ralnotro.hub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralnotro.hub.config.MyApplication;
import com.ralnotro.hub.fragment.ChannelFragment;
import com.ralnotro.hub.fragment.HomeFragment;
import com.ralnotro.hub.fragment.TVShowFragment;
import com.ralnotro.hub.fragment.event.OnBackPressed;
import com.ralnotro.hub.helpers.Helpers;

import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Default tracker taken from the application in initTracker; it is used for a screen view on
     * each fragment swap and for the share event.
     */
    private Tracker mTracker;
    private ImageButton toolbarNavigation, toolbarSearch;
    private RelativeLayout toolbarSearchtLayout, toolbarDefaultLayout, toolbarFragmentVideo;
    private Button toolbarbtnCancelSearch;
    private EditText toolbarEtSearch;
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private BottomNavigationView bottomNavigationView;
    private Toolbar toolbar;
    /**
     * Last fragment built by loadFragment(String); it is overwritten on every call, even when the
     * visible fragment is kept and this one is never shown.
     */
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        initTracker();
        initFindViewById();
        // Must run after initFindViewById, because loadFragment ticks the drawer's home item
        // through navigationView. It also runs before the bottom navigation listener is attached,
        // so no selection event fires for the first tab. A recreated activity keeps the tab that
        // its fragment manager and bottom bar restore.
        if (savedInstanceState == null)
            loadFragment("Home");
        initNavigation();
        initButtonListener();
    }

    private void initTracker() {
        /****************************
         * Analytics
         ****************************/
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Re-checks the drawer's home item while state is saved, so a restored drawer highlights
        // home rather than the last tapped entry, such as rate or feedback, which only opened
        // another activity.
        navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
    }

    private void initNavigation() {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState aligns the toggle's indicator with whether the drawer is open; the drawer
        // itself is opened by the toolbarNavigation button set up in initButtonListener.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    private void initFindViewById() {
        drawer = findViewById(R.id.drawer_layout);
        toolbarNavigation = findViewById(R.id.toolbarNavigation);
        toolbarSearch = findViewById(R.id.toolbarSearch);
        toolbarSearchtLayout = findViewById(R.id.toolbarSearchtLayout);
        toolbarDefaultLayout = findViewById(R.id.toolbarDefaultLayout);
        toolbarbtnCancelSearch = findViewById(R.id.toolbarbtnCancelSearch);
        toolbarEtSearch = findViewById(R.id.toolbarEtSearch);
        toolbarFragmentVideo = findViewById(R.id.toolbarFragmentVideo);
        toolbar = findViewById(R.id.toolbar);
        bottomNavigationView = findViewById(R.id.bottomNavigation);
        navigationView = findViewById(R.id.nav_view);
    }

    /**
     * Takes a View visibility constant and applies it to the toolbar and the bottom bar together,
     * so the two are always hidden or shown as a pair.
     */
    public void setToolbar(int visibility) {
        bottomNavigationView.setVisibility(visibility);
        toolbar.setVisibility(visibility);
    }

    private void initButtonListener() {
        toolbarNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });
        toolbarSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the default toolbar content for the search bar, then focuses the field
                // before asking for the keyboard, so the keyboard is requested for that field.
                toolbarSearchtLayout.setVisibility(View.VISIBLE);
                toolbarDefaultLayout.setVisibility(View.GONE);
                toolbarEtSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(toolbarEtSearch, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        toolbarbtnCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarDefaultLayout.setVisibility(View.VISIBLE);
                toolbarSearchtLayout.setVisibility(View.GONE);
                closeKeyboard();
            }
        });
    }

    /**
     * Resets the toolbar to its plain state: white background, video bar and search bar hidden,
     * default content shown.
     */
    public void showTollbarSearch() {
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        toolbarFragmentVideo.setVisibility(View.GONE);
        toolbarSearchtLayout.setVisibility(View.GONE);
        toolbarDefaultLayout.setVisibility(View.VISIBLE);
    }

    private void closeKeyboard() {
        // Hiding the keyboard needs a window token, taken from the focused view; with nothing
        // focused there is no token and no keyboard is closed.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void loadFragment(String title) {
        // title must be Home, Channel or TVShow; any other value leaves the fragment field as it
        // was after the previous call.
        switch (title) {
            case "Home":
                fragment = new HomeFragment();
                break;
            case "Channel":
                fragment = new ChannelFragment();
                break;
            case "TVShow":
                fragment = new TVShowFragment();
                break;
        }
        // Replaces only when no fragment is visible or the visible one is of another class. For
        // example, tapping Channel while a ChannelFragment shows builds a new ChannelFragment that
        // is discarded, with no transaction and no screen view.
        if (getVisibleFragment() != null) {
            if (fragment.getClass() != getVisibleFragment().getClass()) {
                loadFragment(fragment, title);
            }
        } else {
            loadFragment(fragment, title);
        }

        // Home re-checks the drawer's home item even when no replace happened, since home is the
        // drawer entry that stands for this screen.
        if(title.equals("Home")){
            navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        }
    }

    private void loadFragment(Fragment fragment, String title) {
        FragmentManager fm = getSupportFragmentManager();
        // The tag is the title, so the fragment can later be found by name; commit() schedules the
        // replace rather than running it at once.
        fm.beginTransaction()
                .replace(R.id.content_frame, fragment, title)
                .commit();
        // Pops the top back stack entry if there is one; the replace above is not added to the
        // back stack, so switching tabs never builds one.
        fm.popBackStack();
        // The screen name is the tab title; any analytics exception is ignored so it cannot stop
        // navigation.
        try {
            mTracker.setScreenName(title);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch(Exception e) {

        }
    }

    /**
     * Returns the first fragment in the manager's list that is visible, or null when none is, as
     * before the first replace has run.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    /**
     * Public way to call finish() for code that holds a MainActivity reference.
     */
    public void finishActivity() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Returning true lets the bottom bar mark the tapped item as selected; an unknown id returns
     * false and the selection stays where it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_buttom_home:
                    loadFragment("Home");
                    return true;
                case R.id.navigation_buttom_channel:
                    loadFragment("Channel");
                    return true;
                case R.id.navigation_buttom_tv_show:
                    loadFragment("TVShow");
                    return true;
            }
            return false;
        }
    };

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Rate, feedback and about open their own activities on top of this one and share opens a
        // chooser; the drawer is then closed in every case.
        if (id == R.id.nav_rate) {
            Intent intent = new Intent(getBaseContext(), RateUsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_feedback) {
            Intent intent = new Intent(getBaseContext(), FeedBackActivity.class);
            startActivity(intent);
        } else if (id == R.id.about_us) {
            Intent intent = new Intent(getBaseContext(), AboutUsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            share();
        }
        drawer.closeDrawer(GravityCompat.START);

        // Home goes through the bottom bar instead of calling loadFragment directly, so the
        // selected tab and the shown fragment stay in step.
        if(id == R.id.nav_home) {
            selectButtomNavMenu("Home");
        }
        return true;
    }

    public void share() {
        // If the chooser cannot start, the exception message is shown and the method returns
        // early, so the share event is only sent once the chooser has started.
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, Helpers.getApplicationName(getApplicationContext()));
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app));
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_title)));
        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            /****************************
             * Analytics
             ****************************/
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Share App")
                    .build());
        } catch(Exception e) {

        }
    }

    /**
     * Unknown titles leave itemId at 0 and change nothing. setSelectedItemId fires the bottom
     * listener, which loads the matching fragment.
     */
    public void selectButtomNavMenu(String title) {
        int itemId = 0;
        switch (title) {
            case "Home":
                itemId = R.id.navigation_buttom_home;
                break;
            case "Channel":
                itemId = R.id.navigation_buttom_channel;
                break;
            case "TVShow":
                itemId = R.id.navigation_buttom_tv_show;
                break;
        }
        if(itemId != 0) {
            bottomNavigationView.setSelectedItemId(itemId);
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment in content_frame that implements OnBackPressed takes the key entirely: the
        // activity's default back handling, which would finish it, is skipped.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof OnBackPressed)
            ((OnBackPressed) fragment).onBackPressed();
        else
            super.onBackPressed();
    }
}
