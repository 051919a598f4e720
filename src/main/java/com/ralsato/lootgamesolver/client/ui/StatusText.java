/*
 * Turns free-form diagnostic strings into short fixed labels, with one entry point for the
 * explorer and one for the solver. Each entry point lowercases the input with the root locale and
 * walks an ordered chain of substring and prefix tests, returning the label of the first rule that
 * matches, so an earlier rule hides any later rule it overlaps. Null or empty input yields
 * "Ready", and text that no rule matches goes through shorten, which collapses and truncates it.
 * No state is shared: every member is static and the class cannot be instantiated.
 */
package com.ralsato.lootgamesolver.client.ui;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Translates live internal diagnostics into compact, player-facing labels.
 */
public final class StatusText {
	/**
	 * Upper bound on fallback text from shorten, counting the three-character ellipsis, so a
	 * truncated result has at most 21 characters of text plus "...".
	 */
	private static final int MAX_LENGTH = 24;
	// The whole word win, so following or showing do not count.
	private static final Pattern WIN = Pattern.compile(".*\\bwin\\b.*");

	/**
	 * Private so the class is only used through its static methods.
	 */
	private StatusText() {
	}

	/**
	 * Maps an explorer diagnostic to a label. Because the first match wins, a message like
	 * "Waiting for chest to spawn" hits the chest block and returns "Finding Chests", and never
	 * reaches the generic "waiting" rule further down.
	 */
	public static String explorer(String detail) {
		if ((detail == null) || detail.isEmpty()) {
			return "Ready";
		}
		// Locale.ROOT keeps lowercasing independent of the user's default locale, so the English
		// keywords below match the same way on every machine.
		var text = detail.toLowerCase(Locale.ROOT);
		// Rules are checked in order; more specific wording comes before broad
		// fallbacks such as "waiting" or "search".
		if (text.contains("swim") || text.contains("shore")) {
			return "Swimming to Shore";
		}
		// Placed before the chest/reward block because "rewards remain" also contains "reward" and
		// would otherwise become a chest label.
		if (text.contains("full") && text.contains("rewards remain")) {
			return "Bags Full or Unavailable";
		}
		if (text.contains("backpack") || text.contains("packing")) {
			return "Packing Backpack Loot";
		}
		// The inner tests are ordered too: "Moving clear of chests" contains both "clear of" and
		// "moving", and returns "Leaving Chests" because that test runs first. Any other chest or
		// reward text falls back to "Checking Chests".
		if (text.contains("chest") || text.contains("reward")) {
			if (text.contains("jump") || text.contains("clear of")) {
				return "Leaving Chests";
			}
			if (text.contains("waiting") || text.contains("finding")) {
				return "Finding Chests";
			}
			if (text.contains("moving") || text.contains("position")) {
				return "Moving to Chests";
			}
			if (text.contains("opening")) {
				return "Opening Chest";
			}
			if (text.contains("collect")) {
				return "Collecting Loot";
			}
			if (text.contains("stopped")) {
				return "Looting Stopped";
			}
			return "Checking Chests";
		}
		if (text.contains("trash")) {
			return "Clearing Inventory";
		}
		if (text.contains("foliage") || text.contains("obstruction")) {
			return "Clearing Foliage";
		}
		if (text.contains("checkpoint") && text.contains("cleared")) {
			return "Checkpoint Done";
		}
		// The specific stage and board failures must precede the broad "stage" rule below, which
		// would otherwise label them "Opening Stage".
		if (text.contains("stage reveal failed")) {
			return "Stage Failed";
		}
		if (text.contains("board reveal failed")) {
			return "Board Failed";
		}
		if (text.contains("activator failed")
				|| text.contains("could not click floor activator")) {
			return "Activator Failed";
		}
		if (text.contains("activator did not open")) {
			return "Activator Stalled";
		}
		if (text.contains("opening floor activator")) {
			return "Opening Activator";
		}
		if (text.contains("opening lootgames master")) {
			return "Opening Master";
		}
		if (text.contains("revealing")) {
			return "Revealing Board";
		}
		if (text.contains("stage")) {
			return "Opening Stage";
		}
		if (text.contains("reopening")) {
			return "Reopening Board";
		}
		if (text.contains("searching for the next structure")
				|| text.contains("next structure")
				|| text.contains("exploring for structures")) {
			return "Searching Structures";
		}
		if (text.contains("puzzle solved") || text.contains("stage complete")) {
			return "Stage Complete";
		}
		if (text.contains("puzzle could not be located")
				|| text.contains("opened puzzle could not")) {
			return "Holding for Puzzle";
		}
		if (text.contains("puzzle did not open")) {
			return "Puzzle Stalled";
		}
		if (text.contains("reported a loss") || text.contains("lost")) {
			return "Puzzle Lost";
		}
		if (text.contains("could not reach the board center")
				|| text.contains("center; explorer held")) {
			return "Holding at Center";
		}
		if (text.contains("pre-routing") || text.contains("prerouting")) {
			return "Pre-routing to Puzzle";
		}
		if (text.contains("found nearby lootgame")) {
			return "Puzzle Found";
		}
		if (text.contains("arrived at lootgame")
				|| text.contains("arrived beside lootgame")) {
			return "Puzzle Ready";
		}
		if (text.contains("opening puzzle")
				|| text.contains("waiting for lootgames to create")) {
			return "Opening Puzzle";
		}
		if (text.contains("resuming")) {
			return "Resuming Puzzle";
		}
		if (text.contains("solving")) {
			return "Solving Puzzle";
		}
		if (text.contains("checking room board") || text.contains("checking board")) {
			return "Checking Board";
		}
		if (text.contains("target no longer loaded")) {
			return "Target Unloaded";
		}
		if (text.contains("returned to access entrance")) {
			return "Returned Outside";
		}
		if (text.contains("no usable tool")
				|| text.contains("needs cobblestone")
				|| text.contains("needs dirt")
				|| text.contains("keep a usable pickaxe")) {
			return "Mining Tool Needed";
		}
		// Any paused message stays in this block: the cause is picked from the listed keywords,
		// and plain "Paused" is the fallback.
		if (text.contains("paused")) {
			if (text.contains("movement keys")) {
				return "Paused by Keys";
			}
			if (text.contains("menu")) {
				return "Paused in Menu";
			}
			if (text.contains("damage")) {
				return "Paused from Damage";
			}
			if (text.contains("flight")) {
				return "Paused in Flight";
			}
			return "Paused";
		}
		// Needs both "save" and a failure word, so a successful save message does not match.
		if (text.contains("save") && (text.contains("could not") || text.contains("failed"))) {
			return "Save Error";
		}
		if (text.contains("low air")) {
			return "Low Air Underwater";
		}
		if (text.contains("baritone") && text.contains("busy")) {
			return "Baritone Busy";
		}
		if (text.contains("baritone") && text.contains("stopped")) {
			return "Search Stalled";
		}
		if (text.contains("no structures")) {
			return "No Structures Found";
		}
		// Entrance problems are checked before the broader blocked rules.
		if (text.contains("entrance") && (text.contains("no safe")
				|| text.contains("no verified") || text.contains("blocked"))) {
			return "Entrance Blocked";
		}
		// Blocked movement is classified by where it happened.
		if (text.contains("blocked") || text.contains("obstructed")
				|| text.contains("no safe")
				|| text.contains("no verified route")
				|| text.contains("no open room exit")
				|| text.contains("no walkable")
				|| text.contains("no longer safe")
				|| text.contains("still inside room")
				|| text.contains("stopped")) {
			// Location words are tested in order, so "blocked digging the room exit" reports "Exit
			// Blocked" rather than "Tunnel Blocked".
			if (text.contains("exit") || text.contains("return") || text.contains("room")) {
				return "Exit Blocked";
			}
			if (text.contains("dig") || text.contains("tunnel") || text.contains("mining")) {
				return "Tunnel Blocked";
			}
			if (text.contains("center")) {
				return "Center Blocked";
			}
			return "Route Blocked";
		}
		// The specific waiting reasons run before the bare "waiting" rule, which catches
		// everything else with that word.
		if (text.contains("waiting") && text.contains("tool")) {
			return "Waiting for Tool";
		}
		if (text.contains("waiting") && text.contains("land")) {
			return "Waiting for Land";
		}
		if (text.contains("waiting") && text.contains("placement")) {
			return "Waiting for Placement";
		}
		if (text.contains("waiting") && text.contains("terrain")) {
			return "Waiting for Chunks";
		}
		if (text.contains("waiting") && text.contains("safe route")) {
			return "Planning Route";
		}
		if (text.contains("waiting")) {
			return "Waiting";
		}
		if (text.contains("tool") && (text.contains("inventory") || text.contains("prepare"))) {
			return "Preparing Tool";
		}
		// Checked before the broader return/exit rule below.
		if (text.contains("return step") && (text.contains("place") || text.contains("block"))) {
			return "Placing Return Block";
		}
		// Prefix tests in this block look at the very first characters of the lowercased text,
		// which is not trimmed. For example, "finding saved exit" starts with "finding" and gives
		// "Planning Surface Exit", while "using saved exit" gives "Ascending to Surface".
		if (text.contains("exit") || text.contains("tunnel") || text.contains("return")
				|| text.contains("saved access route")
				|| text.contains("saved exit")) {
			if (text.contains("dig") || text.contains("mining")) {
				return "Digging to Surface";
			}
			if (text.startsWith("finding") || text.startsWith("checking")
					|| text.startsWith("planning") || text.startsWith("continuing")
					|| text.startsWith("rejoining")) {
				return "Planning Surface Exit";
			}
			return "Ascending to Surface";
		}
		if (text.contains("board center") || text.contains("room center")
				|| text.contains("lootgame; opening")) {
			return "Moving to Board";
		}
		if (text.contains("entrance") && (text.startsWith("walking")
			|| text.startsWith("moving") || text.startsWith("following"))) {
			return "Moving to Entrance";
		}
		if (text.contains("aiming")) {
			return "Aiming Mining Tool";
		}
		if (text.contains("dig") || text.contains("stair") || text.contains("mining")) {
			return "Digging Tunnel";
		}
		// Route-planning messages are recognised by how they start, not by any word inside them.
		if (text.startsWith("finding") || text.startsWith("checking")
				|| text.startsWith("planning") || text.startsWith("continuation")
				|| text.startsWith("next route") || text.startsWith("replanning")
				|| text.startsWith("rerouted")) {
			return "Planning Route";
		}
		if (text.contains("search") || text.contains("scan") || text.contains("terrain")) {
			return "Searching Structures";
		}
		if (text.startsWith("walk") || text.startsWith("following") || text.startsWith("moving")
				|| text.startsWith("aligning") || text.startsWith("centering")
				|| text.startsWith("exploring")) {
			return "Following Route";
		}
		// No rule matched, so the original casing is kept and only its whitespace and length are
		// reduced.
		return shorten(detail);
	}

