/*
 * Holds integer identifiers for the application's resources, with one nested class per resource
 * kind and each field a public static int that code reads by name, such as
 * AppResources.layout.main5. The outer class and each nested class have private constructors, so
 * no instance is ever made and only the static fields are used. Within each nested class the
 * values rise in the character order of the field names, but with gaps, so an identifier cannot be
 * found by adding an offset to a neighbour. The fields are not final, so they are not compile-time
 * constants: they cannot serve as case labels in a switch, and assigning one changes it for every
 * reader.
 */
package com.example.myh;

/**
 * Resource identifiers of the application.
 */
public final class AppResources {

    /**
     * Private so the class serves only as a namespace; its nested classes are reached statically,
     * never through an instance.
     */
    private AppResources() {
    }

    /**
     * Holds a single array identifier; here, as in every nested class, the private constructor
     * below leaves only the static field for use.
     */
    public static final class array {
        public static int filter_options = 2130903040;
        private array() {
        }
    }

    /**
     * Eight color identifiers; purple_200, purple_500 and purple_700 run 2131100220, 2131100221,
     * 2131100222, then teal_200 jumps to 2131100236, so even names that sort next to each other
     * need not get adjacent numbers.
     */
    public static final class color {
        public static int black = 2131099681;
        public static int highlighted_word_color = 2131099743;
        public static int purple_200 = 2131100220;
        public static int purple_500 = 2131100221;
        public static int purple_700 = 2131100222;
        public static int teal_200 = 2131100236;
        public static int teal_700 = 2131100237;
        public static int white = 2131100243;
        private color() {
        }
    }

    /**
     * Drawable identifiers, one per field, in name order with gaps: ic_baseline_bar_chart_24 is
     * 2131230843, but the next field, ic_false, is 2131230845.
     */
    public static final class drawable {
        public static int add_s = 2131230807;
        public static int addhefz = 2131230808;
        public static int b6 = 2131230811;
        public static int b66 = 2131230812;
        public static int b7 = 2131230813;
        public static int background = 2131230814;
        public static int bysh = 2131230823;
        public static int custom_progress_bar = 2131230824;
        public static int custom_seekbar_track = 2131230825;
        public static int enddetails = 2131230831;
        public static int ha2 = 2131230832;
        public static int ha4 = 2131230833;
        public static int hana = 2131230834;
        public static int header_center_bg = 2131230835;
        public static int header_side_bg = 2131230836;
        public static int ic_action_format_list_bulleted = 2131230837;
        public static int ic_action_next_word = 2131230838;
        public static int ic_action_next_word2 = 2131230839;
        public static int ic_action_next_word3 = 2131230840;
        public static int ic_action_play_audio = 2131230841;
        public static int ic_baseline_add_circle_outline_24 = 2131230842;
        public static int ic_baseline_bar_chart_24 = 2131230843;
        public static int ic_false = 2131230845;
        public static int ic_launcher_background = 2131230847;
        /**
         * The field of the same name in mipmap is 2131623940, not 2131230848, so code must name
         * the nested class when it reads this identifier.
         */
        public static int ic_launcher_foreground = 2131230848;
        public static int ic_translation = 2131230856;
        public static int ic_true = 2131230857;
        public static int images = 2131230858;
        public static int imj2 = 2131230859;
        public static int imj3 = 2131230860;
        public static int imj33 = 2131230861;
        public static int imj3t = 2131230862;
        public static int ipp_background = 2131230863;
        public static int ipp_foreground = 2131230864;
        public static int k132 = 2131230865;
        public static int k1322 = 2131230866;
        public static int layout_bg = 2131230867;
        public static int layout_bg2 = 2131230868;
        public static int mno1 = 2131230887;
        public static int mno2 = 2131230888;
        public static int mno3 = 2131230889;
        public static int mno4 = 2131230890;
        public static int p3 = 2131230914;
        public static int p4 = 2131230915;
        public static int p5dor = 2131230916;
        public static int p6zaif = 2131230917;
        public static int qk4 = 2131230918;
        public static int qq3 = 2131230919;
        public static int quranicon = 2131230920;
        public static int rangpa1 = 2131230921;
        public static int rounded_button_bg = 2131230922;
        public static int sat1 = 2131230923;
        public static int sat3 = 2131230924;
        public static int selected_tab_background = 2131230925;
        public static int sso1 = 2131230926;
        public static int star = 2131230927;
        public static int star1 = 2131230928;
        public static int star2 = 2131230929;
        public static int star3 = 2131230930;
        public static int star4 = 2131230931;
        public static int troz = 2131230937;
        private drawable() {
        }
    }

