package android.support.transition;

public final class R {
    public static final class id {
        public static final int action_container = 2131230737;
        public static final int action_divider = 2131230739;
        public static final int action_image = 2131230740;
        public static final int action_text = 2131230746;
        public static final int actions = 2131230747;
        public static final int async = 2131230757;
        public static final int blocking = 2131230770;
        public static final int chronometer = 2131230785;
        public static final int forever = 2131230826;
        public static final int ghost_view = 2131230829;
        public static final int icon = 2131230838;
        public static final int icon_group = 2131230839;
        public static final int info = 2131230845;
        public static final int italic = 2131230847;
        public static final int line1 = 2131230852;
        public static final int line3 = 2131230853;
        public static final int normal = 2131230868;
        public static final int notification_background = 2131230869;
        public static final int notification_main_column = 2131230870;
        public static final int notification_main_column_container = 2131230871;
        public static final int parent_matrix = 2131230876;
        public static final int right_icon = 2131230883;
        public static final int right_side = 2131230884;
        public static final int save_image_matrix = 2131230885;
        public static final int save_non_transition_alpha = 2131230886;
        public static final int save_scale_type = 2131230887;
        public static final int tag_transition_group = 2131230939;
        public static final int text = 2131230940;
        public static final int text2 = 2131230941;
        public static final int time = 2131230952;
        public static final int title = 2131230953;
        public static final int transition_current_scene = 2131230961;
        public static final int transition_layout_save = 2131230962;
        public static final int transition_position = 2131230963;
        public static final int transition_scene_layoutid_cache = 2131230964;
        public static final int transition_transform = 2131230965;
    }
}
