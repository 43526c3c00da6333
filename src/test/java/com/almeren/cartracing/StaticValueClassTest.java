package com.almeren.cartracing;

import static org.junit.Assert.assertEquals;

import com.almeren.cartracing.infoservice.GarageInfo;
import com.example.cartracing.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StaticValueClassTest {

    @Test
    public void maintainItemsSortAppliedFirstThenFewestSafeMiles() {
        StaticValueClass.maintainItemInfos.clear();
        int[][] markAndSafeMiles = {{0, 100}, {1, 3000}, {1, 150}, {0, 50}, {1, 3000}};
        for (int i = 0; i < markAndSafeMiles.length; i++) {
            MaintainItem item = new MaintainItem(1, i + 1, "item" + (i + 1), 5000, 0, 0, "", markAndSafeMiles[i][1], 0, 0, markAndSafeMiles[i][0]);
            StaticValueClass.maintainItemInfos.add(item);
        }

        StaticValueClass.sortMaintainItems();

        StringBuilder ids = new StringBuilder();
        for (MaintainItem item : StaticValueClass.maintainItemInfos) {
            ids.append(item.id);
        }
        assertEquals("32541", ids.toString());
    }

    @Test
    public void dateDifferenceCountsDaysAndIsZeroForAnUnreadableDate() {
        assertEquals(28, StaticValueClass.getDateDifference("2015/03/01", "2015/02/01"));
        assertEquals(-365, StaticValueClass.getDateDifference("2014/03/01", "2015/03/01"));
        assertEquals(61, StaticValueClass.getDateDifference("2015/5/1", "2015/3/1"));
        assertEquals(0, StaticValueClass.getDateDifference("2015/03/01", "点击设定"));
    }

    @Test
    public void garageIsInsertedInValidityOrder() {
        ArrayList<GarageInfo> garages = new ArrayList<>();
        for (int days : new int[] {30, 10, 50, 20, 40, 10, 60}) {
            GarageInfo garage = new GarageInfo();
            garage.validated_days = days;
            garage.name = "" + days + (garages.size());
            StaticValueClass.binaryInsertGarage(garages, garage);
        }

        StringBuilder names = new StringBuilder();
        for (GarageInfo garage : garages) {
            names.append(garage.name).append(' ');
        }
        assertEquals("101 105 203 300 404 502 606 ", names.toString());
    }

    @Test
    public void weatherDocumentGivesTodaysWeatherTemperatureAndCarWashAdvice() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<resp><city>北京</city><updatetime>15:37</updatetime><wendu>28</wendu>"
                + "<fengli>2级</fengli><shidu>40%</shidu><fengxiang>南风</fengxiang>"
                + "<yesterday><date_1>13日星期一</date_1><high_1>高温 30℃</high_1><low_1>低温 18℃</low_1>"
                + "<day_1><type_1>多云</type_1><fx_1>南风</fx_1><fl_1>微风</fl_1></day_1></yesterday>"
                + "<forecast><weather><date>14日星期二</date><high>高温 31℃</high><low>低温 19℃</low>"
                + "<day><type>晴</type><fengxiang>南风</fengxiang><fengli>3-4级</fengli></day>"
                + "<night><type>多云</type><fengxiang>北风</fengxiang><fengli>微风</fengli></night></weather>"
                + "<weather><date>15日星期三</date><high>高温 29℃</high><low>低温 17℃</low>"
                + "<day><type>小雨</type></day><night><type>阴</type></night></weather></forecast>"
                + "<zhishus><zhishu><name>晨练指数</name><value>适宜</value><detail>天气不错</detail></zhishu>"
                + "<zhishu><name>洗车指数</name><value>较适宜</value><detail>无雨且风力较小</detail></zhishu></zhishus></resp>";
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(gzip);
        out.write(xml.getBytes("UTF-8"));
        out.close();
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new ByteArrayEntity(gzip.toByteArray()));

        StaticValueClass.parseWeatherInfo(StaticValueClass.getJsonStringFromGZIP_TTT(response));

        assertEquals("晴 19℃~31℃ 洗车指数:较适宜",
                StaticValueClass.weatherInfo + " " + StaticValueClass.weatherTemperatureInfo + " " + StaticValueClass.clearCarInfo);

        StaticValueClass.parseWeatherInfo("<error>city not found</error>");
        assertEquals("晴", StaticValueClass.weatherInfo);
    }

    @Test
    public void brandMarkIsFoundByTheBrandBeforeTheTwoSpaces() {
        assertEquals(R.drawable.honda, StaticValueClass.getBrandMarkDrawableId("本田  雅阁 2.0L\n2015款 2.0L EX 豪华版"));
        assertEquals(R.drawable.citroen, StaticValueClass.getBrandMarkDrawableId("雪铁龙  "));
        assertEquals(R.drawable.dos, StaticValueClass.getBrandMarkDrawableId("自定义牌子  车系 车型"));
        assertEquals(R.drawable.dos, StaticValueClass.getBrandMarkDrawableId(null));
    }
}
