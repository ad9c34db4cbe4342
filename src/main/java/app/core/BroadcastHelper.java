/*
 * Wraps LocalBroadcastManager so receivers register, unregister and receive intents only within
 * the process, and smooths sensor readings with an exponential low-pass filter. getInstance builds
 * a new wrapper on every call, but each wrapper forwards to the manager that
 * LocalBroadcastManager.getInstance returns for the context.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-process broadcasts over support-v4's LocalBroadcastManager, and the compass's sensor smoothing.
 */
public final class BroadcastHelper
	{
	/**
	 * Weight of the newest reading; 0.25 keeps three quarters of the previous value.
	 */
	private static final float ALPHA = 0.25f;
	private final LocalBroadcastManager manager;

	private BroadcastHelper(Context context)
		{
		manager = LocalBroadcastManager.getInstance(context);
		}

	public static BroadcastHelper getInstance(Context context)
		{
		return new BroadcastHelper(context);
		}

	public void register(BroadcastReceiver receiver, IntentFilter filter)
		{
		manager.registerReceiver(receiver, filter);
		}

	public void unregister(BroadcastReceiver receiver)
		{
		manager.unregisterReceiver(receiver);
		}

	public boolean sendBroadcast(Intent intent)
		{
		return manager.sendBroadcast(intent);
		}

	/**
	 * Low-pass filter: moves each previous value a fraction ALPHA towards the new input.
	 */
	public static float[] lowPass(float[] input, float[] previous)
		{
		float[] output = new float[input.length];
		for (int i = 0; i < input.length; i++)
			output[i] = previous[i] + ALPHA * (input[i] - previous[i]);
		return output;
		}
	}
