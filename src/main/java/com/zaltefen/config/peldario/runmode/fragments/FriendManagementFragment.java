/*
 * Shows a list of friend beacons, each a FriendStructure holding an MMSI number and a name, and
 * lets the user rename or delete entries, or add one when an unknown beacon raises an alert. The
 * owner hands over the list with onSetFriends and a RunModeSettingsUpdated callback with
 * setCallback. onStart then wraps the list in an adapter bound to the ListView found in
 * onCreateView. The new-beacon prompt, the edit button and the delete button all change the same
 * mFriends list in place, refresh the adapter and pass the whole list to onFriendsUpdated. A flag
 * keeps at most one new-beacon prompt open at a time.
 */
package com.zaltefen.config.peldario.runmode.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.runmode.AisTarget;
import com.zaltefen.config.peldario.runmode.interfaces.OnNewBeaconAlert;
import com.zaltefen.config.peldario.runmode.interfaces.RunModeSettingsUpdated;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import java.util.ArrayList;
import java.util.List;

import peldario.com.oceansignalsdk.datastructures.ais.FriendStructure;

public class FriendManagementFragment extends Fragment implements OnNewBeaconAlert
{
    /**
     * Built in onStart and rebuilt by onSetFriends. It stays null until the first onStart, and
     * onSetFriends uses that to tell whether the list view has an adapter to replace yet.
     */
    private SimpleArrayAdapter mAdapter;
    /**
     * True while a new-beacon prompt is open. onNewBeaconAlert skips prompting while it is set, so
     * repeated alerts for unknown beacons do not stack dialogs.
     */
    private boolean mIsShowingPrompt;
    /**
     * Receives the full friend list after every add, rename or delete, so it must be set before
     * any of those dialogs is confirmed.
     */
    private RunModeSettingsUpdated mCallback;

    public FriendManagementFragment() {
    }