	/**
	 * Maps a solver diagnostic to a label using the same first-match order. For example,
	 * "Navigating to set number" matches the "number" rule before the "reveal" rule is reached and
	 * returns "Moving to Number".
	 */
	public static String solver(String detail) {
		if ((detail == null) || detail.isEmpty()) {
			return "Ready";
		}
		var text = detail.toLowerCase(Locale.ROOT);
		// Foliage clearing takes priority over every other state.
		if (text.contains("clearing foliage") || text.contains("foliage")) {
			return "Clearing Foliage";
		}
		// Completion wins over any board wording in the same message.
		if (text.contains("solved") || text.contains("stage complete") || WIN.matcher(text).matches()
				|| (text.contains("confirmed") && text.contains("next stage"))) {
			return "Stage Complete";
		}
		if (text.contains("watching") || text.contains("sequence")) {
			return "Watching Sequence";
		}
		// Only waiting tied to the board or an update lands here. Other waiting text reaches the
		// bare "waiting" rule near the end.
		if (text.contains("waiting") && (text.contains("board") || text.contains("update"))) {
			return "Waiting for Board";
		}
		if (text.contains("setting") || text.contains("number")) {
			// The "navigat" stem matches both "navigate" and "navigating", and it separates
			// walking to a tile from acting on it.
			return text.contains("navigat") ? "Moving to Number" : "Setting Number";
		}
		if (text.contains("reveal")) {
			return text.contains("navigat") ? "Moving to Reveal" : "Revealing Tile";
		}
		if (text.contains("flag")) {
			return text.contains("navigat") ? "Moving to Flag" : "Flagging Tile";
		}
		// Reached only when the text mentions no number, reveal or flag action, so the target tile
		// kind is unknown.
		if (text.contains("navigating")) {
			return "Moving to Tile";
		}
		if (text.contains("disabled")) {
			return "Solver Disabled";
		}
		if (text.contains("no supported") || text.contains("no board")) {
			return "No Board Found";
		}
		if (text.contains("guess") || text.contains("probabilistic")) {
			return "Waiting for Guess";
		}
		if (text.contains("timed out") || text.contains("no acknowledgement")) {
			return "Action Timed Out";
		}
		if (text.contains("waiting")) {
			return "Waiting";
		}
		return shorten(detail);
	}

	/**
	 * Collapses every whitespace run to one space and trims the ends. Text longer than MAX_LENGTH
	 * is cut at a word break at or before index 21. For example, "Approaching the northern ridge
	 * slowly" (37 characters) has its last space at or before 21 at index 15, so it becomes
	 * "Approaching the...".
	 */
	private static String shorten(String detail) {
		var text = detail.trim().replaceAll("\\s+", " ");
		if (text.length() <= MAX_LENGTH) {
			return text;
		}
		// lastIndexOf returns -1 when there is no space in range, and after trim a space cannot
		// sit at index 0. In either case the text is cut hard at 21 characters, so the result
		// never exceeds 24.
		var end = text.lastIndexOf(' ', MAX_LENGTH - 3);
		return text.substring(0, end > 0 ? end : MAX_LENGTH - 3) + "...";
	}
}
