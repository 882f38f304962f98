/*
 * Robolectric tests of the chat screens against the local server, with a fresh login before each
 * test. The helpers build an activity and run the looper until the list leaves its loading adapter
 * or an activity is started. They read a row by building it from the adapter with getView. One
 * test walks from the conversations through ChoosePerson to ChatActivity for both kinds of list
 * and checks that recycled rows hide the badge. Another checks message alignment and sending, and
 * a third checks relative date labels through reflection.
 */
package io.braneren.toctoc.com.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.braneren.toctoc.com.Loopback;
import io.braneren.toctoc.com.R;
import io.braneren.toctoc.com.util.LoadingAdapter;

/** Conversations and the chat thread, as demo@example.cl. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() {
        // A fresh server for each test, then a login, so that the screens find a stored user.
        Loopback.start();
        Loopback.login("demo@example.cl");
    }

    @After
    public void tearDown() {
        // Frees the server's port, so the next test's start binds a new one.
        Loopback.stop();
    }

    @Test
    public void conversationsLeadToTheChat() {
        // "Mis Propiedades": all of U1's publications; 510's conversation was started by Ana.
        ConversationsActivity mine = conversations(true);
        ListView rows = list(mine, R.id.listView);
        assertEquals(3, rows.getCount());
        assertEquals("Callao 3250", text(rows, 0, R.id.title));
        Intent toChoose = click(mine, rows, 0);
        assertEquals(ChoosePerson.class.getName(), toChoose.getComponent().getClassName());
        ChoosePerson choose = Robolectric.buildActivity(ChoosePerson.class, toChoose).setup().get();
        ListView people = list(choose, R.id.choose_listview);
        assertEquals("Ana Pérez", text(people, 0, R.id.text));
        assertEquals("1", text(people, 0, R.id.number));
        ChatActivity chat = chat(click(choose, people, 0));
        assertEquals("Callao 3250", chat.getTitle().toString());
        assertEquals(3, list(chat, R.id.listView).getCount());
        // A row that showed an unread badge, recycled for a conversation with none, hides it.
        String two = "{\"Conversaciones\":[{\"MensajesNoLeidos\":2,\"Mensajes\":[{\"Usuario\":{\"NombresApellido\":\"Ana\"}}]},"
                + "{\"MensajesNoLeidos\":0,\"Mensajes\":[{\"Usuario\":{\"NombresApellido\":\"Luis\"}}]}]}";
        // Built from a JSON extra instead of the server, with two unread messages on the first
        // conversation and none on the second.
        people = list(Robolectric.buildActivity(ChoosePerson.class, new Intent().putExtra("chat", two)).setup().get(), R.id.choose_listview);
        // Handing row 0's view back as convertView for row 1 checks that getView resets the badge
        // views instead of keeping row 0's state.
        View row = people.getAdapter().getView(1, people.getAdapter().getView(0, null, people), people);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.number).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.count_color).getVisibility());

        // "Comentarios a otras propiedades": 1003, on which U1 wrote to its owner.
        ConversationsActivity others = conversations(false);
        rows = list(others, R.id.listView);
        assertEquals(1, rows.getCount());
        assertEquals("Los Leones 450", text(rows, 0, R.id.title));
        chat = chat(click(others, rows, 0));
        assertEquals("Departamento en arriendo en Los Leones", chat.getTitle().toString());
        assertEquals(2, list(chat, R.id.listView).getCount());
    }

    @Test
    public void chatShowsBothSidesAndSendsOnlyNonEmptyText() {
        ChatActivity chat = otherChat();
        ListView thread = list(chat, R.id.listView);
        // Own messages align right and the other party's align left, and side keeps only the
        // horizontal bits of the row's gravity.
        assertEquals(Gravity.RIGHT, side(thread, 0));
        assertEquals(Gravity.LEFT, side(thread, 1));
        assertEquals("13/06/2015, 12:00", text(thread, 0, R.id.time));

        View send = chat.findViewById(R.id.button6);
        // The first click, with an empty field, must send nothing, so the list still grows by
        // exactly one row.
        send.performClick();
        EditText field = (EditText) chat.findViewById(R.id.editText6);
        field.setText("¿Puedo verlo el lunes?");
        send.performClick();
        // Waits for the reply to add the third row, after which the field is cleared and the new
        // message carries today's label.
        Loopback.await(() -> thread.getCount() == 3);
        assertEquals("", field.getText().toString());
        assertEquals("¿Puedo verlo el lunes?", text(thread, 2, R.id.textView));
        assertEquals(Gravity.RIGHT, side(thread, 2));
        assertTrue(text(thread, 2, R.id.time).startsWith("hoy, "));
        // Had the empty text gone out, the service's refusal would show "Error, no enviado.".
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dateLabelsCountWholeDays() throws Exception {
        // generateDateString is private, so reflection reaches it, and the activity is only
        // created, not set up.
        Method label = ChatActivity.class.getDeclaredMethod("generateDateString", String.class);
        label.setAccessible(true);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).get();
        DateTime now = DateTime.now();
        // Under 24 hours gives "hoy", 24 to 48 hours gives "ayer" and anything older the full
        // date, while the fixed past timestamps check the format alone.
        String[][] cases = {
                {iso(now.minusHours(23)), "hoy, " + now.minusHours(23).toString("HH:mm")},
                {iso(now.minusHours(25)), "ayer, " + now.minusHours(25).toString("HH:mm")},
                {iso(now.minusHours(49)), now.minusHours(49).toString("dd/MM/yyyy, HH:mm")},
                {"2015-06-14T12:05:00", "14/06/2015, 12:05"}, {"2015-06-14T22:49:00", "14/06/2015, 22:49"}};
        for (String[] c : cases) {
            assertEquals(c[1], label.invoke(chat, c[0]));
        }
    }

    private static String iso(DateTime t) {
        return t.toString("yyyy-MM-dd'T'HH:mm:ss");
    }

    private static ConversationsActivity conversations(boolean myProperties) {
        Intent i = new Intent().putExtra("myProperties", myProperties);
        ConversationsActivity a = Robolectric.buildActivity(ConversationsActivity.class, i).setup().get();
        // LoadingAdapter is the placeholder until the conversations arrive, so any other adapter
        // means the list is ready.
        Loopback.await(() -> !(list(a, R.id.listView).getAdapter() instanceof LoadingAdapter));
        return a;
    }

    /** The thread of conversation 2 (about 1003), reached from "Comentarios a otras propiedades". */
    private static ChatActivity otherChat() {
        ConversationsActivity others = conversations(false);
        return chat(click(others, list(others, R.id.listView), 0));
    }

    private static ChatActivity chat(Intent intent) {
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static Intent click(Activity a, ListView list, int position) {
        // performItemClick goes through the list's click listener. peek waits without consuming
        // the intent, and the following get takes it.
        shadowOf(list).performItemClick(position);
        Loopback.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    private static String text(ListView list, int position, int id) {
        // A fresh view with a null convertView, so each read does not depend on what the list
        // shows now.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int side(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The mask drops the vertical gravity bits, so for example RIGHT|CENTER_VERTICAL becomes
        // RIGHT.
        return ((LinearLayout) row).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }
}
