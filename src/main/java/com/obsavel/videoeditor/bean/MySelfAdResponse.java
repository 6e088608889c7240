package com.obsavel.videoeditor.bean;

/**
 * Reply of the self-promotion list: the promoted apps shown on the home screen.
 */
public class MySelfAdResponse {

    /** One promoted app (field names as in the reply's JSON). */
    public static class HomeAppListBean {
        private String icon_url;
        private String app_name;
        private String app_brief;
        /** 0 = not installed: a download button; otherwise an open button. */
        private int install_app;
        private String package_name;
        private String click_url;

        public String getIcon_url() {
            return icon_url;
        }

        public String getApp_name() {
            return app_name;
        }

        public String getApp_brief() {
            return app_brief;
        }

        public int getInstall_app() {
            return install_app;
        }

        public String getPackage_name() {
            return package_name;
        }

        public String getClick_url() {
            return click_url;
        }
    }
}
