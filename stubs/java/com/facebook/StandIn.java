/* Stand-in control for the Facebook SDK stand-ins (stubs/): the stand-in users, who logs in, how the next login or dialog ends. */
package com.facebook;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * All users are friends of each other. A user becomes an app user by logging in; Graph's
 * /me/friends lists the app users, /me/invitable_friends the others. Static state outlives a test:
 * tests call reset() first.
 */
public final class StandIn {

	public static final int SUCCESS = 0;
	public static final int CANCEL = 1;
	public static final int ERROR = 2;

	/** {id, name, email}; email null means the user shares none. */
	private static List<String[]> users;
	private static int loggingIn;
	private static Set<String> appUsers;
	private static int nextLogin;
	private static int nextDialog;

	static {
		reset();
	}

	private StandIn() {
	}

	/** Three users 1000000000000001..3 ("Stand-in User n", standin-n@example.com), user 1 logs in, all outcomes SUCCESS. */
	public static synchronized void reset() {
		users = new ArrayList<String[]>();
		for (int i = 1; i <= 3; i++) {
			users.add(new String[] {"100000000000000" + i, "Stand-in User " + i, "standin-" + i + "@example.com"});
		}
		loggingIn = 0;
		appUsers = new HashSet<String>();
		nextLogin = SUCCESS;
		nextDialog = SUCCESS;
	}

	/** Adds the user (or replaces the one with this id) and makes it the one the next logins sign in. */
	public static synchronized void setUser(String id, String name, String email) {
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i)[0].equals(id)) {
				users.set(i, new String[] {id, name, email});
				loggingIn = i;
				return;
			}
		}
		users.add(new String[] {id, name, email});
		loggingIn = users.size() - 1;
	}

	/** SUCCESS, CANCEL or ERROR for the next login only. */
	public static synchronized void setNextLogin(int outcome) {
		nextLogin = outcome;
	}

	/** SUCCESS, CANCEL or ERROR for the next game request or share dialog only. */
	public static synchronized void setNextDialog(int outcome) {
		nextDialog = outcome;
	}

	public static synchronized String[] loggingInUser() {
		return users.get(loggingIn).clone();
	}

	public static synchronized int takeLoginOutcome() {
		int outcome = nextLogin;
		nextLogin = SUCCESS;
		return outcome;
	}

	public static synchronized int takeDialogOutcome() {
		int outcome = nextDialog;
		nextDialog = SUCCESS;
		return outcome;
	}

	public static synchronized void addAppUser(String id) {
		appUsers.add(id);
	}

	static synchronized boolean isAppUser(String id) {
		return appUsers.contains(id);
	}

	/** The user with this id, or null. */
	static synchronized String[] user(String id) {
		for (String[] u : users) {
			if (u[0].equals(id)) {
				return u.clone();
			}
		}
		return null;
	}

	/** Everyone but the user with this id, in list order. */
	public static synchronized List<String[]> friendsOf(String id) {
		List<String[]> friends = new ArrayList<String[]>();
		for (String[] u : users) {
			if (!u[0].equals(id)) {
				friends.add(u.clone());
			}
		}
		return friends;
	}
}
