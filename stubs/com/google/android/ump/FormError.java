// Stand-in for Google User Messaging Platform (com.google.android.ump), which no registry serves:
// the error of a consent form or info update.
package com.google.android.ump;

public final class FormError {
}
