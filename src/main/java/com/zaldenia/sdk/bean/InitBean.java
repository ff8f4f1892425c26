/*
 * Holds the data part of the init reply as Gson fills it. Each private field takes the JSON value
 * of the key with the same name, and the class only has getters, so nothing in it changes after
 * parsing. LoginWay is the nested object under login_way, with one int per login way.
 */
package com.zaldenia.sdk.bean;

/**
 * Reply data of the init request (Gson bean, field names are the JSON keys).
 */
public class InitBean {

    private String uid;
    /**
     * Stays null when the reply has no login_way object, because Gson leaves absent keys at their
     * Java default.
     */
    private LoginWay login_way;
    private String google_key;
    private String log_on;
    /**
     * An absent int key reads as 0, so 0 cannot be told apart from a missing value.
     */
    private int flush_num;
    private int flush_time;
    private int state;
    private String defray_key;
    private int user_level_status;
    private int fb_open;
    private String services_account;
    private int auto_cancel;
    private String notice_url;

    public static class LoginWay {
        private int facebook;
        private int tourist;
        private int google;

        public int getFacebook() {
            return facebook;
        }

        public int getTourist() {
            return tourist;
        }

        public int getGoogle() {
            return google;
        }
    }

    public String getUid() {
        return uid;
    }

    public LoginWay getLogin_way() {
        return login_way;
    }

    public String getGoogle_key() {
        return google_key;
    }

    public String getLog_on() {
        return log_on;
    }

    public int getFlush_num() {
        return flush_num;
    }

    public int getFlush_time() {
        return flush_time;
    }

    public int getState() {
        return state;
    }

    public String getDefray_key() {
        return defray_key;
    }

    public int getUser_level_status() {
        return user_level_status;
    }

    public int getFb_open() {
        return fb_open;
    }

    public String getServices_account() {
        return services_account;
    }

    public int getAuto_cancel() {
        return auto_cancel;
    }

    public String getNotice_url() {
        return notice_url;
    }
}
