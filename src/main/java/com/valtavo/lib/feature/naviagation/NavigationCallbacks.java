package com.valtavo.lib.feature.naviagation;

import android.view.MenuItem;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.Toolbar;

import com.valtavo.lib.R;
import com.valtavo.lib.data.pojo.CodeActivationResponse;
import com.valtavo.lib.dialog.CodeActivatedStatusDialog;
import com.valtavo.lib.dialog.CodeActivationDialog;
import com.valtavo.lib.dialog.CodeActivationDialogTV;
import com.valtavo.lib.dialog.CodeBuyGPDialog;

/**
 * One object serves several dialog, toolbar and result listener roles. The mode only matters in
 * codeActivated: 1 attaches dismiss listener mode 2, and any other value attaches mode 3.
 */
public final class NavigationCallbacks implements CodeActivationDialogTV.CodeActivationListener, CodeActivationDialogTV.CodeActivatedListener, CodeActivationDialog.CodeActivationListener, CodeActivationDialog.CodeActivatedListener, Toolbar.OnMenuItemClickListener, ActivityResultCallback<Boolean>, CodeBuyGPDialog.CodeBuyListener {
    public final int mode;
    public final NavigationActivity activity;

    // Constructor to initialize both the mode and the activity reference
    public NavigationCallbacks(NavigationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // Method from CodeActivationListener interface to call for code activation
    @Override // com.valtavo.lib.dialog.CodeActivationDialogTV.CodeActivationListener
    public final void activateCode(String code) {
        // Every mode passes the code to the presenter
        switch (this.mode) {
            case 0:
                this.activity.presenter.activateCode(code);
                return;
            default:
                this.activity.presenter.activateCode(code);
                return;
        }
    }

    // Method from CodeActivatedListener interface to handle successful code activation response
    @Override // com.valtavo.lib.dialog.CodeActivationDialogTV.CodeActivatedListener
    public final void codeActivated(CodeActivationResponse data) {
        // Both modes show the activated status dialog, with a different dismiss action
        switch (this.mode) {
            // After this dialog closes, NavigationDismissListener runs with mode 2.
            case 1:
                int i = NavigationActivity.defaultValue;
                CodeActivatedStatusDialog dialog = new CodeActivatedStatusDialog(this.activity);
                dialog.setOnDismissListener(new NavigationDismissListener(this.activity, 2));
                dialog.show();
                // setData is called after show(). Dialog.show() is what first runs onCreate, so
                // keep this order if setData touches views built there.
                dialog.setData(data); // Sets the code activation data in the dialog
                return;
            // Every mode other than 1 lands here, including 0, and closing the dialog runs
            // NavigationDismissListener with mode 3.
            default:
                int i2 = NavigationActivity.defaultValue;
                CodeActivatedStatusDialog dialog2 = new CodeActivatedStatusDialog(this.activity);
                dialog2.setOnDismissListener(new NavigationDismissListener(this.activity, 3));
                dialog2.show();
                dialog2.setData(data); // Sets the code activation data in the dialog
                return;
        }
    }

    // Method for handling the result of an activity
    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Boolean failed) {
        // Passes the negated boolean result on
        this.activity.emergencyMode.onPermissionResult(!failed);
    }

    // Handles menu item click events, specifically opening a code activation
    @Override // androidx.appcompat.widget.Toolbar.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Checks if the menu item is the activate code option
        int i = NavigationActivity.defaultValue;
        // Returning false leaves the click to other handlers. True marks it as consumed.
        if (menuItem.getItemId() != R.id.menu_activation) {
            return false; // Returns false if the item is not matched
        }
        this.activity.presenter.onCodeActivationClick(); // Calls presenter to proceed with code activation
        return true;
    }

    // Method for opening the code activation dialog
    @Override // com.valtavo.lib.dialog.CodeActivationDialogTV.CodeActivatedListener, com.valtavo.lib.dialog.CodeActivationDialog.CodeActivatedListener, com.valtavo.lib.dialog.CodeBuyGPDialog.CodeBuyListener
    public final void openCodeActivation() {
        // Calls presenter to open the code activation dialog
        this.activity.presenter.openCodeActivation();
    }
}
