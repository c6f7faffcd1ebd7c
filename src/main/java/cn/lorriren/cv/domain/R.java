package cn.lorriren.cv.domain;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131820609;
        public static final int ep_error_unknown_http_method = 2131820794;

        private string() {
        }
    }
}
