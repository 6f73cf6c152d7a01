/*
 * Keeps one board layout per profile (1 to 8) in shared preferences and passes layouts to and from
 * GameActivity's native calls. load starts from native defaults for the current size and overlays
 * saved poses only when the profile was saved as custom. save writes the same keys back, and
 * loadAll pushes every profile's layout to the native side.
 */
package org.midetec.app;

import android.content.Context;
import android.content.SharedPreferences;

final class BoardLayouts {
    static final int COUNT = 8;
    static final String[] NAMES = {
        "Ranked 1v1", "LAN 1v1", "Auto target | 2 players", "Manual target | 2 players",
        "Auto target | 3 players", "Manual target | 3 players",
        "Auto target | 4 players", "Manual target | 4 players"
    };

    private static final String PREFS = "dino_board_layouts_v1";

    static final class State {
        int id;
        boolean custom;
        boolean full;
        float[] pose; // cx,cy,height as 0..1, 3 per board

        State copy() {
            State s = new State();
            s.id = id;
            s.custom = custom;
            s.full = full;
            s.pose = pose.clone();
            return s;
        }
    }

    static int count(int profile) {
        // Profiles 1 to 4 have 2 boards, 5 and 6 have 3, and 7 and 8 have 4; for example, profile
        // 7 gives 2 + 4/2 = 4.
        return profile > 2 ? 2 + ((profile - 3) / 2) : 2;
    }

    static State load(Context context, int id, int width, int height) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        State s = defaults(id, width, height, id > 2 || prefs.getBoolean(id + ".full", false));
        // Without the custom flag the stored poses are ignored, though a stored full flag still
        // applies.
        if (!prefs.getBoolean(id + ".custom", false)) return s;
        s.custom = true;
        // Keys are "<id>.<i>" for all 12 pose values (4 boards x 3); a missing, NaN or infinite
        // value keeps the default.
        for (int i = 0; i < 12; i++) {
            float v = prefs.getFloat(id + "." + i, s.pose[i]);
            if (!Float.isNaN(v) && !Float.isInfinite(v)) s.pose[i] = v;
        }
        return s;
    }

    static State defaults(int id, int width, int height, boolean full) {
        State s = new State();
        s.id = id;
        s.full = id > 2 || full;
        float[] seed = GameActivity.nativeBoardDefaults(id, width, height, s.full);
        // A null seed yields 12 zeros.
        s.pose = seed != null ? seed : new float[12];
        return s;
    }

    static void apply(State state) {
        GameActivity.nativeBoardLayout(state.id, state.custom, state.full, state.pose);
    }

    static boolean save(Context context, State state) {
        SharedPreferences.Editor e = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        e.putBoolean(state.id + ".custom", state.custom);
        e.putBoolean(state.id + ".full", state.full);
        for (int i = 0; i < 12; i++) e.putFloat(state.id + "." + i, state.pose[i]);
        // commit writes synchronously and reports success, and the editor's save depends on that
        // result.
        return e.commit();
    }

    static void loadAll(Context context, int width, int height) {
        for (int i = 1; i <= COUNT; i++) apply(load(context, i, width, height));
    }
}
