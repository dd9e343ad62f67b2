/*
 * Binds customer reviews to RecyclerView rows: reviewer name, feedback text, star rating, the
 * posting date reformatted for display, and a profile image loaded with Picasso. Rows come from
 * the itemRating list given to the constructor, together with a Context that Picasso uses for
 * loading. A click listener can be registered and is held in a static field.
 */
package app.tellero.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.tellero.Activity.Others.itemRating;
import app.tellero.R;

import com.squareup.picasso.Picasso;
import com.willy.ratingbar.ScaleRatingBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RatingAdapter1 extends RecyclerView.Adapter<RatingAdapter1.MyViewHolder> {

    /**
     * Set only by the two-argument constructor; getItemCount and onBindViewHolder read it.
     */
    private ArrayList<itemRating> ratings;
    private Context context;
    public RatingAdapter1() {
    }

    public RatingAdapter1(Context context,ArrayList<itemRating> ratings) {
        this.ratings = ratings;
        this.context = context;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView posted,cus_name,review;
        ScaleRatingBar displayingrating;
        ImageView imgUser;
        MyViewHolder(View customView) {
            super(customView);
            posted = (TextView) customView.findViewById(R.id.posted);
            cus_name = (TextView) customView.findViewById(R.id.cus_name);
            review = (TextView) customView.findViewById(R.id.review);
            displayingrating = (ScaleRatingBar) customView.findViewById(R.id.displayingrating);
            imgUser = (ImageView) customView.findViewById(R.id.imgUser);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View custom_child = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_rating, parent, false);
        return new MyViewHolder(custom_child);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final itemRating itemRating = ratings.get(position);
        holder.review.setText(itemRating.getFeedback());
        // First and last names are joined with no separator, so "Ann" and "Lee" show as "AnnLee".
        holder.cus_name.setText(itemRating.getFirstname()+itemRating.getLastname());
        // getRating must hold a number; parseFloat throws on null or non-numeric text.
        holder.displayingrating.setRating(Float.parseFloat(itemRating.getRating()));

        String posted = itemRating.getPosted();
        // A new formatter is created on each bind. It parses with yyyy-MM-dd and is then switched
        // to dd-MMM-yyyy for output, using the default locale for the month abbreviation.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Falls back to the raw posted value if it cannot be parsed
        String shownDate = posted;
        Date date = null;
        try {
            // parse reads from the start of the string and may ignore trailing text, so a value
            // with a time after the date still parses. Text that does not start with such a date
            // throws ParseException, and shownDate stays as the raw value.
            date = sdf.parse(posted);
            sdf.applyPattern("dd-MMM-yyyy");
            shownDate = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.posted.setText(shownDate);
        holder.displayingrating.setRating(Float.parseFloat(itemRating.getRating()));
        // A null or empty image goes straight to the placeholder. Otherwise the URL is loaded at
        // 100 by 100 and center-cropped, with the placeholder shown while loading and on error.
        if(itemRating.getImage()!=null && !itemRating.getImage().equalsIgnoreCase("")){
            try{
                Picasso.with(context)
                        .load(itemRating.getImage())
                        .placeholder(R.drawable.user_placeholder)
                        .error(R.drawable.user_placeholder)
                        .resize(100,100)
                        .centerCrop()
                        .into(holder.imgUser);
            }catch (Exception e){
                // Reached only if building or starting the request throws synchronously; a failed
                // download is handled by Picasso with the error drawable instead.
                Picasso.with(context)
                        .load(R.drawable.user_placeholder)
                        .resize(100,100)
                        .centerCrop()
                        .into(holder.imgUser);
            }
        }else{
            Picasso.with(context)
                    .load(R.drawable.user_placeholder)
                    .resize(100,100)
                    .centerCrop()
                    .into(holder.imgUser);
        }

    }



    public void setOnItemClickListener(RatingAdapter1.ClickListener clickListener) {
        // The field is static, so a listener set through any instance replaces it for every
        // RatingAdapter1 instance.
        RatingAdapter1.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return ratings.size();
    }
    private static RatingAdapter1.ClickListener clickListener;
    public interface ClickListener {
        void onItemClick(int position);
    }
}
