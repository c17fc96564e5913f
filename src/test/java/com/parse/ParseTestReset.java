package com.parse;

/** Parse keeps its state in statics; tests reset it so that the next Application.onCreate can initialize again. */
public final class ParseTestReset {
	private ParseTestReset() {
	}

	public static void reset() {
		// Logs out before destroy, while Parse still holds the current user.
		ParseUser.logOut();
		Parse.destroy();
	}
}
