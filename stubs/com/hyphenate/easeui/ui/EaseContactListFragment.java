// Replacement for EaseUI's contact list (not served here), written from this app's calls: the
// given contacts in a ListView built in code, sorted by initial letter ("#" last).
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Lists contacts as "letter  name" rows; a tap reports the contact.
 */
public class EaseContactListFragment extends Fragment {
    private Map<String, EaseUser> contactsMap;
    private EaseContactListItemClickListener listener;

    public interface EaseContactListItemClickListener {
        void onListItemClicked(EaseUser user);
    }

    public void setContactsMap(Map<String, EaseUser> contactsMap) {
        this.contactsMap = contactsMap;
    }

    public void setContactListItemClickListener(EaseContactListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<EaseUser> users = new ArrayList<>(contactsMap.values());
        Collections.sort(users, new Comparator<EaseUser>() {
            @Override
            public int compare(EaseUser a, EaseUser b) {
                // '#' sorts before letters in ASCII, so it is moved after 'Z'.
                String ka = a.getInitialLetter().replace("#", "[") + a.getUsername();
                String kb = b.getInitialLetter().replace("#", "[") + b.getUsername();
                return ka.compareTo(kb);
            }
        });
        List<String> rows = new ArrayList<>();
        for (EaseUser user : users) {
            // Each row is plain text of the letter and the name, without the avatar and letter
            // headers that EaseUI's contact rows show.
            rows.add(user.getInitialLetter() + "  " + user.getUsername());
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onListItemClicked(users.get(position));
                }
            }
        });
        return list;
    }
}
