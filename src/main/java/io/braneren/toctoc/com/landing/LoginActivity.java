/*
 * Login screen. clickLogin requires a non-empty email, then sends the email and password through
 * Network.LoginDeUsuario. On success it saves the returned User and fetches its favorites. It then
 * either finishes, if it was started with the justFinish extra, or opens MainActivity as a fresh
 * task. clickForgotPass asks for an email in a dialog and sends a password recovery request.
 * clickSignup passes the same extras on to SignupActivity. Each request shows a progress dialog
 * that can't be cancelled, and the callback's onFinal dismisses it.
 */
package io.braneren.toctoc.com.landing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.main.MainActivity;
import io.braneren.toctoc.com.models.SimpleNetworkCall;
import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;

public class LoginActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        configUI();
    }

    @Override
    public void configUI()
    {
        TextView titulo = (TextView) findViewById(R.id.toolbar_title);
        titulo.setText("Ingresar");
    }

    /**
     * The email typed here isn't checked, so an empty string is sent as it is.
     */
    public void clickForgotPass(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Ingrese su email");

        // Set up the input
        final EditText input = new EditText(LoginActivity.this);
        // Specify the type of input expected: an email address
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String email = input.getText().toString();
                // pd is final so that the anonymous callback can still reach it in onFinal.
                final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
                pd.setMessage("Conectando...");
                pd.show();
                // With cancelable off, the Back key can't close the dialog while the request is
                // running.
                pd.setCancelable(false);

                Network.RecuperarPass(LoginActivity.this, email, new Callback<SimpleNetworkCall>(SimpleNetworkCall.class){
                    @Override
                    public void onSuccess(SimpleNetworkCall result) {
                        Gson gson = new Gson();
                        // The response is only logged; the user sees the same toast whatever it
                        // contains.
                        String json =  gson.toJson(result, SimpleNetworkCall.class);
                        Log.d("FORGOT", json);

                        Toast.makeText(LoginActivity.this, "Revisa tu correo", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(LoginActivity.this, "Error.", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFailureNetwork(String error) {
                        Toast.makeText(LoginActivity.this, "Error de red.", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFinal() {
                        // The isShowing check keeps onFinal from dismissing a dialog that is
                        // already gone.
                        if (pd.isShowing())
                        {
                            pd.dismiss();
                        }
                    }
                });

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();

    }

    public void clickLogin(View view)
    {
        EditText user = (EditText) findViewById(R.id.email);
        // Clears the error from an earlier attempt, so a field that is now filled doesn't keep
        // showing it.
        user.setError(null);

        // Only the email is checked for emptiness. The password is sent as typed, even if it is
        // empty.
        if(user.getText().toString().isEmpty()) {
            user.setError("Debes ingresar tu email");
        } else {

            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Conectando...");
            pd.show();
            pd.setCancelable(false);

            Network.LoginDeUsuario(this, ((TextView) findViewById(R.id.email)).getText().toString(),
                    ((TextView) findViewById(R.id.password)).getText().toString(), new Callback<User>(User.class){
                        @Override
                        public void onSuccess(User result)
                        {
                            Analytics.Track__login_normal__(LoginActivity.this);

                            // The user is saved before its favorites are fetched and before this
                            // screen is left.
                            result.save();
                            result.fetchFavorites(LoginActivity.this);
                            // justFinish comes from the intent that opened this screen, passed
                            // along by SignupActivity as well. When it is true, the user returns
                            // to the caller instead of landing on MainActivity.
                            if (getIntent().getBooleanExtra("justFinish", false)){
                                finish();
                            } else {
                                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes every activity in the
                                // task, this one included, so Back from MainActivity won't return
                                // to login.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            }

                        }

                        @Override
                        public void onError(String error)
                        {
                            // The error text from the callback is shown unchanged.
                            Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailureNetwork(String error)
                        {
                            Toast.makeText(LoginActivity.this, "Revisa tu conexión a internet.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinal()
                        {
                            if (pd.isShowing())
                            {
                                pd.dismiss();
                            }
                        }
                    });

        }
    }

    public void clickSignup(View view)
    {
        Intent i = new Intent(LoginActivity.this, SignupActivity.class);
        // Copying all extras keeps justFinish, so a signup started from here ends the same way a
        // login would. Calling finish() keeps login off the back stack.
        i.putExtras(getIntent());
        startActivity(i);
        finish();
    }
}
