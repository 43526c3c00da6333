/*
 * Runs CarTracingProvider's home-screen widget through Robolectric's AppWidgetManager and
 * AlarmManager shadows, with the replacement server behind the network calls. The Launcher shadow
 * passes each update addressed to the provider on to every widget id, so views read through
 * getViewFor show it. freshProcess blanks the static state that a process started only for the
 * widget would lack. The tests add a widget after a car is added in the app, from saved
 * preferences alone, after an alarm once the city is known, and through UpdateService started by
 * the app. They also check that disabling the last widget cancels the repeating alarm. Most widget
 * checks end by rebuilding the view as after a rotation.
 */
package com.almeren.cartracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.example.cartracing.R;

import cartracing.server.ReplacementServer;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget as the launcher runs it: added, refreshed by its alarm and by the app, removed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarTracingProviderTest.Launcher.class)
public class CarTracingProviderTest {

	/** Frees port 80 for the tests that bind their own server there. */
	@AfterClass
	public static void stopServer() {
		ReplacementServer.stop();
	}

	/** The launcher's side: an update for the provider reaches each of its widgets, as AppWidgetService hands it on. */
	@Implements(AppWidgetManager.class)
	public static class Launcher extends ShadowAppWidgetManager {
		@Implementation
		protected synchronized void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * Instance fields, so each test's new instance reads the application and shadows Robolectric
	 * sets up for that test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/** The launcher inflates the widget again from the last update it keeps (rotation, restart): car and tap stay. */
	private void assertKeptAfterRotation(int id, String miles) {
		widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
		View widget = widgets.getViewFor(id);
		assertEquals(miles, text(widget, R.id.widgetCurrentMiles));
		widget.findViewById(R.id.widgetView).performClick();
		// The click must start MainPageActivity, read from the next activity start the shadow
		// recorded.
		assertEquals(MainPageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** A process the launcher starts for the widget: the app has not run in it. */
	private static void freshProcess() {
		// A blank car and empty city, weather and restriction strings, so the widget has only
		// SharedPreferences and its own fetches to go on.
		StaticValueClass.currentCar = new Car();
		StaticValueClass.currentCity = "";
		StaticValueClass.weatherInfo = "";
		StaticValueClass.limitedNumberInfo = "";
	}

	@Test
	public void addedWidgetShowsTheCarOpensTheAppAndFetchesTheDay() {
		// Started and emptied before the app runs, so its requests reach an empty server.
		AppRun.server();
		// Adding a car in the app first gives currentCar the plate, miles and the Audi brand that
		// AppRun.addCar chooses.
		addCarInApp("A123456", 12345);

		int id = widgets.createWidget(CarTracingProvider.class, R.layout.widget_layout);
		View widget = widgets.getViewFor(id);
		// The weather arrives from a background fetch, so the main looper runs until it lands.
		AppRun.waitUntil(() -> text(widget, R.id.weather).equals("晴"));

		assertEquals("晴", text(widget, R.id.weather));
		assertEquals("12345", text(widget, R.id.widgetCurrentMiles));
		// The shown plate has 京 in front of the typed A123456, while the saved plate in the next
		// test is shown unchanged.
		assertEquals("京A123456", text(widget, R.id.carLicense));
		assertEquals(StaticValueClass.getBrandMarkDrawableId("奥迪"),
				shadowOf(((ImageView) widget.findViewById(R.id.brandMark)).getDrawable()).getCreatedFromResId());
		assertEquals("北京市", text(widget, R.id.districtText));
		assertTrue(text(widget, R.id.weekDay).startsWith("星期"));
		// Either form of the restriction text is accepted.
		assertTrue(text(widget, R.id.limitedNumber).matches("限行尾号.*|不限行"));
		assertEquals(1, alarms.getScheduledAlarms().size());
		// There is one repeating alarm every 5 hours: 5 × 60 × 60 × 1000 = 18,000,000 ms.
		assertEquals(5 * 60 * 60 * 1000, alarms.getScheduledAlarms().get(0).getIntervalMs());

		widget.findViewById(R.id.widgetView).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MainPageActivity.class.getName(), open.getComponent().getClassName());
		assertKeptAfterRotation(id, "12345");
	}

	private static MainPageActivity addCarInApp(String plate, int miles) {
		MainPageActivity ma = AppRun.startMain();
		AppRun.addCar(ma, plate, miles);
		return ma;
	}

	@Test
	public void widgetOfAFreshProcessShowsTheSavedCar() {
		freshProcess();
		// Only preferences describe the car here. BRAND_INDEX holds a drawable resource id, which
		// the widget is expected to show as is.
		app.getSharedPreferences("CarInfo", Context.MODE_PRIVATE).edit().putInt("MILES", 800)
				.putString("LICENSE", "沪B54321").putInt("BRAND_INDEX", R.drawable.dos).commit();

		View widget = widgets.getViewFor(widgets.createWidget(CarTracingProvider.class, R.layout.widget_layout));

		assertEquals("800", text(widget, R.id.widgetCurrentMiles));
		assertEquals("沪B54321", text(widget, R.id.carLicense));
		assertEquals(R.drawable.dos,
				shadowOf(((ImageView) widget.findViewById(R.id.brandMark)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void alarmRefreshesTheDayOnceTheCityIsKnown() throws Exception {
		AppRun.server();
		freshProcess();
		// Miles only, so the widget has something to show while the city is still empty.
		app.getSharedPreferences("CarInfo", Context.MODE_PRIVATE).edit().putInt("MILES", 800).commit();
		int id = widgets.createWidget(CarTracingProvider.class, R.layout.widget_layout);
		View widget = widgets.getViewFor(id);
		// the first refresh runs before the location fix arrives on the main looper
		for (int i = 0; i < 200 && text(widget, R.id.weekDay).isEmpty(); i++)
			Thread.sleep(50);
		// Before the city is known the district stays blank, even though the first refresh has
		// already written the weekday.
		assertEquals("", text(widget, R.id.districtText));

		// The single scheduled alarm is the repeating one created with the widget.
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		AppRun.waitUntil(() -> StaticValueClass.currentCity.equals("北京市"));
		// Firing it sends the refresh again now that 北京市 is known, so the weather and district
		// fill in.
		alarms.fireAlarm(scheduled.get(0));
		AppRun.waitUntil(() -> text(widget, R.id.weather).equals("晴"));

		assertEquals("北京市", text(widget, R.id.districtText));
		assertTrue(text(widget, R.id.limitedNumber).matches("限行尾号.*|不限行"));
		assertKeptAfterRotation(id, "800");
	}

	@Test
	public void appCopiesTheCurrentCarIntoTheWidget() {
		AppRun.server();
		freshProcess();
		// The widget exists before the app runs, so adding a car has to reach it by starting
		// UpdateService.
		int id = widgets.createWidget(CarTracingProvider.class, R.layout.widget_layout);
		View widget = widgets.getViewFor(id);
		addCarInApp("C678901", 4321);

		// Robolectric only records the start, so the test builds and runs the service itself with
		// that intent.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(CarTracingProvider.UpdateService.class.getName(), start.getComponent().getClassName());
		ServiceController<CarTracingProvider.UpdateService> service =
				Robolectric.buildService(CarTracingProvider.UpdateService.class, start).create().startCommand(0, 1);

		assertEquals("4321", text(widget, R.id.widgetCurrentMiles));
		assertEquals("京C678901", text(widget, R.id.carLicense));
		assertEquals("北京市", text(widget, R.id.districtText));
		// The service stops itself once its one update is done.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertKeptAfterRotation(id, "4321");
	}

	@Test
	public void removingTheLastWidgetCancelsTheAlarm() {
		AppRun.server();
		int id = widgets.createWidget(CarTracingProvider.class, R.layout.widget_layout);
		// Creating the widget is enough to schedule the alarm.
		assertEquals(1, alarms.getScheduledAlarms().size());

		// The test delivers ACTION_APPWIDGET_DISABLED directly to the provider, the broadcast sent
		// once the last widget is removed.
		widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));

		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
