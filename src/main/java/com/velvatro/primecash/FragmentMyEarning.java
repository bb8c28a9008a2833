/*
 * Shows the current user's earnings. On view creation it loads a banner, binds five text views
 * and, when the network is available, runs LoadEarnings. LoadEarnings fetches totals from the
 * earnings endpoint in the background and fills the views on the main thread. Without network only
 * a toast is shown and the views keep their layout text.
 */
package com.velvatro.primecash;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velvatro.utils.Constant;
import com.velvatro.utils.JSONParser;
import com.velvatro.utils.Method;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class FragmentMyEarning extends Fragment {

    TextView textView_balance, textView_referal, textView_click, textView_install, textView_impression;
    Method method;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_my_earning, container, false);

        method = new Method(getActivity());
        AdView mAdView = (AdView) v.findViewById(R.id.adView_earning);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        textView_balance = (TextView) v.findViewById(R.id.tv_earning_balance);
        textView_referal = (TextView) v.findViewById(R.id.tv_earning_ref);
        textView_click = (TextView) v.findViewById(R.id.tv_earning_click);
        textView_install = (TextView) v.findViewById(R.id.tv_earning_install);
        textView_impression = (TextView) v.findViewById(R.id.tv_earning_impression);

        if(method.isNetworkAvailable()){
            new LoadEarnings().execute();
        }
        else {
            Toast.makeText(getActivity(),"Please connect to internet and try again",Toast.LENGTH_SHORT).show();
        }

        return v;
    }

    /**
     * Parses balance, click, impression, install and referral values only when success is nonzero;
     * if the fetch or parse fails, success stays 0 and the default error is shown.
     */
    public class LoadEarnings extends AsyncTask<Void,Void,Boolean>{
        private String errorCode="", error = "Something went wrong, please try again";
        int success;
        private String impression, click, balance, referrel, install;

        @Override
        protected Boolean doInBackground(Void... param) {
            List<NameValuePair> params = new ArrayList<>();
            JSONParser jParser = new JSONParser();

            // This is a GET with the user id appended to the URL and an empty params list.
            String json_string = jParser.makeHttpRequest(Constant.URL_EARNINGS + Constant.itemUser.getId(), "GET", params);

            try {
                JSONObject json = new JSONObject(json_string);
                success = json.getInt(Constant.TAG_SUCCESS);

                if(success==0){
                    error = json.getString(Constant.TAG_ERROR);

                }
                else {
                    balance=json.getString(Constant.TAG_TOTAL_BALANCE);
                    click=json.getString(Constant.TAG_CLICK);
                    impression=json.getString(Constant.TAG_IMPRESSION);
                    install=json.getString(Constant.TAG_INSTALL);
                    referrel=json.getString(Constant.TAG_REFERREL);
                }
                // A missing error code field throws here after the values are read, so success and
                // the parsed values are kept.
                errorCode = json.getString(Constant.TAG_ERROR_CODE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean suc) {
            // Only success exactly 1 fills the views, with the balance prefixed by the currency
            // label. Otherwise the toast is skipped if the fragment is no longer attached, since
            // getActivity then returns null.
            if (success == 1){
                textView_balance.setText("Rs. "+balance);
                textView_click.setText(click);
                textView_impression.setText(impression);
                textView_install.setText(install);
                textView_referal.setText(referrel);
            }
            else if (getActivity() != null) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
