/*
 * Drives MainActivity under Robolectric against StubBackend to check the news and search sections:
 * rows load from the server, clicks start the expected activity with the expected extras, and the
 * web pages load the url they are given. The static helpers (rows, layout, row, bind, click, page)
 * are also used by the other test classes in the package. rows waits for the backend data first
 * and then lays the list out, because view holders only exist after a measure and layout pass.
 * Picasso's provider is registered before each test so image loading can initialise when rows
 * bind.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.adapters.RetroAdapterSearch;
import com.example.models.ModelListViewSearch;
import com.example.senator_app.FullscreenSenatorPlayerActivity;
import com.example.senator_app.MainActivity;
import com.example.senator_app.MainActivityWVNews;
import com.example.senator_app.MainActivityWVSearch;
import com.example.senator_app.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsSearchTest {
    @BeforeClass
    public static void backend() throws Exception {
        StubBackend.start();
    }

    @Before
    public void picasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Waits for the list to hold that many rows, then lays them out. */
    static RecyclerView rows(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.list);
        // The null check comes first so the condition does not throw while the adapter is still
        // being set; the count must match exactly, not just reach the value.
        StubBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // A 3000 px tall list gives every row of these short lists a laid-out holder, so row()
        // does not get null for a lower position.
        layout(list, 3000);
        return list;
    }

    static void layout(View list, int height) {
        // EXACTLY specs force a 480 px wide, height-tall measure, which the list needs before
        // layout can create children without a real window.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // must call rows or layout first or this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Creates and binds the adapter's first row, as a list does. */
    @SuppressWarnings("unchecked")
    static View bind(RecyclerView.Adapter adapter, ViewGroup parent) {
        // The adapter builds and binds view type 0 outside any RecyclerView; the parent only
        // supplies layout params for inflation.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    static Intent click(Activity activity, View row, int id) {
        row.findViewById(id).performClick();
        // The click listener runs synchronously, so the intent it started, if any, is already
        // queued; getNextStartedActivity removes it and returns null when none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the web page as the intent asks; returns the url its WebView loaded. */
    static String page(Class<? extends Activity> type, Intent intent, String title) {
        // Checks that the intent targets the expected class before building that activity from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(type, intent).setup().get();
        assertEquals(title, page.getTitle().toString());
        // The WebView is taken as the first child of the content view; the shadow reports the last
        // url passed to loadUrl.
        WebView web = (WebView) page.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void newsRowsOpenTheArticle() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the section the way a menu selection would.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.section_news));
        RecyclerView list = rows(activity, 4);
        String title = "Sala aprueba en general el Presupuesto 2024";
        assertEquals(title, ((TextView) row(list, 1).findViewById(R.id.descriptionNews)).getText().toString());

        // The article page is expected to use the row's description text as its title.
        Intent intent = click(activity, row(list, 1), R.id.newsItem);
        assertEquals("https://www.senado.cl/noticias/presupuesto/sala-aprueba-en-general", page(MainActivityWVNews.class, intent, title));
        // The seeMore button of another row carries its article link in the url extra.
        assertEquals("https://www.senado.cl/noticias/educacion/comision-recibe-rectores",
                click(activity, row(list, 2), R.id.seeMore).getStringExtra("url"));
    }

    @Test
    public void searchShowsEachKindAndOpensIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.section_search));
        EditText query = activity.findViewById(R.id.query);
        query.setText("valdebenito");
        // The search only runs on the editor's search action, as from the keyboard's search key,
        // not on setText alone.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = rows(activity, 3);
        // Each result row holds all three layouts and shows only the one for its kind; the server
        // returns one news, one senator and one epoch result, in that order.
        int[] kinds = {R.id.lyNewsSearch, R.id.llSenator, R.id.llEpoch};
        for (int i = 0; i < 3; i++) {
            for (int k = 0; k < 3; k++) {
                // Row i must show only kinds[i]; for row 1, lyNewsSearch and llEpoch are GONE and
                // llSenator is VISIBLE.
                assertEquals(i == k ? View.VISIBLE : View.GONE, row(list, i).findViewById(kinds[k]).getVisibility());
            }
        }

        Intent news = click(activity, row(list, 0), R.id.card_view_search);
        assertEquals(MainActivityWVSearch.class.getName(), news.getComponent().getClassName());
        assertEquals("https://www.senado.cl/noticias/humedales/proyecto-humedales-urbanos", news.getStringExtra("url"));
        assertEquals("https://www.senado.cl/senadores/ficha/905", click(activity, row(list, 1), R.id.llSenator).getStringExtra("url"));
        Intent player = click(activity, row(list, 2), R.id.llEpoch);
        assertEquals(FullscreenSenatorPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The epoch result passes its time in milliseconds under streamTime.
        assertEquals(1559675700000L, player.getLongExtra("streamTime", 0));
        // The player built from that intent must become ready, and it loads from the recordings
        // segments path checked next.
        PlayerTest.ready(PlayerTest.player(Robolectric.buildActivity(FullscreenSenatorPlayerActivity.class, player).setup().get()));
        assertTrue(StubBackend.requested("GET /recordings/playlist/segments/sesiones-hd/"));

        // A senator result (id_type "1") with an empty image url, bound through a fresh adapter
        // outside the list.
        ImageView photo = bind(new RetroAdapterSearch(activity, new ArrayList<>(List.of(new ModelListViewSearch().setId_type("1").setImage_url("")))), list)
                .findViewById(R.id.ivSenator);
        // With no url to load, the photo shows the logo_xl drawable.
        assertEquals(R.drawable.logo_xl, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }
}
