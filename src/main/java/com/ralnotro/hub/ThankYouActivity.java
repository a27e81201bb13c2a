package com.ralnotro.hub;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Plain thank-you screen, opened after feedback is sent or the app is rated.
 */
public class ThankYouActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows only the layout; nothing here reads input or reports to analytics.
        setContentView(R.layout.activity_thank_you);
    }
}
