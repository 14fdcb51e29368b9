package com.zallavio.ISGameSDK;

public final class R {
    public static final class color {
        public static final int blue_grey_500=0x7f070000;
        public static final int blue_grey_600=0x7f070001;
        public static final int blue_grey_700=0x7f070002;
        public static final int blue_grey_800=0x7f070003;
        public static final int blue_grey_900=0x7f070004;
        public static final int colorAccent=0x7f070005;
        public static final int colorPrimary=0x7f070006;
        public static final int colorPrimaryDark=0x7f070007;
        public static final int dark_green=0x7f070008;
        public static final int gray=0x7f070009;
        public static final int heavy_gray=0x7f07000a;
        public static final int light_blue=0x7f07000b;
        public static final int orange=0x7f07000c;
        public static final int sof_green=0x7f07000d;
        public static final int soft_blue=0x7f07000e;
    }
    public static final class drawable {
        public static final int agree=0x7f020053;
        public static final int bg_binding_guest_success_landscape=0x7f020054;
        public static final int bg_binding_landscape=0x7f020055;
        public static final int bg_portrait=0x7f020056;
        public static final int bg_signin_header_landscape_short=0x7f020057;
        public static final int bg_webview_header=0x7f020058;
        public static final int bg_webview_header_long=0x7f020059;
        public static final int box=0x7f02005b;
        public static final int btn_fb_landscape=0x7f02005e;
        public static final int btn_google_landscape=0x7f020060;
        public static final int btn_guest_landscape=0x7f020061;
        public static final int btn_privacy_policy=0x7f020062;
        public static final int checkmark=0x7f020063;
        public static final int tool_bar_back=0x7f0200b2;
        public static final int tool_bar_cancel=0x7f0200b3;
    }
    public static final class id {
        public static final int Box_Privacy=0x7f0b00b4;
        public static final int Btn_Back=0x7f0b0098;
        public static final int Btn_FB=0x7f0b0096;
        public static final int Btn_Fast=0x7f0b00b0;
        public static final int Btn_Google=0x7f0b0097;
        public static final int Btn_Notices=0x7f0b00bb;
        public static final int Btn_Privacy=0x7f0b00b7;
        public static final int Btn_Terms=0x7f0b00b6;
        public static final int Layout_Back=0x7f0b0099;
        public static final int Layout_Btn=0x7f0b00ba;
        public static final int Layout_Congratulations=0x7f0b00a5;
        public static final int Layout_Content=0x7f0b00ac;
        public static final int Layout_FB=0x7f0b00ad;
        public static final int Layout_Fast=0x7f0b00af;
        public static final int Layout_Google=0x7f0b00ae;
        public static final int Layout_Main=0x7f0b009e;
        public static final int Layout_Picture=0x7f0b009f;
        public static final int Layout_Privacy=0x7f0b00b3;
        public static final int Layout_Title=0x7f0b009d;
        public static final int Layout_Username=0x7f0b00a2;
        public static final int Picture=0x7f0b00a0;
        public static final int Text_BindingDescription=0x7f0b009b;
        public static final int Text_Congratulations=0x7f0b00a6;
        public static final int Text_Description=0x7f0b00ab;
        public static final int Text_FastDescription=0x7f0b00b1;
        public static final int Text_Info=0x7f0b00a1;
        public static final int Text_Maintain_Description=0x7f0b00b9;
        public static final int Text_Privacy=0x7f0b00b5;
        public static final int Text_SaveDescription=0x7f0b0095;
        public static final int Text_Title=0x7f0b0094;
        public static final int Text_Username=0x7f0b00a4;
        public static final int Text_Username_Title=0x7f0b00a3;
        public static final int binding_right_container=0x7f0b009a;
        public static final int btn_confirm_no=0x7f0b00a9;
        public static final int btn_confirm_yes=0x7f0b00a8;
        public static final int btn_login_fast=0x7f0b00b2;
        public static final int dialog_binding_scroll=0x7f0b0093;
        public static final int dialog_binding_success_scroll=0x7f0b009c;
        public static final int dialog_login_scroll=0x7f0b00aa;
        public static final int layout=0x7f0b00bc;
        public static final int layout6=0x7f0b00b8;
        public static final int ll_login_landscape_buttons=0x7f0b00bd;
        public static final int tv_confirm_msg=0x7f0b00a7;
    }
    public static final class layout {
        public static final int dialog_binding_guest=0x7f040022;
        public static final int dialog_binding_guest_landscape=0x7f040023;
        public static final int dialog_binding_guest_success=0x7f040024;
        public static final int dialog_binding_guest_success_landscape=0x7f040025;
        public static final int dialog_confirm=0x7f040026;
        public static final int dialog_login=0x7f040027;
        public static final int dialog_login_landscape=0x7f040028;
        public static final int dialog_maintain=0x7f040029;
        public static final int dialog_maintain_landscape=0x7f04002a;
    }
    public static final class string {
        public static final int account_binding=0x7f060000;
        public static final int appreciate_for_member=0x7f060001;
        public static final int back_to_game=0x7f060002;
        public static final int bind_explain=0x7f060003;
        public static final int bind_failure=0x7f060004;
        public static final int bind_success=0x7f060005;
        public static final int fl_msg=0x7f060006;
        public static final int fl_nagitivebtn=0x7f060007;
        public static final int fl_postitivebtn=0x7f060008;
        public static final int fl_title=0x7f060009;
        public static final int here_yours_account=0x7f06000a;
        public static final int inform_dialog_text=0x7f06000b;
        public static final int inform_dialog_title=0x7f06000c;
        public static final int is_user_privacy=0x7f06000d;
        public static final int isg_connect_failed=0x7f06000e;
        public static final int isg_dialog_cancel=0x7f06000f;
        public static final int isg_dialog_confirm=0x7f060010;
        public static final int isg_game_maintain_context=0x7f060011;
        public static final int isg_game_maintain_title=0x7f060012;
        public static final int isg_game_notices=0x7f060013;
        public static final int isg_has_signin_by_other_device=0x7f060014;
        public static final int isg_login_failed=0x7f060015;
        public static final int isg_login_oncancel=0x7f060016;
        public static final int isg_wait_for_isgame_response=0x7f060017;
        public static final int language=0x7f060018;
        public static final int login_guest=0x7f060019;
        public static final int login_way=0x7f06001a;
        public static final int privacy_msg=0x7f06001b;
        public static final int privacy_policy=0x7f06001c;
        public static final int provision_text=0x7f06001d;
        public static final int save_game_progress=0x7f06001e;
        public static final int terms_of_service=0x7f06001f;
    }
}
