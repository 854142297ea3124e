/*
 * Bridges the engine to the system camera or gallery. onCreate starts the picker chosen by the
 * static mode set through setSelectProperty. onActivityResult writes the returned image to a fixed
 * file, passes its absolute path to GameJNILib.onPictureResult and finishes. The request code
 * doubles as the mode: 1 is a camera thumbnail compressed to PNG, and any mode other than 1
 * becomes request 2, a gallery copy.
 */
package com.dorrolin.fantasy.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.dorrolin.fantasy.update.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Mode 1 takes a picture with the camera, mode 2 picks one from the gallery. The image is saved
 * under GameApp.getFileOutDir() and its path handed to the engine; a cancelled pick hands nothing.
 */
public class CameraActivity extends Activity {
    private static int s_iSelectProperty = 1;

    public static void setSelectProperty(int property) {
        s_iSelectProperty = property;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity skips the launch, so the picker is not started a second time.
        if (savedInstanceState != null) {
            return;
        }
        if (s_iSelectProperty == 1) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        } else {
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setType("image/*");
            startActivityForResult(pick, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Each mode writes the same file name, so a new picture replaces the previous one of
            // that mode.
            File out = new File(GameApp.getFileOutDir(), requestCode == 1 ? "camera.png" : "photo.png");
            try {
                OutputStream os = new FileOutputStream(out);
                if (requestCode == 1) {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.PNG, 100, os);
                } else {
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    Utils.copyStream(in, os);
                    in.close();
                }
                os.close();
                GameJNILib.onPictureResult(out.getAbsolutePath());
            } catch (Exception e) {
                Log.e("CameraActivity", "save picture failed", e);
            }
        }
        // finish runs on success, failure and cancel alike, so the activity never stays on screen
        // after the picker returns.
        finish();
    }
}
