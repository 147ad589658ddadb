/*
 * Checks that Commands.doCommand turns a console line into a broadcast: the first word picks the
 * action, and the remaining words travel as the extras argsLen and arg0 onward. An unknown first
 * word returns false and sends nothing. A receiver for all five console actions rebuilds each
 * broadcast as a line so the result can be compared as one string.
 */
package com.bellelor.eportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

	@Test
	public void knownCommandsReachTheConsoleReceiversAndUnknownOnesDoNot() {
		Application app = RuntimeEnvironment.getApplication();
		final List<String> received = new ArrayList<String>();
		IntentFilter filter = new IntentFilter();
		for (String a : new String[] { "LOAD", "REFRESH", "SHOW_CONSOLE", "HIDE_CONSOLE", "CLEAR_CONSOLE" }) {
			filter.addAction("BROADCAST_ACTION_" + a);
		}
		// reads the extras as MainActivity's receiver does
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				int alen = intent.getExtras().getInt("argsLen");
				String line = intent.getAction();
				for (int i = 0; i < alen; i++) {
					line += " " + intent.getExtras().getString("arg" + i);
				}
				received.add(line);
			}
		}, filter);

		assertTrue(Commands.doCommand(app, "load file:///a/index.html"));
		// hide maps to BROADCAST_ACTION_HIDE_CONSOLE and carries no arguments.
		assertTrue(Commands.doCommand(app, "hide"));
		assertFalse(Commands.doCommand(app, "reboot now"));
		// Broadcasts are delivered on the main looper, so it is run until idle before the check.
		shadowOf(Looper.getMainLooper()).idle();

		// Only the two known commands arrive, in the order they were sent; reboot sent nothing.
		assertEquals("[BROADCAST_ACTION_LOAD file:///a/index.html, BROADCAST_ACTION_HIDE_CONSOLE]",
				received.toString());
	}
}
