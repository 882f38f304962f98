/*
 * Registration screen. configRUT reformats the RUT field while it is typed, and tos opens the
 * terms screen. clickSignup first requires the terms switch to be on. It then reads the form,
 * parses the phone number and sends everything through Network.RegistroDeUsuario, along with a
 * fixed area code and comuna and empty address and Facebook fields. On success it saves the
 * returned user and either finishes or starts MainActivity as a new task, following the same
 * justFinish rule as LoginActivity. clickLogin switches back to login and passes the extras along.
 */
package io.braneren.toctoc.com.landing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.main.MainActivity;
import io.braneren.toctoc.com.models.SignUpUser;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;

public class SignupActivity extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        configUI();

    }

    @Override
    public void configUI()
    {
        this.setTitle("Registro");
        configRUT();
    }

    // Formats the RUT field as XX.XXX.XXX-D while typing
    public void configRUT(){
        final EditText rutText = (EditText) findViewById(R.id.rut);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than s and keeps only digits and K, uppercased. The
                // dots and dash added on the previous pass are dropped here and rebuilt below.
                String text = rutText.getText().toString().toUpperCase().replaceAll("[^0123456789K]","");
                int textlength = text.length();

                // The watcher is removed so that the setText below doesn't call onTextChanged
                // again and loop. It is added back at the end.
                rutText.removeTextChangedListener(this);

                // Example: "123456785" has 9 characters, giving dv "5", rut0 "678", rut1 "345" and
                // rut3 "12", so the field shows "12.345.678-5". With 8 characters rut3 is a single
                // digit; with fewer than 8 the bare characters are shown.
                if(textlength >= 8){
                    String dv = text.substring(textlength-1);
                    String rut0 = text.substring(textlength - 4, textlength - 1);
                    String rut1 = text.substring(textlength - 7, textlength-4);
                    String rut3 = text.substring(0, textlength-7);
                    String nt = rut3+"."+rut1+"."+rut0+"-"+dv;
                    rutText.setText(nt);
                    // Puts the cursor after the last character so that typing continues at the end
                    // of the reformatted text.
                    rutText.setSelection(rutText.getText().toString().length());
                } else {
                    rutText.setText(text);
                    rutText.setSelection(rutText.getText().toString().length());
                }


                rutText.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        rutText.addTextChangedListener(textWatcher);
    }

    public void tos(View v){
        Intent i = new Intent(this, TOSActivity.class);
        startActivity(i);
    }

    public void clickSignup(View view)
    {
        Switch tos_switch = (Switch) findViewById(R.id.switch_tos);
        // When the switch is off, only the warning is shown and nothing is sent.
        if (tos_switch.isChecked() == false){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.stat_sys_warning);
            builder.setTitle("Atención");
            builder.setMessage("Debes aceptar los términos y condiciones del servicio");
            // The OK button adds no action of its own; pressing it just closes the dialog.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else {

            String correo = ((TextView)findViewById(R.id.email)).getText().toString();
            String pass = ((TextView)findViewById(R.id.password)).getText().toString();
            String nombre = ((TextView)findViewById(R.id.nombre)).getText().toString();
            String apellido = ((TextView)findViewById(R.id.apellido)).getText().toString();
            String rut = ((TextView)findViewById(R.id.rut)).getText().toString();
            // The area code 9 and comuna 44 are the same for every signup. The address fields and
            // the Facebook id are sent empty.
            int idCodigoArea = 9;
            // Non-digits are stripped from the phone. An empty field, or more digits than an int
            // holds, shows a toast and sends nothing.
            int telefono;
            try {
                // Example: "9 1234 5678" becomes 912345678, which fits in an int. "+56 9 1234
                // 5678" becomes 56912345678, which is past 2147483647 and lands in the catch.
                telefono = Integer.parseInt(((TextView)findViewById(R.id.telefono)).getText().toString().replaceAll("[^0-9]",""));
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Ingresa un teléfono válido", Toast.LENGTH_SHORT).show();
                return;
            }
            String direccion = "";
            String direccionNumero = "";
            String direccionNumeroDepto = "";
            int idComuna = 44;
            // Since this is empty, onSuccess tracks a normal signup. It is final so the callback
            // can read it.
            final String idFaceBookString = "";

            Network.RegistroDeUsuario(this, correo, pass, nombre, apellido, rut, idCodigoArea, telefono, direccion, direccionNumero, direccionNumeroDepto,
                    idComuna, idFaceBookString, new Callback<SignUpUser>(SignUpUser.class){
                        @Override
                        public void onSuccess(SignUpUser result)
                        {
                            if (idFaceBookString.equals("")) {
                                Analytics.Track__registro_normal__(SignupActivity.this);
                            } else {
                                Analytics.Track__registro_fb__(SignupActivity.this);
                            }

                            // Only the nested Usuario is saved, and this happens before the screen
                            // changes.
                            result.Usuario.save();

                            Gson gson = new Gson();
                            String json =  gson.toJson(result, SignUpUser.class);
                            Log.d("SIGNUP", json);

                            Toast.makeText(SignupActivity.this, "Éxito", Toast.LENGTH_SHORT).show();
                            // Same rule as login: justFinish returns to whoever opened the screen,
                            // otherwise MainActivity replaces the whole task.
                            if (getIntent().getBooleanExtra("justFinish", false)){
                                finish();
                            } else {
                                Intent i = new Intent(SignupActivity.this, MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            }
                        }

                        @Override
                        public void onError(String error)
                        {
                            Toast.makeText(SignupActivity.this, error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailureNetwork(String error)
                        {
                            // Network failures show the text passed to the callback, unlike
                            // LoginActivity, which shows a fixed message.
                            Toast.makeText(SignupActivity.this, error, Toast.LENGTH_SHORT).show();
                        }

                        // No progress dialog is shown during signup, so there is nothing for
                        // onFinal to close.
                        @Override
                        public void onFinal()
                        {
                        }
                    });
        }
    }

    public void clickLogin(View view)
    {
        Intent i = new Intent(SignupActivity.this, LoginActivity.class);
        // The extras, justFinish included, go on to LoginActivity. Calling finish() keeps signup
        // off the back stack.
        i.putExtras(getIntent());
        startActivity(i);
        finish();

    }
}
