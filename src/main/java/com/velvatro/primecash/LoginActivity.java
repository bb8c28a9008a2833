package com.velvatro.primecash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Toast;

import com.velvatro.items.ItemUser;
import com.velvatro.utils.Constant;
import com.velvatro.utils.JSONParser;
import com.velvatro.utils.Method;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    AppCompatEditText editText_mobile, editText_pass;
    AppCompatButton button_login, button_register;
    Method method;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        method = new Method(LoginActivity.this);

        editText_mobile = (AppCompatEditText) findViewById(R.id.et_login_mobile);
        editText_pass = (AppCompatEditText) findViewById(R.id.et_login_pass);
        button_login = (AppCompatButton) findViewById(R.id.button_login);
        button_register = (AppCompatButton) findViewById(R.id.button_login_register);

        button_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    if (method.isNetworkAvailable()) {
                        new UserLogin(editText_mobile.getText().toString(), editText_pass.getText().toString()).execute();
                    } else {
                        Toast.makeText(LoginActivity.this, "Internet not connected", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private Boolean validate() {
        Boolean valid = true;
        if (editText_mobile.getText().toString().trim().isEmpty()) {
            Toast.makeText(LoginActivity.this, "Please enter Mobile number", Toast.LENGTH_SHORT).show();
            valid = false;
        } else if (editText_pass.getText().toString().trim().isEmpty()) {
            Toast.makeText(LoginActivity.this, "Please enter Password", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }

    public class UserLogin extends AsyncTask<Void, Void, Boolean> {
        int success;
        private String errorCode = "";
        private String error = "Something went wrong, please try again";
        private final String mMobile, mPassword;

        UserLogin(String mobile, String password) {
            mMobile = mobile;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONParser jParser = new JSONParser();
            params.add(new BasicNameValuePair("mobile", mMobile));
            params.add(new BasicNameValuePair("password", mPassword));
            String json_string = jParser.makeHttpRequest(Constant.URL_LOGIN, "POST", params);
            try {
                JSONObject json = new JSONObject(json_string);
                success = json.getInt(Constant.TAG_SUCCESS);
                if (success == 0) {
                    error = json.getString(Constant.TAG_ERROR);
                } else {
                    JSONObject user = json.getJSONObject(Constant.TAG_USER);
                    Constant.itemUser = new ItemUser(user.getString(Constant.TAG_USER_ID), user.getString(Constant.TAG_USERNAME),
                            user.getString(Constant.TAG_REFERREL_ID), user.getString(Constant.TAG_MOBILE));
                }
                errorCode = json.getString(Constant.TAG_ERROR_CODE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean suc) {
            if (success == 1) {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            } else {
                Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
