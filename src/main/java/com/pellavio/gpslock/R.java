package com.pellavio.gpslock;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int blink = 2130837516;

        private anim() {
        }
    }

    public static final class array {
        public static final int fav_apps = 2130903040;

        private array() {
        }
    }

    public static final class color {
        public static final int abc_search_url_text_normal = 2131099662;
        public static final int abc_search_url_text_pressed = 2131099663;
        public static final int abc_search_url_text_selected = 2131099664;
        public static final int actionbar_text = 2131099675;
        public static final int backgroundWidgets = 2131099678;
        public static final int bar_0 = 2131099683;
        public static final int bar_1 = 2131099684;
        public static final int bar_2 = 2131099685;
        public static final int bar_3 = 2131099686;
        public static final int bar_4 = 2131099687;
        public static final int bar_5 = 2131099688;
        public static final int bar_6 = 2131099689;
        public static final int bar_7 = 2131099690;
        public static final int bg = 2131099691;
        public static final int buttonColor = 2131099702;
        public static final int colorAccent = 2131099711;
        public static final int dark_red = 2131099723;
        public static final int fab_def = 2131099768;
        public static final int fab_off = 2131099769;
        public static final int fab_on = 2131099770;
        public static final int fab_serv_off = 2131099771;
        public static final int fab_serv_on = 2131099772;
        public static final int green = 2131099775;
        public static final int green_dark = 2131099776;
        public static final int ic_launcher_background = 2131099779;
        public static final int icon_bg = 2131099780;
        public static final int line = 2131099781;
        public static final int main_bg = 2131100217;
        public static final int nav_bg = 2131100437;
        public static final int nav_panel_line = 2131100438;
        public static final int red = 2131100449;
        public static final int sat_bg = 2131100452;
        public static final int sats_bg = 2131100453;
        public static final int textColor = 2131100464;
        public static final int textColorInverse = 2131100465;
        public static final int toolbarText = 2131100466;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165265;
        public static final int activity_vertical_margin = 2131165266;
        public static final int adsH = 2131165267;
        public static final int dummyHeight = 2131165333;
        public static final int fakeMargin2 = 2131165334;
        public static final int fake_margin = 2131165335;
        public static final int fkHeight = 2131165339;
        public static final int infoTextSize = 2131165347;
        public static final int marginSwitch = 2131165739;
        public static final int marginsSatBottom = 2131165740;
        public static final int padLeftBtn = 2131165991;
        public static final int padRightBtn = 2131165992;
        public static final int pbarHeight = 2131165993;
        public static final int pbarHeightTitle = 2131165994;
        public static final int pbarTxtSize = 2131165995;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int actionbar_background = 2131230839;
        public static final int agpsupdate = 2131230843;
        public static final int appbg = 2131230844;
        public static final int appinflater = 2131230845;
        public static final int applauncher = 2131230846;
        public static final int back = 2131230849;
        public static final int bar = 2131230850;
        public static final int button = 2131230859;
        public static final int cool_background = 2131230879;
        public static final int delete = 2131230880;
        public static final int fbar = 2131230886;
        public static final int gpsfix = 2131230889;
        public static final int grad1 = 2131230890;
        public static final int grad2 = 2131230891;
        public static final int help = 2131230892;
        public static final int ibar = 2131230893;
        public static final int ic_lock = 2131230904;
        public static final int ic_menu_refresh = 2131230908;
        public static final int ic_unlock = 2131230914;
        public static final int led_anim = 2131230916;
        public static final int ledgreen = 2131230917;
        public static final int ledgrey = 2131230918;
        public static final int ledlightblue = 2131230919;
        public static final int ledorange = 2131230920;
        public static final int ledred = 2131230921;
        public static final int ledyellow = 2131230922;
        public static final int ledyellow2 = 2131230923;
        public static final int ledyellowgrey = 2131230924;
        public static final int ledyellowgrey2 = 2131230925;
        public static final int line = 2131230926;
        public static final int location = 2131230927;
        public static final int lock = 2131230928;
        public static final int locksmall = 2131230929;
        public static final int mainbg = 2131230941;
        public static final int more = 2131230952;
        public static final int note = 2131230991;
        public static final int note_anim = 2131230992;
        public static final int note_f = 2131230993;
        public static final int panel = 2131231009;
        public static final int qs_launcher = 2131231010;
        public static final int settings = 2131231011;
        public static final int smenu = 2131231012;
        public static final int unlock = 2131231016;
        public static final int widget = 2131231017;
        public static final int widget2 = 2131231018;

        private drawable() {
        }
    }

    public static final class id {
        public static final int addshortcut = 2131296328;
        public static final int addshortcutbtn = 2131296329;
        public static final int adwrp = 2131296332;
        public static final int agpsrestm = 2131296333;
        public static final int agpsup = 2131296334;
        public static final int alock = 2131296339;
        public static final int appbtn = 2131296345;
        public static final int appchoose = 2131296346;
        public static final int appchoosetxt = 2131296347;
        public static final int applauncher = 2131296348;
        public static final int appstart = 2131296349;
        public static final int asview = 2131296352;
        public static final int bar_background = 2131296359;
        public static final int bar_value = 2131296360;
        public static final int bgloc = 2131296367;
        public static final int body = 2131296369;
        public static final int btn = 2131296380;
        public static final int btn2 = 2131296381;
        public static final int btns = 2131296382;
        public static final int buy = 2131296384;
        public static final int copy_coords = 2131296416;
        public static final int dcwatch = 2131296426;
        public static final int disp_lock = 2131296446;
        public static final int disp_off = 2131296447;
        public static final int fab_appbtn = 2131296474;
        public static final int fab_applauncher = 2131296475;
        public static final int fab_service = 2131296476;
        public static final int fakebar = 2131296478;
        public static final int fakebar2 = 2131296479;
        public static final int fixpwr = 2131296490;
        public static final int forceclose = 2131296493;
        public static final int graphs = 2131296503;
        public static final int help = 2131296508;
        public static final int help_btn = 2131296509;
        public static final int icon = 2131296517;
        public static final int infm = 2131296527;
        public static final int info_loc = 2131296529;
        public static final int info_sat = 2131296530;
        public static final int led = 2131296539;
        public static final int ledicon = 2131296540;
        public static final int linearLayout2 = 2131296548;
        public static final int listview = 2131296551;
        public static final int lock = 2131296552;
        public static final int name = 2131296613;
        public static final int new_btn = 2131296624;
        public static final int old_btn = 2131296637;
        public static final int old_btn_sw = 2131296638;
        public static final int pager = 2131296659;
        public static final int policy = 2131296671;
        public static final int pp = 2131296674;
        public static final int pwrtext = 2131296678;
        public static final int quit = 2131296679;
        public static final int quit_btn = 2131296680;
        public static final int rateus = 2131296682;
        public static final int rateus_btn = 2131296683;
        public static final int restart = 2131296687;
        public static final int samslogo = 2131296695;
        public static final int sat = 2131296696;
        public static final int satpwr = 2131296697;
        public static final int sattext = 2131296698;
        public static final int scrollView1 = 2131296708;
        public static final int scrollView2 = 2131296709;
        public static final int settextbg = 2131296724;
        public static final int settings = 2131296725;
        public static final int shortcutagps = 2131296729;
        public static final int shortcutdisplock = 2131296730;
        public static final int shortcutfq = 2131296731;
        public static final int sound = 2131296743;
        public static final int ssettings = 2131296756;
        public static final int stitle = 2131296764;
        public static final int textView = 2131296791;
        public static final int thx = 2131296801;
        public static final int toolbar = 2131296807;
        public static final int unlock = 2131296825;
        public static final int vibro = 2131296830;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131492892;
        public static final int activity_main_sams = 2131492893;
        public static final int addshortcut = 2131492894;
        public static final int appslist = 2131492896;
        public static final int body = 2131492897;
        public static final int fragment_sattelites = 2131492916;
        public static final int fragment_settings = 2131492917;
        public static final int legend = 2131492920;
        public static final int satellite = 2131492979;
        public static final int widget = 2131492984;
        public static final int widget2 = 2131492985;

        private layout() {
        }
    }

    public static final class menu {
        public static final int main = 2131623936;
        public static final int main_legacy = 2131623937;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int app = 2131689472;
        public static final int ic_launcher = 2131689473;
        public static final int ic_launcher_background = 2131689474;
        public static final int ic_launcher_foreground = 2131689475;
        public static final int ic_launcher_round = 2131689476;
        public static final int icon_t = 2131689477;
        public static final int icon_x = 2131689478;
        public static final int shortcutapp = 2131689479;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int sound = 2131820545;

        private raw() {
        }
    }

    public static final class string {
        public static final int acc = 2131886107;
        public static final int acc2 = 2131886108;
        public static final int accgpserr = 2131886109;
        public static final int addshortcutbtn = 2131886110;
        public static final int agpsr = 2131886111;
        public static final int agree = 2131886112;
        public static final int app_name = 2131886114;
        public static final int appstart = 2131886116;
        public static final int appstartname = 2131886117;
        public static final int appstartt = 2131886118;
        public static final int at = 2131886119;
        public static final int autolock = 2131886120;
        public static final int banner_ad_unit_id = 2131886121;
        public static final int bgloc_accept = 2131886122;
        public static final int bgloc_exit = 2131886123;
        public static final int bgloc_text = 2131886124;
        public static final int bgloc_title = 2131886125;
        public static final int buy = 2131886132;
        public static final int buy2 = 2131886133;
        public static final int close = 2131886145;
        public static final int copy_coords = 2131886164;
        public static final int copy_err = 2131886165;
        public static final int dcwatch = 2131886167;
        public static final int default_web_client_id = 2131886168;
        public static final int disp_lock = 2131886169;
        public static final int disp_off = 2131886170;
        public static final int exitm = 2131886173;
        public static final int feet = 2131886180;
        public static final int firebase_database_url = 2131886181;
        public static final int fix = 2131886182;
        public static final int fixed = 2131886183;
        public static final int forceclose = 2131886184;
        public static final int gcm_defaultSenderId = 2131886185;
        public static final int google_api_key = 2131886186;
        public static final int google_app_id = 2131886187;
        public static final int google_crash_reporting_api_key = 2131886188;
        public static final int google_storage_bucket = 2131886189;
        public static final int help = 2131886190;
        public static final int in_use = 2131886193;
        public static final int in_view = 2131886194;
        public static final int infm = 2131886195;
        public static final int kmch = 2131886197;
        public static final int license_old = 2131886198;
        public static final int lock = 2131886199;
        public static final int locked = 2131886200;
        public static final int metr = 2131886239;
        public static final int milesh = 2131886240;
        public static final int moreapp = 2131886241;
        public static final int name = 2131886304;
        public static final int new_btn_style = 2131886308;
        public static final int noads = 2131886309;
        public static final int noapp = 2131886310;
        public static final int nogps = 2131886311;
        public static final int none = 2131886312;
        public static final int not_agree = 2131886313;
        public static final int notchoosen = 2131886314;
        public static final int options = 2131886326;
        public static final int pp = 2131886332;
        public static final int prime = 2131886333;
        public static final int project_id = 2131886334;
        public static final int qs_name = 2131886335;
        public static final int quit = 2131886336;
        public static final int rateus = 2131886337;
        public static final int restart = 2131886338;
        public static final int sattelites = 2131886346;
        public static final int scaning = 2131886347;
        public static final int sec = 2131886352;
        public static final int shared = 2131886353;
        public static final int shortcutadded = 2131886354;
        public static final int shortcutapp = 2131886355;
        public static final int shortcutinfoset = 2131886356;
        public static final int signal = 2131886359;
        public static final int sound = 2131886360;
        public static final int speed = 2131886361;
        public static final int speed2 = 2131886362;
        public static final int startappcancel = 2131886363;
        public static final int switch_off = 2131886365;
        public static final int switch_on = 2131886366;
        public static final int tab1 = 2131886367;
        public static final int tab2 = 2131886368;
        public static final int thx = 2131886369;
        public static final int unlock = 2131886370;
        public static final int updagps = 2131886371;
        public static final int vibro = 2131886372;
        public static final int wait = 2131886373;
        public static final int wot = 2131886375;

        private string() {
        }
    }

    public static final class style {
        public static final int AlertDialogTheme = 2131951618;
        public static final int AppTheme = 2131951628;
        public static final int Button = 2131951905;
        public static final int Button_Settings = 2131951906;
        public static final int DialogButtonStyle = 2131951910;
        public static final int ImageButton = 2131951911;
        public static final int Switch = 2131952025;
        public static final int Theme_AppCompat_Translucent = 2131952168;
        public static final int Toolbar = 2131952367;
        public static final int ToolbarPopup = 2131952368;
        public static final int menu_labels_style = 2131952753;

        private style() {
        }
    }

    public static final class styleable {
        public static final int Android_android_textColor = 3;
        public static final int Android_android_textColorHighlight = 4;
        public static final int Android_android_textColorHint = 5;
        public static final int Android_android_textColorLink = 6;
        public static final int Android_android_textSize = 0;
        public static final int Android_android_textStyle = 2;
        public static final int Android_android_typeface = 1;
        public static final int[] Android = {16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907};

        private styleable() {
        }
    }

    public static final class xml {
        public static final int backup_descriptor = 2132082688;
        public static final int widget_provider = 2132082690;
        public static final int widget_provider2 = 2132082691;

        private xml() {
        }
    }
}
