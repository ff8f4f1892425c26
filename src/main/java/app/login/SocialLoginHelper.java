/*
 * Runs the Google and Facebook sign-in flows and passes each token on to the presenter's login
 * call, and builds the saved-account list for the login screen. Both flows launch an external
 * activity, so the host must forward its results to onActivityResult, which sends them to the
 * Facebook callback manager or decodes the Google intent by request code. The presenter field is
 * shared by both flows; any result that arrives while it is null is dropped. An inner adapter
 * renders the same saved-account rows for list-based views.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sdk.core.common.util.ErrorHelper;
import app.sdk.core.common.util.ToastUtil;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.adapter.CommonListStringBaseAdapter;
import com.zaldenia.sdk.model.CommonPresenter;

import app.login.ui.LoginFragment;
import app.sdk.core.module.logic.AutoLoginLogic;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SocialLoginHelper {

    /**
     * onActivityResult treats any result carrying this code as a Google sign-in, so no other
     * request in the host activity may use the same value.
     */
    public static int REQUEST_CODE_GOOGLE_SIGN_IN = 6666;

    public LoginAccountAdapter accountAdapter;

    /**
     * Null until loginWithFacebook runs; a new manager is created on each call.
     */
    public CallbackManager callbackManager;
    public AccessTokenTracker accessTokenTracker;
    public LoginManager loginManager;
    public GoogleSignInOptions signInOptions;

    /**
     * Set only by signInWithGoogle and used as the context for the Google failure toast.
     */
    public Activity activity;
    /**
     * Set by loginWithFacebook or setPresenter; both login paths quit without a message when it is
     * null.
     */
    public CommonPresenter presenter;

    public void signInWithGoogle(Activity activity) {
        this.activity = activity;
        String googleKey = SPGameSdk.GAME_SDK.getTokenLogic().getGoogleAccessToken(activity);
        // The Google key read through the SDK's token logic is passed as the server client ID, so
        // the returned account carries an ID token for the server.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleKey)
                .requestEmail()
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(activity, signInOptions);
        Intent intent = client.getSignInIntent();
        // The result reaches the host activity's onActivityResult, which must pass it on to this
        // helper.
        activity.startActivityForResult(intent, REQUEST_CODE_GOOGLE_SIGN_IN);
    }

    public void loginWithFacebook(final Activity activity, CommonPresenter presenter, final LoginFragment loginFragment) {

        this.presenter = presenter;
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            public void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

            }
        };
        loginManager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The field is read when the result arrives, not captured at start, so a later
                // setPresenter changes where the login goes.
                if (SocialLoginHelper.this.presenter == null) {
                    return;
                }
                Map<String, Object> params = new HashMap();
                params.put("facebook_token", loginResult.getAccessToken().getToken());
                params.put("facebook_id", loginResult.getAccessToken().getUserId());
                params.put("login_type", AutoLoginLogic.loginTypes[1]);
                // The Facebook token and user id are saved to the Facebook preference file before
                // the server login call is made.
                SPGameSdk.GAME_SDK.getTokenLogic().saveFileValue(activity, LoginStore.facebookTokenKey, loginResult.getAccessToken().getToken());
                SPGameSdk.GAME_SDK.getTokenLogic().saveFileValue(activity, LoginStore.facebookUserIdKey, loginResult.getAccessToken().getUserId());
                // The "facebookResult" tag is passed with the params so the presenter can tell
                // this login apart from the Google one.
                SocialLoginHelper.this.presenter.login(params, "facebookResult");
            }

            @Override
            public void onCancel() {
                // A cancel only closes the dialog; no message is shown.
                if (loginFragment != null) {
                    loginFragment.dismissDialog();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (loginFragment != null) {
                    loginFragment.dismissDialog();
                }
                // Errors close the dialog and show the library's message as a toast.
                ToastUtil.showToast(activity, error.getMessage());
            }

        });
        //开启用户资料修改
        accessTokenTracker.startTracking();
        //登陆/注册权限
        loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }


    /**
     * Sends the result to the Facebook callback manager whenever one exists. A Google result is
     * matched by request code either way. A null Intent is ignored with no message.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result is passed on, since the manager ignores request codes that are not its own;
        // the field is null until loginWithFacebook has run.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            if (data == null) {
                return;
            }
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which leads to
            // the catch below; this check comes before the presenter check, so failures are
            // reported even without a presenter.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (presenter == null) {
                return;
            }
            Map<String, Object> param = new HashMap<>();
            param.put("auth_token", account.getIdToken());
            param.put("google_id", account.getId());
            // Google logins send the ID token and account id under the "googleResult" tag.
            param.put("login_type", AutoLoginLogic.loginTypes[3]);
            presenter.login(param, "googleResult");
        } catch (ApiException e) {
            ErrorHelper.logError("signInResult:failed code=" + e.getStatusCode());
            // The failure toast uses the activity saved by signInWithGoogle.
            ToastUtil.showToast(activity, "google login fail");
        }
    }

    public void setPresenter(CommonPresenter presenter) {
        this.presenter = presenter;
    }

    public static void signOutGoogle(Activity activity) {
        // A fresh client with plain options is enough to sign out; the returned task is not
        // awaited.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(activity, options);
        client.signOut();
    }

    public void showLoginHistory(final Context context, final EditText editText, final EditText pwdEdit,
                                 LinearLayout layout, JsonObject obj,
                                 View.OnClickListener ol, LinearLayout accountLayout) {
        // Existing rows are removed first, so repeated calls never duplicate entries.
        accountLayout.removeAllViews();
        // Without a "loginData" array nothing is added and the layout's visibility is left as it
        // was.
        JsonArray array = obj.getAsJsonArray("loginData");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.sp_view_login_item, null);
                RelativeLayout itemLayout = view.findViewById(R.id.login_item);
                TextView textView = view.findViewById(R.id.sp_txt_login_item);
                ImageView deleteButton = view.findViewById(R.id.sp_img_login_info_delete);
                View line = view.findViewById(R.id.login_lilne);
                // Separators: index 0 and 1 keep the layout's default visibility, higher indices
                // show it, and the last row always hides it; with 3 entries, index 2 is both above
                // 1 and last, so it ends up hidden.
                if (i > 1) {
                    line.setVisibility(View.VISIBLE);
                }
                if (i + 1 == array.size()) {
                    line.setVisibility(View.GONE);
                }
                textView.setText(array.get(i).getAsJsonObject().get("email").getAsString());
                // Each entry object rides on the delete button and the row as a tag, so both click
                // handlers can tell which account was picked.
                deleteButton.setTag(array.get(i).getAsJsonObject());
                deleteButton.setOnClickListener(ol);
                itemLayout.setTag(array.get(i).getAsJsonObject());

                // Picking a row fills the email field, clears the password and closes the list.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JsonObject obj = (JsonObject) v.getTag();
                        editText.setText(obj.get("email").getAsString());
                        pwdEdit.setText(null);
                        accountLayout.setVisibility(View.GONE);
                    }
                });
                accountLayout.addView(view);
            }
            // The list is shown only when it has at least one row.
            if (array.size() >= 1) {
                accountLayout.setVisibility(View.VISIBLE);
            } else {
                accountLayout.setVisibility(View.GONE);
            }
        }
    }

    public class LoginAccountAdapter extends CommonListStringBaseAdapter {

        public AccountViewHolder holder;

        /**
         * The list is held by the base adapter, which this class reads as list.
         */
        public LoginAccountAdapter(Context context, JsonArray list) {
            super(context, list);

        }

        /**
         * 删除某个账号
         */
        public void removeAccount(JsonObject obj) {

            // Nothing happens on an empty list; otherwise the matching entry is removed and the
            // view is refreshed.
            if (list.size() > 0) {
                list.remove(obj);
                notifyDataSetChanged();
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled views carry their holder as a tag, set in the holder's constructor, so the
            // child lookups run only once per inflated view.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.sp_view_login_item, null);
                holder = new AccountViewHolder(convertView);
            } else {
                holder = (AccountViewHolder) convertView.getTag();
            }
            holder.emailText.setText(list.get(position).getAsJsonObject().get("email").getAsString());
            holder.deleteButton.setTag(list.get(position).getAsJsonObject());
            // Each delete button gets the entry as its tag plus the base adapter's shared listener
            // ol.
            holder.deleteButton.setOnClickListener(ol);

            return convertView;
        }


        public class AccountViewHolder {
            public TextView emailText;
            public ImageView deleteButton;

            /**
             * Storing the holder on the view is what lets getView fetch it again through getTag.
             */
            public AccountViewHolder(View convertView) {
                emailText = convertView.findViewById(R.id.sp_txt_login_item);
                deleteButton = convertView.findViewById(R.id.sp_img_login_info_delete);
                convertView.setTag(this);
            }
        }
    }
}
