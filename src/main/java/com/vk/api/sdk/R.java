package com.vk.api.sdk;

public final class R {
    private R() {
    }

    public static final class bool {
        /**
         * auto init vk providers
         */
        public static final int com_vk_sdk_init_provider_enabled = 0x7f050002;

        private bool() {
        }
    }

    public static final class id {
        public static final int progress;
        public static final int webView;

        static {
            progress = 0x7f0902a1;
            webView = 0x7f090365;
        }

        private id() {
        }
    }

    public static final class layout {
        public static final int vk_webview_auth_dialog;

        static {
            vk_webview_auth_dialog = 0x7f0c00da;
        }

        private layout() {
        }
    }

    public static final class string {
        public static final int vk_captcha_hint;
        public static final int vk_confirm;
        public static final int vk_message_login_error;
        public static final int vk_retry = 0x7f0f023f;

        static {
            vk_captcha_hint = 0x7f0f023c;
            vk_confirm = 0x7f0f023d;
            vk_message_login_error = 0x7f0f023e;
        }

        private string() {
        }
    }

    public static final class style {
        public static final int VK_Transparent = 0x7f1001a0;

        private style() {
        }
    }
}
