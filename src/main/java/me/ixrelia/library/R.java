package me.ixrelia.library;

public final class R {
    public static final class drawable {
        public static final int pl_blue;
        public static final int pl_red;
        public static final int pl_yellow;

        // assigned here rather than inline, so the values are not compile-time constants
        static {
            pl_blue=2130837799;
            pl_red=2130837800;
            pl_yellow=2130837801;
        }
    }
    public static final class string {
        public static final int app_name=2131296426;
    }
}
