package com.valtavo.lib.dialog;

import android.app.Activity;
import android.os.Bundle;

/** The code activation dialog on TV: the code field takes the D-pad focus at once. */
public class CodeActivationDialogTV extends CodeActivationDialog {

    public interface CodeActivationListener extends CodeActivationDialog.CodeActivationListener {
    }

    public interface CodeActivatedListener extends CodeActivationDialog.CodeActivatedListener {
    }

    public CodeActivationDialogTV(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        codeInput.requestFocus();
    }
}
