/*
 * Shows a rate prompt with the same drawer and toolbar search as the main screen. Submit opens a
 * thank-you screen, then the store page for this package with a web page as fallback, sends a rate
 * event and finishes; no thanks only finishes. Drawer entries finish this activity before opening
 * their target, so these screens do not pile up, while share leaves it open. A screen view is sent
 * once the tracker is taken in onCreate.
 */
package com.ralnotro.hub;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralnotro.hub.config.Constant;
import com.ralnotro.hub.config.MyApplication;
import com.ralnotro.hub.helpers.Helpers;

public class RateUsActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private Tracker mTracker;
    private ImageButton toolbarNavigation, toolbarSearch;
    private RelativeLayout toolbarSearchtLayout, toolbarDefaultLayout;
    private Button toolbarbtnCancelSearch, sumbit;
    private EditText toolbarEtSearch;
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private TextView noThanks;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initTracker must run before the screen view sent at the end of this method, which uses
        // mTracker directly; the click handlers read it only later, on a tap.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_us);
        initFindViewById();
        initNavigation();
        initButtonNavListener();
        initListener();
        initTracker();
        mTracker.setScreenName("Rate Us");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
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
        // Keeps the rate entry checked in the drawer's saved state, matching what initNavigation
        // sets.
        navigationView.getMenu().findItem(R.id.nav_rate).setChecked(true);
    }

    private void initNavigation() {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Marks rate as the drawer entry for this screen.
        navigationView.getMenu().findItem(R.id.nav_rate).setChecked(true);
    }

    private void initFindViewById() {
        drawer = findViewById(R.id.drawer_layout);
        toolbarNavigation = findViewById(R.id.toolbarNavigation);
        toolbarSearch = findViewById(R.id.toolbarSearch);
        toolbarSearchtLayout = findViewById(R.id.toolbarSearchtLayout);
        toolbarDefaultLayout = findViewById(R.id.toolbarDefaultLayout);
        toolbarbtnCancelSearch = findViewById(R.id.toolbarbtnCancelSearch);
        toolbarEtSearch = findViewById(R.id.toolbarEtSearch);
        navigationView = findViewById(R.id.nav_view);
        sumbit = findViewById(R.id.sumbit);
        noThanks = findViewById(R.id.noThanks);
    }

    private void initListener() {
        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The thank-you screen is started first; finish() at the end closes only this
                // activity, so the thank-you screen stays in the task after the store is left.
                Intent intent = new Intent(getBaseContext(), ThankYouActivity.class);
                startActivity(intent);

                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY and MULTIPLE_TASK keep the store page from staying in this app's
                // task; Lollipop and later add NEW_DOCUMENT for this, older releases
                // CLEAR_WHEN_TASK_RESET.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                } else {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                }
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(Constant.shareUrl + getPackageName())));
                }
                /****************************
                 * Analytics
                 ****************************/
                sendAnalyticsRateUs();
                finish();
            }
        });
    }

    private void sendAnalyticsRateUs() {
        try {
            // Analytics errors are ignored so the submit flow still goes on to finish().
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Rate Us App")
                    .build());
        } catch(Exception e) {

        }
    }

    private void initButtonNavListener() {
        toolbarNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });
        toolbarSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Home only finishes, returning to the activity below. Rate finishes and starts a new copy
        // of this screen. Feedback and about finish before starting their screen, so this one is
        // not kept beneath them.
        if(id == R.id.nav_home) {
            finish();
        } else if(id == R.id.nav_rate) {
            finish();
            Intent intent = new Intent(getBaseContext(), RateUsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_feedback) {
            finish();
            Intent intent = new Intent(getBaseContext(), FeedBackActivity.class);
            startActivity(intent);
        } else if (id == R.id.about_us) {
            finish();
            Intent intent = new Intent(getBaseContext(), AboutUsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            // Share is the only entry that leaves this screen open.
            share();
        }
        // The drawer is closed whichever entry was tapped.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void closeKeyboard() {
        // With no focused view there is no window token, so no keyboard is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() is called after the default back handling as well, so back always closes this
        // screen.
        finish();
    }

    public void share() {
        // If the chooser cannot start, the message is shown and the method returns before the
        // share event is sent.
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
}
