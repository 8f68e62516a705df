/*
 * Drives ChatssActivity's two tabs through its support FragmentManager. The conversation list
 * exists from the start, and the contact list is added the first time its tab is chosen. Switching
 * tabs shows one fragment and hides the other instead of replacing it. After a recreation, only
 * the conversation tab comes back.
 */
package bike.school.com.xiaoan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import bike.school.com.xiaoan.AppTest;
import bike.school.com.xiaoan.R;

import com.hyphenate.easeui.ui.EaseContactListFragment;
import com.hyphenate.easeui.ui.EaseConversationListFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The chat screen's two tabs. */
public class ChatssActivityTest extends AppTest {

    @Test
    public void opensOnConversationsAndSwitchesToContacts() {
        ActivityController<ChatssActivity> controller = Robolectric.buildActivity(ChatssActivity.class).setup();
        ChatssActivity activity = controller.get();
        List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
        // Only one fragment exists at first; the contacts tab is not created until it is asked
        // for.
        assertEquals(1, tabs.size());
        Fragment conversations = tabs.get(0);
        assertTrue(conversations instanceof EaseConversationListFragment && conversations.isVisible());

        click(activity.findViewById(R.id.chat_alinplist));
        idle();
        // Index 1, because the contacts fragment is added after the conversations one.
        Fragment contacts = activity.getSupportFragmentManager().getFragments().get(1);
        assertTrue(contacts instanceof EaseContactListFragment && contacts.isVisible());
        assertTrue(conversations.isHidden());
        ListView list = (ListView) contacts.getView();
        assertEquals(1, list.getAdapter().getCount());
        // The adapter's item is the displayed text itself: a # and two spaces, then the phone
        // number.
        assertEquals("#  13800000000", list.getAdapter().getItem(0));

        click(activity.findViewById(R.id.chat_talklist));
        idle();
        assertTrue(conversations.isVisible() && contacts.isHidden());

        // recreated, as after a rotation: the conversations tab alone again
        tabs = controller.recreate().get().getSupportFragmentManager().getFragments();
        // Only one fragment after recreating, so the contacts tab that was added earlier is not
        // restored.
        assertEquals(1, tabs.size());
        assertTrue(tabs.get(0) instanceof EaseConversationListFragment && tabs.get(0).isVisible());
    }
}
