/*
 * Contact form that prefills the name and email from the stored user, locking each field that
 * already has a value, and seeds the message from the intent. enviar shows a progress dialog that
 * cannot be cancelled and posts the three fields plus the source and idBR extras through
 * Network.EnviarFormulario. Success shows a toast and closes the screen, an error shows a toast
 * and leaves the form open for another try, and onFinal dismisses the dialog.
 */
package io.braneren.toctoc.com.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.models.SimpleNetworkCall;
import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;

/**
 * Contact form. The int "source" extra is sent as the form type (1 contact, 2 correct a property's
 * data with its "idBR", 3 house not found) and the "message" extra prefills the message.
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        configUI();
    }

    @Override
    public void configUI() {
        setTitle("Contáctanos");
        User user = User.getUser();
        // Without a stored user both fields stay empty and enabled.
        if (user != null && user.Usuario != null) {
            fill(R.id.nombre, user.Usuario.NombresApellido);
            fill(R.id.email, user.Usuario.Email);
        }
        ((TextView) findViewById(R.id.mensaje)).setText(getIntent().getStringExtra("message"));
    }

    /**
     * Shows the stored user's value; only a value the user lacks is left to be typed.
     */
    private void fill(int id, String value) {
        EditText field = (EditText) findViewById(id);
        field.setText(value);
        // Enabled only when the value is null or empty. For example, a user with no email can
        // still type one.
        field.setEnabled(TextUtils.isEmpty(value));
    }

    public void enviar(View v) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Enviando...");
        // Not cancelable, so the user cannot send again while a call is running.
        pd.setCancelable(false);
        pd.show();

        // Defaults are source 1 (contact) and idBR -1 when the extras are absent, and the next -1
        // is passed unchanged.
        Network.EnviarFormulario(this,
                ((TextView) findViewById(R.id.nombre)).getText().toString(),
                ((TextView) findViewById(R.id.email)).getText().toString(),
                ((TextView) findViewById(R.id.mensaje)).getText().toString(),
                getIntent().getIntExtra("source", 1), getIntent().getIntExtra("idBR", -1), -1,
                new Callback<SimpleNetworkCall>(SimpleNetworkCall.class) {
                    @Override
                    public void onSuccess(SimpleNetworkCall result) {
                        Toast.makeText(ContactUsActivity.this, "Mensaje enviado, nos contactaremos contigo.", Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(ContactUsActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailureNetwork(String error) {
                        Toast.makeText(ContactUsActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinal() {
                        // isShowing guards against dismissing a dialog that is already gone.
                        if (pd.isShowing())
                            pd.dismiss();
                    }
                });
    }
}
