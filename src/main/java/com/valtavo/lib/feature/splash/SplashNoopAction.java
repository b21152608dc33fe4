/*
 * Three small fixed actions share this class. A Throwable consumer ignores errors, a
 * contact-support handler opens an e-mail draft, and a Function0 returns the current
 * App.statusMessage. None of the three methods reads mode, so they behave the same for every mode.
 */
package com.valtavo.lib.feature.splash;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.dialog.ErrorProDialog;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function0;

public final class SplashNoopAction implements Consumer<Throwable>, ErrorProDialog.ContactSupportListener, Function0<String> {
    public final int mode;

    public SplashNoopAction(int i) {
        this.mode = i;
    }

    /** An optional Firestore call failed: nothing to do. */
    @Override
    public final void accept(Throwable th) {
    }

    /** Opens an e-mail to the support address. */
    @Override
    public final void onContactSupport(Context context) {
        // ACTION_SENDTO with a mailto: URI limits the choice to e-mail apps. The address and
        // subject come from string resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // If no app can handle the intent, the ActivityNotFoundException is printed and nothing is
        // shown to the user.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The message for the connection check. */
    @Override
    public final String invoke() {
        // The static field is read on every call, so callers always get its latest value.
        return App.statusMessage;
    }
}
