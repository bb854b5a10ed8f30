/*
 * Verifies a code typed by the user against one kept in the default shared preferences, and then
 * opens the main screen. onCreate shows a description read from those preferences and wires both
 * buttons. On a match, the stored name and phone travel on to MainActivity as intent extras. On a
 * mismatch, an error dialog appears. The resend button stays disabled for a minute and then leads
 * back to SMSTelefonActivity.
 */
package com.sylavik.ensenyamentmasies;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SMSCodiActivity extends AppCompatActivity{
    TextView txtDesc;
    EditText txtCodi;
    Button btnRegister,btnNoRebut;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_codi);


        txtDesc = (TextView) findViewById(R.id.txt_desc);
        txtCodi = (EditText) findViewById(R.id.txtCodi);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnNoRebut = (Button) findViewById(R.id.btnNoRebut);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String desc = sharedPref.getString("desc_tmp", "");
        // If "desc_tmp" is absent, the default empty string leaves the description blank.
        txtDesc.setText(desc, TextView.BufferType.EDITABLE);


        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String codi = txtCodi.getText().toString();

                //Comprovem codi
                Boolean codiok = false;

                // Get from the SharedPreferences
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The comparison is exact and case-sensitive, so a stray space or different letter
                // case counts as a wrong code.
                if (codi.equals(sharedPref.getString("codi_tmp", "")))
                    codiok = true;

                if (codiok == false) {
                    final AlertDialog mensatge = new AlertDialog.Builder(SMSCodiActivity.this).create();
                    mensatge.setTitle("Error");
                    mensatge.setMessage(getString(R.string.err_codi_tel));
                    // The button handler is empty, so pressing OK only dismisses the dialog and
                    // the user can try again on the same screen.
                    mensatge.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    mensatge.show();
                } else {
                    // The phone is read from "telefon_tmp" but sent under the extra key "telefon",
                    // while the name keeps the key "nom".
                    String nom = sharedPref.getString("nom", "");
                    String telefon = sharedPref.getString("telefon_tmp", "");

                    // Launch Main Activity
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.putExtra("nom", nom);
                    i.putExtra("telefon", telefon);
                    // Start main activity
                    startActivity(i);
                    // Finishing here removes the code screen from the back stack, so it is not
                    // shown again behind MainActivity.
                    finish();
                }
            }
        });

        // The button starts grey and disabled, and the posted runnable re-enables it after 60000
        // ms, which is 60 seconds.
        btnNoRebut.setEnabled(false);
        btnNoRebut.setBackgroundColor(Color.GRAY);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                btnNoRebut.setEnabled(true);
                btnNoRebut.setBackgroundColor(getResources().getColor(R.color.primary_dark));
            }
        }, 60000);

        btnNoRebut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            //Torna a anar al SMSTelefonActivity
            Intent i = new Intent(getApplicationContext(), SMSTelefonActivity.class);
            startActivity(i);
            // Finishing replaces this screen with the phone-entry screen instead of stacking
            // another one on top.
            finish();
            }
        });
    }


    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }
}
