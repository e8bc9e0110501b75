/*
 * Shows one login page per stored session in a swipeable pager, followed by one last page for
 * adding a new provision. reloadPages reads the application's session list, wraps it in an adapter
 * and installs that adapter on the pager. It runs from onCreate and is public, so fragments can
 * call it again through LoginDetail.LoginPageDelegate. With no stored sessions, a non-demo current
 * session is replaced by a blank one and the splash screen starts instead, while a demo session is
 * shown on its own. Back steps to the previous page, and on the first page it sends the user to
 * the home screen.
 */
package com.ralbenix.base.LoginScreen;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.ralbenix.base.R;
import com.ralbenix.base.Splash;
import com.ralbenix.base.application.BaseActivity;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import java.util.ArrayList;
import java.util.List;

public class LoginPageControl extends BaseActivity implements  LoginDetail.LoginPageDelegate {
    ViewPager2 viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);
        viewPager = findViewById(R.id.view_pager);

        reloadPages();
    }
    public void reloadPages()
    {
        List<RalbenixSession> mSessions = ((RalbenixApplication)getApplication()).sessions;
        if(mSessions.size() == 0)
        {
            if(!((RalbenixApplication)getApplication()).session.isDemo()) {
                ((RalbenixApplication) getApplication()).session = new RalbenixSession("", "", "", "", "");
                startActivity(new Intent(getApplicationContext(), Splash.class));
                // Returning here skips the adapter setup, so the pager keeps whatever adapter it
                // already had.
                return;
            }
            else
            {
                // A new local list is built, so the demo session is shown but never added to the
                // application's own sessions list.
                mSessions = new ArrayList<>();
                mSessions.add(((RalbenixApplication) getApplication()).session);
            }
        }
        FragmentStateAdapter pagerAdapter = new LoginPageAdapter(this, mSessions, this);
        viewPager.setAdapter(pagerAdapter);
    }
    @Override
    public void onBackPressed() {
        // Move to the previous item in the login stack, if we aren't on the first one.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem((viewPager.getCurrentItem()-1));
            return;
        }

        // Otherwise exit the app.
        Intent setIntent = new Intent(Intent.ACTION_MAIN);
        setIntent.addCategory(Intent.CATEGORY_HOME);
        // This activity is not finished; the home screen is only brought to the front over it.
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(setIntent);
    }
    static class LoginPageAdapter extends FragmentStateAdapter {
        List<RalbenixSession> mSessions;
        LoginDetail.LoginPageDelegate delegate;
        public LoginPageAdapter(@NonNull AppCompatActivity fa, List<RalbenixSession> mSessions, LoginDetail.LoginPageDelegate delegate) {
            super(fa);
            this.mSessions = mSessions;
            this.delegate = delegate;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if(position < mSessions.size())
            {
                return loginPageIntentForSession(mSessions.get(position));
            }
            else
            {
                return NewProvisionButtonFragment.newInstance();
            }
        }

        @Override
        public int getItemCount() {
            // The extra item is the new-provision page. For example, two sessions give three
            // items, and position 2 falls through to NewProvisionButtonFragment.
            return mSessions.size() + 1;
        }

        private Fragment loginPageIntentForSession(RalbenixSession provSession)
        {
            // OK and BAD_PIN both show the login form, and the three account-state errors get an
            // error page. Any other response gets a fullscreen provisioning form pre-filled with
            // the session's code.
            switch(provSession.errorResponseType) {
                case BAD_PIN:
                case OK:
                    return LoginDetail.newInstance(provSession.displayProvisioningCode);

                case DEVICE_NOT_RECOGNIZED:
                case MAINTENANCE_MODE:
                case NOT_ENABLED:
                    return ErrorFragment.newInstance(provSession.displayProvisioningCode);

                default:
                    return ProvisionPopupFragment.newInstance(true, provSession.displayProvisioningCode);
            }
        }
    }
}
