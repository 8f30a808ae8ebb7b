/*
 * STAND-IN for the Cocos2d-x engine's GL view. The engine and the native game that draws into it
 * are not part of this project; this plain view only fills the screen and runs what is posted to it
 * (View.post, on the UI thread), which is all the Java side asks of it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		// A plain View showing only this colour, unlike the engine's GLSurfaceView, which renders
		// with OpenGL.
		setBackgroundColor(0xFF0B4F6C);
	}
}
