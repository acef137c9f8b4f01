/*
 * A RecyclerView adapter that shows a grid of exercise packs. Each row gets the pack name, an
 * image loaded with Picasso, and a lock overlay when the pack is marked premium. The final item
 * uses a separate end layout, chosen by view type, and taps are handed to SubsetClickListener
 * along with the bound position.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import homeworkout.homeworkouts.day30.R;

import java.util.ArrayList;

public class SubsetAdapter extends RecyclerView.Adapter {

    public Context context;
    public String categoryId;
    public String title;
    /**
     * getItemCount and the binding both index this list directly, so it must not be null.
     */
    public ArrayList<ExercisePack> items;
    public SharedPreferences prefs;
    public int columns = 0;
    public int inflatedCount = 0;

    @Override
    public int getItemCount() {
        return items.size();
    }

    // The last pack is the end of the list, and gets the end layout
    @Override
    public int getItemViewType(int position) {
        // With 5 packs, position 4 is type 1 and positions 0 to 3 are type 0. An empty list is
        // never asked for a type.
        return position == items.size() - 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){

        SubsetViewHolder viewHolder = (SubsetViewHolder)holder;

        viewHolder.nameText.setText(items.get(position).name);


        RequestCreator requestCreator = Picasso.get().load(items.get(position).imageUrl);
        // The loading animation shows until Picasso delivers the image. No callback is passed.
        requestCreator.placeholder(context.getResources().getDrawable(R.drawable.loadinganimation));
        requestCreator.into(viewHolder.image, null);

        // packs flagged "true" are shown with a lock overlay
        if(items.get(position).premium.trim().equals("true")){

            // The flag must be exactly "true" after trimming, so "True" shows no lock.
            viewHolder.purchaseBackground.setVisibility(View.VISIBLE);

            RequestCreator createRequestPurchase = Picasso.get().load(R.drawable.ic_lock__24dp);
            createRequestPurchase.placeholder(context.getResources().getDrawable(R.drawable.ic_lock__24dp));
            createRequestPurchase.into(viewHolder.purchaseImage, null);
        }else{
            // Both branches set visibility because holders are recycled. Without this, a reused
            // row could keep a previous pack's lock. INVISIBLE still keeps the overlay's space in
            // the layout.
            viewHolder.purchaseBackground.setVisibility(View.INVISIBLE);
        }

        // The listener is rebuilt on each bind, so it always carries the current position.
        viewHolder.cardView.setOnClickListener(new SubsetClickListener(this, viewHolder, position));


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        SubsetViewHolder holder;
        Log.d("viewtype", viewType+"");

        View itemView;

        // only the end of the list uses the end layout
        if(viewType == 1) {
            itemView = LayoutInflater.from(context).inflate(R.layout.subset_end, parent, false);
        }else{
            itemView = LayoutInflater.from(context).inflate(R.layout.subset, parent, false);
        }

        holder = new SubsetViewHolder(itemView);

        return holder;
    }

    public SubsetAdapter(Context context, String categoryId, int columns, ArrayList<ExercisePack> items, String title) {

        this.context = context;
        this.categoryId = categoryId;
        this.items = items;
        this.columns = columns;
        this.title = title;
        // The preferences are opened once here, from the context given to the adapter.
        prefs = this.context.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);

    }


}
