package com.almeren.cartracing;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.almeren.cartracing.utils.MaintainRecord;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud copy: what CarTracingDB uploads and what it restores. The server here (www.carsync.example
 * is 127.0.0.1 through stubs/hosts) keeps the form each upload posts and answers a path with what a
 * test puts in answers, "[]" otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class CarTracingDBCloudTest {

    HttpServer server;
    final Map<String, String> answers = new ConcurrentHashMap<>();
    final Map<String, Map<String, String>> posted = new ConcurrentHashMap<>();
    CarTracingDB db;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getByName("www.carsync.example"), 80), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2) {
                    form.put(URLDecoder.decode(nameValue[0], UTF_8), URLDecoder.decode(nameValue[1], UTF_8));
                }
            }
            byte[] body = answers.getOrDefault(exchange.getRequestURI().getPath(), "[]").getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            posted.put(exchange.getRequestURI().getPath(), form);
        });
        server.start();
        db = CarTracingDBTest.newDatabase();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    Map<String, String> awaitPost(String path) throws InterruptedException {
        for (int i = 0; i < 200 && !posted.containsKey(path); i++) {
            Thread.sleep(50);
        }
        return posted.remove(path);
    }

    static String withLicense(String uploaded, String license) throws Exception {
        JSONArray array = new JSONArray(uploaded);
        for (int i = 0; i < array.length(); i++) {
            array.getJSONObject(i).put("license", license);
        }
        return array.toString();
    }

    @Test
    public void recordsRestoredFromTheCloudKeepTheirCostsAndVolumes() throws Exception {
        Car car = CarTracingDBTest.storeCar(db, "京A·12345", 10000);
        CarTracingDBTest.loadCars(db, car.carCode);
        db.insertMaintainRecord(new MaintainRecord(car.carCode, 1, "机油", 12500, 5000, 50f, 120f, "2015/03/05"));
        db.insertFuelingRecord(CarTracingDBTest.fueling(10000, 40f, 300f));
        RepairList repairList = new RepairList(car.carCode, 12000, "2015/03/05", 400f, "换刹车片");
        repairList.car_license = car.carLicense;
        repairList.repairItems.add(new RepairRecord(0, "刹车片", 100f, 300f, ""));
        db.insertOneRepairList(repairList);

        // the server gives back what it was sent, the licence under "license"
        answers.put("/get_maintain_record.php", withLicense(awaitPost("/post_maintain_record.php").get("maintainRecordJson"), car.carLicense));
        answers.put("/getFuelingInfo.php", withLicense(awaitPost("/postFuelingInfo.php").get("fuelingjson"), car.carLicense));
        JSONObject repair = new JSONObject(awaitPost("/postRespairInfo.php"));
        answers.put("/getRespairInfo.php", withLicense(new JSONArray().put(repair).toString(), car.carLicense));
        for (int i = 0; i < 100 && StaticValueClass.workSteps < 2; i++) {
            Thread.sleep(50);
        }

        // as PersonLoginFragment does
        StaticValueClass.workSteps = 0;
        StaticValueClass.cloudTransferFlag = true;
        db.getDataFromCloud();
        for (int i = 0; i < 200 && StaticValueClass.workSteps < 5; i++) {
            Thread.sleep(50);
        }
        StaticValueClass.cloudTransferFlag = false;

        ArrayList<String> records = new ArrayList<>();
        db.selectSignalMaintainItemRecord(records, 1);
        assertEquals("机油\n保养里程:12500公里    2015/03/05\n人工费:50.0元   材料费:120.0元", records.get(0));
        FuelingRecord fueling = db.getNearestFuelingRecord(10000, 0);
        assertEquals("40.0升 300.0元", fueling.volume + "升 " + fueling.cost + "元");
        db.selectRepairLists();
        RepairRecord item = StaticValueClass.repairLists.get(0).repairItems.get(0);
        assertEquals("刹车片 100.0 300.0", item.itemName + " " + item.pCost + " " + item.mCost);
    }

    @Test
    public void editingAnotherCarsItemsUploadsThatCarsItems() throws Exception {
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

        JSONObject uploaded = new JSONArray(awaitPost("/postMaintainInfo.php").get("maintainjson")).getJSONObject(0);
        assertEquals(other.carCode + " 7500", uploaded.getInt("car_code") + " " + uploaded.getInt("lifemiles"));
    }
}
