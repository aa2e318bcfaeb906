package android.support.b;

public final class R {
    public static final class style {
        public static final int Widget_Support_CoordinatorLayout = 2131689857;
        public static final int TextAppearance_Compat_Notification = 2131689717;
        public static final int TextAppearance_Compat_Notification_Info = 2131689718;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689720;
        public static final int TextAppearance_Compat_Notification_Time = 2131689723;
        public static final int TextAppearance_Compat_Notification_Title = 2131689725;

        public static final int Widget_Compat_NotificationActionContainer = 2131689844;
        public static final int Widget_Compat_NotificationActionText = 2131689845;

    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = new int[]{2130968777, 2130968865};
        public static final int[] CoordinatorLayout_Layout = new int[]{16842931, 2130968780, 2130968781, 2130968782, 2130968785, 2130968786, 2130968787};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] FontFamily = new int[]{2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130968740, 2130968748, 2130968749};

    }

    public static final class attr {
        public static final int layout_keyline = 2130968787;

        public static final int coordinatorLayoutStyle = 2130968699;

        public static final int keylines = 2130968777;
        public static final int layout_dodgeInsetEdges = 2130968785;
        public static final int layout_anchor = 2130968780;

        public static final int layout_anchorGravity = 2130968781;
        public static final int layout_behavior = 2130968782;
        public static final int statusBarBackground = 2130968865;
        public static final int layout_insetEdge = 2130968786;
        public static final int font = 2130968740;
        public static final int fontProviderCerts = 2130968743;
        public static final int fontProviderFetchTimeout = 2130968745;
        public static final int fontProviderPackage = 2130968746;
        public static final int fontProviderQuery = 2130968747;
        public static final int fontStyle = 2130968748;
        public static final int fontProviderAuthority = 2130968742;

        public static final int fontProviderFetchStrategy = 2130968744;

        public static final int fontWeight = 2130968749;
    }
}
