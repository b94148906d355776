package androidx.recyclerview;

public final class R {

    public static final class attr {
        public static int recyclerViewStyle = 2130969515;
    }

    public static final class dimen {
        public static int fastscroll_default_thickness = 2131165337;
        public static int fastscroll_margin = 2131165338;
        public static int fastscroll_minimum_range = 2131165339;
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131165348;
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = 2131296597;
    }

    public static final class styleable {
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;
        public static int[] RecyclerView = {16842948, 16842987, 16842993, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969210, 2130969521, 2130969581, 2130969596};
    }
}
