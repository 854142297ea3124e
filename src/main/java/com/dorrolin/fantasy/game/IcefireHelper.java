package com.dorrolin.fantasy.game;

import android.app.Activity;

/**
 * The engine's entry for system dialogs and text input; the listener (the game activity) shows
 * them and runs engine work on the GL thread.
 */
public class IcefireHelper {
    private static IcefireHelperListener s_listener = null;

    public interface IcefireHelperListener {
        void showDialog(String pTitle, String pMessage);

        void showEditTextDialog(String title, String message, int inputMode, int inputFlag,
                                int returnType, int maxLength);

        void runOnGLThread(Runnable pRunnable);
    }

    public static void init(Activity activity, IcefireHelperListener listener) {
        s_listener = listener;
    }

    public static void showDialog(String pTitle, String pMessage) {
        s_listener.showDialog(pTitle, pMessage);
    }

    public static void showEditTextDialog(String title, String message, int inputMode, int inputFlag,
                                          int returnType, int maxLength) {
        s_listener.showEditTextDialog(title, message, inputMode, inputFlag, returnType, maxLength);
    }

    /**
     * Hands the typed text to the engine on its GL thread.
     */
    public static void setEditTextDialogResult(final String text) {
        s_listener.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                GameJNILib.onEditTextResult(text);
            }
        });
    }
}
