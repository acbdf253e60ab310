/*
 * Stand-in for the Cocos2d-x engine's GL surface view (org.cocos2dx.lib). There is no renderer and
 * no GL thread here, so a queued event runs at once on the caller's thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
	private static Cocos2dxGLSurfaceView sInstance = null;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		sInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}

	public void queueEvent(Runnable event) {
		event.run();
	}
}
