package org.cocos2dx.FishingJoy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.cocos2dx.lib.PlatformWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FishingJoyActivityTest {
	@Test
	public void launchingTheGameSetsUpThePlatformAndTheGameScreen() {
		FishingJoy2 activity = Robolectric.buildActivity(FishingJoy2.class).setup().get();

		assertSame(activity, PlatformWrapper.getActivity());
		assertNotNull(PlatformWrapper.getUIHandler());
		assertSame(activity.glSurfaceView, PlatformWrapper.getCocos2dxGLSurfaceView());

		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertTrue(isInside(PlatformWrapper.getCocos2dxGLSurfaceView(), content));
		assertTrue(activity.overlayLayout instanceof AbsoluteLayout);
		assertTrue(isInside(activity.overlayLayout, content));
		assertTrue(content.findViewById(R.id.adLayout) instanceof LinearLayout);
		View loading = content.findViewById(R.id.networkLoadingLayout);
		assertTrue(loading instanceof LinearLayout);
		assertEquals(View.GONE, loading.getVisibility());
		assertTrue(loading.findViewById(R.id.networkLoadingAnimationView) instanceof ImageView);
	}

	private static boolean isInside(View view, ViewGroup group) {
		for (View parent = view; parent != null; parent = parent.getParent() instanceof View ? (View) parent.getParent() : null) {
			if (parent == group) {
				return true;
			}
		}
		return false;
	}
}
