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
    private String code;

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
        if (code != null) {
            codeInput.setText(code);
        }
        findViewById(R.id.activateButton).setOnClickListener(v -> {
            String entered = codeInput.getText().toString().trim();
            if (entered.isEmpty()) {
                statusText.setText(R.string.nav_code_empty);
                statusText.setVisibility(View.VISIBLE);
                return;
            }
            statusText.setVisibility(View.GONE);
            if (codeActivationListener != null) {
                codeActivationListener.activateCode(entered);
            }
        });
        findViewById(R.id.buyCodeButton).setOnClickListener(v -> {
            dismiss();
            CodeBuyGPDialog buyDialog = new CodeBuyGPDialog(getContext());
            if (codeActivatedListener != null) {
                buyDialog.setCodeBuyListener(codeActivatedListener::openCodeActivation);
            }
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
        this.code = code;
        if (codeInput != null) {
            codeInput.setText(code);
        }
    }

    public void processPrivateServersCount(int count) {
        if (privateServersText != null) {
            privateServersText.setText(getContext().getString(R.string.nav_code_private_servers, count));
            privateServersText.setVisibility(View.VISIBLE);
        }
    }

    public void processActivationResponse(CodeActivationResponse response) {
        dismiss();
        if (codeActivatedListener != null) {
            codeActivatedListener.codeActivated(response);
        }
    }

    public void processActivationError(Throwable throwable) {
        if (statusText == null) {
            return;
        }
        // The server answers an unknown code with an HTTP error; anything else is a connection problem
        if (throwable instanceof HttpException) {
            statusText.setText(R.string.nav_code_invalid);
        } else {
            statusText.setText(R.string.nav_code_activation_failed);
        }
        statusText.setVisibility(View.VISIBLE);
    }
}
