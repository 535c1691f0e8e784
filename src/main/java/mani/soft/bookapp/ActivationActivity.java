/*
 * Activates the app with a serial key the user enters. onValidate rejects an empty key or a
 * missing network, stores the device id and starts an ActivationTask. That task reads key and
 * deviceId from the activity, sends a POST to a server URL built from them, and treats a response
 * body of exactly "OK" as success. On success the app is marked activated and the home screen is
 * restarted; otherwise a toast is shown. A spinner dialog covers the request, and onDestroy
 * cancels a running task.
 */
package mani.soft.bookapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActivationActivity extends AppCompatActivity {

    /**
     * Inner class so it can read the activity's key, deviceId and context, which must be set
     * before execute.
     */
    public class ActivationTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Starts empty for each attempt, because onValidate creates a new task every time.
         */
        private String response = "";

        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... args) {

            try {

                String urlTemplate = getResources().getString(R.string.server_activation);
                // The template's two placeholders take the key first, then the device id.
                String requestUrl = String.format(urlTemplate, key, deviceId);
                // The filled-in URL carries the serial key, so only the template is logged.
                Log.i("ServerURL", urlTemplate);
                URL url = new URL(requestUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                BufferedReader r = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = r.readLine()) != null) {
                    // Lines are joined without separators, so a body of "OK" followed by a newline
                    // still matches.
                    response += line;
                }

                return response.equals("OK");

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Any IOException, including the one getInputStream throws for an HTTP error status,
            // counts as failure.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (!((Activity) context).isFinishing()) {
                if (context != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            if (result) {
                // Activation was OK
                AppUtils.activateApp(context);
                // Closes this screen and the existing home screen, then opens a new HomeActivity,
                // so the home screen is built again after activation.
                finish();
                HomeActivity.getInstance().finish();
                startActivity(new Intent(ActivationActivity.this, HomeActivity.class));
            } else {
                AppUtils.showToast("سریال نمبر درست نیست", true);
            }
        }

        @Override
        protected void onPreExecute() {
            if (!((Activity) context).isFinishing()) {
                if (context != null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("در حال بررسی سریال نمبر...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                }
            }
        }
    }

    EditText keyInput;
    String key;
    String deviceId;
    Context context;

    private ActivationTask activationTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_activate);

        keyInput = findViewById(R.id.et_key);
        context = this;
    }

    @Override
    protected void onDestroy() {
        if (activationTask != null) {
            // Passing true interrupts the background thread; a cancelled AsyncTask gets
            // onCancelled instead of onPostExecute.
            activationTask.cancel(true);
        }
        super.onDestroy();
    }

    public void onValidate(View view) {
        key = keyInput.getText().toString();
        if (key == null || key.equals("")) {
            AppUtils.showToast("لطفا سریال نمبر درست را وارد کنید", true);
            return;
        }
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showToast("عدم اتصال", true);
            return;
        }

        // Stored in a field before the task starts, because doInBackground reads it from there.
        deviceId = AppUtils.getDeviceId(this);

        activationTask = new ActivationTask();
        activationTask.execute();
    }
}
