/*
 * Tests the start screen's routing, registration, the SMS phone check, the no-network alert and
 * the legal notice on a Robolectric phone against SchoolServer. The prefs field is the default
 * SharedPreferences that the app itself reads, so tests set up a user by writing nom, telefon and
 * usu_PK there, and read back what the app stored. Tests that need Play Services add
 * ShadowGoogleApiAvailability; the one without it checks that MainActivity then opens nothing.
 * Alerts are checked through missatge, which reads and dismisses the newest dialog, so each check
 * sees only the dialog the last tap raised.
 */
package com.sylavik.ensenyamentmasies;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import stubs.Phone;
import stubs.SchoolServer;
import stubs.ShadowGoogleApiAvailability;

/** The start, registration, the phone check by SMS and the legal notice. */
@RunWith(RobolectricTestRunner.class)
public class IniciRegistreTest {

    private SchoolServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void engega() throws Exception {
        // A new server per test gives fresh registration and read maps.
        server = Phone.engega();
    }

    @After
    public void para() {
        server.stop();
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void iniciObreElRegistreOElMenuSegonsLUsuari() throws Exception {
        // With empty prefs the launch must finish MainActivity and open registration.
        MainActivity main = (MainActivity) Phone.llanca();
        assertTrue(main.isFinishing());
        assertTrue(Phone.segueix() instanceof RegisterActivity);

        // With all three keys set the launch goes to the menu and sends nothing to register.php.
        prefs.edit().putString("nom", "Anna").putString("telefon", "600111222").putString("usu_PK", "1").commit();
        Phone.llanca();
        assertTrue(Phone.segueix() instanceof MenuInici);
        assertTrue(server.registrations.isEmpty());

        // The server is down while MainActivity gets nom and telefon extras; the test then expects
        // the next launch to send that registration, and the launch after it to send nothing more.
        server.stop();
        Phone.obre(new Intent(app, MainActivity.class).putExtra("nom", "Anna").putExtra("telefon", "600111222"));
        server = Phone.engega();
        Phone.llanca();
        // remove empties the map so the check on the following launch sees only new registrations.
        assertEquals("Anna", server.registrations.remove("600111222").get("nom"));
        Phone.llanca();
        assertTrue(server.registrations.isEmpty());
    }

    @Test
    public void iniciSenseServeisDeGoogleNoObreRes() {
        // Without the Play Services shadow the test expects MainActivity to stay open and start no
        // screen.
        MainActivity main = (MainActivity) Phone.llanca();
        assertFalse(main.isFinishing());
        assertNull(Phone.segueix());
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void unUsuariNouEsRegistraIComprovaElTelefon() {
        // The token given here is expected later as regId in the registration request.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        Phone.llanca();
        RegisterActivity registre = Phone.segueix();
        Spinner centres = registre.findViewById(R.id.spinCategories);
        // Four entries: the prompt "Tria el centre" at position 0 plus the three centres from
        // get_centres.php.
        assertEquals(4, centres.getCount());
        assertEquals("Tria el centre", centres.getItemAtPosition(0));
        assertEquals("Institut Pompeu Fabra", centres.getItemAtPosition(2));

        ((EditText) registre.findViewById(R.id.txtNom)).setText("Maria Pérez");
        ((CheckBox) registre.findViewById(R.id.chk_avis)).setChecked(true);
        centres.setSelection(2);
        // Registering stores nom and usu_PK at once; telefon is stored only once the code has been
        // confirmed.
        Phone.toca(registre, "Registra'm");
        assertEquals("Maria Pérez", prefs.getString("nom", null));
        // Selecting position 2, Institut Pompeu Fabra, is expected to store centre id "2".
        assertEquals("2", prefs.getString("usu_PK", null));

        SMSTelefonActivity telefon = Phone.segueix();
        ((EditText) telefon.findViewById(R.id.txtTelefon)).setText("600333444");
        Phone.toca(telefon, "Envia el codi");
        // The first tap only asks for SEND_SMS, and no SMS is sent before it is granted.
        PermissionsRequest permis = shadowOf(telefon).getLastRequestedPermission();
        assertArrayEquals(new String[]{android.Manifest.permission.SEND_SMS}, permis.requestedPermissions);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // Taking this intent here keeps Phone.segueix from opening it instead of the code screen.
        shadowOf(telefon).getNextStartedActivity(); // the system's permission dialog, where the user allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.SEND_SMS);
        // Robolectric does not deliver the result itself, so the callback is called by hand with
        // the request's own code.
        telefon.onRequestPermissionsResult(permis.requestCode, permis.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("600333444", sms.getDestinationAddress());
        // The code is recovered by dropping every non-digit, so the SMS text must carry no other
        // digits; four must remain.
        String codi = sms.getText().replaceAll("\\D", "");
        assertEquals(4, codi.length());

        SMSCodiActivity verifica = Phone.segueix();
        assertEquals("Hem enviat un SMS amb el codi al 600333444.",
                ((TextView) verifica.findViewById(R.id.txt_desc)).getText().toString());
        ((EditText) verifica.findViewById(R.id.txtCodi)).setText("0000");
        // A wrong code must raise err_codi_tel and open no screen.
        Phone.toca(verifica, "Confirma");
        assertEquals(app.getString(R.string.err_codi_tel), missatge());
        assertNull(Phone.segueix());

        ((EditText) verifica.findViewById(R.id.txtCodi)).setText(codi);
        Phone.toca(verifica, "Confirma");
        // The right code restarts through MainActivity, which is expected to open the menu titled
        // with the chosen centre.
        assertTrue(Phone.segueix() instanceof MainActivity);
        MenuInici menu = Phone.segueix();
        assertEquals("Institut Pompeu Fabra", ((TextView) menu.findViewById(R.id.titol)).getText().toString());
        Map<String, String> registrat = server.registrations.get("600333444");
        assertEquals("token-1", registrat.get("regId"));
        assertEquals("Maria Pérez", registrat.get("nom"));
        assertEquals("2", registrat.get("usu_pk"));
        assertEquals("600333444", prefs.getString("telefon", null));
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void elRegistreRecordaLesDadesIRefusaElQueFalta() {
        // nom and usu_PK are set but telefon is not, so the launch opens registration prefilled;
        // centre 3 is expected to be preselected.
        prefs.edit().putString("nom", "Joan").putString("usu_PK", "3").commit();
        Phone.llanca();
        RegisterActivity registre = Phone.segueix();
        EditText nom = registre.findViewById(R.id.txtNom);
        Spinner centres = registre.findViewById(R.id.spinCategories);
        assertEquals("Joan", nom.getText().toString());
        assertEquals("Escola Sant Jordi", centres.getSelectedItem());

        // Checks run in this order: legal notice box, then name (a single space counts as empty),
        // then centre, where position 0 is the prompt.
        Phone.toca(registre, "Registra'm");
        assertEquals(app.getString(R.string.avis_legal), missatge());
        ((CheckBox) registre.findViewById(R.id.chk_avis)).setChecked(true);
        nom.setText(" ");
        Phone.toca(registre, "Registra'm");
        assertEquals(app.getString(R.string.err_nom), missatge());
        nom.setText("Joan");
        centres.setSelection(0);
        Phone.toca(registre, "Registra'm");
        assertEquals(app.getString(R.string.err_centre), missatge());
        // None of the rejected attempts may open a screen.
        assertNull(Phone.segueix());
    }

    @Test
    public void senseXarxaAvisaQueCalInternet() {
        ConnectivityManager xarxa = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, each screen is expected to show err_activainternet as soon as it
        // opens.
        shadowOf(xarxa).setActiveNetworkInfo(null);
        for (Class<?> pantalla : new Class<?>[]{RegisterActivity.class, ComunitatActivity.class}) {
            Phone.obre(new Intent(app, pantalla));
            assertEquals(app.getString(R.string.err_activainternet), missatge());
        }
    }

    @Test
    public void elTelefonBuitEsRefusaIElCodiNoRebutEsPotDemanarAlMinut() {
        SMSTelefonActivity telefon = Phone.obre(new Intent(app, SMSTelefonActivity.class));
        // An empty phone field must give err_telefon and start nothing.
        Phone.toca(telefon, "Envia el codi");
        assertEquals(app.getString(R.string.err_telefon), missatge());
        assertNull(Phone.segueix());

        SMSCodiActivity verifica = Phone.obre(new Intent(app, SMSCodiActivity.class));
        Button noRebut = verifica.findViewById(R.id.btnNoRebut);
        assertFalse(noRebut.isEnabled());
        // The "not received" button must stay off for 59 seconds and come on at 60.
        ShadowLooper.idleMainLooper(59, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(noRebut.isEnabled());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(noRebut.isEnabled());
        Phone.toca(verifica, "No l'he rebut");
        assertTrue(Phone.segueix() instanceof SMSTelefonActivity);
        // Tapping it goes back to the phone screen and finishes the code screen.
        assertTrue(verifica.isFinishing());
    }

    @Test
    public void lAvisLegalEsMostraEnUnWebView() {
        prefs.edit().putString("telefon", "600111222").putString("usu_PK", "1").commit();
        // Each screen loads the legal notice from its own host.
        String[][] pantalles = {
                {RegisterActivity.class.getName(), "http://portal.example/app/avis_legal.php"},
                {ComunitatActivity.class.getName(), "http://www.comunicats.example/app/avis_legal.php"}};
        for (String[] pantalla : pantalles) {
            Phone.toca(Phone.obre(new Intent().setClassName(app, pantalla[0])), "Llegeix l'avís legal");
            WebViewDialogActivity web = Phone.segueix();
            // WebViewDialogActivity's content root holds the WebView as its first child.
            WebView pagina = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(pantalla[1], shadowOf(pagina).getLastLoadedUrl());
        }
    }

    private static String missatge() {
        AlertDialog dialeg = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialeg.isShowing());
        String text = shadowOf(dialeg).getMessage().toString();
        // Dismissing means a later call that finds no new dialog fails on isShowing instead of
        // rereading this one.
        dialeg.dismiss();
        return text;
    }
}
