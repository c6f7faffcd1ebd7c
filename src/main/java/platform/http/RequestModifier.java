/*
 * Holds one process-wide hook that HttpAgent applies to each request before sending; setting null
 * falls back to a DummyModifier that returns its input unchanged.
 */
package platform.http;

import org.jetbrains.annotations.Nullable;

public abstract class RequestModifier {
    private static RequestModifier dummyModifier = new DummyModifier();

    private static RequestModifier sModifier = null;

    public static void setModifier(@Nullable RequestModifier modifier) {
        sModifier = modifier;
    }

    public static RequestModifier currentModifier() {
        // The field is read once into a local, so a concurrent setModifier between the null check
        // and the return cannot make this return null.
        RequestModifier modifier = sModifier;
        return modifier == null ? dummyModifier : modifier;
    }

    public abstract RequestParams modify(RequestParams requestParams);

    static class DummyModifier extends RequestModifier {
        private DummyModifier() {
        }

        @Override
        public RequestParams modify(RequestParams requestParams) {
            return requestParams;
        }
    }
}
