/*
 * Searches users by email and lets the signed-in user pick one as the other party of a transaction
 * on the treasure whose id came in the launch intent. A search starts from the keyboard's search
 * action and is validated locally. It then goes to UserWorker, with this activity as the callback
 * that receives either the results or an error. Results are filtered and shown in
 * TransactionUserAdapter, and a tapped row becomes the adapter's selection. When the adapter
 * reports its transaction button, the selection opens an error dialog if it is the signed-in user,
 * and a confirmation dialog carrying the treasure id otherwise.
 */
package com.pritaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.adapter.TransactionUserAdapter;
import com.pritaro.adapter.transaction.TransactionRenderable;
import com.pritaro.adapter.transaction.TransactionUserItem;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.dialog.ConfirmTransactionDialog;
import com.pritaro.dialog.TransactionErrorDialog;
import com.pritaro.listener.ApiCallbackUserInfoList;
import com.pritaro.model.UserInfo;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class TransactionActivity extends BaseActivity implements View.OnClickListener, ApiCallbackUserInfoList,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, TransactionUserAdapter.TransactionButtonClickListener {

    private static final String EXTRA_TREASURE_ID = "treasureId";

    private ListView mListTransaction;
    private EditText mEditTextSearch;
    private View mProgressView;
    private View mEmptyView;
    private TransactionUserAdapter mTransactionUserAdapter;
    /**
     * Passed unchanged to ConfirmTransactionDialog; null if the launch intent had no treasureId
     * extra.
     */
    private String mTreasureId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        checkExtra();
        mEditTextSearch = (EditText) findViewById(R.id.edit_transaction_search);
        mEditTextSearch.setOnEditorActionListener(this);
        mListTransaction = (ListView) findViewById(R.id.list_transaction);
        mProgressView = findViewById(R.id.progress_transaction);
        mEmptyView = findViewById(R.id.txt_transaction_empty);
        // The adapter gets this activity twice: as its context and as the listener for its
        // transaction button.
        mTransactionUserAdapter = new TransactionUserAdapter(this, this);
        mListTransaction.setAdapter(mTransactionUserAdapter);
        mListTransaction.setOnItemClickListener(this);
        setUpActionBar();
    }

    private void checkExtra() {
        mTreasureId = getIntent().getStringExtra(EXTRA_TREASURE_ID);
    }

    private void setUpActionBar() {
        initActionBar();
        setActionBarTitle(getString(R.string.title_activity_transaction));
        setActionBarMenuButtonListener(this);
        setActionBarBackButtonEnable(true);
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_bar_menu_imageView:
                onBackPressed();
                break;
        }
    }

    /**
     * Invalid input leaves the field marked with an error and sends no request. For a valid email,
     * the empty view is hidden and the progress view replaces the list until one of the callbacks
     * arrives.
     */
    private void downloadSearchResults() {
        String email = getValidatedEmail(mEditTextSearch);
        if (!TextUtils.isEmpty(email)) {
            hideKeyboard(mEditTextSearch);
            mEmptyView.setVisibility(View.GONE);
            setVisibility(true);
            UserWorker.findUsersByEmailInWholeDB(email, this);
        }
    }

    /**
     * Empty text gets the missing error. Text that Patterns.EMAIL_ADDRESS rejects, such as an
     * address whose domain has no dot, gets the provide-email error. Both cases return null, which
     * the caller treats as invalid. A valid address clears any earlier error and is returned as
     * typed.
     */
    private String getValidatedEmail(EditText editText) {
        String email = mEditTextSearch.getText().toString();
        if (TextUtils.isEmpty(email)) {
            mEditTextSearch.setError(getString(R.string.missing));
            return null;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            editText.setError(getString(R.string.text_provide_email));
            return null;
        }
        editText.setError(null);
        return email;
    }

    @Override
    public void onUserInfoListReady(List<UserInfo> users) {
        setVisibility(false);
        List<UserInfo> visibleUsers = getVisibleUserInfoList(users);
        mTransactionUserAdapter.setUserList(visibleUsers);
        // Attaching the empty view only here keeps the empty message hidden before the first
        // search. From then on the ListView shows it whenever the filtered list is empty.
        mListTransaction.setEmptyView(mEmptyView);
    }

    /**
     * Users flagged for the current app take precedence: if at least one exists, only those are
     * shown; otherwise the base-app users are shown. For example, one current-app user and two
     * base-app users show one row, while zero current-app and two base-app users show two rows. A
     * user with neither flag is never shown.
     */
    private List<UserInfo> getVisibleUserInfoList(List<UserInfo> users) {
        List<UserInfo> userList = getAppSpecificUserList(users);
        if (userList.isEmpty()) {
            userList = getBaseAppUserList(users);
        }
        return userList;
    }

    private List<UserInfo> getAppSpecificUserList(List<UserInfo> users) {
        List<UserInfo> userList = new ArrayList<>();
        for (UserInfo user: users) {
            if (user.isCurrentAppSpecificEmail()) {
                userList.add(user);
            }
        }
        return userList;
    }

    private List<UserInfo> getBaseAppUserList(List<UserInfo> users) {
        List<UserInfo> userList = new ArrayList<>();
        for (UserInfo user: users) {
            if (user.isBaseAppEmail()) {
                userList.add(user);
            }
        }
        return userList;
    }

    @Override
    public void onUserInfoListError(String error) {
        setVisibility(false);
        // The error text from the callback is shown to the user as it is.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * true shows the spinner in place of the list; false restores the list.
     */
    private void setVisibility(boolean visibility) {
        if (visibility) {
            mProgressView.setVisibility(View.VISIBLE);
            mListTransaction.setVisibility(View.GONE);
        } else {
            mProgressView.setVisibility(View.GONE);
            mListTransaction.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        TransactionRenderable renderable = mTransactionUserAdapter.getItem(position);
        // Only TransactionUserItem rows can be selected; other renderable types are ignored.
        if (renderable instanceof TransactionUserItem) {
            mTransactionUserAdapter.setSelectedItem((TransactionUserItem) renderable);
        }
    }

    @Override
    public void onTransactionClicked() {
        TransactionUserItem selectedItem = mTransactionUserAdapter.getSelectedItem();
        // Nothing happens until a row has been selected.
        if (selectedItem != null) {
            // Compares the selected user's ParseUser with the signed-in one, so choosing yourself
            // shows the error dialog instead of the confirmation.
            if (selectedItem.getUserInfo().getParseUser().equals(ParseUser.getCurrentUser())) {
                showErrorDialog();
            } else {
                showConfirmDialog(selectedItem.getUserInfo());
            }
        }
    }

    private void showConfirmDialog(UserInfo user) {
        ConfirmTransactionDialog.newInstance(mTreasureId, user)
                .show(getSupportFragmentManager(), ConfirmTransactionDialog.class.getSimpleName());
    }

    private void showErrorDialog() {
        TransactionErrorDialog.newInstance()
                .show(getSupportFragmentManager(), TransactionErrorDialog.class.getSimpleName());
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        // Only the search action is consumed; returning false for other actions leaves them to the
        // editor's default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            downloadSearchResults();
            handled = true;
        }
        return handled;
    }

    public static Intent newIntent(Context context, String treasureId) {
        Intent intent = new Intent(context, TransactionActivity.class);
        // SINGLE_TOP reuses an instance already at the top of the task instead of stacking
        // another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_TREASURE_ID, treasureId);
        return intent;
    }
}
