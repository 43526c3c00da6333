package com.almeren.cartracing;

import static org.junit.Assert.assertEquals;

import cartracing.server.ReplacementServer;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud copy's upload of cars and maintenance items, against the replacement server (what it keeps). */
@RunWith(RobolectricTestRunner.class)
public class CarTracingDBCloudTest {

    /** The server's car rows as "plate flag;" each, once they read as expected (or ten seconds passed). */
    private static String cloudCars(ReplacementServer server, String expected) {
        Supplier<String> rows = () -> {
            StringBuilder s = new StringBuilder();
            for (Map<String, String> row : server.rows("cars"))
                s.append(row.get("license")).append(' ').append(row.get("flag")).append(';');
            return s.toString();
        };
        AppRun.waitUntil(() -> rows.get().equals(expected));
        return rows.get();
    }

    @Test
    public void editingDeletingAndRestoringACarChangeItsOneCloudRow() {
        ReplacementServer server = AppRun.server();
        CarTracingDB db = CarTracingDBTest.newDatabase();
        Car car = CarTracingDBTest.storeCar(db, "京A·12345", 10000);
        assertEquals("京A·12345 1;", cloudCars(server, "京A·12345 1;"));

        // as CarManageFragment does on the car edit's OK, its delete and its restore
        car.carLicense = "京A·54321";
        db.updateCarInfo(car);
        assertEquals("京A·54321 1;", cloudCars(server, "京A·54321 1;"));
        car.flag = 0;
        db.deleteOneCar(car);
        assertEquals("京A·54321 0;", cloudCars(server, "京A·54321 0;"));
        db.restoreOneCar(car);
        assertEquals("京A·54321 1;", cloudCars(server, "京A·54321 1;"));
    }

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
