/*
 * Holds the views of one pack row. It looks them up by id once per inflated item view, so binding
 * only sets their content. The same ids are expected in both the normal and the end layouts.
 */
package app.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import homeworkout.homeworkouts.day30.R;

public class SubsetViewHolder extends RecyclerView.ViewHolder {

    public ImageView image;
    public TextView nameText;
    public CardView cardView;
    public View purchaseBackground;
    public ImageView purchaseImage;

    /**
     * A layout that lacks one of these ids leaves that field null, and binding will then fail.
     */
    public SubsetViewHolder(View itemView) {

        super(itemView);

        image = itemView.findViewById(R.id.subImageView);
        purchaseImage = itemView.findViewById(R.id.subPurchaseImageView);
        nameText = itemView.findViewById(R.id.subImageNameText);
        cardView = itemView.findViewById(R.id.subSetCardView);
        purchaseBackground = itemView.findViewById(R.id.purchaseBackground);
        LinearLayout layoutName = itemView.findViewById(R.id.subsetLinearLayout);

    }
}
