/*
 * Overlay menu with fixed account, sign-in/out and sign-up entries plus a replaceable list of
 * dynamic entries. Taps on the fixed entries go through onClick to the PopUpMenuInterface given to
 * setInterface, so setInterface must be called before those entries can be used. addMenuItems
 * rebuilds the dynamic entries from string resource IDs and tags each added view with 1000 so that
 * removeMenuItems can find them. Tapping a dynamic entry or the background hides the menu.
 */
package com.zaltefen.config.peldario.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.info.PopUpMenuInteractionListener;
import com.zaltefen.config.peldario.home.MainActivity;

import java.util.List;

public class PopUpMenu extends LinearLayout implements View.OnClickListener {
    private final TextView mSignedInAs;
    private final TextView mAccount;
    private final TextView mSignInOut;
    private final LinearLayout mMenuItems;
    private final View mPopUpMenuBackground;
    private final View mSignUp;
    private PopUpMenuInterface mPopUpMenuInterface;


    public PopUpMenu(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_up_menu, this, true);
        mSignedInAs = view.findViewById(R.id.signedInAs);
        mAccount = view.findViewById(R.id.account);
        mSignInOut = view.findViewById(R.id.signInOut);
        mSignUp =  view.findViewById(R.id.signUp);
        mMenuItems = view.findViewById(R.id.menuItems);
        mPopUpMenuBackground = view.findViewById(R.id.popUpMenuBackground);


        // Tapping outside the menu hides it and moves the bottom navigation back to home. The
        // hosting context must be a MainActivity for the casts below to work.
        mPopUpMenuBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation listener is detached while home is selected, so that change does
                // not trigger MainActivity's item handler, and is reattached afterwards.
                setVisibility(GONE);
                ((MainActivity)context).mBottomNavigationView.setOnNavigationItemSelectedListener(null);
                ((MainActivity)context).mBottomNavigationView.setSelectedItemId(R.id.home);
                ((MainActivity)context).mBottomNavigationView.setOnNavigationItemSelectedListener((MainActivity)context);

            }
        });

        mAccount.setOnClickListener(this);
        mSignInOut.setOnClickListener(this);
        mSignUp.setOnClickListener(this);
    }

    public void setInterface(PopUpMenuInterface popUpMenuInterface)
    {
        mPopUpMenuInterface = popUpMenuInterface;
    }

    public void setSignInText(String userID)
    {
        mSignedInAs.setText(userID);
    }


    public void setSignInOutText(String text){
        mSignInOut.setText(text);
    }


    public void removeMenuItems()
    {
        // Only views tagged 1000 are removed, and the loop repeats the lookup until none is left,
        // so text entries and spacers go together.
        View item = mMenuItems.findViewWithTag(1000);
        while (item != null) {
            mMenuItems.removeView(item);
            item = mMenuItems.findViewWithTag(1000);
        }
    }

    public void addMenuItems(List<Integer> menuItems, PopUpMenuInteractionListener menuButtonPressed)
    {
        // Clearing first makes repeated calls replace the dynamic entries instead of adding to
        // them.
        removeMenuItems();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each value is a string resource ID and serves as both the displayed text and the value
        // passed to the listener.
        for ( final int menuTitle : menuItems)
        {
            TextView textView = (TextView) inflater.inflate(R.layout.menu_item, mMenuItems, false);
            textView.setTag(1000);
            textView.setText(getContext().getString(menuTitle));
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibility(GONE);
                    menuButtonPressed.onMenuButtonPressed(menuTitle);
                }
            });
            mMenuItems.addView(textView);
            Space space = new Space(getContext());
            space.setTag(1000);
            // Converts 10 dp to pixels by rounding. For example, at density 2.625 the value is
            // 26.25 + 0.5, which truncates to 26.
            final float scale = getContext().getResources().getDisplayMetrics().density;
            int pixels = (int) (10 * scale + 0.5f);
            // The spacer is 10 dp tall and takes no width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, pixels);
            space.setLayoutParams(layoutParams);
            mMenuItems.addView(space);
        }
    }



    @Override
    public void onClick(View v) {
        // Dispatches by view ID because one listener serves all three fixed entries.
        if (v.getId() == R.id.account)
            mPopUpMenuInterface.onAccountButtonPressed();
        else if (v.getId() == R.id.signInOut)
            mPopUpMenuInterface.onSignInOutPressed();
        else if (v.getId() == R.id.signUp)
            mPopUpMenuInterface.onSignUpPressed();
    }

    /**
     * The sign-up entry is visible only while the account entry is disabled.
     */
    public void enableAccountButton(boolean b) {
        mAccount.setEnabled(b);
        if (!b)
            mSignUp.setVisibility(VISIBLE);
        else
            mSignUp.setVisibility(GONE);
    }

    
}
