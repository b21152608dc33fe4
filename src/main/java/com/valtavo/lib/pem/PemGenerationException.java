package com.valtavo.lib.pem;

/** The PEM request header could not be built. */
public class PemGenerationException extends RuntimeException {
    public PemGenerationException(Throwable cause) {
        super(cause);
    }

    /** Null check placed here by the shrinker: throws when the value is null. */
    public static void verify(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
