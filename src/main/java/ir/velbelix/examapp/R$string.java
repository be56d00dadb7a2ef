/*
 * Maps each string name the app uses to a fixed int ID, with one public static final int per name
 * and no methods or state that change at run time. The 705 fields run from 0x7f100000 to
 * 0x7f1002c0, and each value is exactly one above the field before it. The order is strict byte
 * order of the names, so every uppercase letter, and every digit or underscore, sorts ahead of
 * every lowercase letter. Code elsewhere passes these ints wherever a string ID is wanted. The
 * text itself is never held here, only the number that stands for it.
 */
package ir.velbelix.examapp;

/**
 * The class is final, so it cannot be subclassed, and it holds only constant ints. Every field is
 * a compile-time constant, so Java copies its value into any class that reads it when that class
 * is compiled. A class built against one set of values keeps those numbers until it is rebuilt,
 * even if this table changes. Because the values are constants they can also be used as case
 * labels in a switch. Each value is positive, since 0x7f1002c0 is below 0x80000000, so comparing
 * two IDs with less-than matches their order here.
 */
public final class R$string {
    /**
     * About_Email sits at the base value 0x7f100000, the low part 0x0000 giving index 0. Every
     * later field's index is its value minus 0x7f100000. For example, About_us is 0x7f10000a,
     * which is index 10, and the eleventh field down.
     */
    public static final int About_Email = 0x7f100000;
    public static final int About_EmailTitle = 0x7f100001;
    public static final int About_Instagram = 0x7f100002;
    public static final int About_InstagramTitle = 0x7f100003;
    public static final int About_Tel = 0x7f100004;
    public static final int About_TelTitle = 0x7f100005;
    public static final int About_Telegram = 0x7f100006;
    public static final int About_TelegramTitle = 0x7f100007;
    public static final int About_Website = 0x7f100008;
    public static final int About_WebsiteTitle = 0x7f100009;
    /**
     * About_us (index 10) comes after About_WebsiteTitle (index 9) because in byte order lowercase
     * 'u' (0x75) is above uppercase 'W' (0x57). Position depends on letter case, not on dictionary
     * order that ignores case.
     */
    public static final int About_us = 0x7f10000a;
    public static final int AdditionalPerson = 0x7f10000b;
    public static final int AdditionalPrice = 0x7f10000c;
    public static final int BuildingArea = 0x7f10000d;
    public static final int Choose_Item = 0x7f10000e;
    /**
     * Error_Quantity is index 15 (0x0f). It sits between Choose_Item (14) and Example (16), since
     * 'C' < 'E' and, within the E names, 'r' < 'x'.
     */
    public static final int Error_Quantity = 0x7f10000f;
    public static final int Example = 0x7f100010;
    public static final int Extended_subscription = 0x7f100011;
    /**
     * Friday is index 18 (0x12). The day names here are spread by spelling, not by the week.
     * Monday is 26, Saturday 28, Sunday 30, Thursday 32, Tuesday 33 and Wednesday 34, so their IDs
     * cannot be stepped through in calendar order.
     */
    public static final int Friday = 0x7f100012;
    public static final int HouseType = 0x7f100013;
    public static final int LandArea = 0x7f100014;
    /**
     * MAddress (21), MEmail (22) and MTel (23) come before Malek (24) and MaxPerson (25). Their
     * second letters 'A', 'E' and 'T' are uppercase, and every uppercase letter sorts below
     * lowercase 'a'.
     */
    public static final int MAddress = 0x7f100015;
    public static final int MEmail = 0x7f100016;
    public static final int MTel = 0x7f100017;
    public static final int Malek = 0x7f100018;
    public static final int MaxPerson = 0x7f100019;
    public static final int Monday = 0x7f10001a;
    public static final int NoData = 0x7f10001b;
    public static final int Saturday = 0x7f10001c;
    public static final int SelectedDateTitle = 0x7f10001d;
    public static final int Sunday = 0x7f10001e;
    public static final int Tax = 0x7f10001f;
    public static final int Thursday = 0x7f100020;
    public static final int Tuesday = 0x7f100021;
    /**
     * Wednesday at 0x7f100022 is index 34, the last of the 35 names that start with an uppercase
     * letter. Those 35 fill indexes 0 through 34 before any lowercase name.
     */
    public static final int Wednesday = 0x7f100022;
    /**
     * abc_action_bar_home_description opens the lowercase names at index 35 (0x23). That equals
     * the count of uppercase-initial names before it. The abc_ group that follows runs to
     * abc_toolbar_collapse_description at index 61 (0x3d), 27 entries in all.
     */
    public static final int abc_action_bar_home_description = 0x7f100023;
    public static final int abc_action_bar_up_description = 0x7f100024;
    public static final int abc_action_menu_overflow_description = 0x7f100025;
    public static final int abc_action_mode_done = 0x7f100026;
    public static final int abc_activity_chooser_view_see_all = 0x7f100027;
    public static final int abc_activitychooserview_choose_application = 0x7f100028;
    public static final int abc_capital_off = 0x7f100029;
    public static final int abc_capital_on = 0x7f10002a;
    public static final int abc_menu_alt_shortcut_label = 0x7f10002b;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f10002c;
    public static final int abc_menu_delete_shortcut_label = 0x7f10002d;
    public static final int abc_menu_enter_shortcut_label = 0x7f10002e;
    public static final int abc_menu_function_shortcut_label = 0x7f10002f;
    public static final int abc_menu_meta_shortcut_label = 0x7f100030;
    public static final int abc_menu_shift_shortcut_label = 0x7f100031;
    public static final int abc_menu_space_shortcut_label = 0x7f100032;
    public static final int abc_menu_sym_shortcut_label = 0x7f100033;
    public static final int abc_prepend_shortcut_label = 0x7f100034;
    public static final int abc_search_hint = 0x7f100035;
    public static final int abc_searchview_description_clear = 0x7f100036;
    public static final int abc_searchview_description_query = 0x7f100037;
    public static final int abc_searchview_description_search = 0x7f100038;
    public static final int abc_searchview_description_submit = 0x7f100039;
    public static final int abc_searchview_description_voice = 0x7f10003a;
    public static final int abc_shareactionprovider_share_with = 0x7f10003b;
    public static final int abc_shareactionprovider_share_with_application = 0x7f10003c;
    public static final int abc_toolbar_collapse_description = 0x7f10003d;
    /**
     * aboutUs_address is index 62 (0x3e). It follows the abc_ group because 'c' < 'o' in the third
     * letter. It comes before about_about_label (index 64) because uppercase 'U' (0x55) sorts
     * below '_' (0x5f).
     */
    public static final int aboutUs_address = 0x7f10003e;
    public static final int aboutUs_title = 0x7f10003f;
    /**
     * about_about_label is index 64 (0x40). The about_ names take 64 through 66, and
     * action_settings follows at 67. This is because "abou" < "acti" at the second letter, 'b' <
     * 'c'.
     */
    public static final int about_about_label = 0x7f100040;
    public static final int about_call_to_us = 0x7f100041;
    public static final int about_error_telegram_notinstalled = 0x7f100042;
    public static final int action_settings = 0x7f100043;
    public static final int activeCode = 0x7f100044;
    public static final int activityTypeTitle = 0x7f100045;
    /**
     * The activityreport_ names fill indexes 70 through 79. activityreport_totalpercent (78) comes
     * just before activityreport_totalpercentfailed (79) because a name that is a prefix of
     * another always sorts first.
     */
    public static final int activityreport_mark = 0x7f100046;
    public static final int activityreport_percentfailed = 0x7f100047;
    public static final int activityreport_percentprocess = 0x7f100048;
    public static final int activityreport_studymonthavg = 0x7f100049;
    public static final int activityreport_studytimeavg = 0x7f10004a;
    public static final int activityreport_studytotal = 0x7f10004b;
    public static final int activityreport_studyweekavg = 0x7f10004c;
    public static final int activityreport_title = 0x7f10004d;
    public static final int activityreport_totalpercent = 0x7f10004e;
    public static final int activityreport_totalpercentfailed = 0x7f10004f;
    /**
     * addGroup (80) and addToReserve (81) come before add_conversation_url (82) and add_to_basket
     * (83). Uppercase 'G' and 'T' are both below '_' in byte order.
     */
    public static final int addGroup = 0x7f100050;
    public static final int addToReserve = 0x7f100051;
    public static final int add_conversation_url = 0x7f100052;
    public static final int add_to_basket = 0x7f100053;
    public static final int advantage = 0x7f100054;
    public static final int answersheet_get_url = 0x7f100055;
    /**
     * appName (86) and app_name (88) are two separate IDs whose names differ only in their
     * separator and case. app_font (87) falls between them, since 'N' < '_' puts appName first,
     * and 'f' < 'n' orders app_font before app_name. Passing one where the other was meant selects
     * a different string.
     */
    public static final int appName = 0x7f100056;
    public static final int app_font = 0x7f100057;
    public static final int app_name = 0x7f100058;
    public static final int app_title_font = 0x7f100059;
    public static final int appbar_scrolling_view_behavior = 0x7f10005a;
    public static final int article_AdvisorMovies = 0x7f10005b;
    public static final int article_SpecialAdvisor = 0x7f10005c;
    public static final int article_advisor = 0x7f10005d;
    public static final int article_description = 0x7f10005e;
    public static final int article_title = 0x7f10005f;
    public static final int articleshowcase_comment = 0x7f100060;
    public static final int bank_filter_select = 0x7f100061;
    /**
     * bank_url, like every field ending in _url, holds an int ID, not an address. Its value
     * 0x7f100062 is index 98. The address text would be found by looking this number up, not by
     * reading the field.
     */
    public static final int bank_url = 0x7f100062;
    public static final int bottom_sheet_behavior = 0x7f100063;
    public static final int btn_cancel = 0x7f100064;
    public static final int btn_close = 0x7f100065;
    public static final int btn_continue = 0x7f100066;
    public static final int btn_group_item = 0x7f100067;
    public static final int btn_select_activity = 0x7f100068;
    public static final int buy_gold_version = 0x7f100069;
    public static final int calculateOffer = 0x7f10006a;
    public static final int category_category_label = 0x7f10006b;
    public static final int category_showcase_house_url = 0x7f10006c;
    public static final int category_showcase_url = 0x7f10006d;
    public static final int categorytype = 0x7f10006e;
    public static final int character_counter_content_description = 0x7f10006f;
    public static final int character_counter_overflowed_content_description = 0x7f100070;
    public static final int character_counter_pattern = 0x7f100071;
    /**
     * chat_lahze_negar is index 114 (0x72). It sits between character_counter_pattern (113) and
     * checkStudentRequestAdviser (115) because "cha" is below "che" at 'a' < 'e'.
     */
    public static final int chat_lahze_negar = 0x7f100072;
    public static final int checkStudentRequestAdviser = 0x7f100073;
    public static final int chip_text = 0x7f100074;
    public static final int choose_bank = 0x7f100075;
    public static final int choosebank_account_balance = 0x7f100076;
    public static final int choosebank_activity = 0x7f100077;
    public static final int choosebank_price = 0x7f100078;
    public static final int choosebank_title = 0x7f100079;
    public static final int city = 0x7f10007a;
    public static final int clear_text_end_icon_content_description = 0x7f10007b;
    public static final int comment = 0x7f10007c;
    /**
     * common_cancel (125), common_download (126) and common_friday (127) come before the fifteen
     * common_google_play_services_ names at 128 through 142. common_monday follows at 143.
     */
    public static final int common_cancel = 0x7f10007d;
    public static final int common_download = 0x7f10007e;
    public static final int common_friday = 0x7f10007f;
    public static final int common_google_play_services_enable_button = 0x7f100080;
    public static final int common_google_play_services_enable_text = 0x7f100081;
    public static final int common_google_play_services_enable_title = 0x7f100082;
    public static final int common_google_play_services_install_button = 0x7f100083;
    public static final int common_google_play_services_install_text = 0x7f100084;
    public static final int common_google_play_services_install_title = 0x7f100085;
    public static final int common_google_play_services_notification_channel_name = 0x7f100086;
    public static final int common_google_play_services_notification_ticker = 0x7f100087;
    /**
     * common_google_play_services_unknown_issue is index 136 (0x88), and
     * common_google_play_services_unsupported_text is 137 (0x89). Within a shared prefix the next
     * differing letter decides, here 'k' < 's' after "un".
     */
    public static final int common_google_play_services_unknown_issue = 0x7f100088;
    public static final int common_google_play_services_unsupported_text = 0x7f100089;
    public static final int common_google_play_services_update_button = 0x7f10008a;
    public static final int common_google_play_services_update_text = 0x7f10008b;
    public static final int common_google_play_services_update_title = 0x7f10008c;
    public static final int common_google_play_services_updating_text = 0x7f10008d;
    public static final int common_google_play_services_wear_update_text = 0x7f10008e;
    public static final int common_monday = 0x7f10008f;
    public static final int common_open_on_phone = 0x7f100090;
    public static final int common_retry = 0x7f100091;
    public static final int common_saturday = 0x7f100092;
    public static final int common_signin_button_text = 0x7f100093;
    public static final int common_signin_button_text_long = 0x7f100094;
    public static final int common_sunday = 0x7f100095;
    /**
     * common_tuesday (150) comes before common_tursday (151) because after "common_tu" the letter
     * 'e' is below 'r'. The spelling of each name, as it stands, is what fixes its slot.
     */
    public static final int common_tuesday = 0x7f100096;
    public static final int common_tursday = 0x7f100097;
    /**
     * common_wednsday, index 152 (0x98), is the last common_ entry. company_call follows at 153,
     * since "comm" < "comp" at 'm' < 'p'.
     */
    public static final int common_wednsday = 0x7f100098;
    public static final int company_call = 0x7f100099;
    public static final int company_email = 0x7f10009a;
    public static final int company_instagram = 0x7f10009b;
    public static final int company_number = 0x7f10009c;
    public static final int company_telegram = 0x7f10009d;
    /**
     * compare_compare_label is index 158 (0x9e). The compare_house_ names follow from 160 to 184,
     * 25 entries, and compare_url closes the group at 185 (0xb9).
     */
    public static final int compare_compare_label = 0x7f10009e;
    public static final int compare_comparebasket_isempty = 0x7f10009f;
    /**
     * compare_house_added_price_perperson (0xa0, index 160) opens the compare_house_ block. It
     * comes after compare_comparebasket_isempty (159) because 'c' < 'h' right after "compare_".
     */
    public static final int compare_house_added_price_perperson = 0x7f1000a0;
    public static final int compare_house_building_width = 0x7f1000a1;
    public static final int compare_house_cleaning_type = 0x7f1000a2;
    public static final int compare_house_code = 0x7f1000a3;
    public static final int compare_house_default_person_count = 0x7f1000a4;
    public static final int compare_house_direction = 0x7f1000a5;
    public static final int compare_house_floor_count = 0x7f1000a6;
    public static final int compare_house_floor_type = 0x7f1000a7;
    public static final int compare_house_has_added = 0x7f1000a8;
    public static final int compare_house_is_brand = 0x7f1000a9;
    public static final int compare_house_is_luxury = 0x7f1000aa;
    public static final int compare_house_is_new = 0x7f1000ab;
    public static final int compare_house_is_rent = 0x7f1000ac;
    public static final int compare_house_is_sold = 0x7f1000ad;
    public static final int compare_house_kitchen_type = 0x7f1000ae;
    public static final int compare_house_land_width = 0x7f1000af;
    public static final int compare_house_location = 0x7f1000b0;
    public static final int compare_house_max_person_count = 0x7f1000b1;
    public static final int compare_house_price = 0x7f1000b2;
    public static final int compare_house_room_count = 0x7f1000b3;
    public static final int compare_house_skin_type = 0x7f1000b4;
    public static final int compare_house_title = 0x7f1000b5;
    public static final int compare_house_type = 0x7f1000b6;
    public static final int compare_house_unit_count = 0x7f1000b7;
    public static final int compare_house_view_count = 0x7f1000b8;
    public static final int compare_url = 0x7f1000b9;
    public static final int complete_update = 0x7f1000ba;
    public static final int contact_with_consultants = 0x7f1000bb;
    public static final int contact_with_consultants_school = 0x7f1000bc;
    public static final int contact_with_teachers = 0x7f1000bd;
    public static final int contact_with_teachers_school = 0x7f1000be;
    public static final int contract = 0x7f1000bf;
    public static final int contract_cdate = 0x7f1000c0;
    public static final int contract_content = 0x7f1000c1;
    public static final int contract_fill_field = 0x7f1000c2;
    public static final int contract_fill_form_url = 0x7f1000c3;
    public static final int contract_house_title = 0x7f1000c4;
    public static final int contract_location_url = 0x7f1000c5;
    public static final int contract_pay = 0x7f1000c6;
    public static final int contract_pay_account_balance = 0x7f1000c7;
    public static final int contract_prepayment = 0x7f1000c8;
    public static final int contract_reserve_code = 0x7f1000c9;
    /**
     * contract_status is index 202 (0xca). Its four variants follow at 203 to 206. AdminConfirm,
     * Register and UserConfirm come before dissolve because their uppercase first letters sort
     * below lowercase 'd'.
     */
    public static final int contract_status = 0x7f1000ca;
    public static final int contract_status_AdminConfirm = 0x7f1000cb;
    public static final int contract_status_Register = 0x7f1000cc;
    public static final int contract_status_UserConfirm = 0x7f1000cd;
    public static final int contract_status_dissolve = 0x7f1000ce;
    public static final int contract_title = 0x7f1000cf;
    public static final int contract_url = 0x7f1000d0;
    public static final int conversation_sendtitle = 0x7f1000d1;
    public static final int conversation_url = 0x7f1000d2;
    public static final int course_title = 0x7f1000d3;
    public static final int course_url = 0x7f1000d4;
    public static final int credit_get_url = 0x7f1000d5;
    public static final int currency = 0x7f1000d6;
    public static final int date = 0x7f1000d7;
    public static final int day = 0x7f1000d8;
    /**
     * default_web_client_id is index 217 (0xd9). Like each field here it is only a number, and
     * whatever text it refers to is not kept in this class.
     */
    public static final int default_web_client_id = 0x7f1000d9;
    public static final int description = 0x7f1000da;
    public static final int detail_url = 0x7f1000db;
    public static final int dialog_button_ok = 0x7f1000dc;
    public static final int dialog_save_changes = 0x7f1000dd;
    public static final int dialog_update_cell = 0x7f1000de;
    public static final int directContact_Admin = 0x7f1000df;
    public static final int directContact_Admin_school = 0x7f1000e0;
    public static final int directContact_advisor = 0x7f1000e1;
    public static final int directContact_operator_support = 0x7f1000e2;
    public static final int directContact_support = 0x7f1000e3;
    public static final int directContact_title = 0x7f1000e4;
    public static final int directContact_user = 0x7f1000e5;
    /**
     * directcontact_title (index 230, 0xe6) and directContact_title (index 228, 0xe4) are distinct
     * IDs with names that differ only in the case of one letter. directContact_user (229) lies
     * between them because 'C' sorts below 'c'.
     */
    public static final int directcontact_title = 0x7f1000e6;
    public static final int editinfo_failsEdit = 0x7f1000e7;
    public static final int editinfo_submit = 0x7f1000e8;
    public static final int editinfo_url = 0x7f1000e9;
    public static final int empty_offer_code = 0x7f1000ea;
    public static final int encrypt_key = 0x7f1000eb;
    public static final int end_subscription = 0x7f1000ec;
    public static final int error_connection = 0x7f1000ed;
    public static final int error_connection_title = 0x7f1000ee;
    public static final int error_faild_changePass = 0x7f1000ef;
    public static final int error_faild_reserve = 0x7f1000f0;
    public static final int error_faild_signup = 0x7f1000f1;
    public static final int error_faild_update = 0x7f1000f2;
    public static final int error_faild_username = 0x7f1000f3;
    public static final int error_field = 0x7f1000f4;
    public static final int error_field_required = 0x7f1000f5;
    public static final int error_grade = 0x7f1000f6;
    public static final int error_icon_content_description = 0x7f1000f7;
    public static final int error_incorrect_password = 0x7f1000f8;
    public static final int error_invalid_email = 0x7f1000f9;
    public static final int error_invalid_mobile = 0x7f1000fa;
    public static final int error_invalid_nationalId = 0x7f1000fb;
    public static final int error_invalid_password = 0x7f1000fc;
    public static final int error_match_password = 0x7f1000fd;
    public static final int error_match_password_confirm = 0x7f1000fe;
    /**
     * error_version is 0x7f1000ff, index 255, and error_version_title is 0x7f100100, index 256.
     * The count carries into the next byte with no gap, so indexes are not limited to one byte.
     * Adding one still moves from one field to the next.
     */
    public static final int error_version = 0x7f1000ff;
    public static final int error_version_title = 0x7f100100;
    /**
     * exam_answersheet_title is index 257 (0x101). It follows error_version_title because "er" <
     * "ex" at 'r' < 'x'.
     */
    public static final int exam_answersheet_title = 0x7f100101;
    public static final int exam_budgeting = 0x7f100102;
    public static final int exam_cancel = 0x7f100103;
    public static final int exam_credit_payout = 0x7f100104;
    public static final int exam_educate = 0x7f100105;
    public static final int exam_execute_remaintime = 0x7f100106;
    public static final int exam_execute_title = 0x7f100107;
    public static final int exam_file = 0x7f100108;
    public static final int exam_holding_url = 0x7f100109;
    public static final int exam_notenough_credit = 0x7f10010a;
    /**
     * exam_online_list_url is index 267 (0x10b). Its name places it after exam_notenough_credit
     * (266), since 'n' < 'o' right after "exam_".
     */
    public static final int exam_online_list_url = 0x7f10010b;
    public static final int exam_outboarder = 0x7f10010c;
    public static final int exam_process = 0x7f10010d;
    public static final int exam_process_url = 0x7f10010e;
    public static final int exam_result_url = 0x7f10010f;
    public static final int exam_signup_confirmation = 0x7f100110;
    public static final int exam_subscription = 0x7f100111;
    public static final int exam_title = 0x7f100112;
    public static final int exam_version = 0x7f100113;
    /**
     * examlist_get_url (276, 0x114) comes after every exam_ name. '_' (0x5f) is below 'l' (0x6c),
     * so the whole exam_ group sorts ahead of examlist.
     */
    public static final int examlist_get_url = 0x7f100114;
    public static final int examlist_price = 0x7f100115;
    public static final int examlist_price_Unit = 0x7f100116;
    public static final int examlist_time = 0x7f100117;
    public static final int examlist_time_unit = 0x7f100118;
    public static final int examlist_title = 0x7f100119;
    public static final int examlistreport_answersheet = 0x7f10011a;
    public static final int examlistreport_report = 0x7f10011b;
    public static final int examlistreport_step = 0x7f10011c;
    public static final int examresult_correctcount = 0x7f10011d;
    public static final int examresult_endtime = 0x7f10011e;
    public static final int examresult_examinfo = 0x7f10011f;
    public static final int examresult_executedate = 0x7f100120;
    public static final int examresult_label = 0x7f100121;
    public static final int examresult_lessoninfo = 0x7f100122;
    public static final int examresult_lessonmark = 0x7f100123;
    public static final int examresult_lessontitle = 0x7f100124;
    public static final int examresult_starttime = 0x7f100125;
    public static final int examresult_step = 0x7f100126;
    public static final int examresult_totalmark = 0x7f100127;
    public static final int examresult_totalpercentwithneg = 0x7f100128;
    public static final int examresult_totalpercentwithoutneg = 0x7f100129;
    public static final int examresult_wrongcount = 0x7f10012a;
    public static final int examshowcase_comment = 0x7f10012b;
    /**
     * exo_controls_fastforward_description is index 300 (0x12c). The exo_ names run through
     * exo_track_unknown at 337 (0x151), 38 consecutive entries.
     */
    public static final int exo_controls_fastforward_description = 0x7f10012c;
    public static final int exo_controls_fullscreen_description = 0x7f10012d;
    public static final int exo_controls_next_description = 0x7f10012e;
    public static final int exo_controls_pause_description = 0x7f10012f;
    public static final int exo_controls_play_description = 0x7f100130;
    public static final int exo_controls_previous_description = 0x7f100131;
    public static final int exo_controls_repeat_all_description = 0x7f100132;
    public static final int exo_controls_repeat_off_description = 0x7f100133;
    public static final int exo_controls_repeat_one_description = 0x7f100134;
    public static final int exo_controls_rewind_description = 0x7f100135;
    public static final int exo_controls_shuffle_off_description = 0x7f100136;
    public static final int exo_controls_shuffle_on_description = 0x7f100137;
    public static final int exo_controls_stop_description = 0x7f100138;
    public static final int exo_controls_vr_description = 0x7f100139;
    /**
     * exo_download_completed, at 314 (0x13a), begins the exo_download_ names. They take 314
     * through 319 and come after every exo_controls_ name because 'c' < 'd'.
     */
    public static final int exo_download_completed = 0x7f10013a;
    public static final int exo_download_description = 0x7f10013b;
    public static final int exo_download_downloading = 0x7f10013c;
    public static final int exo_download_failed = 0x7f10013d;
    public static final int exo_download_notification_channel_name = 0x7f10013e;
    public static final int exo_download_removing = 0x7f10013f;
    public static final int exo_item_list = 0x7f100140;
    public static final int exo_track_bitrate = 0x7f100141;
    public static final int exo_track_mono = 0x7f100142;
    public static final int exo_track_resolution = 0x7f100143;
    public static final int exo_track_role_alternate = 0x7f100144;
    public static final int exo_track_role_closed_captions = 0x7f100145;
    public static final int exo_track_role_commentary = 0x7f100146;
    public static final int exo_track_role_supplementary = 0x7f100147;
    public static final int exo_track_selection_auto = 0x7f100148;
    public static final int exo_track_selection_none = 0x7f100149;
    public static final int exo_track_selection_title_audio = 0x7f10014a;
    public static final int exo_track_selection_title_text = 0x7f10014b;
    public static final int exo_track_selection_title_video = 0x7f10014c;
    public static final int exo_track_stereo = 0x7f10014d;
    public static final int exo_track_surround = 0x7f10014e;
    public static final int exo_track_surround_5_point_1 = 0x7f10014f;
    public static final int exo_track_surround_7_point_1 = 0x7f100150;
    public static final int exo_track_unknown = 0x7f100151;
    /**
     * exposed_dropdown_menu_content_description is index 338 (0x152). It directly follows
     * exo_track_unknown because "exo" is below "exp" at 'o' < 'p'.
     */
    public static final int exposed_dropdown_menu_content_description = 0x7f100152;
    public static final int fab_transformation_scrim_behavior = 0x7f100153;
    public static final int fab_transformation_sheet_behavior = 0x7f100154;
    public static final int faild_code_signup = 0x7f100155;
    public static final int fcm_fallback_notification_channel_label = 0x7f100156;
    public static final int fileLinkUrl = 0x7f100157;
    public static final int file_service_key = 0x7f100158;
    public static final int file_showcase = 0x7f100159;
    public static final int finance_CreditAccount = 0x7f10015a;
    public static final int finance_GoldVersion = 0x7f10015b;
    public static final int finance_Report = 0x7f10015c;
    public static final int finance_title = 0x7f10015d;
    public static final int financeshowcase_comment = 0x7f10015e;
    public static final int finish_duration_subscription = 0x7f10015f;
    /**
     * firebase_database_url is index 352 (0x160). It lands between finish_duration_subscription
     * (351) and form_address (353), since "fin" < "fir" and 'i' < 'o'.
     */
    public static final int firebase_database_url = 0x7f100160;
    public static final int form_address = 0x7f100161;
    public static final int form_adultqty = 0x7f100162;
    public static final int form_birthday = 0x7f100163;
    public static final int form_carqty = 0x7f100164;
    public static final int form_edit = 0x7f100165;
    public static final int form_error_register = 0x7f100166;
    public static final int form_father = 0x7f100167;
    /**
     * form_field1 is index 360 (0x168). It sits after form_father (359) because after "form_f" the
     * letter 'a' is below 'i'.
     */
    public static final int form_field1 = 0x7f100168;
    public static final int form_fullName = 0x7f100169;
    public static final int form_id = 0x7f10016a;
    public static final int form_issue = 0x7f10016b;
    public static final int form_kidsqty = 0x7f10016c;
    public static final int form_mail = 0x7f10016d;
    public static final int form_mob = 0x7f10016e;
    public static final int form_nationalcode = 0x7f10016f;
    public static final int form_prepaid = 0x7f100170;
    public static final int form_registered = 0x7f100171;
    public static final int form_tel = 0x7f100172;
    public static final int gallery = 0x7f100173;
    /**
     * gcm_defaultSenderId is index 372 (0x174). The uppercase 'S' inside the name matters only
     * when it is compared against another name with the same text before it.
     */
    public static final int gcm_defaultSenderId = 0x7f100174;
    public static final int go_to_protected = 0x7f100175;
    public static final int google_api_key = 0x7f100176;
    public static final int google_app_id = 0x7f100177;
    public static final int google_crash_reporting_api_key = 0x7f100178;
    public static final int google_storage_bucket = 0x7f100179;
    public static final int grade = 0x7f10017a;
    public static final int grid_exam_Button_Title = 0x7f10017b;
    public static final int grid_phase_Button_Title = 0x7f10017c;
    public static final int groupName = 0x7f10017d;
    public static final int grouplist_title = 0x7f10017e;
    public static final int hello_blank_fragment = 0x7f10017f;
    public static final int hide_bottom_view_on_scroll_behavior = 0x7f100180;
    public static final int hint_app = 0x7f100181;
    public static final int houseCode = 0x7f100182;
    public static final int houseDetail = 0x7f100183;
    public static final int houseLocation = 0x7f100184;
    public static final int house_house_addstep1 = 0x7f100185;
    public static final int house_house_addstep2 = 0x7f100186;
    public static final int house_house_addstep3 = 0x7f100187;
    public static final int house_reserve_add_url = 0x7f100188;
    public static final int house_reserve_url = 0x7f100189;
    public static final int housefacility = 0x7f10018a;
    public static final int houseprice = 0x7f10018b;
    public static final int huawei_headline = 0x7f10018c;
    public static final int huawei_text = 0x7f10018d;
    public static final int icon_content_description = 0x7f10018e;
    /**
     * imageGalleryUrl (399, 0x18f) comes before imageUrl (400, 0x190) because 'G' is below 'U'.
     * Both are ints, so neither holds an address.
     */
    public static final int imageGalleryUrl = 0x7f10018f;
    public static final int imageUrl = 0x7f100190;
    public static final int koodakFont = 0x7f100191;
    public static final int lahzeNegarLinkUrl = 0x7f100192;
    public static final int loading_data = 0x7f100193;
    public static final int login = 0x7f100194;
    public static final int login_login_button = 0x7f100195;
    public static final int login_login_label = 0x7f100196;
    public static final int login_password = 0x7f100197;
    public static final int login_signup_button = 0x7f100198;
    public static final int login_url = 0x7f100199;
    public static final int login_username = 0x7f10019a;
    public static final int logout = 0x7f10019b;
    public static final int mcenter_responder_url = 0x7f10019c;
    public static final int mcenter_service_key = 0x7f10019d;
    public static final int mediaGuideLinkUrl = 0x7f10019e;
    public static final int mediaLinkUrl = 0x7f10019f;
    public static final int menu_compare = 0x7f1001a0;
    public static final int menu_search = 0x7f1001a1;
    public static final int message_end_time_to_execute = 0x7f1001a2;
    public static final int movie_article = 0x7f1001a3;
    public static final int movie_movies = 0x7f1001a4;
    public static final int movie_special = 0x7f1001a5;
    /**
     * mtrl_badge_numberless_content_description is index 422 (0x1a6). The mtrl_ names run to
     * mtrl_picker_toggle_to_year_selection at 455 (0x1c7), 34 entries.
     */
    public static final int mtrl_badge_numberless_content_description = 0x7f1001a6;
    public static final int mtrl_chip_close_icon_content_description = 0x7f1001a7;
    public static final int mtrl_exceed_max_badge_number_suffix = 0x7f1001a8;
    public static final int mtrl_picker_a11y_next_month = 0x7f1001a9;
    public static final int mtrl_picker_a11y_prev_month = 0x7f1001aa;
    public static final int mtrl_picker_announce_current_selection = 0x7f1001ab;
    public static final int mtrl_picker_cancel = 0x7f1001ac;
    public static final int mtrl_picker_confirm = 0x7f1001ad;
    public static final int mtrl_picker_date_header_selected = 0x7f1001ae;
    public static final int mtrl_picker_date_header_title = 0x7f1001af;
    public static final int mtrl_picker_date_header_unselected = 0x7f1001b0;
    public static final int mtrl_picker_day_of_week_column_header = 0x7f1001b1;
    public static final int mtrl_picker_invalid_format = 0x7f1001b2;
    public static final int mtrl_picker_invalid_format_example = 0x7f1001b3;
    public static final int mtrl_picker_invalid_format_use = 0x7f1001b4;
    public static final int mtrl_picker_invalid_range = 0x7f1001b5;
    public static final int mtrl_picker_navigate_to_year_description = 0x7f1001b6;
    public static final int mtrl_picker_out_of_range = 0x7f1001b7;
    public static final int mtrl_picker_range_header_only_end_selected = 0x7f1001b8;
    public static final int mtrl_picker_range_header_only_start_selected = 0x7f1001b9;
    public static final int mtrl_picker_range_header_selected = 0x7f1001ba;
    public static final int mtrl_picker_range_header_title = 0x7f1001bb;
    public static final int mtrl_picker_range_header_unselected = 0x7f1001bc;
    public static final int mtrl_picker_save = 0x7f1001bd;
    public static final int mtrl_picker_text_input_date_hint = 0x7f1001be;
    public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f1001bf;
    public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f1001c0;
    public static final int mtrl_picker_text_input_day_abbr = 0x7f1001c1;
    public static final int mtrl_picker_text_input_month_abbr = 0x7f1001c2;
    /**
     * mtrl_picker_text_input_year_abbr is index 451 (0x1c3). The three _abbr names for day, month
     * and year are in that order only because 'd' < 'm' < 'y', not because of any date layout.
     */
    public static final int mtrl_picker_text_input_year_abbr = 0x7f1001c3;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1001c4;
    public static final int mtrl_picker_toggle_to_day_selection = 0x7f1001c5;
    public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f1001c6;
    public static final int mtrl_picker_toggle_to_year_selection = 0x7f1001c7;
    public static final int myclass_title = 0x7f1001c8;
    /**
     * nav_aboutus is index 457 (0x1c9), the first of the nav_ names at 457 through 464.
     * navigation_drawer_close follows at 465 because '_' sorts below 'i' after "nav".
     */
    public static final int nav_aboutus = 0x7f1001c9;
    public static final int nav_contact_advisor = 0x7f1001ca;
    public static final int nav_contactus = 0x7f1001cb;
    public static final int nav_guide = 0x7f1001cc;
    public static final int nav_home = 0x7f1001cd;
    public static final int nav_plan = 0x7f1001ce;
    public static final int nav_profile = 0x7f1001cf;
    public static final int nav_useraccount = 0x7f1001d0;
    public static final int navigation_drawer_close = 0x7f1001d1;
    public static final int navigation_drawer_open = 0x7f1001d2;
    public static final int nazaninFont = 0x7f1001d3;
    public static final int newVersionUrl = 0x7f1001d4;
    public static final int newsImageUrl = 0x7f1001d5;
    public static final int news_showcase = 0x7f1001d6;
    public static final int news_title = 0x7f1001d7;
    public static final int newsdetail_cdate = 0x7f1001d8;
    /**
     * next is index 473 (0x1d9). It comes after newsdetail_cdate (472) because "new" is below
     * "nex" at 'w' < 'x'.
     */
    public static final int next = 0x7f1001d9;
    public static final int no_question = 0x7f1001da;
    public static final int not_start_course = 0x7f1001db;
    public static final int noteexam = 0x7f1001dc;
    public static final int notification_commingsoon = 0x7f1001dd;
    public static final int notification_contract_adminAuth = 0x7f1001de;
    public static final int notification_contract_notAuthinticate = 0x7f1001df;
    public static final int notification_contract_paid = 0x7f1001e0;
    public static final int offer = 0x7f1001e1;
    public static final int offerCode = 0x7f1001e2;
    public static final int op_service_key = 0x7f1001e3;
    public static final int package_name = 0x7f1001e4;
    public static final int password_title = 0x7f1001e5;
    public static final int password_toggle_content_description = 0x7f1001e6;
    public static final int path_password_eye = 0x7f1001e7;
    public static final int path_password_eye_mask_strike_through = 0x7f1001e8;
    public static final int path_password_eye_mask_visible = 0x7f1001e9;
    public static final int path_password_strike_through = 0x7f1001ea;
    public static final int period_of_time = 0x7f1001eb;
    public static final int plan_contact = 0x7f1001ec;
    public static final int plan_new = 0x7f1001ed;
    public static final int plan_previous = 0x7f1001ee;
    public static final int plan_title = 0x7f1001ef;
    public static final int planshowcase_comment = 0x7f1001f0;
    public static final int play_again = 0x7f1001f1;
    public static final int play_again_desc = 0x7f1001f2;
    public static final int popup_get_url = 0x7f1001f3;
    public static final int popupdebit_charge = 0x7f1001f4;
    public static final int popupdebit_creditTitle = 0x7f1001f5;
    public static final int popupdebit_priceTitle = 0x7f1001f6;
    public static final int popupdebit_remaincredit = 0x7f1001f7;
    public static final int post_service_key = 0x7f1001f8;
    public static final int price = 0x7f1001f9;
    /**
     * profile_ChangePass (506, 0x1fa) and profile_Exit (507) come before profile_addAds (508).
     * Their uppercase second-part letters sort below every lowercase one.
     */
    public static final int profile_ChangePass = 0x7f1001fa;
    public static final int profile_Exit = 0x7f1001fb;
    public static final int profile_addAds = 0x7f1001fc;
    public static final int profile_contract = 0x7f1001fd;
    public static final int profile_edit = 0x7f1001fe;
    public static final int profile_family = 0x7f1001ff;
    public static final int profile_favorie = 0x7f100200;
    public static final int profile_field = 0x7f100201;
    public static final int profile_loginButton = 0x7f100202;
    public static final int profile_logout = 0x7f100203;
    public static final int profile_mustLogin = 0x7f100204;
    public static final int profile_myads = 0x7f100205;
    public static final int profile_myreserve = 0x7f100206;
    public static final int profile_name = 0x7f100207;
    public static final int profile_notauth_desc = 0x7f100208;
    public static final int profile_profile_label = 0x7f100209;
    public static final int profile_url = 0x7f10020a;
    public static final int project_id = 0x7f10020b;
    public static final int region = 0x7f10020c;
    public static final int relatedList = 0x7f10020d;
    public static final int report_monthlystudy_studybeasedoncategory = 0x7f10020e;
    public static final int report_study_chartTitle = 0x7f10020f;
    public static final int report_study_studyDone = 0x7f100210;
    public static final int report_study_studyHeader = 0x7f100211;
    public static final int report_study_studyNotCompleted = 0x7f100212;
    public static final int report_totalpercent_studyNotComplete = 0x7f100213;
    public static final int report_totalpercent_studybeasedoncategory = 0x7f100214;
    /**
     * report_totalpercent_url is index 533 (0x215). It follows
     * report_totalpercent_studybeasedoncategory (532) because 's' < 'u' after
     * "report_totalpercent_".
     */
    public static final int report_totalpercent_url = 0x7f100215;
    public static final int report_totalstudy_studyamount = 0x7f100216;
    public static final int report_totalstudy_studybeasedoncategory = 0x7f100217;
    public static final int report_totalstudy_studypercent = 0x7f100218;
    public static final int report_totalstudy_url = 0x7f100219;
    public static final int report_weeklypercent_studyNotComplete = 0x7f10021a;
    public static final int report_weeklypercent_studybeasedoncategory = 0x7f10021b;
    public static final int report_weeklypercent_url = 0x7f10021c;
    public static final int report_weeklystudy_studybeasedoncategory = 0x7f10021d;
    public static final int report_weeklystudy_url = 0x7f10021e;
    public static final int reqAdviser = 0x7f10021f;
    public static final int requestAdvisor_SpecialAdvisor = 0x7f100220;
    public static final int resend_code = 0x7f100221;
    public static final int reserve_selectdate = 0x7f100222;
    public static final int reserve_status_confirmed = 0x7f100223;
    public static final int reserve_status_submitted = 0x7f100224;
    public static final int reservedetail_reserve_label = 0x7f100225;
    public static final int roomCount = 0x7f100226;
    public static final int rsa = 0x7f100227;
    public static final int sabtenamclass_title = 0x7f100228;
    /**
     * schedule_add_url is index 553 (0x229), the start of the schedule_ names.
     * scheduleactivity_exam at 577 follows all of them because '_' is below 'a'.
     */
    public static final int schedule_add_url = 0x7f100229;
    public static final int schedule_check_notification = 0x7f10022a;
    public static final int schedule_confcell_button_confirm = 0x7f10022b;
    public static final int schedule_conftask_url = 0x7f10022c;
    public static final int schedule_currentplan = 0x7f10022d;
    public static final int schedule_default = 0x7f10022e;
    public static final int schedule_default_get_url = 0x7f10022f;
    public static final int schedule_get_url = 0x7f100230;
    public static final int schedule_message_errorsaving = 0x7f100231;
    public static final int schedule_message_saved = 0x7f100232;
    public static final int schedule_movie = 0x7f100233;
    public static final int schedule_newplan = 0x7f100234;
    public static final int schedule_night_exam = 0x7f100235;
    public static final int schedule_setcell_button_cancel = 0x7f100236;
    public static final int schedule_setcell_button_delete = 0x7f100237;
    public static final int schedule_setcell_button_save = 0x7f100238;
    public static final int schedule_setcell_title = 0x7f100239;
    public static final int schedule_seterror_selectcourseParentcount = 0x7f10023a;
    public static final int schedule_seterror_selectcoursecount = 0x7f10023b;
    public static final int schedule_seterror_selecthourcount = 0x7f10023c;
    public static final int schedule_seterror_selectrestamount = 0x7f10023d;
    public static final int schedule_seterror_selectresttype = 0x7f10023e;
    public static final int schedule_seterror_selecttype = 0x7f10023f;
    public static final int schedule_seterror_titlerequired = 0x7f100240;
    public static final int scheduleactivity_exam = 0x7f100241;
    public static final int scheduleactivity_external = 0x7f100242;
    public static final int scheduleactivity_internal = 0x7f100243;
    public static final int scheduleactivity_other = 0x7f100244;
    public static final int scheduleactivity_rest = 0x7f100245;
    public static final int scheduleactivity_review = 0x7f100246;
    public static final int scheduleactivity_type = 0x7f100247;
    /**
     * schedulehour_1 is index 584 (0x248). Indexes 584 to 587 hold _1 through _4, and
     * schedulehour_select is 588, because the digits '1' to '4' (0x31 to 0x34) sort below 's'. For
     * these numbered names the ID order matches the digit order.
     */
    public static final int schedulehour_1 = 0x7f100248;
    public static final int schedulehour_2 = 0x7f100249;
    public static final int schedulehour_3 = 0x7f10024a;
    public static final int schedulehour_4 = 0x7f10024b;
    public static final int schedulehour_select = 0x7f10024c;
    /**
     * schedulerestamount_1 is index 589 (0x24d). It follows schedulehour_select because
     * "scheduleh" < "scheduler". _1 through _4 take 589 to 592, and _select takes 593.
     */
    public static final int schedulerestamount_1 = 0x7f10024d;
    public static final int schedulerestamount_2 = 0x7f10024e;
    public static final int schedulerestamount_3 = 0x7f10024f;
    public static final int schedulerestamount_4 = 0x7f100250;
    public static final int schedulerestamount_select = 0x7f100251;
    /**
     * scheduleresttype_afterrest is index 594 (0x252), followed by beforerest (595), norest (596)
     * and select (597). The order is alphabetical by the last word, not by when a rest would
     * happen.
     */
    public static final int scheduleresttype_afterrest = 0x7f100252;
    public static final int scheduleresttype_beforerest = 0x7f100253;
    public static final int scheduleresttype_norest = 0x7f100254;
    public static final int scheduleresttype_select = 0x7f100255;
    /**
     * search_filter_label is index 598 (0x256). The search_filter_select_ names fill 599 through
     * 606, ordered by the word after "select_", from category to state.
     */
    public static final int search_filter_label = 0x7f100256;
    public static final int search_filter_select_category = 0x7f100257;
    public static final int search_filter_select_city = 0x7f100258;
    public static final int search_filter_select_direction = 0x7f100259;
    public static final int search_filter_select_document = 0x7f10025a;
    public static final int search_filter_select_facility = 0x7f10025b;
    public static final int search_filter_select_houseType = 0x7f10025c;
    public static final int search_filter_select_region = 0x7f10025d;
    public static final int search_filter_select_state = 0x7f10025e;
    public static final int search_menu_title = 0x7f10025f;
    public static final int search_result_count = 0x7f100260;
    public static final int search_search_label = 0x7f100261;
    public static final int search_search_word = 0x7f100262;
    public static final int section_format = 0x7f100263;
    public static final int send_chat_lahze_negar = 0x7f100264;
    public static final int service_key = 0x7f100265;
    public static final int service_type = 0x7f100266;
    public static final int set_def_schedule = 0x7f100267;
    public static final int shipping_cost = 0x7f100268;
    public static final int showcaseLatestTitle = 0x7f100269;
    public static final int showcaseMainDispTitle = 0x7f10026a;
    public static final int showcaseRandomTitle = 0x7f10026b;
    public static final int showcaseTopVisitTitle = 0x7f10026c;
    public static final int showcase_showcase_label = 0x7f10026d;
    public static final int showcase_url = 0x7f10026e;
    /**
     * sign_up_username (623, 0x26f) comes before signup_DadJobView (624) because '_' (0x5f) is
     * below 'n' (0x6e) at the fifth character.
     */
    public static final int sign_up_username = 0x7f10026f;
    /**
     * signup_DadJobView (624), signup_MomJobView (625) and signup_SchoolView (626) come before
     * signup_addressView (627, 0x273). Uppercase 'D', 'M' and 'S' all sort below lowercase 'a'.
     */
    public static final int signup_DadJobView = 0x7f100270;
    public static final int signup_MomJobView = 0x7f100271;
    public static final int signup_SchoolView = 0x7f100272;
    public static final int signup_addressView = 0x7f100273;
    public static final int signup_cityView = 0x7f100274;
    public static final int signup_confirmPass = 0x7f100275;
    public static final int signup_currentpass = 0x7f100276;
    public static final int signup_emailView = 0x7f100277;
    public static final int signup_error_exam = 0x7f100278;
    public static final int signup_error_field = 0x7f100279;
    public static final int signup_error_grade = 0x7f10027a;
    public static final int signup_examType_default = 0x7f10027b;
    public static final int signup_input_pass = 0x7f10027c;
    public static final int signup_invitorView = 0x7f10027d;
    public static final int signup_mobileView = 0x7f10027e;
    public static final int signup_mobileView_Intro = 0x7f10027f;
    public static final int signup_mobileView_Parent = 0x7f100280;
    public static final int signup_nextStep = 0x7f100281;
    public static final int signup_number = 0x7f100282;
    public static final int signup_password = 0x7f100283;
    public static final int signup_preparedata = 0x7f100284;
    public static final int signup_select_exam = 0x7f100285;
    public static final int signup_select_field = 0x7f100286;
    public static final int signup_select_grade = 0x7f100287;
    public static final int signup_signup_button = 0x7f100288;
    public static final int signup_signup_label = 0x7f100289;
    public static final int signup_telView = 0x7f10028a;
    public static final int signup_url = 0x7f10028b;
    /**
     * singup_firstName is index 652 (0x28c), right after signup_url (651). "sig" is below "sin" at
     * 'g' < 'n'. The name as spelled decides where it falls, so it does not sit with the signup_
     * group.
     */
    public static final int singup_firstName = 0x7f10028c;
    public static final int singup_lastName = 0x7f10028d;
    public static final int site = 0x7f10028e;
    public static final int siteName = 0x7f10028f;
    public static final int siteUrl = 0x7f100290;
    public static final int skip = 0x7f100291;
    /**
     * slideUrl is index 658 (0x292). It comes before slide_1_desc because 'U' (0x55) is below '_'
     * (0x5f) at the sixth character.
     */
    public static final int slideUrl = 0x7f100292;
    /**
     * slide_1_desc is index 659 (0x293). Because "desc" sorts below "title", each slide's pair
     * stays together. Slide n's desc is index 659 + 2(n - 1) and its title is one higher. For n =
     * 8 that gives 673 (0x2a1) and 674 (0x2a2).
     */
    public static final int slide_1_desc = 0x7f100293;
    public static final int slide_1_title = 0x7f100294;
    public static final int slide_2_desc = 0x7f100295;
    public static final int slide_2_title = 0x7f100296;
    public static final int slide_3_desc = 0x7f100297;
    public static final int slide_3_title = 0x7f100298;
    public static final int slide_4_desc = 0x7f100299;
    public static final int slide_4_title = 0x7f10029a;
    public static final int slide_5_desc = 0x7f10029b;
    public static final int slide_5_title = 0x7f10029c;
    public static final int slide_6_desc = 0x7f10029d;
    public static final int slide_6_title = 0x7f10029e;
    public static final int slide_7_desc = 0x7f10029f;
    public static final int slide_7_title = 0x7f1002a0;
    public static final int slide_8_desc = 0x7f1002a1;
    public static final int slide_8_title = 0x7f1002a2;
    /**
     * slideshow_url is index 675 (0x2a3). It follows every slide_ name because '_' (0x5f) is below
     * 's' (0x73) after "slide".
     */
    public static final int slideshow_url = 0x7f1002a3;
    public static final int source = 0x7f1002a4;
    public static final int start = 0x7f1002a5;
    public static final int state = 0x7f1002a6;
    public static final int status = 0x7f1002a7;
    /**
     * status_bar_notification_info_overflow is index 680 (0x2a8), just after status (679), because
     * a name that is a prefix of another always sorts first.
     */
    public static final int status_bar_notification_info_overflow = 0x7f1002a8;
    public static final int subscription = 0x7f1002a9;
    public static final int subscription_comment = 0x7f1002aa;
    public static final int success_changePass = 0x7f1002ab;
    public static final int successful_signUp = 0x7f1002ac;
    public static final int successful_update = 0x7f1002ad;
    /**
     * tab_contact is index 686 (0x2ae). The tab_ names take 686 to 689, and tariffs_help follows
     * at 690 because "tab" < "tar" at 'b' < 'r'.
     */
    public static final int tab_contact = 0x7f1002ae;
    public static final int tab_files = 0x7f1002af;
    public static final int tab_package = 0x7f1002b0;
    public static final int tab_school = 0x7f1002b1;
    public static final int tariffs_help = 0x7f1002b2;
    public static final int tariffs_title = 0x7f1002b3;
    public static final int title_activity_login = 0x7f1002b4;
    public static final int title_activity_welcome = 0x7f1002b5;
    /**
     * toman is index 694 (0x2b6). toolbar_title follows at 695 because "tom" is below "too" at 'm'
     * < 'o'.
     */
    public static final int toman = 0x7f1002b6;
    public static final int toolbar_title = 0x7f1002b7;
    public static final int township = 0x7f1002b8;
    /**
     * trafficFont is index 697 (0x2b9). It follows township (696) since 'o' < 'r' at the second
     * letter. Its type is int like every other field, whatever kind of text the name suggests.
     */
    public static final int trafficFont = 0x7f1002b9;
    public static final int transaction_date = 0x7f1002ba;
    public static final int transaction_get_url = 0x7f1002bb;
    public static final int transaction_price = 0x7f1002bc;
    public static final int transaction_sign_exam = 0x7f1002bd;
    public static final int user_profile = 0x7f1002be;
    /**
     * wrong_offer_code is index 703 (0x2bf). Only one field follows it, since 'w' < 'y'.
     */
    public static final int wrong_offer_code = 0x7f1002bf;
    /**
     * yekanFont is the last field, at 0x7f1002c0, which is index 704, so the table holds 705 IDs.
     * Were a name inserted earlier while keeping this sort-and-add-one layout, every later value
     * would move up by one, and callers would need rebuilding to see the new numbers.
     */
    public static final int yekanFont = 0x7f1002c0;
}
