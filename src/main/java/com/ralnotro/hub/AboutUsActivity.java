/*
 * Shows an about screen inside a navigation drawer, with a toolbar that swaps between its default
 * bar and a search bar, and records a screen view and share events to the application's analytics
 * tracker. onCreate binds the views first because the drawer setup and the toolbar click handlers
 * both read those fields. Drawer choices either close this screen, or close it and open another
 * screen, while the share entry opens the system share chooser. The screen-view hit and the share
 * event both go through the one tracker field.
 */
package com.ralnotro.hub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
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
import com.ralnotro.hub.helpers.Helpers;

public class AboutUsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawer;
    private ImageButton toolbarNavigation, toolbarSearch;
    private RelativeLayout toolbarSearchtLayout, toolbarDefaultLayout;
    private Button toolbarbtnCancelSearch;
    private EditText toolbarEtSearch;
    private NavigationView navigationView;

    /**
     * Set in initTracker; if fetching it failed it stays null, and the share event's send then
     * throws inside its own try and is ignored.
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Must run first, because initNavigation and initButtonNavListener dereference the fields
        // bound here.
        initFindViewById();
        initNavigation();
        initButtonNavListener();
        initTracker();
    }

    //Pelacak aplikasi
    private void initTracker() {
        // Any exception from the application tracker is swallowed, so an analytics failure does
        // not stop the screen from opening.
        try {
            mTracker = ((MyApplication)getApplication()).getDefaultTracker();
            mTracker.setScreenName("About Us");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Exception e){}

    }

    //Status navigasi tentang kami
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the About Us entry as checked again each time state is saved, matching the check
        // set in initNavigation.
        navigationView.getMenu().findItem(R.id.about_us).setChecked(true);
    }

    //findviewbyid form about_us
    private void initFindViewById(){
        drawer = findViewById(R.id.drawer_layout);
        toolbarNavigation = findViewById(R.id.toolbarNavigation);
        toolbarSearch = findViewById(R.id.toolbarSearch);
        toolbarSearchtLayout = findViewById(R.id.toolbarSearchtLayout);
        toolbarDefaultLayout = findViewById(R.id.toolbarDefaultLayout);
        toolbarbtnCancelSearch = findViewById(R.id.toolbarbtnCancelSearch);
        toolbarEtSearch = findViewById(R.id.toolbarEtSearch);
        navigationView = findViewById(R.id.nav_view);
    }

    //Menyiapkan drawer navigasi
    private void initNavigation(){
        // The toggle is registered as a drawer listener and synced so its state follows the
        // drawer's current open or closed position.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        // This screen's own entry is checked so the drawer highlights where the user is; selecting
        // it again matches no branch in onNavigationItemSelected and only closes the drawer.
        navigationView.getMenu().findItem(R.id.about_us).setChecked(true);
    }

    //Klik tombol navbar
    private void initButtonNavListener() {
        toolbarNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);
            }
        });

        toolbarSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search mode: the search bar replaces the default bar, and the field is focused
                // before the keyboard is requested so the keyboard attaches to it.
                toolbarSearchtLayout.setVisibility(View.VISIBLE);
                toolbarDefaultLayout.setVisibility(View.GONE);

                toolbarEtSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(toolbarEtSearch, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        toolbarbtnCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarDefaultLayout.setVisibility(View.VISIBLE);
                toolbarSearchtLayout.setVisibility(View.GONE);
                closeKeyboard();
            }
        });
    }

    //Sembunyikan keyboard
    private void closeKeyboard() {
        // View yang terakhir difokuskan dalam aplikasi
        View view = this.getCurrentFocus();

        // With nothing focused there is no window token to pass, so the keyboard is left as it is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //Tombol Kembali pada Menu
    @Override
    public void onBackPressed() {
        // Back closes this screen directly, without calling the superclass handler.
        finish();
    }

    //Pilih menu navigasi jika diklik
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Home only finishes, revealing the screen beneath in the back stack; rate and feedback
        // finish first and then start their target, so this screen is not kept behind it.
        if (id == R.id.nav_home) {
            finish();
        } else if (id == R.id.nav_rate) {
            finish();
            Intent i = new Intent(getBaseContext(), RateUsActivity.class);
            startActivity(i);
        }else if(id ==R.id.nav_feedback){
            finish();
            Intent i = new Intent(getBaseContext(), FeedBackActivity.class);
            startActivity(i);
        }
        else if(id ==R.id.nav_share){
            share();
        }


        // Every selection, including unmatched ids, closes the drawer and returns true so the
        // tapped item shows as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void share() {
        try
        {
            // Plain-text send intent with the app name as subject and the share_app string as
            // body, wrapped in a chooser titled by share_title.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareSubject = Helpers.getApplicationName(getApplicationContext());
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app));
            startActivity(Intent.createChooser(sharingIntent,  getString(R.string.share_title)));
        }
        catch (Exception e) {
            // On failure the error is shown and the method returns early, so the share event is
            // recorded only when the chooser was started.
            e.printStackTrace();
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            return;
        }

        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Share App")
                    .build());
        }catch (Exception e){}
    }

}
