/*
 * Robolectric tests of the fueling tab: recording fillings through the form opened by the function
 * button, the kept oil price, the list of records, the consumption board and its dialog, and
 * clearing. They also cover reading numbers typed from a decimal point or under a comma locale.
 * Each test adds a car at 10,000 km, picks tab 1 on the TabHost and types into the form key by key
 * through fuel(), then checks toasts, preferences and the rows the list adapter builds. The class
 * stops the shared server once its tests are done.
 */
package com.almeren.cartracing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.almeren.cartracing.AppRun;
import com.almeren.cartracing.MainPageActivity;
import com.example.cartracing.R;

import cartracing.server.ReplacementServer;

import java.util.Locale;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FuelingFragmentTest {

    /** AppRun.server() keeps the server for the JVM; later classes bind the same address. */
    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    /** The fueling tab with a car at 10,000 km; Robolectric's TabHost keeps no indicator views, so the tab is chosen on the host. */
    private static MainPageActivity fuelingTab() {
        AppRun.server();
        MainPageActivity ma = AppRun.startMain();
        AppRun.addCar(ma, "A·12345", 10000);
        ((TabHost) ma.findViewById(R.id.tabhost)).setCurrentTab(1);
        return ma;
    }

    /** Opens "记录加油", types into the given fields key by key (null leaves one empty) and presses OK. */
    private static View fuel(MainPageActivity ma, String miles, String price, String volume, String cost) {
        ma.findViewById(R.id.functionBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = ma.fuelingFragment.getView();
        // The four field ids pair by index with the four texts.
        int[] ids = {R.id.fuelingMiles, R.id.fuelingPrice, R.id.fuelingValume, R.id.fuelingCost};
        String[] texts = {miles, price, volume, cost};
        for (int i = 0; i < ids.length; i++) {
            if (texts[i] != null) {
                // Focus moves to each field before its keys, as a user's would, and to the OK
                // button last, so the final field loses focus before the click.
                form.findViewById(ids[i]).requestFocus();
                for (char c : texts[i].toCharArray())
                    ((EditText) form.findViewById(ids[i])).append(String.valueOf(c));
            }
        }
        form.findViewById(R.id.fuelingBtn).requestFocus();
        form.findViewById(R.id.fuelingBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    @Test
    public void recordFuelingKeepsThePriceAndListsTheRecord() {
        MainPageActivity ma = fuelingTab();
        assertEquals("记录加油", ((TextView) ma.findViewById(R.id.functionBtn)).getText().toString());
        View form = fuel(ma, null, null, null, null);
        // With neither volume nor cost given, OK shows this toast and the form stays added.
        assertEquals("油量和费用为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(ma.fuelingFragment.isAdded());
        form.findViewById(R.id.cancelBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        fuel(ma, null, "7.5", "40", null);
        assertFalse(ma.fuelingFragment.isAdded());
        // The price typed is kept in the "CarInfo" preferences as OilPrice.
        assertEquals(7.5f, ma.getSharedPreferences("CarInfo", Context.MODE_PRIVATE).getFloat("OilPrice", 0), 0);
        ListView list = ma.findViewById(R.id.itemList);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // A blank mileage takes the car's 10000 km, and the cost is worked out as 7.5 × 40 = 300.
        assertEquals("10000", ((TextView) row.findViewById(R.id.fuelingMiles)).getText().toString());
        assertEquals("40", ((TextView) row.findViewById(R.id.fuelingVolume)).getText().toString());
        assertEquals("300", ((TextView) row.findViewById(R.id.fuelingCost)).getText().toString());
        // With a single record, the board shows its waiting text instead of a consumption figure.
        assertEquals("油耗统计中...", ((TextView) ma.findViewById(R.id.usefulInfo)).getText().toString());

        form = fuel(ma, "10000", null, "30", null);
        // The kept 7.5 now shows as the price field's hint.
        assertEquals("7.5", ((EditText) form.findViewById(R.id.fuelingPrice)).getHint().toString());
        // A second record at a mileage that is already recorded is refused with a toast, and the
        // list keeps one row.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("里程:10000在"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void consumptionShowsAfterTwoFillingsInTheDialogAndClearingEmptiesIt() {
        MainPageActivity ma = fuelingTab();
        fuel(ma, null, "7.5", "40", null);
        fuel(ma, "10500", null, null, "150");
        TextView board = ma.findViewById(R.id.usefulInfo);
        // The figures match the first filling over the 500 km to the second: 40 L / 500 = 0.08 L
        // per km and 300 / 500 = 0.60 per km.
        assertTrue(board.getText().toString().startsWith("平均油耗:0.08升/公里  0.60元/公里\n里程:10000 ~ 10500 公里"));
        TabHost tabs = ma.findViewById(R.id.tabhost);
        // Switching to another tab and back leaves the board text in place.
        tabs.setCurrentTab(2);
        tabs.setCurrentTab(1);
        assertTrue(board.getText().toString().startsWith("平均油耗:0.08升/公里"));

        board.performClick();
        Dialog stats = ShadowDialog.getLatestDialog();
        ListView rows = stats.findViewById(R.id.listView);
        // The dialog has one row per interval between fillings, so two fillings give one row.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("里程:500公里\n油耗:0.60元/公里  0.08升/公里", rows.getAdapter().getItem(0));
        stats.dismiss();

        ma.findViewById(R.id.functionBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ma.fuelingFragment.getView().findViewById(R.id.clearFuelingInfoBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the clear empties the board.
        assertEquals("", board.getText().toString());
        board.performClick();
        // With no data, clicking the board opens no new dialog; the latest dialog is still the
        // dismissed stats one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void figuresTypedFromTheirPointAreRead() {
        MainPageActivity ma = fuelingTab();
        fuel(ma, null, ".5", null, ".5"); // the cost's first key is a lone point
        // A price of "." counts as no price, so the 0.5 kept from the first filling applies, as
        // the hint shows.
        View form = fuel(ma, "10100", ".", ".5", null); // a lone point is no price; so is the volume's first key
        assertEquals("0.5", ((EditText) form.findViewById(R.id.fuelingPrice)).getHint().toString());
        ListView list = ma.findViewById(R.id.itemList);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the later filling, where 0.5 L at 0.5 costs 0.25; row 1 is the first filling,
        // where a cost of 0.5 at price 0.5 buys 1 L.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("0.5", ((TextView) row.findViewById(R.id.fuelingVolume)).getText().toString());
        assertEquals("0.25", ((TextView) row.findViewById(R.id.fuelingCost)).getText().toString());
        row = list.getAdapter().getView(1, null, list);
        assertEquals("1", ((TextView) row.findViewById(R.id.fuelingVolume)).getText().toString());
        assertEquals("0.5", ((TextView) row.findViewById(R.id.fuelingCost)).getText().toString());
    }

    @Test
    public void aVolumeTypedThenDeletedLeavesNoCost() {
        MainPageActivity ma = fuelingTab();
        ma.findViewById(R.id.functionBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = ma.fuelingFragment.getView();
        EditText volume = form.findViewById(R.id.fuelingValume);
        volume.requestFocus();
        // A volume typed and then deleted must leave no cost worked out from it behind.
        volume.setText("30");
        volume.setText("");
        form.findViewById(R.id.fuelingBtn).performClick();
        assertEquals("油量和费用为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) ma.findViewById(R.id.itemList)).getAdapter().getCount());
    }

    @Test
    public void aCostInACommaLocaleBuysItsVolume() {
        Locale locale = Locale.getDefault();
        // The German locale's decimal separator is a comma; the finally block restores the default
        // locale so later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            MainPageActivity ma = fuelingTab();
            fuel(ma, null, "7.5", null, "300");
            ListView list = ma.findViewById(R.id.itemList);
            View row = list.getAdapter().getView(0, null, list);
            // The volume is the cost divided by the price, 300 / 7.5 = 40.
            assertEquals("40", ((TextView) row.findViewById(R.id.fuelingVolume)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
