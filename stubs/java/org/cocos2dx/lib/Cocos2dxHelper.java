/* Stand-in for cocos2d-x's Cocos2dxHelper (stubs/): gives the running Cocos2dxActivity. */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {

	public static Activity getActivity() {
		return (Activity) Cocos2dxActivity.getContext();
	}
}
