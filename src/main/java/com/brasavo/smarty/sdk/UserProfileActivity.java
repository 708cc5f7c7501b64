/*
 * Displays the logged-in user's avatar and profile fields, or a not-logged-in placeholder when
 * nobody is. onCreate looks up the views and builds two listeners. onStart registers the
 * authentication listener and calls followProfile, which attaches the update listener to the
 * current user's profile, and onStop detaches both. Every login, logout or profile update ends in
 * showProfile, which redraws all fields from the followed profile, so the screen stays current
 * only between onStart and onStop.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows my profile: avatar, display name, gender, year of birth, city, country and e-mail, and a
 * "Log in" button that opens LoginDialogFragment. While started, it follows profile updates and
 * logins (a login brings another user, so another profile).
 */
public class UserProfileActivity extends AppCompatActivity {

    private Smarty smarty;
    private ResourcesProvider resourcesProvider;

    private AuthenticationListener authenticationListener;
    private UserProfile.UpdateListener profileUpdateListener;
    /**
     * The profile whose updates are followed, null while nobody is logged in.
     */
    private UserProfile profile;

    private ImageView avatarView;
    private TextView displayNameView;
    private TextView genderView;
    private TextView yearOfBirthView;
    private TextView cityView;
    private TextView countryView;
    private TextView emailView;

    public static Intent createIntent(@NonNull Context context) {
        return new Intent(context, UserProfileActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smarty_activity_user_profile);

        // Requires the provider to exist already, for instance through
        // SmartyUnityProvider.initialize; before that getInstance returns null.
        smarty = SmartyProvider.getInstance().getSmarty();
        resourcesProvider = new ResourcesProvider(this);

        avatarView = findViewById(R.id.smarty__activity_user_profile__image_avatar);
        displayNameView = findViewById(R.id.smarty__activity_user_profile__text_display_name);
        genderView = findViewById(R.id.smarty__activity_user_profile__text_gender);
        yearOfBirthView = findViewById(R.id.smarty__activity_user_profile__text_year_of_birth);
        cityView = findViewById(R.id.smarty__activity_user_profile__text_city);
        countryView = findViewById(R.id.smarty__activity_user_profile__text_country);
        emailView = findViewById(R.id.smarty__activity_user_profile__text_email);

        findViewById(R.id.smarty__activity_user_profile__button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog opens on each click. When it logs someone in, the authentication
                // listener below refreshes the screen.
                new LoginDialogFragment().show(getFragmentManager(), "login");
            }
        });

        // Login and logout both change what getMySelf returns, so both re-run followProfile; a
        // failed login leaves the shown profile as it was.
        authenticationListener = new AuthenticationListener() {
            @Override
            public void onLogin(Smarty smarty) {
                followProfile();
            }

            @Override
            public void onLogout(Smarty smarty) {
                followProfile();
            }

            @Override
            public void onLoginError(Smarty smarty, Error error) {
            }
        };
        // Redraws from the followed field rather than the argument; the two are the same profile
        // as long as followProfile moved the listener.
        profileUpdateListener = new UserProfile.UpdateListener() {
            @Override
            public void onUpdate(UserProfile profile) {
                showProfile();
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        smarty.addAuthenticationListener(authenticationListener);
        // Profile is re-read on every start, because logins and updates while stopped went unseen.
        followProfile();
    }

    @Override
    protected void onStop() {
        // With both listeners and the profile reference dropped, a stopped activity gets no
        // callbacks; onStart rebuilds them.
        smarty.removeAuthenticationListener(authenticationListener);
        if (profile != null) {
            profile.removeUpdateListener(profileUpdateListener);
            profile = null;
        }
        super.onStop();
    }

    /**
     * Moves the update listener to the profile of whoever is logged in now, and shows it.
     */
    private void followProfile() {
        // Detaching from the old profile first stops a previous user's updates from redrawing the
        // screen after a login switches user.
        if (profile != null) {
            profile.removeUpdateListener(profileUpdateListener);
        }

        User mySelf = smarty.getMySelf();
        // Null when nobody is logged in; then no listener is attached and showProfile draws the
        // placeholder.
        profile = (mySelf != null) ? mySelf.getProfile() : null;

        if (profile != null) {
            profile.addUpdateListener(profileUpdateListener);
        }
        showProfile();
    }

    private void showProfile() {
        if (profile != null) {
            // Each format string takes one argument, and text turns a missing value into an empty
            // string, so a null city prints the label with nothing after it.
            resourcesProvider.getAvatarResource(profile, ResourceSize.LARGE).load(this).into(avatarView);
            displayNameView.setText(getString(R.string.smarty__user_profile__field_display_name, text(profile.getDisplayName())));
            // An unset gender is shown empty, without the provider's warning about an unknown id
            genderView.setText(getString(R.string.smarty__user_profile__field_gender, (profile.getGender() != null) ? resourcesProvider.getGenderName(profile.getGender()) : ""));
            yearOfBirthView.setText(getString(R.string.smarty__user_profile__field_year_of_birth, text(profile.getYearOfBirth())));
            cityView.setText(getString(R.string.smarty__user_profile__field_city, text(profile.getCity())));
            // The country name also passes through text, so a country without a name shows empty.
            countryView.setText(getString(R.string.smarty__user_profile__field_country, text(resourcesProvider.getCountryName(profile.getCountry()))));
            emailView.setText(getString(R.string.smarty__user_profile__field_email, text(profile.getEmail())));
        } else {
            // When logged out, the offline avatar and the not-logged-in message appear, and every
            // other field is cleared so the previous user's values don't linger.
            resourcesProvider.getAvatarForOfflineUsageResource(ResourceSize.LARGE).load(this).into(avatarView);
            displayNameView.setText(R.string.smarty__user_profile__text_not_logged_in);
            genderView.setText(null);
            yearOfBirthView.setText(null);
            cityView.setText(null);
            countryView.setText(null);
            emailView.setText(null);
        }
    }

    // Unset profile variables are shown empty
    private static String text(Object value) {
        // Uses toString, so a numeric year such as 1990 is shown as "1990".
        return (value != null) ? value.toString() : "";
    }
}
