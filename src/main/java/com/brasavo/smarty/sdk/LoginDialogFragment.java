/*
 * Dialog that lets the user log in again with a name and password typed into it. Pressing OK shows
 * a non-cancelable progress dialog and logs the current account out through the
 * UserAccountManager. Once the logout succeeds, it logs in with the entered values. A successful
 * login sets this dialog's autologin vote to true and closes the dialog; a failed one shows the
 * error as a toast and leaves the dialog open for another try. Between onStart and onStop the
 * fragment holds its account manager, its autologin voter and its connection and authentication
 * listeners. Losing the connection closes the dialog.
 */
package com.brasavo.smarty.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brasavo.smarty.sdk.internal.utils.DialogPresenter;
import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;

public class LoginDialogFragment extends DialogFragment {

    /**
     * Obtained once in onCreate. onStart and onStop use it to reach the account manager and the
     * voting, and to add and remove the listeners.
     */
    private Smarty smarty;
    private UserAccountManager userAccountManager;
    private UnanimousVoting autologinVoting;

    /**
     * Both listeners are built once in onCreate, so the instances added in onStart are the same
     * ones removed in onStop.
     */
    private ConnectionListener connectionListener;
    private AuthenticationListener authenticationListener;

    private UnanimousVoting.ImpatientVoter loginDialogVoter;

    /**
     * Shows and hides the progress dialog. Every outcome of a login attempt, and a lost
     * connection, calls its dismiss.
     */
    private DialogPresenter dialogPresenter;

    private EditText inputUserName;
    private EditText inputPassword;

    private ProgressDialog progressDialog;

    private AlertDialog errorDialog;

    private ErrorPrinter errorPrinter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smarty = SmartyProvider.getInstance().getSmarty();

        errorPrinter = new ErrorPrinter(getActivity());
        connectionListener = createConnectionListener();
        authenticationListener = createAuthenticationListener();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Passing getTheme() applies the fragment's theme to the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());
        builder.setTitle(getString(R.string.smarty__login__text_title));

        // container for the inflated view
        FrameLayout group = new FrameLayout(builder.getContext());
        // Inflating against a parent lets the layout's own parameters be resolved, while
        // attachToRoot set to false leaves the attaching to addView.
        group.addView(inflateView(LayoutInflater.from(builder.getContext()), group));

        builder.setView(group);
        final AlertDialog dialog = builder.create();
        // The OK and Cancel buttons get their real listeners in onShow, so that a click
        // does not close the dialog by itself; it is closed on the response from the server
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty listener (overridden below)
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty listener (overridden below)
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // An AlertDialog's buttons exist only once it is shown, so they are looked up
                // here. A View.OnClickListener set on a button replaces the dialog's own click
                // handling, which would otherwise dismiss the dialog.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onOKClick();
                    }
                });
                button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCancelClick();
                    }
                });
            }
        });

        dialogPresenter = new DialogPresenter();
        // Not cancelable, so the user cannot close it while a request is running. Only the request
        // callbacks or a lost connection close it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.smarty__common__dialog__text_sending));
        progressDialog.setCancelable(false);

        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(getActivity());
        errorBuilder.setTitle(getString(R.string.smarty__common__dialog__title_error));
        errorBuilder.setPositiveButton(android.R.string.ok, null);
        errorDialog = errorBuilder.create();

        return dialog;
    }

    private View inflateView(LayoutInflater inflater, @Nullable ViewGroup container) {

        View view = inflater.inflate(R.layout.smarty_dialog_login, container, false);

        inputUserName = view.findViewById(R.id.smarty__dialog_login__input_user_name);
        inputPassword = view.findViewById(R.id.smarty__dialog_login__input_password);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetched on every start and cleared in onStop, so these fields hold values only while the
        // fragment is started.
        userAccountManager = smarty.getUserAccountManager();
        autologinVoting = smarty.getAutologinVoting();

        // votes against autologin until the login from this dialog succeeds
        loginDialogVoter = autologinVoting.new ImpatientVoter(false);
        autologinVoting.addVoter(loginDialogVoter);

        smarty.addConnectionListener(connectionListener);
        smarty.addAuthenticationListener(authenticationListener);
    }

    @Override
    public void onStop() {
        // Undoes onStart before super.onStop runs, so the fragment's listeners are not left
        // registered with Smarty after it stops.
        smarty.removeConnectionListener(connectionListener);
        smarty.removeAuthenticationListener(authenticationListener);

        // The voter is removed whatever its vote. The vote is true only if a login from this
        // dialog succeeded.
        autologinVoting.removeVoter(loginDialogVoter);

        loginDialogVoter = null;

        userAccountManager = null;
        autologinVoting = null;

        super.onStop();
    }

    @NonNull
    private ConnectionListener createConnectionListener() {
        return new ConnectionListener() {
            public void onConnectionFailed(Smarty smarty) {}
            public void onConnection(Smarty smarty) {}

            public void onConnectionLost(Smarty smarty) {
                // Closes the progress dialog as well as this dialog, so a login started before the
                // loss does not leave the progress dialog open.
                dialogPresenter.dismiss();
                dismiss();
            }
        };
    }

    @NonNull
    private AuthenticationListener createAuthenticationListener() {
        return new AuthenticationListener() {

            @Override
            public void onLogin(Smarty smarty) {}

            @Override
            public void onLogout(Smarty smarty) {}

            @Override
            public void onLoginError(Smarty smarty, com.brasavo.smarty.sdk.Error error) {}

        };
    }

    private void onOKClick() {
        logoutAndLogin();
    }

    private void onCancelClick() {
        dismiss();
    }

    /**
     * The logout always runs first, and the login starts only from its success callback.
     */
    private void logoutAndLogin() {
        dialogPresenter.show(progressDialog);
        // onStop clears the fields and the state may be saved before the answers come, so they
        // use these and close the dialog allowing state loss.
        final UserAccountManager userAccountManager = this.userAccountManager;
        final UnanimousVoting.ImpatientVoter loginDialogVoter = this.loginDialogVoter;

        userAccountManager.logout(new LogoutRequest.OnLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                // The name and password are read here, after the logout has succeeded, not at the
                // moment OK was pressed. The null third argument is passed on as it is.
                userAccountManager.login(getLogin(), getPassword(), null, new LoginRequest.OnLoginListener() {
                    @Override
                    public void onLoginSuccess(String login) {
                        // Only here does the dialog's voter turn true, which ends its vote against
                        // autologin.
                        loginDialogVoter.setVote(true);

                        dialogPresenter.dismiss();
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onLoginFailed(com.brasavo.smarty.sdk.Error error) {
                        // The dialog stays open so the user can correct the input and press OK
                        // again.
                        dialogPresenter.dismiss();

                        Toast.makeText(getActivity(), errorPrinter.print(error), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onLogoutFailed() {
                dialogPresenter.dismiss();

                // A failed logout closes the dialog without attempting a login and without showing
                // an error.
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Reads the field's current text, so an empty field yields an empty string.
     */
    private String getLogin() {
        return inputUserName.getText().toString();
    }

    private String getPassword() {
        return inputPassword.getText().toString();
    }

}
