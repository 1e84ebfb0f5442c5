package studio.galvotec.keys;

public final class R {
    private R() {
    }

    public static final class color {
        public static int icon_bg = 0x7f010000;
        private color() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f050000;
        public static int subtype_ko = 0x7f050001;
        private string() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_fg = 0x7f020000;
        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f030000;
        private mipmap() {
        }
    }

    public static final class raw {
        // Sound pack: galvotec (도각)
        public static int galvotec_down_0 = 0x7f040024;
        public static int galvotec_down_1 = 0x7f040025;
        public static int galvotec_down_2 = 0x7f040026;
        public static int galvotec_down_3 = 0x7f040027;
        public static int galvotec_down_4 = 0x7f040028;
        public static int galvotec_down_5 = 0x7f040029;
        public static int galvotec_up_0 = 0x7f04002a;
        public static int galvotec_up_1 = 0x7f04002b;
        public static int galvotec_up_2 = 0x7f04002c;
        public static int galvotec_up_3 = 0x7f04002d;
        public static int galvotec_up_4 = 0x7f04002e;
        public static int galvotec_up_5 = 0x7f04002f;
        // Sound pack: chalkak (찰칵)
        public static int chalkak_down_0 = 0x7f04000c;
        public static int chalkak_down_1 = 0x7f04000d;
        public static int chalkak_down_2 = 0x7f04000e;
        public static int chalkak_down_3 = 0x7f04000f;
        public static int chalkak_down_4 = 0x7f040010;
        public static int chalkak_down_5 = 0x7f040011;
        public static int chalkak_up_0 = 0x7f040012;
        public static int chalkak_up_1 = 0x7f040013;
        public static int chalkak_up_2 = 0x7f040014;
        public static int chalkak_up_3 = 0x7f040015;
        public static int chalkak_up_4 = 0x7f040016;
        public static int chalkak_up_5 = 0x7f040017;
        // Sound pack: toktok (톡톡)
        public static int toktok_down_0 = 0x7f040054;
        public static int toktok_down_1 = 0x7f040055;
        public static int toktok_down_2 = 0x7f040056;
        public static int toktok_down_3 = 0x7f040057;
        public static int toktok_down_4 = 0x7f040058;
        public static int toktok_down_5 = 0x7f040059;
        public static int toktok_up_0 = 0x7f04005a;
        public static int toktok_up_1 = 0x7f04005b;
        public static int toktok_up_2 = 0x7f04005c;
        public static int toktok_up_3 = 0x7f04005d;
        public static int toktok_up_4 = 0x7f04005e;
        public static int toktok_up_5 = 0x7f04005f;
        // Sound pack: kkul (꿀)
        public static int kkul_down_0 = 0x7f040030;
        public static int kkul_down_1 = 0x7f040031;
        public static int kkul_down_2 = 0x7f040032;
        public static int kkul_down_3 = 0x7f040033;
        public static int kkul_down_4 = 0x7f040034;
        public static int kkul_down_5 = 0x7f040035;
        public static int kkul_up_0 = 0x7f040036;
        public static int kkul_up_1 = 0x7f040037;
        public static int kkul_up_2 = 0x7f040038;
        public static int kkul_up_3 = 0x7f040039;
        public static int kkul_up_4 = 0x7f04003a;
        public static int kkul_up_5 = 0x7f04003b;
        // Sound pack: mallang (말랑)
        public static int mallang_down_0 = 0x7f040048;
        public static int mallang_down_1 = 0x7f040049;
        public static int mallang_down_2 = 0x7f04004a;
        public static int mallang_down_3 = 0x7f04004b;
        public static int mallang_down_4 = 0x7f04004c;
        public static int mallang_down_5 = 0x7f04004d;
        public static int mallang_up_0 = 0x7f04004e;
        public static int mallang_up_1 = 0x7f04004f;
        public static int mallang_up_2 = 0x7f040050;
        public static int mallang_up_3 = 0x7f040051;
        public static int mallang_up_4 = 0x7f040052;
        public static int mallang_up_5 = 0x7f040053;
        // Sound pack: bosong (보송)
        public static int bosong_down_0 = 0x7f040000;
        public static int bosong_down_1 = 0x7f040001;
        public static int bosong_down_2 = 0x7f040002;
        public static int bosong_down_3 = 0x7f040003;
        public static int bosong_down_4 = 0x7f040004;
        public static int bosong_down_5 = 0x7f040005;
        public static int bosong_up_0 = 0x7f040006;
        public static int bosong_up_1 = 0x7f040007;
        public static int bosong_up_2 = 0x7f040008;
        public static int bosong_up_3 = 0x7f040009;
        public static int bosong_up_4 = 0x7f04000a;
        public static int bosong_up_5 = 0x7f04000b;
        // Sound pack: creamy (크리미)
        public static int creamy_down_0 = 0x7f040018;
        public static int creamy_down_1 = 0x7f040019;
        public static int creamy_down_2 = 0x7f04001a;
        public static int creamy_down_3 = 0x7f04001b;
        public static int creamy_down_4 = 0x7f04001c;
        public static int creamy_down_5 = 0x7f04001d;
        public static int creamy_up_0 = 0x7f04001e;
        public static int creamy_up_1 = 0x7f04001f;
        public static int creamy_up_2 = 0x7f040020;
        public static int creamy_up_3 = 0x7f040021;
        public static int creamy_up_4 = 0x7f040022;
        public static int creamy_up_5 = 0x7f040023;
        // Sound pack: mahjong (마작)
        public static int mahjong_down_0 = 0x7f04003c;
        public static int mahjong_down_1 = 0x7f04003d;
        public static int mahjong_down_2 = 0x7f04003e;
        public static int mahjong_down_3 = 0x7f04003f;
        public static int mahjong_down_4 = 0x7f040040;
        public static int mahjong_down_5 = 0x7f040041;
        public static int mahjong_up_0 = 0x7f040042;
        public static int mahjong_up_1 = 0x7f040043;
        public static int mahjong_up_2 = 0x7f040044;
        public static int mahjong_up_3 = 0x7f040045;
        public static int mahjong_up_4 = 0x7f040046;
        public static int mahjong_up_5 = 0x7f040047;
        private raw() {
        }
    }

    public static final class xml {
        public static int method = 0x7f060000;
        private xml() {
        }
    }
}
