/*
 * Sends one form-encoded HTTP POST per instance and hands the response to a callback. The
 * constructor stores the URL, the Param pairs and the callbacks, and only then starts a
 * BackgroundHttp task, because the task reads those fields. Each instance therefore makes exactly
 * one request. The task encodes the pairs and does the network work off the main thread. Back on
 * the main thread it calls onResult with the body text, or onError when the request failed.
 */
package com.alvavan.ventas;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class WS
{
    private Context ctx;
    public final String urlStr;
    public final Param param;
    public final OnResult onResult;

    public final OnError onError;
    public final String method = "POST";
    /**
     * Set by the background task to the open connection of this request; it stays null until then.
     */
    public HttpURLConnection httpURLConnection;
    private static Boolean showing = false;



    public WS(String url, Param param, OnResult onResult, OnError onError, Context ctx)
    {
        urlStr = url;
        this.param = param;
        this.onResult = onResult;
        this.ctx = ctx;
        this.onError = onError;
        BackgroundHttp background = new BackgroundHttp(ctx);
        background.execute();
    }

    /**
     * Keeps parallel name and value lists, where index i in one matches index i in the other.
     * Pairs are sent in the order add was called. A duplicate name is kept and sent twice.
     */
    public static class Param
    {
        private ArrayList<String> names, values;

        public Param()
        {
            names = new ArrayList<String>();
            values = new ArrayList<String>();
        }

        /**
         * Encodes one pair for an application/x-www-form-urlencoded body and adds a trailing
         * separator. For example, add("q","a b") gives "q=a+b&". If encoding fails, the pair adds
         * an empty string to the body.
         */
        private String urlPost(String name, String value)
        {
            String result = "";
            try
            {
                result = URLEncoder.encode(name, "utf8") + "=" + URLEncoder.encode(value, "utf8")+ "&";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        public void add(String name, String value)
        {
            names.add(name);
            values.add(value);
        }

        public int size()
        {
            return names.size();
        }

        public String getParam(int index)
        {
            return urlPost(names.get(index), values.get(index));
        }
    }

    private class BackgroundHttp extends AsyncTask<String, Void, String>
    {
        Context ctx;

        public BackgroundHttp(Context context)
        {
            ctx = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            OutputStream outputStream;
            InputStream inputStream;
            BufferedWriter bufferedWriter;
            BufferedReader bufferedReader;
            String post_data = "";
            // Joining the pairs leaves a final "&" after the last one. An empty Param posts an
            // empty body.
            for (int i = 0; i < param.size(); i++)
            {
                post_data += param.getParam(i);
            }
            try
            {
                URL url = new URL(urlStr);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);

                outputStream = httpURLConnection.getOutputStream();
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));

                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.flush();
                outputStream.close();

                inputStream = httpURLConnection.getInputStream();

                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String result = "", line = "";
                // readLine strips line breaks, so a body of "a\nb" comes back as "ab".
                while ((line = bufferedReader.readLine()) != null)
                {
                    result += line;
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                return result;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Also on an error status or a failed read or write, which skip the closes above.
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
            // Reached only after a caught exception. This null is the failure signal that
            // onPostExecute checks.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. An empty body is not null, so it still goes to onResult. An
            // exception thrown by onError is caught and printed; one thrown by onResult is not
            // caught.
            if (result != null)
            {
                Log.d("resultado",result);
                onResult.OnResult(result);
            }
            else
            {
                try {
                    onError.OnError();
                    Log.d("ERROR_WS", "resultado == null");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


    public interface OnResult
    {
        void OnResult(String result);
    }

    public interface OnError
    {
        void OnError();
    }

    private void showError()
    {
        if (showing == false)
        {
            Toast.makeText(ctx, "Comprueba tu conexión a internet", Toast.LENGTH_SHORT).show();
            showing = false;
        }
    }
}
