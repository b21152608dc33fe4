package com.valtavo.lib.util;

import java.security.SecureRandom;

public final class RandomStringGenerator {
    public static final SecureRandom secureRandom = new SecureRandom();
}