    /**
     * Two font identifiers, numbered back to back at 2131296256 and 2131296257.
     */
    public static final class font {
        public static int me_quran = 2131296256;
        public static int mitra = 2131296257;
        private font() {
        }
    }

    /**
     * View identifiers. The highest value here is 2131362331, and view_tree_lifecycle_owner in the
     * androidx.lifecycle.runtime R class is 2131362333, so the two tables share one numeric band
     * and a new entry must not reuse a number either one already holds.
     */
    public static final class id {
        public static int bottom_navigation_bar = 2131361881;
        public static int btn1 = 2131361883;
        public static int btn2 = 2131361884;
        public static int btn_add_item = 2131361885;
        public static int btn_color_info = 2131361886;
        public static int btn_delete = 2131361887;
        public static int btn_dialog_archive_checked = 2131361888;
        public static int btn_dialog_show_stats = 2131361889;
        public static int btn_edit = 2131361890;
        public static int btn_play_audio_main = 2131361891;
        public static int btn_settings = 2131361892;
        public static int btn_toggle_translation = 2131361893;
        public static int btn_view_archive = 2131361894;
        public static int btnsda = 2131361895;
        public static int buttonDelete = 2131361896;
        public static int button_notepad = 2131361898;
        public static int button_settings = 2131361899;
        public static int checkbox_item = 2131361908;
        /**
         * The six color_radio entries take consecutive values 2131361923 to 2131361928 in name
         * order (blue, green, none, purple, red, yellow), so their numbers follow that order, not
         * any order on screen.
         */
        public static int color_radio_blue = 2131361923;
        public static int color_radio_green = 2131361924;
        public static int color_radio_none = 2131361925;
        public static int color_radio_purple = 2131361926;
        public static int color_radio_red = 2131361927;
        public static int color_radio_yellow = 2131361928;
        public static int dialog_color_group = 2131361958;
        public static int dialog_edit_date_button = 2131361959;
        public static int dialog_edit_text = 2131361960;
        /**
         * The five edit_color_name entries are consecutive, 2131361977 through 2131361981, in the
         * same order as their suffixes 1 to 5.
         */
        public static int edit_color_name_1 = 2131361977;
        public static int edit_color_name_2 = 2131361978;
        public static int edit_color_name_3 = 2131361979;
        public static int edit_color_name_4 = 2131361980;
        public static int edit_color_name_5 = 2131361981;
        public static int flashcard_answer_buttons = 2131361998;
        public static int flashcard_ayah_scroll = 2131361999;
        public static int flashcard_ayah_text = 2131362000;
        public static int flashcard_bottom_controls = 2131362001;
        public static int flashcard_button_good = 2131362002;
        public static int flashcard_button_show = 2131362003;
        public static int flashcard_button_step = 2131362004;
        public static int flashcard_button_weak = 2131362005;
        public static int flashcard_info_page = 2131362006;
        public static int flashcard_info_surah = 2131362007;
        public static int flashcard_main_card = 2131362008;
        public static int flashcard_top_bar = 2131362009;
        public static int flashcard_translation_scroll = 2131362010;
        public static int flashcard_translation_text = 2131362011;
        public static int flashcard_word_count = 2131362012;
        public static int gridViewVerses = 2131362022;
        public static int header_progress_container = 2131362027;
        public static int input_checklist = 2131362041;
        /**
         * In the j entries, j1 has only m and t, while j2 through j7 each have m, r and t, so code
         * that expects three identifiers per number finds no j1r field.
         */
        public static int j1m = 2131362046;
        public static int j1t = 2131362047;
        public static int j2m = 2131362048;
        public static int j2r = 2131362049;
        public static int j2t = 2131362050;
        public static int j3m = 2131362051;
        public static int j3r = 2131362052;
        public static int j3t = 2131362053;
        public static int j4m = 2131362054;
        public static int j4r = 2131362055;
        public static int j4t = 2131362056;
        public static int j5m = 2131362057;
        public static int j5r = 2131362058;
        public static int j5t = 2131362059;
        public static int j6m = 2131362060;
        public static int j6r = 2131362061;
        public static int j6t = 2131362062;
        public static int j7m = 2131362063;
        public static int j7r = 2131362064;
        public static int j7t = 2131362065;
        /**
         * lj1 through lj7 are seven consecutive values, 2131362077 to 2131362083.
         */
        public static int lj1 = 2131362077;
        public static int lj2 = 2131362078;
        public static int lj3 = 2131362079;
        public static int lj4 = 2131362080;
        public static int lj5 = 2131362081;
        public static int lj6 = 2131362082;
        public static int lj7 = 2131362083;
        public static int lnay = 2131362084;
        public static int main_seekbar = 2131362085;
        public static int mnms551 = 2131362109;
        public static int new_mylist = 2131362151;
        public static int progressBarSurah = 2131362177;
        public static int progressLayout = 2131362178;
        public static int progress_bar_checklist = 2131362179;
        public static int prs2 = 2131362182;
        public static int pz0 = 2131362183;
        public static int ran0 = 2131362185;
        public static int ran0_card = 2131362186;
        public static int ratingLayout = 2131362187;
        public static int recycler_checklist = 2131362190;
        public static int scrollView2 = 2131362208;
        public static int spinner_filter = 2131362236;
        public static int spinner_new_item_color = 2131362237;
        public static int stats_tag_good = 2131362253;
        public static int stats_tag_remaining = 2131362254;
        public static int stats_tag_weak = 2131362255;
        public static int tdrsd1 = 2131362274;
        public static int tdrsd2 = 2131362275;
        public static int textViewAye = 2131362287;
        public static int textViewSuraInfo = 2131362288;
        public static int textViewSurahName = 2131362289;
        public static int textViewSurahPercentage = 2131362290;
        public static int textViewTranslation = 2131362291;
        public static int text_archive_info = 2131362292;
        public static int text_progress_status = 2131362296;
        public static int textj0 = 2131362303;
        public static int textz0 = 2131362304;
        public static int thsh0 = 2131362305;
        public static int txhefz = 2131362323;
        public static int txhefz2 = 2131362324;
        public static int txhefz3 = 2131362325;
        public static int view_color_tag = 2131362331;
        private id() {
        }
    }

