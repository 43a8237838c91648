package com.facebook.ads;

public final class R {
	public static final class attr {
        public static final int adSize = 0x7f010042;
        public static final int adSizes = 0x7f010043;
        public static final int adUnitId = 0x7f010044;
        public static final int circleCrop = 0x7f010123;
        public static final int imageAspectRatio = 0x7f010122;
        public static final int imageAspectRatioAdjust = 0x7f010121;
	}
	public static final class color {
		public static final int common_action_bar_splitter = 0x7f0e0018;
	}
	public static final class drawable {
		public static final int common_full_open_on_phone = 0x7f02007d;
		public static final int common_ic_googleplayservices = 0x7f020092;
	}
	public static final class id {
		public static final int adjust_height = 0x7f0f0040;
		public static final int adjust_width = 0x7f0f0041;
		public static final int none = 0x7f0f001d;
	}
	public static final class integer {
		public static final int google_play_services_version = 0x7f0c0005;
	}
	public static final class raw {
		public static final int gtm_analytics = 0x7f070001;
	}
	public static final class string {
        public static final int accept = 0x7f0801cd;
        public static final int common_google_play_services_api_unavailable_text = 0x7f080013;
        public static final int common_google_play_services_enable_button = 0x7f080014;
        public static final int common_google_play_services_enable_text = 0x7f080015;
        public static final int common_google_play_services_enable_title = 0x7f080016;
        public static final int common_google_play_services_install_button = 0x7f080017;
        public static final int common_google_play_services_install_text_phone = 0x7f080018;
        public static final int common_google_play_services_install_text_tablet = 0x7f080019;
        public static final int common_google_play_services_install_title = 0x7f08001a;
        public static final int common_google_play_services_invalid_account_text = 0x7f08001b;
        public static final int common_google_play_services_invalid_account_title = 0x7f08001c;
        public static final int common_google_play_services_network_error_text = 0x7f08001d;
        public static final int common_google_play_services_network_error_title = 0x7f08001e;
        public static final int common_google_play_services_notification_ticker = 0x7f08001f;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f080024;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f080025;
        public static final int common_google_play_services_unknown_issue = 0x7f080026;
        public static final int common_google_play_services_unsupported_text = 0x7f080027;
        public static final int common_google_play_services_unsupported_title = 0x7f080028;
        public static final int common_google_play_services_update_button = 0x7f080029;
        public static final int common_google_play_services_update_text = 0x7f08002a;
        public static final int common_google_play_services_update_title = 0x7f08002b;
        public static final int common_google_play_services_updating_text = 0x7f08002c;
        public static final int common_google_play_services_updating_title = 0x7f08002d;
        public static final int common_open_on_phone = 0x7f08002f;
        public static final int common_signin_button_text = 0x7f080030;
        public static final int common_signin_button_text_long = 0x7f080031;
        public static final int create_calendar_message = 0x7f0801d9;
        public static final int create_calendar_title = 0x7f0801da;
        public static final int decline = 0x7f0801db;
        public static final int store_picture_message = 0x7f080212;
        public static final int store_picture_title = 0x7f080213;
	}
	public static final class style {
        public static final int Theme_IAPTheme = 0x7f0a0120;
	}
	public static final class styleable {
        public static final int[] AdsAttrs = {
			0x7f010042, 0x7f010043, 0x7f010044
		};
		/**
          <p>This symbol is the offset where the {@link com.facebook.ads.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.
         */
        public static final int AdsAttrs_adSize = 0;
		/**
          <p>This symbol is the offset where the {@link com.facebook.ads.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.
         */
        public static final int AdsAttrs_adSizes = 1;
		/**
          <p>This symbol is the offset where the {@link com.facebook.ads.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.
         */
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {
			0x7f010121, 0x7f010122, 0x7f010123
		};
		/**
          <p>This symbol is the offset where the {@link com.facebook.ads.R.attr#circleCrop}
          attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_circleCrop = 2;
		/**
          <p>This symbol is the offset where the {@link com.facebook.ads.R.attr#imageAspectRatio}
          attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
		/**
          <p>This symbol is the offset where the {@link com.facebook.ads.R.attr#imageAspectRatioAdjust}
          attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
	}
}
