/*
 * Asks for a phone number, texts a random four-digit code to it and then opens SMSCodiActivity.
 * The number, the code and a description built from the number are committed to default shared
 * preferences as "telefon_tmp", "codi_tmp" and "desc_tmp" before sending. enviaCodi reads them
 * back from there, because it can be reached later from onRequestPermissionsResult, once the user
 * grants SEND_SMS. An empty number only shows an error dialog and stores nothing.
 */
package com.sylavik.ensenyamentmasies;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Random;

public class SMSTelefonActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and checked in onRequestPermissionsResult, so that
     * only the answer to this SMS request triggers sending.
     */
    private static final int PERMIS_SMS = 1;

    EditText txtTelefon;
    Button btnEnviar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_telefon);

        txtTelefon = (EditText) findViewById(R.id.txtTelefon);
        btnEnviar = (Button) findViewById(R.id.btnEnviar);

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a number of only spaces count as empty.
                String telefon = txtTelefon.getText().toString().trim();

                if (telefon.length() == 0) {
                    final AlertDialog mensatge = new AlertDialog.Builder(SMSTelefonActivity.this).create();
                    mensatge.setTitle("Error");
                    mensatge.setMessage(getString(R.string.err_telefon));
                    // The listener does nothing because the tap on the dialog button already
                    // closes the dialog.
                    mensatge.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    mensatge.show();
                } else {
                    // Codi de 4 xifres que l'usuari haurà d'escriure a SMSCodiActivity
                    String codi = String.valueOf(1000 + new Random().nextInt(9000));

                    // The code is 1000 plus a value from 0 to 8999, so it always has four digits:
                    // 0 gives "1000" and 8999 gives "9999".
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putString("telefon_tmp", telefon);
                    editor.putString("codi_tmp", codi);
                    editor.putString("desc_tmp", getString(R.string.sms_enviat, telefon));
                    // commit writes synchronously, so the values are stored before enviaCodi reads
                    // them on either path below.
                    editor.commit();

                    if (ContextCompat.checkSelfPermission(SMSTelefonActivity.this, android.Manifest.permission.SEND_SMS)
                            == PackageManager.PERMISSION_GRANTED) {
                        enviaCodi();
                    } else {
                        // Nothing is sent yet: the user's answer arrives in
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(SMSTelefonActivity.this,
                                new String[]{android.Manifest.permission.SEND_SMS}, PERMIS_SMS);
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If permission is denied, or the request is cancelled so that grantResults is empty,
        // nothing is sent and this screen stays open. Only index 0 is checked because one
        // permission was requested.
        if (requestCode == PERMIS_SMS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enviaCodi();
        }
    }

    private void enviaCodi() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The message text is R.string.sms_codi with the stored code as its format argument. Null
        // sent and delivery intents mean no delivery report comes back, so the next screen opens
        // whatever the outcome.
        SmsManager.getDefault().sendTextMessage(prefs.getString("telefon_tmp", ""), null,
                getString(R.string.sms_codi, prefs.getString("codi_tmp", "")), null, null);

        // Launch SMS code activity
        Intent i = new Intent(getApplicationContext(), SMSCodiActivity.class);
        startActivity(i);
        // Finishing removes this screen from the back stack, so Back from the code screen does not
        // return here.
        finish();
    }
}
