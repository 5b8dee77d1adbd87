package com.cydelor.editor;

public final class R {
    public static final class attr {
        public static final int guidelines = 2130772265;
        public static final int aspectRatioX = 2130772267;
        public static final int aspectRatioY = 2130772268;
        public static final int fixAspectRatio = 2130772266;
        public static final int imageResource = 2130772269;
    }
    public static final class drawable {
        public static final int icon_blur_frame_normal = 2130838616;
        public static final int icon_blur_frame_press = 2130838617;
        public static final int icon_blur_frame_selector = 2130838618;
        public static final int icon_no_frame_normal = 2130838697;
        public static final int icon_no_frame_press = 2130838698;
        public static final int icon_no_frame_selector = 2130838699;
        public static final int top_confirm_slector = 2130839570;
        public static final int top_cancel_slector = 2130839569;
        public static final int done_pressed_top = 2130837984;
        public static final int done_normal_top = 2130837982;
        public static final int close_normal = 2130837854;
        public static final int close_pressed = 2130837856;
    }
    public static final class id {
        public static final int fl_crop_container = 2131755387;
        public static final int iv_no_frame = 2131755453;
        public static final int iv_blur_frame = 2131755454;
        public static final int civ_crop_view = 2131755452;
        public static final int editor_button_confirm = 2131755975;
        public static final int editor_button_cancel = 2131755974;
        public static final int CropOverlayView = 2131755703;
        public static final int ImageView_image = 2131755702;
        public static final int onTouch = 2131755162;
        public static final int off = 2131755160;
        public static final int on = 2131755161;
    }
    public static final class layout {
        public static final int editor_panel_top = 2130968785;
        public static final int crop_image_view = 2130968679;
        public static final int activity_crop = 2130968611;
        public static final int activity_guideline_fixed_crop=2130968624;
        public static final int activity_guideline_fixed_crop_blur=2130968625;
    }
    public static final class string {
        public static final int app_name = 2131296338;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a CropImageView.
         */
        public static final int[] CropImageView = {
                2130772265, 2130772266, 2130772267, 2130772268,
                2130772269
        };
        public static final int CropImageView_aspectRatioX = 2;
        public static final int CropImageView_aspectRatioY = 3;
        public static final int CropImageView_fixAspectRatio = 1;
        public static final int CropImageView_guidelines = 0;
        public static final int CropImageView_imageResource = 4;
    }
}
