/*
 * Decides from an injected millisecond clock whether a cached token counts as expired.
 */
package unnamed;

import android.text.TextUtils;

import java.util.regex.Pattern;

public final class TokenValidator {
    public static TokenValidator instance;
    public static final Pattern TOKEN_PATTERN;
    public final MillisClock clock;

    static {
        TOKEN_PATTERN = Pattern.compile("\\AA[\\w-]{38}\\z");
    }

    public TokenValidator(final MillisClock clock) {
        this.clock = clock;
    }

    public final boolean isExpired(final CachedToken token) {
        // Seconds are compared, and a token counts as expired from one hour before its end.
        // Example: issued 1000 plus lifetime 7200 is 8200, which is below now 5000 plus 3600, so
        // it is expired; an empty token also counts as expired.
        return TextUtils.isEmpty(token.token) || token.issuedAt + token.expiresIn < this.clock.currentTimeMillis() / 1000L + 3600L;
    }
}
