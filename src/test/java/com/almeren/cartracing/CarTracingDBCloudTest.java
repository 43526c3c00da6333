package com.almeren.cartracing;

import static org.junit.Assert.assertEquals;

import cartracing.server.ReplacementServer;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud copy's upload of maintenance items, against the replacement server (what it keeps). */
@RunWith(RobolectricTestRunner.class)
public class CarTracingDBCloudTest {

    @Test
    public void editingAnotherCarsItemsUploadsThatCarsItems() {
        ReplacementServer server = AppRun.server();
        CarTracingDB db = CarTracingDBTest.newDatabase();
        StaticValueClass.cloudTransferFlag = true;
        Car other = CarTracingDBTest.storeCar(db, "京B·22222", 5000);
        Car car = CarTracingDBTest.storeCar(db, "京A·12345", 10000);
        for (Car each : new Car[] {other, car}) {
            db.insertMaintenanceItem(new MaintainItem(each.carCode, 1, "机油", 5000, 0, 0, "", 5000, 0, 100, 1));
        }
        StaticValueClass.cloudTransferFlag = false;
        CarTracingDBTest.loadCars(db, car.carCode);

        // as CarManageFragment does when the other car is edited
        ArrayList<MaintainItem> items = db.getMaintainItems(other.carCode);
        items.get(0).lifeMiles = 7500;
        db.updateMaintainItems(other.carCode, items);

        AppRun.waitUntil(() -> !server.rows("items").isEmpty());
        Map<String, String> uploaded = server.rows("items").get(0);
        assertEquals(other.carCode + " 7500", uploaded.get("car_code") + " " + uploaded.get("lifemiles"));
    }
}