    public static FriendManagementFragment newInstance()
    {
        FriendManagementFragment fragment = new FriendManagementFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
        }
    }

    /**
     * The one list that is shown, edited and reported back. It is the very object passed to
     * onSetFriends, not a copy, so the caller's list changes along with it.
     */
    private ArrayList<FriendStructure> mFriends;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_friend_management, container, false);
        // Kept so that onStart and onSetFriends can attach adapters, and so the row buttons can
        // ask which position their row holds.
        mListView = view.findViewById(R.id.list);

        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    private com.zaltefen.config.peldario.runmode.fragments.FriendManagementFragment.OnListFragmentInteractionListener mListener;
    private ListView mListView;

    @Override
    public void onStart()
    {
        super.onStart();
        // Wraps whatever list onSetFriends last supplied. A new adapter is made on each start, so
        // the view created in onCreateView always gets one.
        mAdapter = new com.zaltefen.config.peldario.runmode.fragments.FriendManagementFragment.SimpleArrayAdapter(getContext(), R.layout.list_item_friend, mFriends);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    /**
     * A null argument becomes an empty list, so onNewBeaconAlert can loop over it and add to it.
     * Before the first onStart there is no adapter yet; after it, a new adapter wraps the list.
     */
    public void onSetFriends(ArrayList<FriendStructure> friends)
    {
        mFriends = friends;
        if (mFriends == null)
        {
            mFriends = new ArrayList<>();
        }
        // Only after onStart is there an adapter on the view. The adapter is replaced rather than
        // notified because the old one wraps the previous list object.
        if (mAdapter != null) {
            mAdapter = new com.zaltefen.config.peldario.runmode.fragments.FriendManagementFragment.SimpleArrayAdapter(getContext(), R.layout.list_item_friend, mFriends);
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * Called with the MMSI of a beacon that raised an alert, and matches it against mFriends by a
     * linear scan. For example, with friends 111 and 222, an alert for 222 returns at once, while
     * one for 333 opens a prompt unless one is already showing.
     */
    @Override
    public void onNewBeaconAlert(final int mmsiNumber)
    {
        /// Is this already being tracked ?
        for (FriendStructure s : mFriends)
        {
            if (s.getMmsi() == mmsiNumber)
            {
                // found the beacon!
                return;
            }
        }
        // The OK and Cancel buttons clear this flag, and so does a prompt cancelled with back or
        // an outside tap.
        if (!mIsShowingPrompt)
        {
            // Set before the dialog is built, so any further alert that arrives while it shows is
            // ignored.
            mIsShowingPrompt = true;
            LovelyTextInputDialog dialog = new LovelyTextInputDialog(getActivity(), R.style.DialogTheme);
            // The input starts filled with the MMSI as text, for example 235000001 becomes
            // "235000001", so confirming without editing names the friend by its number.
            dialog
                .setTitle(R.string.newBeacon)
                .setMessage(R.string.newBeaconInfo)
                .setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener()
                {
                    @Override
                    public void onTextInputConfirmed(String text)
                    {
                        // The entered text becomes the name, and the new friend is appended, so it
                        // appears last in the list.
                        FriendStructure s = new FriendStructure(mmsiNumber, text);
                        mFriends.add(s);
                        mAdapter.notifyDataSetChanged();
                        mCallback.onFriendsUpdated(mFriends);
                        mIsShowingPrompt = false;
                    }
                })
                .setNegativeButton(android.R.string.cancel, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        mIsShowingPrompt = false;
                    }
                })
                .setInitialInput(Integer.toString(mmsiNumber))
                .show()
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        mIsShowingPrompt = false;
                    }
                });
        }
    }

    /**
     * Each confirmed add, rename or delete is reported through this callback, so it must be set
     * before the user can confirm one.
     */
    public void setCallback(RunModeSettingsUpdated callback)
    {
        mCallback = callback;
    }

    /**
     * Adapter over the friend list. Each row shows a name and an MMSI and carries edit and delete
     * buttons.
     */
    private class SimpleArrayAdapter extends ArrayAdapter<FriendStructure>
    {
        List<FriendStructure> mFriendsList;

        public SimpleArrayAdapter(Context context, int resource, ArrayList<FriendStructure> objects)
        {
            super(context, resource, objects);
            mFriendsList= objects;
        }

        @Override
        public int getCount()
        {
            // Counts the fragment's current mFriends rather than the list handed to the
            // constructor, and returns 0 while mFriends is null.
            int count =0;
            if (mFriends != null)
            {
                count = mFriends.size();
            }
            return(count);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Click listeners are attached only when a row is first inflated. A recycled row gets
            // fresh texts and keeps those listeners, so they look up the row's current index.
            View row = convertView;
            if (row == null)
            {
                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.list_item_friend, parent, false);
                row.findViewById(R.id.buttonEdit).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Captured once per click, and the rename dialog later writes to this
                        // index, so the list must not change order while that dialog is open.
                        final int index = mListView.getPositionForView(view);
                        LovelyTextInputDialog dialog = new LovelyTextInputDialog(getActivity(), R.style.DialogTheme);
                        dialog
                            .setTitle(R.string.BeaconEditTitle)
                            .setMessage(R.string.BeaconEditName)
                            .setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener()
                            {
                                @Override
                                public void onTextInputConfirmed(String text)
                                {
                                    // The name is changed on the stored object itself; set then
                                    // puts that same object back at the same index.
                                    FriendStructure s = mFriends.get(index);
                                    s.setFriendName(text);
                                    mFriends.set(index, s);
                                    mAdapter.notifyDataSetChanged();
                                    mCallback.onFriendsUpdated(mFriends);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .setInitialInput(getItem(index).getFriendName())
                            .show();
                    }
                });
                row.findViewById(R.id.buttonDelete).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The index is fixed when delete is pressed, before the user confirms.
                        // Removing it shifts every later friend down by one; for example, deleting
                        // index 1 of three moves the third friend to index 1.
                        final int index = mListView.getPositionForView(view);
                        new LovelyStandardDialog(getActivity(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                            .setTitle(R.string.BeaconDeleteTitle)
                            .setMessage(R.string.BeaconDeleteMessage)
                            .setPositiveButton(android.R.string.yes, new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v) {
                                    mFriends.remove(index);
                                    mAdapter.notifyDataSetChanged();
                                    mCallback.onFriendsUpdated(mFriends);
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show();
                    }
                });
                TextView textView = row.findViewById(R.id.list_name);
                // Formatting with %s turns the int MMSI and the name into text, and a null name
                // would show as "null".
                textView.setText(String.format("%s", getItem(position).getFriendName()));
                textView = row.findViewById(R.id.description1);
                textView.setText(String.format("%s", getItem(position).getMmsi()));
            }
            else
            {
                TextView textView = row.findViewById(R.id.list_name);
                textView.setText(String.format("%s", getItem(position).getFriendName()));
                textView = row.findViewById(R.id.description1);
                textView.setText(String.format("%s", getItem(position).getMmsi()));
            }
            return(row);
        }
    }

    /**
     * Listener type that takes an AisTarget. The mListener field holds one and is cleared in
     * onDetach.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(AisTarget item);
    }

	private Runnable runnable;

	private final Handler handler = new Handler();

	private final int interval = 1000;
}
