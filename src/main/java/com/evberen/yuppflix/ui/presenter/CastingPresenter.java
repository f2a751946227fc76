/*
 * Renders CastCrewDetails items as focusable CastingCardView cards. Binding sets the cast name,
 * shows the description only when there is one, reveals the avatar view and applies the card
 * background. Unbind does nothing, so a recycled card keeps whatever its previous bind set until
 * it is bound again.
 */
package com.evberen.yuppflix.ui.presenter;

import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

import com.evberen.base.data.model.CastCrewDetails;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.widget.CastingCardView;

public class CastingPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        CastingCardView castingCardView = new CastingCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
            }
        };
        castingCardView.setFocusable(true);
        castingCardView.setFocusableInTouchMode(true);
        return new ViewHolder(castingCardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        final CastingCardView castingCardView = (CastingCardView) viewHolder.view;

        CastCrewDetails castCrewDetails = (CastCrewDetails) item;

        castingCardView.setCastTitle(castCrewDetails.getCastName());

        String castDescription = castCrewDetails.getCastDescription();
        // A null or empty description, such as "", both take the hideCastDescription branch.
        if (castDescription != null && !castDescription.isEmpty()) {
            castingCardView.setCastDescription(castCrewDetails.getCastDescription());
        } else {
            castingCardView.hideCastDescription();
        }

        // Only the avatar's visibility is set here; no image is loaded into it by this presenter.
        castingCardView.getAvatarImageView().setVisibility(View.VISIBLE);
        // The background drawable is applied again on every bind rather than once at creation.
        castingCardView.setBackgroundResource(R.drawable.bg_casting_card);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
