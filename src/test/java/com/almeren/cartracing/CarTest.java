package com.almeren.cartracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarTest {

    @Test
    public void fuelingStatisticSpreadsTotalsOverTheDistance() throws Exception {
        Car car = new Car();
        car.fuelingInfo = "";
        car.createNewFuelingStatistic();
        car.updateCurrentStatistic(100, 100, 0, 0, 0);
        car.totalFuelingCost = 200;
        car.totalOilVolume = 40;
        car.updateCurrentStatistic(0, 500, 0, 0, 2);
        car.saveCurrentFuelingStatistic();

        String info = car.currentFuelingSattisticInfo();
        assertTrue(info, info.startsWith("100公里~500公里\n 0.50元/公里  0.10升/公里\n"));
        assertEquals(1, new org.json.JSONArray(car.fuelingInfo).length());
    }
}
