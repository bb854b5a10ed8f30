/*
 * Shows one notice taken from intent extras (date, sender, description, optional image and any
 * existing reply) and records its id in a JSON list under "arr_vistos" in shared preferences. It
 * then reports the read to the server. If a reply is requested and none exists yet, it shows a
 * field and button to send one. Both server calls run in CridaServidor off the main thread. The
 * query string built for the read call is kept in parametres and reused for the reply, so both
 * carry the same id, phone and user key. mostraImatge is also used by the agenda screen.
 */
package com.sylavik.ensenyamentmasies;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import static com.sylavik.ensenyamentmasies.AndroidXMLParsingActivity.*;

public class SingleMenuItemActivity extends AppCompatActivity {

    TextView txtResposta;
    EditText txtNovaResposta;
    Button btnResposta;
    private String parametres;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_list_item);

        Intent in = getIntent();
        String id = in.getStringExtra(KEY_PK);
        String resposta = in.getStringExtra(KEY_RESPOSTA);

        ((TextView) findViewById(R.id.data)).setText(in.getStringExtra(KEY_DATA));
        ((TextView) findViewById(R.id.remitent)).setText(in.getStringExtra(KEY_REMITENT));
        ((TextView) findViewById(R.id.descripcio)).setText(in.getStringExtra(KEY_DESC));
        mostraImatge((WebView) findViewById(R.id.imatge), in.getStringExtra(KEY_URLIMG));

        txtResposta = (TextView) findViewById(R.id.resposta);
        txtNovaResposta = (EditText) findViewById(R.id.txtResposta);
        btnResposta = (Button) findViewById(R.id.btnResposta);
        txtResposta.setText(resposta);

        // Marquem el comunicat com a vist en aquest telèfon
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        // A missing key gives a null string, which Gson turns into null, handled just below. The
        // TypeToken supplies the list's element type, which erasure would otherwise lose.
        ArrayList<String> vistos = gson.fromJson(prefs.getString("arr_vistos", null),
                new TypeToken<ArrayList<String>>() {}.getType());
        if (vistos == null) {
            vistos = new ArrayList<String>();
        }
        // The contains check keeps each id once, and preferences are written only when the id is
        // new.
        if (!vistos.contains(id)) {
            vistos.add(id);
            prefs.edit().putString("arr_vistos", gson.toJson(vistos)).commit();
        }

        // i avisem el servidor que l'hem llegit
        parametres = "?id=" + id + "&tel=" + prefs.getString("telefon", "") + "&usu_pk=" + prefs.getString("usu_PK", "");
        // With id "7" and no phone or user key stored, the URL ends in "?id=7&tel=&usu_pk=". The
        // result of this call is ignored, since CridaServidor does nothing after it finishes.
        new CridaServidor().execute(CommonUtilities.LLEGIT_URL + parametres);

        // "1".equals also handles a missing extra. The reply controls appear only when no reply
        // exists yet, whether it is null or empty.
        if ("1".equals(in.getStringExtra(KEY_DEMANARESPOSTA)) && (resposta == null || resposta.isEmpty())) {
            txtNovaResposta.setVisibility(View.VISIBLE);
            btnResposta.setVisibility(View.VISIBLE);
            btnResposta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // final so that the anonymous task below can show the same text once the
                    // server answers.
                    final String text = txtNovaResposta.getText().toString();
                    try {
                        // The reply is URL-encoded as ISO-8859-1, so "à" is sent as "%E0".
                        new CridaServidor() {
                            @Override
                            protected void onPostExecute(String result) {
                                // A null result means the call failed. The field and button then
                                // stay visible, so the user can send again.
                                if (result != null) {
                                    txtResposta.setText(text);
                                    txtNovaResposta.setVisibility(View.GONE);
                                    btnResposta.setVisibility(View.GONE);
                                }
                            }
                        }.execute(CommonUtilities.RESPOSTA_URL + parametres + "&resposta=" + URLEncoder.encode(text, "ISO-8859-1"));
                    } catch (UnsupportedEncodingException e) {
                        // Every Java runtime supports ISO-8859-1, so this is not expected to run.
                        // If it did, nothing would be sent.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Mostra la imatge adjunta, si n'hi ha.
     */
    static void mostraImatge(WebView imatge, String url) {
        // With no URL, whether null or empty, the WebView is hidden rather than left as a blank
        // area.
        if (url != null && url.length() > 0) {
            imatge.loadUrl(url);
        } else {
            imatge.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the response body, or null on failure. The default onPostExecute does nothing, so
     * only the reply call, which overrides it, uses the result.
     */
    private class CridaServidor extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // Only the first URL passed to execute is fetched.
            return new ServiceHandler().makeServiceCall(urls[0], ServiceHandler.GET);
        }
    }
}
