/*
 * Shows the messages of one conversation and lets the user reply. The intent's JSON list is parsed
 * with Gson, the conversation at the given position is picked, and its messages are stored in the
 * mensajes field that the list adapter reads. Own messages use a right-hand cell and others a
 * left-hand one. After a send succeeds, the conversation's messages are fetched again, replacing
 * mensajes and refreshing the list.
 */
package io.braneren.toctoc.com.chat;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.models.ObtenerConversaciones;
import io.braneren.toctoc.com.models.SimpleNetworkCall;
import io.braneren.toctoc.com.models.User;
import io.braneren.toctoc.com.network.Callback;
import io.braneren.toctoc.com.network.Network;
import io.braneren.toctoc.com.network.analytics.Analytics;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class ChatActivity extends BaseActivity  {

	/**
	 * Shared between the adapter and the refresh callback. The adapter reads the field on every
	 * call, so reassigning it and notifying is enough to redraw.
	 */
	ObtenerConversaciones.Mensaje[] mensajes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		// Runs after setContentView because configUI looks up views in that layout.
		this.configUI();
	}

	@Override
	public void configUI() {

		// Expects a "chat" extra holding ObtenerConversaciones JSON and a "position" index into
		// its Conversaciones, as ChoosePerson forwards. The position defaults to 0.
		final String s = this.getIntent().getStringExtra("chat");
		final ObtenerConversaciones conversacion = new Gson().fromJson(s,
				ObtenerConversaciones.class);
		final int pos = this.getIntent().getIntExtra("position", 0);
		mensajes = conversacion.Conversaciones[pos].Mensajes;

		// A conversation about a property uses its Titulo; otherwise the BienRaiz address becomes
		// the title.
		if (conversacion.Conversaciones[pos].Propiedad != null)
			setTitle(conversacion.Conversaciones[pos].Propiedad.Titulo);
		else
            setTitle(conversacion.Conversaciones[pos].BienRaiz.Direccion);

		// With no messages only the placeholder shows. No adapter or send listener is wired, so
		// replying is not possible from this screen.
		if (mensajes.length == 0) {
			findViewById(R.id.nocomment).setVisibility(View.VISIBLE);
		} else {
			// The current user's id is compared with each message's author to pick the cell
			// layout.
			final User u = User.getUser();
			final ListView listView = (ListView) findViewById(R.id.listView);
			listView.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return mensajes.length;
				}

				@Override
				public int getViewTypeCount() {
					// Two view types let ListView recycle left and right rows separately, so
					// getView can reuse convertView without checking which layout it holds.
					return 2;
				}

				@Override
				public int getItemViewType(int position) {
					// 1 marks the current user's own messages (right cell), 0 marks everyone
					// else's (left cell).
					return getItem(position).Usuario.Id.equals(u.Usuario.Id) ? 1
							: 0;
				}

				@Override
				public ObtenerConversaciones.Mensaje getItem(int position) {
					return mensajes[position];
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// Inflates only when nothing is recycled; a recycled view already has the
					// matching layout because of the view type count.
					if (convertView == null) {
						if (getItemViewType(position) == 0) {
							convertView = getLayoutInflater().inflate(
									R.layout.cell_chat_left, parent, false);
						} else {
							convertView = getLayoutInflater().inflate(
									R.layout.cell_chat_right, parent, false);
						}
					}

					TextView message = (TextView) convertView
							.findViewById(R.id.textView);
					TextView time = (TextView) convertView
							.findViewById(R.id.time);
					ObtenerConversaciones.Mensaje m = getItem(position);

					message.setText(m.Mensaje);
					time.setText(generateDateString(m.FechaCreacion));

					return convertView;
				}
			});

			final EditText editText = (EditText) findViewById(R.id.editText6);

			Button button = (Button) findViewById(R.id.button6);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empty text is ignored, but whitespace-only text is still sent.
					if (!editText.getText().toString().equals("")) {
						Network.EnviarMensajeChat(ChatActivity.this,
								conversacion.Conversaciones[pos].Id, -1, -1,
								editText.getText().toString(),
								new Callback<SimpleNetworkCall>(SimpleNetworkCall.class) {
									@Override
									public void onSuccess(SimpleNetworkCall result) {
										Analytics
												.Track__usar_message_response__(ChatActivity.this);
										// The field is cleared only after the server accepts the
										// message, so on error the text stays for a retry.
										editText.setText("");
										// Reloads the whole message list from the server rather
										// than appending locally. Refresh errors are ignored,
										// leaving the previous list on screen.
										Network.ObtenerMensajesConversacion(
												ChatActivity.this,
												conversacion.Conversaciones[pos].Id,
												new Callback<ObtenerMensajes>(
														ObtenerMensajes.class) {
													@Override
													public void onSuccess(ObtenerMensajes result) {
														mensajes = result.Mensajes;
														((BaseAdapter) listView
																.getAdapter())
																.notifyDataSetChanged();
													}

                                                    @Override
                                                    public void onError(String error) {

                                                    }

                                                    @Override
                                                    public void onFailureNetwork(String error) {

                                                    }

                                                    @Override
													public void onFinal() {
													}
												});
									}

                                    @Override
                                    public void onError(String error) {
                                        Toast.makeText(ChatActivity.this, "Error, no enviado.", Toast
                                                .LENGTH_SHORT).show();
                                    }

                                    @Override
									public void onFailureNetwork(String error) {
										Toast.makeText(
												ChatActivity.this,
												"Error de red. Revisa tu conexi\u00f3n a internet",
												Toast.LENGTH_SHORT).show();

									}

									@Override
									public void onFinal() {
									}
								});
					}
				}
			});
		}
	}

	/**
	 * Parses the timestamp with Joda's DateTime and counts whole 24-hour spans up to now. A
	 * message 3 hours old gives 0 and reads "hoy, 14:05", one 30 hours old gives 1 ("ayer,
	 * 14:05"), and 50 hours gives 2 and falls to the full date. A future time gives a negative
	 * count and also takes the default.
	 */
	private String generateDateString(String date){
		final String s;
		final DateTime dt = new DateTime(date);
		final int days = Days.daysBetween(dt, DateTime.now()).getDays();
		switch (days){
			case 0:
				s = "hoy, "+dt.toString("HH:mm");
				break;
			case 1:
				s = "ayer, "+dt.toString("HH:mm");
				break;
			default:
				s = dt.toString("dd/MM/yyyy, HH:mm");
				break;
		}
		return s;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_chat, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Response shape for the message refresh; Gson fills these fields by matching their names.
	 */
	public static class ObtenerMensajes {
		public String Mensaje;
		public Boolean Exitosa;
		public ObtenerConversaciones.Mensaje[] Mensajes;
	}
}
