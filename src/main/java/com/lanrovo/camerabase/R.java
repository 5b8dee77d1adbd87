package com.lanrovo.camerabase;

public final class R {
	public static final class color {
		public static final int notification_action_color_filter = 2131689472;
		public static final int notification_icon_bg_color = 2131689656;
		public static final int notification_material_background_media_default_color = 2131689657;
		public static final int primary_text_default_material_dark = 2131689671;
		public static final int ripple_material_light = 2131689679;
		public static final int secondary_text_default_material_dark = 2131689680;
		public static final int secondary_text_default_material_light = 2131689681;
	}
	
	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 2131427564;
		public static final int compat_button_inset_vertical_material = 2131427565;
		public static final int compat_button_padding_horizontal_material = 2131427566;
		public static final int compat_button_padding_vertical_material = 2131427567;
		public static final int compat_control_corner_material = 2131427568;
		public static final int notification_action_icon_size = 2131427696;
		public static final int notification_action_text_size = 2131427697;
		public static final int notification_big_circle_margin = 2131427698;
		public static final int notification_content_margin_start = 2131427430;
		public static final int notification_large_icon_height = 2131427699;
		public static final int notification_large_icon_width = 2131427700;
		public static final int notification_main_column_padding_top = 2131427431;
		public static final int notification_media_narrow_margin = 2131427432;
		public static final int notification_right_icon_size = 2131427701;
		public static final int notification_right_side_padding_top = 2131427428;
		public static final int notification_small_icon_background_padding = 2131427702;
		public static final int notification_small_icon_size_as_large = 2131427703;
		public static final int notification_subtext_size = 2131427704;
		public static final int notification_top_pad = 2131427705;
		public static final int notification_top_pad_large_text = 2131427706;
	}
	
	public static final class drawable {
		public static final int notification_action_background = 2130838933;
		public static final int notification_bg = 2130838934;
		public static final int notification_bg_low = 2130838935;
		public static final int notification_bg_low_normal = 2130838936;
		public static final int notification_bg_low_pressed = 2130838937;
		public static final int notification_bg_normal = 2130838938;
		public static final int notification_bg_normal_pressed = 2130838939;
		public static final int notification_icon_background = 2130838940;
		public static final int notification_template_icon_bg = 2130839615;
		public static final int notification_template_icon_low_bg = 2130839616;
		public static final int notification_tile_bg = 2130838941;
		public static final int notify_panel_notification_icon_bg = 2130838942;
	}
	
	public static final class id {
		public static final int action0 = 2131756663;
		public static final int action_container = 2131756660;
		public static final int action_divider = 2131756667;
		public static final int action_image = 2131756661;
		public static final int action_text = 2131756662;
		public static final int actions = 2131756676;
		public static final int async = 2131755170;
		public static final int blocking = 2131755171;
		public static final int cancel_action = 2131756664;
		public static final int chronometer = 2131756672;
		public static final int end_padder = 2131756678;
		public static final int forever = 2131755172;
		public static final int icon = 2131755233;
		public static final int icon_group = 2131756677;
		public static final int info = 2131756673;
		public static final int italic = 2131755173;
		public static final int line1 = 2131755055;
		public static final int line3 = 2131755056;
		public static final int media_actions = 2131756666;
		public static final int normal = 2131755127;
		public static final int notification_background = 2131756675;
		public static final int notification_main_column = 2131756669;
		public static final int notification_main_column_container = 2131756668;
		public static final int right_icon = 2131756674;
		public static final int right_side = 2131756670;
		public static final int status_bar_latest_event_content = 2131756665;
		public static final int surface_render_view = 2131756848;
		public static final int surfaceview_layout = 2131755324;
		public static final int text = 2131755085;
		public static final int text2 = 2131755086;
		public static final int time = 2131756671;
		public static final int title = 2131755089;
	}
	
	public static final class string {
		public static final int app_name = 2131296338;
		public static final int status_bar_notification_info_overflow = 2131296323;
	}
	
	public static final class style {
		public static final int TextAppearance_Compat_Notification = 2131493002;
		public static final int TextAppearance_Compat_Notification_Info = 2131493003;
		public static final int TextAppearance_Compat_Notification_Info_Media = 2131493004;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131493172;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 2131493173;
		public static final int TextAppearance_Compat_Notification_Media = 2131493005;
		public static final int TextAppearance_Compat_Notification_Time = 2131493006;
		public static final int TextAppearance_Compat_Notification_Time_Media = 2131493007;
		public static final int TextAppearance_Compat_Notification_Title = 2131493008;
		public static final int TextAppearance_Compat_Notification_Title_Media = 2131493009;
		public static final int Widget_Compat_NotificationActionContainer = 2131493011;
		public static final int Widget_Compat_NotificationActionText = 2131493012;
	}
	
	public static final class layout {
		public static final int notification_action = 2130968946;
		public static final int notification_action_tombstone = 2130968947;
		public static final int notification_media_action = 2130968948;
		public static final int notification_media_cancel_action = 2130968949;
		public static final int notification_template_big_media = 2130968950;
		public static final int notification_template_big_media_custom = 2130968951;
		public static final int notification_template_big_media_narrow = 2130968952;
		public static final int notification_template_big_media_narrow_custom = 2130968953;
		public static final int notification_template_custom_big = 2130968954;
		public static final int notification_template_icon_group = 2130968955;
		public static final int notification_template_lines_media = 2130968956;
		public static final int notification_template_media = 2130968957;
		public static final int notification_template_media_custom = 2130968958;
		public static final int notification_template_part_chronometer = 2130968959;
		public static final int notification_template_part_time = 2130968960;
		public static final int view_camera_surface = 2130969021;
	}
	
	public static final class styleable {
		public static final int[] FontFamily = new int[] {
	            2130772320,
	            2130772321,
	            2130772322,
	            2130772323,
	            2130772324,
	            2130772325
	        };
	        public static final int FontFamily_fontProviderAuthority = 0;
	        public static final int FontFamily_fontProviderCerts = 3;
	        public static final int FontFamily_fontProviderFetchStrategy = 4;
	        public static final int FontFamily_fontProviderFetchTimeout = 5;
	        public static final int FontFamily_fontProviderPackage = 1;
	        public static final int FontFamily_fontProviderQuery = 2;
	        public static final int[] FontFamilyFont = new int[] {
	            16844082,
	            16844083,
	            16844095,
	            2130772326,
	            2130772327,
	            2130772328
	        };
	        public static final int FontFamilyFont_font = 4;
	        public static final int FontFamilyFont_fontStyle = 3;
	        public static final int FontFamilyFont_fontWeight = 5;
	}
	
	public static final class attr {
		public static final int font = 2130772327;
		public static final int fontProviderAuthority = 2130772320;
		public static final int fontProviderCerts = 2130772323;
		public static final int fontProviderFetchStrategy = 2130772324;
		public static final int fontProviderFetchTimeout = 2130772325;
		public static final int fontProviderPackage = 2130772321;
		public static final int fontProviderQuery = 2130772322;
		public static final int fontStyle = 2130772326;
		public static final int fontWeight = 2130772328;
	}
	
	public static final class bool {
		public static final int abc_action_bar_embed_tabs = 2131558400;
	}
	
	public static final class integer {
		public static final int cancel_button_image_alpha = 2131623942;
		public static final int status_bar_notification_info_maxnum = 2131623947;
	}
}