    /**
     * Nine layout identifiers; main5 at 2131558457 and nshanh at 2131558507 are 50 apart, which
     * again shows how sparse the numbering is.
     */
    public static final class layout {
        public static int activity_checklist = 2131558428;
        public static int dialog_edit_item = 2131558448;
        public static int dialog_manage_colors = 2131558449;
        public static int item_checklist = 2131558451;
        public static int list_item_aye_alternate = 2131558452;
        public static int list_item_surah_progress = 2131558453;
        public static int main5 = 2131558457;
        public static int nshanh = 2131558507;
        public static int tjabh = 2131558529;
        private layout() {
        }
    }

    /**
     * Eight mipmap identifiers; ic_launcher, ic_launcher_foreground and ic_launcher_round run
     * 2131623939 to 2131623941, and ic_launcher_foreground also appears in drawable with a
     * different value.
     */
    public static final class mipmap {
        public static int ahef = 2131623936;
        public static int goran1 = 2131623937;
        public static int hefz5 = 2131623938;
        public static int ic_launcher = 2131623939;
        public static int ic_launcher_foreground = 2131623940;
        public static int ic_launcher_round = 2131623941;
        public static int ipp = 2131623942;
        public static int ipp_round = 2131623943;
        private mipmap() {
        }
    }

    /**
     * A single raw resource identifier, d1, with value 2131755008.
     */
    public static final class raw {
        public static int d1 = 2131755008;
        private raw() {
        }
    }

