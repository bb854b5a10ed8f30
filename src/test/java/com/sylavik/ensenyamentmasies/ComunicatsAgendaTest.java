package com.sylavik.ensenyamentmasies;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Phone;
import stubs.SchoolServer;

/** The comunicats list, a comunicat's detail with its reply, and the agenda with its search. */
@RunWith(RobolectricTestRunner.class)
public class ComunicatsAgendaTest {

    private SchoolServer server;
    private MenuInici menu;

    @Before
    public void engega() throws Exception {
        // Phone.engega also makes AsyncTask work run inline on the calling thread, so server
        // results are on screen once the looper is idled.
        server = Phone.engega();
        Context app = RuntimeEnvironment.getApplication();
        // Together, nom, telefon and usu_PK make the app treat the user as registered
        // (IniciRegistreTest shows such a launch reaching MenuInici); commit writes them
        // synchronously before the menu opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("nom", "Anna")
                .putString("telefon", "600111222").putString("usu_PK", "1").commit();
        menu = Phone.obre(new Intent(app, MenuInici.class));
    }

    @After
    public void para() {
        // Each test starts its own server, and the next engega points the proxy properties at the
        // new port.
        server.stop();
    }

    @Test
    public void laLlistaMostraElsComunicatsDelCentreAmbLesIcones() throws Exception {
        AndroidXMLParsingActivity llista = comunicats();
        RecyclerView files = llista.findViewById(R.id.rvNumbers);
        // Five rows: the server returns only the comunicats whose centre field equals the
        // request's usu_pk, here 1.
        assertEquals(5, files.getAdapter().getItemCount());
        assertEquals("Sortida a Montserrat: confirmeu l'assistència", text(fila(llista, 0), R.id.descripcio));
        assertEquals("(imatge adjunta)", text(fila(llista, 0), R.id.txt_imatgeadjunta));
        assertEquals("", text(fila(llista, 1), R.id.txt_imatgeadjunta));
        assertEquals(R.drawable.customshape3, shadowOf(fila(llista, 0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.customshape, shadowOf(fila(llista, 2).getBackground()).getCreatedFromResId());
        // Going by the second test, ico_sobre_on follows a read and ico_resposta a reply, so rows
        // 2 and 3 are expected to be seeded as read and answered.
        int[] icones = {R.drawable.ico_sobre, R.drawable.ico_sobre, R.drawable.ico_sobre_on,
                R.drawable.ico_resposta, R.drawable.ico_doblecheck};
        for (int i = 0; i < icones.length; i++) {
            assertEquals("fila " + i, icones[i], icona(llista, i));
        }

        // Fields in the server's comunicat order: centre 1, id 400009, date, sender,
        // demanaresposta "0", no image, description.
        server.comunicats.add(new String[]{"1", "400009", "03/12/2026", "Direcció", "0", "", "Nou horari d'entrada"});
        // The server builds its XML from the list on every request, so a refresh that refetches
        // must show six rows.
        estira(files);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.miss_carregant), ShadowToast.getTextOfLatestToast());
        assertEquals(6, files.getAdapter().getItemCount());
    }

    @Test
    public void elDetallMarcaElComunicatComALlegitIEnviaLaResposta() {
        // Row 1 is comunicat 400005, the id in the llegits key below.
        fila(comunicats(), 1).performClick();
        SingleMenuItemActivity detall = Phone.segueix();
        assertEquals("Horari de les tutories del segon trimestre", text(detall.getWindow().getDecorView(), R.id.descripcio));
        // This comunicat does not ask for a reply, so the test expects the reply button to be
        // hidden.
        assertEquals(View.GONE, detall.findViewById(R.id.btnResposta).getVisibility());
        // Keys are "phone/id": opening the detail alone must report the read to llegit.php.
        assertEquals("1", server.llegits.get("600111222/400005"));
        // comunicats() opens a new list, which fetches again, so the icon reflects what the server
        // now holds.
        assertEquals(R.drawable.ico_sobre_on, icona(comunicats(), 1));

        // Row 0 is comunicat 400001, which has an image and asks for a reply.
        fila(comunicats(), 0).performClick();
        detall = Phone.segueix();
        View pantalla = detall.getWindow().getDecorView();
        assertEquals("01/12/2026", text(pantalla, R.id.data));
        assertEquals("Tutora de 3r", text(pantalla, R.id.remitent));
        assertEquals("http://www.comunicats.example/img/sortida.jpg",
                shadowOf((WebView) detall.findViewById(R.id.imatge)).getLastLoadedUrl());
        ((EditText) detall.findViewById(R.id.txtResposta)).setText("Hi anirem, mercès");
        // Phone.toca finds the button by its visible text "Respon" and idles the looper, so the
        // POST has finished before the next assertion.
        Phone.toca(detall, "Respon");
        assertEquals("Hi anirem, mercès", server.respostes.get("600111222/400001"));
        assertEquals("Hi anirem, mercès", text(pantalla, R.id.resposta));
        // After a successful reply the input is expected to disappear and the reply text to show
        // in R.id.resposta.
        assertEquals(View.GONE, detall.findViewById(R.id.txtResposta).getVisibility());
        assertEquals(R.drawable.ico_resposta, icona(comunicats(), 0));
    }

