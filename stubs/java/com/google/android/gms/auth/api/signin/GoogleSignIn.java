// Stand-in for Google sign-in's GoogleSignIn (play-services-auth); Google's sign-in service cannot run here.
// The account comes from the sign-in answer's extras "email", "displayName", "photoUrl".
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        // The context and options are ignored here, unlike the real getClient, whose client
        // follows the options given.
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        String photoUrl = data.getStringExtra("photoUrl");
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("email"),
                data.getStringExtra("displayName"), photoUrl == null ? null : Uri.parse(photoUrl)));
    }
}
