/* Stand-in for cocos2d-x's Cocos2dxGLSurfaceView (stubs/): a GLSurfaceView without renderer, drawn as a plain dark background. */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		// Stands where the game would render.
		setBackgroundColor(0xff1a1a26);
	}
}
