package it.gcacace.android.socialbuttons;

public final class R {
    public static final class attr {
        public static final int fbannotation=0x7f010008;
        public static final int fbhideIfZero=0x7f010009;
        public static final int fbsharesUrl=0x7f010006;
        public static final int fbtype=0x7f010007;
        public static final int twannotation=0x7f01006a;
        public static final int twhideIfZero=0x7f01006b;
        public static final int twsharesPrefix=0x7f010067;
        public static final int twsharesSuffix=0x7f010068;
        public static final int twsharesUrl=0x7f010066;
        public static final int twtype=0x7f010069;
    }
    public static final class color {
        public static final int fb_like_cloud_text=0x7f080007;
        public static final int fb_like_text=0x7f080008;
    }
    public static final class drawable {
        public static final int bg_baloon_normal=0x7f020071;
        public static final int bg_button_facebook_medium=0x7f020072;
        public static final int bg_button_facebook_medium_n=0x7f020073;
        public static final int bg_button_facebook_medium_p=0x7f020074;
        public static final int bg_button_facebook_normal=0x7f020075;
        public static final int bg_button_facebook_normal_n=0x7f020076;
        public static final int bg_button_facebook_normal_p=0x7f020077;
        public static final int bg_button_twitter_normal=0x7f020078;
        public static final int bg_button_twitter_normal_n=0x7f020079;
        public static final int bg_button_twitter_normal_p=0x7f02007a;
        public static final int bg_cloud_facebook_medium=0x7f02007b;
        public static final int icon_fb=0x7f0200bb;
        public static final int icon_like_normal=0x7f0200bc;
        public static final int icon_twitter_normal=0x7f0200bd;
    }
    public static final class id {
        public static final int bubble=0x7f090003;
        public static final int bubble_onload=0x7f090004;
        public static final int fb_like_cloud=0x7f09005d;
        public static final int fb_like_cloud_progress=0x7f09005e;
        public static final int fb_like_cloud_text=0x7f09005f;
        public static final int medium=0x7f090001;
        public static final int none=0x7f090002;
        public static final int normal=0x7f090000;
    }
    public static final class layout {
        public static final int button_facebook_medium=0x7f030017;
        public static final int button_facebook_normal=0x7f030018;
        public static final int button_twitter_normal=0x7f030019;
    }
    public static final class string {
        public static final int fb_like=0x7f0c007a;
        public static final int fb_like_failed=0x7f0c007b;
        public static final int fb_like_thousands=0x7f0c007c;
    }
    public static final class style {
        public static final int FbLikeButtonCloudTextMedium=0x7f0d0000;
        public static final int FbLikeButtonCloudTextNormal=0x7f0d0001;
        public static final int FbLikeButtonTextMedium=0x7f0d0002;
        public static final int FbLikeButtonTextNormal=0x7f0d0003;
    }
    public static final class styleable {
        public static final int[] FacebookSharesButton = {
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
        };
        public static final int FacebookSharesButton_fbannotation = 2;
        public static final int FacebookSharesButton_fbhideIfZero = 3;
        public static final int FacebookSharesButton_fbsharesUrl = 0;
        public static final int FacebookSharesButton_fbtype = 1;
        public static final int[] TwitterSharesButton = {
            0x7f010066, 0x7f010067, 0x7f010068, 0x7f010069, 0x7f01006a, 0x7f01006b
        };
        public static final int TwitterSharesButton_twannotation = 4;
        public static final int TwitterSharesButton_twhideIfZero = 5;
        public static final int TwitterSharesButton_twsharesPrefix = 1;
        public static final int TwitterSharesButton_twsharesSuffix = 2;
        public static final int TwitterSharesButton_twsharesUrl = 0;
        public static final int TwitterSharesButton_twtype = 3;
    }
}
