package com.fenlavex.moy6;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int notif_fat = 2131034138;
        public static int notif_gift = 2131034139;
        public static int notif_hung = 2131034140;
        public static int notif_hyg = 2131034141;
        public static int notif_sleep = 2131034142;

        private drawable() {
        }
    }

    public static final class id {
        public static int textView = 2131099735;

        private id() {
        }
    }

    public static final class layout {
        public static int layout = 2131230724;
        public static int prompts = 2131230732;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131296256;
        public static int ic_launcher_background = 2131296257;
        public static int ic_launcher_foreground = 2131296258;
        public static int ic_launcher_round = 2131296259;

        private mipmap() {
        }
    }

    public static final class string {
        public static int admob_app_id = 2131361792;
        public static int app_name = 2131361794;

        private string() {
        }
    }

    public static final class style {
        public static int GdxTheme = 2131427328;

        private style() {
        }
    }
}
