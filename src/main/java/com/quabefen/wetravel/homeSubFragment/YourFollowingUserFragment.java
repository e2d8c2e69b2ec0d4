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
import com.quabefen.wetravel.model.WetravelUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The users the logged-in user follows, from MainActivity.FOLLOWING_USERS, which
 * MainActivity refetches on every resume. MainActivity.openFollowings sets OPEN_STAGE.
 */
public class YourFollowingUserFragment extends Fragment {

    RecyclerView rcvFollowingUsers;
    FollowersUserAdapter followersUserAdapter;
    List<WetravelUser> followingUsers;

    public YourFollowingUserFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_your_following_user, container, false);

        rcvFollowingUsers = view.findViewById(R.id.rcvFollowingUsers);

        // A copy, because the adapter's follow and unfollow add to and remove from
        // FOLLOWING_USERS: the rows stay put and only their button text changes. A null
        // list shows as empty.
        followingUsers = new ArrayList<>();
        if (MainActivity.FOLLOWING_USERS != null) {
            followingUsers.addAll(MainActivity.FOLLOWING_USERS);
        }

        rcvFollowingUsers.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        followersUserAdapter = new FollowersUserAdapter(getContext(), followingUsers);
        rcvFollowingUsers.setAdapter(followersUserAdapter);

        return view;
    }
}
