package com.bellelor.eportal;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The debug console's commands. A command line is a command word and its arguments, separated by
 * blanks; it is sent as a broadcast whose extras carry the arguments as "argsLen" and "arg0" ..
 * "arg(argsLen-1)", for the receivers of MainActivity and SplashAct.
 * <ul>
 * <li>load URL - loads URL in the web view</li>
 * <li>refresh</li>
 * <li>show / hide / clear - shows, hides or clears the console</li>
 * </ul>
 */
public class Commands {
	private static final Map<String, String> ACTIONS = new HashMap<String, String>();

	static {
		ACTIONS.put("load", "BROADCAST_ACTION_LOAD");
		ACTIONS.put("refresh", "BROADCAST_ACTION_REFRESH");
		ACTIONS.put("show", "BROADCAST_ACTION_SHOW_CONSOLE");
		ACTIONS.put("hide", "BROADCAST_ACTION_HIDE_CONSOLE");
		ACTIONS.put("clear", "BROADCAST_ACTION_CLEAR_CONSOLE");
	}

	/**
	 * Sends the command's broadcast. Returns false, sending nothing, for an unknown command.
	 */
	public static boolean doCommand(Context context, String command) {
		// A blank line trims to "" and splits to [""], which no action matches, so it returns
		// false.
		String[] words = command.trim().split("\\s+");
		// Locale.ENGLISH keeps the lowercasing independent of the device language.
		String action = ACTIONS.get(words[0].toLowerCase(Locale.ENGLISH));
		if (action == null) {
			return false;
		}
		Intent intent = new Intent(action);
		intent.putExtra("argsLen", words.length - 1);
		for (int i = 1; i < words.length; i++) {
			intent.putExtra("arg" + (i - 1), words[i]);
		}
		context.sendBroadcast(intent);
		return true;
	}
}
