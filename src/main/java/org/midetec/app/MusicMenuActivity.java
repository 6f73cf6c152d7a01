package org.midetec.app;

import android.app.Activity;

/** The base of the menu screens; BoardLayoutActivity needs nothing beyond Activity from it. */
public class MusicMenuActivity extends Activity {
}
