package com.qualadex.android;

public final class R {

    private R() {}

    public static final class anim {
        public static int slide_in_bottom=0x7f01002c;
        public static int view_animate_alpha_in=0x7f01002f;
        public static int view_animate_translate_alpha_in=0x7f010030;
        public static int view_animate_translate_alpha_out=0x7f010031;

        private anim() {}
    }

    public static final class animator {
        public static int card_flip_left_in=0x7f020000;
        public static int card_flip_left_out=0x7f020001;
        public static int card_flip_right_in=0x7f020002;
        public static int card_flip_right_out=0x7f020003;

        private animator() {}
    }

    public static final class attr {
        public static int background_fill_color=0x7f040064;
        public static int background_ring_color=0x7f040065;
        public static int disabled_background_ring_color=0x7f0401af;
        public static int font_size_interpolator=0x7f04024b;
        public static int foreground_ring_color=0x7f04024f;
        public static int highlightAttributeId=0x7f040272;
        public static int icon=0x7f04027c;
        public static int show_progress_numbers=0x7f040477;
        public static int state_correct=0x7f0404ac;
        public static int stroke=0x7f0404b6;
        public static int text=0x7f0404f8;
        public static int textColor=0x7f040524;
        public static int textSize=0x7f040536;
        public static int title=0x7f04055a;

        private attr() {}
    }

