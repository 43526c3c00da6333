package com.almeren.cartracing.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.almeren.cartracing.MainPageActivity;
import com.example.cartracing.R;

import cartracing.server.ReplacementServer;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonNewPasswordFragmentTest {
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() {
        server = ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    private static String password() {
        return server.rows("owners").get(0).get("password");
    }

    /** Runs the main looper until the condition holds, or five seconds pass. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void changesThePasswordOnlyWithTheRightOldOne() throws Exception {
        server.clear();
        server.add("owners", "tel", "13800000001", "password", "123456", "type", "0");
        RuntimeEnvironment.getApplication().getSharedPreferences("CarInfo", Context.MODE_PRIVATE)
                .edit().putString("OWNER_TEL", "13800000001").commit();
        MainPageActivity ma = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PersonNewPasswordFragment fragment = new PersonNewPasswordFragment(ma, 1);
        ma.getSupportFragmentManager().beginTransaction().replace(R.id.bottomLayout, fragment).commitNow();
        EditText oldPassword = (EditText) fragment.getView().findViewById(R.id.oldPassword);
        ((EditText) fragment.getView().findViewById(R.id.newPassword)).setText("654321");
        ((EditText) fragment.getView().findViewById(R.id.reNewPassword)).setText("654321");

        oldPassword.setText("111111");
        fragment.getView().findViewById(R.id.done).performClick();
        waitUntil(() -> "警告".equals(shadowOf(fragment.progressDialog).getTitle()));
        assertEquals("警告", shadowOf(fragment.progressDialog).getTitle());
        assertEquals("123456", password());

        oldPassword.setText("123456");
        fragment.getView().findViewById(R.id.done).performClick();
        waitUntil(() -> !fragment.progressDialog.isShowing());
        assertEquals("654321", password());
    }
}
