package me.yokeyword.imagepicker;

public final class R {

    public static final class string {
        public static final int yo_loding = 2131099728;
        public static final int yo_pic_detail = 2131099730;
        public static final int yo_count = 2131099727;
        public static final int yo_my_pic = 2131099729;
        public static final int yo_pick_pic = 2131099731;
        public static final int yo_preview = 2131099732;
        public static final int yo_screenshots = 2131099733;
        public static final int yo_select_pic_count = 2131099734;
        public static final int yo_tip_select = 2131099735;
    }

    public static final class dimen {
        public static final int yo_bar_height = 2131230838;
        public static final int yo_bar_title_size = 2131230839;
        public static final int yo_btn_height = 2131230840;
    }

    public static final class color {
        public static final int yo_bar_color = 2131427420;
        public static final int yo_bar_title_color = 2131427421;
        public static final int yo_bg_app = 2131427422;
        public static final int yo_bg_divider = 2131427423;
        public static final int yo_bg_grey = 2131427424;
        public static final int yo_blue = 2131427425;
        public static final int yo_text_light = 2131427426;
    }

    public static final class layout {
        public static final int activity_image_picker = 2130968602;
        public static final int fragment_explore = 2130968628;
        public static final int fragment_explore_detail = 2130968629;
        public static final int fragment_glide = 2130968630;
        public static final int fragment_preview = 2130968631;
        public static final int item_explore = 2130968633;
        public static final int item_explore_detail = 2130968634;
        public static final int title_bar = 2130968648;
    }

    public static final class drawable {
        public static final int bg_grey = 2130837580;
        public static final int btn_back_white = 2130837582;
        public static final int checkbox_pic = 2130837583;
        public static final int ic_cb_selected = 2130837594;
        public static final int ic_cb_unselected = 2130837595;
    }

    public static final class id {
        public static final int name = 2131493057;
        public static final int tv_btn_preview = 2131493048;
        public static final int img = 2131493050;
        public static final int tv_btn_yes = 2131493049;
        public static final int tv_bat_title = 2131493074;
        public static final int checkbox = 2131492957;
        public static final int pic = 2131493056;
        public static final int titlebar = 2131492984;
        public static final int viewPager = 2131493051;
        public static final int btn_bar_back = 2131493073;
        public static final int gridView = 2131493046;
        public static final int tv_pick_pic_count = 2131493047;
        public static final int container = 2131492985;
        public static final int tv_count = 2131493052;
        public static final int count = 2131493058;
    }
}
