package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.senator_app.MainActivity;
import com.example.senator_app.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static StubServer server;

    @BeforeClass
    public static void backend() throws Exception {
        server = StubBackend.start();
    }

    @Test
    public void startRegistersUserWithCategoriesThenDevice() {
        StubBackend.await(() -> !Senator.getAppDeviceUUID().isEmpty());
        String user = Senator.getAppUserUUID();
        String deviceId = Senator.getUniqueDeviceIdentifier();
        assertEquals(deviceId, server.users.get(user));
        assertEquals(Collections.singletonList("Todos"), server.userCategories.get(user));
        assertEquals(Senator.getFirebaseMsgToken(), server.devices.get(Senator.getAppDeviceUUID()));

        RuntimeEnvironment.getApplication().onCreate();
        StubBackend.await(() -> true);
        assertEquals(1, Collections.frequency(server.users.values(), deviceId));
    }
}
