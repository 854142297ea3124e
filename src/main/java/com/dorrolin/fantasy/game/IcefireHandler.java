package com.dorrolin.fantasy.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * Runs GameApp's requests on the main thread: 1 dialog, 2 text input, 4 initialize application,
 * 5 hide the launch view, 6 show and 7 hide the running figure, 8 its click, 9 start the game.
 */
public class IcefireHandler extends Handler {
    private final WeakReference<GameApp> mActivity;

    public IcefireHandler(GameApp activity) {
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
            default:
                break;
        }
    }

    private void showDialog(GameApp app, DialogMessage dialogMessage) {
        new AlertDialog.Builder(app)
                .setTitle(dialogMessage.title)
                .setMessage(dialogMessage.message)
                .setPositiveButton("Ok", null)
                .create().show();
    }

    private void showEditBox(GameApp app, EditBoxMessage editBoxMessage) {
        final EditText input = new EditText(app);
        input.setText(editBoxMessage.content);
        if (editBoxMessage.maxLength > 0) {
            input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(editBoxMessage.maxLength)});
        }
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
}
