package com.dorrolin.fantasy.game;

public final class R {
    public static final class anim {
        public static final int loading = 2130968588;
        public static final int loadingtouch = 2130968589;
    }

    public static final class array {
        public static final int backimage = 2131558400;
    }

    public static final class color {
        public static final int updatetextcolor = 2131296336;
    }

    public static final class dimen {
        public static final int ledo_fantasy_activity_horizontal_margin = 2131361892;
        public static final int ledo_fantasy_activity_vertical_margin = 2131361893;
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2130837661;
        public static final int ic_launcher_fantasy = 2130837662;
        public static final int ic_launcher_fantasy_round = 2130837663;
        public static final int ic_launcher_foreground = 2130837664;
        public static final int ldwebclose = 2130837665;
        public static final int ldwebforward = 2130837666;
        public static final int ldwebgoback = 2130837667;
        public static final int ldwebreload = 2130837668;
        public static final int ledo_fantasy_gamelaunch = 2130837669;
        public static final int ledo_fantasy_skip = 2130837670;
        public static final int load001 = 2130837671;
        public static final int load002 = 2130837672;
        public static final int load003 = 2130837673;
        public static final int load004 = 2130837674;
        public static final int load005 = 2130837675;
        public static final int load006 = 2130837676;
        public static final int load007 = 2130837677;
        public static final int load008 = 2130837678;
        public static final int touch0001 = 2130837701;
        public static final int touch0002 = 2130837702;
        public static final int touch0003 = 2130837703;
        public static final int touch0004 = 2130837704;
        public static final int touch0005 = 2130837705;
        public static final int touch0006 = 2130837706;
        public static final int touch0007 = 2130837707;
        public static final int touch0008 = 2130837708;
    }

    public static final class id {
        public static final int btnskip = 2131493075;
        public static final int image = 2131492921;
        public static final int imageView = 2131493072;
        public static final int ledowebView = 2131493038;
        public static final int ledowebviewBack = 2131493041;
        public static final int ledowebviewForward = 2131493042;
        public static final int ledowebviewReload = 2131493040;
        public static final int ledowebviewfinish = 2131493039;
        public static final int linearLayout1 = 2131493062;
        public static final int linearLayout2 = 2131493063;
        public static final int linearLayout3 = 2131493066;
        public static final int linearLayout4 = 2131493069;
        public static final int relativeLayout2 = 2131493071;
        public static final int textViewCurVer = 2131493065;
        public static final int textViewCurVerLabel = 2131493064;
        public static final int textViewInfo = 2131493070;
        public static final int textViewNewVer = 2131493068;
        public static final int textViewNewVerLabel = 2131493067;
        public static final int textViewPercent = 2131493073;
        public static final int videoContainer = 2131493074;
    }

    public static final class layout {
        public static final int activity_main = 2130903065;
        public static final int google_play_pay = 2130903080;
        public static final int ledo_webview = 2130903083;
        public static final int updateengine = 2130903104;
    }

    public static final class menu {
        public static final int main = 2131623936;
    }

    public static final class string {
        public static final int _data_data_ = 2131099744;
        public static final int apkName = 2131099701;
        public static final int channel_id = 2131099703;
        public static final int channel_id_tiger = 2131099704;
        public static final int copyfinishtip = 2131099692;
        public static final int copytip = 2131099691;
        public static final int crash_log_url = 2131099738;
        public static final int currentres = 2131099696;
        public static final int exitno = 2131099695;
        public static final int exittip = 2131099693;
        public static final int exityes = 2131099694;
        public static final int firstpage = 2131099748;
        public static final int flurryid = 2131099745;
        public static final int gameso_name = 2131099741;
        public static final int gameso_private_path = 2131099743;
        public static final int gameso_res_path = 2131099742;
        public static final int lastpage = 2131099749;
        public static final int latestres = 2131099697;
        public static final int ld_subplat = 2131099754;
        public static final int ledo_fantasy_app_name = 2131099689;
        public static final int ledo_fantasy_original_packname = 2131099757;
        public static final int ledo_fantasy_splash_time = 2131099690;
        public static final int ledo_fantasy_splash_time1 = 2131099750;
        public static final int ledo_fantasy_splash_time2 = 2131099751;
        public static final int local_apkName = 2131099702;
        public static final int noExternalWaritePermission = 2131099752;
        public static final int no_space_tip = 2131099737;
        public static final int platform_suffix = 2131099753;
        public static final int push_app_key = 2131099746;
        public static final int strinfo_big_update_tip = 2131099724;
        public static final int strinfo_big_update_tip_1 = 2131099725;
        public static final int strinfo_day = 2131099709;
        public static final int strinfo_detail_hour = 2131099713;
        public static final int strinfo_detail_minute = 2131099714;
        public static final int strinfo_download_fail = 2131099733;
        public static final int strinfo_download_fail_tip = 2131099718;
        public static final int strinfo_download_finish_tip = 2131099717;
        public static final int strinfo_download_finish_tip2 = 2131099731;
        public static final int strinfo_downloading_tip = 2131099719;
        public static final int strinfo_exit = 2131099723;
        public static final int strinfo_game_name = 2131099716;
        public static final int strinfo_go_on = 2131099727;
        public static final int strinfo_hour = 2131099711;
        public static final int strinfo_minute = 2131099712;
        public static final int strinfo_month = 2131099708;
        public static final int strinfo_net_connect_retry_tip = 2131099734;
        public static final int strinfo_res_error = 2131099739;
        public static final int strinfo_res_error_verify = 2131099740;
        public static final int strinfo_retry = 2131099722;
        public static final int strinfo_software_update = 2131099728;
        public static final int strinfo_start_download = 2131099715;
        public static final int strinfo_sure = 2131099732;
        public static final int strinfo_tian = 2131099710;
        public static final int strinfo_too_large_size_1 = 2131099726;
        public static final int strinfo_update = 2131099730;
        public static final int strinfo_update_fail_tip = 2131099720;
        public static final int strinfo_update_immediate = 2131099729;
        public static final int strinfo_update_retry_tip = 2131099721;
        public static final int strinfo_updating_tip = 2131099735;
        public static final int strinfo_year = 2131099707;
        public static final int update_default_select_url = 2131099705;
        public static final int update_log_url = 2131099736;
        public static final int update_need_select = 2131099706;
        public static final int update_url = 2131099699;
        public static final int verfile_name = 2131099700;
        public static final int webviewexit = 2131099747;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131231066;
        public static final int AppTheme = 2131231067;
        public static final int ledo_fantasy_startup = 2131231065;
        public static final int noAni = 2131231069;
        public static final int noAniTheme = 2131231068;
    }

    public static final class xml {
        public static final int filepaths = 2131034112;
    }
}
