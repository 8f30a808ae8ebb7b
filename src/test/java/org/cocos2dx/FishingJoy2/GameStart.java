package org.cocos2dx.FishingJoy2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.game.ShadowNativeWrapper;
import org.cocos2dx.server.GameRoutes;
import org.cocos2dx.server.PayRoutes;
import org.cocos2dx.server.ShareRoutes;
import org.cocos2dx.server.StandInServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game under Robolectric with the stand-ins (the native game's shadow, the engine view,
 * the stand-in server), takes it through create, start and resume, prints what it shows and what
 * reached the native side, and saves a picture of the screen to target/game-start.png.
 * Not part of the normal test run: mvn -B test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {
	@Test
	public void start() throws Exception {
		org.cocos2dx.server.AdRoutes.install();
		ShareRoutes.install();
		StandInServer.start(80, 3001);
		GameRoutes.install();
		PayRoutes.install();
		try {
			ActivityController<FishingJoy2> controller = Robolectric.buildActivity(FishingJoy2.class);
			controller.create();
			say("created");
			controller.start();
			say("started");
			controller.resume().visible();
			// Some of the game's start-up runs only once the window has focus.
			controller.windowFocusChanged(true);
			say("resumed");
			// The start-up requests run on their own threads; what they post comes back to the UI
			// thread.
			Thread.sleep(3000);
			shadowOf(Looper.getMainLooper()).idle();

			FishingJoy2 activity = controller.get();
			View screen = activity.getWindow().getDecorView();
			say("== screen");
			printViews(screen, "  ");
			say("== dialogs");
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				say("  " + dialog.getClass().getSimpleName() + (dialog.isShowing() ? " (showing)" : ""));
				printViews(dialog.getWindow().getDecorView(), "    ");
			}
			say("== toasts");
			for (Toast toast : shadowOf(activity.getApplication()).getShownToasts()) {
				// A toast's text is read from its shadow's field.
				say("  " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
			}
			say("== activities started");
			// Each call takes one intent off the queue, until none is left.
			for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
				say("  " + intent);
			}
			say("== broadcasts sent");
			for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
				say("  " + intent);
			}
			say("== native callbacks");
			// Threads the game started may still be adding callbacks.
			synchronized (ShadowNativeWrapper.callbacks) {
				for (String call : ShadowNativeWrapper.callbacks) {
					say("  " + call);
				}
			}
			say("== server requests");
			synchronized (StandInServer.requests) {
				for (StandInServer.Request request : StandInServer.requests) {
					say("  " + request.method + " " + request.host + request.path
							+ (request.query == null ? "" : "?" + request.query));
				}
			}
			File picture = savePicture(screen, new File("target/game-start.png"));
			say("== screen picture: " + picture.getAbsolutePath());
			controller.pause().stop().destroy();
		} finally {
			// Stopped even when a step fails, so the ports are free for the next run.
			StandInServer.stop();
		}
	}

	private static void say(String line) {
		System.out.println(line);
	}

	private static void printViews(View view, String indent) {
		String id = "";
		if (view.getId() != View.NO_ID) {
			try {
				id = " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
				// Views whose id has no resource name are printed by number.
				id = " #" + view.getId();
			}
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String visibility = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
		say(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x" + view.getHeight() + visibility);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printViews(group.getChildAt(i), indent + "  ");
			}
		}
	}

	private static File savePicture(View view, File file) throws Exception {
		// createBitmap refuses a zero width or height, which an unmeasured view has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless; the quality value does not change the result.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
