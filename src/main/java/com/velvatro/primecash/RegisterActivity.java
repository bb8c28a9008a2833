/*
 * Collects registration details, checks them on the UI thread, and posts them along with the
 * device's Android ID to the signup endpoint on a background task. Submit runs validate() first,
 * then a connectivity check through Method, and only then starts UserRegister. The task fills its
 * success and error fields in doInBackground, and onPostExecute reads them to either open
 * LoginActivity and close this screen or show a toast. The login button just finishes the
 * activity.
 */
package com.velvatro.primecash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Toast;

import com.velvatro.utils.Constant;
import com.velvatro.utils.JSONParser;
import com.velvatro.utils.Method;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    AppCompatEditText editText_name, editText_pass, editText_cpass, editText_mobile,editText_referal;
    AppCompatButton button_login, button_submit;
    Method method;
    /**
     * Read once in onCreate from Settings.Secure.ANDROID_ID; the background task reads this outer
     * field as user_token.
     */
    String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        method = new Method(RegisterActivity.this);

        deviceId = android.provider.Settings.Secure.getString(RegisterActivity.this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        button_login = (AppCompatButton) findViewById(R.id.button_regis_login);
        button_submit = (AppCompatButton) findViewById(R.id.button_submit);

        editText_name = (AppCompatEditText) findViewById(R.id.et_regis_username);

        editText_pass = (AppCompatEditText) findViewById(R.id.et_regis_pass);
        editText_cpass = (AppCompatEditText) findViewById(R.id.et_regis_cpass);

        editText_mobile = (AppCompatEditText) findViewById(R.id.et_regis_mobile);
        editText_referal = (AppCompatEditText) findViewById(R.id.et_regis_code);

        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if(validate()) {
                   if (method.isNetworkAvailable()) {
                       // A fresh UserRegister is built per tap, since an AsyncTask instance can
                       // execute only once; field text is captured as strings here, so later edits
                       // do not change a request in flight.
                       new UserRegister(editText_name.getText().toString(), editText_mobile.getText().toString(), editText_referal.getText().toString(), editText_pass.getText().toString()).execute();
                   } else {
                       Toast.makeText(RegisterActivity.this, "Internet not connected", Toast.LENGTH_SHORT).show();
                   }
               }
            }
        });
        }

    /**
     * Checks name, mobile, password and confirm in that order and stops at the first failure, so
     * at most one toast shows. Emptiness is tested after trim, but the match compares raw text:
     * "abc " against "abc" fails as mismatched. The referral code is not checked and may be sent
     * empty.
     */
    private Boolean validate() {
        Boolean valid = true;
        if (editText_name.getText().toString().trim().isEmpty()) {
            Toast.makeText(RegisterActivity.this, "Please enter Username", Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (editText_mobile.getText().toString().trim().isEmpty()) {
            Toast.makeText(RegisterActivity.this, "Please enter Mobile number", Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (editText_pass.getText().toString().trim().isEmpty()) {
            Toast.makeText(RegisterActivity.this, "Please enter Password", Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (editText_cpass.getText().toString().trim().isEmpty()) {
            Toast.makeText(RegisterActivity.this, "Please enter Confirm Password", Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (!editText_pass.getText().toString().equals(editText_cpass.getText().toString())) {
            Toast.makeText(RegisterActivity.this, "Password and Confirm password not matched", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }

    /**
     * Reports its outcome through the success and error fields rather than its Boolean result;
     * success starts at 0, so a failure before it is parsed leaves the default message.
     */
    public class UserRegister extends AsyncTask<Void, Void, Boolean> {
        int success;
        private String errorCode = "";
        private String error = "Something went wrong, please try again";
        private final String mMobile,mReferal,mName,mPassword;

        UserRegister(String user_name,String mobile, String referal, String password) {
            mName = user_name;
            mReferal = referal;
            mPassword = password;
            mMobile = mobile;
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONParser jParser = new JSONParser();
            params.add(new BasicNameValuePair("username", mName));
            params.add(new BasicNameValuePair("mobile", mMobile));
            params.add(new BasicNameValuePair("referalcode", mReferal));
            params.add(new BasicNameValuePair("password", mPassword));
            params.add(new BasicNameValuePair("user_token", deviceId));
            // The response string goes straight into JSONObject, and any parse or missing-key
            // failure lands in the catch below.
            String json_string = jParser.makeHttpRequest(Constant.URL_REGISTER, "POST", params);
            try {
                JSONObject json = new JSONObject(json_string);
                success = json.getInt(Constant.TAG_SUCCESS);
                // Only a 0 reply pulls the server's message; other values besides 1 keep the
                // default text.
                if (success == 0) {
                    error = json.getString(Constant.TAG_ERROR);
                }
                errorCode = json.getString(Constant.TAG_ERROR_CODE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true in every case; onPostExecute decides by success instead.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean suc) {
            // Runs on the UI thread, and only success == 1 counts as registered.
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity to the top and clears
            // activities above it, and finish() removes this screen too.
            if (success == 1) {
                Toast.makeText(RegisterActivity.this, "Register Successfully", Toast.LENGTH_SHORT).show();
                Intent in = new Intent(RegisterActivity.this, LoginActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                finish();
            } else {
                Toast.makeText(RegisterActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }
    }
    }
