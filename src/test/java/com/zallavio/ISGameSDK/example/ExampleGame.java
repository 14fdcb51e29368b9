package com.zallavio.ISGameSDK.example;

import android.app.Activity;
import android.os.Bundle;

import com.zallavio.ISGameSDK.ISGame;
import com.zallavio.ISGameSDK.ISGameCallback;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SDK's short example: a game activity that starts the SDK, logs in and prints what comes back. */
public class ExampleGame extends Activity {
	/** What came back through ISGameCallback, as "name[args]", oldest first. */
	public static final List<String> RESULTS = new ArrayList<String>();

	public ISGame sdk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdk = ISGame.getInstance(this);
		sdk.setCallbsck_ISGame((ISGameCallback) Proxy.newProxyInstance(getClassLoader(),
				new Class<?>[] { ISGameCallback.class }, (proxy, method, args) -> {
					String result = method.getName() + Arrays.toString(args == null ? new Object[0] : args);
					RESULTS.add(result);
					System.out.println("ISGameCallback." + result);
					return null;
				}));
		sdk.startLogin();
	}
}
