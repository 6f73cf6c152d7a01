/*
 * Translates Android key codes from gamepads and keyboards into single-bit flags, with several
 * keys sharing one bit; any other key yields 0.
 */
package org.midetec.app;

import android.view.KeyEvent;

public final class ControllerMap {
    public static int keyBit(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) return 16;
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) return 32;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) return 64;
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) return 128;
        // Gamepad A, D-pad center and keyboard Z all give bit 1; keyboard keys likewise double for
        // X, Select, Start and B.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_Z) return 1;
        if (keyCode == KeyEvent.KEYCODE_BUTTON_X || keyCode == KeyEvent.KEYCODE_X) return 2;
        if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT || keyCode == KeyEvent.KEYCODE_SPACE) return 4;
        if (keyCode == KeyEvent.KEYCODE_BUTTON_START || keyCode == KeyEvent.KEYCODE_ENTER) return 8;
        if (keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_C) return 256;
        if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) return 512;
        // L1 and L2 share one bit, while R1 and R2 get separate bits.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_L1 || keyCode == KeyEvent.KEYCODE_BUTTON_L2) return 1024;
        if (keyCode == KeyEvent.KEYCODE_BUTTON_R2) return 2048;
        if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) return 4096;
        return 0;
    }
}
