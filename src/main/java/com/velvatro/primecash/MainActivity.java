package com.velvatro.primecash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.Toast;

import com.velvatro.utils.Constant;
import com.velvatro.utils.JSONParser;
import com.velvatro.utils.Method;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    AppCompatButton button_earning, button_paytm, button_ad;
    Method method;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        method = new Method(MainActivity.this);

        button_earning = (AppCompatButton) findViewById(R.id.button_main_earning);
        button_paytm = (AppCompatButton) findViewById(R.id.button_main_paytm);
        button_ad = (AppCompatButton) findViewById(R.id.button_main_ad);

        button_earning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFragment(new FragmentMyEarning());
            }
        });

        button_paytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFragment(new FragmentPaytm());
            }
        });

        button_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.adCount++;
                startActivity(new Intent(MainActivity.this, AdActivity.class));
            }
        });

        if (savedInstanceState == null) {
            loadFragment(new FragmentMyEarning());
        }
        loadTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constant.isLoadTask) {
            Constant.isLoadTask = false;
            loadTask();
        }
    }

    private void loadFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, fragment).commit();
    }

    private void loadTask() {
        if (method.isNetworkAvailable()) {
            new LoadTask().execute();
        } else {
            Toast.makeText(MainActivity.this, "Please connect to internet and try again", Toast.LENGTH_SHORT).show();
        }
    }

    public class LoadTask extends AsyncTask<Void, Void, Boolean> {
        private String errorCode = "", error = "Something went wrong, please try again";
        int success;

        @Override
        protected Boolean doInBackground(Void... param) {
            List<NameValuePair> params = new ArrayList<>();
            JSONParser jParser = new JSONParser();

            String json_string = jParser.makeHttpRequest(Constant.URL_TASK + Constant.itemUser.getId(), "GET", params);

            try {
                JSONObject json = new JSONObject(json_string);
                success = json.getInt(Constant.TAG_SUCCESS);

                if (success == 0) {
                    error = json.getString(Constant.TAG_ERROR);
                } else {
                    Constant.adImpressionCount = json.getDouble(Constant.TAG_IMPRESSION);
                    Constant.adClickCount = json.getDouble(Constant.TAG_CLICK);
                    Constant.adVideoCount = json.getDouble(Constant.TAG_INSTALL);
                }
                errorCode = json.getString(Constant.TAG_ERROR_CODE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean suc) {
            if (success == 0) {
                Toast.makeText(MainActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
