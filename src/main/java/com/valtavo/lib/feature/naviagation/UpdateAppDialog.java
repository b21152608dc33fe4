package com.valtavo.lib.feature.naviagation;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valtavo.lib.R;

/** A newer version is needed: update from the store; closing it is allowed only when the update is not forced. */
public final class UpdateAppDialog extends Dialog {
    private boolean dismissible = true;

    public UpdateAppDialog(Context context) {
        super(context);
    }

    public boolean getDismissible() {
        return dismissible;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
        setCancelable(dismissible);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_app);
        findViewById(R.id.updateButton).setOnClickListener(new UpdateAppClickListener(this, 1));
        View closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new UpdateAppClickListener(this, 0));
        closeButton.setVisibility(dismissible ? View.VISIBLE : View.GONE);
    }
}
