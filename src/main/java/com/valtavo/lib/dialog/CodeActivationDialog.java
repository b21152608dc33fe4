package com.valtavo.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtavo.lib.R;
import com.valtavo.lib.data.pojo.CodeActivationResponse;

import retrofit2.HttpException;

/** Entering an activation code: the code goes to the listener, the answer comes back through process*(). */
public class CodeActivationDialog extends Dialog {
    public CodeActivationListener codeActivationListener;
    public CodeActivatedListener codeActivatedListener;
    public EditText codeInput;
    public TextView statusText;
    public TextView privateServersText;

    public interface CodeActivationListener {
        void activateCode(String code);
    }

    public interface CodeActivatedListener {
        void codeActivated(CodeActivationResponse data);

        void openCodeActivation();
    }

    public CodeActivationDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_code_activation);
        codeInput = findViewById(R.id.codeInput);
        statusText = findViewById(R.id.statusText);
        privateServersText = findViewById(R.id.privateServersText);
        findViewById(R.id.activateButton).setOnClickListener(v -> {
            statusText.setVisibility(View.GONE);
            codeActivationListener.activateCode(codeInput.getText().toString().trim());
        });
        findViewById(R.id.buyCodeButton).setOnClickListener(v -> {
            dismiss();
            CodeBuyGPDialog buyDialog = new CodeBuyGPDialog(getContext());
            buyDialog.setCodeBuyListener(codeActivatedListener::openCodeActivation);
            buyDialog.show();
        });
        findViewById(R.id.cancelButton).setOnClickListener(v -> dismiss());
    }

    public void setCodeActivationListener(CodeActivationListener listener) {
        this.codeActivationListener = listener;
    }

    public void setCodeActivatedListener(CodeActivatedListener listener) {
        this.codeActivatedListener = listener;
    }

    public void setCode(String code) {
        codeInput.setText(code);
    }

    public void processPrivateServersCount(int count) {
        privateServersText.setText(getContext().getString(R.string.nav_code_private_servers, count));
        privateServersText.setVisibility(View.VISIBLE);
    }

    public void processActivationResponse(CodeActivationResponse response) {
        dismiss();
        codeActivatedListener.codeActivated(response);
    }

    public void processActivationError(Throwable throwable) {
        // The server answers an unknown code with an HTTP error; anything else is a connection problem
        statusText.setText(throwable instanceof HttpException ? R.string.nav_code_invalid : R.string.nav_code_activation_failed);
        statusText.setVisibility(View.VISIBLE);
    }
}
