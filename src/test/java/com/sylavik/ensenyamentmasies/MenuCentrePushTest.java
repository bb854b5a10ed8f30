/*
 * Tests the main menu's title and double-back exit, the page that each menu button opens, the
 * change of centre and turning a push message into a notification. Before each test, engega starts
 * a new SchoolServer and stores a registered user (Anna, 600111222, centre 1), so every screen
 * builds its URLs and requests from those values. Each button's page is checked either as the data
 * of an ACTION_VIEW intent or as the URL loaded by WebViewDialogActivity. The push test builds the
 * messaging service directly and reads the posted notification from NotificationManager's shadow.
 */
package com.sylavik.ensenyamentmasies;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.Phone;
import stubs.SchoolServer;
import stubs.ShadowGoogleApiAvailability;

/** The menu, its web sections, the change of centre and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class MenuCentrePushTest {

    private SchoolServer server;
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void engega() throws Exception {
        server = Phone.engega();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("nom", "Anna")
                .putString("telefon", "600111222").putString("usu_PK", "1").commit();
    }

    @After
    public void para() {
        server.stop();
    }

    @Test
    public void elMenuMostraElCentreISurtAmbDuesPulsacions() {
        MenuInici menu = Phone.obre(new Intent(app, MenuInici.class));
        // The title is expected to come from getDades.php for centre 1.
        assertEquals("Escola Les Masies", ((TextView) menu.findViewById(R.id.titol)).getText().toString());

        // The first back press only shows the exit toast and must not finish the menu.
        menu.onBackPressed();
        assertEquals(app.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        // After 3 s that first press no longer counts, so the next press again only toasts and the
        // one right after it finishes.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void cadaBotoObreLaSevaPagina() {
        String web = "http://www.school-portal.example/app_centre_comunicapp/";
        // The trailing newline of tel64 is part of the expected URLs, so the value must be encoded
        // with it.
        String tel64 = "NjAwMTExMjIy\n";
        String[][] botons = {
                {"Documents", "https://www.school-portal.example/app_centre_comunicapp/documents.php?lan=1&id=1&tel=" + tel64},
                {"Emergències", web + "emergencies.php?lan=1&id=1&grup="},
                {"Nou registre", web + "nouregistre.php?lan=1&id=1&telefon=600111222&nom=Anna"},
                {"Immobles", web + "immobles.php?lan=1&id=1&grup="},
                {"Info", web + "informacio.php?lan=1&id=1"},
                {"Informació", web + "informacio.php?lan=1&id=1&grup="},
                {"Botiga", "http://www.school-portal.example/app_comunicapp/botiga/index.php?tel=" + tel64 + "&lan=1&usu=1"},
                {"Alumnes", web + "alumnes.php?tel=600111222&lan=1&id=1"},
                {"Contacta", web + "contacta.php?lan=1&id=1"},
                {"Pagaments", "https://www.school-portal.example/app_centre_comunicapp/payment.php?lan=1&id=1&s=" + tel64},
                {"Incidències", web + "incidencies.php?lan=1&usu_PK=1&grup="},
                {"Professorat", "https://www.school-portal.example/index_mobile.php?id=1"}};
        MenuInici menu = Phone.obre(new Intent(app, MenuInici.class));
        for (String[] boto : botons) {
            Phone.toca(menu, boto[0]);
            // peek, not get, leaves the intent in place for Phone.segueix when it is a WebView
            // page.
            Intent obert = shadowOf(app).peekNextStartedActivity();
            if (Intent.ACTION_VIEW.equals(obert.getAction())) {
                // The button label is the failure message, so a wrong URL names its button.
                assertEquals(boto[0], boto[1], shadowOf(app).getNextStartedActivity().getDataString());
            } else {
                WebViewDialogActivity pagina = Phone.segueix();
                WebView vista = (WebView) ((ViewGroup) pagina.findViewById(android.R.id.content)).getChildAt(0);
                assertEquals(boto[0], boto[1], shadowOf(vista).getLastLoadedUrl());
            }
        }
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void canviarDeCentreTornaAComencarAlCentreTriat() {
        Phone.llanca();
        MenuInici menu = Phone.segueix();
        Phone.toca(menu, "Canvia de centre");
        ComunitatActivity comunitat = Phone.segueix();
        Spinner centres = comunitat.findViewById(R.id.spinCategories);
        // Two centres: those the server lists for 600111222 in get_centres_usu.php.
        assertEquals(2, centres.getCount());
        assertEquals("Institut Pompeu Fabra", centres.getItemAtPosition(1));

        centres.setSelection(1);
        // The change is expected to store usu_PK "2" and restart through MainActivity into a menu
        // with the new title.
        Phone.toca(comunitat, "Canvia de centre");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("2", prefs.getString("usu_PK", null));
        assertTrue(Phone.segueix() instanceof MainActivity);
        menu = Phone.segueix();
        assertEquals("Institut Pompeu Fabra", ((TextView) menu.findViewById(R.id.titol)).getText().toString());

        // With the stored phone changed to 600999888, the test expects the tap to open no screen.
        prefs.edit().putString("telefon", "600999888").commit();
        Phone.toca(Phone.obre(new Intent(app, ComunitatActivity.class)), "Canvia de centre");
        assertNull(Phone.segueix());
    }

    @Test
    public void unMissatgeEsConverteixEnNotificacio() throws Exception {
        MyFirebaseMessagingService servei = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager avisos = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle dades = new Bundle();
        dades.putString("title", "Escola Les Masies");
        dades.putString("titol", "Nou comunicat: sortida a Montserrat");
        // The data keys map as "title" to the notification's title and "titol" to its text.
        servei.onMessageReceived(new RemoteMessage(dades));
        Notification avis = shadowOf(avisos).getAllNotifications().get(0);
        assertEquals("Escola Les Masies", avis.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nou comunicat: sortida a Montserrat", avis.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.default_notification_channel_id), avis.getChannelId());
        // Sending the content intent must start the comunicats list; Phone.idle lets the start go
        // through first.
        avis.contentIntent.send();
        Phone.idle();
        assertEquals(AndroidXMLParsingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Without "title", the notification title is expected to fall back to "Centre Educatiu".
        dades.remove("title");
        servei.onMessageReceived(new RemoteMessage(dades));
        avis = shadowOf(avisos).getAllNotifications().get(0);
        assertEquals("Centre Educatiu", avis.extras.getString(Notification.EXTRA_TITLE));
    }
}
