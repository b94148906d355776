package androidx.fragment;

public final class R {

    public static final class anim {
    }

    public static final class animator {
        public static int fragment_close_enter = 2130837507;
        public static int fragment_close_exit = 2130837508;
        public static int fragment_fade_enter = 2130837509;
        public static int fragment_fade_exit = 2130837510;
        public static int fragment_open_enter = 2130837511;
        public static int fragment_open_exit = 2130837512;
    }

    public static final class attr {
    }

    public static final class color {
    }

    public static final class dimen {
    }

    public static final class drawable {
    }

    public static final class id {
        public static int fragment_container_view_tag = 2131296547;
        public static int special_effects_controller_view_tag = 2131296855;
        public static int visible_removing_fragment_view_tag = 2131296974;
    }

    public static final class integer {
    }

    public static final class layout {
    }

    public static final class string {
    }

    public static final class style {
    }

    public static final class styleable {
        public static int FragmentContainerView_android_name = 0;
        public static int FragmentContainerView_android_tag = 1;
        public static int Fragment_android_id = 1;
        public static int Fragment_android_name = 0;
        public static int Fragment_android_tag = 2;
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968624, 2130969200};
        public static int[] GradientColorItem = {16843173, 16844052};
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969092, 2130969102, 2130969103, 2130969104, 2130969816};
        public static int[] FontFamily = {2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101};
        public static int[] Fragment = {16842755, 16842960, 16842961};
        public static int[] FragmentContainerView = {16842755, 16842961};
    }
}
