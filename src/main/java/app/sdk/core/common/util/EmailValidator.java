/*
 * Matches a whole string against one email pattern: one @, a dotted domain, letters-only ending.
 */
package app.sdk.core.common.util;

import java.util.regex.Pattern;

public class EmailValidator {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]+$");

    public static boolean isValid(String email) {
        return EMAIL.matcher(email).matches();
    }
}
