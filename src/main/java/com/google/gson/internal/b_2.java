package com.google.gson.internal;

import android.util.Log;

import io.reactivex.functions.Consumer;

public final class b_2 implements Consumer {
    public final String lang;
    public final int mode;

    public b_2(String str, int i) {
        this.lang = str;
        this.mode = i;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        switch (this.mode) {
            case 8:
                Log.e("RepositoryImpl", "Firestore servers by type failed [" + this.lang + "]", (Throwable) obj);
                return;
            default:
                Log.e("RepositoryImpl", "Firestore servers by language failed [" + this.lang + "]", (Throwable) obj);
                return;
        }
    }
}
