package cn.lorriren.utils;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int ep_error_unknown_http_method = 0x7f1100fa;

        public static final int app_name = 0x7f110041;

    }
}
