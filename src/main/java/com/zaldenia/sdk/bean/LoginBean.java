/*
 * Holds the data part of a login reply. CommonPresenter builds it from the data element only when
 * the code is 200 and the path is login. Gson fills the fields from keys with the same names, and
 * they are only read through getters.
 */
package com.zaldenia.sdk.bean;

/**
 * Reply data of a login (Gson bean, field names are the JSON keys).
 */
public class LoginBean {

    private int account_type;
    private String username;
    private int init_status;
    private String uuid;
    private String email;
    private String login_code;
    private String business_token;
    private int new_user;
    /**
     * LoginActivity passes this value to saveLoginInfo after an automatic login.
     */
    private String login_token;

    public int getAccount_type() {
        return account_type;
    }

    public String getUsername() {
        return username;
    }

    public int getInit_status() {
        return init_status;
    }

    public String getUuid() {
        return uuid;
    }

    public String getEmail() {
        return email;
    }

    public String getLogin_code() {
        return login_code;
    }

    public String getBusiness_token() {
        return business_token;
    }

    public int getNew_user() {
        return new_user;
    }

    public String getLogin_token() {
        return login_token;
    }
}
