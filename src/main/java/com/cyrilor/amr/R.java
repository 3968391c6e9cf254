package com.cyrilor.amr;

public final class R {
    
    public static final class dimen
    {
        // aapt resource value:0x7f08004f
        public static final int activity_horizontal_margin = 0x7f08004f;
        // aapt resource value:0x7f080050
        public static final int activity_vertical_margin = 0x7f080050;
        
        public dimen()
        {
        }
    }


    public static final class drawable
    {
        // aapt resource value:0x7f02005a
        public static final int ic_launcher = 0x7f02005a;
        
        public drawable()
        {
        }
    }


    public static final class id
    {
        // aapt resource value:0x7f0d00c4
        public static final int back = 0x7f0d00c4;
        // aapt resource value:0x7f0d011a
        public static final int btn_login = 0x7f0d011a;
        // aapt resource value:0x7f0d0148
        public static final int btn_pullOfflineNotify = 0x7f0d0148;
        // aapt resource value:0x7f0d014b
        public static final int btn_race_mic = 0x7f0d014b;
        // aapt resource value:0x7f0d011b
        public static final int btn_register = 0x7f0d011b;
        // aapt resource value:0x7f0d0149
        public static final int btn_sendLocation = 0x7f0d0149;
        // aapt resource value:0x7f0d0147
        public static final int btn_sendTravelNotify = 0x7f0d0147;
        // aapt resource value:0x7f0d0119
        public static final int et_nickname = 0x7f0d0119;
        // aapt resource value:0x7f0d0117
        public static final int et_pwd = 0x7f0d0117;
        // aapt resource value:0x7f0d0115
        public static final int et_user_name = 0x7f0d0115;
        // aapt resource value:0x7f0d0113
        public static final int textView1 = 0x7f0d0113;
        // aapt resource value:0x7f0d0114
        public static final int textView2 = 0x7f0d0114;
        // aapt resource value:0x7f0d0116
        public static final int textView22 = 0x7f0d0116;
        // aapt resource value:0x7f0d0118
        public static final int textView222 = 0x7f0d0118;
        // aapt resource value:0x7f0d010c
        public static final int tv_group_name = 0x7f0d010c;
        // aapt resource value:0x7f0d014a
        public static final int webView1 = 0x7f0d014a;
        // aapt resource value:0x7f0d0150
        public static final int et_group_id = 0x7f0d0150;
        // aapt resource value:0x7f0d0151
        public static final int et_link_time = 0x7f0d0151;
        // aapt resource value:0x7f0d0152
        public static final int btn_test_check_link = 0x7f0d0152;
        // aapt resource value:0x7f0d0153
        public static final int spinner1 = 0x7f0d0153;
        // aapt resource value:0x7f0d0154
        public static final int text_my_account = 0x7f0d0154;
        // aapt resource value:0x7f0d0155
        public static final int text_code = 0x7f0d0155;
        // aapt resource value:0x7f0d0156
        public static final int checkBox1 = 0x7f0d0156;
        // aapt resource value:0x7f0d0157
        public static final int checkBox_sensor = 0x7f0d0157;
        // aapt resource value:0x7f0d0158
        public static final int btn_join_group = 0x7f0d0158;
        // aapt resource value:0x7f0d0159
        public static final int btn_exit = 0x7f0d0159;
        // aapt resource value:0x7f0d015a
        public static final int cb_exit = 0x7f0d015a;
        // aapt resource value:0x7f0d015b
        public static final int button1 = 0x7f0d015b;
        
        public id()
        {
        }
    }


    public static final class layout
    {
        // aapt resource value:0x7f040022
        public static final int activity_main = 0x7f040022;
        // aapt resource value:0x7f040046
        public static final int item_custom = 0x7f040046;
        // aapt resource value:0x7f04004a
        public static final int login_activity = 0x7f04004a;
        // aapt resource value:0x7f04006c
        public static final int test_activity = 0x7f04006c;
        // aapt resource value:0x7f04006d
        public static final int web_view_activtiy = 0x7f04006d;
        // aapt resource value:0x7f04006e
        public static final int welcome_activity = 0x7f04006e;
        
        public layout()
        {
        }
    }


    public static final class raw
    {
        // aapt resource value:0x7f060001
        public static final int raceno = 0x7f060001;
        // aapt resource value:0x7f060002
        public static final int raceok = 0x7f060002;
        
        public raw()
        {
        }
    }


    public static final class string
    {
        // aapt resource value:0x7f070021
        public static final int action_settings = 0x7f070021;
        // aapt resource value:0x7f07002d
        public static final int app_name = 0x7f07002d;
        // aapt resource value:0x7f07006f
        public static final int hello_world = 0x7f07006f;
        
        public string()
        {
        }
    }


    public static final class style
    {
        // aapt resource value:0x7f090095
        public static final int AppBaseTheme = 0x7f090095;
        // aapt resource value:0x7f090096
        public static final int AppTheme = 0x7f090096;
        
        public style()
        {
        }
    }


    public R()
    {
    }
}
