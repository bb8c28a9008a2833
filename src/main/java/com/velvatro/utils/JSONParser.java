package com.velvatro.utils;

import org.apache.http.NameValuePair;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class JSONParser {

    // Sends the request and returns the response body, or "" when the server can't be reached.
    // POST sends the params form-encoded; GET adds them to the URL's query.
    public String makeHttpRequest(String url, String method, List<NameValuePair> params) {
        String json = "";
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair pair : params) {
                if (query.length() > 0) {
                    query.append("&");
                }
                String value = pair.getValue() == null ? "" : pair.getValue();
                query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
            }
            if (method.equals("GET") && query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = connection.getOutputStream();
                os.write(query.toString().getBytes("UTF-8"));
                os.close();
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            json = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
