/*
 * Builds the launcher screen: one RecyclerView that each menu section refills, an embedded player
 * shown only with the live channels, and a query field used by search and by a senator's
 * interventions. Network sections go through load, which enqueues a Retrofit call whose callbacks
 * Api posts to the main thread. It remembers that call in pending, so showSection can cancel it
 * when the section changes. Database reads and writes run on Senator.executorDb and come back
 * through runOnUiThread. The handlers share the channel playing (for full screen), senatorId
 * (which routes the query field) and the sticky header decoration that only the interventions list
 * uses.
 */
package com.example.senator_app;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.Senator;
import com.example.adapters.RetroAdapterListChannels;
import com.example.adapters.RetroAdapterNews;
import com.example.adapters.RetroAdapterSearch;
import com.example.adapters.RetroAdapterSenators;
import com.example.adapters.RetroAdapterSenatorsLeg;
import com.example.adapters.RetroAdapterViewNotifications;
import com.example.adapters.RetroAdapterViewWatchLater;
import com.example.api.Api;
import com.example.api.Settings;
import com.example.db.DBHelper;
import com.example.fcm.FCMService;
import com.example.interfaces.InterfaceChannels;
import com.example.interfaces.InterfaceNews;
import com.example.interfaces.InterfaceSNP;
import com.example.interfaces.InterfaceSearch;
import com.example.interfaces.InterfaceSenatorSearch;
import com.example.interfaces.InterfaceSenators;
import com.example.models.ModelChannels;
import com.example.models.ModelInterventionLeg;
import com.example.models.ModelListViewNews;
import com.example.models.ModelListViewNotifications;
import com.example.models.ModelListViewSearch;
import com.example.models.ModelListViewSenators;
import com.example.models.ModelListViewWatchLater;
import com.example.models.ModelSenatorLegSearch;
import com.example.models.ModelSenatorMarks;
import com.example.models.ModelSenatorSesionesLeg;
import com.example.views.SenatorPlayerView;
import com.example.views.StickHeaderItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: live channels with the embedded player, and one section at a time from the options
 * menu (news, search, senators and their interventions, notifications, watch later).
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * The streamChannel extra passed with every intervention recording opened from the
     * interventions list.
     */
    private static final String RECORDINGS_CHANNEL = "sesiones-lq";

    private final Gson gson = new Gson();
    private SenatorPlayerView player;
    private EditText query;
    private RecyclerView list;
    private StickHeaderItemDecoration stickHeader;
    /**
     * Holds only the call most recently given to load; showSection cancels it before a section
     * switch.
     */
    private Call<String> pending;
    /**
     * Set by play and read when the embedded player asks for full screen.
     */
    private ModelChannels channel;
    /**
     * 0 means no senator is selected, so the query field runs the general search.
     */
    private int senatorId;

    /**
     * Receives a successful, non-null response body; load calls it on the main thread.
     */
    private interface BodyListener {
        void read(String body);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        player = findViewById(R.id.player);
        query = findViewById(R.id.query);
        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));

        // Full screen reopens the current channel at the player's position. The value is
        // multiplied by 1000 for the streamTime extra, which the full-screen activity divides by
        // 1000 again before seeking.
        player.setEnterFullScreenListener(() -> openPlayer(channel.getName(), channel.getStream_base_url(),
                channel.getShare_url(), channel.getStream_channel(), player.getCurrentStreamTime() * 1000));
        // Every editor action runs the query, whatever its actionId, and returning true marks it
        // handled.
        query.setOnEditorActionListener((view, actionId, event) -> {
            search(query.getText().toString());
            return true;
        });

        Senator.validateAppVersion(this);
        showChannels();
        // The launching intent may carry a notification URL extra. onNewIntent repeats this for
        // intents that reach the activity while it is already running.
        Senator.launchResourceView(this, getIntent().getStringExtra(FCMService.NOTIFICATION_URL_PARAM));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Senator.launchResourceView(this, intent.getStringExtra(FCMService.NOTIFICATION_URL_PARAM));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_sections, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar shows the chosen section's name; picking a senator later replaces it with
        // that senator's name.
        setTitle(item.getTitle());
        int id = item.getItemId();
        if (id == R.id.section_live) {
            showChannels();
        } else if (id == R.id.section_news) {
            showSection(false);
            load(Api.service(InterfaceNews.class, Settings.API_BASE_URL).getString(Settings.API_BEARER), body ->
                    list.setAdapter(new RetroAdapterNews(this, gson.fromJson(body, new TypeToken<ArrayList<ModelListViewNews>>(){}.getType()))));
        } else if (id == R.id.section_search) {
            // Clearing senatorId sends the next query to the general search, and the empty list
            // waits for that first query.
            senatorId = 0;
            showSection(true);
            list.setAdapter(null);
        } else if (id == R.id.section_senators) {
            showSenators();
        } else if (id == R.id.section_notifications) {
            showNotifications();
        } else if (id == R.id.section_watch_later) {
            showWatchLater();
        } else {
            // Items not handled here go to the framework, which reports whether it handled them.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }

    /**
     * The player shows only with the live channels; the query field with search and interventions.
     */
    private void showSection(boolean withQuery) {
        // A reply for the section left must not replace the one shown now.
        if (pending != null) {
            pending.cancel();
        }
        // The player is stopped and hidden on every switch; showChannels makes it visible again
        // right after this call.
        player.stop();
        player.setVisibility(View.GONE);
        query.setVisibility(withQuery ? View.VISIBLE : View.GONE);
        query.setText("");
        // Only the interventions list uses this decoration; left attached, it would draw stale
        // headers over any other list.
        if (stickHeader != null) {
            list.removeItemDecoration(stickHeader);
            stickHeader = null;
        }
    }

    private void showChannels() {
        showSection(false);
        player.setVisibility(View.VISIBLE);
        load(Api.service(InterfaceChannels.class, Settings.API_BASE_URL).getString(Settings.API_BEARER), body -> {
            ArrayList<ModelChannels> channels = gson.fromJson(body, new TypeToken<ArrayList<ModelChannels>>(){}.getType());
            // Rows are written off the main thread. Channels get ids 1, 2, 3... in the order the
            // server sends them, and a has_timeline other than "1", null included, is stored as 0.
            Senator.executorDb.execute(() -> {
                for (int i = 0; i < channels.size(); i++) {
                    ModelChannels c = channels.get(i);
                    Senator.db.insertChannelRow(i + 1, c.getName(), c.getStream_base_url(), c.getShare_url(),
                            c.getStream_channel(), "1".equals(c.getHas_timeline()) ? 1 : 0);
                }
            });
            // Tapping a channel plays it in the embedded player through play.
            list.setAdapter(new RetroAdapterListChannels(this, channels, this::play));
        });
    }

    private void play(ModelChannels selected) {
        // Kept so that the full-screen request knows which channel to reopen.
        channel = selected;
        player.setStreamChannel(selected.getStream_channel());
        player.setStreamName(selected.getName());
        player.setHasTimeline("1".equals(selected.getHas_timeline()));
        // Reuses the full-screen activity's share and bookmark wiring, so the embedded player
        // shares and bookmarks the chosen channel in the same way.
        FullscreenSenatorPlayerActivity.listen(this, player, selected.getName(), selected.getStream_base_url(),
                selected.getShare_url(), selected.getStream_channel());
        // Called without a time, so the channel plays live.
        player.reproduce(selected.getStream_base_url());
    }

    /**
     * Searches everything, or within the interventions of the senator shown.
     */
    private void search(String text) {
        // senatorId becomes non-zero when a senator is picked and goes back to 0 only when the
        // search section is opened.
        if (senatorId != 0) {
            loadInterventions(text);
            return;
        }
        load(Api.service(InterfaceSearch.class, Settings.API_BASE_URL).getString(Settings.API_BEARER, text), body ->
                list.setAdapter(new RetroAdapterSearch(this, gson.fromJson(body, new TypeToken<ArrayList<ModelListViewSearch>>(){}.getType()))));
    }

    private void showSenators() {
        showSection(false);
        load(Api.service(InterfaceSenators.class, Settings.SENATORS_BASE_URL).getString(), body -> {
            ArrayList<ModelListViewSenators> senators = gson.fromJson(body, new TypeToken<ArrayList<ModelListViewSenators>>(){}.getType());
            Collections.sort(senators, new ModelListViewSenators.ByNC());
            // showSection runs first, so the senators call is cancelled and the query field shows.
            // senatorId is set before loadInterventions, which reads it, and the null text loads
            // all of the senator's interventions rather than a search.
            list.setAdapter(new RetroAdapterSenators(this, senators, (id, name) -> {
                setTitle(name);
                showSection(true);
                senatorId = id;
                loadInterventions(null);
            }));
        });
    }

    /**
     * One header per session followed by a row per mark. The sort is stable, so each header stays
     * before its own rows.
     */
    private void loadInterventions(String text) {
        InterfaceSenatorSearch service = Api.service(InterfaceSenatorSearch.class, Settings.API_BASE_URL);
        String id = Integer.toString(senatorId);
        // A null text fetches every intervention. Any typed query, even an empty one, goes to the
        // search endpoint instead.
        Call<String> call = text == null ? service.getString(Settings.API_BEARER, id) : service.getStringSearch(Settings.API_BEARER, id, text);
        load(call, body -> {
            ArrayList<ModelSenatorLegSearch> legislatures = gson.fromJson(body, new TypeToken<ArrayList<ModelSenatorLegSearch>>(){}.getType());
            // Flattens the legislature, session and mark tree into one list: one legislature with
            // two sessions of 3 and 1 marks gives 2 headers and 4 rows, 6 items in all.
            ArrayList<ModelInterventionLeg> items = new ArrayList<>();
            for (ModelSenatorLegSearch legislature : legislatures) {
                for (ModelSenatorSesionesLeg sesion : legislature.getSesions()) {
                    // A header takes its session's start time and has no title or description.
                    items.add(intervention(ModelInterventionLeg.HEADER, legislature, sesion, sesion.getEpoch_start(), null, null));
                    for (ModelSenatorMarks mark : sesion.getMarks()) {
                        items.add(intervention(ModelInterventionLeg.ROW, legislature, sesion, mark.getEpoch_start(), mark.getTitle(), mark.getDescription()));
                    }
                }
            }
            Collections.sort(items, new ModelInterventionLeg.SortByLegislatureAndSession());
            // epochStart is unix seconds held as a String, and the factor 1000 turns it into the
            // ms that openPlayer expects: "90" becomes 90000. RECORDINGS_URL serves as both the
            // stream and the share base.
            RetroAdapterSenatorsLeg adapter = new RetroAdapterSenatorsLeg(this, items, (epochStart, title) ->
                    openPlayer(title, Settings.RECORDINGS_URL, Settings.RECORDINGS_URL, RECORDINGS_CHANNEL, Long.parseLong(epochStart) * 1000));
            // A typed query reruns this method without showSection, so the old decoration is
            // removed here; otherwise headers would be drawn twice.
            if (stickHeader != null) {
                list.removeItemDecoration(stickHeader);
            }
            // The adapter also serves as the decoration's StickyHeaderInterface, supplying header
            // positions, layouts and bindings.
            stickHeader = new StickHeaderItemDecoration(adapter);
            list.addItemDecoration(stickHeader);
            list.setAdapter(adapter);
        });
    }

    /**
     * Builds one list entry; each entry carries the current senatorId as a string.
     */
    private ModelInterventionLeg intervention(int viewType, ModelSenatorLegSearch legislature, ModelSenatorSesionesLeg sesion,
                                              String epochStart, String title, String description) {
        ModelInterventionLeg item = new ModelInterventionLeg();
        item.setViewType(viewType);
        item.setLegislature(legislature.getLegislature_number());
        item.setSesion(sesion.getSession_number());
        item.setEpoch_start(epochStart);
        item.setTitle(title);
        item.setDescription(description);
        item.setSenator_id(Integer.toString(senatorId));
        return item;
    }

    private void showNotifications() {
        showSection(false);
        // The request body holds this app user's uuid and a fixed one-element categories array,
        // and Gson sends it as JSON.
        HashMap<String, Object> postData = new HashMap<>();
        postData.put("uuid", Senator.getAppUserUUID());
        postData.put("categories", new String[] { "Todos" });
        load(Api.service(InterfaceSNP.class, Settings.SNP_BASE_URL).getNotifications(Settings.SNP_API_KEY, postData), body ->
                list.setAdapter(new RetroAdapterViewNotifications(this, gson.fromJson(body, new TypeToken<ArrayList<ModelListViewNotifications>>(){}.getType()))));
    }

    private void showWatchLater() {
        showSection(false);
        // The cursor is read on the database executor; only the finished list is handed to the
        // main thread.
        Senator.executorDb.execute(() -> {
            ArrayList<ModelListViewWatchLater> items = new ArrayList<>();
            Cursor cursor = Senator.db.getAllWatchLaterRow();
            while (cursor.moveToNext()) {
                items.add(new ModelListViewWatchLater()
                        .setId(cursor.getLong(cursor.getColumnIndex(DBHelper.WATCH_LATER_COLUMN_ID)))
                        .setName(cursor.getString(cursor.getColumnIndex(DBHelper.WATCH_LATER_COLUMN_NAME)))
                        .setTitle(cursor.getString(cursor.getColumnIndex(DBHelper.WATCH_LATER_COLUMN_TITLE)))
                        .setStreamUri(cursor.getString(cursor.getColumnIndex(DBHelper.WATCH_LATER_COLUMN_STREAM)))
                        .setShareUri(cursor.getString(cursor.getColumnIndex(DBHelper.WATCH_LATER_COLUMN_SHARE)))
                        .setChannel(cursor.getString(cursor.getColumnIndex(DBHelper.WATCH_LATER_COLUMN_CHANNEL)))
                        .setTime(cursor.getLong(cursor.getColumnIndex(DBHelper.WATCH_LATER_COLUMN_TIME))));
            }
            // The cursor is closed before the list reaches the adapter, since every row has
            // already been copied into items.
            cursor.close();
            runOnUiThread(() -> list.setAdapter(new RetroAdapterViewWatchLater(this, items,
                    itemId -> Senator.executorDb.execute(() -> {
                        Senator.db.deleteWatchLaterRow(itemId);
                        runOnUiThread(this::showWatchLater);
                    }),
                    this::openPlayer)));
        });
    }

    /**
     * Every caller passes a time, so the full-screen activity always takes its seek branch rather
     * than playing live.
     */
    private void openPlayer(String streamName, String streamBaseUrl, String shareBaseUrl, String streamChannel, long streamTime) {
        Intent intent = new Intent(this, FullscreenSenatorPlayerActivity.class);
        intent.putExtra("streamBaseUrl", streamBaseUrl);
        intent.putExtra("shareBaseUrl", shareBaseUrl);
        intent.putExtra("streamName", streamName);
        intent.putExtra("streamChannel", streamChannel);
        intent.putExtra("streamTime", streamTime);
        startActivity(intent);
    }

    /**
     * Hands a successful body to the listener on the main thread; failures are logged.
     */
    private void load(Call<String> call, BodyListener listener) {
        // Stored before enqueue, so a section switch can cancel this call even before it answers.
        pending = call;
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A success status with an empty body is logged like an error, so listeners never
                // receive null.
                if (response.isSuccessful() && response.body() != null) {
                    listener.read(response.body());
                } else {
                    Log.e(TAG, String.format("HTTP %d for %s", response.code(), call.request().url()));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Retrofit also reports a cancelled call here, so each call dropped by a section
                // switch logs an error too.
                Log.e(TAG, t.getMessage(), t);
            }
        });
    }
}
