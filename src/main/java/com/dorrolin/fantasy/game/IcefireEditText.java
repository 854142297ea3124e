/*
 * An EditText subclass that adds only a context constructor.
 */
package com.dorrolin.fantasy.game;

import android.content.Context;
import android.widget.EditText;

public class IcefireEditText extends EditText {
    public IcefireEditText(Context context) {
        super(context);
    }
}
