package jp.co.obraria.appli.android.lsnevoiceplayer;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020096;
    }
    public static final class id {
        public static final int button_play=0x7f0b00be;
    }
    public static final class layout {
        public static final int main=0x7f04002b;
    }
    public static final class string {
        public static final int app_name=0x7f060099;
    }
}
