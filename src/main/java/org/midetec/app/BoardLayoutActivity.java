/*
 * Hosts the board layout editor full screen as a standalone preview, with a profile spinner laid
 * over it. Picking a spinner entry reloads the editor for that profile. Back and the editor's
 * Cancel both end in an unsaved close, which finishes the activity, while a successful save leaves
 * it open.
 */
package org.midetec.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

public final class BoardLayoutActivity extends MusicMenuActivity {
    private BoardLayoutEditor editor;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        FrameLayout root = new FrameLayout(this);
        // Profile 1 and a non-live editor: layout changes go nowhere, and only a close without
        // saving finishes the activity.
        editor = new BoardLayoutEditor(this, 1, false, state -> {}, layoutSaved -> { if (!layoutSaved) finish(); });
        root.addView(editor);
        Spinner profile = new Spinner(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, BoardLayouts.NAMES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        profile.setAdapter(adapter);
        profile.setBackgroundColor(0xffdbe3ef);
        // The spinner is 320 dp wide and sits 50 dp from the top, just below the editor's 48 dp
        // control strip.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(320 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        params.topMargin = Math.round(50 * getResources().getDisplayMetrics().density);
        root.addView(profile, params);
        profile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Spinner positions start at 0 while profiles start at 1, so position 0 ("Ranked 1v1")
            // selects profile 1.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) { editor.setProfile(pos + 1); }
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        setContentView(root);
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Back reverts the editor's changes and closes it unsaved, which finishes the activity.
     */
    @Override
    public void onBackPressed() { editor.cancel(); }
}
