package com.tortevia.firefighterdemo;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int demobuy=0x7f020001;
        public static final int gameover=0x7f020002;
        public static final int grad=0x7f020003;
        public static final int help0=0x7f020004;
        public static final int help1=0x7f020005;
        public static final int help2=0x7f020006;
        public static final int help3=0x7f020007;
        public static final int help4=0x7f020008;
        public static final int splash=0x7f020009;
        public static final int statues=0x7f02000a;
        public static final int zip=0x7f02000b;
    }
    public static final class raw {
        public static final int boink=0x7f030000;
        public static final int burned1=0x7f030001;
        public static final int burned2=0x7f030002;
        public static final int burned3=0x7f030003;
        public static final int burned4=0x7f030004;
        public static final int dozer=0x7f030005;
        public static final int fire1=0x7f030006;
        public static final int fire2=0x7f030007;
        public static final int fire3=0x7f030008;
        public static final int fire4=0x7f030009;
        public static final int fire5=0x7f03000a;
        public static final int fire6=0x7f03000b;
        public static final int fire7=0x7f03000c;
        public static final int fire8=0x7f03000d;
        public static final int ftruck=0x7f03000e;
        public static final int hit=0x7f03000f;
        public static final int lfire=0x7f030010;
        public static final int lvlstart=0x7f030011;
        public static final int motor=0x7f030012;
        public static final int nocando=0x7f030013;
        public static final int plane=0x7f030014;
    }
}
