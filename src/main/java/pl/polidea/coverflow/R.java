package pl.polidea.coverflow;

public final class R {
    public static final class attr {
        public static final int imageHeight=0x7f010001;
        public static final int imageReflectionRatio=0x7f010004;
        public static final int imageWidth=0x7f010000;
        public static final int reflectionGap=0x7f010003;
        public static final int withReflection=0x7f010002;
    }
    public static final class drawable {
        public static final int icon=0x7f020047;
        public static final int image01=0x7F020048;
        public static final int image02=0x7F020049;
        public static final int image03=0x7F02004A;
        public static final int image04=0x7F02004B;
        public static final int image05=0x7F02004C;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class styleable {
        public static final int CoverFlow_imageHeight=1;
        public static final int CoverFlow_imageReflectionRatio=4;
        public static final int CoverFlow_imageWidth=0;
        public static final int CoverFlow_reflectionGap=3;
        public static final int CoverFlow_withReflection=2;
        public static final int[] CoverFlow={0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004
        };
    }
}
