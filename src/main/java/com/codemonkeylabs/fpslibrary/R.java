package com.codemonkeylabs.fpslibrary;

public final class R {
    public static final class dimen {
        public static final int metric_band_width = 2131296452;
    }
    public static final class drawable {
        public static final int fpsmeterring_bad = 2130837708;
        public static final int fpsmeterring_good = 2130837709;
        public static final int fpsmeterring_medium = 2130837710;
    }
    public static final class layout {
        public static final int meter_view = 2130969045;
    }
    public static final class string {
        public static final int app_name = 2131230836;
    }
}
