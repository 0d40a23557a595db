package com.welnevio.app;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int anim_in = 2130771980;
        public static int anim_in_reverse = 2130771981;
        public static int anim_out = 2130771982;
        public static int anim_out_reverse = 2130771983;
        public static int anim_shake = 2130771984;
        public static int anim_zoom_in = 2130771985;
        public static int anim_zoom_out = 2130771986;
        public static int fade_in = 2130772003;
        public static int fade_out = 2130772004;
        public static int slide_down = 2130772021;
        public static int slide_up = 2130772022;
        public static int slide_up_fast = 2130772023;

        private anim() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 2131099799;

        private color() {
        }
    }

    public static final class dimen {
        public static int _100dp = 2131165184;
        public static int _10dp = 2131165185;
        public static int _110dp = 2131165186;
        public static int _11dp = 2131165187;
        public static int _120dp = 2131165188;
        public static int _12dp = 2131165189;
        public static int _130dp = 2131165190;
        public static int _13dp = 2131165191;
        public static int _140dp = 2131165192;
        public static int _145dp = 2131165193;
        public static int _14dp = 2131165194;
        public static int _150dp = 2131165195;
        public static int _155dp = 2131165196;
        public static int _15dp = 2131165197;
        public static int _160dp = 2131165198;
        public static int _16dp = 2131165199;
        public static int _170dp = 2131165200;
        public static int _17dp = 2131165201;
        public static int _180dp = 2131165202;
        public static int _18dp = 2131165203;
        public static int _190dp = 2131165204;
        public static int _19dp = 2131165205;
        public static int _1dp = 2131165206;
        public static int _200dp = 2131165207;
        public static int _20dp = 2131165208;
        public static int _210dp = 2131165209;
        public static int _22dp = 2131165210;
        public static int _23dp = 2131165211;
        public static int _24dp = 2131165212;
        public static int _250dp = 2131165213;
        public static int _25dp = 2131165214;
        public static int _26dp = 2131165215;
        public static int _28dp = 2131165216;
        public static int _290dp = 2131165217;
        public static int _2dp = 2131165218;
        public static int _30dp = 2131165219;
        public static int _33dp = 2131165220;
        public static int _34dp = 2131165221;
        public static int _35dp = 2131165222;
        public static int _36dp = 2131165223;
        public static int _380dp = 2131165224;
        public static int _3dp = 2131165225;
        public static int _40dp = 2131165226;
        public static int _44dp = 2131165227;
        public static int _45dp = 2131165228;
        public static int _48dp = 2131165229;
        public static int _4dp = 2131165230;
        public static int _50dp = 2131165231;
        public static int _55dp = 2131165232;
        public static int _5dp = 2131165233;
        public static int _60dp = 2131165234;
        public static int _65dp = 2131165235;
        public static int _68dp = 2131165236;
        public static int _6dp = 2131165237;
        public static int _70dp = 2131165238;
        public static int _72dp = 2131165239;
        public static int _75dp = 2131165240;
        public static int _7dp = 2131165241;
        public static int _80dp = 2131165242;
        public static int _85dp = 2131165243;
        public static int _86dp = 2131165244;
        public static int _8dp = 2131165245;
        public static int _90dp = 2131165246;
        public static int _94dp = 2131165247;
        public static int _9dp = 2131165248;
        public static int activity_horizontal_margin = 2131165330;
        public static int activity_vertical_margin = 2131165331;
        public static int vdo_media_button_height = 2131166156;
        public static int vdo_media_button_width = 2131166157;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int black_rounded_corner_feedback = 2131230843;
        public static int bookmark = 2131230844;
        public static int circular_download_button = 2131230909;
        public static int circular_progress_drawable = 2131230910;
        public static int complete = 2131230932;
        public static int complete_green = 2131230933;
        public static int completed_ic = 2131230934;
        public static int gray_rounded_corner = 2131231023;
        public static int grey_border = 2131231024;
        public static int ic_action_full_screen = 2131231025;
        public static int ic_action_pause_light = 2131231026;
        public static int ic_action_play_light = 2131231027;
        public static int ic_action_return_from_full_screen = 2131231028;
        public static int ic_action_search_light = 2131231029;
        public static int ic_back_arrow = 2131231034;
        public static int ic_baseline_play_circle_outline_60 = 2131231035;
        public static int ic_close_popup = 2131231045;
        public static int ic_closed_caption_white_24dp = 2131231046;
        public static int ic_closed_caption_white_36dp = 2131231047;
        public static int ic_completed = 2131231048;
        public static int ic_congratulations_feedback = 2131231049;
        public static int ic_download_alt = 2131231052;
        public static int ic_downloading_pause = 2131231053;
        public static int ic_error_white_48dp = 2131231054;
        public static int ic_fullscreen_exit_white_24dp = 2131231055;
        public static int ic_fullscreen_exit_white_36dp = 2131231056;
        public static int ic_fullscreen_white_24dp = 2131231057;
        public static int ic_fullscreen_white_36dp = 2131231058;
        public static int ic_high_quality_white_24dp = 2131231091;
        public static int ic_launcher_background = 2131231093;
        public static int ic_launcher_foreground = 2131231094;
        public static int ic_movie_black_24dp = 2131231104;
        public static int ic_pause = 2131231240;
        public static int ic_pause_white_24dp = 2131231241;
        public static int ic_pause_white_48dp = 2131231242;
        public static int ic_play = 2131231243;
        public static int ic_play_arrow_white_24dp = 2131231244;
        public static int ic_play_arrow_white_48dp = 2131231245;
        public static int ic_queue = 2131231246;
        public static int ic_replay_white_48dp = 2131231247;
        public static int notes = 2131231426;
        public static int progress_layout_white = 2131231440;
        public static int ratin = 2131231482;
        public static int rounded_corner_button = 2131231483;
        public static int splash = 2131231493;
        public static int timeline = 2131231495;
        public static int timeline_selected = 2131231496;
        public static int unbookmark = 2131231499;
        public static int video_complete = 2131231548;
        public static int video_notes = 2131231549;
        public static int video_rating = 2131231550;
        public static int video_timeline = 2131231551;
        public static int videodownload = 2131231552;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_panel = 2131361860;
        public static int appbar = 2131361887;
        public static int available_downloads = 2131361896;
        public static int bottom_panel = 2131361909;
        public static int btn_submit = 2131361919;
        public static int btn_submit1 = 2131361920;
        public static int button = 2131361921;
        public static int cancel = 2131361934;
        public static int captions_button = 2131361937;
        public static int cardview = 2131361938;
        public static int current_time = 2131361994;
        public static int delete_all = 2131362005;
        public static int div_view = 2131362022;
        public static int download_all = 2131362026;
        public static int download_btn_1 = 2131362027;
        public static int download_btn_2 = 2131362028;
        public static int download_btn_3 = 2131362029;
        public static int download_delete_btn = 2131362030;
        public static int download_icon = 2131362031;
        public static int download_percentage = 2131362032;
        public static int download_progress = 2131362033;
        public static int download_resume_btn = 2131362034;
        public static int download_status = 2131362035;
        public static int download_stop_btn = 2131362036;
        public static int downloads_list = 2131362037;
        public static int duration = 2131362047;
        public static int error_icon = 2131362064;
        public static int error_msg = 2131362065;
        public static int error_msg_left = 2131362066;
        public static int et_feedback = 2131362068;
        public static int et_help = 2131362069;
        public static int et_search = 2131362070;
        public static int event_log = 2131362071;
        public static int feedback = 2131362127;
        public static int fullscreen_toggle_button = 2131362147;
        public static int horizontal_view = 2131362170;
        public static int icon = 2131362176;
        public static int imageView16 = 2131362184;
        public static int imageViewBanner = 2131362185;
        public static int iv_close = 2131362201;
        public static int iv_completed = 2131362202;
        public static int iv_download1 = 2131362203;
        public static int iv_pause = 2131362206;
        public static int iv_resume = 2131362208;
        public static int iv_thumbs_up = 2131362210;
        public static int library_version = 2131362218;
        public static int linr_video_items = 2131362223;
        public static int llVieo = 2131362233;
        public static int ll_root = 2131362242;
        public static int loading_icon = 2131362244;
        public static int log_container = 2131362246;
        public static int name = 2131362374;
        public static int note1 = 2131362390;
        public static int number = 2131362394;
        public static int ok = 2131362396;
        public static int ok1 = 2131362397;
        public static int okV = 2131362398;
        public static int okV1 = 2131362399;
        public static int one = 2131362404;
        public static int online_vdo_player_fragment = 2131362405;
        public static int pbProgress = 2131362432;
        public static int play_pause_button = 2131362437;
        public static int player_cast_view = 2131362438;
        public static int player_control_view = 2131362439;
        public static int player_region = 2131362440;
        public static int poster = 2131362444;
        public static int progressBarCircle = 2131362448;
        public static int progress_modal = 2131362451;
        public static int quality_button = 2131362452;
        public static int radioContentRelevance = 2131362454;
        public static int radioFaculty = 2131362455;
        public static int radioGroup = 2131362456;
        public static int radioOther = 2131362457;
        public static int ratingBar = 2131362458;
        public static int recyclerViewVideos = 2131362461;
        public static int refresh_list = 2131362462;
        public static int relTransscript = 2131362463;
        public static int replay_button = 2131362464;
        public static int resume_all = 2131362466;
        public static int rlVideo = 2131362474;
        public static int rlView = 2131362475;
        public static int rl_download1 = 2131362476;
        public static int rl_head = 2131362478;
        public static int rlfastForward = 2131362480;
        public static int root = 2131362481;
        public static int rv_search_result = 2131362484;
        public static int seekbar = 2131362519;
        public static int speed_control_button = 2131362543;
        public static int stop_all = 2131362567;
        public static int submit = 2131362571;
        public static int text = 2131362593;
        public static int textV = 2131362601;
        public static int time = 2131362615;
        public static int timeline_list = 2131362616;
        public static int title = 2131362617;
        public static int title_text = 2131362620;
        public static int tvLeft = 2131362642;
        public static int tvRight = 2131362645;
        public static int tv_bookmark = 2131362654;
        public static int tv_compete = 2131362655;
        public static int tv_download = 2131362658;
        public static int tv_error_msg = 2131362659;
        public static int tv_heading = 2131362661;
        public static int tv_notes = 2131362666;
        public static int tv_rating = 2131362669;
        public static int tv_start_time = 2131362672;
        public static int tv_sub_heading = 2131362673;
        public static int tv_subtitle = 2131362676;
        public static int tv_timeline = 2131362677;
        public static int tv_title = 2131362678;
        public static int tv_writereview = 2131362684;
        public static int vdo_captions = 2131362690;
        public static int vdo_control_panel = 2131362693;
        public static int vdo_controller_bg = 2131362694;
        public static int vdo_duration = 2131362695;
        public static int vdo_enter_fullscreen = 2131362696;
        public static int vdo_error = 2131362697;
        public static int vdo_error_text = 2131362698;
        public static int vdo_exit_fullscreen = 2131362699;
        public static int vdo_ffwd = 2131362700;
        public static int vdo_loader = 2131362701;
        public static int vdo_pause = 2131362702;
        public static int vdo_play = 2131362703;
        public static int vdo_player_control_view = 2131362705;
        public static int vdo_player_fragment = 2131362706;
        public static int vdo_position = 2131362707;
        public static int vdo_quality = 2131362708;
        public static int vdo_rewind = 2131362709;
        public static int vdo_search = 2131362711;
        public static int vdo_seekbar = 2131362712;
        public static int vdo_speed = 2131362713;
        public static int vdo_title = 2131362714;
        public static int video = 2131362716;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_downloaded = 2131558428;
        public static int activity_downloads = 2131558429;
        public static int activity_main = 2131558430;
        public static int activity_player = 2131558431;
        public static int activity_player1 = 2131558432;
        public static int activity_vdo_player_ui = 2131558433;
        public static int activity_videoplayer = 2131558434;
        public static int caption_search_dialog_view = 2131558436;
        public static int complete_dialog_layout = 2131558443;
        public static int dialog_error = 2131558460;
        public static int dialog_rating = 2131558461;
        public static int item_chapter = 2131558475;
        public static int list_divider = 2131558476;
        public static int player_controller = 2131558568;
        public static int sample_list_item = 2131558571;
        public static int subtile_search_result_view = 2131558578;
        public static int track_selection_dialog = 2131558580;
        public static int vdo_control_view = 2131558586;
        public static int vdo_sample_player = 2131558596;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
        public static int ic_launcher_round = 2131755010;

        private mipmap() {
        }
    }

    public static final class string {
        public static int action_settings = 2131951644;
        public static int app_name = 2131951646;
        public static int cancel = 2131951661;
        public static int caption_search_dialog_title = 2131951662;
        public static int congratulations = 2131951730;
        public static int custom_url_scheme = 2131951731;
        public static int delete_all = 2131951733;
        public static int developer_mode_on = 2131951734;
        public static int disconnect_usb = 2131951735;
        public static int download_all = 2131951736;
        public static int downloads = 2131951737;
        public static int enter_feedback = 2131951738;
        public static int error = 2131951739;
        public static int feedback_note = 2131951815;
        public static int gcm_defaultSenderId = 2131951816;
        public static int google_api_key = 2131951817;
        public static int google_app_id = 2131951818;
        public static int google_crash_reporting_api_key = 2131951819;
        public static int google_storage_bucket = 2131951820;
        public static int hello_world = 2131951821;
        public static int markcomplete = 2131951842;
        public static int offline_playback = 2131951970;
        public static int okay = 2131951971;
        public static int online_playback = 2131951972;
        public static int package_name = 2131951973;
        public static int play_with_custom_ui = 2131951979;
        public static int play_with_inbuilt_ui = 2131951980;
        public static int project_id = 2131951981;
        public static int rate_the_lesson = 2131951982;
        public static int refresh = 2131951983;
        public static int resume_all = 2131951984;
        public static int settings = 2131951989;
        public static int start_playback = 2131951992;
        public static int start_playback_with_ui = 2131951993;
        public static int stop_all = 2131951995;
        public static int submit = 2131951996;
        public static int submitted = 2131951997;
        public static int title_activity_main = 2131951998;
        public static int usb_disconnect_description = 2131951999;
        public static int vdo_waiting_for_video = 2131952054;
        public static int ralronia_sample_application = 2131952055;
        public static int write_review = 2131952057;
        public static int you_completed_the_video = 2131952058;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2132017163;
        public static int AppTheme_NoActionBar = 2132017164;
        public static int AppTheme_NoActionBarLaunch = 2132017165;
        public static int ButtonBlue = 2132017449;
        public static int ButtonBlue1 = 2132017450;
        public static int DialogAnimation = 2132017462;
        public static int TextViewNormal = 2132017753;
        public static int TextViewNormalButton = 2132017754;
        public static int TextViewSemiBold = 2132017755;
        public static int TextViewSmallBold = 2132017756;
        public static int VdoMediaButton = 2132017986;

        private style() {
        }
    }

    public static final class xml {
        public static int config = 2132148225;
        public static int file_paths = 2132148226;

        private xml() {
        }
    }
}
