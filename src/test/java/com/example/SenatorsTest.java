/*
 * Checks the senators section and each senator's Legislaturas list against StubBackend: the order
 * of senators, the page a row opens, the interventions grouped under session headers, the header
 * pinned above a scrolled list, filtering by query and playing an intervention. It uses
 * NewsSearchTest's row helpers, and interventions keeps the MainActivity it builds in the activity
 * field for the later steps.
 */
package com.example;

import static com.example.NewsSearchTest.click;
import static com.example.NewsSearchTest.page;
import static com.example.NewsSearchTest.row;
import static com.example.NewsSearchTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.adapters.RetroAdapterSenators;
import com.example.adapters.RetroAdapterSenatorsLeg;
import com.example.senator_app.FullscreenSenatorPlayerActivity;
import com.example.senator_app.MainActivity;
import com.example.senator_app.MainActivityWVSenators;
import com.example.senator_app.R;
import com.example.views.StickHeaderItemDecoration;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SenatorsTest {
    /**
     * Set by interventions; tests read it after that call.
     */
    private MainActivity activity;

    @BeforeClass
    public static void backend() throws Exception {
        StubBackend.start();
    }

    @Before
    public void picasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** The senators section, then Legislaturas from the popup of the row at that position. */
    private RecyclerView interventions(int position, int rows) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.section_senators));
        // The senators list always loads four rows first.
        RecyclerView list = rows(activity, 4);
        RetroAdapterSenators senators = (RetroAdapterSenators) list.getAdapter();
        row(list, position).findViewById(R.id.sentors_more).performClick();
        // The row's more button shows a popup menu; the Legislaturas item from the latest popup is
        // passed to the adapter's listener, which returns true when it handles it.
        assertTrue(senators.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.app_bar_legislaturas)));
        // Then waits for the interventions list to hold the expected number of rows.
        return rows(activity, rows);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void senatorsSortedByConstituencyOpenPageAndInterventions() {
        RecyclerView list = interventions(1, 13);
        assertTrue(list.getAdapter() instanceof RetroAdapterSenatorsLeg);
        // The activity title becomes the chosen senator's name.
        assertEquals("Rosa Valdebenito Soto", activity.getTitle().toString());
        // Interventions are fetched by the senator's id.
        assertTrue(StubBackend.requested("GET /legislatures/get-legislatures?id_senator=905"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.section_senators));
        list = rows(activity, 4);
        String[] names = {"Tomás Fuenzalida Rojas", "Rosa Valdebenito Soto", "Patricia Henríquez Lagos", "Jorge Alarcón Muñoz"};
        for (int i = 0; i < 4; i++) {
            // Re-entering the section lists the four senators in the order by constituency.
            assertEquals(names[i], text(row(list, i), R.id.name));
        }
        Intent intent = click(activity, row(list, 3), R.id.lvSenators);
        // The row passes the senator's id as an int extra; the page is titled with the name and
        // loads the senator's page.
        assertEquals(1012, intent.getIntExtra("id", 0));
        assertEquals("https://www.senado.cl/senadores/ficha/1012", page(MainActivityWVSenators.class, intent, names[3]));
    }

    @Test
    public void interventionsGroupedBySessionPinnedSearchedAndPlayed() throws Exception {
        RecyclerView list = interventions(3, 13);
        // legislature 369 sessions 18, 33; 370 sessions 7, 52 (numeric, not text order)
        String[] headers = {"Sesión 18 / 369", "Sesión 33 / 369", "Sesión 7 / 370", "Sesión 52 / 370"};
        // Header positions among the 13 rows: four headers and nine interventions, so rows 1–2
        // fall under the first header and rows 4–6 under the second.
        int[] headerAt = {0, 3, 7, 10};
        RetroAdapterSenatorsLeg adapter = (RetroAdapterSenatorsLeg) list.getAdapter();
        for (int i = 0, h = 0; i < 13; i++) {
            // h advances only on a header, so each header is matched to the next expected text in
            // order.
            boolean header = h < 4 && headerAt[h] == i;
            assertEquals(header, adapter.isHeader(i));
            if (header) {
                assertTrue(text(row(list, i), R.id.header_sesion).endsWith(headers[h++]));
            }
        }
        // Position 5 is an intervention under the second header.
        assertEquals("Intervención sobre agua potable rural", text(row(list, 5), R.id.name));

        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(5, 0);
        // Relaid out only 300 px tall, so the scroll leaves position 5 as the first visible child.
        NewsSearchTest.layout(list, 300);
        assertEquals(5, list.getChildAdapterPosition(list.getChildAt(0)));
        // Drawing runs the item decoration, which picks the header to pin.
        list.draw(new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888)));
        Field pinned = StickHeaderItemDecoration.class.getDeclaredField("mHeader");
        pinned.setAccessible(true);
        // The pinned header belongs to the section holding the top row: position 5 lies between
        // headers at 3 and 7, so it is the second header.
        assertTrue(text((View) pinned.get(list.getItemDecorationAt(0)), R.id.header_sesion).endsWith(headers[1]));

        EditText query = activity.findViewById(R.id.query);
        query.setText("presupuesto");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The query leaves one intervention under its session header, two rows in all.
        list = rows(activity, 2);
        assertTrue(text(row(list, 0), R.id.header_sesion).endsWith(headers[1]));
        Intent player = click(activity, row(list, 1), R.id.lvSenators);
        assertEquals(FullscreenSenatorPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Debate del Presupuesto de obras públicas", player.getStringExtra("streamName"));
        assertEquals(1625595000000L, player.getLongExtra("streamTime", 0));
        // An intervention opens the full-screen player on the recordings base, with its name and
        // time in milliseconds.
        assertEquals(StubBackend.server.url() + "recordings/", player.getStringExtra("streamBaseUrl"));
    }
}
