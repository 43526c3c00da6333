/*
 * Robolectric tests for CarTracingDB's local storage, plus helpers that CarTracingDBCloudTest
 * reuses. newDatabase resets the static state in StaticValueClass and opens a database on an
 * activity that has not been started. storeCar inserts a car as the add-car form does, and
 * loadCars reloads cars as the main screen does at start. Fueling records take their car from
 * currentCar, and the fueling-table read follows whichever car loadCars made current, so tests
 * call loadCars before each car's inserts and reads. The tests cover a full car round trip, the
 * recomputed mileage gain of the next fueling record, and the copy of the bundled brand database.
 */
package com.almeren.cartracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarTracingDBTest {

    CarTracingDB db;

    /** A fresh database and fresh shared state, as at a first start. */
    static CarTracingDB newDatabase() {
        // Clears every static list and counter the database fills, so a test does not see cars
        // left from an earlier test in the same JVM.
        StaticValueClass.cars.clear();
        StaticValueClass.carNum = 0;
        StaticValueClass.currentCar = new Car();
        StaticValueClass.maintainItemInfos.clear();
        StaticValueClass.FuelingConsumeRecords.clear();
        StaticValueClass.repairLists.clear();
        // Starts false. The cloud test sets it true only around the item inserts it wants
        // uploaded.
        StaticValueClass.cloudTransferFlag = false;
        // The activity is built but not set up, and only serves as the Context for the database.
        StaticValueClass.carTracingDB = new CarTracingDB(Robolectric.buildActivity(MainPageActivity.class).get());
        return StaticValueClass.carTracingDB;
    }

    /** Stores a new car as CreateNewCarFragment does. */
    static Car storeCar(CarTracingDB db, String license, int miles) {
        // The fifth argument is the value that comes back as oilVolumn, as the round-trip test
        // checks with 55.5.
        Car car = new Car(db.getNewCarId(), license, "", miles, 70f);
        car.flag = 1;
        car.brandName = "奥迪  A4L 1.8T\n2015款 30 TFSI 自动舒适型";
        // Runs before insertNewCar so fuelingInfo is stored, and the round-trip test compares it
        // after the reload.
        car.createNewFuelingStatistic();
        db.insertNewCar(car);
        return car;
    }

    /** Reads the cars back as MainPageActivity does at start, with carCode the saved current car. */
    static void loadCars(CarTracingDB db, int carCode) {
        StaticValueClass.cars.clear();
        StaticValueClass.carNum = 0;
        // A blank Car with only carCode set. getAllCars is expected to replace it with the stored
        // car of that code, which the round-trip test checks by identity.
        StaticValueClass.currentCar = new Car();
        StaticValueClass.currentCar.carCode = carCode;
        db.getAllCars();
        db.selectFuelingConsumeRecords(carCode, StaticValueClass.FuelingConsumeRecords);
    }

    @Before
    public void setUp() {
        db = newDatabase();
    }

    @Test
    public void carStoredIsReadBackAfterARestart() {
        Car car = new Car(db.getNewCarId(), "京A·12345", "", 12000, 55.5f);
        car.flag = 1;
        car.brandName = "丰田  卡罗拉 1.6L\n2014款 1.6L 手动 GL";
        car.carColor = "白色";
        car.registerDate = "2014/03/05";
        car.carInspectDivider = 2;
        car.insuranceDate = "2015/01/10";
        car.insuranceDivider = 1;
        car.fuelingInitDate = "2015/03/01";
        car.totalOilVolume = 40.5f;
        car.totalFuelingCost = 300.5f;
        car.createNewFuelingStatistic();
        db.insertNewCar(car);

        // Reloading stands for a restart: the car read back must be a new object that is also the
        // list's first entry.
        loadCars(db, car.carCode);

        Car read = StaticValueClass.currentCar;
        assertEquals(1, StaticValueClass.carNum);
        assertTrue(read != car && read == StaticValueClass.cars.get(0));
        // The string fields are joined with '|' so a single failure message shows all of them.
        assertEquals("京A·12345|丰田  卡罗拉 1.6L\n2014款 1.6L 手动 GL|白色|2014/03/05|2|2015/01/10|1|2015/03/01",
                read.carLicense + "|" + read.brandName + "|" + read.carColor + "|" + read.registerDate + "|" + read.carInspectDivider
                        + "|" + read.insuranceDate + "|" + read.insuranceDivider + "|" + read.fuelingInitDate);
        assertEquals(12000, read.currentMiles);
        assertEquals(55.5f, read.oilVolumn, 0);
        assertEquals(40.5f, read.totalOilVolume, 0);
        assertEquals(300.5f, read.totalFuelingCost, 0);
        assertEquals(car.fuelingInfo, read.fuelingInfo);
    }

    /**
     * Builds a record for whichever car loadCars last made current, and every record carries the
     * same date.
     */
    static FuelingRecord fueling(int miles, float volume, float cost) {
        FuelingRecord record = new FuelingRecord(0, miles, volume, cost, 0f);
        record.date = "2015/03/05";
        record.car_code = StaticValueClass.currentCar.carCode;
        record.car_license = StaticValueClass.currentCar.carLicense;
        return record;
    }

    @Test
    public void fuelingBetweenTwoRecordsRecomputesOnlyThisCarsNextRecord() {
        // Two cars each get records at 10000 and 10500 km, so a change to one car's neighbours
        // would show up in the other car.
        Car other = storeCar(db, "京B·22222", 10000);
        loadCars(db, other.carCode);
        db.insertFuelingRecord(fueling(10000, 40f, 300f));
        db.insertFuelingRecord(fueling(10500, 35f, 262.5f));
        Car car = storeCar(db, "京A·12345", 10000);
        loadCars(db, car.carCode);
        db.insertFuelingRecord(fueling(10000, 50f, 400f));
        db.insertFuelingRecord(fueling(10500, 30f, 240f));

        // The new record at 10250 km sits between the second car's 10000 and 10500 records.
        db.insertFuelingRecord(fueling(10250, 20f, 150f));

        Cursor cursor = db.selectFuelingTable();
        cursor.moveToFirst();
        // For the second car the first row reads (+250), a 250 km gap that only exists once the
        // 10250 record lies between 10000 and 10500.
        assertEquals("(+250)", cursor.getString(cursor.getColumnIndex(CarTracingDB.FUELING_ADD_MILES)));
        // Switching the current car makes selectFuelingTable read the first car's records.
        loadCars(db, other.carCode);
        cursor = db.selectFuelingTable();
        cursor.moveToFirst();
        // The first car still reads (+500), which is 10500 − 10000, so the insert left its records
        // alone.
        assertEquals("(+500)", cursor.getString(cursor.getColumnIndex(CarTracingDB.FUELING_ADD_MILES)));
    }

    @Test
    public void brandDatabaseIsCopiedOutAndAnswersTheChoosersQueries() {
        // Deleting any earlier copy makes the copy happen during this test, so its file size can
        // be checked at the end.
        File databases = new File(Environment.getDataDirectory(), "data/com.example.cartracing/databases");
        databases.mkdirs();
        new File(databases, "car_brand.db").delete();

        // the queries of CarBrandFragment, CarSericeFragment and CarModelFragment
        SQLiteDatabase brands = db.getCarBrandDatabase();
        // Brands grouped by name and ordered by letter, as the brand list reads them.
        Cursor cursor = brands.query("car_brand_table", new String[] {"letter", "brand"}, null, null, "brand", null, "letter asc");
        assertTrue(cursor.getCount() >= 5);
        cursor = brands.query("car_brand_table", new String[] {"producer", "serice"}, "brand = ?", new String[] {"奥迪"}, "producer,serice", null, "producer");
        assertTrue(cursor.getCount() >= 2);
        cursor.moveToFirst();
        // Takes the producer and series of the first row above and asks for their models, newest
        // year first.
        cursor = brands.query("car_brand_table", new String[] {"pyear", "oilunit", "model"}, "brand =? and producer=? and serice=?",
                new String[] {"奥迪", cursor.getString(0), cursor.getString(1)}, null, null, "pyear desc");
        assertTrue(cursor.getCount() >= 2);
        cursor.moveToFirst();
        // For example, the model AppRun uses, "2015款 30 TFSI 自动舒适型", begins with a pyear of 2015,
        // then 款 and a space.
        assertTrue(cursor.getString(2).startsWith(cursor.getString(0) + "款 "));
        brands.close();
        assertTrue(new File(databases, "car_brand.db").length() > 0);
    }
}
