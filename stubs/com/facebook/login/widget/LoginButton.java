// Stand-in for Facebook login's LoginButton: a button whose tap answers "not signed in"
// (onCancel) unless a test's own call has set an account; then onSuccess with its token.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    private static AccessToken sAccount;
    private FacebookCallback<LoginResult> mCallback;

    // Only tests call this: the account every later tap answers with (null: none).
    public static void setSignedInAccount(AccessToken account) {
        sAccount = account;
    }

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Facebook");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback == null)
                    return;
                if (sAccount == null)
                    mCallback.onCancel();
                else
                    mCallback.onSuccess(new LoginResult(sAccount));
            }
        });
    }

    // The stand-in's accounts always carry their e-mail.
    public void setReadPermissions(String... permissions) {
    }

    /**
     * The callback manager is ignored here; the library's button receives its login result through
     * it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }
}
