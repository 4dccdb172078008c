package coil3.core;

public final class R {

    private R() {
        // Private constructor to prevent instantiation
    }

    public static final class id {
        public static int coil3_request_manager = 0x7f0b00fc;

        private id() {
            // Private constructor to prevent instantiation
        }
    }
}
