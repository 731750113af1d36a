package com.google.firebase.firebase_common;

public final class R {
   private R() {
   }

   public static final class attr {
      public static final int font = 2130968794;
      public static final int fontProviderAuthority = 2130968796;
      public static final int fontProviderCerts = 2130968797;
      public static final int fontProviderFetchStrategy = 2130968798;
      public static final int fontProviderFetchTimeout = 2130968799;
      public static final int fontProviderPackage = 2130968800;
      public static final int fontProviderQuery = 2130968801;
      public static final int fontStyle = 2130968802;
      public static final int fontWeight = 2130968804;

      private attr() {
      }
   }

   public static final class bool {
      public static final int abc_action_bar_embed_tabs = 2131034112;

      private bool() {
      }
   }

   public static final class color {
      public static final int notification_action_color_filter = 2131099782;
      public static final int notification_icon_bg_color = 2131099783;
      public static final int notification_material_background_media_default_color = 2131099784;
      public static final int primary_text_default_material_dark = 2131099791;
      public static final int ripple_material_light = 2131099797;
      public static final int secondary_text_default_material_dark = 2131099798;
      public static final int secondary_text_default_material_light = 2131099799;

      private color() {
      }
   }

   public static final class dimen {
      public static final int compat_button_inset_horizontal_material = 2131165263;
      public static final int compat_button_inset_vertical_material = 2131165264;
      public static final int compat_button_padding_horizontal_material = 2131165265;
      public static final int compat_button_padding_vertical_material = 2131165266;
      public static final int compat_control_corner_material = 2131165267;
      public static final int notification_action_icon_size = 2131165385;
      public static final int notification_action_text_size = 2131165386;
      public static final int notification_big_circle_margin = 2131165387;
      public static final int notification_content_margin_start = 2131165388;
      public static final int notification_large_icon_height = 2131165389;
      public static final int notification_large_icon_width = 2131165390;
      public static final int notification_main_column_padding_top = 2131165391;
      public static final int notification_media_narrow_margin = 2131165392;
      public static final int notification_right_icon_size = 2131165393;
      public static final int notification_right_side_padding_top = 2131165394;
      public static final int notification_small_icon_background_padding = 2131165395;
      public static final int notification_small_icon_size_as_large = 2131165396;
      public static final int notification_subtext_size = 2131165397;
      public static final int notification_top_pad = 2131165398;
      public static final int notification_top_pad_large_text = 2131165399;

      private dimen() {
      }
   }

   public static final class drawable {
      public static final int notification_action_background = 2131230925;
      public static final int notification_bg = 2131230926;
      public static final int notification_bg_low = 2131230927;
      public static final int notification_bg_low_normal = 2131230928;
      public static final int notification_bg_low_pressed = 2131230929;
      public static final int notification_bg_normal = 2131230930;
      public static final int notification_bg_normal_pressed = 2131230931;
      public static final int notification_icon_background = 2131230932;
      public static final int notification_template_icon_bg = 2131230933;
      public static final int notification_template_icon_low_bg = 2131230934;
      public static final int notification_tile_bg = 2131230935;
      public static final int notify_panel_notification_icon_bg = 2131230936;

      private drawable() {
      }
   }

   public static final class id {
      public static final int action0 = 2131296262;
      public static final int action_container = 2131296272;
      public static final int action_divider = 2131296274;
      public static final int action_image = 2131296275;
      public static final int action_text = 2131296282;
      public static final int actions = 2131296283;
      public static final int async = 2131296292;
      public static final int blocking = 2131296297;
      public static final int cancel_action = 2131296321;
      public static final int chronometer = 2131296331;
      public static final int end_padder = 2131296358;
      public static final int forever = 2131296385;
      public static final int icon = 2131296394;
      public static final int icon_group = 2131296395;
      public static final int info = 2131296402;
      public static final int italic = 2131296405;
      public static final int line1 = 2131296434;
      public static final int line3 = 2131296435;
      public static final int media_actions = 2131296456;
      public static final int normal = 2131296471;
      public static final int notification_background = 2131296472;
      public static final int notification_main_column = 2131296473;
      public static final int notification_main_column_container = 2131296474;
      public static final int right_icon = 2131296489;
      public static final int right_side = 2131296490;
      public static final int status_bar_latest_event_content = 2131296543;
      public static final int text = 2131296556;
      public static final int text2 = 2131296557;
      public static final int time = 2131296566;
      public static final int title = 2131296567;

