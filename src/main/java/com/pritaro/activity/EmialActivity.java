/*
 * Asks the signed-in user for an email address, validates it, and looks up users with that address
 * before saving it on the current user. continueClicked validates the input and calls
 * UserWorker.getUserByEmail with mFindCallback. That callback sets the email with the flavor
 * suffix and saves it with mSaveCallback, which opens MainActivity as a new task. An error at
 * either stage shows the exception message in a toast.
 */
package com.pritaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.enums.AppFlavor;
import com.pritaro.view.ClearableEditText;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

public class EmialActivity
        extends BaseActivity implements View.OnClickListener {

    private TextView tvContinue;
    private ClearableEditText etEmial;

    /**
     * Runs after the lookup. An error shows a toast. An empty result saves the address on the
     * current user. A non-empty result leaves the screen as it is, with no message.
     */
    private FindCallback<ParseUser> mFindCallback = new FindCallback<ParseUser>() {
        @Override
        public void done(List<ParseUser> users, ParseException e) {
            if (e != null) {
                makeErrorToast(e);
            } else if (users.size() == 0) {
                ParseUser user = ParseUser.getCurrentUser();
                // The stored address is the typed text with the current flavor's suffix appended.
                user.setEmail(etEmial.getText().toString() + AppFlavor.getCurrentAppType().getSuffix());
                user.saveInBackground(mSaveCallback);
            }
        }
    };

    /**
     * Success moves on to the main screen, and failure shows the exception message in a toast.
     */
    private SaveCallback mSaveCallback = new SaveCallback() {
        @Override
        public void done(ParseException e) {
            if (e == null) {
                startMainActivity();
            } else {
                makeErrorToast(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        initActionBar();
        findUI();
        initListeners();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setActionBarTitle(getString(R.string.email_need_AE));
        setActionBarBackButtonEnable(true);
        setActionBarMenuButtonListener(this);
        setTutorialMode(false);
    }

    private void findUI() {
        tvContinue = findViewSafely(R.id.tvContinue_DUE);
        etEmial = findViewSafely(R.id.etEmail_DUE);
    }

    private void initListeners() {
        tvContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The menu image sits in the toolbar, and initActionBar sets this activity as its
        // listener.
        switch (v.getId()) {
            case R.id.tvContinue_DUE:
                continueClicked();
                break;
            case R.id.action_bar_menu_imageView:
                onBackPressed();
                break;
        }
    }

    private void continueClicked() {
        if(validateEmail()) {
            UserWorker.getUserByEmail(etEmial.getText().toString(), mFindCallback);
        }
    }

    private boolean validateEmail() {
        boolean res = false;
        String email = etEmial.getText().toString();
        // Blank input is rejected before the pattern check. Anything that fails
        // Patterns.EMAIL_ADDRESS shows the invalid-email toast and returns false.
        if(email.trim().length() != 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            res = true;
        } else {
            Toast.makeText(this,R.string.error_invalid_email,Toast.LENGTH_SHORT).show();
        }
        return res;
    }

    private void makeErrorToast(ParseException _e) {
        Toast.makeText(this, _e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void startMainActivity() {
        Intent baseIntent = new Intent(this, MainActivity.class);
        // The clear-task flags drop the whole back stack, so Back from MainActivity does not
        // return to this screen.
        baseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(baseIntent);
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    /**
     * Unchecked cast to whatever view type the receiving field has; a mismatch throws
     * ClassCastException at the assignment.
     */
    private <T extends View> T findViewSafely(@IdRes int _res) {
        return (T) findViewById(_res);
    }

}