    /**
     * Two string identifiers; _10_10_10 sorts first because the underscore comes before lower-case
     * letters, so it takes 2131820544, and app_name comes 29 numbers later at 2131820573.
     */
    public static final class string {
        public static int _10_10_10 = 2131820544;
        public static int app_name = 2131820573;
        private string() {
        }
    }

    /**
     * Style identifiers: CommonTextViewStyle and Theme_Myted come first because capitals sort
     * before lower case, then the remaining 64 names run without a gap from aa at 2131887101 to
     * zha at 2131887164.
     */
    public static final class style {
        public static int CommonTextViewStyle = 2131886356;
        /**
         * Theme_Myted is 299 above CommonTextViewStyle, and aa follows 446 numbers later.
         */
        public static int Theme_Myted = 2131886655;
        public static int aa = 2131887101;
        public static int ab = 2131887102;
        public static int ays = 2131887103;
        public static int b50 = 2131887104;
        public static int b501 = 2131887105;
        public static int b60 = 2131887106;
        public static int bfa = 2131887107;
        public static int bfa1 = 2131887108;
        public static int bfa114 = 2131887109;
        public static int bfa2 = 2131887110;
        public static int bfa2joz = 2131887111;
        public static int bfa3 = 2131887112;
        public static int bfa31 = 2131887113;
        public static int bfa31zj = 2131887114;
        public static int bfa32 = 2131887115;
        public static int bfa4 = 2131887116;
        public static int bim = 2131887117;
        public static int bja1 = 2131887118;
        public static int bja1tam = 2131887119;
        public static int bnaye = 2131887120;
        public static int bso = 2131887121;
        public static int dtnl50 = 2131887122;
        public static int etya = 2131887123;
        public static int etya2 = 2131887124;
        public static int fa = 2131887125;
        public static int fa0 = 2131887126;
        public static int fa1 = 2131887127;
        public static int fa2 = 2131887128;
        public static int fa3 = 2131887129;
        public static int ljt0 = 2131887130;
        public static int ll50 = 2131887131;
        public static int lpzd = 2131887132;
        public static int ltsa1 = 2131887133;
        public static int n61 = 2131887134;
        public static int n62 = 2131887135;
        public static int n63 = 2131887136;
        public static int njozn = 2131887137;
        public static int njta = 2131887138;
        public static int njth = 2131887139;
        public static int njtz = 2131887140;
        public static int nl10 = 2131887141;
        public static int nl50 = 2131887142;
        public static int nl51 = 2131887143;
        public static int nl52 = 2131887144;
        public static int nnl51 = 2131887145;
        public static int nnnl51 = 2131887146;
        public static int ntnl51 = 2131887147;
        public static int re33 = 2131887148;
        public static int samr30 = 2131887149;
        public static int samr31 = 2131887150;
        public static int satt2 = 2131887151;
        public static int sgari = 2131887152;
        public static int st1 = 2131887153;
        public static int tfa = 2131887154;
        public static int tjsa = 2131887155;
        public static int tnl50 = 2131887156;
        public static int tnl51 = 2131887157;
        public static int tnl52 = 2131887158;
        public static int tnld51 = 2131887159;
        public static int tnlz51 = 2131887160;
        public static int ttam1 = 2131887161;
        public static int ttam2 = 2131887162;
        public static int yad1ntnl51 = 2131887163;
        public static int zha = 2131887164;
        private style() {
        }
    }
}
