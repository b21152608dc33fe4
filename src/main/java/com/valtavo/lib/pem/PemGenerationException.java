package com.valtavo.lib.pem;

/** The PEM request header could not be built. */
public class PemGenerationException extends RuntimeException {
    public PemGenerationException(Throwable cause) {
        super(cause);
    }
}