    public static final class color {
        public static int accent_12=0x7f060019;
        public static int accent_13=0x7f06001a;
        public static int accent_14=0x7f06001b;
        public static int accent_15=0x7f06001c;
        public static int accent_eight=0x7f06001d;
        public static int accent_eleven=0x7f06001e;
        public static int accent_eleven_darkened=0x7f06001f;
        public static int accent_five=0x7f060020;
        public static int accent_five_10_transparent=0x7f060021;
        public static int accent_five_60_transparent=0x7f060022;
        public static int accent_four=0x7f060023;
        public static int accent_four_10_transparent=0x7f060024;
        public static int accent_four_60_transparent=0x7f060025;
        public static int accent_nine=0x7f060028;
        public static int accent_one=0x7f060029;
        public static int accent_one_10_transparent=0x7f06002a;
        public static int accent_one_20_transparent=0x7f06002b;
        public static int accent_one_60_transparent=0x7f06002c;
        public static int accent_seven=0x7f06002d;
        public static int accent_six=0x7f06002e;
        public static int accent_ten=0x7f06002f;
        public static int accent_three=0x7f060030;
        public static int accent_three_10_transparent=0x7f060031;
        public static int accent_three_60_transparent=0x7f060032;
        public static int accent_two=0x7f060033;
        public static int accent_two_10_transparent=0x7f060034;
        public static int accent_two_60_transparent=0x7f060035;
        public static int answer_green=0x7f060038;
        public static int answer_red=0x7f060039;
        public static int assistant_black_1=0x7f06003a;
        public static int assistant_black_2=0x7f06003b;
        public static int assistant_black_3=0x7f06003c;
        public static int assistant_black_4=0x7f06003d;
        public static int assistant_black_5=0x7f06003e;
        public static int assistant_black_6=0x7f06003f;
        public static int assistant_black_7=0x7f060040;
        public static int assistant_black_8=0x7f060041;
        public static int assistant_black_9=0x7f060042;
        public static int assistant_white_1=0x7f060043;
        public static int assistant_white_2=0x7f060044;
        public static int assistant_white_3=0x7f060045;
        public static int assistant_white_4=0x7f060046;
        public static int assistant_white_5=0x7f060047;
        public static int assistant_white_6=0x7f060048;
        public static int assistant_white_7=0x7f060049;
        public static int assistant_white_8=0x7f06004a;
        public static int assistant_white_9=0x7f06004b;
        public static int background_default=0x7f06004c;
        public static int background_disabled_default=0x7f06004d;
        public static int background_header_default=0x7f060050;
        public static int bg_today_widget_progress_card=0x7f060053;
        public static int bg_toggle_group=0x7f060054;
        public static int black=0x7f060056;
        public static int black_10_transparent=0x7f060057;
        public static int black_30_transparent=0x7f060058;
        public static int black_60_transparent=0x7f060059;
        public static int black_90_transparent=0x7f06005a;
        public static int bottom_navigation_selector=0x7f06005b;
        public static int bowtie_column_one=0x7f06005c;
        public static int bowtie_column_one_accent=0x7f06005d;
        public static int bowtie_column_one_accent_30=0x7f06005e;
        public static int bowtie_column_three=0x7f06005f;
        public static int bowtie_column_three_accent=0x7f060060;
        public static int bowtie_column_three_accent_30=0x7f060061;
        public static int bowtie_column_two=0x7f060062;
        public static int bowtie_column_two_accent=0x7f060063;
        public static int bowtie_column_two_accent_30=0x7f060064;
        public static int bth_progress_filter_text=0x7f06006f;
        public static int btn_black=0x7f060070;
        public static int btn_floater_two_bg=0x7f060071;
        public static int btn_floater_two_outline=0x7f060072;
        public static int btn_floater_two_text=0x7f060073;
        public static int btn_mastery_blue=0x7f060074;
        public static int btn_mastery_blue_outline=0x7f060075;
        public static int btn_mastery_red=0x7f060076;
        public static int btn_mastery_red_outline=0x7f060077;
        public static int btn_mastery_semi_transparent=0x7f060078;
        public static int btn_mastery_semi_transparent_outline=0x7f060079;
        public static int btn_mastery_test_dark=0x7f06007a;
        public static int btn_mastery_text=0x7f06007b;
        public static int btn_mastery_toggle=0x7f06007c;
        public static int btn_mastery_white=0x7f06007d;
        public static int btn_mastery_white_outline=0x7f06007e;
        public static int btn_positive_color=0x7f06007f;
        public static int button_text_primary_state_list=0x7f060082;
        public static int check_status_tint=0x7f060089;
        public static int facebook=0x7f0600d5;
        public static int floater_one=0x7f0600d6;
        public static int floater_one_10_transparent=0x7f0600d7;
        public static int floater_one_60_transparent=0x7f0600d8;
        public static int floater_text_one=0x7f0600d9;
        public static int floater_text_two=0x7f0600da;
        public static int floater_text_two_darkened=0x7f0600db;
        public static int floater_three=0x7f0600dc;
        public static int floater_two=0x7f0600dd;
        public static int list_divider=0x7f0600e2;
        public static int list_item_count=0x7f0600e3;
        public static int list_item_title=0x7f0600e4;
        public static int mastery_blue_200=0x7f060298;
        public static int mastery_blue_300=0x7f060299;
        public static int mastery_blue_50=0x7f06029a;
        public static int mastery_blue_500=0x7f06029b;
        public static int mastery_blue_600=0x7f06029c;
        public static int mastery_blue_700=0x7f06029d;
        public static int mastery_blue_85_transparent=0x7f06029e;
        public static int mastery_blue_grey_100=0x7f06029f;
        public static int mastery_blue_grey_200=0x7f0602a0;
        public static int mastery_blue_grey_300=0x7f0602a1;
        public static int mastery_blue_grey_400=0x7f0602a2;
        public static int mastery_blue_grey_50=0x7f0602a3;
        public static int mastery_blue_grey_500=0x7f0602a4;
        public static int mastery_blue_grey_600=0x7f0602a5;
        public static int mastery_blue_grey_700=0x7f0602a6;
        public static int mastery_blue_grey_900=0x7f0602a7;
        public static int mastery_blue_light=0x7f0602a8;
        public static int mastery_border_primary=0x7f0602a9;
        public static int mastery_border_secondary=0x7f0602aa;
        public static int mastery_button_secondary=0x7f0602ab;
        public static int mastery_default_background=0x7f0602ac;
        public static int mastery_disabled_fill=0x7f0602ad;
        public static int mastery_disabled_outline=0x7f0602ae;
        public static int mastery_disabled_text=0x7f0602af;
        public static int mastery_error=0x7f0602b0;
        public static int mastery_error_outline=0x7f0602b1;
        public static int mastery_green=0x7f0602b2;
        public static int mastery_grey=0x7f0602b3;
        public static int mastery_grey_100=0x7f0602b4;
        public static int mastery_grey_200=0x7f0602b5;
        public static int mastery_grey_20_transparent=0x7f0602b6;
        public static int mastery_grey_50=0x7f0602b7;
        public static int mastery_grey_600=0x7f0602b8;
        public static int mastery_grey_dark=0x7f0602b9;
        public static int mastery_grey_light=0x7f0602ba;
        public static int mastery_grey_xdark=0x7f0602bb;
        public static int mastery_grey_xlight=0x7f0602bc;
        public static int mastery_grey_xxdark=0x7f0602bd;
        public static int mastery_grey_xxlight=0x7f0602be;
        public static int mastery_grey_xxxlight=0x7f0602bf;
        public static int mastery_highlight_yellow=0x7f0602c0;
        public static int mastery_navy=0x7f0602c1;
        public static int mastery_navy_dark=0x7f0602c2;
        public static int mastery_orange=0x7f0602c3;
        public static int mastery_primary_100=0x7f0602c4;
        public static int mastery_primary_200=0x7f0602c5;
        public static int mastery_purple=0x7f0602c6;
        public static int mastery_red=0x7f0602c7;
        public static int mastery_text_900=0x7f0602c8;
        public static int mastery_text_primary_900=0x7f0602c9;
        public static int mastery_text_secondary_700=0x7f0602ca;
        public static int mastery_text_tertiary_600=0x7f0602cb;
        public static int mastery_white_10=0x7f0602cc;
        public static int mastery_white_20=0x7f0602cd;
        public static int mastery_white_30=0x7f0602ce;
        public static int mastery_white_40=0x7f0602cf;
        public static int mastery_yellow=0x7f0602d0;
        public static int nav_item_1=0x7f0603ac;
        public static int nav_item_2=0x7f0603ad;
        public static int nav_item_3=0x7f0603ae;
        public static int nav_item_4=0x7f0603af;
        public static int nav_item_5=0x7f0603b0;
        public static int nav_item_6=0x7f0603b1;
        public static int nav_item_7=0x7f0603b2;
        public static int nav_item_8=0x7f0603b3;
        public static int nav_item_9=0x7f0603b4;
        public static int primary=0x7f0603b9;
        public static int primary_10_transparent=0x7f0603ba;
        public static int primary_60_transparent=0x7f0603bb;
        public static int secondary=0x7f0603c6;
        public static int secondary_10_transparent=0x7f0603c7;
        public static int secondary_60_transparent=0x7f0603c8;
        public static int secondary_90_transparent=0x7f0603c9;
        public static int switch_ripple_color=0x7f0603ce;
        public static int switch_thumb_color=0x7f0603cf;
        public static int switch_track_color=0x7f0603d6;
        public static int tertiary=0x7f0603d9;
        public static int text_input_box_outline_stroke=0x7f0603da;
        public static int text_primary=0x7f0603db;
        public static int text_primary_90_transparent=0x7f0603dc;
        public static int text_secondary=0x7f0603dd;
        public static int text_secondary_20_transparent=0x7f0603de;
        public static int text_secondary_70_transparent=0x7f0603df;
        public static int text_tertiary=0x7f0603e0;
        public static int text_tertiary_70_transparent=0x7f0603e1;
        public static int user_account=0x7f0603ec;
        public static int user_account_action=0x7f0603ed;
        public static int white=0x7f0603ee;
        public static int white_10_transparent=0x7f0603ef;
        public static int white_70_transparent=0x7f0603f0;
        public static int white_90_transparent=0x7f0603f1;

        private color() {}
    }
}
