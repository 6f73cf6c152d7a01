/*
 * Stand-in for the game's native engine, which is not part of this project. It keeps what
 * GameActivity hands it, runs a plain menu / play / leaderboard flow so that the touch code has
 * something to drive, draws nothing, and writes one line to stderr for each call that acts.
 */
#include <jni.h>
#include <stdio.h>

#define MENU_ROWS 2          /* row 0 starts play, row 1 opens the leaderboard */
#define LEADERBOARD_ROWS 20  /* longer than the 7 rows that its band shows */

enum { PLAY, MENU, LEADERBOARD };

static int screen = MENU, session = 1, sessions = 1, first_row, buttons;
static jboolean kept[9];
static float kept_pose[9][12];

static int clamp(int value, int low, int high) { return value < low ? low : value > high ? high : value; }

/* A board's width over its height; the first is 14/13 wider above profile 2. */
static float aspect(int id, int index) { return 280.0f / 480.0f * (id > 2 && index == 0 ? 14.0f / 13.0f : 1); }

static void open(int to) {
    screen = to;
    session = to == PLAY ? 0 : ++sessions;
    first_row = 0;
    fprintf(stderr, "engine: %s, session %d\n", to == PLAY ? "play" : to == MENU ? "menu" : "leaderboard", session);
}

static void leaderboard_button(int button) {
    if (button == 256) open(MENU);
    else if (button == 1) open(PLAY);
}

JNIEXPORT jfloatArray JNICALL Java_org_midetec_app_GameActivity_nativeBoardDefaults(
        JNIEnv *env, jclass type, jint id, jint width, jint height, jboolean full) {
    int count = id > 2 ? 2 + (id - 3) / 2 : 2;
    float ratio = id <= 2 && !full ? 4.0f / 3.0f : (float) width / (height > 0 ? height : 1);
    float header = 0, widths = 0, pose[12] = {0};
    if (id > 2) {
        int rows = clamp(height * 512 / (width > 0 ? width : 1), 128, 384);
        header = 8.0f / (rows == 224 ? 226 : rows);
        if (header < 0.025f) header = 0.025f;
    }
    /* Boards side by side, as high as fits, with equal gaps. */
    for (int i = 0; i < count; i++) widths += aspect(id, i);
    float h = 0.9f * (1 - header);
    if (h > 0.9f * ratio / widths) h = 0.9f * ratio / widths;
    float gap = (1 - widths * h / ratio) / (count + 1), x = gap;
    for (int i = 0; i < count; i++) {
        float w = aspect(id, i) * h / ratio;
        pose[i * 3] = x + w / 2;
        pose[i * 3 + 1] = header + (1 - header) / 2;
        pose[i * 3 + 2] = h;
        x += w + gap;
    }
    jfloatArray result = (*env)->NewFloatArray(env, 12);
    (*env)->SetFloatArrayRegion(env, result, 0, 12, pose);
    return result;
}

JNIEXPORT void JNICALL Java_org_midetec_app_GameActivity_nativeBoardLayout(
        JNIEnv *env, jclass type, jint id, jboolean custom, jboolean full, jfloatArray pose) {
    if (id < 1 || id > 8) return;
    kept[id] = 1;
    (*env)->GetFloatArrayRegion(env, pose, 0, 12, kept_pose[id]);
    fprintf(stderr, "engine: layout %d custom=%d full=%d you=(%.3f %.3f %.3f)\n", id, custom, full,
            kept_pose[id][0], kept_pose[id][1], kept_pose[id][2]);
}

JNIEXPORT void JNICALL Java_org_midetec_app_GameActivity_nativeButtons(JNIEnv *env, jclass type, jint mask) {
    if (mask == buttons) return;
    int pressed = mask & ~buttons;
    buttons = mask;
    fprintf(stderr, "engine: buttons %d\n", mask);
    if (screen == PLAY && (pressed & 8)) open(MENU);
    else if (screen == LEADERBOARD) leaderboard_button(pressed & 256 ? 256 : pressed & 1);
}

JNIEXPORT jint JNICALL Java_org_midetec_app_GameActivity_nativeMenuSession(JNIEnv *env, jclass type) {
    return screen == MENU ? session : 0;
}

JNIEXPORT jint JNICALL Java_org_midetec_app_GameActivity_nativeLeaderboardSession(JNIEnv *env, jclass type) {
    return screen == LEADERBOARD ? session : 0;
}

JNIEXPORT void JNICALL Java_org_midetec_app_GameActivity_nativeMenuScroll(JNIEnv *env, jclass type, jint id, jint rows) {
    if (screen != MENU || id != session) return;
    first_row = clamp(first_row + rows, 0, MENU_ROWS - 1);
    fprintf(stderr, "engine: menu %d scroll %d, first row %d\n", id, rows, first_row);
}

JNIEXPORT void JNICALL Java_org_midetec_app_GameActivity_nativeMenuClick(JNIEnv *env, jclass type, jint id, jfloat x, jfloat y) {
    if (screen != MENU || id != session) return;
    int row = x >= 0 && x < 512 && y >= 143 ? first_row + (int) ((y - 143) / 34) : -1;
    fprintf(stderr, "engine: menu %d click %.0f,%.0f row %d\n", id, x, y, row);
    if (row == 0) open(PLAY);
    else if (row == 1) open(LEADERBOARD);
}

JNIEXPORT void JNICALL Java_org_midetec_app_GameActivity_nativeLeaderboardScroll(JNIEnv *env, jclass type, jint id, jint rows) {
    if (screen != LEADERBOARD || id != session) return;
    first_row = clamp(first_row + rows, 0, LEADERBOARD_ROWS - 7);
    fprintf(stderr, "engine: leaderboard %d scroll %d, first row %d\n", id, rows, first_row);
}

JNIEXPORT void JNICALL Java_org_midetec_app_GameActivity_nativeLeaderboardButton(JNIEnv *env, jclass type, jint id, jint button) {
    if (screen != LEADERBOARD || id != session) return;
    fprintf(stderr, "engine: leaderboard %d button %d\n", id, button);
    leaderboard_button(button);
}

/* Read back by the tests (src/test/java/org/midetec/app/Engine.java). */
JNIEXPORT jint JNICALL Java_org_midetec_app_Engine_buttons(JNIEnv *env, jclass type) { return buttons; }

JNIEXPORT jfloatArray JNICALL Java_org_midetec_app_Engine_layout(JNIEnv *env, jclass type, jint id) {
    if (id < 1 || id > 8 || !kept[id]) return NULL;
    jfloatArray result = (*env)->NewFloatArray(env, 12);
    (*env)->SetFloatArrayRegion(env, result, 0, 12, kept_pose[id]);
    return result;
}