      private id() {
      }
   }

   public static final class integer {
      public static final int cancel_button_image_alpha = 2131361796;
      public static final int google_play_services_version = 2131361800;
      public static final int status_bar_notification_info_maxnum = 2131361807;

      private integer() {
      }
   }

   public static final class layout {
      public static final int notification_action = 2131492942;
      public static final int notification_action_tombstone = 2131492943;
      public static final int notification_media_action = 2131492944;
      public static final int notification_media_cancel_action = 2131492945;
      public static final int notification_template_big_media = 2131492946;
      public static final int notification_template_big_media_custom = 2131492947;
      public static final int notification_template_big_media_narrow = 2131492948;
      public static final int notification_template_big_media_narrow_custom = 2131492949;
      public static final int notification_template_custom_big = 2131492950;
      public static final int notification_template_icon_group = 2131492951;
      public static final int notification_template_lines_media = 2131492952;
      public static final int notification_template_media = 2131492953;
      public static final int notification_template_media_custom = 2131492954;
      public static final int notification_template_part_chronometer = 2131492955;
      public static final int notification_template_part_time = 2131492956;

      private layout() {
      }
   }

   public static final class string {
      public static final int common_google_play_services_unknown_issue = 2131755102;
      public static final int status_bar_notification_info_overflow = 2131755238;

      private string() {
      }
   }

   public static final class style {
      public static final int TextAppearance_Compat_Notification = 2131820827;
      public static final int TextAppearance_Compat_Notification_Info = 2131820828;
      public static final int TextAppearance_Compat_Notification_Info_Media = 2131820829;
      public static final int TextAppearance_Compat_Notification_Line2 = 2131820830;
      public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820831;
      public static final int TextAppearance_Compat_Notification_Media = 2131820832;
      public static final int TextAppearance_Compat_Notification_Time = 2131820833;
      public static final int TextAppearance_Compat_Notification_Time_Media = 2131820834;
      public static final int TextAppearance_Compat_Notification_Title = 2131820835;
      public static final int TextAppearance_Compat_Notification_Title_Media = 2131820836;
      public static final int Widget_Compat_NotificationActionContainer = 2131821003;
      public static final int Widget_Compat_NotificationActionText = 2131821004;

      private style() {
      }
   }

   public static final class styleable {
      public static final int[] FontFamily = new int[]{2130968796, 2130968797, 2130968798, 2130968799, 2130968800, 2130968801};
      public static final int FontFamilyFont_android_font = 0;
      public static final int FontFamilyFont_android_fontStyle = 2;
      public static final int FontFamilyFont_android_fontVariationSettings = 4;
      public static final int FontFamilyFont_android_fontWeight = 1;
      public static final int FontFamilyFont_android_ttcIndex = 3;
      public static final int FontFamilyFont_font = 5;
      public static final int FontFamilyFont_fontStyle = 6;
      public static final int FontFamilyFont_fontVariationSettings = 7;
      public static final int FontFamilyFont_fontWeight = 8;
      public static final int FontFamilyFont_ttcIndex = 9;
      public static final int FontFamily_fontProviderAuthority = 0;
      public static final int FontFamily_fontProviderCerts = 1;
      public static final int FontFamily_fontProviderFetchStrategy = 2;
      public static final int FontFamily_fontProviderFetchTimeout = 3;
      public static final int FontFamily_fontProviderPackage = 4;
      public static final int FontFamily_fontProviderQuery = 5;
      public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968794, 2130968802, 2130968803, 2130968804, 2130969102};

      private styleable() {
      }
   }
}
