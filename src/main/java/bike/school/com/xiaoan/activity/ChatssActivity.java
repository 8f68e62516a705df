/*
 * Shows a two-tab chat screen where two image buttons switch one container between a conversation
 * list and a contact list. Both tabs go through initFrag. It creates each list fragment on first
 * use and adds it to the chat_frag container. On later switches it only shows that fragment and
 * hides the other, so each fragment keeps its state. The contact list is filled once, when it is
 * created, from getContacts. Item clicks in both lists are received but do nothing.
 */
package bike.school.com.xiaoan.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import bike.school.com.xiaoan.R;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseContactListFragment;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.util.HashMap;
import java.util.Map;

public class ChatssActivity extends AppCompatActivity {
private ImageView chat_talklist;
private ImageView chat_alinplist;
private EaseConversationListFragment easeConversationListFragment;
private EaseContactListFragment easeContactListFragment;
private  FrameLayout chat_frag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tabs are not restored from a saved state: initFrag adds them afresh, with their contacts.
        super.onCreate(null);
        setContentView(R.layout.activity_chat);
        chat_talklist= findViewById(R.id.chat_talklist);
        chat_alinplist= findViewById(R.id.chat_alinplist);
        // The screen opens on the conversation tab, so the conversation fragment exists before the
        // contact tab can be chosen.
        initFrag(0);
        chat_talklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initFrag(0);
            }
        });
        chat_alinplist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initFrag(1);
            }
        });

    }
    /**
     * Index 0 selects the conversation tab and 1 the contact tab; any other value commits an empty
     * transaction and changes nothing.
     */
    public void  initFrag( int  index){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (index){
            case  0:
                if (easeConversationListFragment==null){
                    easeConversationListFragment = new EaseConversationListFragment();
                    easeConversationListFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
                        @Override
                        public void onListItemClicked(EMConversation emConversation) {

                        }
                    });
                    // The fragment is added rather than replaced, so both fragments can live in
                    // the container together and visibility decides which one shows.
                    transaction.add(R.id.chat_frag,easeConversationListFragment);
                }else {
                    transaction.show(easeConversationListFragment);
                }
                // This is null until the contact tab has been opened once, and then there is
                // nothing to hide.
                if ( easeContactListFragment!=null){
                    transaction.hide(easeContactListFragment);
                }
                break;
            case  1:
                if (easeContactListFragment==null){
                    easeContactListFragment = new EaseContactListFragment();
                    // Contacts are set only here, before the fragment is added, so later switches
                    // to this tab never reload them.
                    easeContactListFragment.setContactsMap(getContacts());
                    easeContactListFragment.setContactListItemClickListener(new EaseContactListFragment.EaseContactListItemClickListener() {
                        @Override
                        public void onListItemClicked(EaseUser easeUser) {

                        }
                    });
                    transaction.add(R.id.chat_frag,easeContactListFragment);
                }else {
                    transaction.show(easeContactListFragment);
                }
                if ( easeConversationListFragment!=null){
                    transaction.hide(easeConversationListFragment);
                }
                break;

        }
        // A single commit applies the add or show together with the hide, so both changes take
        // effect together.
        transaction.commit();

    }
    /**
     * Fragment 里的联系人列表数据
     */
    private Map<String, EaseUser> getContacts() {
        // Builds a map with one entry, keyed by the same id the EaseUser is created with, after
        // filling in that user's initial letter.
        Map<String, EaseUser> contacts = new HashMap<String, EaseUser>();
        EaseUser easeUser = new EaseUser("13800000000");
        EaseCommonUtils.setUserInitialLetter(easeUser);
        contacts.put("13800000000",easeUser);
        return contacts;
    }
}
