package com.almeren.cartracing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.almeren.cartracing.fragment.CreateNewCarFragment;
import com.example.cartracing.R;

import cartracing.server.ReplacementServer;

import java.util.Arrays;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test support shared by the screen tests: the replacement server, the main screen as a later start opens it,
 * a car added through the add-car form's own OK button, and the main looper run until a condition holds.
 */
public final class AppRun {
	private AppRun() {
	}

	/** The replacement server, started once for the JVM and emptied. */
	public static ReplacementServer server() {
		ReplacementServer server = ReplacementServer.start();
		server.clear();
		return server;
	}

	/** Runs the main looper until the condition holds, or ten seconds pass. */
	public static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts MainPageActivity as a start after the welcome pages does, and lets its start-up run. */
	public static MainPageActivity startMain() {
		return mainController().get();
	}

	/** As startMain, giving the controller that turns the phone. */
	public static ActivityController<MainPageActivity> mainController() {
		RuntimeEnvironment.getApplication().getSharedPreferences("CarInfo", Context.MODE_PRIVATE)
				.edit().putInt("FIRST_USE", 1).commit();
		ActivityController<MainPageActivity> controller = Robolectric.buildActivity(MainPageActivity.class).setup();
		MainPageActivity ma = controller.get();
		waitUntil(() -> ma.maintainItemDB != null && ma.findViewById(R.id.currentCarMiles) != null);
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The add-car form on the screen (the one the start opened by itself with no car), else a new one opened. */
	public static CreateNewCarFragment newCarForm(MainPageActivity ma) {
		CreateNewCarFragment form = (CreateNewCarFragment) ma.getSupportFragmentManager().findFragmentByTag("newCar");
		if (form == null || !form.isAdded()) {
			ma.loadCreateNewCarFragment();
			shadowOf(Looper.getMainLooper()).idle();
			form = ma.createNewCarFragment;
		}
		return form;
	}

	/** Fills the add-car form (opened by itself with no car, or from the spinner's last row) and presses OK. */
	public static Car addCar(MainPageActivity ma, String plate, int miles) {
		CreateNewCarFragment form = newCarForm(ma);
		// As CarModelFragment hands a model of the shipped brand database back to the form.
		StaticValueClass.newCarBrand = "奥迪";
		StaticValueClass.newCarSerice = "A4L";
		StaticValueClass.newCarModel = "2015款 30 TFSI 自动舒适型";
		form.finishChooseBrand();
		((EditText) form.getView().findViewById(R.id.carLicenseNumber)).setText(plate);
		((EditText) form.getView().findViewById(R.id.currentMiles)).setText(String.valueOf(miles));
		form.getView().findViewById(R.id.newCarRegisterBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return StaticValueClass.currentCar;
	}

	/** Waits up to five seconds for each thread begun since the snapshot that runs the named class's code (or none yet); false if one goes on. */
	public static boolean threadsEnd(String className, Set<Thread> before) throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String stack = Arrays.toString(t.getStackTrace());
			if (!before.contains(t) && (stack.equals("[]") || stack.contains(className))) {
				t.join(5000);
				if (t.isAlive())
					return false;
			}
		}
		return true;
	}
}
