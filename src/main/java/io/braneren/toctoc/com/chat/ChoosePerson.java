/*
 * Lists the conversations passed as JSON in the "chat" extra, showing the first message's author
 * and an unread badge for each. Tapping a row opens ChatActivity with the same extras plus the row
 * index as "position", which it uses to pick the conversation from the same JSON. Missing data
 * closes the screen, and an empty list shows a placeholder.
 */
package io.braneren.toctoc.com.chat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.models.ObtenerConversaciones;

public class ChoosePerson extends BaseActivity {

	@Override
	public void configUI() {
		setTitle("Conversaciones");
		String s = this.getIntent().getStringExtra("chat");
		final ObtenerConversaciones conversacion = new Gson().fromJson(s,
				ObtenerConversaciones.class);
		// Gson gives null for a missing extra. The return is needed because finish() does not stop
		// this method, and the code below would dereference the null data.
		if (conversacion == null || conversacion.Conversaciones == null) {
			Log.e("CHAT", "NO DATA");
			Toast.makeText(this, "Error: no hay datos", Toast.LENGTH_SHORT)
					.show();
			this.finish();
			return;
		}

		final ObtenerConversaciones.Conversacion[] conversaciones = conversacion.Conversaciones;
		// No adapter or click listener is set for an empty list; only the placeholder shows.
		if (conversaciones.length == 0) {
			findViewById(R.id.nocomment).setVisibility(View.VISIBLE);
		} else {
			ListView listView = (ListView) findViewById(R.id.choose_listview);
			listView.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return conversaciones.length;
				}

				@Override
				public ObtenerConversaciones.Conversacion getItem(int position) {
					return conversaciones[position];
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					if (convertView == null) {
						convertView = getLayoutInflater().inflate(
								R.layout.cell_text_list, parent, false);
					}
					TextView name = (TextView) convertView.findViewById(R.id.text);
					// The row is named after the author of the first message, so every
					// conversation must carry at least one message.
					name.setText(getItem(position).Mensajes[0].Usuario.NombresApellido);
					// The unread badge and its colour marker appear only when the unread count is
					// above zero, and are hidden again on a recycled row otherwise.
					boolean unread = (getItem(position).MensajesNoLeidos > 0);
					if (unread){
						convertView.findViewById(R.id.number).setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.count_color).setVisibility(View.VISIBLE);
						TextView number = (TextView) convertView.findViewById(R.id.number);
						// The count goes through toString because TextView.setText(int) would
						// treat the number as a resource id.
						number.setText(getItem(position).MensajesNoLeidos.toString());
					} else {
						convertView.findViewById(R.id.number).setVisibility(View.INVISIBLE);
						convertView.findViewById(R.id.count_color).setVisibility(View.INVISIBLE);
					}
					return convertView;
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(ChoosePerson.this,
							ChatActivity.class);
					// Forwards every extra, including the JSON, so ChatActivity can parse it
					// again. The row position equals the array index because the adapter maps rows
					// one-to-one to conversaciones.
					intent.putExtras(getIntent().getExtras());
					intent.putExtra("position", position);
					ChoosePerson.this.startActivity(intent);
				}
			});

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_person);
		// Runs after setContentView because configUI looks up views in that layout.
		configUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_choose_person, menu);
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
}
