package com.ralnolin.android;

import android.app.Activity;

/** The login screen that BaseActivity.UserLogin() opens. */
public class LoginActivity extends Activity {
}
