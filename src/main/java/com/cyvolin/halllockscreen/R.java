package com.cyvolin.halllockscreen;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int answer_thumb=0x7f020000;
        public static final int btn_cover_dial_action_incoming_call_answer_green_disabled=0x7f020001;
        public static final int btn_cover_dial_action_incoming_call_answer_green_normal=0x7f020002;
        public static final int btn_cover_dial_action_incoming_call_decline_red_disabled=0x7f020003;
        public static final int btn_cover_dial_action_incoming_call_decline_red_normal=0x7f020004;
        public static final int decline_thumb=0x7f020005;
        public static final int hall_alarm=0x7f020006;
        public static final int hall_answer_normal=0x7f020007;
        public static final int hall_calendar=0x7f020008;
        public static final int hall_decline_normal=0x7f020009;
        public static final int hall_handle_normal=0x7f02000a;
        public static final int hall_handle_pressed=0x7f02000b;
        public static final int hall_incall_animation_left=0x7f02000c;
        public static final int hall_incall_animation_left01=0x7f02000d;
        public static final int hall_incall_animation_left02=0x7f02000e;
        public static final int hall_incall_animation_left03=0x7f02000f;
        public static final int hall_incall_animation_right=0x7f020010;
        public static final int hall_incall_animation_right01=0x7f020011;
        public static final int hall_incall_animation_right02=0x7f020012;
        public static final int hall_incall_animation_right03=0x7f020013;
        public static final int hall_miss_call=0x7f020014;
        public static final int hall_status_bg=0x7f020015;
        public static final int hall_unread_message=0x7f020016;
        public static final int handle_thumb=0x7f020017;
        public static final int seekbar_style=0x7f020018;
        public static final int thl_alarm_alert_bg=0x7f020019;
        public static final int thl_alarmclock=0x7f02001a;
        public static final int thl_alarmclock_hour=0x7f02001b;
        public static final int thl_alarmclock_minute=0x7f02001c;
        public static final int thl_clock_button01=0x7f02001d;
        public static final int thl_clock_button02=0x7f02001e;
        public static final int thl_clock_button_normal01=0x7f02001f;
        public static final int thl_clock_button_normal02=0x7f020020;
        public static final int thl_clock_button_press01=0x7f020021;
        public static final int thl_clock_button_press02=0x7f020022;
        public static final int thl_clock_hour=0x7f020023;
        public static final int thl_clock_minute=0x7f020024;
        public static final int thl_clock_second=0x7f020025;
        public static final int thl_clock_square_bg=0x7f020026;
        public static final int thl_clock_square_friday=0x7f020027;
        public static final int thl_clock_square_monday=0x7f020028;
        public static final int thl_clock_square_saturday=0x7f020029;
        public static final int thl_clock_square_sunday=0x7f02002a;
        public static final int thl_clock_square_thursday=0x7f02002b;
        public static final int thl_clock_square_tuesday=0x7f02002c;
        public static final int thl_clock_square_wednesday=0x7f02002d;
        public static final int voicecall_cover_image_default=0x7f02002e;
    }
    public static final class id {
        public static final int alarm_analog_clock=0x7f050001;
        public static final int alarm_bg=0x7f050000;
        public static final int alarm_dismiss=0x7f050006;
        public static final int alarm_snooze=0x7f050007;
        public static final int alarm_status=0x7f05000f;
        public static final int am_pm=0x7f050004;
        public static final int answer_image=0x7f050012;
        public static final int backgroud=0x7f05001a;
        public static final int calendar_reminder=0x7f05000e;
        public static final int call_bg=0x7f050010;
        public static final int call_name=0x7f050011;
        public static final int clock_text=0x7f050003;
        public static final int clock_view=0x7f050002;
        public static final int date=0x7f050005;
        public static final int decline_image=0x7f050013;
        public static final int decline_seekbar=0x7f050019;
        public static final int dividing_line=0x7f050009;
        public static final int hall_bg=0x7f050008;
        public static final int hall_incoming_anim_left=0x7f050015;
        public static final int hall_incoming_anim_right=0x7f050016;
        public static final int hall_incoming_anim_single=0x7f050017;
        public static final int hall_status=0x7f05000b;
        public static final int handle_seekbar=0x7f050018;
        public static final int hang_up_image=0x7f050014;
        public static final int miss_call=0x7f05000c;
        public static final int new_sms_mms=0x7f05000d;
        public static final int progress=0x7f05001b;
        public static final int weekday=0x7f05000a;
    }
    public static final class layout {
        public static final int alarm_alert_screen=0x7f030000;
        public static final int hall_lock_screen=0x7f030001;
        public static final int in_call_sreen=0x7f030002;
    }
    public static final class string {
        public static final int alarm_alert_dismiss_text=0x7f040001;
        public static final int alarm_alert_snooze_text=0x7f040002;
        public static final int app_name=0x7f040000;
        public static final int date_format=0x7f040003;
        public static final int weekday_format=0x7f040004;
    }
    public static final class style {
        public static final int Theme=0x7f060000;
        public static final int noAnimation=0x7f060001;
    }
}
