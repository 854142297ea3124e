/*
 * Main-looper Handler that turns GameApp's queued messages into UI work. handleMessage dispatches
 * on msg.what: it casts msg.obj to DialogMessage for 1 or EditBoxMessage for 2, and calls GameApp
 * methods for 4 to 9. The edit box maps the engine's integer codes onto Android input types, flags
 * and IME actions through three lookup tables. Its Ok button hands the typed text back through
 * IcefireHelper. The activity is held weakly, so messages handled after it is collected do
 * nothing.
 */
package com.dorrolin.fantasy.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * Runs GameApp's requests on the main thread: 1 dialog, 2 text input, 4 initialize application,
 * 5 hide the launch view, 6 show and 7 hide the running figure, 8 its click, 9 start the game.
 */
public class IcefireHandler extends Handler {
    /** The engine's edit-box codes: input modes 0-6, input flags 0-4 (0 password), return types 0-4. */
    private static final int[] INPUT_MODES = {
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED,
            InputType.TYPE_CLASS_PHONE,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
            InputType.TYPE_CLASS_TEXT};
    /**
     * Index 0 adds no flag, because inputFlag 0 is the password case that showEditBox handles on
     * its own.
     */
    private static final int[] INPUT_FLAGS = {0, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
            InputType.TYPE_TEXT_FLAG_CAP_WORDS, InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
            InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS};
    /**
     * Codes are positions in this table; for example, return type 2 gives IME_ACTION_SEND.
     */
    private static final int[] RETURN_TYPES = {EditorInfo.IME_ACTION_NONE, EditorInfo.IME_ACTION_DONE,
            EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_GO};

    /**
     * Weak so that a queued message does not keep a finished activity alive.
     */
    private final WeakReference<GameApp> mActivity;

    public IcefireHandler(GameApp activity) {
        // Bound to the main looper, so messages sent from any thread, such as the GL thread, are
        // handled on the UI thread.
        super(Looper.getMainLooper());
        mActivity = new WeakReference<GameApp>(activity);
    }

    public static class DialogMessage {
        public String title;
        public String message;

        public DialogMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    public static class EditBoxMessage {
        public String title;
        public String content;
        public int inputMode;
        public int inputFlag;
        public int returnType;
        public int maxLength;

        public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
            this.title = title;
            this.content = content;
            this.inputMode = inputMode;
            this.inputFlag = inputFlag;
            this.returnType = returnType;
            this.maxLength = maxLength;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        GameApp app = mActivity.get();
        if (app == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                showDialog(app, (DialogMessage) msg.obj);
                break;
            case 2:
                showEditBox(app, (EditBoxMessage) msg.obj);
                break;
            // Marks the splash as ended and checks the network first. SDK initialization then runs
            // here only when it was deferred through delayInitSDk.
            case 4:
                app.setSplashEndFlag(true);
                app.CheckAndShowNetworkDialog();
                if (app.delayInitSDk) {
                    app.initializeSDK();
                }
                break;
            case 5:
                app.hideLaunchView();
                break;
            case 6:
                app.showRunView();
                break;
            case 7:
                app.hideRunView();
                break;
            case 8:
                app.clickRunView();
                break;
            case 9:
                app.startGame();
                break;
            // Codes not listed, such as 3, are ignored.
            default:
                break;
        }
    }

    /**
     * Ok has no listener, so it only closes the dialog and nothing goes back to the engine.
     */
    private void showDialog(GameApp app, DialogMessage dialogMessage) {
        new AlertDialog.Builder(app)
                .setTitle(dialogMessage.title)
                .setMessage(dialogMessage.message)
                .setPositiveButton("Ok", null)
                .create().show();
    }

    private void showEditBox(GameApp app, EditBoxMessage editBoxMessage) {
        final EditText input = new EditText(app);
        // A mode outside 0-6 falls back to plain text.
        int type = pick(INPUT_MODES, editBoxMessage.inputMode, InputType.TYPE_CLASS_TEXT);
        // For example, mode 1 (email) with flag 0 clears the email variation and sets the text
        // password variation. Mode 0 keeps its multi-line flag and gains the password variation.
        // Mode 3 (phone) swaps the phone class for the number class with the number password
        // variation. Mode 2 keeps its signed flag while gaining that variation.
        if (editBoxMessage.inputFlag == 0) {
            // A password takes the place of the mode's variation; a phone field becomes a numeric one.
            type = (type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                    ? (type & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    : (type & ~InputType.TYPE_MASK_CLASS) | InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        }
        // Flag 0 and out-of-range flags add nothing here, since both give 0 from pick.
        input.setInputType(type | pick(INPUT_FLAGS, editBoxMessage.inputFlag, 0));
        input.setImeOptions(pick(RETURN_TYPES, editBoxMessage.returnType, EditorInfo.IME_ACTION_NONE));
        input.setText(editBoxMessage.content);
        // A maxLength of 0 or less leaves the length unlimited.
        if (editBoxMessage.maxLength > 0) {
            input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(editBoxMessage.maxLength)});
        }
        // Because the dialog cannot be cancelled and has only Ok, each edit box closes through the
        // button, and each close sends a result to the engine.
        new AlertDialog.Builder(app)
                .setTitle(editBoxMessage.title)
                .setView(input)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IcefireHelper.setEditTextDialogResult(input.getText().toString());
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    /**
     * Returns values[code] for codes from 0 to length-1, else otherwise; e.g. pick(RETURN_TYPES,
     * 7, IME_ACTION_NONE) gives IME_ACTION_NONE.
     */
    private static int pick(int[] values, int code, int otherwise) {
        return code >= 0 && code < values.length ? values[code] : otherwise;
    }
}
