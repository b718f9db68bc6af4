/*
 * Makes a dialog whose constructor removes the title bar and sets the fullscreen window flag.
 */
package com.obdanix.UI.Utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public final class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context) {
        super(context);
        // make the dialog full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
