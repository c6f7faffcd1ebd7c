package cn.lorriren.cv;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = cn.lorriren.cv.domain.R.string.app_name;
        public static final int ep_error_unknown_http_method = cn.lorriren.cv.domain.R.string.ep_error_unknown_http_method;

        private string() {
        }
    }
}
