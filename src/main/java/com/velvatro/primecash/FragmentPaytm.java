/*
 * Lets the user request a payout of part of their balance. On view creation it loads a banner,
 * shows the current balance through LoadEarnings, and wires two buttons that each set the shared
 * type field to their own label and start LoadPaytm. LoadPaytm reads the amount on the main thread
 * and sends user id, amount and type to the payout endpoint. It reports the outcome with a toast
 * while a non-cancelable progress dialog covers the screen.
 */
package com.velvatro.primecash;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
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

public class FragmentPaytm extends Fragment {

    AppCompatEditText editText_amount, editText_mobile;
    AppCompatButton button_recharge, button_freecharge;
    TextView textView_amount;
    Method method;
    ProgressDialog progressDialog;
    /**
     * Holds the payout channel label; a button click sets it just before LoadPaytm starts, and
     * LoadPaytm's background step reads it.
     */
    String type = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_paytm, container, false);

        method = new Method(getActivity());
        // The dialog is created once per view and shared by every LoadPaytm run.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        AdView mAdView = (AdView) v.findViewById(R.id.adView_paytm);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        editText_amount = (AppCompatEditText) v.findViewById(R.id.et_paytm_amount);
        editText_mobile = (AppCompatEditText) v.findViewById(R.id.et_paytm_mobile);
        button_recharge = (AppCompatButton) v.findViewById(R.id.button_paytm);
        button_freecharge = (AppCompatButton) v.findViewById(R.id.button_freecharge);
        textView_amount = (TextView) v.findViewById(R.id.tv_paytm_balance);

        // Checks run in order (network, then mobile number, then amount), and only the first
        // failing check is reported; the two buttons differ only in the type they set.
        button_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type="paytm";
                if(method.isNetworkAvailable()){
                    // Only non-emptiness is checked after trimming; the mobile number itself is
                    // not part of the request built in LoadPaytm.
                    if(!editText_mobile.getText().toString().trim().isEmpty()){
                        if(!editText_amount.getText().toString().trim().isEmpty()){
                            new LoadPaytm().execute();
                        }
                        else {
                            Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), "Please enter mobile number", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(getActivity(), "Please connect to internet and try again", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This button runs the same checks as the other one, with a different type label.
        button_freecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type="freecharge";
                if(method.isNetworkAvailable()){
                    if(!editText_mobile.getText().toString().trim().isEmpty()){
                        if(!editText_amount.getText().toString().trim().isEmpty()){
                            new LoadPaytm().execute();
                        }
                        else {
                            Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(getActivity(), "Please enter mobile number", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(getActivity(), "Please connect to internet and try again", Toast.LENGTH_SHORT).show();
                }
            }
        });

        if(method.isNetworkAvailable()){
            new LoadEarnings().execute();
        }
        else {
            Toast.makeText(getActivity(),"Please connect to internet and try again",Toast.LENGTH_SHORT).show();
        }

        return v;
    }


    /**
     * Makes the same earnings request as the earnings screen but keeps only the total balance. A
     * fetch or parse failure leaves success at 0 and shows the default error if the fragment is
     * still attached.
     */
    public class LoadEarnings extends AsyncTask<Void,Void,Boolean>{
        private String errorCode="", error = "Something went wrong, please try again";
        int success;
        private String balance;

        @Override
        protected Boolean doInBackground(Void... param) {
            List<NameValuePair> params = new ArrayList<>();
            JSONParser jParser = new JSONParser();

            String json_string = jParser.makeHttpRequest(Constant.URL_EARNINGS + Constant.itemUser.getId(), "GET", params);

            try {
                JSONObject json = new JSONObject(json_string);
                success = json.getInt(Constant.TAG_SUCCESS);

                if(success==0){
                    error = json.getString(Constant.TAG_ERROR);

                }
                else {
                    balance=json.getString(Constant.TAG_TOTAL_BALANCE);
                }
                errorCode = json.getString(Constant.TAG_ERROR_CODE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean suc) {
            if (success == 1){
                textView_amount.setText("Rs. "+balance);
            }
            else if (getActivity() != null) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Each run sends one payout request. success 1 means the server accepted it; any other value
     * shows the server's error or the default text.
     */
    public class LoadPaytm extends AsyncTask<Void,Void,Boolean>{
        private String errorCode="", error = "Something went wrong, please try again";
        int success;
        private String amount="";

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            // The amount is read in onPreExecute, which runs on the main thread, so the background
            // step never touches the view; the value is the trimmed text, already checked to be
            // non-empty.
            amount = editText_amount.getText().toString().trim();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            List<NameValuePair> params = new ArrayList<>();
            JSONParser jParser = new JSONParser();

            // The amount and type are appended to the URL as typed, between the fixed URL parts,
            // with an empty params list.
            String json_string = jParser.makeHttpRequest(Constant.URL_PAYTM_1 + Constant.itemUser.getId() + Constant.URL_PAYTM_2 + amount+ Constant.URL_PAYTM_3 + type, "GET", params);

            try {
                JSONObject json = new JSONObject(json_string);
                success = json.getInt(Constant.TAG_SUCCESS);

                if(success==0){
                    error = json.getString(Constant.TAG_ERROR);

                }
                // A missing error code field throws after success is set, so the outcome still
                // follows success.
                errorCode = json.getString(Constant.TAG_ERROR_CODE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean suc) {
            // The dialog is dismissed first, whether or not the fragment is still attached; the
            // method then stops if getActivity is null, since the toasts need an activity.
            progressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }

            if (success == 1){
                Toast.makeText(getActivity(), "Payment Successfull", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
