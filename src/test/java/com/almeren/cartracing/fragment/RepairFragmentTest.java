/*
 * Adds a car at 10000 km, opens the repair form through the function button on the third tab, and
 * fills one item row. It checks the running total, then commits and reads back the car's miles and
 * the saved repair row with its items. The class stops the server once its test is done.
 */
package com.almeren.cartracing.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepairFragmentTest {

    /** AppRun.server() keeps the server for the JVM; later classes bind the same address. */
    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Test
    public void recordRepairListsItWithItsItemsAndTotal() {
        AppRun.server();
        MainPageActivity ma = AppRun.startMain();
        AppRun.addCar(ma, "A·12345", 10000);
        ((TabHost) ma.findViewById(R.id.tabhost)).setCurrentTab(2);
        // The function button opens the repair form on the current tab, and the form then holds an
        // empty item list.
        ma.findViewById(R.id.functionBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = ma.repairFragment.getView();
        form.findViewById(R.id.addItemBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = form.findViewById(R.id.repairRecordList);
        // The first child of the item list is the row that addItemBtn just added.
        View first = items.getChildAt(0);
        ((EditText) first.findViewById(R.id.itemName)).setText("刹车片");
        ((EditText) first.findViewById(R.id.artificialCost)).setText("."); // a cost begun with its point
        ((EditText) first.findViewById(R.id.artificialCost)).setText("100");
        ((EditText) first.findViewById(R.id.materialCost)).setText("50.5");
        // The total adds labour and material costs with two decimals: 100 + 50.5 = 150.50.
        assertEquals("150.50", ((TextView) form.findViewById(R.id.totalCost)).getText().toString());
        ((EditText) form.findViewById(R.id.repairMiles)).setText("10200");
        ((EditText) form.findViewById(R.id.repairNote)).setText("左前轮");
        form.findViewById(R.id.commitBtn).performClick();
        // Idling lets the commit close the form and refresh the main screen before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ma.repairFragment.isAdded());
        // Repair miles above the car's 10000 raise its current miles, which are shown with
        // grouping: 10,200.
        assertEquals("10,200", ((TextView) ma.findViewById(R.id.currentCarMiles)).getText().toString());
        ListView list = ma.findViewById(R.id.itemList);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("10200", ((TextView) row.findViewById(R.id.repairMiles)).getText().toString());
        assertEquals("左前轮", ((TextView) row.findViewById(R.id.repairNote)).getText().toString());
        // The saved row prefixes its total with 合计: and keeps two decimals.
        assertEquals("合计:150.50", ((TextView) row.findViewById(R.id.totalCost)).getText().toString());
        ListView saved = row.findViewById(R.id.repairRecordList);
        assertEquals(1, saved.getAdapter().getCount());
        View item = saved.getAdapter().getView(0, null, saved);
        assertEquals("刹车片", ((TextView) item.findViewById(R.id.itemName)).getText().toString());
        // A cost typed as 100 is shown as 100.00.
        assertEquals("100.00", ((TextView) item.findViewById(R.id.artificialCost)).getText().toString());
    }
}