    @Test
    public void lAgendaCercaPelTextIObreUnActe() {
        Phone.toca(menu, "Agenda");
        AndroidXMLParsingActivityAgenda agenda = Phone.segueix();
        ListView actes = agenda.findViewById(android.R.id.list);
        // Three acts for centre 1: with no search text the server's contains("") check matches
        // every act of that centre.
        assertEquals(3, actes.getAdapter().getCount());

        EditText cerca = agenda.findViewById(R.id.txtSearch);
        cerca.setText("excursió");
        // The keyboard's Done action starts the search too; onEditorAction does not idle, so
        // Phone.idle is needed before counting.
        cerca.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Phone.idle();
        // The server matches with lowercase contains on the description, so "excursió" matches
        // "Excursió a la neu amb l'escola".
        assertEquals(1, actes.getAdapter().getCount());
        // Each adapter item is a map keyed by XML tag, hence the "desc" lookup.
        assertEquals("Excursió a la neu amb l'escola", ((Map<?, ?>) actes.getAdapter().getItem(0)).get("desc"));

        cerca.setText("Nadal");
        Phone.toca(agenda, "Cerca");
        // "Nadal" matches two acts; "piscina" matches none, and the list must then be empty rather
        // than keep the old rows.
        assertEquals(2, actes.getAdapter().getCount());
        cerca.setText("piscina");
        Phone.toca(agenda, "Cerca");
        assertEquals(0, actes.getAdapter().getCount());

        cerca.setText("Nadal");
        Phone.toca(agenda, "Cerca");
        // Position 0 of the two "Nadal" matches is expected to be "Festa de Nadal al pati".
        actes.performItemClick(actes.getChildAt(0), 0, 0);
        SingleMenuItemActivityAgenda acte = Phone.segueix();
        View pantalla = acte.getWindow().getDecorView();
        assertEquals("Festa de Nadal al pati", text(pantalla, R.id.descripcio));
        assertEquals("18/12/2026", text(pantalla, R.id.datafi));
        assertEquals("http://www.comunicats.example/img/nadal.jpg",
                shadowOf((WebView) acte.findViewById(R.id.imatge)).getLastLoadedUrl());
    }

    /**
     * Every call opens a fresh list activity from the menu, so counts and icons come from a new
     * fetch.
     */
    private AndroidXMLParsingActivity comunicats() {
        Phone.toca(menu, "Comunicats");
        return Phone.segueix();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so the scroll
     * and idle must come first or itemView would throw.
     */
    private static View fila(AndroidXMLParsingActivity llista, int posicio) {
        RecyclerView files = llista.findViewById(R.id.rvNumbers);
        files.scrollToPosition(posicio);
        Phone.idle();
        return files.findViewHolderForAdapterPosition(posicio).itemView;
    }

    /**
     * Robolectric keeps the drawable's source resource id, which is compared instead of the
     * drawable itself.
     */
    private static int icona(AndroidXMLParsingActivity llista, int posicio) {
        ImageView sobre = fila(llista, posicio).findViewById(R.id.imatge_sobre);
        return shadowOf(sobre.getDrawable()).getCreatedFromResId();
    }

    private static String text(View pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    /** A pull on the list: the spinner, once settled, hands it to the layout's listener (Robolectric draws no spinner). */
    private static void estira(RecyclerView files) throws Exception {
        // mListener is private in SwipeRefreshLayout; the cast below needs the RecyclerView's
        // direct parent to be that layout.
        Field escolta = SwipeRefreshLayout.class.getDeclaredField("mListener");
        escolta.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) escolta.get(files.getParent())).onRefresh();
        Phone.idle();
    }
}
