/*
 * Collects a name, email and feedback text, checks that none is empty, and posts them to the
 * feedback endpoint through the helper VolleyRequest started from the helper AsyncTask's
 * doBackgroud callback. After a valid submit the form finishes and opens the thank-you screen; a
 * server reply marked successful is recorded as an analytics event, otherwise its message is
 * shown. The same navigation drawer, toolbar search toggle and share action as the about screen
 * surround the form. One tracker field carries the screen view sent from onCreate and the feedback
 * and share events.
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

import com.android.volley.Request;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.ralnotro.hub.config.Constant;
import com.ralnotro.hub.config.MyApplication;
import com.ralnotro.hub.helpers.AsyncTask;
import com.ralnotro.hub.helpers.Helpers;
import com.ralnotro.hub.helpers.VolleyRequest;
import com.ralnotro.hub.helpers.event.TaskListener;
import com.ralnotro.hub.helpers.event.VolleyRequestListener;
import com.ralnotro.hub.model.ResponseModel;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawer;
    private ImageButton toolbarNavigation, toolbarSearch;
    private RelativeLayout toolbarSearchtLayout, toolbarDefaultLayout;
    private Button toolbarbtnCancelSearch;
    private EditText toolbarEtSearch;
    private NavigationView navigationView;
    private EditText etFullName,etEmail,etFeedBack;
    private Button sumbit;
    /**
     * Read in initTracker; each send through it sits in a try whose exceptions are ignored.
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        // Views are bound first since the navigation, toolbar and submit setup below all use them.
        initFindViewById();
        initNavigation();
        initButtonNavListener();
        initListener();
        // Has to run before the screen-view hit below, which reads mTracker.
        initTracker();

        //Pelacak
        try {
            mTracker.setScreenName("Feedback");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Exception e){}
    }

    //Mengatasi pelacakan aplikasi
    private void initTracker() {
        // Only fetches the tracker; the screen name and screen-view hit are set in onCreate right
        // after this call.
        mTracker = ((MyApplication)getApplication()).getDefaultTracker();

    }

    //Status navigasi Umpan Balik
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the Feedback entry as checked again each time state is saved, matching the check
        // set in initNavigation.
        navigationView.getMenu().findItem(R.id.nav_feedback).setChecked(true);
    }

    //findviewbyid form umpan balik
    private void initFindViewById(){
        drawer = findViewById(R.id.drawer_layout);
        toolbarNavigation = findViewById(R.id.toolbarNavigation);
        toolbarSearch = findViewById(R.id.toolbarSearch);
        toolbarSearchtLayout = findViewById(R.id.toolbarSearchtLayout);
        toolbarDefaultLayout = findViewById(R.id.toolbarDefaultLayout);
        toolbarbtnCancelSearch = findViewById(R.id.toolbarbtnCancelSearch);
        toolbarEtSearch = findViewById(R.id.toolbarEtSearch);
        navigationView = findViewById(R.id.nav_view);
        etFullName      = findViewById(R.id.etFullName);
        etEmail         = findViewById(R.id.etEmail);
        etFeedBack      = findViewById(R.id.etFeedBack);
        sumbit          = findViewById(R.id.sumbit);
    }

    //Menyiapkan drawer navigasi
    private void initNavigation(){
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        // Checked so the drawer highlights this screen; choosing it again only closes the drawer.
        navigationView.getMenu().findItem(R.id.nav_feedback).setChecked(true);
    }

    //Kirim umpan balik ke server
    private void initListener(){
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless validateInput passes; the button is disabled before the
                // task starts, so a repeat tap fires no second submit until onPreExecute enables
                // it again.
                if(validateInput()){
                    sumbit.setEnabled(false);
                    new AsyncTask(new TaskListener() {
                        @Override
                        public void onPreExecute() {
                            // The pre-execute callback re-enables the button, closes this form and
                            // opens the thank-you screen.
                            sumbit.setEnabled(true);
                            finish();
                            Intent i = new Intent(getBaseContext(), ThankYouActivity.class);
                            startActivity(i);
                        }
                        @Override
                        public void doBackgroud() {
                            // Keys name, email and feedback form the POST body; each value is the
                            // field's text as typed, converted with String.valueOf.
                            Map<String, String> map = new HashMap<String, String>();

                            map.put("name",String.valueOf(etFullName.getText()));
                            map.put("email",String.valueOf(etEmail.getText()));
                            map.put("feedback",String.valueOf(etFeedBack.getText()));
                            // The request goes to Constant.API_SEND_FEEDBACK as a POST, and its
                            // outcome arrives in one of the two callbacks below.
                            new VolleyRequest(getApplicationContext(), Constant.API_SEND_FEEDBACK, Request.Method.POST, map, new VolleyRequestListener<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    Gson gson = new Gson();
                                    // The reply is parsed as a ResponseModel; when it is not
                                    // successful its message is shown, and only a successful one
                                    // triggers the analytics event.
                                    ResponseModel responseModel = gson.fromJson(response, ResponseModel.class);
                                    if(!responseModel.isSuccess())
                                        Toast.makeText(getApplicationContext(),responseModel.getMessage(),Toast.LENGTH_SHORT).show();

                                    if(responseModel.isSuccess()) {
                                        sendAnalyticsFeddback();
                                    }
                                }

                                @Override
                                public void onFailure(Exception error) {
                                    // Network or server failures surface only as a short toast of
                                    // the exception message.
                                    Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onPostExecute(String result) {
                        }
                    }).execute();
                }
            }
        });
    }

    //Mencatat umpan balik untuk analitik
    private void sendAnalyticsFeddback() {
        try {
            // Tracker exceptions are swallowed so analytics does not affect the submit flow.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Send Feedback")
                    .build());
        }catch (Exception e){}
    }

    //Validasi input adalah nilai kosong
    private boolean validateInput() {
        // Fields are checked in screen order and only the first empty one is reported; for example
        // name "A", email empty, feedback "ok" shows "Email required" and returns false. Only an
        // exact empty string fails, so text made of spaces passes.
        if(String.valueOf(etFullName.getText()).equals("")) {
            Toast.makeText(getApplicationContext(),"Full Name required",Toast.LENGTH_SHORT).show();
        }else if(String.valueOf(etEmail.getText()).equals("")){
            Toast.makeText(getApplicationContext(),"Email required",Toast.LENGTH_SHORT).show();
        }else if(String.valueOf(etFeedBack.getText()).equals("")){
            Toast.makeText(getApplicationContext(),"Feedback required",Toast.LENGTH_SHORT).show();
        }else{
            return true;
        }

        return false;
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
        // Default back handling runs first, and finish is then called as well.
        super.onBackPressed();
        finish();
    }

    //Pilih menu navigasi jika diklik
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Home finishes to reveal the screen beneath; rate and about finish and then start their
        // screen; share keeps this form open.
        if (id == R.id.nav_home) {
            finish();
        } else if (id == R.id.nav_rate) {
            finish();
            Intent i = new Intent(getBaseContext(), RateUsActivity.class);
            startActivity(i);
        }else if(id == R.id.about_us){
            finish();
            Intent i = new Intent(getBaseContext(), AboutUsActivity.class);
            startActivity(i);
        }
        else if(id ==R.id.nav_share){
            share();
        }

        // Each selection, matched or not, closes the drawer and returns true.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    public void share() {
        try
        {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareSubject = Helpers.getApplicationName(getApplicationContext());
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app));
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_title)));
        }
        catch(Exception e)
        {
            // On failure the error is shown and the method returns, so the share event is sent
            // only after the chooser started.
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
