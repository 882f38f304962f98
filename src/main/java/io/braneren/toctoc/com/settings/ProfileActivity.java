package io.braneren.toctoc.com.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.api.wstoctoc.ActualizacionUsuarioTelefono;

/**
 * Profile of the stored user. It shows name and email and lets the user set the RUT and phone
 * that a quote needs (User.needRutAndPhone sends the user here).
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        configUI();
    }

    @Override
    public void configUI() {
        setTitle("Mi Perfil");
        // Only reached through Network.registerFirst, so a user is stored.
        User.Usuario usuario = User.getUser().Usuario;
        ((TextView) findViewById(R.id.nombre)).setText(usuario.NombresApellido);
        ((TextView) findViewById(R.id.email)).setText(usuario.Email);
        ((TextView) findViewById(R.id.rut)).setText(usuario.Rut);
        if (usuario.Telefonos != null && usuario.Telefonos.length > 0 && usuario.Telefonos[0].Numero != null)
            ((TextView) findViewById(R.id.telefono)).setText(usuario.Telefonos[0].Numero.toString());
    }

    /**
     * Sends the RUT and phone and saves the returned user, so hasRut and hasTelefono hold
     * afterwards. The service answers an empty RUT with its own message.
     */
    public void guardar(View v) {
        EditText numero = (EditText) findViewById(R.id.telefono);
        // The field takes at most 9 digits, so only an empty one would fail parseInt.
        if (numero.getText().toString().isEmpty()) {
            numero.setError("Ingresa tu teléfono");
            return;
        }

        final User user = User.getUser();
        User.Telefonos[] telefonos = user.Usuario.Telefonos;
        ActualizacionUsuarioTelefono telefono = new ActualizacionUsuarioTelefono();
        // An existing phone keeps its Id and area code, so it is replaced; Id 0 adds one with the
        // mobile area code 9 that signup also uses.
        telefono.idCodigoArea = 9;
        if (telefonos != null && telefonos.length > 0 && telefonos[0].Id != null) {
            telefono.idTelefono = telefonos[0].Id;
            if (telefonos[0].IdCodigoArea != null)
                telefono.idCodigoArea = telefonos[0].IdCodigoArea;
        }
        telefono.numero = Integer.parseInt(numero.getText().toString());

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Guardando...");
        pd.setCancelable(false);
        pd.show();

        Network.ActualizacionUsuario(this, ((TextView) findViewById(R.id.rut)).getText().toString(), telefono,
                new Callback<User>(User.class) {
                    @Override
                    public void onSuccess(User result) {
                        // Saved whole, as LoginActivity does; the guided-flow choice is kept.
                        result.showFlujoGuiado = user.showFlujoGuiado;
                        result.save();
                        Toast.makeText(ProfileActivity.this, "Perfil actualizado", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(ProfileActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailureNetwork(String error) {
                        Toast.makeText(ProfileActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinal() {
                        if (pd.isShowing())
                            pd.dismiss();
                    }
                });
    }
}
