package com.quabefen.wetravel.homeSubFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabefen.wetravel.MainActivity;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.adapter.FollowersUserAdapter;

/**
 * The users who follow the logged-in user, from MainActivity.FOLLOWER_USERS, which
 * MainActivity refetches on every resume. Each row offers follow back or unfollow.
 * MainActivity.openFollowers sets OPEN_STAGE.
 */
public class YourFollowersUserFragment extends Fragment {

    RecyclerView rcvFollowersUsers;
    FollowersUserAdapter followersUserAdapter;

    public YourFollowersUserFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_your_followers_user, container, false);

        rcvFollowersUsers = view.findViewById(R.id.rcvFollowersUsers);

        // The adapter never changes this list (follow back only touches FOLLOWING_USERS),
        // so it is shown as is. A null list shows as empty.
        rcvFollowersUsers.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        followersUserAdapter = new FollowersUserAdapter(getContext(), MainActivity.FOLLOWER_USERS);
        rcvFollowersUsers.setAdapter(followersUserAdapter);

        return view;
    }
}
