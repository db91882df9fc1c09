package strings;

import kotlin.text.StringsKt;

/** Kotlin's isBlank for Java callers. */
public final class StringUtils {
    public static boolean isBlank(String value) {
        return StringsKt.isBlank(value);
    }
}
