/*
 * Shows one agenda entry from intent extras: start date, end date, description and optional image.
 * Its keys are statically imported from AndroidXMLParsingActivityAgenda. Unlike the notice screen,
 * it stores nothing and makes no server call.
 */
package com.sylavik.ensenyamentmasies;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import static com.sylavik.ensenyamentmasies.AndroidXMLParsingActivityAgenda.*;

public class SingleMenuItemActivityAgenda extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_list_item2);

        Intent in = getIntent();
        ((TextView) findViewById(R.id.data)).setText(in.getStringExtra(KEY_DATA));
        ((TextView) findViewById(R.id.datafi)).setText(in.getStringExtra(KEY_DATAFI));
        ((TextView) findViewById(R.id.descripcio)).setText(in.getStringExtra(KEY_DESC));
        // Reuses the notice screen's image handling, which hides the WebView when no URL is given.
        SingleMenuItemActivity.mostraImatge((WebView) findViewById(R.id.imatge), in.getStringExtra(KEY_URLIMG));
    }
}
