/*
 * Lists account rows in a RecyclerView, choosing the rows once in the constructor. The
 * account-details mode shows email, password and mobile number, and any other mode shows only the
 * language. Each row's label and value come from string resources and stored preferences, and its
 * action button carries an ACTION_ tag naming the change to make. Clicks go to an optional
 * listener set after construction, which receives the button and can read that tag.
 */
package com.evberen.yuppflix.ui.fragment.account;

import android.content.Context;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.data.listener.OnCustomButtonClickListener;
import com.evberen.yuppflix.ui.button.CustomButton;

/**
 * The AccountVerticalGridAdapter extends {@link RecyclerView.Adapter}
 * and displays account related data in vertical manner.
 *
 * @see RecyclerView.Adapter
 *
 */
class AccountVerticalGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Mode values for the constructor. Any value other than SHOW_MY_ACCOUNT_DETAILS selects the
     * preferences rows.
     */
    static final int SHOW_MY_ACCOUNT_DETAILS = 0;
    static final int SHOW_PREFERENCES = 1;

    /**
     * Row codes stored in gridItemListLabelArray. GENRES is never put in the array, so its case
     * binds nothing.
     */
    private static final int EMAIL = 0;
    private static final int PASSWORD = 1;
    private static final int MOBILE_NO = 2;
    private static final int LANGUAGE = 3;
    private static final int GENRES = 4;

    /**
     * Row codes in display order. Its length is the item count, 3 in account mode or 1 otherwise.
     */
    private final int[] gridItemListLabelArray;
    private final Context mContext;

    private PreferenceUtils preferenceUtils;

    private OnCustomButtonClickListener onCustomButtonClickListener;

    /**
     * Set as the action button's tag at bind time, so a click handler can tell which change the
     * row asks for.
     */
    static final int ACTION_CHANGE_LANGUAGE = 111;
    static final int ACTION_CHANGE_PASSWORD = 112;
    static final int ACTION_CHANGE_MOBILE = 113;

    AccountVerticalGridAdapter(Context mContext, int show_list) {
        this.mContext = mContext;
        preferenceUtils = PreferenceUtils.instance(mContext);
        if (show_list == SHOW_MY_ACCOUNT_DETAILS) {
            this.gridItemListLabelArray = new int[]{EMAIL, PASSWORD, MOBILE_NO};
        } else {
            this.gridItemListLabelArray = new int[]{LANGUAGE};
        }
    }

    void setOnCustomButtonClickListener(OnCustomButtonClickListener onCustomButtonClickListener) {
        this.onCustomButtonClickListener = onCustomButtonClickListener;
    }


    /**
     * The item count to be sent to {@link RecyclerView}
     *
     * @return The number of items to be sent to {@link RecyclerView}
     */
    @Override
    public int getItemCount() {
        return this.gridItemListLabelArray.length;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Every holder comes from onCreateViewHolder, so this cast always holds.
        AccountDetailsViewHolder _holder  = (AccountDetailsViewHolder)holder;
        // Holders are reused, so these views are reset on every bind before a row's case changes
        // them.
        _holder.account_details_value.setVisibility(View.VISIBLE);
        _holder.icon_password.setVisibility(View.GONE);
        _holder.action_account_details.setVisibility(View.VISIBLE);

        // Position maps to a row code. For example, position 1 in account mode is PASSWORD: the
        // value is hidden, the password icon is shown and the button is tagged
        // ACTION_CHANGE_PASSWORD.
        switch (gridItemListLabelArray[position]) {
            case EMAIL:

                _holder.account_details_label.setText(mContext.getString(R.string.emailFieldHint));
                _holder.account_details_value.setText(preferenceUtils.getUserName());
                // The email row has no action, so its button is hidden and no tag is set for it.
                _holder.action_account_details.setVisibility(View.GONE);
                break;

            case PASSWORD:
                _holder.account_details_label.setText(mContext.getString(R.string.passwordFieldHint));
                _holder.account_details_value.setVisibility(View.GONE);
                _holder.icon_password.setVisibility(View.VISIBLE);
                _holder.action_account_details.setText(mContext.getString(R.string.change_password));
                _holder.action_account_details.setTag(ACTION_CHANGE_PASSWORD);
                break;

            case MOBILE_NO:
                _holder.account_details_label.setText(mContext.getString(R.string.mobile_no));
                _holder.account_details_value.setText(preferenceUtils.getUserMobileNumber());
                _holder.action_account_details.setText(mContext.getString(R.string.change_mobile_number));
                _holder.action_account_details.setTag(ACTION_CHANGE_MOBILE);
                break;

            case LANGUAGE:
                _holder.account_details_label.setText(mContext.getString(R.string.language));
                String preferredLang = preferenceUtils.getPreferredLanguage();
                // An empty stored language is shown as All.
                _holder.account_details_value.setText(preferredLang.isEmpty() ? "All":preferredLang);
                _holder.action_account_details.setText(mContext.getString(R.string.change_language));
                _holder.action_account_details.setTag(ACTION_CHANGE_LANGUAGE);
                break;
            case GENRES:
                //Do nothing
                break;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves all rows; viewType is not read because the adapter has a single type.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_details_list, parent, false);
        return new AccountDetailsViewHolder(v);
    }

    class AccountDetailsViewHolder extends RecyclerView.ViewHolder {

        private YuppTextView account_details_label;
        private YuppTextView account_details_value;
        private CustomButton action_account_details;
        private AppCompatImageView icon_password;


        AccountDetailsViewHolder(View itemView) {
            super(itemView);
            icon_password = itemView.findViewById(R.id.icon_password);

            account_details_label = itemView.findViewById(R.id.account_details_label);
            account_details_value = itemView.findViewById(R.id.account_details_value);
            action_account_details = itemView.findViewById(R.id.action_item_account_details);
            // The listener field is read at click time, so it may be set after holders exist; with
            // none set, the click is ignored. The button itself is passed so the receiver can read
            // its tag.
            action_account_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onCustomButtonClickListener != null)
                    onCustomButtonClickListener.onCustomButtonClicked(action_account_details);
                }
            });


        }

    }

}
